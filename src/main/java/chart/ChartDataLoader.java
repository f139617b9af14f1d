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
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

/**
 * Applies the applet's parameters to its charts. Every parameter the loader knows is registered
 * once, in the constructor, under its lower-case name together with what it sets; setParameter
 * looks the name up, so names may arrive in any case. Settings that every chart shares go to all
 * of theChart, barChart, lineChart and pieChart, so a later switch of the chart type keeps the
 * look; bar, line and pie settings go only to the charts of that kind.
 *
 * <p>A blank value puts the setting back to its default. A value that cannot be read prints
 * "Invalid &lt;name&gt;: &lt;value&gt;" and changes nothing.</p>
 */
public class ChartDataLoader {
  public String chartType = "bar";
  public Chart theChart;
  public BarChart barChart;
  public LineChart lineChart;
  public PieChart pieChart;
  public String labelDelimiter = ",";
  /** Free label text to the URL given by labelURL_N. */
  public Hashtable a = new Hashtable();
  /** Free label text to the target given by labelURLTarget_N; "urltarget" to the page's target. */
  public Hashtable _fldbyte = new Hashtable();
  /** Overlay name, such as "overlay" or "overlay1", to the loader of the chart drawn over ours. */
  protected Hashtable overlayLoaders = new Hashtable();

  private static final Color DEFAULT_BACKGROUND = new Color(231, 221, 231);
  private static final Color DEFAULT_CHART_FOREGROUND = new Color(96, 96, 96);
  private static final String DEFAULT_URL_TARGET = "_self";

  private static final String[] SIDE_NAMES = { "left", "right", "top", "bottom" };
  private static final int[] SIDES = { Chart.LEFT, Chart.RIGHT, Chart.TOP, Chart.BOTTOM };
  private static final String[] PIE_LABEL_NAMES = { "inside", "outside", "pointing" };
  private static final int[] PIE_LABEL_STYLES = { PieChart.INSIDE, PieChart.OUTSIDE, 
                                                  PieChart.POINTING };
  // the marker names of getStyleValues, in the order of PlotterChart's PLOT_STYLE_* numbers
  private static final String[] STYLE_NAMES = {
    "circle", "circle_opaque", "circle_filled", "square", "square_opaque", "square_filled",
    "diamond", "diamond_opaque", "diamond_filled"
  };
  private static final String[] FONT_STYLE_NAMES = { "plain", "bold", "italic", "bolditalic" };
  private static final int[] FONT_STYLES = { Font.PLAIN, Font.BOLD, Font.ITALIC, 
                                             Font.BOLD | Font.ITALIC };
  private static final String[] OVERLAY_TYPES = { "bar", "line", "spline", "pie" };

  // the version line is printed at most once per JVM, however many applets ask for it
  private static boolean versionShown;

  // lower-case parameter name to its Parameter
  private final Hashtable parameters = new Hashtable();
  // free labels by index (Integer): their text, labelURL_N and labelURLTarget_N
  private final Hashtable labelTexts = new Hashtable();
  private final Hashtable labelURLs = new Hashtable();
  private final Hashtable labelTargets = new Hashtable();

  /**
   * What one parameter does with its value; index is the number after "_" in names such as
   * "sampleValues_2", -1 for the plain name. A value it cannot read throws
   * IllegalArgumentException (NumberFormatException is one) before anything has changed.
   */
  private interface Setter {
    void set(int index, String value);
  }

  /**
   * A per series setting of one chart: series -1 stands for every series.
   */
  private interface SeriesSetter<T> {
    void set(T chart, int series, int value);
  }

  /**
   * A registered parameter: name is its spelling in messages, indexed tells whether it also
   * takes the "_N" forms.
   */
  private static class Parameter {
    final String name;
    final boolean indexed;
    final Setter setter;

    Parameter(String name, boolean indexed, Setter setter) {
      this.name = name;
      this.indexed = indexed;
      this.setter = setter;
    }
  }

  public ChartDataLoader() {
    _fldbyte.put("urltarget", DEFAULT_URL_TARGET);
    addDataParameters();
    addLookParameters();
    addAxisParameters();
    addRangeParameters();
    addBarParameters();
    addLineParameters();
    addPieParameters();
  }

  // ---------------------------------------------------------------- charts

