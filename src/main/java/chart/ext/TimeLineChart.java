package chart.ext;

import chart.Chart;
import chart.LineChart;

import java.awt.IllegalComponentStateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 *  Extension of the LineChart component for plotting values of <b>Y</b>
 *  given time <b>X</b>.<br>
 *
 *  To obtain a time LineChart:<br>
 *  a) plot values using setTimePlots(<i>plotIndex</i>, <i>timePoints</i>)<br>
 *  b) display using repaint()<br>
 */

// WARNING: time points must be plotted in the same order as their appearance 
// on the label axis

public class TimeLineChart extends LineChart {
  private SimpleDateFormat inputFormat; 
  private SimpleDateFormat outputFormat; 
  private String inputPattern;
  private long lowerTime = 0;
  private long upperTime = 0;
  private double timeScale = 1.;  // Number of seconds per time unit (i.e. sample)
  private boolean autoTimeLabels;
  private double gridLines[] = new double[1000];
  private int gridCount;  // Number of grid lines specified

/**
 *  Construct TimeLineChart with default values for:
 *  time input format ms
 *  and mark each time point with a sample label.
 *  The time scale however is not set.  Use setTimeScale.
 */

  public TimeLineChart() {
    // "ms" is handled in parseTime as plain milliseconds, not as a date pattern.
    inputPattern = "ms";  // Millisecond time format
    outputFormat = new SimpleDateFormat();
    try {
      // getLocale throws when the component has no parent to inherit a locale from, so the default
      // locale is used instead.
      inputFormat = new SimpleDateFormat(inputPattern, getLocale());
    }
    catch (IllegalComponentStateException e) {
      inputFormat = new SimpleDateFormat(inputPattern);
    }
    // Non-lenient, so out-of-range fields such as month 13 fail to parse instead of rolling over.
    inputFormat.setLenient(false);
    setSampleLabelsOn(true);
    setConnectedLinesOn(-1, true);
  }

/**
 *  Reset the Time LineChart to default values.
 */

  public void reset() {
    timeScale = 1.;  // Number of seconds per time unit (i.e. sample)
    inputPattern = "ms";  // Millisecond time format
    lowerTime = 0;
    upperTime = 0;
    autoTimeLabels = false;
    gridCount = 0;  // Forget the grid lines of earlier time plots and labels
    outputFormat = new SimpleDateFormat();
    // The fields are reset first, and the formatter is rebuilt after the superclass reset, when
    // getLocale reflects the reset state.
    super.reset();
    try {
      inputFormat = new SimpleDateFormat(inputPattern, getLocale());
    }
    catch (IllegalComponentStateException e) {  // e.g. no peer
      inputFormat = new SimpleDateFormat(inputPattern);
    }
    inputFormat.setLenient(false);
    setSampleLabelsOn(true);
    setConnectedLinesOn(-1, true);
  }

/**
 *  Set the input time pattern.
 *  E.g. <tt>dd.MM.yy</tt> for:
 *  <pre>
 *  01.09.02  01 Sep 2002
 *  10.12.99  10 Dec 1999
 *  </pre>
 *
 *  If the pattern is null or blank then the current input time pattern is reapplied.
 *
 *  @param pattern  Decimal time input format pattern
 */

  public void setTimeFormatInput(String pattern) {
    if (pattern != null && pattern.trim().length() > 0) {
      // applyPattern throws on a bad pattern before inputPattern is updated, so the stored pattern
      // always matches the last one accepted.
      inputFormat.applyPattern(pattern);
      inputPattern = pattern;
    }
    else {
      inputFormat.applyPattern(inputPattern);
    }
  }

/**
 *  Get the decimal time input format pattern.
 *  @return  Time input format pattern
 */

  public String getTimeFormatInput() {
    return inputPattern;
  }

/**
 *  Set time input locale language and country by a comma or space delimited string.
 *  e.g. "en" "en, de", "fr, lu".
 *  Language and country may take on equivalent values.
 *  <i>s</i> is blank or invalid then the locale is set to <i>getLocale()</i>.
 *  @param s  Time locale language and country separated by a comma or space
 */

