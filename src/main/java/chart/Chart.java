package chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The base of the bar, line and pie charts: a lightweight component that holds the settings every
 * chart shares, lays out and paints the title, legend, ranges, grid and labels, and handles the
 * mouse. Subclasses paint their samples in paintData and register where each sample was drawn
 * with addHitArea, which is how clicks and hovering find a sample.
 */
public abstract class Chart extends Component implements ItemSelectable {
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int TOP = 2;
  public static final int BOTTOM = 3;
  // value label styles
  public static final int VALUE_LABELS_OUTSIDE = 0;
  public static final int VALUE_LABELS_INSIDE = 1;
  public static final int VALUE_LABELS_FLOATING = 2;
  // sample label styles
  public static final int SAMPLE_LABELS_BELOW = 0;
  public static final int SAMPLE_LABELS_FLOATING = 1;
  public static final int SAMPLE_LABELS_BELOW_AND_FLOATING = 2;
  // series label styles, as PlotterChart: 0 centered, 1 over, 2 under, 3 floating
  public static final int SERIES_LABELS_CENTER = 0;
  public static final int SERIES_LABELS_OVER = 1;
  public static final int SERIES_LABELS_UNDER = 2;
  public static final int SERIES_LABELS_FLOATING = 3;
  public static final int RANGE_COUNT = 25;