  /**
   * Makes chart the current chart and returns it. A bar, line or pie chart also becomes the
   * loader's chart of that kind, and overlays drawn by the previous chart move to the new one.
   * A component that is not a Chart is returned without changing anything.
   */
  public Component setChart(Component chart) {
    if (chart instanceof Chart && chart != theChart) {
      Chart next = (Chart)chart;
      if (theChart != null) {
        for (Enumeration e = overlayLoaders.keys(); e.hasMoreElements(); ) {
          String name = (String)e.nextElement();
          next.setOverlay(name, theChart.getOverlay(name));
          theChart.setOverlay(name, null);
        }
      }
      theChart = next;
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
   * Runs action on every chart of the loader that is of the given type, each chart once, also
   * when theChart is barChart, lineChart or pieChart as well.
   */
  private <T> void each(Class<T> type, Consumer<? super T> action) {
    Chart[] charts = { theChart, barChart, lineChart, pieChart };
    for (int i = 0; i < charts.length; i++) {
      boolean seen = false;
      for (int j = 0; j < i; j++) {
        seen |= (charts[j] == charts[i]);
      }
      if (!seen && type.isInstance(charts[i])) {
        action.accept(type.cast(charts[i]));
      }
    }
  }

  private void all(Consumer<Chart> action) {
    each(Chart.class, action);
  }

  // ---------------------------------------------------------------- parameters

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
    if (!params.containsKey("samplecount")) {
      int sampleCount = -1;
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        if (name.equals("samplevalues") || (name.startsWith("samplevalues_") && a(name) >= 0)) {
          Double[] values = getDoubleValues((String)params.get(name));
          sampleCount = Math.max(sampleCount, values == null ? 0 : values.length);
        }
      }
      if (sampleCount >= 0) {
        setParameter("sampleCount", String.valueOf(sampleCount));
      }
    }
    for (int i = 0; i < first.length; i++) {
      if (params.containsKey(first[i])) {
        setParameter(first[i], (String)params.get(first[i]));
      }
    }
    // the "overlay_xxx" keys of each overlay go to its loader as one table, which counts them
    Hashtable overlays = new Hashtable();
    for (int pass = 0; pass < 2; pass++) {
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        int split = name.indexOf('_');
        if (name.startsWith("overlay") && split >= 0) {
          Hashtable overlay = (Hashtable)overlays.get(name.substring(0, split));
          if (overlay == null) {
            overlay = new Hashtable();
            overlays.put(name.substring(0, split), overlay);
          }
          overlay.put(name.substring(split+1), params.get(name));
        } else if (!firstNames.contains(name) && (a(name) >= 0) == (pass == 1)) {
          setParameter(name, (String)params.get(name));
        }
      }
    }
    for (Enumeration e = overlays.keys(); e.hasMoreElements(); ) {
      String name = (String)e.nextElement();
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
    name = name.toLowerCase();
    if (name.startsWith("overlay")) {
      setOverlay(name, value);
      return;
    }
    int index = -1;
    Parameter parameter = (Parameter)parameters.get(name);
    if (parameter == null && a(name) >= 0) {
      // "valuelabelson_2" is "valuelabelson" for index 2, when that parameter takes an index
      index = a(name);
      parameter = (Parameter)parameters.get(name.substring(0, name.lastIndexOf('_')));
      if (parameter != null && !parameter.indexed) {
        parameter = null;
      }
    }
    if (parameter != null) {
      try {
        parameter.setter.set(index, value);
      } catch (IllegalArgumentException e) {
        System.out.println("Invalid "+parameter.name+(index >= 0 ? "_"+index : "")+": "+value);
      }
    }
  }

  private void add(String name, Setter setter) {
    parameters.put(name.toLowerCase(), new Parameter(name, false, setter));
  }

  private void addIndexed(String name, Setter setter) {
    parameters.put(name.toLowerCase(), new Parameter(name, true, setter));
  }

  /** name does what the registered parameter existing does. */
  private void alias(String name, String existing) {
    Parameter parameter = (Parameter)parameters.get(existing.toLowerCase());
    parameters.put(name.toLowerCase(), new Parameter(name, parameter.indexed, parameter.setter));
  }

  private <T> void addBoolean(String name, Class<T> type, boolean def, 
                              BiConsumer<T, Boolean> setter) {
    add(name, (i, v) -> {
      boolean on = toBoolean(v, def);
      each(type, c -> setter.accept(c, on));
    });
  }

  private <T> void addInt(String name, Class<T> type, int def, ObjIntConsumer<T> setter) {
    add(name, (i, v) -> {
      int n = toInt(v, def);
      each(type, c -> setter.accept(c, n));
    });
  }

  private <T> void addColor(String name, Class<T> type, Color def, BiConsumer<T, Color> setter) {
    add(name, (i, v) -> {
      Color color = toColor(v, def);
      each(type, c -> setter.accept(c, color));
    });
  }

  private void addColors(String name, BiConsumer<Chart, Color[]> setter) {
    add(name, (i, v) -> {
      Color[] colors = getColorValues(v);
      all(c -> setter.accept(c, colors));
    });
  }

  /** One of words, which stand for the codes at the same places; blank gives def. */
  private <T> void addChoice(String name, Class<T> type, String[] words, int[] codes, int def, 
                             ObjIntConsumer<T> setter) {
    add(name, (i, v) -> {
      int code = toChoice(v, words, codes, def);
      each(type, c -> setter.accept(c, code));
    });
  }

