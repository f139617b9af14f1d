package chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Applies the applet's parameters to its charts. setParameter lower-cases the name once and
 * looks for it in one if/else chain, so names may arrive in any case; "sampleValues_2" is the
 * indexed parameter sampleValues with index 2. Settings that every chart shares go to all of
 * theChart, barChart, lineChart and pieChart, so a later switch of the chart type keeps the look;
 * bar, line and pie settings go only to the charts of that kind.
 *
 * <p>A blank value puts the setting back to its default. A value that cannot be read prints
 * "Invalid &lt;name&gt;: &lt;value&gt;" and changes nothing.</p>
 */
public class ChartDataLoader {
  /**
   * Always lower case; setOverlay compares it with the overlay type to decide whether an overlay
   * loader can be reused.
   */
  public String chartType = "bar";
  public Chart theChart;
  public BarChart barChart;
  public LineChart lineChart;
  public PieChart pieChart;
  /**
   * Only sampleLabels, barLabels, seriesLabels and legendLabels are split on this delimiter; every
   * other list is split on commas.
   */
  public String labelDelimiter = ",";
  /** Free label text to the URL given by labelURL_N. */
  public Hashtable labelURLsByText = new Hashtable();
  /** Free label text to the target given by labelURLTarget_N; "urltarget" to the page's target. */
  public Hashtable labelTargetsByText = new Hashtable();
  /** Overlay name, such as "overlay" or "overlay1", to the loader of the chart drawn over ours. */
  protected Hashtable overlayLoaders = new Hashtable();

  /**
   * The colours a blank background or chartForeground value puts back.
   */
  private static final Color DEFAULT_BACKGROUND = new Color(231, 221, 231);
  private static final Color DEFAULT_CHART_FOREGROUND = new Color(96, 96, 96);
  private static final String DEFAULT_URL_TARGET = "_self";

  /**
   * SIDE_NAMES[i] names SIDES[i], so both arrays must keep the same order and length;
   * gridAdjustmentOn walks them together.
   */
  private static final String[] SIDE_NAMES = { "left", "right", "top", "bottom" };
  private static final int[] SIDES = { Chart.LEFT, Chart.RIGHT, Chart.TOP, Chart.BOTTOM };
  private static final String[] PIE_LABEL_NAMES = { "inside", "outside", "pointing" };
  private static final int[] PIE_LABEL_STYLES = { PieChart.INSIDE, PieChart.OUTSIDE, 
                                                  PieChart.POINTING };
  private static final String[] STROKE_NAMES = { "solid", "dashed", "dotted" };
  private static final int[] STROKES = { LineChart.STROKE_SOLID, LineChart.STROKE_DASHED, 
                                         LineChart.STROKE_DOTTED };
  // the marker names of getStyleValues, in the order of PlotterChart's PLOT_STYLE_* numbers
  private static final String[] STYLE_NAMES = {
    "circle", "circle_opaque", "circle_filled", "square", "square_opaque", "square_filled",
    "diamond", "diamond_opaque", "diamond_filled"
  };
  /**
   * FONT_STYLE_NAMES[i] names FONT_STYLES[i]; "bolditalic" is the two AWT style bits together.
   */
  private static final String[] FONT_STYLE_NAMES = { "plain", "bold", "italic", "bolditalic" };
  private static final int[] FONT_STYLES = { Font.PLAIN, Font.BOLD, Font.ITALIC, 
                                             Font.BOLD | Font.ITALIC };
  /**
   * The chart types an overlay may have; any other value leaves the overlay as it was.
   */
  private static final String[] OVERLAY_TYPES = { "bar", "line", "spline", "pie" };

  // the parameter names as the "Invalid" messages spell them
  private static final String[] NAMES = {
    "seriesCount", "sampleCount", "sampleValues", "sampleLabels", "seriesLabels", "legendLabels",
    "labelDelimiter", "sampleDecimalCount", "locale", "thousandsDelimiter", "thousandsDelimeter",
    "chartTitle", "title", "titleFont", "font", "legendFont", "valueLabelFont", "sampleLabelFont",
    "seriesLabelFont", "rangeLabelFont", "rangeAxisLabelFont", "sampleAxisLabelFont",
    "floatingLabelFont", "background", "foreground", "chartBackground", "chartForeground",
    "sampleColors", "legendColors", "valueLabelColors", "sampleLabelColors", "seriesLabelColors",
    "3DModeOn", "3DDepth", "legendOn", "legendPosition", "legendColumns", "valueLabelsOn",
    "valueLabelPrefix", "valueLabelPostfix", "valueLabelStyle", "valueLabelAngle",
    "sampleLabelsOn", "sampleLabelStyle", "sampleLabelAngle", "sampleLabelSelectionColor",
    "autoLabelSpacingOn", "seriesLabelsOn", "seriesLabelStyle", "floatingOnLegendOff", "label",
    "labelURL", "labelURLTarget", "urlTarget", "printAsBitmap", "displayVersion",
    "sampleAxisLabel", "sampleAxisLabelAngle", "sampleAxisRange", "valueLinesOn",
    "valueLinesColor", "maxValueLineCount", "defaultGridLinesOn", "defaultGridLinesColor",
    "gridLines", "gridLinesColor", "gridLineColors", "graphInsets", "gridAdjustmentOn",
    "targetValueLine", "targetLabelsPosition", "visibleSamples", "sampleScrollerOn", "zoomOn",
    "rangeAdjusterPosition", "range", "lowerRange", "rangeStep", "rangeOn", "rangeColor",
    "rangePosition", "rangeDecimalCount", "rangeLabelsOff", "rangeLabelPrefix",
    "rangeLabelPostfix", "rangeAxisLabel", "rangeAxisLabelAngle", "rangeAdjusted",
    "rangeAdjusterOn", "seriesRange", "barLabels", "barLabelsOn", "barLabelStyle", "barLabelFont",
    "barLabelColors", "barLabelAngle", "multiColorOn", "multiSeriesOn", "barOutlineOff",
    "barOutlineColor", "barAlignment", "barType", "barWidth", "seriesLineOff", "connectedLinesOn",
    "lineWidth", "lineStroke", "stackedOn", "sampleHighlightOn", "sampleHighlightStyle",
    "sampleHighlightSize", "angle", "depth", "percentLabelsOn", "percentLabelStyle", "pieLabelsOn",
    "pieLabelStyle", "percentDecimalCount", "sliceSeperatorOn", "sliceSeperatorColor",
    "selectionStyle", "detachedDistance", "detachedSlices", "pieLabelFont", "insideLabelFont",
    "outsideLabelFont", "pointingLabelFont", "insideLabelColor", "outsideLabelColor",
    "pointingLabelColor", "pieRotationOn"
  };

  // how toPerSeries reads an entry
  private static final int FLAG = 0;
  /**
   * The kinds read by toPerSeries; FLAG is 0.
   */
  private static final int NUMBER = 1;
  private static final int STROKE = 2;
  private static final int STYLE = 3;

  // the version line is printed at most once per JVM, however many applets ask for it
  private static boolean versionShown;

  // free labels by index (Integer): their text, labelURL_N and labelURLTarget_N
  private final Hashtable labelTexts = new Hashtable();
  private final Hashtable labelURLs = new Hashtable();
  private final Hashtable labelTargets = new Hashtable();