  public void setTimeFormatInputLocale(String s) {
    Locale locale = null;  // Time input locale
    if (s != null && s.length() > 0) {  // Locale is specified
      StringTokenizer tokens = new StringTokenizer(s, ", ");
      if (tokens.hasMoreTokens()) {  // Language is specified
      	String language, country;
      	language = tokens.nextToken();
      	country = language;
      	if (tokens.hasMoreElements()) {  // The country is specified
      	  country = tokens.nextToken();
      	}
      	// With one token, language and country take the same value, e.g. "fr" gives language and
      	// country FR.
      	locale = new Locale(language.toUpperCase(), country.toUpperCase());
      }
    }
    if (locale != null) {  // Time input locale is valid
      // A new formatter is built from inputPattern, so the current input pattern survives a locale
      // change while the old lenient setting does not, hence the setLenient call after.
      inputFormat = new SimpleDateFormat(inputPattern, locale);
    }
    else {
      try {
        inputFormat = new SimpleDateFormat(inputPattern, getLocale());
      }
      catch (IllegalComponentStateException e) {
        inputFormat = new SimpleDateFormat(inputPattern);
      }
    }
    inputFormat.setLenient(false);
  }

/**
 *  Set the output time pattern.
 *  Use the input time pattern if the output time pattern is null.
 *
 *  @param pattern  Time output format pattern
 */

  public void setTimeFormatOut(String pattern) {
    if (pattern != null && pattern.trim().length() > 0) {
      outputFormat.applyPattern(pattern);
    }
    else {
      // With the default "ms" input pattern, output shows minute and second fields of the time.
      outputFormat.applyPattern(inputPattern);
    }
    try {
      // This is a trial format with the current time. A failure is only reported.
      outputFormat.format(new Date());
    }
    catch (IllegalArgumentException e) {
      System.out.println("Invalid pattern " + pattern);
    }
  }

/**
 *  Get the time output format pattern.
 *  @return  Time format pattern
 */

  public String getTimeFormatOut() {
    return outputFormat.toPattern();
  }

/**
 *  Set the lower time for the domain axis<br>
 *
 *  @param lowerTime  Lowest time
 */

  public void setLowerTime(String lowerTime) {
    if (lowerTime != null && lowerTime.trim().length() > 0) {
      long time = parseTime(lowerTime);
      if (time != Long.MIN_VALUE) {  // Time is valid
        this.lowerTime = time;
      }
    }
    // Keeps upperTime >= lowerTime so the span in setTimeScale is never negative.
    upperTime = Math.max(this.lowerTime, upperTime);
  }

/**
 *  Get lowest time.
 *  @return  Lowest time along horizontal axis
 */

  public String getLowerTime() {
    return outputFormat.format(new Date(lowerTime));
  }

/**
 *  Set highest time along horizontal axis
 *  @param upperTime  Upper time
 */

  public void setUpperTime(String upperTime) {
    if (upperTime != null && upperTime.trim().length() > 0) {
      long time = parseTime(upperTime);
      if (time != Long.MIN_VALUE) {  // Time is valid
        this.upperTime = time;
      }
    }
    // Keeps lowerTime <= upperTime, mirroring setLowerTime.
    lowerTime = Math.min(lowerTime, this.upperTime);
  }

/**
 *  Get highest time along horizontal axis
 *  @return  Upper time
 */

  public String getUpperTime() {
    return outputFormat.format(new Date(upperTime));
  }

/**
 *  Set step of time in seconds to collect values<br>
 *
 *  E.g.<br>
 *  0.25 sec or 1 min or  1 hour = 0.25, 60 and 3600 sec respectively
 */

  public void setTimeScale(double timeScale) {
    this.timeScale = timeScale;  // Number of seconds per time unit (i.e. sample)
    double span = upperTime - lowerTime;
    // Span and scale give the sample count, so lower and upper times must be set before this call.
    // E.g. span 18000 ms at 0.25 s gives 18000 / 250 = 72 steps, so 73 samples on axis 0..72.
    int steps = (int) Math.round(span / (timeScale * 1000.0));
    setSampleCount(steps + 1);
    setSampleAxisRange(0.0, steps);
  }

/**
 *  Get time step in seconds.
 *  @return  Time scale
 */