  /**
   * A font kept by the charts under the parameter's name; blank removes it, so the chart's
   * plain font is used.
   */
  private <T extends Chart> void addFont(String name, Class<T> type) {
    add(name, (i, v) -> {
      Font font = isBlank(v) ? null : createFont(v, "Arial", Font.PLAIN, 11);
      each(type, c -> c.setFont(name, font));
    });
  }

  /**
   * A "per series" list: one entry per series, or a single entry for every series. Each entry
   * is read by parse; blank gives def for every series.
   */
  private <T> void addPerSeries(String name, Class<T> type, ToIntFunction<String> parse, 
                                int def, SeriesSetter<T> setter) {
    add(name, (i, v) -> {
      int[] values = { def };
      if (!isBlank(v)) {
        String[] fields = Chart.getStringValues(v, ",");
        values = new int[fields.length];
        for (int s = 0; s < fields.length; s++) {
          values[s] = parse.applyAsInt(fields[s]);
        }
      }
      int[] perSeries = values;
      each(type, c -> {
        for (int s = 0; s < perSeries.length; s++) {
          setter.set(c, perSeries.length == 1 ? -1 : s, perSeries[s]);
        }
      });
    });
  }

  // ---------------------------------------------------------------- data

  private void addDataParameters() {
    addInt("seriesCount", Chart.class, 1, Chart::setSeriesCount);
    addInt("sampleCount", Chart.class, 0, Chart::setSampleCount);
    // a token that is not a number leaves its sample without value
    addIndexed("sampleValues", (i, v) -> {
      Double[] values = getDoubleValues(v);
      all(c -> c.setSampleValues(Math.max(i, 0), values));
    });
    add("sampleLabels", (i, v) -> {
      String[] labels = toLabels(v);
      all(c -> c.setSampleLabels(labels));
    });
    add("seriesLabels", (i, v) -> {
      String[] labels = toLabels(v);
      all(c -> c.setSeriesLabels(labels));
    });
    // the single word "serieslabels" gives the legend the series labels, as no labels do
    add("legendLabels", (i, v) -> {
      String[] labels = toLabels(v);
      boolean useSeries = labels != null && labels.length == 1 && 
                          labels[0].equalsIgnoreCase("serieslabels");
      all(c -> c.setLegendLabels(useSeries ? null : labels));
    });
    // not trimmed, so that a tab or a blank can be the delimiter
    add("labelDelimiter", (i, v) -> {
      labelDelimiter = (v == null || v.length() == 0) ? "," : v;
    });
    // the plain name sets every series (-1) without a count of its own
    addIndexed("sampleDecimalCount", (i, v) -> {
      int count = toInt(v, 0);
      all(c -> c.setSampleDecimalCount(i, count));
    });
    add("locale", (i, v) -> {
      Locale locale = toLocale(v);
      all(c -> c.setNumberLocale(locale));
    });
    // not trimmed either: a blank is a common thousands delimiter
    Setter thousands = (i, v) -> {
      String delimiter = (v == null || v.length() == 0) ? null : v;
      all(c -> c.setThousandsDelimiter(delimiter));
    };
    add("thousandsDelimiter", thousands);
    add("thousandsDelimeter", (i, v) -> {
      System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
      thousands.set(i, v);
    });
  }

  // ---------------------------------------------------------------- look