  /**
   * Labels without a target of their own use the page's target, which is "_self" until urlTarget
   * sets another.
   */
  public ChartDataLoader() {
    labelTargetsByText.put("urltarget", DEFAULT_URL_TARGET);
  }

  /**
   * Makes chart the current chart and returns it. A bar, line or pie chart also becomes the
   * loader's chart of that kind, and overlays drawn by the previous chart move to the new one.
   * A component that is not a Chart is returned without changing anything.
   */
  public Component setChart(Component chart) {
    // A chart that is already theChart is skipped. Otherwise the loop below would hand each
    // overlay to the same chart and then clear it, so the overlay would be lost.
    if (chart instanceof Chart && chart != theChart) {
      Chart next = (Chart)chart;
      if (theChart != null) {
        // Each overlay is moved, and the old chart lets go of it, so only the current chart holds
        // the overlays.
        for (Enumeration e = overlayLoaders.keys(); e.hasMoreElements(); ) {
          String name = (String)e.nextElement();
          next.setOverlay(name, theChart.getOverlay(name));
          theChart.setOverlay(name, null);
        }
      }
      theChart = next;
      // Only the slot of the new chart's kind changes; the other slots keep their charts, so
      // shared settings still reach them.
      if (next instanceof BarChart) {
        barChart = (BarChart)next;
      } else if (next instanceof LineChart) {
        lineChart = (LineChart)next;
      } else if (next instanceof PieChart) {
        pieChart = (PieChart)next;
      }
    }
    return chart;
  }

  /**
   * The type in lower case, such as "bar", "line", "pie", "time_line", "spline" or "plotter";
   * null gives "bar".
   */
  public void setChartType(String chartType) {
    this.chartType = (chartType == null) ? "bar" : chartType.trim().toLowerCase();
  }

  /**
   * The charts of the loader, theChart, barChart, lineChart and pieChart, without nulls and each
   * chart once, also when theChart is barChart, lineChart or pieChart as well.
   */
  private Chart[] getCharts() {
    // Entries are compacted in place. all[count++] writes only to slots already checked, so no
    // unchecked entry is overwritten.
    Chart[] all = { theChart, barChart, lineChart, pieChart };
    int count = 0;
    for (int i = 0; i < all.length; i++) {
      boolean seen = (all[i] == null);
      for (int j = 0; j < count; j++) {
        seen |= (all[j] == all[i]);
      }
      // Null and repeated entries are dropped so every setter runs once per chart. When theChart
      // is also barChart, the result is theChart, lineChart, pieChart, without their nulls.
      if (!seen) {
        all[count++] = all[i];
      }
    }
    Chart[] charts = new Chart[count];
    System.arraycopy(all, 0, charts, 0, count);
    return charts;
  }

