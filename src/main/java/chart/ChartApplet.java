/*
 * Builds a bar, line or pie chart from applet PARAM values, and a time line, spline or plotter
 * chart when the extension classes load by reflection, then keeps it refreshed and links samples
 * to URLs. The constructor creates the three standard charts, which share one ChartData, and a
 * ChartDataLoader that holds references to them. init swaps in any custom chart classes and places
 * each chart in its own NonFlickerPanel unless double buffering is off. It then gathers parameters
 * from an optional "name=value" file and from the applet into one table of lowercase keys. The
 * table goes both to the loader and to setParameters, which handles URL, image, refresh and data
 * keys itself. Overlay sub-applets read their parameters through this applet with a name prefix.
 * start and stop run and end the background refresh and data-reload threads.
 */
package chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The ChartApplet class uses the chart package for displaying bar, line
 * and pie charts. To configure the ChartApplet use a &#60;APPLET&#62; tag
 * with PARAM tags in the HTML document, for example:
 * <pre>
 * <applet code=chart.ChartApplet.class
 *  name="barChart" width=600 height=400>
 *  <param name="chart" value="bar">
 *  <param name="sampleCount" value="3">
 *  <param name="sampleValues" value="1255, 1800, 1935">
 *  <param name="sampleLabels" value="First, Second, Third">
 *  <param name="valueLabelsOn" value="true">
 *  <param name="sampleLabelsOn" value="true">
 * </applet>
 * </pre>
 */