  private void addLookParameters() {
    add("chartTitle", (i, v) -> {
      String title = toText(v);
      all(c -> c.setTitle(title));
    });
    alias("title", "chartTitle");
    add("titleFont", (i, v) -> {
      Font font = createFont(v, "Arial", Font.BOLD, 14);
      all(c -> c.setFont("titleFont", font));
    });
    add("font", (i, v) -> {
      Font font = createFont(v, "Arial", Font.PLAIN, 11);
      all(c -> c.setFont(font));
    });
    String[] fonts = { "legendFont", "valueLabelFont", "sampleLabelFont", "seriesLabelFont",
                       "rangeLabelFont", "rangeAxisLabelFont", "sampleAxisLabelFont", 
                       "floatingLabelFont" };
    for (int i = 0; i < fonts.length; i++) {
      addFont(fonts[i], Chart.class);
    }
    addColor("background", Chart.class, DEFAULT_BACKGROUND, Chart::setBackground);
    addColor("foreground", Chart.class, Color.black, Chart::setForeground);
    addColor("chartBackground", Chart.class, Color.white, Chart::setChartBackground);
    addColor("chartForeground", Chart.class, DEFAULT_CHART_FOREGROUND, 
             Chart::setChartForeground);
    addColors("sampleColors", Chart::setSampleColors);
    addColors("legendColors", Chart::setLegendColors);
    addColors("valueLabelColors", Chart::setValueLabelColors);
    addColors("sampleLabelColors", Chart::setSampleLabelColors);
    addColors("seriesLabelColors", Chart::setSeriesLabelColors);
    addBoolean("3DModeOn", Chart.class, false, Chart::set3DModeOn);
    addInt("3DDepth", Chart.class, 10, Chart::set3DDepth);

    addBoolean("legendOn", Chart.class, false, Chart::setLegendOn);
    addChoice("legendPosition", Chart.class, SIDE_NAMES, SIDES, Chart.RIGHT, 
              Chart::setLegendPosition);
    addInt("legendColumns", Chart.class, 0, Chart::setLegendColumns);

    // the plain names set every series (-1), valueLabelsOn_2 only series 2
    addIndexed("valueLabelsOn", (i, v) -> {
      boolean on = toBoolean(v, false);
      all(c -> c.setValueLabelsOn(i, on));
    });
    addIndexed("valueLabelPrefix", (i, v) -> {
      String prefix = toText(v);
      all(c -> c.setValueLabelPrefix(i, prefix));
    });
    addIndexed("valueLabelPostfix", (i, v) -> {
      String postfix = toText(v);
      all(c -> c.setValueLabelPostfix(i, postfix));
    });
    addChoice("valueLabelStyle", Chart.class, new String[] { "outside", "inside", "floating" }, 
              new int[] { Chart.VALUE_LABELS_OUTSIDE, Chart.VALUE_LABELS_INSIDE, 
                          Chart.VALUE_LABELS_FLOATING }, 
              Chart.VALUE_LABELS_OUTSIDE, Chart::setValueLabelStyle);
    addInt("valueLabelAngle", Chart.class, 0, Chart::setValueLabelAngle);

    addBoolean("sampleLabelsOn", Chart.class, false, Chart::setSampleLabelsOn);
    addChoice("sampleLabelStyle", Chart.class, 
              new String[] { "below", "floating", "below_and_floating" },
              new int[] { Chart.SAMPLE_LABELS_BELOW, Chart.SAMPLE_LABELS_FLOATING, 
                          Chart.SAMPLE_LABELS_BELOW_AND_FLOATING }, 
              Chart.SAMPLE_LABELS_BELOW, Chart::setSampleLabelStyle);
    addInt("sampleLabelAngle", Chart.class, 0, Chart::setSampleLabelAngle);
    addColor("sampleLabelSelectionColor", Chart.class, null, 
             Chart::setSampleLabelSelectionColor);
    addBoolean("autoLabelSpacingOn", Chart.class, false, Chart::setAutoLabelSpacingOn);

    addBoolean("seriesLabelsOn", Chart.class, false, Chart::setSeriesLabelsOn);
    addChoice("seriesLabelStyle", Chart.class, 
              new String[] { "center", "over", "under", "floating" },
              new int[] { Chart.SERIES_LABELS_CENTER, Chart.SERIES_LABELS_OVER, 
                          Chart.SERIES_LABELS_UNDER, Chart.SERIES_LABELS_FLOATING }, 
              Chart.SERIES_LABELS_CENTER, Chart::setSeriesLabelStyle);
    // inverted flag: only "true" switches floating labels on legend hover off
    addBoolean("floatingOnLegendOff", Chart.class, false, 
               (c, off) -> c.setFloatingOnLegendOn(!off));

    // free labels "text[,x,y]"; the plain name is label 0
    addIndexed("label", (i, v) -> setLabel(Math.max(i, 0), v));
    addIndexed("labelURL", (i, v) -> {
      putOrRemove(labelURLs, Math.max(i, 0), isBlank(v) ? null : v.trim());
      resolveLabelLinks();
    });
    addIndexed("labelURLTarget", (i, v) -> {
      putOrRemove(labelTargets, Math.max(i, 0), isBlank(v) ? null : v.trim());
      resolveLabelLinks();
    });
    add("urlTarget", (i, v) -> {
      _fldbyte.put("urltarget", isBlank(v) ? DEFAULT_URL_TARGET : v.trim());
    });
    addBoolean("printAsBitmap", Chart.class, false, Chart::setPrintAsBitmap);
    add("displayVersion", (i, v) -> {
      if (toBoolean(v, false)) {
        showVersion();
      }
    });
  }

  /**
   * The text ends with ",x,y" when its last two fields are whole numbers: "Sales, 2004,10,20"
   * is "Sales, 2004" at 10,20. Without them the label stands at the top-left of the graph.
   */
  private void setLabel(int index, String value) {
    String text = toText(value);
    int[] point = { -1, -1 };
    if (text != null) {
      int last = text.lastIndexOf(',');
      int middle = (last > 0) ? text.lastIndexOf(',', last-1) : -1;
      if (middle >= 0) {
        try {
          point = new int[] { Integer.parseInt(text.substring(middle+1, last).trim()), 
                              Integer.parseInt(text.substring(last+1).trim()) };
          text = text.substring(0, middle);
        } catch (NumberFormatException e) {
          // the commas belong to the text
        }
      }
    }
    String label = text;
    int[] at = point;
    all(c -> c.setLabel(index, label, at[0], at[1]));
    putOrRemove(labelTexts, index, label);
    resolveLabelLinks();
  }

