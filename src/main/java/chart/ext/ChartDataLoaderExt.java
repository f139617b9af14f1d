/*
 * Maps name/value configuration strings onto chart objects for three chart types, time_line,
 * spline and plotter, and passes other names to the ChartDataLoader base class. setChart has to
 * run first: it creates a TimeLineChart or SplineChart, or adopts a supplied PlotterChart, and
 * setParameter does nothing while the chart for the current chartType is null. setParameters
 * orders a whole table of parameters: time_line keys are applied before the base pass, and for
 * plotter the series count goes first and a few keys go last, with each entry fed to setParameter.
 * Each setParameter branch parses its string and calls the matching chart setter. setImage
 * registers loaded images with the plotter by key.
 */
package chart.ext;

import chart.ChartDataLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class ChartDataLoaderExt extends ChartDataLoader {

  /**
   * Picks the chart for chartType. time_line and spline get a fresh chart stored in both theChart
   * and lineChart. For plotter the caller's component is cast and kept in plotterChart, and
   * theChart is left untouched. Any other type returns theChart as it already was.
   */
  public Component setChart(Component existingChart) {
    
    if (chartType.equals("time_line")) {
      theChart = lineChart = new TimeLineChart();
    }
    else if (chartType.equals("spline")) {
      theChart = lineChart = new SplineChart();
    }
    else if (chartType.equals("plotter")) {
      // existingChart must be a PlotterChart; the cast is the only setup done for plotter, so the
      // caller owns creating and sizing that component.
      plotterChart = (PlotterChart)existingChart;
      return plotterChart;
    }
    return theChart;
  }
  
  
  /**
   * Needs setChart to have run, because the time_line path reads theChart.getSampleCount() and
   * setParameter ignores everything while the chart is null. A null table is ignored. Chart types
   * other than time_line, spline and plotter get no processing here.
   */
  public void setParameters(Hashtable params) {
    if (params != null) {
      if (chartType.equals("time_line")) {
        // Each time key is applied to the TimeLineChart and then removed, so the base
        // setParameters never sees it. The lowercase table key is read and the mixed-case name is
        // passed; setParameter lowercases it and compares ignoring case anyway.
        setParameter("timeFormatInputLocale", (String)params.get("timeformatinputlocale"));
        params.remove("timeformatinputlocale");
        setParameter("timeFormatInput", (String)params.get("timeformatinput"));
        params.remove("timeformatinput");
        setParameter("timeFormatOut", (String)params.get("timeformatout"));
        params.remove("timeformatout");
        setParameter("lowerTime", (String)params.get("lowertime"));
        params.remove("lowertime");
        setParameter("upperTime", (String)params.get("uppertime"));
        params.remove("uppertime");
        setParameter("timeScale", (String)params.get("timescale"));
        params.remove("timescale");
        setParameter("autoTimeLabelsOn", (String)params.get("autotimelabelson"));
        params.remove("autotimelabelson");
        // Puts the sample count the new chart reports into the table as a string (for example 0
        // becomes "0"), so the base pass receives it like any other parameter. This is placed
        // after the time keys have been applied.
        params.put("samplecount", theChart.getSampleCount()+"");
        super.setParameters(params);
        // defaultgridlineson is not removed above, so it is still in the table here and is applied
        // once more after the base pass has finished.
        setParameter("defaultGridLinesOn", (String)params.get("defaultgridlineson"));
      } else {
        if (chartType.equals("plotter")) {
          // these parameters are applied after all others
          Hashtable plotterParams = new Hashtable();
          // Moves the deferred names (see plotterParameterNames) into a separate table, so they
          // are applied after every other entry. Hashtable.put cannot hold null, but containsKey
          // has just confirmed the entry, so remove returns a value.
          for (int i=0; i<plotterParameterNames.length; i++) {
            String name = plotterParameterNames[i];
            if (params.containsKey(name)) {
              plotterParams.put(name, params.remove(name));
            }
          }
          // Series count is applied first because plotstyle, linewidth, connectedlineson,
          // serieslabelcolors and the indexed value-label settings all read getSeriesCount.
          // Hashtable enumeration order is unspecified, so without this those settings could see
          // the old count. seriescount stays in the table and is applied again in the loop below.
          if (params.containsKey("seriescount")) {
            setParameter("seriesCount", (String)params.get("seriescount"));
          }
          // Plotter parameters bypass the base setParameters completely; every entry goes through
          // this class's setParameter. Table values are cast to String, so non-String values would
          // fail here.
          for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
            String name = (String)e.nextElement();
            String value = (String)params.get(name);
            setParameter(name, value);
          }
          for (Enumeration e = plotterParams.keys(); e.hasMoreElements(); ) {
            String name = (String)e.nextElement();
            String value = (String)plotterParams.get(name);
            setParameter(name, value);
          }          
        } else {
          if (chartType.equals("spline")) {
            super.setParameters(params);
          }
        } 
      }
    }
  }
   
  /** <P>Sets Chart parameter values.  Possible names include:</P>
   *   <li>timeFormatInput
   *   <li>lowerTime								
   *   <li>upperTime
   *   <li>timeScale			
   *   <li>autoTimeLabelsOn
   *   <li>timePlots_[index]
   *   <li>connectedLinesOn
   *   <li>rangeColor
   */
  public void setParameter(String name, String value) {
    
    // Collects whether the chart object for the active type is still missing. The time_line and
    // spline checks use theChart, while plotter uses plotterChart. An unknown chartType leaves
    // this false, and that type is then ignored by the final else.
    boolean nullChart = false;
    nullChart |= (chartType.equals("time_line") && theChart == null);
    nullChart |= (chartType.equals("spline") && theChart == null);
    nullChart |= (chartType.equals("plotter") && plotterChart == null);
    
    if (name == null || nullChart) { 
      return;
    }
    // Lowercasing lets the plotter branch compare with equals against lowercase literals and lets
    // the suffix parsers below work on a fixed spelling.
    name = name.toLowerCase(); 

    if (chartType.equals("time_line") && (lineChart != null)) {
      if (name.equalsIgnoreCase("timeFormatInput")) {
        // Blank or null values leave the current time format unchanged. The same rule holds for
        // the other time settings below. Only timeFormatInputLocale tests length without trimming,
        // so a value of all spaces is still passed on.
        if (value != null && value.trim().length() > 0) {
          ((TimeLineChart)theChart).setTimeFormatInput(value);
        }
      } else if (name.equalsIgnoreCase("timeFormatInputLocale")) {
        if (value != null && value.length() > 0) {
          ((TimeLineChart)theChart).setTimeFormatInputLocale(value);
        }
      } else if (name.equalsIgnoreCase("timeFormatOut")) {
        if (value != null && value.trim().length() > 0) {
          ((TimeLineChart)theChart).setTimeFormatOut(value);
        }
      } else if (name.equalsIgnoreCase("lowerTime")) {
        if (value != null && value.trim().length() > 0) {
          ((TimeLineChart)theChart).setLowerTime(value);
        }
      } else if (name.equalsIgnoreCase("upperTime")) {
        if (value != null && value.trim().length() > 0) {
          ((TimeLineChart)theChart).setUpperTime(value);
        }
      } else if (name.equalsIgnoreCase("timeScale")) {
        ((TimeLineChart)theChart).getTimeScale();
        if (value != null && value.trim().length() > 0) {
          try {
            // Accepts any string Double.valueOf parses, such as "0.5" or "1e3". An unparsable
            // value is reported on standard output and the previous scale stays.
            double newScale = Double.valueOf(value).doubleValue();
            ((TimeLineChart)theChart).setTimeScale(newScale);
          }
          catch (NumberFormatException e) {
            System.out.println("Invalid timeScale: "+value);
          }
        }
      } else if (name.equalsIgnoreCase("autoTimeLabelsOn")) {
        // Any value other than "true", ignoring case and surrounding spaces, turns automatic time
        // labels off, including null and blank.
        boolean autoTimeLabelsOn = false;
        if (value != null && value.trim().length() > 0) {
          autoTimeLabelsOn = value.trim().equalsIgnoreCase("true");
        }
        ((TimeLineChart)theChart).setAutoTimeLabelsOn(autoTimeLabelsOn);
      } else if (name.startsWith("timeplots_")) {
        // Only values with a '|' after the first character are taken, so a value such as "a|b,c|d"
        // qualifies but "|x" does not.
        if (value != null && (value.indexOf("|") > 0)) {
          int index = -1;
          try {
            // "timeplots_" is ten characters long, so "timeplots_2" gives index 2. A non-numeric
            // suffix leaves index at -1, and that index is still passed to setTimePlots.
            index = Integer.parseInt(name.substring(10)); 
          } catch (NumberFormatException e) {
            System.out.println("Invalid timePlot series index: "+name);
          }
          String[] values = getStringValues(value, ",");
          ((TimeLineChart)theChart).setTimePlots(index, values);
        }
      } else if (name.equalsIgnoreCase("timeLabels")) {
        if (value != null) { 
          String[] values = getStringValues(value, ",");
          ((TimeLineChart)theChart).setTimeLabels(values);
        }
      } else if (name.equalsIgnoreCase("defaultGridLinesOn")) {
        boolean defaultGridLinesOn = false;
        // Only a literal "true" enables the default grid lines; null or any other text sets them
        // off.
        if (value != null && value.trim().equalsIgnoreCase("true")) {
          defaultGridLinesOn = true;
        }
        ((TimeLineChart)theChart).setDefaultGridLinesOn(defaultGridLinesOn);
      } else {
        // Time-line names not handled above fall through to the base loader, so shared chart
        // settings still work for this type.
        super.setParameter(name, value);
      }
    } else if (chartType.equals("plotter") && (plotterChart != null)) {
      // Width and height are set one at a time, each keeping the component's current other
      // dimension. A number that fails to parse is reported and ignored.
      if (name.equals("width")) {
        if (value != null && value.trim().length() > 0) {
          try {
            int width = Integer.parseInt(value.trim());
            plotterChart.setSize(width, plotterChart.getSize().height);
          }
          catch (NumberFormatException e) {
            System.out.println("Invalid width: "+value);
          }
        }
      } else if (name.equals("height")) {
        if (value != null && value.trim().length() > 0) {
          try {
            int height = Integer.parseInt(value.trim());
            plotterChart.setSize(plotterChart.getSize().width, height);
          }
          catch (NumberFormatException e) {
            System.out.println("Invalid height: "+value);
          }
        }
      } else if (name.equals("seriescount")) {
        if (value != null && value.trim().length() > 0) {
          try {
            // Clamped to at least one series: "0" or "-3" both give 1, and a blank value also
            // gives 1. Unparsable text is reported and leaves the count unchanged.
            plotterChart.setSeriesCount(Math.max(1, Integer.parseInt(value.trim())));
          }
          catch (NumberFormatException e) {
            System.out.println("Invalid seriesCount: "+value);         
          }
        } else {
          plotterChart.setSeriesCount(1);
        }
      } else if (name.equals("plotstyle")) {
          // Styles repeat cyclically over the series. Two styles with five series give styles
          // 0,1,0,1,0 by position. With no styles, every series gets style 0.
          int[] styles = getStyleValues(value);
          int seriesCount = plotterChart.getSeriesCount();
          for (int i=0; i<seriesCount; i++) {
            int style = 0;
            if (styles != null && styles.length > 0) {
              style = styles[i%styles.length];
            }
            plotterChart.setPlotStyle(i, style);
          }
      } else if (name.startsWith("plotsize")) {
        int index = -1;
        if (name.equalsIgnoreCase("plotsize")) {
          index = 0;
        } else {
          // "plotsize" has eight characters, so substring(9) skips one separator: "plotsize_3"
          // gives "3". A name like "plotsize3" yields an empty string, fails to parse and leaves
          // index at -1, so nothing is set.
          String serie = name.substring(9);
          if (serie != null) {
            try {
              index = Integer.parseInt(serie);
            } catch (NumberFormatException e) {
              System.out.println("Invalid plotSize serie: "+name);
            }
          }
        }
        if (index >= 0) {
          String[] sizeString = getStringValues(value, ",");
          // One number sets a single size for the series. Several numbers, such as "4,6,8", are
          // passed as an int array. A single bad number skips the call, and so does any bad entry
          // in a list.
          if (sizeString.length == 1) {
            try {
              int s = Integer.parseInt(sizeString[0]);
              plotterChart.setPlotSize(index, s);
            } catch (NumberFormatException e) {
              System.out.println("Invalid timePlot series index: "+name);
            }
          } else if (sizeString.length > 1) {
            int s[] = new int[sizeString.length];
            try {
              for (int i=0; i<s.length; i++) {
                s[i] = Integer.parseInt(sizeString[i]);
              }
              plotterChart.setPlotSize(index, s);
            } catch (NumberFormatException e) {
              System.out.println("Invalid plotSize : "+name+" "+value);                    
            }
          }
        }
      } else if (name.startsWith("plots")) {
        int index = -1;
        if (name.equalsIgnoreCase("plots")) {
          index = 0;
        } else {
          try {
            index = Integer.parseInt(name.substring(6));
          }
          catch (NumberFormatException e) {
            System.out.println("Invalid plots series index: "+name);
          }
        }

        if (value != null && (value.indexOf("|") > 0)) {
          String[] values = getStringValues(value, ",");
          if (values == null) return;
          // Each entry becomes one point. "1.5|2|3,4|5" gives points (1.5,2) and (4,5) with marker
          // styles 3 and 0, since a missing marker stays 0.
          double[][] plots = new double[values.length][2];
          int[] markerStyles = new int[values.length];
          for (int i=0; i<plots.length; i++) {
            String[] valstr = getStringValues(values[i], "|");
            try {
              if (valstr.length > 0 && valstr[0] != null) {
                plots[i][0] = Double.valueOf(valstr[0].trim()).doubleValue(); 
              }
              if (valstr.length > 1 && valstr[1] != null) {
                plots[i][1] = Double.valueOf(valstr[1].trim()).doubleValue(); 
              }
              if (valstr.length > 2 && valstr[2] != null) {
                markerStyles[i] = Integer.parseInt(valstr[2].trim()); 
              }
            } catch (NumberFormatException e) {
              System.out.println("Invalid plot: "+values[i]);
            }
          }
          plotterChart.setPlots(index, plots, markerStyles);
        }
      } else if (name.equals("linewidth")) {
        if (value != null && value.trim().length() > 0) {
          Double[] w = getDoubleValues(value);
          // A single width with several series is sent with index -1 instead of a per-series
          // index. Otherwise widths go to series 0, 1, ... by position. intValue truncates, so
          // "2.7" becomes 2. A blank value sends width 1 with index -1.
          if (w.length == 1 && plotterChart.getSeriesCount() > 1) {
            plotterChart.setLineWidth(-1, w[0].intValue());
          } else {
            for (int i=0; i<w.length; i++) {
              plotterChart.setLineWidth(i, w[i].intValue());
            }
          }
        } else {
          plotterChart.setLineWidth(-1, 1);
        }
      } else if (name.equals("connectedlineson")) {
        if (value != null && value.trim().length() > 0) {
          boolean[] connectedLinesOn = getBooleanValues(value);
          // Same scheme as line width: one flag with several series goes to index -1, otherwise
          // flags go to series by position. Blank sends false with index -1.
          if (connectedLinesOn.length == 1 && plotterChart.getSeriesCount() > 1) {
            plotterChart.setConnectedLinesOn(-1, connectedLinesOn[0]);
          } else {
            for (int i=0; i<connectedLinesOn.length; i++) {
              plotterChart.setConnectedLinesOn(i, connectedLinesOn[i]);
            }
          }
        } else {
          plotterChart.setConnectedLinesOn(-1, false);
        }
      } else if (name.equals("xaxison")) {
        // Null leaves the axis setting unchanged. Any non-null text other than "true" turns the
        // axis off.
        if (value != null) plotterChart.setXAxisOn(value != null && value.trim().equalsIgnoreCase("true")); 
      } else if (name.equals("yaxison")) {
        if (value != null) plotterChart.setYAxisOn(value != null && value.trim().equalsIgnoreCase("true")); 
      } else if (name.equals("xaxiscolor")) {
        if (value != null) plotterChart.setXAxisColor(createColor(value));
      } else if (name.equals("yaxiscolor")) {
        if (value != null) plotterChart.setYAxisColor(createColor(value));
      } else if (name.equals("xupperrange")) {
        try {
          if (value != null && value.trim().length() > 0) {
            // Ranges accept any decimal that Double parses. Blank input is skipped, and unparsable
            // input is reported without changing the range.
            plotterChart.setXUpperRange(new Double(value.trim()));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid range: "+value);
        }
      } else if (name.equals("xlowerrange")) {
        try {
          if (value != null && value.trim().length() > 0) {
            plotterChart.setXLowerRange(new Double(value.trim()));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid range: "+value);
        }
      } else if (name.equals("yupperrange")) {
        try {
          if (value != null && value.trim().length() > 0) {
            plotterChart.setYUpperRange(new Double(value.trim()));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid range: "+value);
        }
      } else if (name.equals("ylowerrange")) {
        try {
          if (value != null && value.trim().length() > 0) {
            plotterChart.setYLowerRange(new Double(value.trim()));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid range: "+value);
        }
      } else if (name.equals("xrangedecimalcount")) {
        try {
          if (value != null && value.trim().length() > 0) {
            plotterChart.setXRangeDecimalCount(Integer.parseInt(value.trim()));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid "+name+": "+value);
        }
      } else if (name.equals("yrangedecimalcount")) {
        try {
          if (value != null && value.trim().length() > 0) {
            plotterChart.setYRangeDecimalCount(Integer.parseInt(value.trim()));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid "+name+": "+value);
        }
      } else if (name.equals("rangeon")) {
        // sides: 0 = left, 1 = right, 2 = top, 3 = bottom
        plotterChart.setRangeOn(2, false);
        plotterChart.setRangeOn(0, false);
        plotterChart.setRangeOn(3, false);
        plotterChart.setRangeOn(1, false);
        if (value != null && value.trim().length() > 0) {
          StringTokenizer rangeTokens = new StringTokenizer(value.trim(), ",");
          while (rangeTokens.hasMoreTokens()) {
            String token = ((String)rangeTokens.nextElement()).trim();
            if (token.equals("top")) {
              plotterChart.setRangeOn(2, true);
            } else if (token.equals("left")) {
              plotterChart.setRangeOn(0, true);
            } else if (token.equals("bottom")) {
              plotterChart.setRangeOn(3, true);
            } else if (token.equals("right")) {
              plotterChart.setRangeOn(1, true);
            }
          }
        }
      } else if (name.equals("rangecolor")) {
        // Colors are positional in the order top, left, bottom, right. "red,blue" sets top and
        // left only, leaving bottom and right as they were.
        if (value != null && value.trim().length() > 0) {
          StringTokenizer rangeTokens = new StringTokenizer(value.trim(), ",");
          Color c = null;
          if (rangeTokens.hasMoreTokens()) {
            c = createColor(((String)rangeTokens.nextElement()).trim());
            plotterChart.setRangeColor(2, c);
          }
          if (rangeTokens.hasMoreTokens()) {
            c = createColor(((String)rangeTokens.nextElement()).trim());
            plotterChart.setRangeColor(0, c);
          } 
          if (rangeTokens.hasMoreTokens()) {
            c = createColor(((String)rangeTokens.nextElement()).trim());
            plotterChart.setRangeColor(3, c);
          }
          if (rangeTokens.hasMoreTokens()) {
            c = createColor(((String)rangeTokens.nextElement()).trim());
            plotterChart.setRangeColor(1, c);
          }
        }
      } else if (name.startsWith("rangeaxislabel_")) {
        // The full lowercased name, suffix included, is the key the label is stored under.
        // "rangeaxislabelangle_" does not match this prefix, because its next character after
        // "rangeaxislabel" is 'a'.
        plotterChart.setLabel(name, convertLineBreaks(value)); 
      } else if (name.startsWith("rangeaxislabelangle_")) {
        try {
          if (value != null && value.trim().length() > 0) {
            // Blank resets the angle to 0. The value is parsed without trimming, so surrounding
            // spaces cause the invalid-value message.
            plotterChart.setLabelAngle(name, Integer.parseInt(value)); 
          } else {
            plotterChart.setLabelAngle(name, 0);
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid "+name+": "+value);
        }  
      } else if (name.equals("xvaluelineson")) {
        if (value != null) {
          boolean xValueLinesOn = value.trim().equalsIgnoreCase("true");
          plotterChart.setXValueLinesOn(xValueLinesOn);
        }
      } else if (name.equals("yvaluelineson")) {
        if (value != null) {
          boolean yValueLinesOn = value.trim().equalsIgnoreCase("true");
          plotterChart.setYValueLinesOn(yValueLinesOn);
        }
      } else if (name.equals("xvaluelinescolor")) {
        if (value != null) {
          plotterChart.setXValueLinesColor(createColor(value));
        }
      } else if (name.equals("yvaluelinescolor")) {
        if (value != null) {
          plotterChart.setYValueLinesColor(createColor(value));
        }
      } else if (name.equals("xmaxvaluelinecount")) {
        if (value != null) {
          plotterChart.setXMaxValueLineCount(Integer.parseInt(value.trim()));
        }
      } else if (name.equals("ymaxvaluelinecount")) {
        if (value != null) {
          plotterChart.setYMaxValueLineCount(Integer.parseInt(value.trim()));
        }
      } else if (name.equals("foreground")) {
        // A blank value, or one createColor turns into null, falls back to a fixed default color;
        // the three branches that follow do the same with their own defaults.
        if (value != null && value.trim().length() > 0) {
          Color fg = createColor(value);
          if (fg != null) {
            plotterChart.setForeground(fg);
          } else {
            plotterChart.setForeground(Color.black);
          }
        } else {
            plotterChart.setForeground(Color.black);
        }
      } else if (name.equals("background")) {
        if (value != null && value.trim().length() > 0) {
          Color bg = createColor(value);
          if (bg != null) {
            plotterChart.setBackground(bg);
          } else {
            plotterChart.setBackground(new Color(231, 221, 231));
          }
        } else {
          plotterChart.setBackground(new Color(231, 221, 231));
        }
      } else if (name.equals("chartforeground")) {
        if (value != null && value.trim().length() > 0) {
          Color c = createColor(value);
          if (c != null) {
            plotterChart.setChartForeground(c);
          } else {
            plotterChart.setChartForeground(new Color(96, 96, 96));
          }
        } else {
          plotterChart.setChartForeground(new Color(96, 96, 96));
        }
      } else if (name.equals("chartbackground")) {
        if (value != null && value.trim().length() > 0) {
          Color c = createColor(value);
          if (c != null) {
            plotterChart.setChartBackground(c);
          } else {
            plotterChart.setChartBackground(Color.white);
          }
        } else {
          plotterChart.setChartBackground(Color.white);
        }
      } else if (name.equals("rangeadjusteron_right")) {
        // Only the right (1) and bottom (3) adjusters are reachable, using the same side numbers
        // as rangeon. setParameters applies these two names after all others.
        if (value != null && value.trim().length() > 0) {
          plotterChart.setRangeAdjusterOn(1, value.trim().equalsIgnoreCase("true"));
        }
      } else if (name.equals("rangeadjusteron_bottom")) {
        if (value != null && value.trim().length() > 0) {
          plotterChart.setRangeAdjusterOn(3, value.trim().equalsIgnoreCase("true"));
        }
      } else if (name.equals("zoomon")) {
        plotterChart.setZoomOn(value != null && value.trim().equalsIgnoreCase("true"));
      } else if (name.equals("legendon")) {
        plotterChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));
      } else if (name.equals("legendposition")) {
        // Resets to right (1) before parsing, so blank or unknown values end on the right.
        // Positions use the side numbering: 0 left, 1 right, 2 top, 3 bottom.
        plotterChart.setLegendPosition(1);
        if (value != null && value.trim().length() > 0) {
          value = value.toLowerCase();
          if (value.equals("right")) {
            plotterChart.setLegendPosition(1);
          } else if (value.equals("top")) {
            plotterChart.setLegendPosition(2);
          } else if (value.equals("bottom")) {
            plotterChart.setLegendPosition(3);
          } else if (value.equals("left")) {
            plotterChart.setLegendPosition(0);
          } else {
            System.out.println("Invalid legendPosition: "+value);
          }
        }
      } else if (name.equals("legendcolumns")) {
        if (value != null && value.trim().length() > 0) {
          try {
            int legendColumns = Integer.parseInt(value.trim());
            plotterChart.setLegendColumns(legendColumns);
          }
          catch (NumberFormatException e) {
            System.out.println("Invalid legendColumns: "+value);         
          }
        }
      } else if (name.equals("legendlabels")) {
        // Labels are cleared first, so a blank value leaves the legend without explicit labels.
        // One entry equal to "serieslabels" copies the chart's current series labels instead of
        // using the word itself.
        plotterChart.setLegendLabels(null);
        if (value != null && value.trim().length() > 0) {
          String labels = convertLineBreaks(value);
          String[] serieLabels = getStringValues(labels, labelDelimiter);
          if (serieLabels.length > 1) {
            plotterChart.setLegendLabels(serieLabels);
          } else if (serieLabels.length == 1 && serieLabels[0] != null) {
            if (serieLabels[0].trim().equalsIgnoreCase("serieslabels")) {  // default text to use series labels
              plotterChart.setLegendLabels(plotterChart.getSeriesLabels());
            } else { // only one explicit label was specified
              plotterChart.setLegendLabels(serieLabels);
            }
          }
        }
      } else if (name.equals("seriescolors")) {
        // A blank value passes null, clearing any earlier per-series colors; legendcolors below
        // follows the same rule.
        if (value != null && value.trim().length() > 0) {
          Color[] cs = getColorValues(value);
          plotterChart.setSeriesColors(cs);
        } else {
          plotterChart.setSeriesColors(null);
        }
      } else if (name.equals("legendcolors")) {
        if (value != null && value.trim().length() > 0) {
          Color[] cs = getColorValues(value);
          plotterChart.setLegendColors(cs);
        } else {
          plotterChart.setLegendColors(null);
        }
      } else if (name.startsWith("xvaluelabelson")) {
        // The plain name applies to index -1. "xvaluelabelson_" is fifteen characters, so
        // "xvaluelabelson_1" targets series 1. Indexes outside the current series count are
        // ignored, which is one reason seriescount is applied first.
        if (name.equals("xvaluelabelson")) {
          plotterChart.setXValueLabelsOn(-1, value != null && value.trim().equalsIgnoreCase("true"));
        } else if (name.startsWith("xvaluelabelson_")) {
          try {
            int index = Integer.parseInt(name.substring(15));
            if (index >= 0 && index < plotterChart.getSeriesCount()) {
              plotterChart.setXValueLabelsOn(index, value != null && value.trim().equalsIgnoreCase("true"));
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid "+name+" "+value);
          }
        }
      } else if (name.startsWith("yvaluelabelson")) {
        if (name.equals("yvaluelabelson")) {
          plotterChart.setYValueLabelsOn(-1, value != null && value.trim().equalsIgnoreCase("true"));
        } else if (name.startsWith("yvaluelabelson_")) {
          try {
            int index = Integer.parseInt(name.substring(15));
            if (index >= 0 && index < plotterChart.getSeriesCount()) {
              plotterChart.setYValueLabelsOn(index, value != null && value.trim().equalsIgnoreCase("true"));
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid "+name+" "+value);
          }
        }
      } else if (name.startsWith("xvaluelabelprefix")) {
        // These prefix/postfix names are stored under the full lowercased name, so suffixed
        // variants reach setLabel with their suffix intact.
        plotterChart.setLabel(name, convertLineBreaks(value)); 
      } else if (name.startsWith("xvaluelabelpostfix")) {
        plotterChart.setLabel(name, convertLineBreaks(value)); 
      } else if (name.startsWith("yvaluelabelprefix")) {
        plotterChart.setLabel(name, convertLineBreaks(value)); 
      } else if (name.startsWith("yvaluelabelpostfix")) {
        plotterChart.setLabel(name, convertLineBreaks(value)); 
      } else if (name.startsWith("xvaluedecimalcount")) {
        try {
          // The plain name sets index -1. "xvaluedecimalcount_" is nineteen characters, so
          // "xvaluedecimalcount_0" targets series 0. Blank means 0 decimals, and out-of-range
          // series are ignored.
          if (name.equals("xvaluedecimalcount")) {  // set default
            if (value != null && value.trim().length() > 0) {
              plotterChart.setXValueDecimalCount(-1, Integer.parseInt(value.trim()));
            } else {
                plotterChart.setXValueDecimalCount(-1, 0);
            }
          } else if (name.startsWith("xvaluedecimalcount_")) { // set specified serie
            int index = Integer.parseInt(name.substring(19));
            if (index >= 0 && index < plotterChart.getSeriesCount()) {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setXValueDecimalCount(index, Integer.parseInt(value.trim()));
              } else {
                plotterChart.setXValueDecimalCount(index, 0);
              }
            }
          }
        }
        catch (NumberFormatException e) {
          System.out.println("Invalid "+name+" "+value);
        }
      } else if (name.startsWith("yvaluedecimalcount")) {
        try {
          if (name.equals("yvaluedecimalcount")) {
            if (value != null && value.trim().length() > 0) {
              plotterChart.setYValueDecimalCount(-1, Integer.parseInt(value.trim()));
            } else {
                plotterChart.setYValueDecimalCount(-1, 0);
            }
          } else if (name.startsWith("yvaluedecimalcount_")) {
            int index = Integer.parseInt(name.substring(19));
            if (index >= 0 && index < plotterChart.getSeriesCount()) {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setYValueDecimalCount(index, Integer.parseInt(value.trim()));
              } else {
                plotterChart.setYValueDecimalCount(index, 0);
              }
            }
          }
        }
        catch (NumberFormatException e) {
          System.out.println("Invalid "+name+" "+value);
        }
      } else if (name.equals("valuelabelstyle")) {
        // 0 = none, 1 = over, 2 = under, 3 = floating
        plotterChart.setValueLabelStyle(0);
        if (value != null && value.trim().length() > 0) {
          if (value.trim().equalsIgnoreCase("over")) {
            plotterChart.setValueLabelStyle(1);
          } else if (value.trim().equalsIgnoreCase("under")) {
            plotterChart.setValueLabelStyle(2);
          } else if (value.trim().equalsIgnoreCase("floating")) {
            plotterChart.setValueLabelStyle(3);
          }
        }
      }
      else if (name.equals("serieslabels")) {
        String labels = convertLineBreaks(value);
        String[] seriesLabels = getStringValues(labels);
        plotterChart.setSeriesLabels(seriesLabels);
      } else if (name.equals("serieslabelson")) {
        plotterChart.setSeriesLabelsOn(value != null && value.trim().equalsIgnoreCase("true"));
      } else if (name.equals("serieslabelstyle")) {
        plotterChart.setSeriesLabelStyle(0);
        if (value != null && value.trim().length() > 0) {
          if (value.trim().equalsIgnoreCase("over")) {
            plotterChart.setSeriesLabelStyle(1);
          } else if (value.trim().equalsIgnoreCase("under")) {
            plotterChart.setSeriesLabelStyle(2);
          } else if (value.trim().equalsIgnoreCase("floating")) {
            plotterChart.setSeriesLabelStyle(3);
          }
        }
      } else if (name.equals("serieslabelcolors")) {
        // Colors map to series by position. Series beyond the list, or every series when the list
        // is null, get a null label color.
        Color[] scls = getColorValues(value);
        int sc = plotterChart.getSeriesCount();
        for (int i=0; i<sc; i++) {
          if (scls != null && i < scls.length) {
            plotterChart.setSeriesLabelColor(i, scls[i]);
          } else {
            plotterChart.setSeriesLabelColor(i, null);
          }
        }
      } else if (name.startsWith("serieslabelfont")) { // serieslabelfont, serieslabelfont_0, serieslabelfont_1, ...
        if (value != null && value.trim().length() > 0) {
          plotterChart.setFont(name, createFont(value, "Arial", Font.PLAIN, 11));
        } else {
          plotterChart.setFont(name, new Font("Arial", Font.PLAIN, 11));
        }
      } else if (name.equals("floatingonlegendoff")) {
        // The flag is inverted: only "true" switches floating off, and null or anything else sets
        // it on.
        plotterChart.setFloatingOnLegendOn(value == null || !value.trim().equalsIgnoreCase("true"));
      } else if (name.equals("charttitle") || name.equals("title")) {
        plotterChart.setTitle(convertLineBreaks(value)); 
        // The title shows for any non-empty value, even one of spaces, because the length is not
        // trimmed here.
        plotterChart.setTitleOn(value != null && value.length() > 0);
      } else if (name.equals("titlefont")) {
        // titlefont and font both end in "font", so they are tested before the generic font
        // branch. Each restores its own default font when the value is blank.
        if (value != null && value.trim().length() > 0) {
          plotterChart.setFont("titleFont", createFont(value, "Dialog", Font.BOLD, 14));
        } else {
          plotterChart.setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
        }
      } else if (name.equals("font")) {
        if (value != null && value.trim().length() > 0) {
          plotterChart.setFont(createFont(value, "Arial", Font.PLAIN, 11));
        } else {
          plotterChart.setFont(new Font("Arial", Font.PLAIN, 11));
        }
      } else if (name.endsWith("font")) {
        if (value != null && value.trim().length() > 0) {
          plotterChart.setFont(name, createFont(value, "Arial", Font.PLAIN, 11));
        } else {
          plotterChart.setFont(name, null);
        }
      } else if (name.equals("graphinsets")) {
        if (value != null && value.trim().length() > 0) {
          // Order is top, left, bottom, right, and missing entries stay -1: "5,10" gives 5, 10,
          // -1, -1. Any unparsable number skips the call entirely, and a blank value sends all -1.
          StringTokenizer st = new StringTokenizer(value.trim(), ",");
          int top = -1;
          int left = -1;
          int bottom = -1;
          int right = -1;
          try {
            if (st.hasMoreTokens()) {
              top = Integer.parseInt(((String)st.nextElement()).trim());
            }
            if (st.hasMoreTokens()) {
              left = Integer.parseInt(((String)st.nextElement()).trim());
            }
            if (st.hasMoreTokens()) {
              bottom = Integer.parseInt(((String)st.nextElement()).trim());
            }
            if (st.hasMoreTokens()) {
              right = Integer.parseInt(((String)st.nextElement()).trim());
            }
            plotterChart.setGraphInsets(top, left, bottom, right);
          } catch (NumberFormatException e) {
            System.out.println("Invalid graphinsets: "+value); 
          }
        } else {
            plotterChart.setGraphInsets(-1,-1,-1,-1);
        }
      } else if (name.equals("gridadjustmenton")) {
        // Cleared on all four sides first. "true" enables every side, and otherwise a
        // case-insensitive list such as "top,left" enables those sides only.
        plotterChart.setGridAdjustmentOn(2, false);
        plotterChart.setGridAdjustmentOn(1, false);
        plotterChart.setGridAdjustmentOn(3, false);
        plotterChart.setGridAdjustmentOn(0, false);
        if (value != null && value.trim().length() > 0) {
          if (value.trim().equalsIgnoreCase("true")) {
            plotterChart.setGridAdjustmentOn(2, true);
            plotterChart.setGridAdjustmentOn(1, true);
            plotterChart.setGridAdjustmentOn(3, true);
            plotterChart.setGridAdjustmentOn(0, true);
          } else {
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
              String tok = st.nextToken().trim();
              if (tok.equalsIgnoreCase("top")) {
                plotterChart.setGridAdjustmentOn(2, true);
              } else if (tok.equalsIgnoreCase("right")) {
                plotterChart.setGridAdjustmentOn(1, true);
              } else if (tok.equalsIgnoreCase("bottom")) {
                plotterChart.setGridAdjustmentOn(3, true);
              } else if (tok.equalsIgnoreCase("left")) {
                plotterChart.setGridAdjustmentOn(0, true);
              }
            }
          } 
        }
      } else if (name.equalsIgnoreCase("locale")) {
        // Tokens are split on commas or spaces. "de" gives Locale("DE","DE"), "en,us" gives
        // ("EN","US"), and country "eu" gives ("FR","FR","EURO") for "fr eu". Null or an empty
        // value clears the locale.
        if (value != null && new StringTokenizer(value, ", ").hasMoreTokens()) {
          Locale locale;
          StringTokenizer st = new StringTokenizer(value, ", ");
          String language = st.nextToken();
          String country = language;
          if (st.hasMoreElements()) {
            country = st.nextToken();
          }
          if (plotterChart != null) {
            if (country.equalsIgnoreCase("eu")) {
              locale = new Locale(language.toUpperCase(), language.toUpperCase(), "EURO");
            } else {
              locale = new Locale(language.toUpperCase(), country.toUpperCase());
            }
            plotterChart.setLocale(locale);
          }
        } else if (plotterChart != null) {
          plotterChart.setLocale(null);
        }      
      } else if (name.equalsIgnoreCase("thousandsDelimiter") || name.equalsIgnoreCase("thousandsDelimeter")) {
        plotterChart.setThousandsDelimiter(value);
        if (name.equalsIgnoreCase("thousandsDelimeter")) {
          System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
        }
      }
    } else {
      // For spline every name goes to the base loader. For any other chart type the call has no
      // effect.
      if (chartType.equals("spline") && theChart != null) {
        super.setParameter(name, value);
      }
    }
  }
  
  
  /**
   * Any non-null image is registered with the plotter under its key whenever a plotter exists,
   * even if chartType is not plotter. The chart-specific hooks below only refer to images by that
   * key.
   */
  protected void setImage(String key, Image image) {
    
    if (image != null && plotterChart != null) {
      plotterChart.addImage(key, image);
    }
    if (chartType.equals("plotter")) {
      if (key.equalsIgnoreCase("gridimage")) {
        if (image != null) {
          // The chart receives the key, not the image; a null image clears the grid image.
          plotterChart.setGridImage(key);
        } else {
          plotterChart.setGridImage(null);
        }
      } else if (key.startsWith("legendimage_")) {
        try {
          // The index is the text after the first underscore, so "legendimage_2" gives 2. A null
          // image clears that legend slot.
          int index = Integer.parseInt(key.substring(key.indexOf("_")+1));
          if (image != null) {
            plotterChart.setLegendImage(index, key);
          } else {
            plotterChart.setLegendImage(index, null);
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid legend index: "+key);
        }
      } else if (key.equals("plotimage")) {
        // The unsuffixed key applies to index -1. A null image here changes nothing, unlike the
        // indexed form, which clears the slot.
        if (image != null) {
          plotterChart.setPlotImage(-1, key);
        }
      } else if (key.startsWith("plotimage_")) {
        try {
          int index = Integer.parseInt(key.substring(key.indexOf("_")+1));
          if (image != null) {
            plotterChart.setPlotImage(index, key);
          } else {
            plotterChart.setPlotImage(index, null);
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid series index: "+key);
        }
      }
    } else {
      // Other chart types defer image handling to the base loader.
      super.setImage(key, image);
    }
  }

  /**
   * Plotter parameters that setParameters holds back and applies after all others, using the
   * lowercase keys of the table.
   */
  private String[] plotterParameterNames = {
    "xrangestep",
    "yrangestep",
    "rangeadjusteron_right",
    "rangeadjusteron_bottom"
  };
  
  /**
   * Set only by setChart for the plotter type. While it is null, plotter parameters are ignored.
   */
  protected PlotterChart plotterChart;
}