  public double getTimeScale() {
    return timeScale;
  }

/**
 *  Specify whether horizontal axis is labeled with vertical lines corresponding to given times<br>
 *
 *  Times must be supplied in ascending sequence.<br>
 *
 *  @see #setTimePlots(int, String[])
 *  @see #setTimeLabels(String[])
 */

  public void setAutoTimeLabelsOn(boolean autoTimeLabels) {
    this.autoTimeLabels = autoTimeLabels;
  }

/**
 *  @return  Automatic time labeling option<br>
 */

  public boolean isAutoTimeLabelsOn() {
    return autoTimeLabels;
  }

/**
 *  Set time points along with corresponding plot values for a given plot index<br>
 *
 *  <i>plotIndex</i> begins with 0 and is limited by the current number of LineChart plots.<br>
 *
 *  These values will appear in the order as they are plotted.<br><br>
 *  <b>For best results plot values in ascending order of time.</b><br><br>
 *
 *  Time points must be within the time range.<br>
 *  See setTimeScale(<i>timeScale</i>).<br>
 *
 *  As a convenience either contiguous time points can be specified for each plot index
 *  and/or successive calls to this method (besides other plot related methods,
 *  e.g. setSamplePoint) incrementally establish additional plot values
 *  for a given plot index along with the current list of labeled points.
 *  This allows values to be collected in intervals, or monitored on a continuing basis.
 *
 *  @param plotIndex  Index of the plot
 *  @param timePoints  Time points in the input format, each optionally followed by "|" and its plotted value
 *  e.g. set{"200", "12400", "18000"} or set{"200|90", "12400|85", "18000|90"}
 *
 *  @see #setTimeScale(double)
 */

  public void setTimePlots(int plotIndex, String timePoints[]) {
    if (plotIndex >= 0 && timePoints != null && timePoints.length > 0) {
      // Grows with 1000 spare slots before any point is added, so the gridCount++ writes below
      // cannot overrun.
      if (gridLines.length < gridCount + timePoints.length) {
        double pts[] = new double[gridCount + timePoints.length + 1000];  // New size grid
        System.arraycopy(gridLines, 0, pts, 0, gridLines.length);
        gridLines = pts;  // New grid lines
      }
      for (int j = 0; j < timePoints.length; ++j) {
        if (timePoints[j] != null) {
          String timePoint[] = Chart.getStringValues(timePoints[j], "|");
          // This sentinel sits below any ordinary lower time, so an entry with no time token fails
          // the range check and is dropped.
          long timeMsec = Long.MIN_VALUE;
          if (timePoint != null && timePoint.length >= 1) {
            timeMsec = parseTime(timePoint[0]);
          }
          // A missing or unparsable value still occupies its sample slot, as NaN.
          double value = Double.NaN;
          if (timePoint != null && timePoint.length >= 2) {
            try {
              value = (double) (Double.valueOf(timePoint[1])).doubleValue();
            }
            catch(NumberFormatException e) {  // Set plot point to NaN
              System.out.println("Invalid plot: " + timePoints[j]);
            }
          }
          // The range is inclusive. A time that fails to parse comes back as Long.MIN_VALUE and
          // is dropped. E.g. 12400 ms with lower 200 and scale 0.25 lands on round(12200 / 250)
          // = round(48.8) = sample 49.
          if (timeMsec >= lowerTime && timeMsec <= upperTime) {
            // Get corresponding sample index point
            int sampleIndex = (int) Math.round((timeMsec - lowerTime) / (timeScale * 1000.0));
            try {
              setSampleValue(plotIndex, sampleIndex, value);
              if (autoTimeLabels) {
                setSampleLabel(sampleIndex, outputFormat.format(new Date(timeMsec)));
              }
            }
            catch (IllegalArgumentException e) {
              // Sample index out of range: point is skipped
            }
            // This is outside the try, so the grid line is recorded even when the sample index was
            // rejected above.
            if (autoTimeLabels) {
              gridLines[gridCount++] = sampleIndex;  // Save as grid line
            }
          }
        }
      }
    }
  }

/**
 *  Specify grid lines to appear at specified time points by given time label points.
 *  See setTimePlots(int, String[]) or setTimeScale(double).
 *  Overrides automatic time labels set by setTimePlots(int, String[]).
 *
 *  @param labels  Time labels for each vertical axis grid line (0, 1, 2, ...)
 *  Time labels must appear in increasing sequence.  
 *  E.g. "200", "12400", "18000".
 *
 *  @see #setTimePlots(int, String[])
 *  @see #setTimeScale(double)
 */