  /**
   * Applies a whole table of lower-case keyed parameters; the table is not changed. Hashtable
   * order is random, so what others depend on goes first: the series and sample counts, the
   * label delimiter, then the label lists that are cut to the counts. Without "samplecount" the
   * sample count is the length of the longest sampleValues list, as the applet counts it. Plain
   * names go before their "_N" forms, so that for example detachedSlices_2 overrides
   * detachedSlices and label_0 overrides label.
   */
  public void setParameters(Hashtable params) {
    if (params == null) {
      return;
    }
    String[] first = { "seriescount", "samplecount", "labeldelimiter", "serieslabels", 
                       "samplelabels", "barlabels" };
    List firstNames = Arrays.asList(first);
    // An explicit sampleCount always wins. Otherwise sampleValues "1,2,3" and sampleValues_1 "4,5"
    // give a count of 3, and a blank list counts as 0.
    if (!params.containsKey("samplecount")) {
      int sampleCount = -1;
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        if (name.equals("samplevalues") ||
            (name.startsWith("samplevalues_") && keyIndex(name) >= 0)) {
          Double[] values = getDoubleValues((String)params.get(name));
          sampleCount = Math.max(sampleCount, values == null ? 0 : values.length);
        }
      }
      // -1 means no sampleValues key was found, and the count is left alone.
      if (sampleCount >= 0) {
        setParameter("sampleCount", String.valueOf(sampleCount));
      }
    }
    // These keys are applied in this fixed order: counts first, then the delimiter, then the label
    // lists that are split on it.
    for (int i = 0; i < first.length; i++) {
      if (params.containsKey(first[i])) {
        setParameter(first[i], (String)params.get(first[i]));
      }
    }
    // the "overlay_xxx" keys of each overlay go to its loader as one table, which counts them
    Hashtable overlays = new Hashtable();
    // In pass 0 plain names are applied, in pass 1 names with an "_N" index, so an indexed value
    // overrides the plain one. A plain "overlay" or "overlay1" has no index, so it goes through
    // setParameter in pass 0, and its loader exists by the time the tables below are handed on.
    for (int pass = 0; pass < 2; pass++) {
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        int split = name.indexOf('_');
        // "overlay1_seriescount" goes into the table of "overlay1" as "seriescount". Both passes
        // put the same entry, which leaves the table unchanged.
        if (name.startsWith("overlay") && split >= 0) {
          Hashtable overlay = (Hashtable)overlays.get(name.substring(0, split));
          if (overlay == null) {
            overlay = new Hashtable();
            overlays.put(name.substring(0, split), overlay);
          }
          overlay.put(name.substring(split+1), params.get(name));
        } else if (!firstNames.contains(name) && (keyIndex(name) >= 0) == (pass == 1)) {
          setParameter(name, (String)params.get(name));
        }
      }
    }
    for (Enumeration e = overlays.keys(); e.hasMoreElements(); ) {
      String name = (String)e.nextElement();
      // A table whose overlay has no loader, for example because its type was not recognised, is
      // dropped.
      if (getOverlayDataLoader(name) != null) {
        getOverlayDataLoader(name).setParameters((Hashtable)overlays.get(name));
      }
    }
  }

  /**
   * Sets one parameter; the name may be in any case. Names the loader does not know, among them
   * those the applet handles itself (url, data, width, ...), are ignored. "overlay", "overlay0",
   * "overlay1", ... add a chart drawn over this one, and "overlay_xxx" names go to that
   * overlay's loader as "xxx".
   */
  public void setParameter(String name, String value) {
    if (name == null) {
      return;
    }
    // Every comparison below is against lower-case names.
    name = name.toLowerCase();
    if (name.startsWith("overlay")) {
      setOverlay(name, value);
      return;
    }
    // "valuelabelson_2" is valuelabelson for index 2: the parameters that take an index compare
    // base, the others the whole name, so that "legendon_2" is ignored
    int index = keyIndex(name);
    // "range_3" gives base "range" and index 3. A name without an index keeps index -1 and base
    // equal to the whole name.
    String base = (index >= 0) ? name.substring(0, name.lastIndexOf('_')) : name;
    // The chart set is taken once, so every branch reaches the same charts.
    Chart[] charts = getCharts();
    // each branch reads the value before it changes anything
    try {
      if (name.equals("seriescount")) {
        int count = toInt(value, 1);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSeriesCount(count);
        }
      } else if (name.equals("samplecount")) {
        int count = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleCount(count);
        }
      } else if (base.equals("samplevalues")) {
        // a token that is not a number leaves its sample without value
        Double[] values = getDoubleValues(value);
        for (int i = 0; i < charts.length; i++) {
          // The plain sampleValues is series 0.
          charts[i].setSampleValues(Math.max(index, 0), values);
        }
      } else if (name.equals("samplelabels") || name.equals("barlabels")) {
        // barLabels, barLabelsOn, ... are the bar chart's names for the sample label settings
        String[] labels = toLabels(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleLabels(labels);
        }
      } else if (name.equals("serieslabels")) {
        String[] labels = toLabels(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSeriesLabels(labels);
        }
      } else if (name.equals("legendlabels")) {
        // the single word "serieslabels" gives the legend the series labels, as no labels do
        String[] labels = toLabels(value);
        // Any other legend labels replace the series labels in the legend.
        if (labels != null && labels.length == 1 && labels[0].equalsIgnoreCase("serieslabels")) {
          labels = null;
        }
        for (int i = 0; i < charts.length; i++) {
          charts[i].setLegendLabels(labels);
        }
      } else if (name.equals("labeldelimiter")) {
        // not trimmed, so that a tab or a blank can be the delimiter
        labelDelimiter = (value == null || value.length() == 0) ? "," : value;
      } else if (base.equals("sampledecimalcount")) {
        // the plain name sets every series (-1) without a count of its own
        int count = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          // index is -1 for the plain name, sampleDecimalCount_2 sets series 2 only.
          charts[i].setSampleDecimalCount(index, count);
        }
      } else if (name.equals("locale")) {
        Locale locale = toLocale(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setNumberLocale(locale);
        }
      } else if (name.equals("thousandsdelimiter") || name.equals("thousandsdelimeter")) {
        // The old spelling still works; it prints the notice each time it is used.
        if (name.equals("thousandsdelimeter")) {
          System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
        }
        // not trimmed either: a blank is a common thousands delimiter
        String delimiter = (value == null || value.length() == 0) ? null : value;
        for (int i = 0; i < charts.length; i++) {
          charts[i].setThousandsDelimiter(delimiter);
        }
      } else if (name.equals("charttitle") || name.equals("title")) {
        String title = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setTitle(title);
        }
      } else if (name.equals("titlefont")) {
        Font font = createFont(value, "Arial", Font.BOLD, 14);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setFont("titleFont", font);
        }
      } else if (name.equals("font")) {
        Font font = createFont(value, "Arial", Font.PLAIN, 11);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setFont(font);
        }
      } else if (name.equals("legendfont") || name.equals("valuelabelfont") || 
                 name.equals("samplelabelfont") || name.equals("barlabelfont") || 
                 name.equals("serieslabelfont") || name.equals("rangelabelfont") || 
                 name.equals("rangeaxislabelfont") || name.equals("sampleaxislabelfont") || 
                 name.equals("floatinglabelfont")) {
        // a font the charts keep under its name, barLabelFont being sampleLabelFont; blank
        // removes it, so the chart's plain font is used
        String key = name.equals("barlabelfont") ? "sampleLabelFont" : spellingOf(name);
        Font font = isBlank(value) ? null : createFont(value, "Arial", Font.PLAIN, 11);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setFont(key, font);
        }
      } else if (name.equals("background")) {
        Color color = toColor(value, DEFAULT_BACKGROUND);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setBackground(color);
        }
      } else if (name.equals("foreground")) {
        Color color = toColor(value, Color.black);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setForeground(color);
        }
      } else if (name.equals("chartbackground")) {
        Color color = toColor(value, Color.white);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setChartBackground(color);
        }
      } else if (name.equals("chartforeground")) {
        Color color = toColor(value, DEFAULT_CHART_FOREGROUND);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setChartForeground(color);
        }
      } else if (name.equals("samplecolors")) {
        Color[] colors = getColorValues(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleColors(colors);
        }
      } else if (name.equals("legendcolors")) {
        Color[] colors = getColorValues(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setLegendColors(colors);
        }
      } else if (name.equals("valuelabelcolors")) {
        Color[] colors = getColorValues(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLabelColors(colors);
        }
      } else if (name.equals("samplelabelcolors") || name.equals("barlabelcolors")) {
        Color[] colors = getColorValues(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleLabelColors(colors);
        }
      } else if (name.equals("serieslabelcolors")) {
        Color[] colors = getColorValues(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSeriesLabelColors(colors);
        }
      } else if (name.equals("3dmodeon")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].set3DModeOn(on);
        }
      } else if (name.equals("3ddepth")) {
        int depth = toInt(value, 10);
        for (int i = 0; i < charts.length; i++) {
          charts[i].set3DDepth(depth);
        }
      } else if (name.equals("legendon")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setLegendOn(on);
        }
      } else if (name.equals("legendposition")) {
        // Blank gives the right side. A word other than left, right, top or bottom prints the
        // Invalid message.
        int side = toChoice(value, SIDE_NAMES, SIDES, Chart.RIGHT);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setLegendPosition(side);
        }
      } else if (name.equals("legendcolumns")) {
        int columns = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setLegendColumns(columns);
        }
      } else if (base.equals("valuelabelson")) {
        // the plain names set every series (-1), valueLabelsOn_2 only series 2
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLabelsOn(index, on);
        }
      } else if (base.equals("valuelabelprefix")) {
        String prefix = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLabelPrefix(index, prefix);
        }
      } else if (base.equals("valuelabelpostfix")) {
        String postfix = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLabelPostfix(index, postfix);
        }
      } else if (name.equals("valuelabelstyle")) {
        int style = toChoice(value, new String[] { "outside", "inside", "floating" }, 
                             new int[] { Chart.VALUE_LABELS_OUTSIDE, Chart.VALUE_LABELS_INSIDE, 
                                         Chart.VALUE_LABELS_FLOATING }, 
                             Chart.VALUE_LABELS_OUTSIDE);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLabelStyle(style);
        }
      } else if (name.equals("valuelabelangle")) {
        int angle = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLabelAngle(angle);
        }
      } else if (name.equals("samplelabelson") || name.equals("barlabelson")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleLabelsOn(on);
        }
      } else if (name.equals("samplelabelstyle") || name.equals("barlabelstyle")) {
        int style = toChoice(value, new String[] { "below", "floating", "below_and_floating" }, 
                             new int[] { Chart.SAMPLE_LABELS_BELOW, Chart.SAMPLE_LABELS_FLOATING, 
                                         Chart.SAMPLE_LABELS_BELOW_AND_FLOATING }, 
                             Chart.SAMPLE_LABELS_BELOW);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleLabelStyle(style);
        }
      } else if (name.equals("samplelabelangle") || name.equals("barlabelangle")) {
        int angle = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleLabelAngle(angle);
        }
      } else if (name.equals("samplelabelselectioncolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleLabelSelectionColor(color);
        }
      } else if (name.equals("autolabelspacingon")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setAutoLabelSpacingOn(on);
        }
      } else if (name.equals("serieslabelson")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSeriesLabelsOn(on);
        }
      } else if (name.equals("serieslabelstyle")) {
        int style = toChoice(value, new String[] { "center", "over", "under", "floating" }, 
                             new int[] { Chart.SERIES_LABELS_CENTER, Chart.SERIES_LABELS_OVER, 
                                         Chart.SERIES_LABELS_UNDER, Chart.SERIES_LABELS_FLOATING },
                             Chart.SERIES_LABELS_CENTER);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSeriesLabelStyle(style);
        }
      } else if (name.equals("floatingonlegendoff")) {
        // inverted flag: only "true" switches floating labels on legend hover off
        boolean off = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          // Any value other than "true", blank included, leaves floating labels on.
          charts[i].setFloatingOnLegendOn(!off);
        }
      } else if (base.equals("label")) {
        // free labels "text[,x,y]"; the plain name is label 0
        setLabel(Math.max(index, 0), value);
      } else if (base.equals("labelurl")) {
        // The URL is kept by label index, and the text-keyed tables are rebuilt, because label_N
        // may arrive before or after labelURL_N.
        putOrRemove(labelURLs, Math.max(index, 0), isBlank(value) ? null : value.trim());
        resolveLabelLinks();
      } else if (base.equals("labelurltarget")) {
        putOrRemove(labelTargets, Math.max(index, 0), isBlank(value) ? null : value.trim());
        resolveLabelLinks();
      } else if (name.equals("urltarget")) {
        // Only the page target entry changes; resolveLabelLinks carries it across rebuilds.
        labelTargetsByText.put("urltarget", isBlank(value) ? DEFAULT_URL_TARGET : value.trim());
      } else if (name.equals("printasbitmap")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setPrintAsBitmap(on);
        }
      } else if (name.equals("displayversion")) {
        if (toBoolean(value, false)) {
          // Only "true" prints the version; false or blank does nothing.
          showVersion();
        }
      } else if (name.equals("sampleaxislabel")) {
        String label = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleAxisLabel(label);
        }
      } else if (name.equals("sampleaxislabelangle")) {
        int angle = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleAxisLabelAngle(angle);
        }
      } else if (name.equals("sampleaxisrange")) {
        // A blank value gives NaN for both ends.
        double[] range = toNumbers(value, 2);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleAxisRange(range[0], range[1]);
        }
      } else if (name.equals("valuelineson")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLinesOn(on);
        }
      } else if (name.equals("valuelinescolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setValueLinesColor(color);
        }
      } else if (name.equals("maxvaluelinecount")) {
        int count = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setMaxValueLineCount(count);
        }
      } else if (name.equals("defaultgridlineson")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setDefaultGridLinesOn(on);
        }
      } else if (name.equals("defaultgridlinescolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setDefaultGridLinesColor(color);
        }
      } else if (name.equals("gridlines")) {
        double[] lines = null;
        if (!isBlank(value)) {
          // As many numbers are read as the list has fields; a field that is not a number prints
          // the Invalid message.
          lines = toNumbers(value, Chart.getStringValues(value, ",").length);
        }
        for (int i = 0; i < charts.length; i++) {
          charts[i].setGridLines(lines);
        }
      } else if (name.equals("gridlinescolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setGridLinesColor(color);
        }
      } else if (name.equals("gridlinecolors")) {
        Color[] colors = getColorValues(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setGridLineColors(colors);
        }
      } else if (name.equals("graphinsets")) {
        // "top,left,bottom,right"; a side left out stays automatic (-1)
        int[] insets = toInts(value, 4, -1);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setGraphInsets(insets[0], insets[1], insets[2], insets[3]);
        }
      } else if (name.equals("gridadjustmenton")) {
        // "true" adjusts every side, otherwise only the sides named, such as "top,bottom"
        String[] sides = Chart.getStringValues(isBlank(value) ? "" : value.toLowerCase(), ",");
        boolean every = indexOf(sides, "true") >= 0;
        for (int i = 0; i < charts.length; i++) {
          for (int s = 0; s < SIDES.length; s++) {
            charts[i].setGridAdjustmentOn(SIDES[s], every || indexOf(sides, SIDE_NAMES[s]) >= 0);
          }
        }
      } else if (base.equals("targetvalueline")) {
        setTargetValueLine(Math.max(index, 0), value);
      } else if (name.equals("targetlabelsposition")) {
        int side = toChoice(value, new String[] { "left", "right", "none" }, 
                            new int[] { Chart.LEFT, Chart.RIGHT, -1 }, Chart.LEFT);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setTargetLabelsPosition(side);
        }
      } else if (name.equals("visiblesamples")) {
        // "first,count"; blank shows every sample
        int[] window = toInts(value, 2, -1);
        for (int i = 0; i < charts.length; i++) {
          // A negative first sample is read as 0; a count of -1 shows the rest.
          charts[i].setVisibleSamples(Math.max(0, window[0]), window[1]);
        }
      } else if (name.equals("samplescrolleron")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setSampleScrollerOn(on);
        }
      } else if (name.equals("zoomon")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setZoomOn(on);
        }
      } else if (name.equals("rangeadjusterposition")) {
        int side = toChoice(value, new String[] { "left", "right" }, 
                            new int[] { Chart.LEFT, Chart.RIGHT }, Chart.RIGHT);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeAdjusterPosition(side);
        }
      } else if (base.equals("range")) {
        // ranges: the plain name and "_1" are the first range (0), "_2" to "_25" the others
        int range = rangeOf(index);
        Double upper = toDouble(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRange(range, upper);
        }
      } else if (base.equals("lowerrange")) {
        int range = rangeOf(index);
        Double lower = toDouble(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setLowerRange(range, lower);
        }
      } else if (base.equals("rangestep")) {
        int range = rangeOf(index);
        Double step = toDouble(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeStep(range, step);
        }
      } else if (base.equals("rangeon")) {
        int range = rangeOf(index);
        // Unlike most flags, a blank rangeOn puts the range back on.
        boolean on = toBoolean(value, true);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeOn(range, on);
        }
      } else if (base.equals("rangecolor")) {
        int range = rangeOf(index);
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeColor(range, color);
        }
      } else if (base.equals("rangeposition")) {
        // the first range stands on the left, the others on the right
        int range = rangeOf(index);
        // A blank value puts range_1 on the left and the other ranges on the right.
        int side = toChoice(value, SIDE_NAMES, SIDES, range == 0 ? Chart.LEFT : Chart.RIGHT);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangePosition(range, side);
        }
      } else if (base.equals("rangedecimalcount")) {
        // -1, the default, chooses the decimals from the step
        int range = rangeOf(index);
        int count = toInt(value, -1);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeDecimalCount(range, count);
        }
      } else if (base.equals("rangelabelsoff")) {
        int range = rangeOf(index);
        boolean off = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeLabelsOn(range, !off);
        }
      } else if (base.equals("rangelabelprefix")) {
        int range = rangeOf(index);
        String prefix = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeLabelPrefix(range, prefix);
        }
      } else if (base.equals("rangelabelpostfix")) {
        int range = rangeOf(index);
        String postfix = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeLabelPostfix(range, postfix);
        }
      } else if (base.equals("rangeaxislabel")) {
        int range = rangeOf(index);
        String label = toText(value);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeAxisLabel(range, label);
        }
      } else if (base.equals("rangeaxislabelangle")) {
        int range = rangeOf(index);
        int angle = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeAxisLabelAngle(range, angle);
        }
      } else if (base.equals("rangeadjusted")) {
        // "lower,upper" shown now; blank shows the whole range
        int range = rangeOf(index);
        double[] shown = toNumbers(value, 2);
        // NaN compares false, so a value with only one number fails here, as do "10,5" and "5,5".
        // Only a blank value may pass NaN, NaN.
        if (!(shown[1] > shown[0]) && !isBlank(value)) {
          throw new NumberFormatException(value);
        }
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeAdjusted(range, shown[0], shown[1]);
        }
      } else if (base.equals("rangeadjusteron")) {
        int range = rangeOf(index);
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          charts[i].setRangeAdjusterOn(range, on);
        }
      } else if (base.equals("seriesrange")) {
        // the range number, from 1, that series N is drawn against
        int range = rangeOf(toInt(value, 1));
        for (int i = 0; i < charts.length; i++) {
          // The plain seriesRange sets series 0.
          charts[i].setSeriesRange(Math.max(index, 0), range);
        }
      } else if (name.equals("multicoloron")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setMultiColorOn(on);
          }
        }
      } else if (name.equals("multiserieson")) {
        // A blank multiSeriesOn puts multi-series back on.
        boolean on = toBoolean(value, true);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setMultiSeriesOn(on);
          }
        }
      } else if (name.equals("baroutlineoff")) {
        boolean off = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setBarOutlineOn(!off);
          }
        }
      } else if (name.equals("baroutlinecolor")) {
        Color color = toColor(value, Color.black);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setBarOutlineColor(color);
          }
        }
      } else if (name.equals("baralignment")) {
        int alignment = toChoice(value, new String[] { "vertical", "horizontal" }, 
                                 new int[] { BarChart.VERTICAL, BarChart.HORIZONTAL }, 
                                 BarChart.VERTICAL);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setBarAlignment(alignment);
          }
        }
      } else if (name.equals("bartype")) {
        int type = toChoice(value, new String[] { "grouped", "stacked" }, 
                            new int[] { BarChart.GROUPED, BarChart.STACKED }, BarChart.GROUPED);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setBarType(type);
          }
        }
      } else if (name.equals("barwidth")) {
        // NaN gives the bar chart's default width
        double width = isBlank(value) ? Double.NaN : Double.parseDouble(value.trim());
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof BarChart) {
            ((BarChart)charts[i]).setBarWidth(width);
          }
        }
      } else if (name.equals("serieslineoff")) {
        // line settings reach time line and spline charts too, which are line charts
        int[] off = toPerSeries(value, 0, FLAG);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < off.length; s++) {
              ((LineChart)charts[i]).setSeriesLineOn(off.length == 1 ? -1 : s, off[s] == 0);
            }
          }
        }
      } else if (name.equals("connectedlineson")) {
        int[] on = toPerSeries(value, 0, FLAG);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < on.length; s++) {
              ((LineChart)charts[i]).setConnectedLinesOn(on.length == 1 ? -1 : s, on[s] == 1);
            }
          }
        }
      } else if (name.equals("linewidth")) {
        int[] width = toPerSeries(value, 1, NUMBER);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < width.length; s++) {
              ((LineChart)charts[i]).setLineWidth(width.length == 1 ? -1 : s, width[s]);
            }
          }
        }
      } else if (name.equals("linestroke")) {
        // An unknown stroke name throws, so no chart changes.
        int[] stroke = toPerSeries(value, LineChart.STROKE_SOLID, STROKE);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < stroke.length; s++) {
              ((LineChart)charts[i]).setLineStroke(stroke.length == 1 ? -1 : s, stroke[s]);
            }
          }
        }
      } else if (name.equals("stackedon")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            ((LineChart)charts[i]).setStackedOn(on);
          }
        }
      } else if (name.equals("samplehighlighton")) {
        int[] on = toPerSeries(value, 0, FLAG);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < on.length; s++) {
              ((LineChart)charts[i]).setSampleHighlightOn(on.length == 1 ? -1 : s, on[s] == 1);
            }
          }
        }
      } else if (name.equals("samplehighlightstyle")) {
        // circle_filled, the line chart's own default marker
        int[] style = toPerSeries(value, 2, STYLE);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < style.length; s++) {
              ((LineChart)charts[i]).setSampleHighlightStyle(style.length == 1 ? -1 : s, style[s]);
            }
          }
        }
      } else if (name.equals("samplehighlightsize")) {
        int[] size = toPerSeries(value, 6, NUMBER);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof LineChart) {
            for (int s = 0; s < size.length; s++) {
              ((LineChart)charts[i]).setSampleHighlightSize(size.length == 1 ? -1 : s, size[s]);
            }
          }
        }
      } else if (name.equals("angle")) {
        int angle = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setAngle(angle);
          }
        }
      } else if (name.equals("depth")) {
        // A blank depth gives 20, unlike 3DDepth's 10.
        int depth = toInt(value, 20);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setDepth(depth);
          }
        }
      } else if (name.equals("percentlabelson")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPercentLabelsOn(on);
          }
        }
      } else if (name.equals("percentlabelstyle")) {
        int style = toChoice(value, PIE_LABEL_NAMES, PIE_LABEL_STYLES, PieChart.INSIDE);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPercentLabelStyle(style);
          }
        }
      } else if (name.equals("pielabelson")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPieLabelsOn(on);
          }
        }
      } else if (name.equals("pielabelstyle")) {
        int style = toChoice(value, PIE_LABEL_NAMES, PIE_LABEL_STYLES, PieChart.OUTSIDE);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPieLabelStyle(style);
          }
        }
      } else if (name.equals("percentdecimalcount")) {
        int count = toInt(value, 0);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPercentDecimalCount(count);
          }
        }
      } else if (name.equals("sliceseperatoron")) {
        // A blank value puts the separators back on.
        boolean on = toBoolean(value, true);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setSliceSeperatorOn(on);
          }
        }
      } else if (name.equals("sliceseperatorcolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setSliceSeperatorColor(color);
          }
        }
      } else if (name.equals("selectionstyle")) {
        int style = toChoice(value, new String[] { "detached", "outline" }, 
                             new int[] { PieChart.SELECTION_DETACHED, PieChart.SELECTION_OUTLINE },
                             PieChart.SELECTION_DETACHED);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setSelectionStyle(style);
          }
        }
      } else if (name.equals("detacheddistance")) {
        int distance = toInt(value, 10);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setDetachedDistance(distance);
          }
        }
      } else if (base.equals("detachedslices")) {
        // detachedSlices is one flag per slice, detachedSlices_N the flag of slice N
        boolean[] detached;
        // An indexed name, or a blank plain one, reads a single flag.
        if (index >= 0 || isBlank(value)) {
          detached = new boolean[] { toBoolean(value, false) };
        } else {
          detached = getBooleanValues(value);
        }
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            PieChart pie = (PieChart)charts[i];
            if (index >= 0) {
              pie.setSliceDetached(index, detached[0]);
            } else {
              // The plain list first clears every slice, so slices past the end of the list end up
              // attached. A blank plain value clears them all.
              pie.setSliceDetached(-1, false);
              for (int s = 0; s < detached.length; s++) {
                pie.setSliceDetached(s, detached[s]);
              }
            }
          }
        }
      } else if (name.equals("pielabelfont") || name.equals("insidelabelfont") || 
                 name.equals("outsidelabelfont") || name.equals("pointinglabelfont")) {
        String key = spellingOf(name);
        Font font = isBlank(value) ? null : createFont(value, "Arial", Font.PLAIN, 11);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            // Only pie charts get these fonts, under their camel-case names from NAMES.
            charts[i].setFont(key, font);
          }
        }
      } else if (base.equals("insidelabelcolor")) {
        // the applet stores the page's insideLabelsColor as insidelabelcolor: every slice (-1)
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setInsideLabelColor(index, color);
          }
        }
      } else if (base.equals("outsidelabelcolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setOutsideLabelColor(index, color);
          }
        }
      } else if (base.equals("pointinglabelcolor")) {
        Color color = toColor(value, null);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPointingLabelColor(index, color);
          }
        }
      } else if (name.equals("pierotationon")) {
        boolean on = toBoolean(value, false);
        for (int i = 0; i < charts.length; i++) {
          if (charts[i] instanceof PieChart) {
            ((PieChart)charts[i]).setPieRotationOn(on);
          }
        }
      }
    } catch (IllegalArgumentException e) {
      // An indexed name prints with its index, for example "Invalid range_3: abc".
      System.out.println("Invalid "+spellingOf(base)+(index >= 0 ? "_"+index : "")+": "+value);
    }
  }

  /** The spelling of a lower-case parameter name in the "Invalid" messages. */
  private static String spellingOf(String name) {
    // Matching ignores case, so any spelling of a listed name maps to its NAMES form. A name not
    // listed comes back unchanged.
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(name)) {
        return NAMES[i];
      }
    }
    return name;
  }

  /**
   * The text ends with ",x,y" when its last two fields are whole numbers: "Sales, 2004,10,20"
   * is "Sales, 2004" at 10,20. Without them the label stands at the top-left of the graph.
   */
  private void setLabel(int index, String value) {
    String text = toText(value);
    int[] point = { -1, -1 };
    if (text != null) {
      // The last two commas mark the point. "Sales, 2004" has only one comma, so it is kept whole
      // and has no point.
      int last = text.lastIndexOf(',');
      int middle = (last > 0) ? text.lastIndexOf(',', last-1) : -1;
      if (middle >= 0) {
        try {
          // Both fields must be whole numbers. Otherwise the catch keeps the full text and the
          // point stays -1,-1.
          point = new int[] { Integer.parseInt(text.substring(middle+1, last).trim()), 
                              Integer.parseInt(text.substring(last+1).trim()) };
          text = text.substring(0, middle);
        } catch (NumberFormatException e) {
          // the commas belong to the text
        }
      }
    }
    Chart[] charts = getCharts();
    for (int i = 0; i < charts.length; i++) {
      charts[i].setLabel(index, text, point[0], point[1]);
    }
    // The text is stored without its point, so links are keyed by the text the chart shows. A
    // blank label removes it.
    putOrRemove(labelTexts, index, text);
    resolveLabelLinks();
  }

  /**
   * Rebuilds labelURLsByText and labelTargetsByText from the labels' texts, URLs and targets,
   * which are kept by index because the label, its URL and its target arrive in any order.
   */
  private void resolveLabelLinks() {
    // The page target is saved before the clear and put back, so a rebuild never loses urlTarget.
    Object pageTarget = labelTargetsByText.get("urltarget");
    labelURLsByText.clear();
    labelTargetsByText.clear();
    putOrRemove(labelTargetsByText, "urltarget", pageTarget);
    for (Enumeration e = labelTexts.keys(); e.hasMoreElements(); ) {
      Object index = e.nextElement();
      Object text = labelTexts.get(index);
      // A label without a URL gets no entry.
      putOrRemove(labelURLsByText, text, labelURLs.get(index));
      if (labelTargets.get(index) != null) {
        labelTargetsByText.put(text, labelTargets.get(index));
      }
    }
  }

  /**
   * Prints the product's version line through PlotterChart.main, found by reflection because
   * chart.* must run without chart.ext; without the extensions nothing is printed.
   */
  private static synchronized void showVersion() {
    // The flag is set before the call, so even a failed lookup is not tried again.
    if (!versionShown) {
      versionShown = true;
      try {
        // The cast makes the empty array the single argument to main instead of an empty varargs
        // list.
        Class.forName("chart.ext.PlotterChart").getMethod("main", String[].class)
          .invoke(null, (Object)new String[0]);
      } catch (ReflectiveOperationException | LinkageError e) {
        // no extensions, no version line
      }
    }
  }

  /**
   * "value,color[,label]": a line at value of the first range; the label may hold commas.
   * Blank removes the line.
   */
  private void setTargetValueLine(int index, String value) {
    double target = Double.NaN;
    Color color = null;
    String label = null;
    if (!isBlank(value)) {
      String[] fields = Chart.getStringValues(value, ",");
      // The first field must be a number. Otherwise NumberFormatException reaches setParameter's
      // catch, and no line changes.
      target = Double.parseDouble(fields[0]);
      // An empty colour field leaves the colour null.
      if (fields.length > 1 && fields[1].length() > 0) {
        color = toColor(fields[1], null);
      }
      if (fields.length > 2) {
        // The label is all text after the second comma of the raw value. "50,red,Goal, Q1" gives
        // the label "Goal, Q1".
        label = toText(value.substring(value.indexOf(',', value.indexOf(',')+1)+1).trim());
      }
    }
    Chart[] charts = getCharts();
    for (int i = 0; i < charts.length; i++) {
      charts[i].setTargetValueLine(index, target, color, label);
    }
  }

  /**
   * The range index of a range number: -1 (the plain name) and 1 are the first range, 0; 25 is
   * the last. Any other number is invalid.
   */
  private static int rangeOf(int number) {
    if (number < 0) {
      return 0;
    }
    // Example: 3 gives range index 2; 0 throws.
    if (number < 1 || number > Chart.RANGE_COUNT) {
      throw new IllegalArgumentException("range "+number);
    }
    return number-1;
  }

  /**
   * A "per series" list: one entry per series, or a single entry that stands for every series
   * (-1); blank gives def for every series. kind tells how an entry is read: FLAG gives 1 for
   * "true" and 0 otherwise, NUMBER a whole number, STROKE a line stroke and STYLE a marker style.
   * Every entry is read before the charts change, so an invalid one changes nothing.
   */
  private int[] toPerSeries(String value, int def, int kind) {
    if (isBlank(value)) {
      // A single entry means every series to the callers, so blank applies def to all.
      return new int[] { def };
    }
    String[] fields = Chart.getStringValues(value, ",");
    int[] values = new int[fields.length];
    for (int s = 0; s < fields.length; s++) {
      if (kind == FLAG) {
        values[s] = isTrue(fields[s]) ? 1 : 0;
      } else if (kind == STROKE) {
        values[s] = toChoice(fields[s], STROKE_NAMES, STROKES, LineChart.STROKE_SOLID);
      } else if (kind == STYLE) {
        values[s] = styleOf(fields[s]);
      } else {
        // A field that is not a whole number throws here, before any chart is touched.
        values[s] = Integer.parseInt(fields[s]);
      }
    }
    return values;
  }

  /**
   * "overlay" (or "overlay0", "overlay1", ...) with bar, line, spline or pie draws that chart
   * over theChart. A loader the applet registered for the name, that of its overlay applet, is
   * used when its type matches; otherwise one is made here, for spline the extension loader that
   * creates a SplineChart. A blank value removes the overlay. Other types are ignored: the applet
   * has printed "Invalid overlay" for them.
   */
  private void setOverlay(String name, String value) {
    // "overlay1_seriescount" is passed to the loader of "overlay1" as "seriescount". It is dropped
    // if that overlay has no loader yet.
    int split = name.indexOf('_');
    if (split >= 0) {
      ChartDataLoader overlay = getOverlayDataLoader(name.substring(0, split));
      if (overlay != null) {
        overlay.setParameter(name.substring(split+1), value);
      }
    } else if (isBlank(value)) {
      if (theChart != null) {
        theChart.setOverlay(name, null);
      }
      // The loader is forgotten as well, so a later overlay of the same name starts fresh.
      overlayLoaders.remove(name);
    } else if (indexOf(OVERLAY_TYPES, value.trim().toLowerCase()) >= 0) {
      String type = value.trim().toLowerCase();
      ChartDataLoader overlay = getOverlayDataLoader(name);
      // A loader of the same type is reused, also one registered with setOverlayDataLoader, so its
      // settings stay. A change of type replaces it.
      if (overlay == null || !type.equals(overlay.chartType)) {
        // If createDataLoader gives null, a plain loader drawing a LineChart is used.
        overlay = type.equals("spline") ? ChartApplet.createDataLoader() : null;
        if (overlay == null) {
          overlay = new ChartDataLoader();
        }
        overlay.setChartType(type);
        // the extension loader makes its own SplineChart and ignores the one given
        Chart chart = type.equals("bar") ? new BarChart() 
                    : type.equals("pie") ? new PieChart() : new LineChart();
        overlay.setChart(chart);
        overlayLoaders.put(name, overlay);
      }
      if (theChart != null) {
        // The overlay drawn is the loader's own chart, so parameters sent to that loader show on
        // it.
        theChart.setOverlay(name, overlay.theChart);
      }
    }
  }

  /**
   * The loader of overlay name, such as "overlay" or "overlay1", or null.
   */
  public ChartDataLoader getOverlayDataLoader(String name) {
    // Names are lower-cased on both sides, so "Overlay1" finds "overlay1".
    return (name == null) ? null : (ChartDataLoader)overlayLoaders.get(name.toLowerCase());
  }

  /**
   * Registers the loader of the applet's overlay applet, so that the chart drawn as overlay is
   * that applet's own theChart; null forgets it.
   */
  public void setOverlayDataLoader(String name, ChartDataLoader loader) {
    if (name != null) {
      if (loader != null) {
        overlayLoaders.put(name.toLowerCase(), loader);
      } else {
        overlayLoaders.remove(name.toLowerCase());
      }
    }
  }

  /**
   * "gridImage" is drawn in the graph area and "legendimage_N" in place of legend entry N's
   * colour box, on every chart; the image is registered under key. A null image removes it.
   */
  protected void setImage(String key, Image image) {
    if (key == null) {
      return;
    }
    // A null image also clears the chart's reference to the key.
    String imageKey = (image != null) ? key : null;
    Chart[] charts = getCharts();
    if (key.equalsIgnoreCase("gridimage")) {
      for (int i = 0; i < charts.length; i++) {
        // The key is passed in the case given, while the match above ignores case.
        charts[i].addImage(key, image);
        charts[i].setGridImage(imageKey);
      }
    } else if (key.toLowerCase().startsWith("legendimage_") && keyIndex(key) >= 0) {
      for (int i = 0; i < charts.length; i++) {
        charts[i].addImage(key, image);
        // "legendImage_3" sets legend entry 3; a key like "legendimage_x" has no index and is
        // ignored.
        charts[i].setLegendImage(keyIndex(key), imageKey);
      }
    }
  }

  /**
   * Clears the free label tables and the overlays and puts the label delimiter back to ",";
   * the charts themselves are reset by the applet.
   */
  public void reset() {
    if (theChart != null) {
      for (Enumeration e = overlayLoaders.keys(); e.hasMoreElements(); ) {
        // Each overlay is detached from the current chart before its loader is forgotten. After
        // the clear below, no name would be left to detach it by.
        theChart.setOverlay((String)e.nextElement(), null);
      }
    }
    overlayLoaders.clear();
    labelTexts.clear();
    labelURLs.clear();
    labelTargets.clear();
    labelURLsByText.clear();
    labelTargetsByText.clear();
    // The page target goes back to "_self", as in the constructor.
    labelTargetsByText.put("urltarget", DEFAULT_URL_TARGET);
    labelDelimiter = ",";
  }

  private static boolean isBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  /** Only "true", in any case, is true. */
  private static boolean isTrue(String value) {
    return value != null && value.trim().equalsIgnoreCase("true");
  }

  private static boolean toBoolean(String value, boolean def) {
    // Any other non-blank value, "yes" included, is false and prints nothing.
    return isBlank(value) ? def : isTrue(value);
  }

  private static int toInt(String value, int def) {
    // A value that is not a whole number throws NumberFormatException, which setParameter reports.
    return isBlank(value) ? def : Integer.parseInt(value.trim());
  }

  /** null for blank, which lets the chart choose. */
  private static Double toDouble(String value) {
    return isBlank(value) ? null : Double.valueOf(value.trim());
  }

  /** The value with its "\n"s as line breaks; null for blank. */
  private static String toText(String value) {
    return isBlank(value) ? null : convertLineBreaks(value);
  }

  /** The labels split on labelDelimiter, "\n" being a line break; null for blank. */
  private String[] toLabels(String value) {
    return isBlank(value) ? null : getStringValues(convertLineBreaks(value));
  }

  private static Color toColor(String value, Color def) {
    if (isBlank(value)) {
      return def;
    }
    Color color = createColor(value);
    // An unreadable colour throws, so setParameter prints the Invalid message rather than applying
    // null.
    if (color == null) {
      throw new IllegalArgumentException(value);
    }
    return color;
  }

  private static int toChoice(String value, String[] words, int[] codes, int def) {
    if (isBlank(value)) {
      return def;
    }
    // Words are matched trimmed and in lower case, so "Left" is "left".
    int i = indexOf(words, value.trim().toLowerCase());
    if (i < 0) {
      throw new IllegalArgumentException(value);
    }
    return codes[i];
  }

  /**
   * count whole numbers from a comma list such as "5,10"; numbers left out, or a blank value,
   * give missing: "5,10" read as 4 numbers is 5, 10, missing, missing.
   */
  private static int[] toInts(String value, int count, int missing) {
    String[] fields = Chart.getStringValues(isBlank(value) ? "" : value, ",");
    int[] numbers = new int[count];
    for (int i = 0; i < count; i++) {
      numbers[i] = (i < fields.length) ? toInt(fields[i], missing) : missing;
    }
    return numbers;
  }

  /**
   * count numbers from a comma list; NaN for numbers left out or a blank value.
   */
  private static double[] toNumbers(String value, int count) {
    String[] fields = Chart.getStringValues(isBlank(value) ? "" : value, ",");
    double[] numbers = new double[count];
    for (int i = 0; i < count; i++) {
      numbers[i] = (i < fields.length && fields[i].length() > 0) 
                   ? Double.parseDouble(fields[i]) : Double.NaN;
    }
    return numbers;
  }

  /**
   * The value is split on commas and blanks. "fi" gives Locale("FI","FI"), "en,us" gives
   * Locale("EN","US"), and a second part "eu" gives Locale("DE","DE","EURO") for "de,eu".
   * Blank gives null, the thousands delimiter's grouping.
   */
  private static Locale toLocale(String value) {
    if (isBlank(value)) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(value, ", ");
    String language = st.nextToken().toUpperCase();
    String country = st.hasMoreTokens() ? st.nextToken().toUpperCase() : language;
    if (country.equals("EU")) {
      return new Locale(language, language, "EURO");
    }
    return new Locale(language, country);
  }

  /** The place of word in words, -1 when it is not there. */
  private static int indexOf(String[] words, String word) {
    for (int i = 0; i < words.length; i++) {
      // word must not be null; callers pass trimmed, lower-case words.
      if (word.equals(words[i])) {
        return i;
      }
    }
    return -1;
  }

  private static void putOrRemove(Hashtable table, Object key, Object value) {
    if (key == null) {
      return;
    }
    // Hashtable takes no null values, so a null value removes the key instead.
    if (value == null) {
      table.remove(key);
    } else {
      table.put(key, value);
    }
  }

  /**
   * The numbers of a comma list. A token that is not a number gives null at its place, a sample
   * without value: "1, ,x,4" gives 1, null, null, 4. null or blank gives null.
   */
  public static Double[] getDoubleValues(String values) {
    if (isBlank(values)) {
      return null;
    }
    String[] fields = Chart.getStringValues(values, ",");
    Double[] numbers = new Double[fields.length];
    for (int i = 0; i < fields.length; i++) {
      try {
        Double number = Double.valueOf(fields[i]);
        // Double.valueOf also reads "NaN" and "Infinity"; these are turned into samples without
        // value too.
        if (!number.isNaN() && !number.isInfinite()) {
          numbers[i] = number;
        }
      } catch (NumberFormatException e) {
        // no value at this place
      }
    }
    return numbers;
  }

  /**
   * "#RRGGBB", "RRGGBB" or the name of a java.awt.Color constant in any case and with or
   * without "_": "lightgray", "lightGray" and "LIGHT_GRAY" are the same. null when it is none
   * of these.
   */
  public static Color createColor(String value) {
    if (value == null) {
      return null;
    }
    String color = value.trim();
    String hex = color.startsWith("#") ? color.substring(1) : color;
    // Exactly six hex digits. "#fff" is not read as hex and goes on to the name lookup.
    if (hex.matches("[0-9a-fA-F]{6}")) {
      // The value is 0xRRGGBB; this Color constructor makes it opaque.
      return new Color(Integer.parseInt(hex, 16));
    }
    // Underscores are dropped on both sides, so "light_gray" matches both lightGray and
    // LIGHT_GRAY.
    String name = color.replace("_", "");
    Field[] fields = Color.class.getFields();
    for (int i = 0; i < fields.length; i++) {
      // Only the static Color constants of the class count, not other public fields.
      if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == Color.class &&
          fields[i].getName().replace("_", "").equalsIgnoreCase(name)) {
        try {
          return (Color)fields[i].get(null);
        } catch (IllegalAccessException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * The two characters "\n" become a line break; null stays null.
   */
  public static String convertLineBreaks(String line) {
    // The two characters are a backslash and "n", as they arrive in a page parameter.
    return (line == null) ? null : line.replace("\\n", "\n");
  }

  /**
   * The number after the last "_" of a key: "url_2_5" gives 5. -1 when there is none.
   */
  public static int keyIndex(String key) {
    int split = (key == null) ? -1 : key.lastIndexOf('_');
    if (split < 0) {
      return -1;
    }
    try {
      // A negative number such as "x_-5" gives -1. "x_" and "x_a" fail to parse and give -1 too.
      return Math.max(-1, Integer.parseInt(key.substring(split+1)));
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public String[] getStringValues(String values) {
    return getStringValues(values, labelDelimiter);
  }

  public String[] getStringValues(String values, String delimiter) {
    return Chart.getStringValues(values, delimiter);
  }

  /**
   * One flag per comma separated entry, true only for "true"; null or blank gives null.
   */
  public boolean[] getBooleanValues(String values) {
    if (isBlank(values)) {
      return null;
    }
    String[] fields = Chart.getStringValues(values, ",");
    boolean[] flags = new boolean[fields.length];
    for (int i = 0; i < fields.length; i++) {
      flags[i] = isTrue(fields[i]);
    }
    return flags;
  }

  /**
   * One colour per comma separated entry as createColor reads it; an entry that is no colour
   * prints "Invalid color" and gives null, the chart's default. null or blank gives null.
   */
  public Color[] getColorValues(String values) {
    if (isBlank(values)) {
      return null;
    }
    String[] fields = Chart.getStringValues(values, ",");
    Color[] colors = new Color[fields.length];
    for (int i = 0; i < fields.length; i++) {
      colors[i] = createColor(fields[i]);
      // An empty entry gives null silently; only a non-empty entry that is not a colour prints.
      if (colors[i] == null && fields[i].length() > 0) {
        System.out.println("Invalid color: "+fields[i]);
      }
    }
    return colors;
  }

  /**
   * Marker styles, as numbers or names: "circle, square_filled, 8" gives 0, 5, 8. An unknown
   * entry prints "Invalid style" and gives 0. null or blank gives null.
   */
  public int[] getStyleValues(String values) {
    if (isBlank(values)) {
      return null;
    }
    String[] fields = Chart.getStringValues(values, ",");
    int[] styles = new int[fields.length];
    for (int i = 0; i < fields.length; i++) {
      styles[i] = styleOf(fields[i]);
    }
    return styles;
  }

  private int styleOf(String style) {
    // A name's place in STYLE_NAMES is its style number; a number is passed on as it is.
    int i = indexOf(STYLE_NAMES, style.trim().toLowerCase());
    if (i >= 0) {
      return i;
    }
    try {
      return Integer.parseInt(style.trim());
    } catch (NumberFormatException e) {
      System.out.println("Invalid style: "+style);
      return 0;
    }
  }

  /**
   * value is "name,style,size" with any part left out, for example "Verdana,bold,12", "bold" or
   * ",,14"; style is plain, bold, italic or bolditalic. What is left out, or a size that is not a
   * number, comes from the defaults.
   */
  public Font createFont(String value, String defaultName, int defaultStyle, int defaultSize) {
    String name = defaultName;
    int style = defaultStyle;
    int size = defaultSize;
    String[] fields = Chart.getStringValues(value, ",");
    for (int i = 0; i < fields.length; i++) {
      // An empty field gives -1 here and is then skipped.
      int styleIndex = indexOf(FONT_STYLE_NAMES, fields[i].toLowerCase());
      if (fields[i].length() == 0) {
        continue;
      } else if (styleIndex >= 0) {
        style = FONT_STYLES[styleIndex];
      } else if (i == 0 && !fields[i].matches("[0-9]+")) {
        name = fields[i];
      } else {
        try {
          size = Integer.parseInt(fields[i]);
        } catch (NumberFormatException e) {
          // A later field that is neither a style nor a number puts the size back to the default.
          size = defaultSize;
        }
      }
    }
    // A size of 0 also falls back to the default.
    return new Font(name, style, size > 0 ? size : defaultSize);
  }
}