  /**
   * Rebuilds a and _fldbyte from the labels' texts, URLs and targets, which are kept by index
   * because the label, its URL and its target arrive in any order.
   */
  private void resolveLabelLinks() {
    Object pageTarget = _fldbyte.get("urltarget");
    a.clear();
    _fldbyte.clear();
    putOrRemove(_fldbyte, "urltarget", pageTarget);
    for (Enumeration e = labelTexts.keys(); e.hasMoreElements(); ) {
      Object index = e.nextElement();
      Object text = labelTexts.get(index);
      putOrRemove(a, text, labelURLs.get(index));
      if (labelTargets.get(index) != null) {
        _fldbyte.put(text, labelTargets.get(index));
      }
    }
  }

  /**
   * Prints the product's version line through PlotterChart.main, found by reflection because
   * chart.* must run without chart.ext; without the extensions nothing is printed.
   */
  private static synchronized void showVersion() {
    if (!versionShown) {
      versionShown = true;
      try {
        Class.forName("chart.ext.PlotterChart").getMethod("main", String[].class)
          .invoke(null, (Object)new String[0]);
      } catch (ReflectiveOperationException | LinkageError e) {
        // no extensions, no version line
      }
    }
  }

  // ---------------------------------------------------------------- sample axis, grid, viewing