  private static final Color DEFAULT_COLORS[] = {
    new Color(132, 130, 255), new Color(132, 32, 99), new Color(165, 227, 231), 
    new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198), 
    new Color(198, 195, 255), new Color(0, 0, 132), new Color(255, 0, 255), 
    new Color(255, 255, 0), new Color(0, 255, 255), new Color(132, 0, 132), 
    new Color(132, 0, 0), new Color(0, 130, 132), new Color(0, 0, 255), 
    new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206), 
    new Color(255, 255, 156), new Color(255, 255, 198)
  };
  private static final double NICE_STEPS[] = { 1.0, 2.0, 2.5, 5.0 };

  // rotated labels are kept as images in one cache shared by all charts
  private static int labelAngleCacheSize = 100;
  private static Hashtable labelAngleCache = new Hashtable();
  private static Vector labelAngleCacheKeys = new Vector();

  private ChartData data;
  private boolean automaticRepaint;
  private Vector itemListeners;
  // where each sample was drawn on the last paint: Shape and ChartSample pairs
  private Vector hitShapes;
  private Vector hitSamples;
  private Hashtable images;
  private Hashtable fonts;
  private NumberFormat numberFormat;
  private Locale numberLocale;
  private String thousandsDelimiter;

  private String title;
  private Color chartBackground;
  private Color chartForeground;
  private Color[] sampleColors;
  private Color[] legendColors;
  private boolean threeDModeOn;
  private int threeDDepth;
  private String[] legendLabels;
  private boolean legendOn;
  private int legendPosition;
  private int legendColumns;
  private Hashtable legendImages;
  private boolean[] valueLabelsOn;
  private boolean valueLabelsOnAll;
  private int valueLabelStyle;
  private int valueLabelAngle;
  private Hashtable valueLabelPrefixes;
  private Hashtable valueLabelPostfixes;
  private Color[] valueLabelColors;
  private Hashtable sampleDecimalCounts;
  private boolean sampleLabelsOn;
  private int sampleLabelStyle;
  private Color[] sampleLabelColors;
  private int sampleLabelAngle;
  private Color sampleLabelSelectionColor;
  private boolean autoLabelSpacingOn;
  private boolean seriesLabelsOn;
  private int seriesLabelStyle;
  private Color[] seriesLabelColors;
  private boolean floatingOnLegendOn;
  private String sampleAxisLabel;
  private int sampleAxisLabelAngle;
  private double sampleAxisLower;
  private double sampleAxisUpper;
  private boolean valueLinesOn;
  private Color valueLinesColor;
  private int maxValueLineCount;
  private boolean defaultGridLinesOn;
  private Color defaultGridLinesColor;
  private double[] gridLines;
  private Color gridLinesColor;
  private Color[] gridLineColors;
  private String gridImage;
  private int[] graphInsets;
  private boolean[] gridAdjustmentOn;
  private Vector targetValues;
  private Vector targetColors;
  private Vector targetLabels;
  private int targetLabelsPosition;
  private Vector freeLabels;
  private Vector freeLabelPoints;
  private Rectangle[] freeLabelBounds;
  private boolean printAsBitmap;
  private int visibleFirst;
  private int visibleCount;
  private boolean sampleScrollerOn;
  private boolean zoomOn;
  private Vector zoomHistory;
  private int rangeAdjusterPosition;

  // ranges, 0 is the first
  private Double[] rangeUpper;
  private Double[] rangeLower;
  private Double[] rangeStep;
  private boolean[] rangeOn;
  private Color[] rangeColor;
  private int[] rangePosition;
  private int[] rangeDecimalCount;
  private boolean[] rangeLabelsOn;
  private String[] rangeLabelPrefix;
  private String[] rangeLabelPostfix;
  private String[] rangeAxisLabel;
  private int[] rangeAxisLabelAngle;
  private double[] rangeAdjustedLower;
  private double[] rangeAdjustedUpper;
  private boolean[] rangeAdjusterOn;
  private int[] seriesRanges;
  // the range bounds as shown by the last layout
  private double[] currentLower;
  private double[] currentUpper;
  private double[] currentStep;

  private Hashtable overlays;
  private Vector overlayNames;

  public Chart() {
    this.data = new ChartData();
    this.itemListeners = new Vector();
    this.hitShapes = new Vector();
    this.hitSamples = new Vector();
    this.images = new Hashtable();
    this.overlays = new Hashtable();
    this.overlayNames = new Vector();
    // Mouse events are delivered to processMouseEvent even with no listener added.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    initSettings();
  }

  /**
   * Puts every setting back to its default; the data, the listeners and the images stay.
   */
  private void initSettings() {
    this.automaticRepaint = true;
    this.fonts = new Hashtable();
    this.numberFormat = NumberFormat.getInstance();
    this.numberLocale = null;
    this.thousandsDelimiter = null;
    super.setBackground(new Color(231, 221, 231));
    super.setForeground(Color.black);
    super.setFont(new Font("Arial", Font.PLAIN, 11));
    fonts.put("titlefont", new Font("Arial", Font.BOLD, 14));
    this.title = null;
    this.chartBackground = Color.white;
    this.chartForeground = new Color(96, 96, 96);
    this.sampleColors = null;
    this.legendColors = null;
    this.threeDModeOn = false;
    this.threeDDepth = 10;
    this.legendLabels = null;
    this.legendOn = false;
    this.legendPosition = RIGHT;
    this.legendColumns = 0;
    this.legendImages = new Hashtable();
    this.valueLabelsOn = new boolean[0];
    this.valueLabelsOnAll = false;
    this.valueLabelStyle = VALUE_LABELS_OUTSIDE;
    this.valueLabelAngle = 0;
    this.valueLabelPrefixes = new Hashtable();
    this.valueLabelPostfixes = new Hashtable();
    this.valueLabelColors = null;
    this.sampleDecimalCounts = new Hashtable();
    this.sampleLabelsOn = false;
    this.sampleLabelStyle = SAMPLE_LABELS_BELOW;
    this.sampleLabelColors = null;
    this.sampleLabelAngle = 0;
    this.sampleLabelSelectionColor = null;
    this.autoLabelSpacingOn = false;
    this.seriesLabelsOn = false;
    this.seriesLabelStyle = SERIES_LABELS_CENTER;
    this.seriesLabelColors = null;
    this.floatingOnLegendOn = true;
    this.sampleAxisLabel = null;
    this.sampleAxisLabelAngle = 0;
    this.sampleAxisLower = Double.NaN;
    this.sampleAxisUpper = Double.NaN;
    this.valueLinesOn = false;
    this.valueLinesColor = null;
    this.maxValueLineCount = Integer.MAX_VALUE;
    this.defaultGridLinesOn = false;
    this.defaultGridLinesColor = null;
    this.gridLines = null;
    this.gridLinesColor = null;
    this.gridLineColors = null;
    this.gridImage = null;
    this.graphInsets = new int[] { -1, -1, -1, -1 };
    this.gridAdjustmentOn = new boolean[4];
    this.targetValues = new Vector();
    this.targetColors = new Vector();
    this.targetLabels = new Vector();
    this.targetLabelsPosition = LEFT;
    this.freeLabels = new Vector();
    this.freeLabelPoints = new Vector();
    this.freeLabelBounds = new Rectangle[0];
    this.printAsBitmap = false;
    this.visibleFirst = 0;
    this.visibleCount = -1;
    this.sampleScrollerOn = false;
    this.zoomOn = false;
    this.zoomHistory = new Vector();
    this.rangeAdjusterPosition = RIGHT;
    this.rangeUpper = new Double[RANGE_COUNT];
    this.rangeLower = new Double[RANGE_COUNT];
    this.rangeStep = new Double[RANGE_COUNT];
    this.rangeOn = new boolean[RANGE_COUNT];
    this.rangeColor = new Color[RANGE_COUNT];
    this.rangePosition = new int[RANGE_COUNT];
    this.rangeDecimalCount = new int[RANGE_COUNT];
    this.rangeLabelsOn = new boolean[RANGE_COUNT];
    this.rangeLabelPrefix = new String[RANGE_COUNT];
    this.rangeLabelPostfix = new String[RANGE_COUNT];
    this.rangeAxisLabel = new String[RANGE_COUNT];
    this.rangeAxisLabelAngle = new int[RANGE_COUNT];
    this.rangeAdjustedLower = new double[RANGE_COUNT];
    this.rangeAdjustedUpper = new double[RANGE_COUNT];
    this.rangeAdjusterOn = new boolean[RANGE_COUNT];
    this.currentLower = new double[RANGE_COUNT];
    this.currentUpper = new double[RANGE_COUNT];
    this.currentStep = new double[RANGE_COUNT];
    for (int i = 0; i < RANGE_COUNT; i++) {
      // the first range stands on the left, every other one on the right
      rangePosition[i] = (i == 0) ? LEFT : RIGHT;
      rangeOn[i] = true;
      rangeLabelsOn[i] = true;
      rangeDecimalCount[i] = -1;
      rangeAdjustedLower[i] = Double.NaN;
      rangeAdjustedUpper[i] = Double.NaN;
      // Lower 0 and upper 1 give valueToPixel a span before the first layout.
      currentUpper[i] = 1;
      currentStep[i] = 1;
    }
    this.seriesRanges = new int[0];
    // The overlays are dropped too, so reset() removes them.
    this.overlays = new Hashtable();
    this.overlayNames = new Vector();
  }

  /**
   * Back to the state of a new chart: one series, no samples, every setting at its default.
   */
  public void reset() {
    // The ChartData object stays, so charts given the same data see it emptied as well.
    data.setSeriesCount(1);
    data.setSampleCount(0);
    data.setSeriesLabel(0, null);
    initSettings();
    hitShapes.removeAllElements();
    hitSamples.removeAllElements();
    autoRepaint();
  }

  public ChartData getChartData() {
    return data;
  }

  /**
   * Charts given the same ChartData show the same data; null is ignored.
   */
  public void setChartData(ChartData data) {
    if (data != null) {
      this.data = data;
      autoRepaint();
    }
  }

  public int getSeriesCount() {
    return data.getSeriesCount();
  }

  public void setSeriesCount(int count) {
    data.setSeriesCount(count);
    autoRepaint();
  }

  public int getSampleCount() {
    return data.getSampleCount();
  }

  public void setSampleCount(int count) {
    data.setSampleCount(count);
    autoRepaint();
  }

  public void setSampleValue(int series, int index, double value) {
    data.setSampleValue(series, index, value);
    autoRepaint();
  }

  /**
   * A null entry, or a list shorter than the sample count, leaves those samples without value.
   */
  public void setSampleValues(int series, Double[] values) {
    ChartSample[] samples = data.getSamples(series);
    for (int i = 0; i < samples.length; i++) {
      // A missing or null entry clears the value.
      if (values != null && i < values.length && values[i] != null) {
        samples[i].setValue(values[i].doubleValue());
      } else {
        samples[i].clearValue();
      }
    }
    autoRepaint();
  }

  /**
   * A sample without a value, like an index out of range, throws IllegalArgumentException.
   */
  public double getSampleValue(int series, int index) {
    ChartSample sample = data.getSample(series, index);
    if (!sample.hasValue()) {
      throw new IllegalArgumentException("No value: "+series+":"+index);
    }
    return sample.getFloatValue();
  }

  /**
   * A new array with NaN where a sample has no value.
   */
  public double[] getSampleValues(int series) {
    ChartSample[] samples = data.getSamples(series);
    double[] values = new double[samples.length];
    for (int i = 0; i < samples.length; i++) {
      values[i] = samples[i].hasValue() ? samples[i].getFloatValue() : Double.NaN;
    }
    return values;
  }

  public ChartSample[] getSamples(int series) {
    return data.getSamples(series);
  }

  public ChartSample getSample(int series, int index) {
    return data.getSample(series, index);
  }

  public void setSampleLabel(int index, String label) {
    data.setSampleLabel(index, label);
    autoRepaint();
  }

  /**
   * Labels beyond the sample count are ignored; samples without a label get null.
   */
  public void setSampleLabels(String[] labels) {
    for (int i = 0; i < data.getSampleCount(); i++) {
      data.setSampleLabel(i, (labels != null && i < labels.length) ? labels[i] : null);
    }
    autoRepaint();
  }

  public String getSampleLabel(int index) {
    return data.getSampleLabel(index);
  }

  public void setSeriesLabels(String[] labels) {
    for (int i = 0; i < data.getSeriesCount(); i++) {
      data.setSeriesLabel(i, (labels != null && i < labels.length) ? labels[i] : null);
    }
    autoRepaint();
  }

  public String getSeriesLabel(int series) {
    return data.getSeriesLabel(series);
  }

  /**
   * Null means the legend shows the series labels (the pie chart: the sample labels).
   */
  public void setLegendLabels(String[] labels) {
    this.legendLabels = labels;
    autoRepaint();
  }

  public String[] getLegendLabels() {
    return legendLabels;
  }

  /**
   * series -1 sets the count of every series that has none of its own.
   */
  public void setSampleDecimalCount(int series, int count) {
    sampleDecimalCounts.put(new Integer(series), new Integer(count));
    autoRepaint();
  }

  public int getSampleDecimalCount(int series) {
    Integer count = (Integer)sampleDecimalCounts.get(new Integer(series));
    if (count == null) {
      count = (Integer)sampleDecimalCounts.get(new Integer(-1));
    }
    // With neither the series nor -1 given, values have no decimals.
    return count == null ? 0 : count.intValue();
  }

  /**
   * A locale formats every number with its own grouping and decimal signs; null goes back to the
   * thousands delimiter. Component's own locale is not touched.
   */
  public void setNumberLocale(Locale locale) {
    this.numberLocale = locale;
    this.numberFormat = (locale != null) ? NumberFormat.getInstance(locale) 
                                         : NumberFormat.getInstance();
    autoRepaint();
  }

  /**
   * "off" turns grouping off, any other text is the delimiter; null is the platform's grouping.
   */
  public void setThousandsDelimiter(String delimiter) {
    this.thousandsDelimiter = delimiter;
    autoRepaint();
  }

  /**
   * Formats value with the given number of decimals, grouped by the locale or the thousands
   * delimiter.
   */
  public synchronized String formatNumber(double value, int decimals) {
    // Synchronized because the one NumberFormat has its digits set on every call.
    decimals = Math.max(0, decimals);
    numberFormat.setMaximumFractionDigits(decimals);
    numberFormat.setMinimumFractionDigits(decimals);
    numberFormat.setGroupingUsed(true);
    // A locale wins over the thousands delimiter.
    if (numberLocale != null || thousandsDelimiter == null) {
      return numberFormat.format(value);
    }
    if (thousandsDelimiter.trim().equalsIgnoreCase("off")) {
      numberFormat.setGroupingUsed(false);
      return numberFormat.format(value);
    }
    // US formatting uses the comma only for grouping, so every comma can be swapped for the
    // delimiter. Example: 1234567.5 with 1 decimal and "'" gives "1'234'567.5".
    NumberFormat plain = NumberFormat.getInstance(Locale.US);
    plain.setMaximumFractionDigits(decimals);
    plain.setMinimumFractionDigits(decimals);
    plain.setGroupingUsed(true);
    String text = plain.format(value);
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      result.append(c == ',' ? thousandsDelimiter : String.valueOf(c));
    }
    return result.toString();
  }

  public void setTitle(String title) {
    this.title = title;
    autoRepaint();
  }

  /**
   * Fonts by key, in any case: titleFont, legendFont, valueLabelFont, sampleLabelFont,
   * seriesLabelFont, rangeLabelFont, rangeAxisLabelFont, sampleAxisLabelFont, floatingLabelFont
   * and the pie chart's label fonts. null removes the key, which then falls back to getFont().
   */
  public void setFont(String key, Font font) {
    if (key == null) {
      return;
    }
    if (font == null) {
      // Keys are lowercased, so "titleFont" and "titlefont" are one key.
      fonts.remove(key.toLowerCase());
    } else {
      fonts.put(key.toLowerCase(), font);
    }
    autoRepaint();
  }

  public Font getFont(String key) {
    Font font = (key == null) ? null : (Font)fonts.get(key.toLowerCase());
    return font != null ? font : getFont();
  }

  public void setChartBackground(Color color) {
    this.chartBackground = (color != null) ? color : Color.white;
    autoRepaint();
  }

  public Color getChartBackground() {
    return chartBackground;
  }

  public void setChartForeground(Color color) {
    this.chartForeground = (color != null) ? color : new Color(96, 96, 96);
    autoRepaint();
  }

  /**
   * The series colours; with multi colour on and in a pie chart, one colour per sample.
   */
  public void setSampleColors(Color[] colors) {
    this.sampleColors = colors;
    autoRepaint();
  }

  /**
   * The colour at index i of sampleColors, or of the default colours where none is given.
   */
  public Color getSampleColor(int i) {
    if (sampleColors != null && i >= 0 && i < sampleColors.length && sampleColors[i] != null) {
      return sampleColors[i];
    }
    // The default colours repeat. Example: with 20 defaults, index 21 takes the second.
    return DEFAULT_COLORS[Math.abs(i) % DEFAULT_COLORS.length];
  }

  public void setLegendColors(Color[] colors) {
    this.legendColors = colors;
    autoRepaint();
  }

  public void set3DModeOn(boolean on) {
    this.threeDModeOn = on;
    autoRepaint();
  }

  public boolean is3DModeOn() {
    return threeDModeOn;
  }

  public void set3DDepth(int depth) {
    this.threeDDepth = Math.max(0, depth);
    autoRepaint();
  }

  public void setLegendOn(boolean on) {
    this.legendOn = on;
    autoRepaint();
  }

  /**
   * LEFT, RIGHT, TOP or BOTTOM.
   */
  public void setLegendPosition(int position) {
    this.legendPosition = position;
    autoRepaint();
  }

  public void setLegendColumns(int columns) {
    this.legendColumns = Math.max(0, columns);
    autoRepaint();
  }

  /**
   * The image registered under imageKey stands in the legend in place of entry i's colour box;
   * null removes it.
   */
  public void setLegendImage(int i, String imageKey) {
    if (imageKey == null) {
      legendImages.remove(new Integer(i));
    } else {
      legendImages.put(new Integer(i), imageKey);
    }
    autoRepaint();
  }

  /**
   * series -1 sets every series.
   */
  public void setValueLabelsOn(int series, boolean on) {
    if (series < 0) {
      valueLabelsOnAll = on;
      // Cleared, so every series follows the new value.
      valueLabelsOn = new boolean[0];
    } else {
      if (series >= valueLabelsOn.length) {
        boolean[] newOn = new boolean[series+1];
        for (int i = 0; i < newOn.length; i++) {
          // Entries added by enlarging take the all-series value, so their state is unchanged.
          newOn[i] = i < valueLabelsOn.length ? valueLabelsOn[i] : valueLabelsOnAll;
        }
        valueLabelsOn = newOn;
      }
      valueLabelsOn[series] = on;
    }
    autoRepaint();
  }

  public boolean isValueLabelsOn(int series) {
    if (series >= 0 && series < valueLabelsOn.length) {
      return valueLabelsOn[series];
    }
    return valueLabelsOnAll;
  }

  public void setValueLabelStyle(int style) {
    this.valueLabelStyle = style;
    autoRepaint();
  }

  public int getValueLabelStyle() {
    return valueLabelStyle;
  }

  public void setValueLabelAngle(int angle) {
    this.valueLabelAngle = angle;
    autoRepaint();
  }

  public int getValueLabelAngle() {
    return valueLabelAngle;
  }

  /**
   * series -1 sets the prefix of every series that has none of its own; null removes it.
   */
  public void setValueLabelPrefix(int series, String prefix) {
    putOrRemove(valueLabelPrefixes, new Integer(series), prefix);
    autoRepaint();
  }

  public void setValueLabelPostfix(int series, String postfix) {
    putOrRemove(valueLabelPostfixes, new Integer(series), postfix);
    autoRepaint();
  }

  public void setValueLabelColors(Color[] colors) {
    this.valueLabelColors = colors;
    autoRepaint();
  }

  /**
   * The text of a value label: prefix, the value with the series' decimal count, postfix; null
   * when the sample has no value.
   */
  public String getValueLabel(int series, int index) {
    ChartSample sample = data.getSample(series, index);
    if (!sample.hasValue()) {
      return null;
    }
    return formatValue(series, sample.getFloatValue());
  }

  /**
   * value with the series' prefix, decimal count and postfix.
   */
  protected String formatValue(int series, double value) {
    String prefix = (String)valueLabelPrefixes.get(new Integer(series));
    if (prefix == null) {
      prefix = (String)valueLabelPrefixes.get(new Integer(-1));
    }
    String postfix = (String)valueLabelPostfixes.get(new Integer(series));
    if (postfix == null) {
      postfix = (String)valueLabelPostfixes.get(new Integer(-1));
    }
    return (prefix != null ? prefix : "") + formatNumber(value, getSampleDecimalCount(series))
      + (postfix != null ? postfix : "");
  }

  /**
   * The colour of series' value labels, the foreground where none is given.
   */
  protected Color getValueLabelColor(int series) {
    if (valueLabelColors != null && series >= 0 && series < valueLabelColors.length 
        && valueLabelColors[series] != null) {
      return valueLabelColors[series];
    }
    return getForeground();
  }

  public void setSampleLabelsOn(boolean on) {
    this.sampleLabelsOn = on;
    autoRepaint();
  }

  public void setSampleLabelStyle(int style) {
    this.sampleLabelStyle = style;
    autoRepaint();
  }

  public void setSampleLabelColors(Color[] colors) {
    this.sampleLabelColors = colors;
    autoRepaint();
  }

  /**
   * The colour of sample label i: the selection colour when a sample at i is selected, else the
   * given colour (a single colour serves all), else the foreground.
   */
  protected Color getSampleLabelColor(int index) {
    if (sampleLabelSelectionColor != null) {
      for (int s = 0; s < getSeriesCount(); s++) {
        // The index check keeps getSample from being asked past the last sample.
        if (index < getSampleCount() && data.getSample(s, index).isSelected()) {
          return sampleLabelSelectionColor;
        }
      }
    }
    if (sampleLabelColors != null && sampleLabelColors.length > 0) {
      // One colour serves all; an index past the end takes the last colour. Example: 3 colours,
      // index 7 gives the third.
      Color c = sampleLabelColors[sampleLabelColors.length == 1 ? 0 
                                  : Math.min(index, sampleLabelColors.length-1)];
      if (c != null) {
        return c;
      }
    }
    return getForeground();
  }

  public void setSampleLabelAngle(int angle) {
    this.sampleLabelAngle = angle;
    autoRepaint();
  }

  public void setSampleLabelSelectionColor(Color color) {
    this.sampleLabelSelectionColor = color;
    autoRepaint();
  }

  public void setAutoLabelSpacingOn(boolean on) {
    this.autoLabelSpacingOn = on;
    autoRepaint();
  }

  public void setSeriesLabelsOn(boolean on) {
    this.seriesLabelsOn = on;
    autoRepaint();
  }

  public void setSeriesLabelStyle(int style) {
    this.seriesLabelStyle = style;
    autoRepaint();
  }

  public void setSeriesLabelColors(Color[] colors) {
    this.seriesLabelColors = colors;
    autoRepaint();
  }

  protected Color getSeriesLabelColor(int series) {
    if (seriesLabelColors != null && series >= 0 && series < seriesLabelColors.length 
        && seriesLabelColors[series] != null) {
      return seriesLabelColors[series];
    }
    return getForeground();
  }

  /**
   * On (the default): hovering a legend entry shows the floating labels of its series.
   */
  public void setFloatingOnLegendOn(boolean on) {
    this.floatingOnLegendOn = on;
    autoRepaint();
  }

  public void setSampleAxisLabel(String label) {
    this.sampleAxisLabel = label;
    autoRepaint();
  }

  public void setSampleAxisLabelAngle(int angle) {
    this.sampleAxisLabelAngle = angle;
    autoRepaint();
  }

  /**
   * The sample axis shows numbers from lower to upper instead of sample labels; NaN for both
   * goes back to the labels.
   */
  public void setSampleAxisRange(double lower, double upper) {
    this.sampleAxisLower = lower;
    this.sampleAxisUpper = upper;
    autoRepaint();
  }

  public void setValueLinesOn(boolean on) {
    this.valueLinesOn = on;
    autoRepaint();
  }

  public void setValueLinesColor(Color color) {
    this.valueLinesColor = color;
    autoRepaint();
  }

  public void setMaxValueLineCount(int count) {
    // 0 or less means no limit.
    this.maxValueLineCount = count > 0 ? count : Integer.MAX_VALUE;
    autoRepaint();
  }

  public void setDefaultGridLinesOn(boolean on) {
    this.defaultGridLinesOn = on;
    autoRepaint();
  }

  public void setDefaultGridLinesColor(Color color) {
    this.defaultGridLinesColor = color;
    autoRepaint();
  }

  /**
   * Extra vertical grid lines at these positions on the sample axis; null removes them.
   */
  public void setGridLines(double[] positions) {
    this.gridLines = positions;
    autoRepaint();
  }

  public void setGridLine(int index, double samplePosition) {
    if (index < 0) {
      return;
    }
    if (gridLines == null || index >= gridLines.length) {
      double[] lines = new double[index+1];
      // Gaps are NaN, which paintGridLines skips.
      for (int i = 0; i < lines.length; i++) {
        lines[i] = (gridLines != null && i < gridLines.length) ? gridLines[i] : Double.NaN;
      }
      gridLines = lines;
    }
    gridLines[index] = samplePosition;
    autoRepaint();
  }

  public void setGridLinesColor(Color color) {
    this.gridLinesColor = color;
    autoRepaint();
  }

  public void setGridLineColors(Color[] colors) {
    this.gridLineColors = colors;
    autoRepaint();
  }

  /**
   * The image registered under imageKey is drawn in the graph area; null removes it.
   */
  public void setGridImage(String imageKey) {
    this.gridImage = imageKey;
    autoRepaint();
  }

  /**
   * Space in pixels between the graph and the chart's edges; -1 is computed.
   */
  public void setGraphInsets(int top, int left, int bottom, int right) {
    this.graphInsets = new int[] { top, left, bottom, right };
    autoRepaint();
  }

  /**
   * side LEFT, RIGHT, TOP or BOTTOM: that edge of the graph can be dragged, as in PlotterChart,
   * which sets the graph inset of that side; a double press makes it automatic again.
   */
  public void setGridAdjustmentOn(int side, boolean on) {
    if (side >= 0 && side < 4) {
      gridAdjustmentOn[side] = on;
      autoRepaint();
    }
  }

  /**
   * A horizontal line at value of the first range, with its label; NaN removes it.
   */
  public void setTargetValueLine(int index, double value, Color color, String label) {
    // Gaps are NaN, which paintTargetLines skips. A negative index adds and sets nothing.
    while (targetValues.size() <= index) {
      targetValues.addElement(new Double(Double.NaN));
      targetColors.addElement(null);
      targetLabels.addElement(null);
    }
    if (index >= 0) {
      targetValues.setElementAt(new Double(value), index);
      targetColors.setElementAt(color, index);
      targetLabels.setElementAt(label, index);
    }
    autoRepaint();
  }

  /**
   * LEFT, RIGHT, or -1 for no target labels.
   */
  public void setTargetLabelsPosition(int position) {
    this.targetLabelsPosition = position;
    autoRepaint();
  }

  /**
   * Free text drawn on the chart, top-left at x, y (-1: the top-left of the graph); null text
   * removes it.
   */
  public void setLabel(int index, String text, int x, int y) {
    // Gaps have null text, which paintFreeLabels skips.
    while (freeLabels.size() <= index) {
      freeLabels.addElement(null);
      freeLabelPoints.addElement(null);
    }
    if (index >= 0) {
      freeLabels.setElementAt(text, index);
      freeLabelPoints.setElementAt(new Point(x, y), index);
    }
    autoRepaint();
  }

  /**
   * The text of the free label drawn under the point on the last paint, or null.
   */
  public String getLabelAtPoint(int x, int y) {
    // From the last, since later labels are painted on top.
    for (int i = freeLabelBounds.length-1; i >= 0; i--) {
      if (freeLabelBounds[i] != null && freeLabelBounds[i].contains(x, y)) {
        return (String)freeLabels.elementAt(i);
      }
    }
    return null;
  }

  public void setPrintAsBitmap(boolean on) {
    this.printAsBitmap = on;
  }

  /**
   * Only count samples from first on are drawn; a count below 1 shows all.
   */
  public void setVisibleSamples(int first, int count) {
    this.visibleFirst = Math.max(0, first);
    this.visibleCount = count;
    // A window set here forgets the zoom history.
    this.zoomHistory.removeAllElements();
    autoRepaint();
  }

  public int getFirstVisibleSample() {
    int count = getVisibleSampleCount();
    // Kept so the window never runs past the last sample. Example: 10 samples, 4 visible, first 8
    // gives 6.
    return Math.max(0, Math.min(visibleFirst, getSampleCount()-count));
  }

  public int getVisibleSampleCount() {
    int n = getSampleCount();
    // A count below 1 or above the sample count shows all.
    if (visibleCount < 1 || visibleCount > n) {
      return n;
    }
    return visibleCount;
  }

  public void setSampleScrollerOn(boolean on) {
    this.sampleScrollerOn = on;
    autoRepaint();
  }

  public void setZoomOn(boolean on) {
    this.zoomOn = on;
    autoRepaint();
  }

  /**
   * range 0 is the first.
   */
  public void setRangeAdjusterOn(int range, boolean on) {
    if (range >= 0 && range < RANGE_COUNT) {
      rangeAdjusterOn[range] = on;
      autoRepaint();
    }
  }

  /**
   * LEFT or RIGHT of the graph.
   */
  public void setRangeAdjusterPosition(int position) {
    this.rangeAdjusterPosition = position;
    autoRepaint();
  }

  /**
   * The upper bound of range r; null fits it to the data.
   */
  public void setRange(int r, Double upper) {
    rangeUpper[r] = upper;
    autoRepaint();
  }

  public void setLowerRange(int r, Double lower) {
    rangeLower[r] = lower;
    autoRepaint();
  }

  /**
   * The step between ticks; null chooses a round step.
   */
  public void setRangeStep(int r, Double step) {
    // 0 or a negative step chooses a round step.
    rangeStep[r] = (step != null && step.doubleValue() > 0) ? step : null;
    autoRepaint();
  }

  /**
   * Whether range r's axis is shown.
   */
  public void setRangeOn(int r, boolean on) {
    rangeOn[r] = on;
    autoRepaint();
  }

  public void setRangeColor(int r, Color color) {
    rangeColor[r] = color;
    autoRepaint();
  }

  /**
   * LEFT or RIGHT; with horizontal bars BOTTOM or TOP.
   */
  public void setRangePosition(int r, int side) {
    rangePosition[r] = side;
    autoRepaint();
  }

  /**
   * -1: as many decimals as the step needs.
   */
  public void setRangeDecimalCount(int r, int count) {
    // Anything below -1 becomes -1.
    rangeDecimalCount[r] = Math.max(-1, count);
    autoRepaint();
  }

  public void setRangeLabelsOn(int r, boolean on) {
    rangeLabelsOn[r] = on;
    autoRepaint();
  }

  public void setRangeLabelPrefix(int r, String prefix) {
    rangeLabelPrefix[r] = prefix;
    autoRepaint();
  }

  public void setRangeLabelPostfix(int r, String postfix) {
    rangeLabelPostfix[r] = postfix;
    autoRepaint();
  }

  public void setRangeAxisLabel(int r, String label) {
    rangeAxisLabel[r] = label;
    autoRepaint();
  }

  public void setRangeAxisLabelAngle(int r, int angle) {
    rangeAxisLabelAngle[r] = angle;
    autoRepaint();
  }

  /**
   * The part of range r shown now; NaN for both shows the whole range.
   */
  public void setRangeAdjusted(int r, double lower, double upper) {
    rangeAdjustedLower[r] = lower;
    rangeAdjustedUpper[r] = upper;
    autoRepaint();
  }

  /**
   * Series is drawn against range r (0 is the first).
   */
  public void setSeriesRange(int series, int r) {
    if (series < 0 || r < 0 || r >= RANGE_COUNT) {
      return;
    }
    if (series >= seriesRanges.length) {
      int[] ranges = new int[series+1];
      // Series added by enlarging are drawn against range 0.
      System.arraycopy(seriesRanges, 0, ranges, 0, seriesRanges.length);
      seriesRanges = ranges;
    }
    seriesRanges[series] = r;
    autoRepaint();
  }

  /**
   * The range a series is drawn against, 0 is the first.
   */
  public int getSeriesRange(int series) {
    if (series >= 0 && series < seriesRanges.length) {
      return seriesRanges[series];
    }
    return 0;
  }

  /**
   * The lower bound of range r as shown now.
   */
  public double getCurrentLowerRange(int r) {
    // Outside paint the range is fitted afresh from the data.
    if (!painting) {
      computeRange(r);
    }
    return currentLower[r];
  }

  /**
   * The upper bound of range r as shown now.
   */
  public double getCurrentRange(int r) {
    if (!painting) {
      computeRange(r);
    }
    return currentUpper[r];
  }

  /**
   * Registers an image under a key; a null image removes it. Grid, legend and highlight images
   * refer to it by key.
   */
  public void addImage(String key, Image image) {
    if (key == null) {
      return;
    }
    if (image == null) {
      images.remove(key);
      return;
    }
    try {
      // Waits at most 5 seconds for the image to load, so its size is known when the legend lays
      // out. An interrupt ends the wait, and the image is still registered.
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 0);
      tracker.waitForID(0, 5000);
    } catch (InterruptedException e) {
    }
    images.put(key, image);
    autoRepaint();
  }

  public Image getImage(String key) {
    return key == null ? null : (Image)images.get(key);
  }

  public void setAutomaticRepaintOn(boolean on) {
    this.automaticRepaint = on;
  }

  /**
   * Repaints only while automatic repaint is on.
   */
  protected void autoRepaint() {
    if (automaticRepaint) {
      repaint();
    }
  }

  public void addItemListener(ItemListener listener) {
    // A listener added twice is kept once.
    if (listener != null && !itemListeners.contains(listener)) {
      itemListeners.addElement(listener);
    }
  }

  public void removeItemListener(ItemListener listener) {
    itemListeners.removeElement(listener);
  }

  /**
   * The selected samples.
   */
  public Object[] getSelectedObjects() {
    Vector selected = new Vector();
    for (int s = 0; s < getSeriesCount(); s++) {
      ChartSample[] samples = data.getSamples(s);
      for (int i = 0; i < samples.length; i++) {
        if (samples[i].isSelected()) {
          selected.addElement(samples[i]);
        }
      }
    }
    Object[] result = new Object[selected.size()];
    selected.copyInto(result);
    return result;
  }

  public static void setLabelAngleCacheSize(int size) {
    synchronized (labelAngleCache) {
      labelAngleCacheSize = Math.max(0, size);
      trimLabelAngleCache();
    }
  }

  private static void trimLabelAngleCache() {
    // Drops the oldest images until the cache fits; size 0 empties it.
    while (labelAngleCacheKeys.size() > labelAngleCacheSize) {
      Object key = labelAngleCacheKeys.elementAt(0);
      labelAngleCacheKeys.removeElementAt(0);
      labelAngleCache.remove(key);
    }
  }

  /**
   * Splits values on delimiter (default ","); null gives an empty array, fields are trimmed and
   * an empty field between two delimiters is "".
   */
  public static String[] getStringValues(String values, String delimiter) {
    if (delimiter == null || delimiter.length() == 0) {
      delimiter = ",";
    }
    if (values == null) {
      return new String[0];
    }
    Vector fields = new Vector();
    int start = 0;
    int idx;
    // Example: "a, b,,c" gives "a", "b", "" and "c". A trailing delimiter gives a last "", and ""
    // gives one "" field.
    while ((idx = values.indexOf(delimiter, start)) != -1) {
      fields.addElement(trimKeepNewlines(values.substring(start, idx)));
      start = idx + delimiter.length();
    }
    fields.addElement(trimKeepNewlines(values.substring(start)));
    String[] result = new String[fields.size()];
    fields.copyInto(result);
    return result;
  }

  /**
   * Trims blanks at both ends but keeps line breaks, which multi-line labels need.
   */
  private static String trimKeepNewlines(String s) {
    int begin = 0;
    int end = s.length();
    // Every character up to a blank counts, tabs and carriage returns too, except the line break.
    // Example: " \nA " gives "\nA".
    while (begin < end && s.charAt(begin) <= ' ' && s.charAt(begin) != '\n') {
      begin++;
    }
    while (end > begin && s.charAt(end-1) <= ' ' && s.charAt(end-1) != '\n') {
      end--;
    }
    return s.substring(begin, end);
  }

  private static void putOrRemove(Hashtable table, Object key, Object value) {
    if (value == null) {
      table.remove(key);
    } else {
      table.put(key, value);
    }
  }

  /**
   * chart is drawn over this one on the same sample axis, with its own ranges; null removes it.
   * Clicks on its samples select them in chart, which sends its own item events.
   */
  public void setOverlay(String name, Chart chart) {
    overlays.remove(name);
    overlayNames.removeElement(name);
    // A chart is never its own overlay; the name's old overlay is removed first.
    if (chart != null && chart != this) {
      overlays.put(name, chart);
      overlayNames.addElement(name);
    }
    autoRepaint();
  }

  public Chart getOverlay(String name) {
    return (Chart)overlays.get(name);
  }

  /**
   * Paints the samples. For charts with axes chartBounds is the graph area (the back wall in 3D
   * mode, the front face being chartBounds moved by -getDepth3D()) and graphBounds spans all
   * samples along the sample axis, so it is wider than chartBounds when only some samples are
   * visible; for a chart without axes both are the area left by the title and legend. Each
   * drawn sample is registered with addHitArea.
   */
  protected abstract void paintData(Graphics g, Rectangle chartBounds, Rectangle graphBounds);

  /**
   * False for a chart without ranges and sample axis, such as the pie.
   */
  protected boolean hasAxes() {
    return true;
  }

  /**
   * True when the sample axis is vertical and the ranges horizontal (horizontal bars).
   */
  protected boolean isHorizontal() {
    return false;
  }

  /**
   * True when each sample has a slot of its own with the sample in its middle (bars); false
   * when the first and last sample lie on the ends of the sample axis (lines).
   */
  protected boolean isSlotLayout() {
    return true;
  }

  /**
   * The lowest and highest value drawn against range r, or null when there is none; stacked
   * charts override it to give their sums.
   */
  protected double[] getValueBounds(int r) {
    double lower = Double.POSITIVE_INFINITY;
    double upper = Double.NEGATIVE_INFINITY;
    for (int s = 0; s < getSeriesCount(); s++) {
      if (getSeriesRange(s) == r) {
        double[] values = getSampleValues(s);
        for (int i = 0; i < values.length; i++) {
          if (!Double.isNaN(values[i])) {
            lower = Math.min(lower, values[i]);
            upper = Math.max(upper, values[i]);
          }
        }
      }
    }
    return lower > upper ? null : new double[] { lower, upper };
  }

  /**
   * The legend's entries: one per series (the pie chart: one per sample).
   */
  protected int getLegendCount() {
    return getSeriesCount();
  }

  protected String getLegendLabel(int i) {
    if (legendLabels != null && i < legendLabels.length && legendLabels[i] != null) {
      return legendLabels[i];
    }
    String label = getSeriesLabel(i);
    return label != null ? label : "";
  }

  protected Color getLegendColor(int i) {
    if (legendColors != null && i < legendColors.length && legendColors[i] != null) {
      return legendColors[i];
    }
    return getSeriesColor(i);
  }

  /**
   * The series whose samples the legend entry i stands for, -1 for none.
   */
  protected int getLegendSeries(int i) {
    return i;
  }

  protected Color getSeriesColor(int series) {
    return getSampleColor(series);
  }

  /**
   * The 3D depth offset in pixels, toward the right and up: (depth, -depth); (0, 0) in 2D.
   */
  protected Point getDepth3D() {
    return threeDModeOn ? new Point(threeDDepth, -threeDDepth) : new Point(0, 0);
  }

  /**
   * The pixel of value along the range axis of series: a y (an x with horizontal bars) in
   * chartBounds, as the range is shown now.
   */
  protected int valueToPixel(int series, double value, Rectangle chartBounds) {
    int r = getSeriesRange(series);
    double lower = currentLower[r];
    double upper = currentUpper[r];
    // With equal bounds every value maps to ratio 0, the bottom (left). The clamp to ±100 keeps
    // far values within int range: at 200 pixels, 100 is 20000 pixels.
    double ratio = (upper == lower) ? 0 : (value - lower) / (upper - lower);
    ratio = Math.max(-100, Math.min(100, ratio));
    if (isHorizontal()) {
      return chartBounds.x + (int)Math.round(ratio * chartBounds.width);
    }
    return chartBounds.y + chartBounds.height - (int)Math.round(ratio * chartBounds.height);
  }

  /**
   * The length of one sample's slot (one step between samples in a line chart) along the sample
   * axis of graphBounds.
   */
  protected double getSlotSize(Rectangle graphBounds) {
    int n = getSampleCount();
    double length = isHorizontal() ? graphBounds.height : graphBounds.width;
    if (isSlotLayout()) {
      // Slots: 10 samples over 500 pixels give 50 each. Lines: 10 samples have 9 gaps, 55.6 each.
      return n > 0 ? length / n : length;
    }
    return n > 1 ? length / (n-1) : length;
  }

  /**
   * The pixel of sample index along the sample axis of graphBounds: the middle of its slot, or
   * its point; an x (a y from the top with horizontal bars).
   */
  protected int sampleToPixel(double index, Rectangle graphBounds) {
    double slot = getSlotSize(graphBounds);
    double start = isHorizontal() ? graphBounds.y : graphBounds.x;
    // Example: start 40, slot 50, index 2 gives 40 + 100 + 25 = 165.
    double pos = start + index * slot + (isSlotLayout() ? slot / 2 : 0);
    return (int)Math.round(pos);
  }

  /**
   * Where sample was drawn, for clicks and hovering; later areas lie on top.
   */
  protected void addHitArea(Shape shape, ChartSample sample) {
    if (shape != null && sample != null) {
      hitShapes.addElement(shape);
      hitSamples.addElement(sample);
    }
  }

  /**
   * True when sample index is in the visible window.
   */
  protected boolean isSampleVisible(int index) {
    int first = getFirstVisibleSample();
    return index >= first && index < first + getVisibleSampleCount();
  }

  /**
   * The size of text drawn with the font of fontKey turned by angle degrees.
   */
  protected Dimension getLabelSize(String text, String fontKey, int angle) {
    if (text == null) {
      return new Dimension(0, 0);
    }
    FontMetrics fm = getFontMetrics(getFont(fontKey));
    String[] lines = getStringValues(text, "\n");
    int w = 0;
    for (int i = 0; i < lines.length; i++) {
      w = Math.max(w, fm.stringWidth(lines[i]));
    }
    int h = lines.length * fm.getHeight();
    // Whole turns are drawn flat. Otherwise this is the turned box: 90 degrees swaps width and
    // height.
    if (angle % 360 == 0) {
      return new Dimension(w, h);
    }
    double a = Math.toRadians(angle);
    double cos = Math.abs(Math.cos(a));
    double sin = Math.abs(Math.sin(a));
    return new Dimension((int)Math.ceil(w * cos + h * sin), (int)Math.ceil(w * sin + h * cos));
  }

  /**
   * Draws text (lines split at line breaks) with the font of fontKey, turned counter-clockwise
   * by angle degrees, with the middle of its box at cx, cy; the box is returned.
   */
  protected Rectangle paintLabel(Graphics g, String text, String fontKey, Color color, 
                                 int angle, int cx, int cy) {
    if (text == null || text.length() == 0) {
      return new Rectangle(cx, cy, 0, 0);
    }
    Font font = getFont(fontKey);
    Dimension size = getLabelSize(text, fontKey, angle);
    int x = cx - size.width / 2;
    int y = cy - size.height / 2;
    g.setColor(color != null ? color : getForeground());
    g.setFont(font);
    if (angle % 360 == 0) {
      drawLines(g, text, x, y, size.width);
    } else {
      Image image = rotatedText(text, font, g.getColor(), angle);
      if (image != null) {
        g.drawImage(image, x, y, null);
      }
    }
    return new Rectangle(x, y, size.width, size.height);
  }

  private void drawLines(Graphics g, String text, int x, int y, int width) {
    FontMetrics fm = g.getFontMetrics();
    String[] lines = getStringValues(text, "\n");
    for (int i = 0; i < lines.length; i++) {
      int lx = x + (width - fm.stringWidth(lines[i])) / 2;
      g.drawString(lines[i], lx, y + i * fm.getHeight() + fm.getAscent());
    }
  }

  /**
   * The text as an image turned by angle degrees, from the cache shared by all charts.
   */
  private Image rotatedText(String text, Font font, Color color, int angle) {
    // Text, font, colour and angle all go in the key, so each combination has its own image.
    String key = text+"|"+font+"|"+color.getRGB()+"|"+angle;
    synchronized (labelAngleCache) {
      Image cached = (Image)labelAngleCache.get(key);
      if (cached != null) {
        return cached;
      }
    }
    Dimension size = new Dimension();
    FontMetrics fm = getFontMetrics(font);
    String[] lines = getStringValues(text, "\n");
    // At least 1 pixel each way, since a BufferedImage cannot have a zero size.
    size.width = 1;
    for (int i = 0; i < lines.length; i++) {
      size.width = Math.max(size.width, fm.stringWidth(lines[i]));
    }
    size.height = Math.max(1, lines.length * fm.getHeight());
    BufferedImage plain = new BufferedImage(
      size.width, size.height, BufferedImage.TYPE_INT_ARGB);
    Graphics pg = plain.getGraphics();
    pg.setColor(color);
    pg.setFont(font);
    for (int i = 0; i < lines.length; i++) {
      int lx = (size.width - fm.stringWidth(lines[i])) / 2;
      pg.drawString(lines[i], lx, i * fm.getHeight() + fm.getAscent());
    }
    pg.dispose();
    // Row by row, sy * w + sx.
    int[] pixels = plain.getRGB(0, 0, size.width, size.height, null, 0, size.width);
    Dimension rotated = new Dimension(size);
    int[] turned = rotatePixels(pixels, angle, rotated);
    BufferedImage image = new BufferedImage(
      rotated.width, rotated.height, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, rotated.width, rotated.height, turned, 0, rotated.width);
    synchronized (labelAngleCache) {
      if (labelAngleCacheSize > 0) {
        labelAngleCache.put(key, image);
        labelAngleCacheKeys.addElement(key);
        trimLabelAngleCache();
      }
    }
    return image;
  }

  /**
   * Turns ARGB pixels counter-clockwise by angle degrees; size becomes the turned size. Every
   * target pixel takes the source pixel it came from, transparent outside the source.
   */
  static int[] rotatePixels(int[] pixels, int angle, Dimension size) {
    double a = Math.toRadians(angle);
    double cos = Math.cos(a);
    double sin = Math.sin(a);
    int w = size.width;
    int h = size.height;
    int nw = (int)Math.ceil(Math.abs(w * cos) + Math.abs(h * sin));
    int nh = (int)Math.ceil(Math.abs(w * sin) + Math.abs(h * cos));
    nw = Math.max(1, nw);
    nh = Math.max(1, nh);
    int[] result = new int[nw * nh];
    double cx = w / 2.0;
    double cy = h / 2.0;
    double ncx = nw / 2.0;
    double ncy = nh / 2.0;
    for (int y = 0; y < nh; y++) {
      for (int x = 0; x < nw; x++) {
        // screen y grows downward, so a counter-clockwise turn maps back through +angle
        double dx = x + 0.5 - ncx;
        double dy = y + 0.5 - ncy;
        int sx = (int)Math.floor(dx * cos - dy * sin + cx);
        int sy = (int)Math.floor(dx * sin + dy * cos + cy);
        // Pixels that map outside the source stay 0, transparent in ARGB.
        if (sx >= 0 && sy >= 0 && sx < w && sy < h) {
          result[y * nw + x] = pixels[sy * w + sx];
        }
      }
    }
    size.width = nw;
    size.height = nh;
    return result;
  }

  // the layout of the last paint
  private Rectangle lastChartBounds;
  private Rectangle lastGraphBounds;
  private Rectangle[] legendBounds = new Rectangle[0];
  private Rectangle scrollerBounds;
  private Rectangle scrollerThumb;
  private Rectangle zoomResetBounds;
  private Rectangle[] adjusterBounds = new Rectangle[RANGE_COUNT];
  private ChartSample hoverSample;
  // while painting the ranges stay as laid out
  private boolean painting;
  private Chart hoverChart;
  private int hoverLegend = -1;
  private Point pressPoint;
  private Point dragPoint;
  private int dragMode;
  private int dragRange;
  private double dragLower;
  private double dragUpper;
  private int dragFirst;
  private int hoverInset = -1;
  private long lastPressTime;
  private static final int DRAG_NONE = 0;
  private static final int DRAG_ZOOM = 1;
  private static final int DRAG_SCROLLER = 2;
  private static final int DRAG_ADJUSTER_LOWER = 3;
  private static final int DRAG_ADJUSTER_UPPER = 4;
  private static final int DRAG_ADJUSTER_BODY = 5;
  private static final int DRAG_INSET = 6;
  private static final int SCROLLER_HEIGHT = 10;
  private static final int ADJUSTER_WIDTH = 10;

  public void update(Graphics g) {
    // paint fills the whole background itself.
    paint(g);
  }

  /**
   * With printAsBitmap the chart is painted into an offscreen image that is then printed.
   */
  public void print(Graphics g) {
    Dimension size = getSize();
    if (printAsBitmap && size.width > 0 && size.height > 0) {
      BufferedImage image = new BufferedImage(
        size.width, size.height, BufferedImage.TYPE_INT_RGB);
      Graphics ig = image.getGraphics();
      paint(ig);
      ig.dispose();
      g.drawImage(image, 0, 0, null);
    } else {
      paint(g);
    }
  }

  public void paint(Graphics g) {
    Dimension size = getSize();
    if (size.width <= 0 || size.height <= 0) {
      return;
    }
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width, size.height);
    // Hit areas hold only the last paint.
    hitShapes.removeAllElements();
    hitSamples.removeAllElements();
    Rectangle area = new Rectangle(5, 5, size.width - 10, size.height - 10);
    if (title != null && title.length() > 0) {
      Dimension ts = getLabelSize(title, "titleFont", 0);
      paintLabel(g, title, "titleFont", getForeground(), 0, size.width / 2, 5 + ts.height / 2);
      area.y += ts.height + 5;
      area.height -= ts.height + 5;
    }
    // The legend takes its part of the area before the graph is laid out.
    area = paintLegend(g, area);
    if (hasAxes()) {
      paintAxes(g, area);
    } else {
      lastChartBounds = area;
      lastGraphBounds = area;
      paintData(g, new Rectangle(area), new Rectangle(area));
      for (int i = 0; i < overlayNames.size(); i++) {
        paintOverlay(g, (Chart)overlays.get(overlayNames.elementAt(i)), area, area);
      }
    }
    // These are painted after the data. Series labels use the hit areas registered during
    // paintData.
    paintSeriesLabels(g);
    paintFloatingLabels(g);
    paintFreeLabels(g);
  }

  /**
   * Fits range r to the data with round steps unless its bounds are given; rangeAdjusted and
   * the range adjuster narrow what is shown.
   */
  private void computeRange(int r) {
    double[] bounds = getValueBounds(r);
    boolean labels = anyValueLabelsOn();
    // an overlay drawn on this range is fitted too
    for (int i = 0; i < overlayNames.size(); i++) {
      Chart overlay = (Chart)overlays.get(overlayNames.elementAt(i));
      double[] more = null;
      if (overlay != null && overlay.hasAxes() && overlay.rangeUpper[r] == null 
          && overlay.rangeLower[r] == null) {
        more = overlay.getValueBounds(r);
      }
      if (more != null) {
        labels |= overlay.anyValueLabelsOn();
        bounds = (bounds == null) ? more : new double[] { Math.min(bounds[0], more[0]), 
                                                          Math.max(bounds[1], more[1]) };
      }
    }
    // The range always takes in 0. Example: values 20 to 80 give 0 to 80 before rounding.
    double lower = (bounds != null) ? Math.min(0, bounds[0]) : 0;
    double upper = (bounds != null) ? Math.max(0, bounds[1]) : 0;
    if (rangeLower[r] != null) {
      lower = rangeLower[r].doubleValue();
    }
    if (rangeUpper[r] != null) {
      upper = rangeUpper[r].doubleValue();
    }
    // A flat or empty range gets a span: 10 when fitted, 1 when the upper bound is given. Example:
    // all values 0 give 0 to 10.
    if (upper <= lower) {
      upper = lower + (rangeUpper[r] == null ? 10 : 1);
    }
    // 200 pixels until a layout exists.
    int pixels = 200;
    if (lastChartBounds != null) {
      pixels = isHorizontal() ? lastChartBounds.width : lastChartBounds.height;
    }
    // the bounds are rounded to the given step, else to a round one
    double step = (rangeStep[r] != null) ? rangeStep[r].doubleValue() 
                                         : computeTickStep(upper - lower, pixels);
    // a value label's height (beside horizontal bars its width) and a gap, in range units
    FontMetrics fm = getFontMetrics(getFont("valueLabelFont"));
    // Example: span 100 over 200 pixels with 14-pixel labels gives (14 + 4) * 100 / 200, 9 range
    // units.
    double room = (upper - lower) * ((isHorizontal() ? fm.stringWidth("-0000") : fm.getHeight())
                                     + 4) / Math.max(1, pixels);
    if (rangeUpper[r] == null) {
      double top = upper;
      // The 1e-9 keeps a bound already on a step from rising a step on rounding error: 80 / 20
      // giving 4.0000000001 still ceils to 4.
      upper = Math.ceil(upper / step - 1e-9) * step;
      // room for the value labels over the highest sample
      if (bounds != null && top > 0 && upper - top < room && labels) {
        upper += step;
      }
    }
    if (rangeLower[r] == null) {
      double bottom = lower;
      lower = Math.floor(lower / step + 1e-9) * step;
      // and under the lowest negative sample
      if (bounds != null && bottom < 0 && bottom - lower < room && labels) {
        lower -= step;
      }
    }
    // Only a valid adjusted window, upper above lower, replaces the bounds, with a step of its
    // own; a given step still wins below.
    if (!Double.isNaN(rangeAdjustedLower[r]) && !Double.isNaN(rangeAdjustedUpper[r]) 
        && rangeAdjustedUpper[r] > rangeAdjustedLower[r]) {
      lower = rangeAdjustedLower[r];
      upper = rangeAdjustedUpper[r];
      step = computeTickStep(upper - lower, pixels);
    }
    if (rangeStep[r] != null) {
      step = rangeStep[r].doubleValue();
    }
    currentLower[r] = lower;
    currentUpper[r] = upper;
    currentStep[r] = step;
  }

  /**
   * The decimals a step needs: 2.5 needs 1, 0.25 needs 2.
   */
  private static int decimalsFor(double step) {
    int decimals = 0;
    // At most 6 decimals; the 1e-6 tolerance absorbs error such as 0.1 times 10 not being exactly
    // 1.
    while (decimals < 6 && Math.abs(step * Math.pow(10, decimals) 
                                    - Math.rint(step * Math.pow(10, decimals))) > 1e-6) {
      decimals++;
    }
    return decimals;
  }

  private boolean anyValueLabelsOn() {
    for (int s = 0; s < getSeriesCount(); s++) {
      if (isValueLabelsOn(s) && valueLabelStyle != VALUE_LABELS_FLOATING) {
        return true;
      }
    }
    return false;
  }

  /**
   * The full bounds of range r without rangeAdjusted, for the range adjuster.
   */
  private double[] fullRange(int r) {
    // Clears the window, computes, then restores it and computes again, so the current bounds are
    // left as shown.
    double keepLower = rangeAdjustedLower[r];
    double keepUpper = rangeAdjustedUpper[r];
    rangeAdjustedLower[r] = Double.NaN;
    rangeAdjustedUpper[r] = Double.NaN;
    computeRange(r);
    double[] full = { currentLower[r], currentUpper[r] };
    rangeAdjustedLower[r] = keepLower;
    rangeAdjustedUpper[r] = keepUpper;
    computeRange(r);
    return full;
  }

  /**
   * A round step (1, 2, 2.5 or 5 times a power of ten) that gives labels room on an axis of
   * the given pixels, at most maxValueLineCount steps.
   */
  private double computeTickStep(double span, int pixels) {
    span = Math.abs(span);
    if (span == 0) {
      return 1;
    }
    FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
    int room = isHorizontal() ? fm.stringWidth("00000000") : fm.getHeight() + 4;
    // As many steps as labels fit, capped by maxValueLineCount, at least 1. Example: 200 pixels,
    // 18 per label: 11 steps; span 100 gives raw 9.09, and the first nice step at or above it is
    // 10.
    int count = Math.max(1, Math.min(maxValueLineCount, pixels / Math.max(1, room)));
    double raw = span / count;
    double power = Math.pow(10, Math.floor(Math.log(raw) / Math.log(10)));
    for (int k = 0; k < 2; k++) {
      for (int i = 0; i < NICE_STEPS.length; i++) {
        // The tolerance lets a raw step lying on a nice value pick that value.
        if (NICE_STEPS[i] * power >= raw * (1 - 1e-9)) {
          return NICE_STEPS[i] * power;
        }
      }
      power *= 10;
    }
    // Reached only when no comparison holds, as for a NaN span.
    return raw;
  }

  /**
   * The ranges in use: the first, and every range a series is drawn against.
   */
  private boolean[] usedRanges() {
    boolean[] used = new boolean[RANGE_COUNT];
    used[0] = true;
    for (int s = 0; s < getSeriesCount(); s++) {
      // setSeriesRange only stores 0 to RANGE_COUNT - 1, so the index stays in bounds.
      used[getSeriesRange(s)] = true;
    }
    return used;
  }

  /**
   * Range labels have the decimal count given, else as many as the step needs.
   */
  private String rangeLabel(int r, double value) {
    // Example: step 2.5 gives 1 decimal, step 0.25 gives 2.
    int decimals = rangeDecimalCount[r] >= 0 ? rangeDecimalCount[r] : decimalsFor(currentStep[r]);
    return (rangeLabelPrefix[r] != null ? rangeLabelPrefix[r] : "") 
      + formatNumber(value, decimals)
      + (rangeLabelPostfix[r] != null ? rangeLabelPostfix[r] : "");
  }

  /**
   * The room range r's axis takes beside the graph: labels, axis title and adjuster.
   */
  private int rangeAxisSpace(int r) {
    int space = 0;
    if (rangeOn[r] && rangeLabelsOn[r]) {
      String a = rangeLabel(r, currentUpper[r]);
      String b = rangeLabel(r, currentLower[r]);
      Dimension da = getLabelSize(a, "rangeLabelFont", 0);
      Dimension db = getLabelSize(b, "rangeLabelFont", 0);
      // Vertical: the widest of the two end labels plus 3 for the tick and a gap.
      space = isHorizontal() ? Math.max(da.height, db.height) + 4 
                             : Math.max(da.width, db.width) + 6;
    }
    if (rangeOn[r] && rangeAxisLabel[r] != null) {
      Dimension d = getLabelSize(rangeAxisLabel[r], "rangeAxisLabelFont", rangeAxisLabelAngle[r]);
      space += (isHorizontal() ? d.height : d.width) + 4;
    }
    return space;
  }

  /**
   * Sample labels below the sample axis are drawn; not for floating only.
   */
  private boolean sampleLabelsBelow() {
    return sampleLabelsOn && sampleLabelStyle != SAMPLE_LABELS_FLOATING;
  }

  /**
   * Numbers are shown only when both bounds are given and no sample label is, or sample labels are
   * off.
   */
  private boolean sampleAxisNumbers() {
    if (Double.isNaN(sampleAxisLower) || Double.isNaN(sampleAxisUpper)) {
      return false;
    }
    if (!sampleLabelsOn) {
      return true;
    }
    for (int i = 0; i < getSampleCount(); i++) {
      if (getSampleLabel(i) != null) {
        return false;
      }
    }
    return true;
  }

  private int sampleAxisSpace() {
    int space = 4;
    if (sampleAxisNumbers()) {
      space += getLabelSize("0", "rangeLabelFont", 0).height + 2;
    } else if (sampleLabelsBelow()) {
      int most = 0;
      for (int i = 0; i < getSampleCount(); i++) {
        Dimension d = getLabelSize(getSampleLabel(i), "sampleLabelFont", sampleLabelAngle);
        most = Math.max(most, isHorizontal() ? d.width : d.height);
      }
      space += most + 2;
    }
    if (sampleAxisLabel != null) {
      Dimension d = getLabelSize(sampleAxisLabel, "sampleAxisLabelFont", sampleAxisLabelAngle);
      space += (isHorizontal() ? d.width : d.height) + 4;
    }
    if (showScroller()) {
      space += SCROLLER_HEIGHT + 4;
    }
    return space;
  }

  private boolean showScroller() {
    return sampleScrollerOn && getVisibleSampleCount() < getSampleCount();
  }

  private void paintAxes(Graphics g, Rectangle area) {
    Dimension size = getSize();
    Point depth = getDepth3D();
    boolean[] used = usedRanges();
    // laid out twice: the range steps, and so the label widths, depend on the graph size
    Rectangle cb = null;
    // Pass one uses the last paint's graph size, or 200 pixels; pass two uses the size just laid
    // out. The label widths depend on the steps, and the steps depend on the pixels.
    for (int pass = 0; pass < 2; pass++) {
      for (int r = 0; r < RANGE_COUNT; r++) {
        if (used[r]) {
          computeRange(r);
        }
      }
      // the space each side of the graph needs
      int[] space = new int[4];
      for (int r = 0; r < RANGE_COUNT; r++) {
        if (used[r]) {
          space[rangeSide(r)] += rangeAxisSpace(r);
        }
      }
      space[isHorizontal() ? LEFT : BOTTOM] += sampleAxisSpace();
      for (int r = 0; r < RANGE_COUNT; r++) {
        if (used[r] && rangeAdjusterOn[r]) {
          space[adjusterSide()] += ADJUSTER_WIDTH + 4;
        }
      }
      // At least 8 pixels on top and 10 on the right.
      space[TOP] = Math.max(space[TOP], 8);
      space[RIGHT] = Math.max(space[RIGHT], 10);
      Rectangle box = new Rectangle(area.x + space[LEFT], area.y + space[TOP],
                                    area.width - space[LEFT] - space[RIGHT],
                                    area.height - space[TOP] - space[BOTTOM]);
      // insets given by the page count from the chart's edges
      if (graphInsets[0] >= 0) {
        // A given inset counts from the component's edge. The height grows by the same amount, so
        // the bottom edge stays.
        box.height += box.y - graphInsets[0];
        box.y = graphInsets[0];
      }
      if (graphInsets[1] >= 0) {
        box.width += box.x - graphInsets[1];
        box.x = graphInsets[1];
      }
      if (graphInsets[2] >= 0) {
        // Bottom and right insets count from the component's bottom and right edges.
        box.height = size.height - graphInsets[2] - box.y;
      }
      if (graphInsets[3] >= 0) {
        box.width = size.width - graphInsets[3] - box.x;
      }
      // At least 10 pixels each way, however small the component.
      box.width = Math.max(box.width, 10);
      box.height = Math.max(box.height, 10);
      // in 3D the graph area is the back wall; the front face is down and left of it
      cb = new Rectangle(box.x + depth.x, box.y, box.width - depth.x, 
                                 box.height + depth.y);
      // Set before the second computeRange so the steps are chosen for the real graph height
      // (width with horizontal bars).
      lastChartBounds = cb;
      for (int r = 0; r < RANGE_COUNT; r++) {
        if (used[r]) {
          computeRange(r);
        }
      }
    }
    Rectangle gb = graphBoundsFor(cb);
    lastGraphBounds = gb;
    paintGraphBackground(g, cb, depth);
    paintValueLines(g, cb);
    paintGridLines(g, cb, gb);
    paintRangeAxes(g, cb, depth, used);
    paintSampleAxis(g, cb, gb, depth);
    // samples outside the visible window are clipped; value labels may pass the range's end
    Rectangle clip = new Rectangle(cb.x - depth.x, 0, cb.width + depth.x + 1, size.height);
    if (isHorizontal()) {
      clip = new Rectangle(0, cb.y - 1, size.width, cb.height - depth.y + 2);
    }
    Shape keep = g.getClip();
    g.clipRect(clip.x, clip.y, clip.width, clip.height);
    // While this is set, getCurrentRange keeps the laid-out bounds, so the data matches the axes.
    // finally clears it even when paintData throws.
    painting = true;
    try {
      paintData(g, new Rectangle(cb), new Rectangle(gb));
    } finally {
      painting = false;
    }
    // Restoring and clipping again keeps any clip change made by paintData out of the overlays.
    g.setClip(keep);
    g.clipRect(clip.x, clip.y, clip.width, clip.height);
    for (int i = 0; i < overlayNames.size(); i++) {
      paintOverlay(g, (Chart)overlays.get(overlayNames.elementAt(i)), cb, gb);
    }
    g.setClip(keep);
    paintTargetLines(g, cb, depth);
    paintScroller(g, cb);
    paintRangeAdjusters(g, cb, used);
    paintZoom(g, cb);
  }

  private int rangeSide(int r) {
    int side = rangePosition[r];
    if (isHorizontal()) {
      // the other side of horizontal bars is the top
      return (side == TOP || side == RIGHT) ? TOP : BOTTOM;
    }
    return side == RIGHT ? RIGHT : LEFT;
  }

  /**
   * The rectangle that spans every sample along the sample axis so that the visible window
   * fills chartBounds.
   */
  private Rectangle graphBoundsFor(Rectangle cb) {
    int n = getSampleCount();
    int count = getVisibleSampleCount();
    int first = getFirstVisibleSample();
    double length = isHorizontal() ? cb.height : cb.width;
    double unit;
    double total;
    if (isSlotLayout()) {
      // Example: 20 samples, 5 visible, 500 pixels, first 3: unit 100, total 2000, and graphBounds
      // starts 300 pixels before the chart bounds.
      unit = length / Math.max(1, count);
      total = unit * n;
    } else {
      // Lines: n samples have n - 1 gaps, and at least 1.
      unit = length / Math.max(1, count - 1);
      total = unit * Math.max(1, n - 1);
    }
    int start = (int)Math.round(first * unit);
    if (isHorizontal()) {
      return new Rectangle(cb.x, cb.y - start, cb.width, (int)Math.round(total));
    }
    return new Rectangle(cb.x - start, cb.y, (int)Math.round(total), cb.height);
  }

  private void paintGraphBackground(Graphics g, Rectangle cb, Point depth) {
    g.setColor(chartBackground);
    g.fillRect(cb.x, cb.y, cb.width, cb.height);
    Image image = getImage(gridImage);
    if (image != null) {
      g.drawImage(image, cb.x, cb.y, cb.width, cb.height, this);
    }
    g.setColor(chartForeground);
    g.drawRect(cb.x, cb.y, cb.width, cb.height);
    if (depth.x != 0) {
      // the floor and the left wall of the 3D box
      int[] fx = { cb.x, cb.x + cb.width, cb.x + cb.width - depth.x, cb.x - depth.x };
      int[] fy = { cb.y + cb.height, cb.y + cb.height, cb.y + cb.height - depth.y, 
                   cb.y + cb.height - depth.y };
      int[] wx = { cb.x, cb.x, cb.x - depth.x, cb.x - depth.x };
      int[] wy = { cb.y, cb.y + cb.height, cb.y + cb.height - depth.y, cb.y - depth.y };
      g.setColor(chartBackground.darker());
      g.fillPolygon(fx, fy, 4);
      g.fillPolygon(wx, wy, 4);
      g.setColor(chartForeground);
      g.drawPolygon(fx, fy, 4);
      g.drawPolygon(wx, wy, 4);
    }
  }

  /**
   * Lines across the graph at the ticks of the first range.
   */
  private void paintValueLines(Graphics g, Rectangle cb) {
    if (!valueLinesOn) {
      return;
    }
    g.setColor(valueLinesColor != null ? valueLinesColor : chartForeground);
    double step = currentStep[0];
    // The tolerance keeps the last tick when adding steps lands just above upper.
    for (double v = firstTick(0); v <= currentUpper[0] + step * 1e-9; v += step) {
      int p = rangePixel(0, v, cb);
      if (isHorizontal()) {
        g.drawLine(p, cb.y, p, cb.y + cb.height);
      } else {
        g.drawLine(cb.x, p, cb.x + cb.width, p);
      }
    }
  }

  private double firstTick(int r) {
    double step = currentStep[r];
    // Example: lower -15, step 10 gives a first tick at -10.
    return Math.ceil(currentLower[r] / step - 1e-9) * step;
  }

  /**
   * Like valueToPixel, but by range rather than series and without the clamp.
   */
  private int rangePixel(int r, double value, Rectangle cb) {
    double lower = currentLower[r];
    double upper = currentUpper[r];
    double ratio = (upper == lower) ? 0 : (value - lower) / (upper - lower);
    if (isHorizontal()) {
      return cb.x + (int)Math.round(ratio * cb.width);
    }
    return cb.y + cb.height - (int)Math.round(ratio * cb.height);
  }

  /**
   * Default grid lines between the samples, and the grid lines given by position.
   */
  private void paintGridLines(Graphics g, Rectangle cb, Rectangle gb) {
    int n = getSampleCount();
    if (defaultGridLinesOn) {
      g.setColor(defaultGridLinesColor != null ? defaultGridLinesColor : chartForeground);
      for (int i = 0; i < n; i++) {
        // For slot layouts, the line at i - 0.5 is the left (top) edge of slot i.
        double pos = isSlotLayout() ? i - 0.5 : i;
        paintSampleLine(g, cb, gb, pos);
      }
    }
    if (gridLines != null) {
      for (int i = 0; i < gridLines.length; i++) {
        if (Double.isNaN(gridLines[i])) {
          continue;
        }
        Color c = gridLinesColor != null ? gridLinesColor : chartForeground;
        if (gridLineColors != null && i < gridLineColors.length && gridLineColors[i] != null) {
          c = gridLineColors[i];
        }
        g.setColor(c);
        paintSampleLine(g, cb, gb, gridLines[i]);
      }
    }
  }

  private void paintSampleLine(Graphics g, Rectangle cb, Rectangle gb, double pos) {
    int p = sampleToPixel(pos, gb);
    if (isHorizontal()) {
      // Strictly inside, so no line is drawn over the frame.
      if (p > cb.y && p < cb.y + cb.height) {
        g.drawLine(cb.x, p, cb.x + cb.width, p);
      }
    } else if (p > cb.x && p < cb.x + cb.width) {
      g.drawLine(p, cb.y, p, cb.y + cb.height);
    }
  }

  /**
   * The side the range adjusters stand on.
   */
  private int adjusterSide() {
    if (isHorizontal()) {
      return rangeAdjusterPosition == LEFT ? TOP : BOTTOM;
    }
    return rangeAdjusterPosition == LEFT ? LEFT : RIGHT;
  }

  private void paintRangeAxes(Graphics g, Rectangle cb, Point depth, boolean[] used) {
    // Grows per side, so several ranges on one side stand next to each other, outward.
    int[] offset = new int[4];
    for (int r = 0; r < RANGE_COUNT; r++) {
      if (!used[r] || !rangeOn[r]) {
        continue;
      }
      int side = rangeSide(r);
      Color color = rangeColor[r] != null ? rangeColor[r] : getForeground();
      // the axis stands on the front face
      int axis;
      if (side == LEFT) {
        // A left axis stands on the front face, which is depth.x to the left of the back wall.
        axis = cb.x - depth.x - offset[side];
      } else if (side == RIGHT) {
        axis = cb.x + cb.width + offset[side];
      } else if (side == BOTTOM) {
        axis = cb.y + cb.height - depth.y + offset[side];
      } else {
        axis = cb.y - offset[side];
      }
      Rectangle face = new Rectangle(cb.x - (side == LEFT || side == BOTTOM ? depth.x : 0), 
                                     cb.y - (side == LEFT || side == BOTTOM ? depth.y : 0),
                                     cb.width, cb.height);
      g.setColor(color);
      if (isHorizontal()) {
        g.drawLine(face.x, axis, face.x + face.width, axis);
      } else {
        g.drawLine(axis, face.y, axis, face.y + face.height);
      }
      int used1 = 0;
      if (rangeLabelsOn[r]) {
        double step = currentStep[r];
        int most = 0;
        for (double v = firstTick(r); v <= currentUpper[r] + step * 1e-9; v += step) {
          // Values within a tiny part of a step of 0, left by adding steps, are shown as 0, not as
          // "-0".
          String text = rangeLabel(r, Math.abs(v) < step * 1e-9 ? 0 : v);
          Dimension d = getLabelSize(text, "rangeLabelFont", 0);
          int p = rangePixel(r, v, face);
          g.setColor(color);
          if (isHorizontal()) {
            int dir = side == BOTTOM ? 1 : -1;
            g.drawLine(p, axis, p, axis + 3 * dir);
            paintLabel(g, text, "rangeLabelFont", color, 0, p, axis + dir * (4 + d.height / 2));
            most = Math.max(most, d.height + 4);
          } else {
            int dir = side == RIGHT ? 1 : -1;
            g.drawLine(axis, p, axis + 3 * dir, p);
            paintLabel(g, text, "rangeLabelFont", color, 0, axis + dir * (5 + d.width / 2), p);
            most = Math.max(most, d.width + 6);
          }
        }
        used1 += most;
      }
      if (rangeAxisLabel[r] != null) {
        Dimension d = getLabelSize(rangeAxisLabel[r], "rangeAxisLabelFont", rangeAxisLabelAngle[r]);
        if (isHorizontal()) {
          int dir = side == BOTTOM ? 1 : -1;
          paintLabel(g, rangeAxisLabel[r], "rangeAxisLabelFont", color, rangeAxisLabelAngle[r],
                     face.x + face.width / 2, axis + dir * (used1 + 2 + d.height / 2));
          used1 += d.height + 4;
        } else {
          int dir = side == RIGHT ? 1 : -1;
          paintLabel(g, rangeAxisLabel[r], "rangeAxisLabelFont", color, rangeAxisLabelAngle[r],
                     axis + dir * (used1 + 2 + d.width / 2), face.y + face.height / 2);
          used1 += d.width + 4;
        }
      }
      // The larger of what was painted and what the layout reserved, so the next axis lands where
      // the layout put it.
      offset[side] += Math.max(used1, rangeAxisSpace(r));
    }
    // the range adjusters stand beyond the range axes of their side
    int side = adjusterSide();
    for (int r = 0; r < RANGE_COUNT; r++) {
      adjusterBounds[r] = null;
      if (!used[r] || !rangeAdjusterOn[r]) {
        continue;
      }
      Rectangle face = new Rectangle(cb.x - depth.x, cb.y - depth.y, cb.width, cb.height);
      int pos;
      if (side == LEFT) {
        pos = face.x - offset[side] - 2 - ADJUSTER_WIDTH;
      } else if (side == RIGHT) {
        pos = cb.x + cb.width + offset[side] + 2;
      } else if (side == TOP) {
        pos = cb.y - offset[side] - 2 - ADJUSTER_WIDTH;
      } else {
        pos = face.y + face.height + offset[side] + 2;
      }
      adjusterBounds[r] = isHorizontal() ? new Rectangle(face.x, pos, face.width, ADJUSTER_WIDTH)
                                         : new Rectangle(pos, face.y, ADJUSTER_WIDTH, face.height);
      offset[side] += ADJUSTER_WIDTH + 4;
    }
  }

  /**
   * Sample labels (or the numbers of the sample axis range) and the sample axis title.
   */
  private void paintSampleAxis(Graphics g, Rectangle cb, Rectangle gb, Point depth) {
    int n = getSampleCount();
    int axis = isHorizontal() ? cb.x - depth.x : cb.y + cb.height - depth.y;
    int used1 = 4;
    g.setColor(chartForeground);
    if (sampleAxisNumbers()) {
      double span = sampleAxisUpper - sampleAxisLower;
      int length = isHorizontal() ? cb.height : cb.width;
      double step = computeTickStep(span, length);
      if (!isHorizontal()) {
        FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
        int room = fm.stringWidth(formatNumber(sampleAxisUpper, 0)) + 10;
        // Vertical only: the step doubles until the widest number fits. Example: span 100, step
        // 10, 40 pixels a label: 400 pixels over 300, so the step becomes 20, which needs 200.
        while (step > 0 && Math.abs(span) / step * room > length) {
          step *= 2;
        }
      }
      int h = 0;
      for (double v = Math.ceil(sampleAxisLower / step - 1e-9) * step; 
           v <= sampleAxisUpper + step * 1e-9; v += step) {
        // The sample axis range maps linearly onto the sample indices: lower at the first sample,
        // upper at the last.
        double index = (n > 1 && span != 0) ? (v - sampleAxisLower) / span * (n - 1) : 0;
        int p = sampleToPixel(index, gb);
        if (isHorizontal() ? (p < cb.y || p > cb.y + cb.height) 
                           : (p < cb.x || p > cb.x + cb.width)) {
          continue;
        }
        String text = formatNumber(Math.abs(v) < step * 1e-9 ? 0 : v, decimalsFor(step));
        Dimension d = getLabelSize(text, "rangeLabelFont", 0);
        if (isHorizontal()) {
          paintLabel(g, text, "rangeLabelFont", getForeground(), 0, axis - 4 - d.width / 2, 
                     p - depth.y);
          h = Math.max(h, d.width);
        } else {
          paintLabel(g, text, "rangeLabelFont", getForeground(), 0, p - depth.x, 
                     axis + 4 + d.height / 2);
          h = Math.max(h, d.height);
        }
      }
      used1 += h + 2;
    } else if (sampleLabelsBelow()) {
      int most = 0;
      int lastEnd = Integer.MIN_VALUE;
      for (int i = 0; i < n; i++) {
        String text = getSampleLabel(i);
        if (text == null || !isSampleVisible(i)) {
          continue;
        }
        int p = sampleToPixel(i, gb);
        Dimension d = getLabelSize(text, "sampleLabelFont", sampleLabelAngle);
        int along = isHorizontal() ? d.height : d.width;
        // With auto spacing, a label that would come within 2 pixels of the last one drawn is left
        // out.
        if (autoLabelSpacingOn && p - along / 2 < lastEnd + 2) {
          continue;
        }
        lastEnd = p + along / 2;
        Color c = getSampleLabelColor(i);
        if (isHorizontal()) {
          paintLabel(g, text, "sampleLabelFont", c, sampleLabelAngle, axis - 4 - d.width / 2, 
                     p - depth.y);
          most = Math.max(most, d.width);
        } else {
          paintLabel(g, text, "sampleLabelFont", c, sampleLabelAngle, p - depth.x, 
                     axis + 4 + d.height / 2);
          most = Math.max(most, d.height);
        }
      }
      used1 += most + 2;
    }
    if (showScroller()) {
      scrollerBounds = isHorizontal() 
        ? new Rectangle(axis - used1 - SCROLLER_HEIGHT, cb.y, SCROLLER_HEIGHT, cb.height)
        : new Rectangle(cb.x - depth.x, axis + used1, cb.width, SCROLLER_HEIGHT);
      used1 += SCROLLER_HEIGHT + 4;
    } else {
      scrollerBounds = null;
    }
    if (sampleAxisLabel != null) {
      Dimension d = getLabelSize(sampleAxisLabel, "sampleAxisLabelFont", sampleAxisLabelAngle);
      if (isHorizontal()) {
        paintLabel(g, sampleAxisLabel, "sampleAxisLabelFont", getForeground(), sampleAxisLabelAngle,
                   axis - used1 - d.width / 2, cb.y + cb.height / 2);
      } else {
        paintLabel(g, sampleAxisLabel, "sampleAxisLabelFont", getForeground(), sampleAxisLabelAngle,
                   cb.x + cb.width / 2 - depth.x, axis + used1 + d.height / 2);
      }
    }
  }

  /**
   * Target value lines across the front of the graph at values of the first range.
   */
  private void paintTargetLines(Graphics g, Rectangle cb, Point depth) {
    Rectangle face = new Rectangle(cb.x - depth.x, cb.y - depth.y, cb.width, cb.height);
    for (int i = 0; i < targetValues.size(); i++) {
      double value = ((Double)targetValues.elementAt(i)).doubleValue();
      // A line outside the shown first range is not drawn.
      if (Double.isNaN(value) || value < currentLower[0] || value > currentUpper[0]) {
        continue;
      }
      Color c = (Color)targetColors.elementAt(i);
      c = c != null ? c : Color.red;
      String label = (String)targetLabels.elementAt(i);
      int p = rangePixel(0, value, face);
      g.setColor(c);
      if (isHorizontal()) {
        g.drawLine(p, face.y, p, face.y + face.height);
      } else {
        g.drawLine(face.x, p, face.x + face.width, p);
      }
      if (label != null && targetLabelsPosition >= 0) {
        // The null key takes the component's own font.
        Dimension d = getLabelSize(label, null, 0);
        if (isHorizontal()) {
          int y = targetLabelsPosition == RIGHT ? face.y + face.height - d.height / 2 - 2 
                                               : face.y + d.height / 2 + 2;
          paintLabel(g, label, null, c, 0, p + 3 + d.width / 2, y);
        } else {
          int x = targetLabelsPosition == RIGHT ? face.x + face.width - d.width / 2 - 3 
                                               : face.x + d.width / 2 + 3;
          paintLabel(g, label, null, c, 0, x, p - d.height / 2 - 1);
        }
      }
    }
  }

  private void paintScroller(Graphics g, Rectangle cb) {
    scrollerThumb = null;
    if (scrollerBounds == null) {
      return;
    }
    Rectangle b = scrollerBounds;
    g.setColor(chartBackground.darker());
    g.fillRect(b.x, b.y, b.width, b.height);
    int n = Math.max(1, getSampleCount());
    if (isHorizontal()) {
      // The thumb's length is in proportion to the visible part, at least 6 pixels. Example: 100
      // samples, 20 visible, 200 pixels wide: 40 pixels; first 40 puts it 160 * 40 / 80 = 80
      // pixels in.
      int len = Math.max(6, b.height * getVisibleSampleCount() / n);
      int pos = b.y + (b.height - len) * getFirstVisibleSample() 
                / Math.max(1, n - getVisibleSampleCount());
      scrollerThumb = new Rectangle(b.x, pos, b.width, len);
    } else {
      int len = Math.max(6, b.width * getVisibleSampleCount() / n);
      int pos = b.x + (b.width - len) * getFirstVisibleSample() 
                / Math.max(1, n - getVisibleSampleCount());
      scrollerThumb = new Rectangle(pos, b.y, len, b.height);
    }
    drawBevelBox(g, Color.lightGray, scrollerThumb, dragMode == DRAG_SCROLLER);
    g.setColor(chartForeground);
    g.drawRect(b.x, b.y, b.width, b.height);
  }

  /**
   * A handle beside a range axis: the strip is the whole range, the box on it the part shown.
   */
  private void paintRangeAdjusters(Graphics g, Rectangle cb, boolean[] used) {
    for (int r = 0; r < RANGE_COUNT; r++) {
      Rectangle b = adjusterBounds[r];
      if (!used[r] || b == null) {
        continue;
      }
      double[] full = fullRange(r);
      g.setColor(chartBackground.darker());
      g.fillRect(b.x, b.y, b.width, b.height);
      Rectangle thumb = adjusterThumb(r, b, full);
      drawBevelBox(g, Color.lightGray, thumb, dragMode >= DRAG_ADJUSTER_LOWER 
                   && dragMode <= DRAG_ADJUSTER_BODY && dragRange == r);
      g.setColor(Color.black);
      if (isHorizontal()) {
        g.drawLine(thumb.x + 2, thumb.y + 2, thumb.x + 2, thumb.y + thumb.height - 2);
        g.drawLine(thumb.x + thumb.width - 2, thumb.y + 2, thumb.x + thumb.width - 2, 
                   thumb.y + thumb.height - 2);
      } else {
        g.drawLine(thumb.x + 2, thumb.y + 2, thumb.x + thumb.width - 2, thumb.y + 2);
        g.drawLine(thumb.x + 2, thumb.y + thumb.height - 2, thumb.x + thumb.width - 2, 
                   thumb.y + thumb.height - 2);
      }
      g.setColor(chartForeground);
      g.drawRect(b.x, b.y, b.width, b.height);
    }
  }

  private Rectangle adjusterThumb(int r, Rectangle b, double[] full) {
    double span = full[1] - full[0];
    // The shown bounds as fractions of the full range, clamped to 0..1.
    double lo = (currentLower[r] - full[0]) / span;
    double hi = (currentUpper[r] - full[0]) / span;
    lo = Math.max(0, Math.min(1, lo));
    hi = Math.max(0, Math.min(1, hi));
    if (isHorizontal()) {
      int x0 = b.x + (int)Math.round(lo * b.width);
      int x1 = b.x + (int)Math.round(hi * b.width);
      return new Rectangle(x0, b.y, Math.max(6, x1 - x0), b.height);
    }
    // Vertical: the lower bound is at the bottom of the strip.
    int y1 = b.y + b.height - (int)Math.round(lo * b.height);
    int y0 = b.y + b.height - (int)Math.round(hi * b.height);
    return new Rectangle(b.x, y0, b.width, Math.max(6, y1 - y0));
  }

  private void drawBevelBox(Graphics g, Color color, Rectangle r, boolean pressed) {
    g.setColor(color);
    g.fillRect(r.x, r.y, r.width, r.height);
    g.setColor(pressed ? color.darker() : Color.white);
    g.drawLine(r.x, r.y, r.x + r.width, r.y);
    g.drawLine(r.x, r.y + 1, r.x, r.y + r.height);
    g.setColor(pressed ? Color.white : color.darker());
    g.drawLine(r.x + 1, r.y + r.height, r.x + r.width, r.y + r.height);
    g.drawLine(r.x + r.width, r.y + 1, r.x + r.width, r.y + r.height);
  }

  /**
   * The zoom reset button while zoomed, and the dotted rectangle while dragging.
   */
  private void paintZoom(Graphics g, Rectangle cb) {
    zoomResetBounds = null;
    if (!zoomOn) {
      return;
    }
    if (zoomHistory.size() > 0) {
      zoomResetBounds = new Rectangle(cb.x + 8, cb.y + 8, 8, 8);
      drawBevelBox(g, Color.lightGray, zoomResetBounds, false);
      g.setColor(Color.black);
      g.drawLine(cb.x + 11, cb.y + 12, cb.x + 13, cb.y + 12);
    }
    if (dragMode == DRAG_ZOOM && pressPoint != null && dragPoint != null) {
      g.setColor(getForeground());
      int a = isHorizontal() ? Math.min(pressPoint.y, dragPoint.y) 
                             : Math.min(pressPoint.x, dragPoint.x);
      int b = isHorizontal() ? Math.max(pressPoint.y, dragPoint.y) 
                             : Math.max(pressPoint.x, dragPoint.x);
      // Every second pixel, which gives the dotted edges.
      for (int i = a; i <= b; i += 2) {
        if (isHorizontal()) {
          g.drawLine(cb.x, i, cb.x, i);
          g.drawLine(cb.x + cb.width, i, cb.x + cb.width, i);
        } else {
          g.drawLine(i, cb.y, i, cb.y);
          g.drawLine(i, cb.y + cb.height, i, cb.y + cb.height);
        }
      }
      int end = isHorizontal() ? cb.x + cb.width : cb.y + cb.height;
      for (int i = isHorizontal() ? cb.x : cb.y; i <= end; i += 2) {
        if (isHorizontal()) {
          g.drawLine(i, a, i, a);
          g.drawLine(i, b, i, b);
        } else {
          g.drawLine(a, i, a, i);
          g.drawLine(b, i, b, i);
        }
      }
    }
  }

  /**
   * The overlay is drawn on this chart's sample axis; its ranges are its own where it sets them,
   * else this chart's.
   */
  private void paintOverlay(Graphics g, Chart overlay, Rectangle cb, Rectangle gb) {
    if (overlay == null) {
      return;
    }
    overlay.hitShapes.removeAllElements();
    overlay.hitSamples.removeAllElements();
    overlay.lastChartBounds = cb;
    for (int r = 0; r < RANGE_COUNT; r++) {
      // An overlay that sets neither bound shares this chart's range exactly, so both are drawn to
      // one scale.
      if (overlay.rangeUpper[r] == null && overlay.rangeLower[r] == null) {
        overlay.currentLower[r] = currentLower[r];
        overlay.currentUpper[r] = currentUpper[r];
        overlay.currentStep[r] = currentStep[r];
      } else {
        overlay.computeRange(r);
      }
    }
    Rectangle ogb = new Rectangle(gb);
    if (hasAxes() && overlay.hasAxes()) {
      // the overlay's sample i stands at this chart's sample i, whatever its sample count: a
      // line over bars runs through the middles of the slots
      double unit = getSlotSize(gb);
      int n = overlay.getSampleCount();
      // Example: a line over 50-pixel bar slots shifts by 25 pixels and spans 50 * (n - 1).
      int shift = (int)Math.round(((isSlotLayout() ? 0.5 : 0) 
                                   - (overlay.isSlotLayout() ? 0.5 : 0)) * unit);
      int length = (int)Math.round(unit * (overlay.isSlotLayout() ? n : Math.max(1, n - 1)));
      if (isHorizontal()) {
        ogb.y += shift;
        ogb.height = length;
      } else {
        ogb.x += shift;
        ogb.width = length;
      }
    }
    // Keeps the ranges set here while the overlay paints.
    overlay.painting = true;
    try {
      overlay.paintData(g, new Rectangle(cb), ogb);
    } finally {
      overlay.painting = false;
    }
  }

  /**
   * The legend: a box and label per entry, in the given number of columns; returns the area
   * left for the chart.
   */
  private Rectangle paintLegend(Graphics g, Rectangle area) {
    if (!legendOn) {
      legendBounds = new Rectangle[0];
      return area;
    }
    int count = getLegendCount();
    // 0 is automatic: one row at the top or bottom, one column at the left or right
    int columns = legendColumns;
    if (columns == 0) {
      // 0 is automatic: a single row for TOP or BOTTOM, a single column otherwise.
      columns = (legendPosition == TOP || legendPosition == BOTTOM) ? count : 1;
    }
    columns = Math.max(1, Math.min(columns, Math.max(1, count)));
    // Rounded up. Example: 7 entries in 3 columns need 3 rows.
    int rows = (count + columns - 1) / columns;
    FontMetrics fm = getFontMetrics(getFont("legendFont"));
    int box = fm.getAscent();
    int[] colWidth = new int[columns];
    int rowHeight = fm.getHeight() + 2;
    Dimension[] sizes = new Dimension[count];
    for (int i = 0; i < count; i++) {
      sizes[i] = getLabelSize(getLegendLabel(i), "legendFont", 0);
      Image image = getImage((String)legendImages.get(new Integer(i)));
      int symbol = image != null ? image.getWidth(this) : box;
      // Symbol, a 6-pixel gap, the label, then 10 pixels to the next column.
      colWidth[i % columns] = Math.max(colWidth[i % columns], symbol + 6 + sizes[i].width + 10);
      rowHeight = Math.max(rowHeight, Math.max(sizes[i].height, 
                           image != null ? image.getHeight(this) : 0) + 2);
    }
    int width = 0;
    for (int i = 0; i < columns; i++) {
      width += colWidth[i];
    }
    int height = rows * rowHeight;
    Rectangle legend;
    Rectangle rest = new Rectangle(area);
    if (legendPosition == LEFT) {
      legend = new Rectangle(area.x, area.y + (area.height - height) / 2, width, height);
      rest.x += width + 5;
      rest.width -= width + 5;
    } else if (legendPosition == TOP) {
      legend = new Rectangle(area.x + (area.width - width) / 2, area.y, width, height);
      rest.y += height + 5;
      rest.height -= height + 5;
    } else if (legendPosition == BOTTOM) {
      legend = new Rectangle(area.x + (area.width - width) / 2, area.y + area.height - height,
                             width, height);
      // Bottom: the rest keeps its top and only loses height.
      rest.height -= height + 5;
    } else {
      legend = new Rectangle(area.x + area.width - width, area.y + (area.height - height) / 2,
                             width, height);
      rest.width -= width + 5;
    }
    legendBounds = new Rectangle[count];
    int x = legend.x;
    for (int i = 0; i < count; i++) {
      int col = i % columns;
      int row = i / columns;
      if (col == 0) {
        x = legend.x;
      }
      int y = legend.y + row * rowHeight;
      Image image = getImage((String)legendImages.get(new Integer(i)));
      int symbol = box;
      if (image != null) {
        g.drawImage(image, x, y + (rowHeight - image.getHeight(this)) / 2, this);
        symbol = image.getWidth(this);
      } else {
        g.setColor(getLegendColor(i));
        g.fillRect(x, y + (rowHeight - box) / 2, box, box);
        g.setColor(getForeground());
        g.drawRect(x, y + (rowHeight - box) / 2, box, box);
      }
      Color c = (i == hoverLegend) ? getLegendColor(i).darker() : getForeground();
      paintLabel(g, getLegendLabel(i), "legendFont", c, 0, x + symbol + 6 + sizes[i].width / 2, 
                 y + rowHeight / 2);
      legendBounds[i] = new Rectangle(x, y, colWidth[col], rowHeight);
      x += colWidth[col];
    }
    return rest;
  }

  /**
   * Series names beside the last sample of their series, centered on it, over or under it.
   */
  private void paintSeriesLabels(Graphics g) {
    if (!seriesLabelsOn || seriesLabelStyle == SERIES_LABELS_FLOATING) {
      return;
    }
    for (int s = 0; s < getSeriesCount(); s++) {
      Rectangle last = null;
      for (int i = 0; i < hitSamples.size(); i++) {
        ChartSample sample = (ChartSample)hitSamples.elementAt(i);
        // Takes the last registered area of the series among the visible samples.
        if (sample.getSeries() == s && isSampleVisible(sample.getIndex())) {
          last = ((Shape)hitShapes.elementAt(i)).getBounds();
        }
      }
      String label = getSeriesLabel(s);
      if (last == null || label == null) {
        continue;
      }
      Dimension d = getLabelSize(label, "seriesLabelFont", 0);
      int cy = last.y + last.height / 2;
      if (seriesLabelStyle == SERIES_LABELS_OVER) {
        cy = last.y - d.height / 2 - 2;
      } else if (seriesLabelStyle == SERIES_LABELS_UNDER) {
        cy = last.y + last.height + d.height / 2 + 2;
      }
      paintLabel(g, label, "seriesLabelFont", getSeriesLabelColor(s), 0, 
                 last.x + last.width / 2, cy);
    }
  }

  /**
   * The floating labels of the sample under the mouse, or of every sample of the series whose
   * legend entry is under the mouse.
   */
  private void paintFloatingLabels(Graphics g) {
    // The hovered sample may be an overlay's, whose settings then decide the text.
    Chart owner = hoverChart != null ? hoverChart : this;
    if (hoverSample != null) {
      paintFloatingLabel(g, owner, hoverSample, true);
    } else if (hoverLegend >= 0 && floatingOnLegendOn) {
      int series = getLegendSeries(hoverLegend);
      for (int i = 0; i < hitSamples.size(); i++) {
        ChartSample sample = (ChartSample)hitSamples.elementAt(i);
        // Legend series -1: entry i stands for the samples at index i.
        if (series >= 0 ? sample.getSeries() == series : sample.getIndex() == hoverLegend) {
          paintFloatingLabel(g, this, sample, false);
        }
      }
    }
  }

  private void paintFloatingLabel(Graphics g, Chart owner, ChartSample sample, boolean all) {
    int s = sample.getSeries();
    StringBuffer text = new StringBuffer();
    if (owner.seriesLabelsOn && owner.seriesLabelStyle == SERIES_LABELS_FLOATING 
        && owner.getSeriesLabel(s) != null) {
      text.append(owner.getSeriesLabel(s));
    }
    if (owner.sampleLabelsOn && owner.sampleLabelStyle != SAMPLE_LABELS_BELOW 
        && sample.getLabel() != null) {
      text.append(text.length() > 0 ? "\n" : "").append(sample.getLabel());
    }
    if (owner.isValueLabelsOn(s) && owner.valueLabelStyle == VALUE_LABELS_FLOATING 
        && sample.hasValue()) {
      text.append(text.length() > 0 ? "\n" : "")
          .append(owner.getValueLabel(s, sample.getIndex()));
    }
    if (text.length() == 0) {
      return;
    }
    Rectangle at = null;
    for (int i = 0; i < owner.hitSamples.size(); i++) {
      // Same object; the last area registered for the sample wins.
      if (owner.hitSamples.elementAt(i) == sample) {
        at = ((Shape)owner.hitShapes.elementAt(i)).getBounds();
      }
    }
    if (at == null) {
      return;
    }
    String label = text.toString();
    Dimension d = getLabelSize(label, "floatingLabelFont", 0);
    int x = at.x + at.width / 2 - d.width / 2 - 3;
    int y = at.y - d.height - 6;
    // Below the sample when there is no room above it.
    if (y < 0) {
      y = at.y + at.height + 2;
    }
    // Kept inside the component's width.
    x = Math.max(0, Math.min(x, getSize().width - d.width - 6));
    g.setColor(new Color(255, 255, 231));
    g.fillRect(x, y, d.width + 6, d.height + 4);
    g.setColor(owner.getSeriesColor(s).darker());
    g.drawRect(x, y, d.width + 6, d.height + 4);
    paintLabel(g, label, "floatingLabelFont", Color.black, 0, x + 3 + d.width / 2, 
               y + 2 + d.height / 2);
  }

  private void paintFreeLabels(Graphics g) {
    freeLabelBounds = new Rectangle[freeLabels.size()];
    for (int i = 0; i < freeLabels.size(); i++) {
      String text = (String)freeLabels.elementAt(i);
      if (text == null) {
        continue;
      }
      Point p = (Point)freeLabelPoints.elementAt(i);
      int x = p.x;
      int y = p.y;
      if (x < 0 || y < 0) {
        Rectangle cb = lastChartBounds != null ? lastChartBounds : new Rectangle(5, 5, 0, 0);
        x = x < 0 ? cb.x + 4 : x;
        y = y < 0 ? cb.y + 4 : y;
      }
      Dimension d = getLabelSize(text, "labelFont", 0);
      freeLabelBounds[i] = paintLabel(g, text, "labelFont", getForeground(), 0, 
                                      x + d.width / 2, y + d.height / 2);
    }
  }

  /**
   * The sample drawn under the point on the last paint, overlays first, or null.
   */
  public ChartSample checkSelection(Point point) {
    Object[] hit = findHit(point);
    return hit != null ? (ChartSample)hit[1] : null;
  }

  /**
   * The chart and the sample under the point.
   */
  private Object[] findHit(Point point) {
    // Overlays are painted over this chart, so they are searched first, the last added first.
    for (int i = overlayNames.size()-1; i >= 0; i--) {
      Chart overlay = (Chart)overlays.get(overlayNames.elementAt(i));
      ChartSample sample = overlay.ownHit(point);
      if (sample != null) {
        return new Object[] { overlay, sample };
      }
    }
    ChartSample sample = ownHit(point);
    return sample != null ? new Object[] { this, sample } : null;
  }

  private ChartSample ownHit(Point point) {
    // The newest area first, since it lies on top.
    for (int i = hitShapes.size()-1; i >= 0; i--) {
      if (((Shape)hitShapes.elementAt(i)).contains(point)) {
        return (ChartSample)hitSamples.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Selects sample alone and tells every item listener, with this chart as the source.
   */
  protected void selectSample(ChartSample sample) {
    for (int s = 0; s < getSeriesCount(); s++) {
      ChartSample[] samples = data.getSamples(s);
      for (int i = 0; i < samples.length; i++) {
        samples[i].setSelection(false);
      }
    }
    sample.setSelection(true);
    ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, sample, 
                                    ItemEvent.SELECTED);
    // A copy, so a listener may add or remove listeners during the event.
    Vector listeners = (Vector)itemListeners.clone();
    for (int i = 0; i < listeners.size(); i++) {
      ((ItemListener)listeners.elementAt(i)).itemStateChanged(event);
    }
    repaint();
  }

  /**
   * Presses select samples and start the drags of the zoom, the scroller, the range adjusters
   * and the graph edges; the listeners added with addMouseListener get every event too.
   */
  protected void processMouseEvent(MouseEvent e) {
    Point p = e.getPoint();
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        mousePressedAt(p);
        break;
      case MouseEvent.MOUSE_RELEASED:
        mouseReleasedAt(p);
        break;
      case MouseEvent.MOUSE_EXITED:
        // Leaving the chart clears the hover, repainting only if there was one.
        if (hoverSample != null || hoverLegend >= 0) {
          hoverSample = null;
          hoverLegend = -1;
          repaint();
        }
        break;
    }
    // Passed on so listeners added with addMouseListener still get every event.
    super.processMouseEvent(e);
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    Point p = e.getPoint();
    if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
      mouseDraggedTo(p);
    } else if (e.getID() == MouseEvent.MOUSE_MOVED) {
      mouseMovedTo(p);
    }
    super.processMouseMotionEvent(e);
  }

  private void mousePressedAt(Point p) {
    long now = System.currentTimeMillis();
    // Two presses within 350 ms make a double press.
    boolean doublePress = now - lastPressTime < 350;
    lastPressTime = now;
    pressPoint = p;
    dragPoint = p;
    dragMode = DRAG_NONE;
    if (zoomResetBounds != null && zoomResetBounds.contains(p)) {
      // The reset goes back to the window before the first zoom, not one step back.
      Object[] first = (Object[])zoomHistory.elementAt(0);
      zoomHistory.removeAllElements();
      visibleFirst = ((Integer)first[0]).intValue();
      visibleCount = ((Integer)first[1]).intValue();
      repaint();
      return;
    }
    if (scrollerThumb != null && scrollerThumb.contains(p)) {
      dragMode = DRAG_SCROLLER;
      dragFirst = getFirstVisibleSample();
      return;
    }
    for (int r = 0; r < RANGE_COUNT; r++) {
      Rectangle b = adjusterBounds[r];
      if (b != null && b.contains(p)) {
        double[] full = fullRange(r);
        Rectangle thumb = adjusterThumb(r, b, full);
        dragRange = r;
        dragLower = currentLower[r];
        dragUpper = currentUpper[r];
        int at = isHorizontal() ? p.x : p.y;
        int lowEnd = isHorizontal() ? thumb.x : thumb.y + thumb.height;
        int highEnd = isHorizontal() ? thumb.x + thumb.width : thumb.y;
        // Within 3 pixels of an end the press grabs that end; elsewhere on the thumb it grabs the
        // whole thumb.
        if (Math.abs(at - lowEnd) <= 3) {
          dragMode = DRAG_ADJUSTER_LOWER;
        } else if (Math.abs(at - highEnd) <= 3) {
          dragMode = DRAG_ADJUSTER_UPPER;
        } else if (thumb.contains(p)) {
          dragMode = DRAG_ADJUSTER_BODY;
        }
        if (dragMode != DRAG_NONE) {
          return;
        }
      }
    }
    if (hoverInset >= 0) {
      if (doublePress) {
        graphInsets[hoverInset] = -1;
        repaint();
      } else {
        dragMode = DRAG_INSET;
      }
      return;
    }
    Object[] hit = findHit(p);
    if (zoomOn && hasAxes() && lastChartBounds != null && lastChartBounds.contains(p)) {
      // the sample is selected on release, so a zoom drag may start on a bar or point
      dragMode = DRAG_ZOOM;
    } else if (hit != null) {
      ((Chart)hit[0]).selectSample((ChartSample)hit[1]);
    }
  }

  private void mouseDraggedTo(Point p) {
    dragPoint = p;
    Rectangle cb = lastChartBounds;
    if (dragMode == DRAG_SCROLLER && scrollerBounds != null) {
      int n = getSampleCount();
      int moved = isHorizontal() ? p.y - pressPoint.y : p.x - pressPoint.x;
      int length = isHorizontal() ? scrollerBounds.height : scrollerBounds.width;
      // Pixels to samples. Example: 20 pixels on a 200-pixel scroller of 100 samples move 10
      // samples.
      int shift = (int)Math.round((double)moved * n / Math.max(1, length));
      visibleFirst = Math.max(0, Math.min(n - getVisibleSampleCount(), dragFirst + shift));
      repaint();
    } else if (dragMode >= DRAG_ADJUSTER_LOWER && dragMode <= DRAG_ADJUSTER_BODY) {
      Rectangle b = adjusterBounds[dragRange];
      double[] full = fullRange(dragRange);
      double span = full[1] - full[0];
      int moved = isHorizontal() ? p.x - pressPoint.x : pressPoint.y - p.y;
      int length = isHorizontal() ? b.width : b.height;
      double delta = span * moved / Math.max(1, length);
      double lower = dragLower;
      double upper = dragUpper;
      // Lower and upper stay at least 1% of the full range apart.
      double least = span / 100;
      if (dragMode == DRAG_ADJUSTER_LOWER) {
        lower = Math.max(full[0], Math.min(upper - least, lower + delta));
      } else if (dragMode == DRAG_ADJUSTER_UPPER) {
        upper = Math.min(full[1], Math.max(lower + least, upper + delta));
      } else {
        // The shift is clamped so neither end leaves the full range.
        delta = Math.max(full[0] - lower, Math.min(full[1] - upper, delta));
        lower += delta;
        upper += delta;
      }
      rangeAdjustedLower[dragRange] = lower;
      rangeAdjustedUpper[dragRange] = upper;
      repaint();
    } else if (dragMode == DRAG_INSET) {
      Dimension size = getSize();
      if (hoverInset == 0) {
        // Top and left insets follow the mouse from the top and left edges, bottom and right from
        // the bottom and right edges; each stays 5 pixels short of the opposite edge.
        graphInsets[0] = Math.max(0, Math.min(p.y, cb.y + cb.height - 5));
      } else if (hoverInset == 1) {
        graphInsets[1] = Math.max(0, Math.min(p.x, cb.x + cb.width - 5));
      } else if (hoverInset == 2) {
        graphInsets[2] = Math.max(0, Math.min(size.height - p.y, size.height - cb.y - 5));
      } else {
        graphInsets[3] = Math.max(0, Math.min(size.width - p.x, size.width - cb.x - 5));
      }
      repaint();
    } else if (dragMode == DRAG_ZOOM) {
      repaint();
    }
  }

  private void mouseReleasedAt(Point p) {
    if (dragMode == DRAG_ZOOM && lastGraphBounds != null) {
      int a = sampleAt(isHorizontal() ? pressPoint.y : pressPoint.x);
      int b = sampleAt(isHorizontal() ? p.y : p.x);
      int first = Math.min(a, b);
      int count = Math.abs(b - a) + 1;
      boolean moved = Math.abs(isHorizontal() ? p.y - pressPoint.y : p.x - pressPoint.x) > 3;
      Object[] hit = findHit(pressPoint);
      // A move of more than 3 pixels zooms, and for lines it has to span two samples; anything
      // else counts as a click on the pressed sample.
      if ((a != b || isSlotLayout()) && moved) {
        zoomHistory.addElement(new Object[] { new Integer(visibleFirst), 
                                              new Integer(visibleCount) });
        visibleFirst = first;
        // At least 1 sample for slots and 2 for lines.
        visibleCount = Math.max(isSlotLayout() ? 1 : 2, count);
      } else if (hit != null) {
        ((Chart)hit[0]).selectSample((ChartSample)hit[1]);
      }
    }
    dragMode = DRAG_NONE;
    repaint();
  }

  /**
   * The sample nearest to pixel pos on the sample axis.
   */
  private int sampleAt(int pos) {
    Rectangle gb = lastGraphBounds;
    double slot = getSlotSize(gb);
    double start = isHorizontal() ? gb.y : gb.x;
    // The inverse of sampleToPixel, rounded and clamped to 0..n-1.
    double index = (pos - start) / slot - (isSlotLayout() ? 0.5 : 0);
    return Math.max(0, Math.min(getSampleCount() - 1, (int)Math.round(index)));
  }

  /**
   * Hovering a sample or a legend entry shows floating labels; near a graph edge with grid
   * adjustment the edge can be dragged.
   */
  private void mouseMovedTo(Point p) {
    Object[] hit = findHit(p);
    ChartSample sample = hit != null ? (ChartSample)hit[1] : null;
    int legend = -1;
    for (int i = 0; i < legendBounds.length; i++) {
      if (legendBounds[i] != null && legendBounds[i].contains(p)) {
        legend = i;
      }
    }
    // Repaints only when the hovered sample or legend entry changes.
    if (sample != hoverSample || legend != hoverLegend) {
      hoverSample = sample;
      hoverChart = hit != null ? (Chart)hit[0] : null;
      hoverLegend = legend;
      repaint();
    }
    hoverInset = -1;
    Rectangle cb = lastChartBounds;
    if (cb != null && hasAxes()) {
      boolean acrossX = p.x >= cb.x && p.x <= cb.x + cb.width;
      boolean acrossY = p.y >= cb.y && p.y <= cb.y + cb.height;
      // Within 2 pixels of an edge, checked top, left, bottom, right.
      if (gridAdjustmentOn[TOP] && acrossX && Math.abs(p.y - cb.y) <= 2) {
        hoverInset = 0;
      } else if (gridAdjustmentOn[LEFT] && acrossY && Math.abs(p.x - cb.x) <= 2) {
        hoverInset = 1;
      } else if (gridAdjustmentOn[BOTTOM] && acrossX && Math.abs(p.y - cb.y - cb.height) <= 2) {
        hoverInset = 2;
      } else if (gridAdjustmentOn[RIGHT] && acrossY && Math.abs(p.x - cb.x - cb.width) <= 2) {
        hoverInset = 3;
      }
    }
  }
}