  public void setTimeLabels(String labels[]) {
    if (labels != null && labels.length > 0) {
      if (labels != null && gridLines.length < gridCount + labels.length) {
        double pts[] = new double[gridCount + labels.length + 1000];  // New size grid
        System.arraycopy(gridLines, 0, pts, 0, gridLines.length);
        gridLines = pts;  // New grid lines
      }
      for (int j = 0; j < labels.length; ++j) {
        if (labels[j] != null) {
          long timeMsec = parseTime(labels[j]);
          if (timeMsec >= lowerTime && timeMsec <= upperTime) {
            // Get corresponding sample index point
            int sampleIndex = (int) Math.round((timeMsec - lowerTime) / (timeScale * 1000.0));
            try {
              setSampleLabel(sampleIndex, outputFormat.format(new Date(timeMsec)));
            }
            catch (IllegalArgumentException e) {
              // Sample index out of range: label is skipped
            }
            // This is recorded even if the label was rejected as out of range, so the grid list
            // can hold indexes with no label.
            gridLines[gridCount++] = sampleIndex;  // Save as grid line
          }
        }
      }
    }
  }

/**
 *  Specify whether labeling grid lines will be on at each vertical axis tick mark.
 *
 *  @param defaultGridLines  Whether labeling grid lines will be on at pre-defined time points
 *
 *  @see #setTimePlots(int, String[])
 *  @see #setTimeLabels(String[])
 */

  public void setDefaultGridLinesOn(boolean defaultGridLines) {
    // Grid lines accumulate from setTimePlots and setTimeLabels, and switching off clears only the
    // chart's copy, not this list.
    if (defaultGridLines) {
      // Only the first gridCount entries are filled, and the array may be longer.
      for (int j = 0; j < gridLines.length && j < gridCount; ++j) {
        setGridLine(j, (double) gridLines[j]);  // Set additional grid line
      }
    }
    else
      setGridLines(null);  // Reset additional grid lines to default domain values
  }

  /**
   *  Parse a time string with the input format, or as plain milliseconds when
   *  the input pattern is "ms". Returns Long.MIN_VALUE if the string cannot be parsed.
   */
  private long parseTime(String timeString) {
    long timeMsec = Long.MIN_VALUE;
    String pattern = inputFormat.toPattern();

    // "ms" would mean minute and second to SimpleDateFormat, so this case bypasses the formatter
    // and reads the string as a raw millisecond count.
    if (timeString != null && timeString.length() > 0 && 
        pattern != null && pattern.trim().equalsIgnoreCase("ms")) {
      try {
        timeMsec = Long.parseLong(timeString);
      }
      catch(NumberFormatException e) {
        System.out.println("Invalid milliseconds time: " + timeString);
      }
    }
    else if (timeString != null && timeString.trim().length() > 0 && inputFormat != null) {
      try {
        Date date = inputFormat.parse(timeString.trim());
        if (date != null)
          timeMsec = date.getTime();
      }
      catch (ParseException e) {
        System.out.println("Invalid date and time pattern match: " + timeString + " " +
      inputFormat.toPattern());
      }
    }
    // Long.MIN_VALUE on any failure, which lies below any lower time, so the range checks drop it.
    return timeMsec;
  }

  private void updateLabels() {
    int points = getSampleCount();
    double delta = (double) (upperTime - lowerTime)/points;
    System.out.println("delta: " + delta);
    double count = lowerTime;
    for (int j = 0; j < points; ++j) {
      String timeLabel = formatTime(Math.round(count));
      setSampleLabel(j, timeLabel);
      count += delta;
    }
  }

  private String formatTime(long time) {
    String st = "";
    try {
      st = outputFormat.format(new Date(time));
    }
    catch (IllegalArgumentException e) {
      st = new Date(time).toString();
    }
    return st;
  }
}