public class ChartApplet extends Applet implements ItemListener,
                                                   MouseListener, 
                                                   MouseMotionListener {
  // these parameters are handled by the chart package and the ChartApplet.
  private static final String[] SAMPLE_PARAMETERS = new String[] {
    "seriesCount", "sampleValues", "chartTitle", "sampleColors", 
    "legendColors", "valueLabelsOn", "valueLabelAngle", "valueLabelPrefix",
    "valueLabelPostfix", "valueLabelStyle","valueLabelFont", "valueLabelColors", 
    "legendOn", "labelDelimiter", "sampleLabels", "sampleLabelColors", 
    "sampleLabelsOn","sampleLabelStyle", "sampleLabelFont", "seriesLabels", 
    "seriesLabelsOn", "seriesLabelStyle", "seriesLabelColors", "legendPosition", 
    "legendColumns", "automaticRefreshTime", "background", "foreground", 
    "gridImage", "chartBackground", "chartForeground", "titleFont", "font", 
    "legendFont", "3DModeOn", "3DDepth", "legendLabels", "graphInsets",
    "gridAdjustmentOn", "valueLinesOn", "maxValueLineCount","sampleAxisRange",
    "defaultGridLinesOn", "gridLines", "gridLinesColor", "defaultGridLinesColor", 
    "gridLineColors", "valueLinesColor", "rangeLabelFont", "sampleAxisLabel", 
    "sampleAxisLabelFont", "rangeAxisLabelFont", "visibleSamples", 
    "sampleAxisLabelAngle", "barLabelAngle", "sampleLabelAngle",
    "rangeAdjusterPosition", "sampleDecimalCount", "printAsBitmap", 
    "floatingLabelFont", "floatingOnLegendOff", "urlTarget", "label", 
    "sampleScrollerOn", "zoomOn", "sampleLabelSelectionColor", 
    "targetLabelsPosition", "singleClickUrlOn", "thousandsDelimeter", 
    "thousandsDelimiter", "locale", "data", "dataInterval", "displayVersion"
  };
  /**
   * Copied into the parameter table only when chartType is "bar".
   */
  private static final String[] BAR_PARAMETERS = new String[] {
    "barLabels", "barLabelsOn", "barLabelStyle", "barLabelFont", 
    "barLabelColors", "autoLabelSpacingOn", "multiColorOn","multiSeriesOn", 
    "barOutlineOff", "barOutlineColor", "barAlignment", "barType", "barWidth"
  };
  /**
   * Read when chartType is "line", "time_line" or "spline"; "sampleDecimalCount" and
   * "autoLabelSpacingOn" also appear in other lists and are simply stored twice.
   */
  private static final String[] LINE_PARAMETERS = new String[] {
    "sampleDecimalCount", "autoLabelSpacingOn", "seriesLineOff", 
    "connectedLinesOn","lineWidth", "lineStroke", "stackedOn", 
    "sampleHighlightOn", "sampleHighlightStyle", "sampleHighlightSize"};
  /**
   * Read only when chartType is "pie".
   */
  private static final String[] PIE_PARAMETERS = new String[] {
    "angle", "depth", "percentLabelsOn", "percentLabelStyle", "pieLabelsOn", 
    "percentDecimalCount", "sliceSeperatorOn", "sliceSeperatorColor", 
    "selectionStyle","pieLabelFont", "insideLabelFont", "outsideLabelFont", "pieLabelStyle",
    "pointingLabelFont", "detachedDistance", "pieRotationOn"};
  /**
   * Read only for "time_line", in addition to the line parameters.
   */
  private static final String[] TIME_PARAMETERS = new String[] {
    "timeFormatInputLocale", "timeFormatInput", "timeFormatOut", "lowerTime", 
    "upperTime", "timeScale", "autoTimeLabelsOn", "timeLabels"};
  /**
   * Read only when chartType is "plotter"; names are lowercased before lookup, so their case here
   * does not matter.
   */
  private static final String[] PLOTTER_PARAMETERS = new String[] {
    "plots", "XUpperRange", "YUpperRange", "XLowerRange", "YLowerRange", 
    "XRangeDecimalCount", "YRangeDecimalCount", "XAxisOn", "YAxisOn",
    "XAxisColor", "YAxisColor", "rangeOn", "rangeColor", "rangeAdjusterOn_right",
    "rangeAdjusterOn_bottom", "rangeAxisLabel_right", "rangeAxisLabel_left",
    "rangeAxisLabel_top", "rangeAxisLabel_bottom", "rangeAxisLabelAngle_right",
    "rangeAxisLabelAngle_left", "rangeAxisLabelAngle_top", "rangeAxisLabelAngle_bottom",
    "XValueLinesOn", "YValueLinesOn", "XValueLinesColor", "YValueLinesColor",
    "XMaxValueLineCount", "YMaxValueLineCount", "plotSize", "plotStyle",
    "lineWidth", "connectedLinesOn", "legendOn", "legendLabels", "legendColors",
    "legendPosition", "legendColumns", "seriesColors", "XValueLabelsOn",
    "YValueLabelsOn", "valueLabelStyle", "seriesLabels", "seriesLabelsOn",
    "sereisLabelStyle", "seriesLabelColors", "seriesLabelFont", "XValueLabelPrefix",
    "XValueLabelPostfix", "YValueLabelPrefix", "YValueLabelPostfix",
    "XValueDecimalCount", "YValueDecimalCount", "floatingOnLegendOff",
    "chartTitle", "titleFont", "gridImage", "plotImage", "graphInsets",
    "gridAdjustmenton", "locale", "thousandsDelimiter", "rangelabelfont"};
 
  /**
   * setParameters passes a key to setParameter only when it starts with one of these prefixes, and
   * stops at the first match. Matching is by prefix, so "url" also catches "url_0_1" and
   * "urltarget_2", and "data" also catches "datainterval"; setParameter tells them apart. All
   * other keys reach the chart only through the data loader.
   */
  private static final String[] SETTABLE_PREFIXES = new String[] {             
    "automaticrefreshtime", "urltarget", "url", "singleclickurlon", 
    "legendimage_", "plotimage", "gridimage", "samplehighlightimage", 
    "data", "datainterval"
  };
  /**
   * Each entry gets a series index appended, from 0 up to seriesCountRead - 1, for example
   * "samplevalues_0" and "samplevalues_1" when seriesCount is 2.
   */
  private static final String[] SERIES_PARAMETERS = new String[] {
    "samplevalues_", "valuelabelprefix_", "valuelabelpostfix_", "seriesrange_",
    "valuelabelson_", "sampledecimalcount_"
  };
  /**
   * Each name is read bare and with the suffixes "_1" through "_25", for example "rangestep" and
   * "rangestep_3".
   */
  private static final String[] RANGE_PARAMETERS = new String[] {
    "rangeon", "rangecolor", "rangeposition", "rangedecimalcount", "rangelabelsoff",
    "rangelabelprefix", "rangelabelpostfix", "rangeaxislabel", "rangeaxislabelangle",
    "rangeadjusted", "rangestep", "range", "lowerrange", "rangeadjusteron"
  };
  private static final String[] RANGE_STEP_PARAMETERS = new String[] {                                        
    "rangestep", "range", "lowerrange", "rangeadjusteron"
  }; 
  /**
   * Holds the chart picked from the type before the loader's setChart runs; the constructor
   * compares the two to see whether the loader supplied a different chart.
   */
  public Chart chart_2;
  public BarChart barChart;  
  public LineChart lineChart;
  public PieChart pieChart;
  public Chart theChart; // currently visible chart
  /**
   * Set only when the "chart" parameter switches to "plotter" and the extension class loads;
   * print, doLayout and the refresh thread use it instead of theChart in that mode.
   */
  public Component plotterChart;
  /**
   * Chooses which type-specific parameter lists loadParameters reads, and which chart the threads
   * and layout work on.
   */
  String chartType;
  /**
   * Default delimiter for getStringValues; reset restores it to a comma.
   */
  protected String labelDelimiter = ",";
  /**
   * When set, parameters, the document base and the applet context are all taken from this applet
   * instead of from the browser.
   */
  private Applet parentApplet;
  /**
   * Overlay sub-applets keyed by their lowercased parameter name, such as "overlay" or "overlay2".
   */
  private Hashtable overlayApplets;
  /**
   * Value of the "data" parameter; the data thread rereads this location every interval.
   */
  private String dataUrl;
  /**
   * Reload interval in seconds; the data thread sleeps 1000 times this value, and start launches
   * that thread only when it is above zero.
   */
  private int dataInterval;
  private boolean dataIntervalReset;
  /**
   * Each thread loops only while its field still points at it, so stop ends a loop by clearing the
   * field.
   */
  private Thread dataThread; 
  private Thread refreshThread;
  private static final int MODE_REFRESH = 0;
  private static final int MODE_DATA = 1;
  
  private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
  private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);  
  /**
   * Bounds every per-sample parameter loop; taken from sampleCount or, if that is missing, from
   * the longest sampleValues list read.
   */
  protected int sampleCountRead;
  /**
   * Bounds every per-series parameter loop; defaults to 1.
   */
  protected int seriesCountRead;
  /**
   * Prepended to every key in getParameter, for example "overlay1_" for an overlay sub-applet.
   */
  private String parameterPrefix;
  private double[] rangeValues;
  /**
   * Milliseconds between automatic repaints; one hour unless set, and never below 100 once parsed.
   */
  private int automaticRefreshTime;
  /**
   * Maps keys such as "url", "url_2" or "url_1_2" to a URL, or to the raw string when it cannot be
   * turned into one, as with "javascript:" links.
   */
  private Hashtable urlMap;
  /**
   * Link target frames under keys that mirror urlMap; the "urltarget" entry defaults to "_self".
   */
  private Hashtable urlTargets;
  private boolean singleClickUrlOn;
  /**
   * lastSampleIndex, lastSeries and lastClickTime remember the previous selection so that a second
   * selection of the same sample within DOUBLE_CLICK_MILLIS counts as a double click.
   */
  private int lastSampleIndex;
  private int lastSeries;
  private long lastClickTime;
  private boolean doubleBufferingOff;
  private static final int DOUBLE_CLICK_MILLIS = 350;
  /**
   * Once true, the lengths of sampleValues lists no longer raise sampleCountRead; only reset
   * clears it.
   */
  private boolean sampleCountGiven; 
  public ChartDataLoader dataLoader;  
  /**
   * These panels exist only when double buffering is on; destroy releases them.
   */
  private NonFlickerPanel barPanel;  
  private NonFlickerPanel linePanel;  
  private NonFlickerPanel piePanel;  

  /**
   * Constructs the ChartApplet, the default is a bar chart.
   * 
   */
  
  public ChartApplet() {
    this("bar");
  }

  /**
   * Constructs the ChartApplet for the specified chart type.
   * 
   * @param chartType the chart type, such as "bar", "line" or "pie"
   */
  
  public ChartApplet(String chartType) {
    this.chartType = chartType;
    this.rangeValues = new double[25];
    this.urlMap = new Hashtable();
    this.urlTargets = new Hashtable();
    this.urlTargets.put("urltarget", "_self");
    this.overlayApplets = new Hashtable();
    // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
    this.automaticRefreshTime = 60 * 60 * 1000;
    this.lastSampleIndex = -1;
    this.lastSeries = -1;
    // All three charts are built up front and report selections, clicks and moves to this applet,
    // so a later "chart" switch only changes which one is visible.
    this.barChart = new BarChart();
    this.lineChart = new LineChart();
    this.pieChart = new PieChart();
    this.barChart.addItemListener(this);
    this.lineChart.addItemListener(this);
    this.pieChart.addItemListener(this);
    this.barChart.addMouseListener(this);
    this.lineChart.addMouseListener(this);
    this.pieChart.addMouseListener(this);
    this.barChart.addMouseMotionListener(this);
    this.lineChart.addMouseMotionListener(this);
    this.pieChart.addMouseMotionListener(this);
    // Any type other than "line" or "pie" starts from the bar chart.
    this.theChart = barChart;
    if (chartType.equals("line")) {
      this.theChart = lineChart;
    } else if (chartType.equals("pie")) {
      this.theChart = pieChart;
    } else if (chartType.equals("time_line") || chartType.equals("spline") || 
               chartType.equals("plotter")) {
      // The extension loader created here makes the time line or spline chart below.
      this.dataLoader = createDataLoader();
    }
    chart_2 = theChart;
    // The line and pie charts share the bar chart's data, so switching the chart type keeps the
    // same samples.
    ChartData data = barChart.getChartData();
    if (data != null) {
      lineChart.setChartData(data);
      pieChart.setChartData(data);
    }    
    // The loader is null here when the extension failed or was never requested. A plotter always
    // starts with a plain loader; setParameter("chart", "plotter") later installs a fresh
    // extension loader.
    if (dataLoader == null || chartType.equals("plotter")) {
      dataLoader = new ChartDataLoader();
    }
    dataLoader.setChartType(chartType);    
    dataLoader.barChart = barChart;
    dataLoader.lineChart = lineChart;
    dataLoader.pieChart = pieChart;
    // The loader may hand back a different chart than the one given, as it can for the extension
    // types; that chart is then treated as the line chart.
    theChart = (Chart)dataLoader.setChart(theChart);
    // A replacement chart is registered only for item events here; init later gives any chart the
    // loader does not hold all three listeners.
    if (theChart != chart_2) {
      lineChart = (LineChart)theChart;
      lineChart.addItemListener(this);
    }
    // With no layout manager, doLayout alone sizes the chart to fill the applet.
    this.setLayout(null);
  }

  /**
   * Resets the Chart to the state before loading values has occurred.
   * 
   */
  
  public void reset() {
    // Clears all click links and overlays so that a reload can fill them again from scratch; the
    // base "urltarget" entry is put back right after.
    this.urlMap.clear();
    this.urlTargets.clear();
    this.urlTargets.put("urltarget", "_self");
    this.lastSampleIndex = -1;
    this.lastSeries = -1;
    this.overlayApplets.clear();
    this.sampleCountGiven = false;
    // All 25 slots go to -1.
    for (int i = 0; i < 25; i++) {
      this.rangeValues[i] = -1;
    }
    this.labelDelimiter = ",";
    this.singleClickUrlOn = false;
    this.barChart.reset();
    this.lineChart.reset();
    this.pieChart.reset();
    // Runs last, after the three charts, so the loader is cleared after its charts.
    this.dataLoader.reset();
  }

  /**
   * Makes an instance of the named class as the chart for the given type, or returns the current
   * default chart of that type when no name is given or the class cannot be loaded, built or cast.
   */
  protected Chart createChart(String type, String className) {
    Chart newChart = null;
    // make sure that we have a value, otherwise return the default
    if ((className == null) || className.equals("")) {
      System.out.println("invalid chartClass parameter");    
      if (type.equals("bar")) {
        return barChart;
      } else if (type.equals("line")) {
        return lineChart;
      } else if (type.equals("pie")) {
        return pieChart;
      }
    }
    // try to create the class and cast it to the correct type. 
    // if we fail then return the correct default
    try {
      Class c = Class.forName(className);
      if (type.equals("bar")) {
        // The cast throws ClassCastException when the class does not extend the expected chart
        // type; the handler below reports which base class was needed.
        newChart = (BarChart)c.newInstance(); 
        return (BarChart)newChart;
      } else if (type.equals("line")) {
        newChart = (LineChart)c.newInstance();          
        return (LineChart)newChart;
      } else if (type.equals("pie")) {
        newChart = (PieChart)c.newInstance();          
        return (PieChart)newChart;
      }
    } catch (ClassNotFoundException e) {
      System.out.println("Class not found: "+className);
    } catch (InstantiationException e) {
      System.out.println("Could not create an instance of the class: "+
                         className);
    } catch (IllegalAccessException e) {
      System.out.println("Illegal access, could not create an instance "
                         +"of class: "+className);
    } catch (ClassCastException e) {
      String baseClass = "chart.BarChart"; 
      if (type.equals("line")) {
        baseClass = "chart.LineChart";
      } else if (type.equals("pie")) {
        baseClass = "chart.PieChart";
      }
      System.out.println("The class "+className+", does not extend from "+
                         baseClass+" and therefore could not be used as a "+
                         type+" chart");
    }      
    // no chart could be created, so we return the default chart
    if (type.equals("line")) {
      return lineChart;
    } else if (type.equals("pie")) {
      return pieChart;
    }
    return barChart;
  }
  
  /**
   * Returns an instance of the extension loader, or null when the class is missing, cannot be
   * created, is not a ChartDataLoader, or throws anything at all; callers test for null and fall
   * back to the plain loader.
   */
  static ChartDataLoader createDataLoader() {
    ChartDataLoader dataLoaderExt = null;
    try {
      Class c = Class.forName("chart.ext.ChartDataLoaderExt");
      if (c  != null) {
        Object o = c.newInstance();
        if (o instanceof ChartDataLoader)  {
          dataLoaderExt = (ChartDataLoader)o;
        } else {
          System.out.println("Could not create class chart.ext.ChartDataLoaderExt");
        }
      }
    } catch (ClassNotFoundException exe) {
      System.out.println("chart.ext.ChartDataLoaderExt class not found.");

    } catch (InstantiationException e) {
      System.out.println("Could not instantiate chart.ext.ChartDataLoaderExt.");
      System.out.println(e.getMessage());
    } catch (IllegalAccessException e) {
      System.out.println("Could not instantiate chart.ext.ChartDataLoaderExt.");
      System.out.println(e.getMessage());
    } catch (Throwable t) {
      System.out.println("Could not create chart.ext.ChartDataLoaderExt, we keep running anyway");
      System.out.println(t.getMessage());
    }
    return dataLoaderExt;
  }
  
  /**
   * Initializes the dataLoader and add the theChart 
   * to the applet component. 
   * 
   */
  
  public void init() {
    // The "chart" parameter only decides here which generic chartClass replacement applies; the
    // visible chart is switched to it later through setParameter.
    String customChart = getParameter("chart");
    if(customChart == null) {
      customChart = chartType;
    }
    String className = getParameter("chartClass");    
    if(className != null) {      
      if (customChart.equals("bar")) {
        this.barChart = (BarChart)createChart("bar", className);
      } else if (customChart.equals("line")) {
        this.lineChart = (LineChart)createChart("line", className);
      } else if (customChart.equals("pie")) {
        this.pieChart = (PieChart)createChart("pie", className);
      }
    }
    // The type-specific chartClass parameters come after the generic one, so they win when both
    // name the same type.
    className = getParameter("chartClass_bar");
    if (className != null) {
      this.barChart = (BarChart)createChart("bar", className);
    }
    className = getParameter("chartClass_line");
    if (className != null) {
      this.lineChart = (LineChart)createChart("line", className);
    }    
    className = getParameter("chartClass_pie");
    if (className != null) {
      this.pieChart = (PieChart)createChart("pie", className);
    }
    // Charts made from chartClass get this applet's listeners and go to the data loader.
    Chart[] charts = { barChart, lineChart, pieChart };
    Chart[] loaderCharts = { dataLoader.barChart, dataLoader.lineChart, dataLoader.pieChart };
    for (int i = 0; i < charts.length; i++) {
      // The loader still holds the charts made in the constructor, so only charts replaced from a
      // chartClass differ from them and need the listeners.
      if (charts[i] != loaderCharts[i]) {
        charts[i].addItemListener(this);
        charts[i].addMouseListener(this);
        charts[i].addMouseMotionListener(this);
      }
    }
    dataLoader.barChart = barChart;
    dataLoader.lineChart = lineChart;
    dataLoader.pieChart = pieChart;
    // Repainting stays off while parameters are applied and is turned back on at the end of init;
    // this still refers to the chart chosen in the constructor.
    this.theChart.setAutomaticRepaintOn(false);
    this.theChart = barChart;
    if(chartType.equals("line")) {
      this.theChart = lineChart;
    } else if(chartType.equals("pie")) {
      this.theChart = pieChart;
    }
    chart_2 = theChart;
    dataLoader.setChart(theChart);
    // Custom chart instances start without the shared data, so it is passed on again here.
    ChartData data = barChart.getChartData();
    if (data != null) {
      lineChart.setChartData(data);
      pieChart.setChartData(data);
    }    
    // Only the exact value "true" turns double buffering off.
    String dbOff = getParameter("doubleBufferingOff");
    if (dbOff != null && dbOff.equals("true")) {
      doubleBufferingOff = true;
    }    
    // Charts are added directly to the applet, and all but the current one are hidden.
    if (doubleBufferingOff) {
      this.add(barChart);
      this.add(lineChart);
      this.add(pieChart);
      barChart.setVisible(false);
      lineChart.setVisible(false);
      pieChart.setVisible(false);
      theChart.setVisible(true);
    } else {
      // Each chart sits in its own NonFlickerPanel, so visibility is toggled on the panel rather
      // than on the chart.
      this.barPanel = new NonFlickerPanel(null);      
      this.linePanel = new NonFlickerPanel(null);      
      this.piePanel = new NonFlickerPanel(null);
      this.barPanel.add(barChart);
      this.linePanel.add(lineChart);
      this.piePanel.add(pieChart);
      this.add(barPanel);
      this.add(linePanel);
      this.add(piePanel);
      barChart.getParent().setVisible(false);
      lineChart.getParent().setVisible(false);
      pieChart.getParent().setVisible(false);
      theChart.getParent().setVisible(true);
    }
    // Must follow the component setup, because switching charts toggles the visibility of the
    // chart or its parent panel. Nothing happens when the value is missing or equals the current
    // type.
    setParameter("chart", getParameter("chart"));
    // Clears links, overlays and counters before any parameter is loaded.
    reset();
    // Overlays are created and filled before the main parameters are read.
    applyOverlayParameters();
    Hashtable params = new Hashtable();   
    if (getParameter("data") != null) {
      loadURLParameters(getParameter("data"), params);
    }
    // loadParameters overwrites the "data" key with the applet's own "data" value, so any "data"
    // entry read from the file is saved and put back. For all other keys the applet parameters
    // override the file.
    String dataValue = (String)params.get("data");
    loadParameters(params);
    if (dataValue != null) {
      params.put("data", dataValue);      
    }
    // The loader gets every key, while setParameters acts only on the settable prefixes.
    dataLoader.setParameters(params);
    this.setParameters(params);    
    theChart.setAutomaticRepaintOn(true);
  }
  
  /**
   * Creates and fills overlay sub-applets for "overlay", "overlay0" and then "overlay1",
   * "overlay2" and so on, stopping at the first missing number; for example, with overlay1 and
   * overlay3 only overlay1 is used. Each overlay reads its own prefixed parameters through this
   * applet and passes them to its loader, which this applet's loader tracks by name.
   */
  private void applyOverlayParameters() {
    if (getParameter("overlay") != null) {
      // setParameter creates the sub-applet and registers its loader; nothing is created when an
      // overlay of that name already exists.
      setParameter("overlay", getParameter("overlay"));
      ChartApplet overlay = (ChartApplet)overlayApplets.get("overlay");
      if (overlay != null) {
        Hashtable ltable = new Hashtable();
        overlay.loadParameters(ltable);
        ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader("overlay");
        overlayLoader.setParameters(ltable);
        overlay.setParameters(ltable);
      }
    }
    if (getParameter("overlay0") != null) {
      setParameter("overlay0", getParameter("overlay0"));
      ChartApplet overlay = (ChartApplet)overlayApplets.get("overlay0");
      if (overlay != null) {
        Hashtable ltable = new Hashtable();
        overlay.loadParameters(ltable);
        ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader("overlay0");
        overlayLoader.setParameters(ltable);
        overlay.setParameters(ltable);
      }
    }    
    for (int i = 1; getParameter("overlay"+i) != null; i++) {
      setParameter("overlay"+i, getParameter("overlay"+i));
      ChartApplet overlay = 
      (ChartApplet)overlayApplets.get("overlay"+i);
      if (overlay != null) {
        Hashtable ltable = new Hashtable();
        overlay.loadParameters(ltable);
        ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader("overlay"+i);
        overlayLoader.setParameters(ltable);
        overlay.setParameters(ltable);
      }
    }
    
  }
  
  /**
   * Loads parameters from the Applet into the Hashtable
   * 
   * @param params The parameters that are defined in this Applet
   */
  
  public void loadParameters(Hashtable params) {
    // Fills the table with every parameter this chart type uses, under lowercase keys; values that
    // are missing or blank are left out.
    if (params == null) {
      return;
    }
    // Recomputed on every call, from an explicit sampleCount or from the longest value list found.
    this.sampleCountRead = 0;
    // A sampleCount that does not parse is logged and leaves the count at 0, with sampleCountGiven
    // unchanged.
    if (this.getParameter("sampleCount") != null) {
      String sampleCount = this.getParameter("sampleCount");
      try {        
        this.sampleCountRead = Integer.parseInt(sampleCount);
        this.sampleCountGiven = true;        
        params.put("samplecount", sampleCount);        
      } catch (NumberFormatException e) {
        System.out.println("Invalid sampleCount: "+sampleCount);
      }
    }
    for (int i = 0; i < SAMPLE_PARAMETERS.length; i++) {
      String key = SAMPLE_PARAMETERS[i].toLowerCase();
      String value = this.getParameter(key);
      // Blank values are skipped, except a single tab character, which lets a tab be given as a
      // delimiter even though trimming would empty it.
      if ((value != null) && 
          (value.trim().length() > 0) || (value != null && value.equals("\t"))) {
        params.put(key, value);
        try {     
          // Without an explicit sampleCount, the number of parsed values raises the count; for
          // example "1, 2, 3" gives at least 3. Parse errors are ignored here and left to the
          // loader.
          if (!sampleCountGiven && key.equalsIgnoreCase("sampleValues")) {
            Double[] values = ChartApplet.getDoubleValues(value); 
            this.sampleCountRead = Math.max(values == null ? 0 : values.length,
                                            this.sampleCountRead);
          }
        } catch (NumberFormatException e) { 
        }
      }
    }
    // Stays 1 when seriesCount is missing or not a number.
    this.seriesCountRead = 1;
    if (params.containsKey("seriescount")) {
      try {
        this.seriesCountRead = 
          Integer.parseInt((String)params.get("seriescount"));
      } catch (NumberFormatException e) { 
      }
      
    }
    // The longest series list also raises sampleCountRead; for example samplevalues_0 with 4
    // values and samplevalues_1 with 6 values give 6.
    for (int i = 0; i < SERIES_PARAMETERS.length; i++) {      
      for (int j = 0; j < this.seriesCountRead; j++) {
        String key = SERIES_PARAMETERS[i]+j;
        key = key.toLowerCase();
        String value = this.getParameter(key);
        if ((value != null) && (value.trim().length() > 0)) {
          params.put(key, value);
          if (!sampleCountGiven && (key.startsWith("samplevalues"))) {
            Double[] values = ChartApplet.getDoubleValues(value);
            this.sampleCountRead = Math.max(values == null ? 0 : values.length, 
                                            this.sampleCountRead);
          }
        }
      }
    }

    // add target value lines
    String tvkey = "targetvalueline_0";
    String tvValue = this.getParameter(tvkey);    
    int tvIndex = 0;
    // Target value lines are read in order from index 0 and stop at the first missing or empty
    // one, so a gap ends the list.
    while (tvValue != null && tvValue.length() > 0) {
      tvkey = "targetvalueline_"+tvIndex;
      params.put(tvkey, tvValue);
      tvIndex++;
      tvkey = "targetvalueline_"+tvIndex;
      tvValue = this.getParameter(tvkey); 
    }  
    
    // Legend images are probed for indexes 0 to 99, and gaps are allowed.
    for (int i = 0; i < 100; i++) {
      String iKey = "legendimage_"+i;
      if (this.getParameter(iKey) != null) {
        String iValue = this.getParameter(iKey);
        params.put(iKey, iValue);
      }
    }    

    if (this.getParameter("url") != null) {
      params.put("url", this.getParameter("url"));
    }    
    if (this.getParameter("urltarget") != null) {
      params.put("urltarget", this.getParameter("urltarget"));
    }
    // Single-index links may refer to either a series or a sample, so the loop runs to the larger
    // count; with 2 series and 5 samples it reads url_0 to url_4.
    int maxCount = Math.max(this.seriesCountRead, this.sampleCountRead);       
    for (int i = 0; i < maxCount; i++) { 
      String iKey = "url_"+i;      
      if (this.getParameter(iKey) != null) {
        params.put(iKey, this.getParameter(iKey));
      }
      iKey = "urltarget_"+i;      
      if (this.getParameter(iKey) != null) {
        params.put(iKey, this.getParameter(iKey));
      }
    }
    // Per-point links: url_s_j for each series s and sample j, with an optional target for each.
    for (int i = 0; i < this.seriesCountRead; i++) {
      for (int j = 0; j < this.sampleCountRead; j++) {
        String iKey = "url_"+i+"_"+j; 
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }    
        iKey = "urltarget_"+i+"_"+j; 
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }    
      }
    }
    // add multiple labels
    int multipleLabelIndex = 0;      
    String multipleLabelkey = "label_0";
    String multipleLabelURLkey = "labelURL_0";
    String multipleLabelURLTargetkey = "labelURLTarget_0";
    String multipleLabelValue = this.getParameter(multipleLabelkey);
    String multipleLabelURL = this.getParameter(multipleLabelURLkey);
    String multipleLabelURLTarget = this.getParameter(multipleLabelURLTargetkey);
    // Labels are read in order from label_0 and stop at the first missing or empty one. A label's
    // URL is stored only when present, and its target only together with a URL; the stored keys
    // are lowercase.
    while (multipleLabelValue != null && multipleLabelValue.length() > 0) {
      params.put("label_"+multipleLabelIndex, multipleLabelValue);
      if (multipleLabelURL != null && multipleLabelURL.length() > 0) {
        params.put("labelurl_"+multipleLabelIndex, multipleLabelURL);
        if (multipleLabelURLTarget != null && multipleLabelURLTarget.length() > 0) {
          params.put("labelurltarget_"+multipleLabelIndex, multipleLabelURLTarget);
        }
      }
      multipleLabelIndex++;
      multipleLabelValue = this.getParameter("label_"+multipleLabelIndex);
      multipleLabelURL = this.getParameter("labelURL_"+multipleLabelIndex);
      multipleLabelURLTarget = this.getParameter("labelURLTarget_"+multipleLabelIndex);
    }
    // chartType may already have been changed by the "chart" parameter, so the lists follow the
    // type actually shown.
    if (chartType.equals("bar") && params != null) {
      for (int i = 0; i < BAR_PARAMETERS.length; i++) {
        String key = BAR_PARAMETERS[i].toLowerCase();
        String value = this.getParameter(key);
        if ((value != null) && (value.trim().length() > 0)) {
          params.put(key, value);
        }
      }
    }

    boolean isLine = chartType.equals("line") || chartType.equals("time_line") 
                    || chartType.equals("spline");
    if (isLine && params != null) {
      for (int i = 0; i < LINE_PARAMETERS.length; i++) {
        String key = LINE_PARAMETERS[i].toLowerCase();
        String value = this.getParameter(key);
        if ((value != null) && (value.trim().length() > 0)) {
          params.put(key, value);
        }
      }  
      // Highlight images can be given once, per series (samplehighlightimage_s) or per point
      // (samplehighlightimage_s_j).
      if (this.getParameter("sampleHighlightImage") != null) {
        params.put("samplehighlightimage", this.getParameter("samplehighlightimage"));
      }    
      for (int i = 0; i < this.seriesCountRead; i++) {
        String ikey = "samplehighlightimage_"+i;
        if (this.getParameter(ikey) != null) {
          params.put(ikey, this.getParameter(ikey));
        }        
      }
      for (int i = 0; i < this.seriesCountRead; i++) {
        for (int j = 0; j < this.sampleCountRead; j++) {
          String ijkey = "samplehighlightimage_"+i+"_"+j; 
          if (this.getParameter(ijkey) != null) {
            params.put(ijkey, this.getParameter(ijkey));
          }    
        }
      }
    
      if (chartType.equals("time_line") && params != null) {
        for (int i = 0; i < TIME_PARAMETERS.length; i++) {
          String key = TIME_PARAMETERS[i].toLowerCase();
          String value = this.getParameter(key);
          if ((value != null) && (value.trim().length() > 0)) {
            params.put(key, value);
          }
        }
        for (int i = 0; i < this.seriesCountRead; i++) {
          String ikey = "timeplots_"+i;
          if (this.getParameter(ikey) != null) {
            params.put(ikey, this.getParameter(ikey));
          }        
        }
      }
    }

    if (chartType.equals("pie")) {    
      if (params != null) {
        for (int i = 0; i < PIE_PARAMETERS.length; i++) {
          String key = PIE_PARAMETERS[i].toLowerCase();
          String value = this.getParameter(key);
          if ((value != null) && (value.trim().length() > 0)) {
            params.put(key, value);
          }
        }
      }
      if (this.getParameter("detachedSlices") != null) {
        params.put("detachedslices", this.getParameter("detachedSlices"));
      }
      // The slices are the samples of the first series, so one index is read per sample.
      int detachedCount = this.sampleCountRead;
      for (int i = 0; i < detachedCount; i++) {
        String dMarker = "detachedslices_"+i;
        if (this.getParameter(dMarker) != null) {
          params.put(dMarker, this.getParameter(dMarker));
        }
      }
      
      // The applet parameter is named "insideLabelsColor" but is stored under the singular key
      // "insidelabelcolor"; the outside and pointing colours follow the same pattern below.
      if (this.getParameter("insideLabelsColor") != null) {
        params.put("insidelabelcolor", this.getParameter("insideLabelsColor"));
      }
      for (int i = 0; i < detachedCount; i++) {
        String iKey = "insidelabelcolor_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }
      
      if (this.getParameter("outsideLabelsColor") != null) {
        params.put("outsidelabelcolor", this.getParameter("outsideLabelsColor"));
      }
      
      for (int i = 0; i < detachedCount; i++) {
        String iKey = "outsidelabelcolor_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }
      
      if (this.getParameter("pointingLabelsColor") != null) {
        params.put("pointinglabelcolor", this.getParameter("pointingLabelsColor"));
      } 
      for (int i = 0; i < detachedCount; i++) {
        String iKey = "pointinglabelcolor_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }    
    } // if chartType.equals("pie")

    if (chartType.equals("plotter")) {
      if (params != null) {
        for (int i = 0; i < PLOTTER_PARAMETERS.length; i++) {
          String key = PLOTTER_PARAMETERS[i].toLowerCase();
          String value = this.getParameter(key);
          if ((value != null) && (value.trim().length() > 0)) {
            params.put(key, value);
          }
        }
      }      
      // Plot data and plot size are read per series, up to seriesCountRead.
      for (int i = 0; i < this.seriesCountRead; i++) {
        String iKey = "plots_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
        iKey = "plotSize_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }      
      for (int i = 0; i < this.seriesCountRead; i++) {
        String iKey = "XValueLabelPrefix_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
        iKey = "XValueLabelPostfix_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
        iKey = "YValueLabelPrefix_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
        iKey = "YValueLabelPostfix_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }      
      for (int i = 0; i < this.seriesCountRead; i++) {
        String iKey = "XValueLabelsOn_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
        iKey = "YValueLabelsOn_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }      
      for (int i = 0; i < this.seriesCountRead; i++) {
        String iKey = "XValueDecimalCount_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
        iKey = "YValueDecimalCount_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }      
      for (int i = 0; i < this.seriesCountRead; i++) {
        String iKey = "seriesLabelFont_"+i;
        if (this.getParameter(iKey) != null) {
          params.put(iKey, this.getParameter(iKey));
        }
      }      
      // Legend images 0 to 99 are read again under the same keys, so the earlier values are simply
      // replaced.
      for (int i = 0; i < 100; i++) {
        String iKey = "legendimage_"+i;
        String iValue = this.getParameter(iKey);
        if (iValue != null) {
          params.put(iKey, iValue);
        }
      }    
      for (int j = 0; j < this.seriesCountRead; j++) {
        String iKey = "plotimage_"+j;
        String iValue = this.getParameter(iKey);
        if (iValue != null) {
          params.put(iKey, iValue);
        }
      }
    } 
    // These names are already lowercase; index 0 stands for the bare name, for example "rangeon",
    // and 1 to 25 give "rangeon_1" to "rangeon_25".
    for (int i = 0; i < RANGE_PARAMETERS.length; i++) {      
      for (int j = 0; j <= 25; j++) {      
        String key = RANGE_PARAMETERS[i];        
        if (j > 0) {
          key = key+"_"+j;
        }        
        if (this.getParameter(key) != null) {          
          params.put(key, this.getParameter(key));
        }       
      }
    }
  }

  /**
   * Loads parameters for this Applet from a URL resource into a Hashtable 
   * of name pair values.
   * 
   * @param urlString the URL of the parameter file
   * @param params the hashtable with the parameters
   */
  
  public void loadURLParameters(String urlString, Hashtable params) {
    // A blank location or a null table leaves the table unchanged.
    if ((urlString == null) || (urlString.trim().length() == 0)) {
      return;
    }
    if (params == null) {
      return;
    }
    // Relative locations are resolved against the document base by toUrl; a location that cannot
    // be resolved reads nothing.
    URL url = toUrl(urlString);
    if (url != null) {
      InputStream urlStream = null;
      try {
        urlStream = url.openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream));
        String line = null;
        // Each line is split at its first '='; lines without one, or starting with one, are
        // skipped. Names are trimmed and lowercased, values trimmed, so "SampleValues = 1,2"
        // becomes "samplevalues" with "1,2". A later line with the same name replaces an earlier
        // one.
        while ((line = reader.readLine()) != null) {
          int idx = line.indexOf("=");
          if (idx > 0) {
            String name = line.substring(0, idx).trim().toLowerCase();
            String value = line.substring(idx+1).trim();
            params.put(name, value);
          }
        }
        // When reading fails the error is logged and the entries read so far stay in the table;
        // the stream is closed either way.
        reader.close();
        urlStream.close();
      } catch (FileNotFoundException e) {
        System.out.println("Could not find resource: "+url.toExternalForm());
      } catch (IOException e) {
        System.out.println("Error reading from the URL resource: "+url.toExternalForm());
      } catch (SecurityException e) {
        System.out.println("Security exception reading from the URL resource: "
                           + url.toExternalForm());
        e.printStackTrace();
      } finally {
        if (urlStream != null) {
          try {
            urlStream.close();
          } catch (IOException e) {
          }
        }
      }
    }
  }

  /**
   * Sets the parameters of the hashtable whose names start with one of the
   * prefixes handled by this Applet.
   * <p>
   * Generally parameter of this Applet can be set using an APPLET 
   * tag in an HTML document. For example;
   * <blockquote><pre>
   *  &lt;PARAM NAME=width VALUE="600"&gt;
   * </pre></blockquote></p>
   *
   * <p>In a program, parameter are set in the following way;
   * <blockquote><pre>
   * ChartApplet chart = new ChartApplet();
   * chart.setParameter("width", "600");
   * </pre></blockquote></p>
   *
   * @param params the hashtable with the parameters
   */
  
  public void setParameters(Hashtable params) {
    // Keys outside the settable prefixes are left for the loader, which gets the same table
    // separately.
    Enumeration e = params.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String value = (String)params.get(key);
      for (int i = 0; i < SETTABLE_PREFIXES.length; i++) {
        if (key.startsWith(SETTABLE_PREFIXES[i])) {
          setParameter(key, value);
          break;
        }
      }
    }
  }

  /** 
   * Sets the parameter with the specified value. This parameter will 
   * override any value that was previously set.
   * 
   * @param name Name of the parameter of <applet> tag
   * @param value New value.
   */ 
  
  public void setParameter(String name, String value) {
    // Applies one parameter. "chart" switches the visible chart; width, height, refresh time,
    // URLs, images, overlays and data settings are handled here; every other name goes to the data
    // loader.
    if (name == null) {
      return;
    }
    // The cache size is reread from the applet parameters on every call, whatever name is being
    // set.
    if (this.getParameter("labelAngleCacheSize") != null) {
      String acacheSize = this.getParameter("labelAngleCacheSize");
      if ((acacheSize != null) && (acacheSize.trim().length() > 0)) {
        try {
          Chart.setLabelAngleCacheSize(Integer.parseInt(acacheSize));
        } catch (NumberFormatException e) {
          System.out.println("Invalid labelAngleCacheSize: "+acacheSize);
        }
      }
    }
    // Lowercasing lets the comparisons below match names given in any case.
    name = name.toLowerCase();    
    if (name.equals("chart")) {    
      // Setting the current type again, or a blank type, does nothing.
      if ((value != null) && !value.equals(chartType)) { 
        if (value.trim().length() > 0) {
          value = value.trim().toLowerCase();
          // there has been a change, adjust accordingly
          Object nextChart = null;
          if (value.equals("line") || value.equals("time_line") || 
              value.equals("spline")) {
            // nextChart is still null at this point, so this test reduces to the type being
            // time_line or spline and the extension loader being there. For those types the data
            // loader is recreated and the line chart becomes whatever the loader's setChart
            // returns, with this applet's listeners attached again; without the extension the
            // plain line chart is shown.
            ChartDataLoader extLoader = value.equals("line") ? null : createDataLoader();
            if ((extLoader != null) && (nextChart != lineChart)) {
              // replace the existing line chart with a new one..
              chartType = new String(value);
              this.dataLoader = extLoader;
              dataLoader.setChartType(chartType);
              if (doubleBufferingOff == false) {
                // Hides the current chart, or its panel, before the loader's replacement takes the
                // line chart's place.
                theChart.getParent().setVisible(false);
              } else {
                theChart.setVisible(false);
                this.remove(lineChart);
              }
              theChart = (Chart)dataLoader.setChart(theChart);
              lineChart = (LineChart)theChart;
              lineChart.setChartData(barChart.getChartData());
              lineChart.addItemListener(this);
              lineChart.addMouseListener(this);
              lineChart.addMouseMotionListener(this);
              // Without double buffering the new line chart takes the old one's place in the
              // applet, so the bar and pie charts stay for a later switch.
              if (doubleBufferingOff) {
                this.add(theChart);
                theChart.setVisible(true);
              } else {
                linePanel.removeAll();
                linePanel.add(theChart);
                linePanel.setVisible(true);  
              }
              // nextChart is this chart, so the layout below is skipped: the new chart is sized
              // here
              this.doLayout();
            }            
            // After an extension swap theChart is already lineChart, so the switch below is
            // skipped. Without the extension, chartType still takes the requested name while the
            // plain line chart is shown.
            nextChart = lineChart;
          } else if (value.equals("bar")) {
            nextChart = barChart;
          } else if (value.equals("pie")) {
            nextChart = pieChart;
          } else if (value.equals("plotter")) {
            // The plotter chart is loaded by reflection. If it or the extension loader cannot be
            // created, the current chart stays.
            ChartDataLoader extLoader = createDataLoader();
            try {
              Class c = Class.forName("chart.ext.PlotterChart");
              if (c  != null) {
                Object o = c.newInstance();
                if (o instanceof Component) {
                  plotterChart = (Component)o;
                 } else {
                  System.out.println("Could not create class chart.ext.PlotterChart");
                 }
              }
            } catch (ClassNotFoundException exe) {
              System.out.println("chart.ext.PlotterChart class not found.");
            } catch (InstantiationException e) {
              System.out.println("Could not instantiate chart.ext.PlotterChart.");
              System.out.println(e.getMessage());
            } catch (IllegalAccessException e) {
              System.out.println("Could not instantiate chart.ext.PlotterChart.");
              System.out.println(e.getMessage());
            } catch (Throwable t) {
              System.out.println("Could not create chart.ext.PlotterChart, we keep running anyway");
              System.out.println(t.getMessage());
            }
            // Leaves the current chart and loader unchanged.
            if ((extLoader == null) || (plotterChart == null)) {
              return;
            }
            dataLoader = extLoader;
            chartType = "plotter";
            dataLoader.setChartType(chartType);
            dataLoader.setChart(plotterChart);
            // The plotter replaces every chart and panel in the applet and is sized to fill it.
            this.removeAll();
            if (doubleBufferingOff == true) {
              this.add(plotterChart);
              plotterChart.setSize(this.getSize().width, this.getSize().height);
            } else {
              NonFlickerPanel nfp = new NonFlickerPanel(null);
              nfp.add(plotterChart);
              this.add(nfp);
              nfp.setSize(this.getSize().width, this.getSize().height);
              plotterChart.setSize(this.getSize().width, this.getSize().height);
            }
          } else {
            // An unknown type is logged and leaves the current chart in place.
            System.out.println("invalid "+name+" "+value);
          }
          if ((nextChart != null) && (nextChart != theChart)) {
            // set the parent container of this chart to be visible.
            if (((Component)nextChart).getParent() instanceof NonFlickerPanel) {
              ((Component)nextChart).getParent().setVisible(true);  
              theChart.getParent().setVisible(false);  
            } else {
              ((Component)nextChart).setVisible(true); 
              theChart.setVisible(false);  
            }
            // Type, current chart and loader are updated together so that later parameters reach
            // the newly visible chart.
            chartType = value;
            theChart = (Chart)nextChart;
            dataLoader.setChartType(chartType);
            dataLoader.setChart(theChart);
            this.doLayout();
          }
        }
      }
      return;
    }
    // Every name except "chart" needs a current chart.
    if (theChart == null) {
      throw new IllegalStateException("theChart has not been set");
    }        
    // Width and height each resize both the applet and the chart and keep the other dimension; a
    // value that does not parse is logged and ignored.
    if (name.equals("width")) {
      if ((value != null) && (value.trim().length() > 0)) { 
        try {
          int newWidth = Integer.parseInt(value.trim());
          this.setSize(newWidth, theChart.getSize().height);
          theChart.setSize(newWidth, theChart.getSize().height);
        } catch (NumberFormatException e) {
          System.out.println("Invalid width: "+value);
        }
      }
    } else if (name.equals("height")) {
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          int newHeight = Integer.parseInt(value.trim());
          this.setSize(theChart.getSize().width, newHeight);
          theChart.setSize(theChart.getSize().width, newHeight);
        } catch (NumberFormatException e) {
          System.out.println("Invalid height: "+value);
        }
      }
    } else if (name.equals("automaticrefreshtime")) {
      // automaticrefreshTime is in milliseconds..
      try {
        // For example "50" becomes 100, and a blank or invalid value restores one hour; the
        // refresh thread picks up the new value after its current sleep.
        if ((value != null) && (value.trim().length() > 0)) {
          this.automaticRefreshTime = 
            Math.max(100, Integer.parseInt(value));
        } else {
          this.automaticRefreshTime = 60 * 60 * 1000;
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid automaticRefreshTime: "+value);
        this.automaticRefreshTime = 60 * 60 * 1000;
      }
    } else if (name.startsWith("urltarget")) {
      // urltarget, urltarget_n, urltarget_n_m
      if ((value != null) && (value.trim().length() > 0)) {
        this.urlTargets.put(name, value);
      } else {
        // reset to default if null.
        if (name.equals("urltarget")) {
          this.urlTargets.put(name, "_self");                
        } else {
          this.urlTargets.remove(name);
        }      
      }
    } else if (name.startsWith("url")) {
      // url, url_i, url_i_j
      if ((value != null) && (value.trim().length() > 0)) {
        // toUrl returns null for "javascript:" values and for locations it cannot resolve, and the
        // raw string is stored instead; a selection later hands such strings to callJavaScript.
        URL url = toUrl(value);
        if (url != null) {
          this.urlMap.put(name, url);
        } else {
          this.urlMap.put(name, value);
        }
      } else {
        this.urlMap.remove(name);
      }      
    } else if (name.equals("singleclickurlon")) {
      this.singleClickUrlOn = (value != null && 
                               value.trim().equalsIgnoreCase("true"));
    } else if (name.startsWith("legendimage_") || name.startsWith("plotimage")) {
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          Image ichartLegendImage = null;
          try {
            URL documentBase = this.getDocumentBase();
            // The image is loaded against the document base. Without an applet stub this throws
            // NullPointerException, which is swallowed, and a null image is passed on.
            ichartLegendImage = this.getImage(documentBase, value);
          } catch (NullPointerException e) { 
          }
          dataLoader.setImage(name, ichartLegendImage);
        }
      } catch (SecurityException e) {
        System.out.println("Security exception, could not load image: "+value);
      }
    } else if (name.equals("gridimage")) {
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          Image gridImage = null;
          try {
            URL documentBase = this.getDocumentBase();
            gridImage = this.getImage(documentBase, value);
          } catch (NullPointerException e) {
          }       
          dataLoader.setImage("gridImage", gridImage);
        }
      } catch (SecurityException e) {
        System.out.println("Security exception, could not load image: "+value);
      }
    } else if (name.startsWith("overlay")) {
      // Only bare names such as "overlay2", with no underscore, create a sub-applet, and only once
      // per name. Prefixed settings such as "overlay2_title" are just forwarded, and a null value
      // removes the sub-applet.
      int sIndex = name.indexOf("_");
      if (sIndex == -1 && !overlayApplets.containsKey(name)) {
        if (value != null) {
          ChartApplet overlay = null;
          // create a sub chart Applet..
          if (value != null) {
            // Overlays may only be bar, line, spline or pie charts.
            if (value.equals("bar") || value.equals("line") 
                || value.equals("spline") || value.equals("pie")) {
                overlay = new ChartApplet(value);  
            } else {
              System.out.println("Invalid overlay: "+name+" "+value);
            }
          }
          if (overlay != null) {
            overlay.setParentApplet(this);
            overlay.setParameterPrefix(name+"_");
            this.overlayApplets.put(name, overlay);
            // The main loader tracks the overlay's loader under the same name, which
            // applyOverlayParameters later uses to fill it.
            dataLoader.setOverlayDataLoader(name, overlay.dataLoader);
          }
        } else {
          this.overlayApplets.remove(name);
        }
      }
      // Every overlay name, prefixed or not, also reaches the loader.
      dataLoader.setParameter(name, value); 
    } else if (name.startsWith("samplehighlightimage")) {
      if ((value != null) && (value.trim().length() > 0)) {
        Image chartLegendImage = null;
        try {
          URL documentBase = this.getDocumentBase();
          chartLegendImage = this.getImage(documentBase, value);
        } catch (NullPointerException e) {
        }
        if (chartLegendImage != null) {
          theChart.addImage(name, chartLegendImage);        
          try {
            // "samplehighlightimage" is 20 characters, so position 21 is right after its
            // underscore. "samplehighlightimage_3" gives series 3 for all samples, and
            // "samplehighlightimage_2_5" splits at the second underscore into series 2, sample 5.
            // The bare name uses -1 for both.
            if (name.equals("samplehighlightimage")) {
              lineChart.setSampleHighlightImage(-1, -1, name);
            } else if (name.indexOf('_', 21) == -1) {
                int index = Integer.parseInt(name.substring(21));
                lineChart.setSampleHighlightImage(index, -1, name);
            } else {
              int si = Integer.parseInt(name.substring(21, name.indexOf('_', 21)));
              int ji = Integer.parseInt(name.substring(name.indexOf('_', 21)+1));
              lineChart.setSampleHighlightImage(si, ji, name);
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid index in insideLableColor_N parameter: "
                               +name);
          }
        }
      }
    } else if (name.equalsIgnoreCase("data")) {
      this.dataUrl = value;
    } else if (name.equalsIgnoreCase("dataInterval")) {    
      // Value is "seconds" or "seconds, reset"; for example "30, reset" reloads every 30 seconds
      // and clears state first. With one token the reset flag keeps its earlier value, and "0"
      // stops the data thread after its current sleep.
      if (value != null && value.trim().length() > 0) {
        try {
          StringTokenizer tokenizer = new StringTokenizer(value, ",");
          if (tokenizer.hasMoreTokens()) {
            this.dataInterval = Integer.parseInt(tokenizer.nextToken().trim());
          }
          if (tokenizer.hasMoreTokens()) {
            this.dataIntervalReset = 
              tokenizer.nextToken().trim().equalsIgnoreCase("reset");
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid "+name+" "+value);
        }
      }
    } else {
      dataLoader.setParameter(name, value);
    }    
  }

  private boolean[] getBooleanValues(String delim) {
    return dataLoader.getBooleanValues(delim);
  }
  
  private int[] getStyleValues(String styleVals) {
    return dataLoader.getStyleValues(styleVals);
  }
  
  public static Color createColor(String value) {
    return ChartDataLoader.createColor(value);
  }

  /**
   * Font parsing is done by the data loader.
   */
  public Font createFont(String name, String styleString, 
                                            int sizeInt, int defaultSize) {
    return dataLoader.createFont(name, 
                                                    styleString, 
                                                    sizeInt,
                                                    defaultSize);
  }

  public void setParentApplet(Applet parentApplet) {
    // Being its own parent would make getParameter call itself without end, so a self reference is
    // stored as no parent.
    if (parentApplet == this) {
      parentApplet = null;
    }
    this.parentApplet = parentApplet;
  }
  
  /**
   * Overlays open links through the parent's context and resolve relative paths against the
   * parent's page.
   */
  public AppletContext getAppletContext() {
    if (parentApplet != null) {
      return parentApplet.getAppletContext();
    }
    return super.getAppletContext();
  }
  
  public URL getDocumentBase() {
    if (this.parentApplet != null) {
      return parentApplet.getDocumentBase();
    }
    return super.getDocumentBase();
  }
  
  /**
   * Turns a link such as "javascript:show('a','b');" into a call of the page function "show" with
   * the arguments "a" and "b". Anything not starting with "javascript:" is ignored. The browser's
   * JSObject class is found by reflection, so the applet still loads where it is absent, and every
   * failure is only logged.
   */
  public void callJavaScript(String url) {
    if (url == null || !url.trim().toLowerCase().startsWith("javascript:")) {
      return;
    }
    try {
      Class js = Class.forName("netscape.javascript.JSObject");
      Class javaApplet = Class.forName("java.applet.Applet");
      Method getWindowMethod = js.getMethod("getWindow", new Class[] { javaApplet });
      Object window = getWindowMethod.invoke(null, new Object[] { this } );
      Method m = js.getMethod("call", new Class[] { "".getClass(), new Object[0].getClass() });
      String func = null;
      // Drops the scheme, then splits the function name at '('; a name without parentheses is
      // called with no arguments.
      int idx = url.indexOf(":");
      url = url.substring(idx+1);
      idx = url.indexOf("(");
      if (idx >= 0) {
        func = url.substring(0, idx);
        url = url.substring(idx+1);
      } else {
        func = url+"";
        url = "";
      }
      // Removes a trailing ");" or ")", leaving only the argument list.
      if (url.length() > 0 && url.endsWith(");")) {
        url = url.substring(0, url.length()-2);
      } else if (url.length() > 0 && url.endsWith(")")) {
        url = url.substring(0, url.length()-1);
      }
      // Arguments are split on every comma and are not trimmed, so a space after a comma stays
      // part of the next argument. One leading and one trailing single quote are stripped from
      // each, and all are passed as strings.
      StringTokenizer tokenizer = new StringTokenizer(url, ",");
      Object[] argsArray = new Object[tokenizer.countTokens()];      
      int j =0;
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        if (token.startsWith("'")) {
          token = token.substring(1);
        }
        if (token.endsWith("'")) {
          token = token.substring(0, token.length()-1);
        }
        argsArray[j++] = token;
      }
      m.invoke(window, new Object[] { func, argsArray });
    } catch (ClassNotFoundException e) {
      System.out.println("ERROR: javascript call failed, could not find required "
                         +"netscape.javascript.JSObject class");
    } catch (NoSuchMethodException e) {
      System.out.println("ERROR: javascript call failed, could not find "
                         +"JSObject.getWindow() method");
    } catch (SecurityException e) {
      System.out.println("ERROR. javascript call failed, security exception");
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      System.out.println("ERROR: javascript call failed");
      e.getTargetException().printStackTrace();
    } catch (Throwable e) {
      System.out.println("ERROR: javascript url's not supported by browser");
      e.printStackTrace();
    }
  }

  /**
   * Applies the overlay prefix and then asks the parent, or the browser when there is no parent;
   * for example, an overlay with prefix "overlay1_" reading "charttitle" asks for
   * "overlay1_charttitle". Without an applet stub the lookup throws NullPointerException, which is
   * swallowed, giving null.
   */
  public String getParameter(String key) {
    String value = null;
    if (key != null) {
      if (parameterPrefix != null && parameterPrefix.length() > 0) {
        key = parameterPrefix+key;
      }
      if (parentApplet != null) {
        value = parentApplet.getParameter(key);
      } else {
        try {
          value = super.getParameter(key);
        } catch (NullPointerException e) {
        }
      }
    }
    return value;
  }
  
  public void setParameterPrefix(String prefix) {
    this.parameterPrefix = prefix;
  }

  public String getParameterPrefix() {
    return this.parameterPrefix;
  }

  public String toString() {
    return theChart.toString();
  }

  protected static Double[] getDoubleValues(String sampleValues) {
    return ChartDataLoader.getDoubleValues(sampleValues);
  }

  protected String[] getStringValues(String values) {
    return this.getStringValues(values, labelDelimiter);
  }

  protected String[] getStringValues(String values, String delim) {
    return Chart.getStringValues(values, delim);
  }

  protected Color[] getColorValues(String colors) {
    return dataLoader.getColorValues(colors);
  }

  private static int keyIndex(String key) {
    return ChartDataLoader.keyIndex(key);
  }
  private URL toUrl(String urlString) {
    if (urlString == null) {
      return null;
    }
    URL url = null;
    try {
      url = new URL(urlString);
    } catch (MalformedURLException e) {
      if (!urlString.trim().toLowerCase().startsWith("javascript:")) {
        URL docBase = null;
        try {
          docBase = this.getDocumentBase();
        } catch (NullPointerException npe) {
          System.out.println("Not an applet, could not create url: "+urlString);
        }
        String baseUrl = "";
        if (docBase != null) {
          baseUrl = docBase.toExternalForm();
        }
        // Strips the query first so that a '/' inside it cannot be taken for the directory end.
        int queryIndex = baseUrl.lastIndexOf("?");
        if (queryIndex > -1) {
          baseUrl = baseUrl.substring(0, queryIndex);
        }
        if (urlString.startsWith("/")) {
          int separatorIndex = baseUrl.indexOf("//");
          if (separatorIndex >= 0) {
            separatorIndex = baseUrl.indexOf("/", separatorIndex+2);
            if (separatorIndex >= 0) {
              baseUrl = baseUrl.substring(0, separatorIndex);
            }
          }
        } else if (!baseUrl.endsWith("/")) {
          baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/")+1);
        }
        if (baseUrl.startsWith("file:/\\")) {
          baseUrl = "file://"+baseUrl.substring(8);
        }
        try {
          url = new URL(baseUrl+urlString);
        } catch (MalformedURLException exe) {
          System.out.println("Invalid URL: "+baseUrl+urlString);
        }
      }
    }
    return url;
  }
  
  static String convertLineBreaks(String line) {
    return ChartDataLoader.convertLineBreaks(line);
  }
  
  /**
   * Prints the plotter when it is active, otherwise the visible chart.
   */
  public void print(Graphics g) { 
    if (chartType.equals("plotter") && plotterChart != null) {
      plotterChart.print(g);
    } else {
      this.theChart.print(g);
    }
  }
  
  /**
   * Needed because the layout is null: the active chart, and the NonFlickerPanel around it if
   * there is one, are stretched to the applet's full size.
   */
  public void doLayout() {
    // sets the Chart size whenever the layout is changed. 
    if (chartType.equals("plotter")) {      
      if (plotterChart != null) {      
        if (plotterChart.getParent() instanceof NonFlickerPanel) {
          plotterChart.getParent().setSize(this.getSize().width, 
                                           this.getSize().height);  
        }
        plotterChart.setSize(this.getSize().width, this.getSize().height);            
      }
    } else {
      if (this.theChart != null) {
        // the chart may sit inside a NonFlickerPanel, which is resized too
        if (this.theChart.getParent() instanceof NonFlickerPanel) {
          this.theChart.getParent().setSize(this.getSize().width, 
                                            this.getSize().height);
        }  
        this.theChart.setSize(this.getSize().width, this.getSize().height);
      }
    }
  }
  
  /**
   * automaticRefreshTime is always positive, so each start launches a refresh thread; the data
   * thread is launched only when dataInterval is set. Thread names are built from the chart's
   * toString.
   */
  public void start() {
    if (this.automaticRefreshTime > 0) {
      this.refreshThread = new ChartThread(MODE_REFRESH, this.toString() + 
                                           ".THREAD_REFRESH");
      this.refreshThread.start();
    }
    if (this.dataInterval > 0) {
      this.dataThread = new ChartThread(MODE_DATA, this.toString() + 
                                        ".THREAD_DATA_INTERVAL");
      this.dataThread.start();
    }
  }
  
  public void stop() {
    if (this.refreshThread != null) {
      // The field is cleared before the interrupt, so the thread's identity check fails even if it
      // wakes for another reason.
      Thread t = this.refreshThread;
      this.refreshThread = null;
      t.interrupt();
    }
    if (this.dataThread != null) {
      Thread t = this.dataThread;
      this.dataThread = null;
      t.interrupt();
    }
  }
  
  /**
   * Only the panels made with double buffering on need releasing.
   */
  public void destroy() {
    if (this.barPanel != null) {
      this.barPanel.release();
    }
    if (linePanel != null) {
      linePanel.release();
    }
    if (this.piePanel != null) {
      piePanel.release();
    }
  }
  
  private void repaintChart() {
    this.theChart.repaint();
  }  
  
  /**
   * Opens the link of a selected sample, either on every selection when singleClickUrlOn is set,
   * or when the same sample and series are selected again within 350 ms. A URL opens in its target
   * frame, while a string link is run as a JavaScript call. The selection is always remembered for
   * the next double-click check.
   */
  public void itemStateChanged(ItemEvent event) {
    ChartSample selection = (ChartSample)event.getItem();
    Chart source = (Chart)event.getSource();
    if ((event.getStateChange() == ItemEvent.SELECTED) && (selection != null) && 
        (source != null)) { 
      int seriesCount = source.getSeriesCount();
      int index = selection.getIndex();
      int series = selection.getSeries();
      long clickTime = System.currentTimeMillis();
      boolean doubleClick = ((index == lastSampleIndex) &&
                             (series == lastSeries));
      boolean openUrl = false;
      if (singleClickUrlOn) {
        openUrl = true;
      } else {
        openUrl = (doubleClick && ((clickTime - lastClickTime) < 
                                   DOUBLE_CLICK_MILLIS));
      }
      if (openUrl) {
        ChartApplet c = this;
        // When the event comes from an overlay applet's chart, that overlay's link and target
        // tables are used instead of this applet's.
        if (this.overlayApplets != null) {
          Enumeration e = this.overlayApplets.elements();
          while (e.hasMoreElements()) {
            ChartApplet la = (ChartApplet)e.nextElement();
            if (la != null && la.theChart == source) {
              c = la;
              break;
            }
          }
        }
        
        Object url = c.findUrl(seriesCount, series, index);
        if (url != null && url instanceof URL) {
          // Targets are looked up in the same order as links: "urltarget_s_i", then "urltarget_s"
          // for several series or "urltarget_i" for one, then the base "urltarget".
          String urlTarget = urlKey("urltarget", series, index);
          String urlTargetString = (String)c.urlTargets.get(urlTarget);
          if (urlTargetString == null) {
            if (seriesCount > 1) {
              urlTarget = urlKey("urltarget", series, -1);
            } else {
              urlTarget = urlKey("urltarget", -1, index);
            }
            urlTargetString = (String)c.urlTargets.get(urlTarget);
          }
          if (urlTargetString == null) {
            urlTargetString = (String)c.urlTargets.get("urltarget");
          }
          try {
            // The context comes from the parent applet when there is one; without a stub the
            // NullPointerException is caught and logged.
            AppletContext appContext = this.getAppletContext();
            if (appContext != null) {
              appContext.showDocument((URL)url, urlTargetString);
            }          
          } catch (NullPointerException e) {
            System.out.println("Not an applet, could not open url "+url);
          }
        } else if (url != null && url instanceof String) {
          callJavaScript((String)url);
        }        
      }
      this.lastSampleIndex = index;
      this.lastSeries = series;
      this.lastClickTime = clickTime;
    }
  }
  
  /**
   * Shows a hand cursor over any sample that has a link in this applet's table, and the default
   * cursor elsewhere; the cursor is set only when it changes. With no links at all the handler
   * returns at once.
   */
  public void mouseMoved(MouseEvent e) {
    if (urlMap == null || urlMap.size() == 0) {
      return;
    }
    Chart c = (Chart)e.getSource();
    ChartSample selection = c.checkSelection(new Point(e.getX(), e.getY()));
    int seriesCount = c.getSeriesCount();
    Cursor cursor = defaultCursor;
    if (selection != null) {
      Object url = findUrl(seriesCount, selection.getSeries(),
                           selection.getIndex());
      if (url != null) {
        cursor = handCursor;
      }
    }
    if (c.getCursor() == null || c.getCursor() != cursor) {
      c.setCursor(cursor);
    }
  }
  
  public void mouseDragged(MouseEvent e) {
  }
  
  /**
   * A click on a chart label opens the URL the loader stored for that label's text, in the label's
   * own target or else the loader's "urltarget" entry.
   */
  public void mouseClicked(MouseEvent e) {
    int x =e.getX();
    int y = e.getY();
    String label = theChart.getLabelAtPoint(x, y);
    if (label != null) {
      String value = (String)dataLoader.labelURLsByText.get(label);
      if (value != null) {
        URL url = toUrl(value);        
        String urlTarget = (String)dataLoader.labelTargetsByText.get(label);
        if (urlTarget == null) {
          urlTarget = (String)dataLoader.labelTargetsByText.get("urltarget");
        }        
        try {
          AppletContext appContext = this.getAppletContext();
          if (appContext!= null) {
            appContext.showDocument(url, urlTarget);
          }          
        } catch (NullPointerException exe) {
          System.out.println("Not an applet, could not open url "+url);
        }        
      }      
    }
  }
  
  public void mousePressed(MouseEvent e) {} 
  
  public void mouseReleased(MouseEvent e) {}
  
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}

  /**
   * Finds a link from the most specific key to the least. For example, with one series, selecting
   * series 0, sample 2 tries "url_0_2", then "url_2", then "url". With several series the middle
   * step is "url_0" instead.
   */
  private Object findUrl(int seriesCount, int series, int index) {
    if (urlMap == null) {
      return null;
    }
    String urlString = urlKey("url", series, index);
    Object url = urlMap.get(urlString);
    if (url == null) {
      if (seriesCount > 1) {
        urlString = urlKey("url", series, -1);
      } else {
        urlString = urlKey("url", -1, index);
      }
      url = urlMap.get(urlString);
    }
    if (url == null) {
      urlString = urlKey("url", -1, -1);
      url = urlMap.get(urlString);
    }
    return url;
  }
  
  /**
   * A negative series or index is left out, so ("url", -1, 3) gives "url_3" and ("url", -1, -1)
   * gives "url".
   */
  private String urlKey(String prefix, int series, int index) {
    String key = prefix;
    if (series >= 0) {
      key += "_"+series;
    }
    if (index >= 0) {
      key += "_"+index;
    }
    return key;
  }
  

  /**
   * Runs one of the two background loops, chosen by mode. Each loop continues only while the
   * matching field of the applet still refers to this thread.
   */
  private class ChartThread extends Thread {
    int mode = -1;
    public void run() {
      switch (mode) {
        case MODE_REFRESH:
          try {
            Thread thread = Thread.currentThread();
            Thread.sleep((int)Math.random() * 1000);
            while (refreshThread == thread) {
              // The interval is read again on each pass, so a new refresh time applies from the
              // next sleep. The plotter, when active, is repainted instead of theChart.
              Thread.sleep(automaticRefreshTime);
              if (refreshThread == thread) {
                if (!chartType.equals("plotter")) {                  
                  theChart.repaint();
                } else {
                  if (plotterChart != null) {                  
                    plotterChart.repaint();
                  }
                }                
              }
            }
          } catch (InterruptedException e) {
          }
          break;
        case MODE_DATA:
          try {
            Thread thread = Thread.currentThread();
            // The loop ends once dataInterval drops to 0 or stop clears the field; the plotter is
            // never reloaded.
            while (dataInterval > 0 && dataThread == thread) {
              Thread.sleep(1000 * dataInterval);
              if (dataThread == thread && !chartType.equals("plotter")) {              
                // Repainting is held off and the chart size saved while the new values are
                // applied, then the size is restored and one repaint is done.
                theChart.setAutomaticRepaintOn(false);
                Dimension size = theChart.getSize();                
                Hashtable ltable = new Hashtable();
                // With reset, all state is cleared and the applet parameters are read again first,
                // so the file's entries are applied over them. This is the opposite order to init,
                // where applet parameters override the file. Without reset, only the file's
                // entries are applied over the current state.
                if (dataIntervalReset) {
                  reset();
                  applyOverlayParameters();
                  loadParameters(ltable);
                }
                loadURLParameters(dataUrl, ltable);
                dataLoader.setParameters(ltable);
                setParameters(ltable);
                theChart.setSize(size);
                theChart.setAutomaticRepaintOn(true);
                theChart.repaint();
              }
            }
          } catch (InterruptedException e) {
          }
          break;
      }
    }
    public ChartThread(int mode, String name) {
      super(name);
      this.mode = mode;
    }
  }  

}