  private void addAxisParameters() {
    add("sampleAxisLabel", (i, v) -> {
      String label = toText(v);
      all(c -> c.setSampleAxisLabel(label));
    });
    addInt("sampleAxisLabelAngle", Chart.class, 0, Chart::setSampleAxisLabelAngle);
    add("sampleAxisRange", (i, v) -> {
      double[] range = toNumbers(v, 2);
      all(c -> c.setSampleAxisRange(range[0], range[1]));
    });
    addBoolean("valueLinesOn", Chart.class, false, Chart::setValueLinesOn);
    addColor("valueLinesColor", Chart.class, null, Chart::setValueLinesColor);
    addInt("maxValueLineCount", Chart.class, 0, Chart::setMaxValueLineCount);
    addBoolean("defaultGridLinesOn", Chart.class, false, Chart::setDefaultGridLinesOn);
    addColor("defaultGridLinesColor", Chart.class, null, Chart::setDefaultGridLinesColor);
    add("gridLines", (i, v) -> {
      double[] positions = isBlank(v) ? null : toNumbers(v, Chart.getStringValues(v, ",").length);
      all(c -> c.setGridLines(positions));
    });
    addColor("gridLinesColor", Chart.class, null, Chart::setGridLinesColor);
    addColors("gridLineColors", Chart::setGridLineColors);
    // "top,left,bottom,right"; a side left out stays automatic (-1)
    add("graphInsets", (i, v) -> {
      int[] insets = toInts(v, 4, -1);
      all(c -> c.setGraphInsets(insets[0], insets[1], insets[2], insets[3]));
    });
    // "true" adjusts every side, otherwise only the sides named, such as "top,bottom"
    add("gridAdjustmentOn", (i, v) -> {
      List sides = Arrays.asList(Chart.getStringValues(isBlank(v) ? "" : v.toLowerCase(), ","));
      boolean every = sides.contains("true");
      all(c -> {
        for (int s = 0; s < SIDES.length; s++) {
          c.setGridAdjustmentOn(SIDES[s], every || sides.contains(SIDE_NAMES[s]));
        }
      });
    });
    addIndexed("targetValueLine", (i, v) -> setTargetValueLine(Math.max(i, 0), v));
    addChoice("targetLabelsPosition", Chart.class, new String[] { "left", "right", "none" }, 
              new int[] { Chart.LEFT, Chart.RIGHT, -1 }, Chart.LEFT, 
              Chart::setTargetLabelsPosition);

    // "first,count"; blank shows every sample
    add("visibleSamples", (i, v) -> {
      int[] window = toInts(v, 2, -1);
      all(c -> c.setVisibleSamples(Math.max(0, window[0]), window[1]));
    });
    addBoolean("sampleScrollerOn", Chart.class, false, Chart::setSampleScrollerOn);
    addBoolean("zoomOn", Chart.class, false, Chart::setZoomOn);
    addChoice("rangeAdjusterPosition", Chart.class, new String[] { "left", "right" }, 
              new int[] { Chart.LEFT, Chart.RIGHT }, Chart.RIGHT, 
              Chart::setRangeAdjusterPosition);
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
      target = Double.parseDouble(fields[0]);
      if (fields.length > 1 && fields[1].length() > 0) {
        color = toColor(fields[1], null);
      }
      if (fields.length > 2) {
        label = toText(value.substring(value.indexOf(',', value.indexOf(',')+1)+1).trim());
      }
    }
    double line = target;
    Color lineColor = color;
    String lineLabel = label;
    all(c -> c.setTargetValueLine(index, line, lineColor, lineLabel));
  }

  // ---------------------------------------------------------------- ranges

  /**
   * The range parameters of ChartApplet's RANGE_PARAMETERS: the plain name and "_1" are the
   * first range (0), "_2" to "_25" the others. seriesRange_N is the range number, from 1, that
   * series N is drawn against.
   */
  private void addRangeParameters() {
    addIndexed("range", (i, v) -> {
      int r = rangeOf(i);
      Double upper = toDouble(v);
      all(c -> c.setRange(r, upper));
    });
    addIndexed("lowerRange", (i, v) -> {
      int r = rangeOf(i);
      Double lower = toDouble(v);
      all(c -> c.setLowerRange(r, lower));
    });
    addIndexed("rangeStep", (i, v) -> {
      int r = rangeOf(i);
      Double step = toDouble(v);
      all(c -> c.setRangeStep(r, step));
    });
    addIndexed("rangeOn", (i, v) -> {
      int r = rangeOf(i);
      boolean on = toBoolean(v, true);
      all(c -> c.setRangeOn(r, on));
    });
    addIndexed("rangeColor", (i, v) -> {
      int r = rangeOf(i);
      Color color = toColor(v, null);
      all(c -> c.setRangeColor(r, color));
    });
    // the first range stands on the left, the others on the right
    addIndexed("rangePosition", (i, v) -> {
      int r = rangeOf(i);
      int side = toChoice(v, SIDE_NAMES, SIDES, r == 0 ? Chart.LEFT : Chart.RIGHT);
      all(c -> c.setRangePosition(r, side));
    });
    // -1, the default, chooses the decimals from the step
    addIndexed("rangeDecimalCount", (i, v) -> {
      int r = rangeOf(i);
      int count = toInt(v, -1);
      all(c -> c.setRangeDecimalCount(r, count));
    });
    addIndexed("rangeLabelsOff", (i, v) -> {
      int r = rangeOf(i);
      boolean off = toBoolean(v, false);
      all(c -> c.setRangeLabelsOn(r, !off));
    });
    addIndexed("rangeLabelPrefix", (i, v) -> {
      int r = rangeOf(i);
      String prefix = toText(v);
      all(c -> c.setRangeLabelPrefix(r, prefix));
    });
    addIndexed("rangeLabelPostfix", (i, v) -> {
      int r = rangeOf(i);
      String postfix = toText(v);
      all(c -> c.setRangeLabelPostfix(r, postfix));
    });
    addIndexed("rangeAxisLabel", (i, v) -> {
      int r = rangeOf(i);
      String label = toText(v);
      all(c -> c.setRangeAxisLabel(r, label));
    });
    addIndexed("rangeAxisLabelAngle", (i, v) -> {
      int r = rangeOf(i);
      int angle = toInt(v, 0);
      all(c -> c.setRangeAxisLabelAngle(r, angle));
    });
    // "lower,upper" shown now; blank shows the whole range
    addIndexed("rangeAdjusted", (i, v) -> {
      int r = rangeOf(i);
      double[] shown = toNumbers(v, 2);
      if (!(shown[1] > shown[0]) && !isBlank(v)) {
        throw new NumberFormatException(v);
      }
      all(c -> c.setRangeAdjusted(r, shown[0], shown[1]));
    });
    addIndexed("rangeAdjusterOn", (i, v) -> {
      int r = rangeOf(i);
      boolean on = toBoolean(v, false);
      all(c -> c.setRangeAdjusterOn(r, on));
    });
    addIndexed("seriesRange", (i, v) -> {
      int r = rangeOf(toInt(v, 1));
      all(c -> c.setSeriesRange(Math.max(i, 0), r));
    });
  }

  /**
   * The range index of a range number: -1 (the plain name) and 1 are the first range, 0; 25 is
   * the last. Any other number is invalid.
   */
  private static int rangeOf(int number) {
    if (number < 0) {
      return 0;
    }
    if (number < 1 || number > Chart.RANGE_COUNT) {
      throw new IllegalArgumentException("range "+number);
    }
    return number-1;
  }

  // ---------------------------------------------------------------- bar, line and pie

  /**
   * The bar chart's label names are its names for the sample label settings.
   */
  private void addBarParameters() {
    alias("barLabels", "sampleLabels");
    alias("barLabelsOn", "sampleLabelsOn");
    alias("barLabelStyle", "sampleLabelStyle");
    alias("barLabelFont", "sampleLabelFont");
    alias("barLabelColors", "sampleLabelColors");
    alias("barLabelAngle", "sampleLabelAngle");
    addBoolean("multiColorOn", BarChart.class, false, BarChart::setMultiColorOn);
    addBoolean("multiSeriesOn", BarChart.class, true, BarChart::setMultiSeriesOn);
    addBoolean("barOutlineOff", BarChart.class, false, (c, off) -> c.setBarOutlineOn(!off));
    addColor("barOutlineColor", BarChart.class, Color.black, BarChart::setBarOutlineColor);
    addChoice("barAlignment", BarChart.class, new String[] { "vertical", "horizontal" }, 
              new int[] { BarChart.VERTICAL, BarChart.HORIZONTAL }, BarChart.VERTICAL, 
              BarChart::setBarAlignment);
    addChoice("barType", BarChart.class, new String[] { "grouped", "stacked" }, 
              new int[] { BarChart.GROUPED, BarChart.STACKED }, BarChart.GROUPED, 
              BarChart::setBarType);
    // NaN gives the bar chart's default width
    add("barWidth", (i, v) -> {
      double width = isBlank(v) ? Double.NaN : Double.parseDouble(v.trim());
      each(BarChart.class, c -> c.setBarWidth(width));
    });
  }

  /**
   * Line settings are "per series" lists; they reach time line and spline charts too, which
   * are line charts.
   */
  private void addLineParameters() {
    ToIntFunction<String> flag = s -> isTrue(s) ? 1 : 0;
    addPerSeries("seriesLineOff", LineChart.class, flag, 0, 
                 (c, s, off) -> c.setSeriesLineOn(s, off == 0));
    addPerSeries("connectedLinesOn", LineChart.class, flag, 0, 
                 (c, s, on) -> c.setConnectedLinesOn(s, on == 1));
    addPerSeries("lineWidth", LineChart.class, Integer::parseInt, 1, LineChart::setLineWidth);
    addPerSeries("lineStroke", LineChart.class, 
                 s -> toChoice(s, new String[] { "solid", "dashed", "dotted" }, 
                               new int[] { LineChart.STROKE_SOLID, LineChart.STROKE_DASHED, 
                                           LineChart.STROKE_DOTTED }, LineChart.STROKE_SOLID),
                 LineChart.STROKE_SOLID, LineChart::setLineStroke);
    addBoolean("stackedOn", LineChart.class, false, LineChart::setStackedOn);
    addPerSeries("sampleHighlightOn", LineChart.class, flag, 0, 
                 (c, s, on) -> c.setSampleHighlightOn(s, on == 1));
    // circle_filled, the line chart's own default marker
    addPerSeries("sampleHighlightStyle", LineChart.class, this::styleOf, 2, 
                 LineChart::setSampleHighlightStyle);
    addPerSeries("sampleHighlightSize", LineChart.class, Integer::parseInt, 6, 
                 LineChart::setSampleHighlightSize);
  }

  private void addPieParameters() {
    addInt("angle", PieChart.class, 0, PieChart::setAngle);
    addInt("depth", PieChart.class, 20, PieChart::setDepth);
    addBoolean("percentLabelsOn", PieChart.class, false, PieChart::setPercentLabelsOn);
    addChoice("percentLabelStyle", PieChart.class, PIE_LABEL_NAMES, PIE_LABEL_STYLES, 
              PieChart.INSIDE, PieChart::setPercentLabelStyle);
    addBoolean("pieLabelsOn", PieChart.class, false, PieChart::setPieLabelsOn);
    addChoice("pieLabelStyle", PieChart.class, PIE_LABEL_NAMES, PIE_LABEL_STYLES, 
              PieChart.OUTSIDE, PieChart::setPieLabelStyle);
    addInt("percentDecimalCount", PieChart.class, 0, PieChart::setPercentDecimalCount);
    addBoolean("sliceSeperatorOn", PieChart.class, true, PieChart::setSliceSeperatorOn);
    addColor("sliceSeperatorColor", PieChart.class, null, PieChart::setSliceSeperatorColor);
    addChoice("selectionStyle", PieChart.class, new String[] { "detached", "outline" }, 
              new int[] { PieChart.SELECTION_DETACHED, PieChart.SELECTION_OUTLINE }, 
              PieChart.SELECTION_DETACHED, PieChart::setSelectionStyle);
    addInt("detachedDistance", PieChart.class, 10, PieChart::setDetachedDistance);
    // detachedSlices is one flag per slice, detachedSlices_N the flag of slice N
    addIndexed("detachedSlices", (i, v) -> {
      boolean[] detached = (i >= 0 || isBlank(v)) ? new boolean[] { toBoolean(v, false) } 
                                                  : getBooleanValues(v);
      each(PieChart.class, c -> {
        if (i >= 0) {
          c.setSliceDetached(i, detached[0]);
        } else {
          c.setSliceDetached(-1, false);
          for (int s = 0; s < detached.length; s++) {
            c.setSliceDetached(s, detached[s]);
          }
        }
      });
    });
    addFont("pieLabelFont", PieChart.class);
    addFont("insideLabelFont", PieChart.class);
    addFont("outsideLabelFont", PieChart.class);
    addFont("pointingLabelFont", PieChart.class);
    // the applet stores the page's insideLabelsColor as insidelabelcolor: every slice (-1)
    addIndexed("insideLabelColor", (i, v) -> {
      Color color = toColor(v, null);
      each(PieChart.class, c -> c.setInsideLabelColor(i, color));
    });
    addIndexed("outsideLabelColor", (i, v) -> {
      Color color = toColor(v, null);
      each(PieChart.class, c -> c.setOutsideLabelColor(i, color));
    });
    addIndexed("pointingLabelColor", (i, v) -> {
      Color color = toColor(v, null);
      each(PieChart.class, c -> c.setPointingLabelColor(i, color));
    });
    addBoolean("pieRotationOn", PieChart.class, false, PieChart::setPieRotationOn);
  }

  // ---------------------------------------------------------------- overlays and images

  /**
   * "overlay" (or "overlay0", "overlay1", ...) with bar, line, spline or pie draws that chart
   * over theChart. A loader the applet registered for the name, that of its overlay applet, is
   * used when its type matches; otherwise one is made here, for spline the extension loader that
   * creates a SplineChart. A blank value removes the overlay. Other types are ignored: the applet
   * has printed "Invalid overlay" for them.
   */
  private void setOverlay(String name, String value) {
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
      overlayLoaders.remove(name);
    } else if (Arrays.asList(OVERLAY_TYPES).contains(value.trim().toLowerCase())) {
      String type = value.trim().toLowerCase();
      ChartDataLoader overlay = getOverlayDataLoader(name);
      if (overlay == null || !type.equals(overlay.chartType)) {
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
        theChart.setOverlay(name, overlay.theChart);
      }
    }
  }

  /**
   * The loader of overlay name, such as "overlay" or "overlay1", or null.
   */
  public ChartDataLoader getOverlayDataLoader(String name) {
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
    String imageKey = (image != null) ? key : null;
    if (key.equalsIgnoreCase("gridimage")) {
      all(c -> {
        c.addImage(key, image);
        c.setGridImage(imageKey);
      });
    } else if (key.toLowerCase().startsWith("legendimage_") && a(key) >= 0) {
      all(c -> {
        c.addImage(key, image);
        c.setLegendImage(a(key), imageKey);
      });
    }
  }

  /**
   * Clears the free label tables and the overlays and puts the label delimiter back to ",";
   * the charts themselves are reset by the applet.
   */
  public void reset() {
    if (theChart != null) {
      for (Enumeration e = overlayLoaders.keys(); e.hasMoreElements(); ) {
        theChart.setOverlay((String)e.nextElement(), null);
      }
    }
    overlayLoaders.clear();
    labelTexts.clear();
    labelURLs.clear();
    labelTargets.clear();
    a.clear();
    _fldbyte.clear();
    _fldbyte.put("urltarget", DEFAULT_URL_TARGET);
    labelDelimiter = ",";
  }

  // ---------------------------------------------------------------- reading values

  private static boolean isBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  /** Only "true", in any case, is true. */
  private static boolean isTrue(String value) {
    return value != null && value.trim().equalsIgnoreCase("true");
  }

  private static boolean toBoolean(String value, boolean def) {
    return isBlank(value) ? def : isTrue(value);
  }

  private static int toInt(String value, int def) {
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
    if (color == null) {
      throw new IllegalArgumentException(value);
    }
    return color;
  }

  private static int toChoice(String value, String[] words, int[] codes, int def) {
    if (isBlank(value)) {
      return def;
    }
    int i = Arrays.asList(words).indexOf(value.trim().toLowerCase());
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

  private static void putOrRemove(Hashtable table, Object key, Object value) {
    if (key == null) {
      return;
    }
    if (value == null) {
      table.remove(key);
    } else {
      table.put(key, value);
    }
  }

  // ---------------------------------------------------------------- public helpers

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
    if (hex.matches("[0-9a-fA-F]{6}")) {
      return new Color(Integer.parseInt(hex, 16));
    }
    String name = color.replace("_", "");
    Field[] fields = Color.class.getFields();
    for (int i = 0; i < fields.length; i++) {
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
    return (line == null) ? null : line.replace("\\n", "\n");
  }

  /**
   * The number after the last "_" of a key: "url_2_5" gives 5. -1 when there is none.
   */
  public static int a(String key) {
    int split = (key == null) ? -1 : key.lastIndexOf('_');
    if (split < 0) {
      return -1;
    }
    try {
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
    int i = Arrays.asList(STYLE_NAMES).indexOf(style.trim().toLowerCase());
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
      int styleIndex = Arrays.asList(FONT_STYLE_NAMES).indexOf(fields[i].toLowerCase());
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
          size = defaultSize;
        }
      }
    }
    return new Font(name, style, size > 0 ? size : defaultSize);
  }
}
