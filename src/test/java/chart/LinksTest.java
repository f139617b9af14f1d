/*
 * Drives chart pages with clicks and mouse moves through Pages and reads the host's printed
 * showDocument lines to see which link and target open. It also covers free-label links,
 * chartClass substitution, switching the chart type at runtime with setParameter, and running
 * without the chart.ext classes through a separate class loader. The last two tests cover printing
 * as a bitmap and the bound on the static label angle cache. The start helper paints once, so each
 * chart has been drawn before a test looks up points or clicks.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chart.ext.SplineChart;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Guards the links of samples and free labels, custom chart classes, the type switch and print. */
class LinksTest extends PageTest {
  /**
   * Matches the "#0000ff" colour the pages give their samples. Finding this pure blue in a painted
   * image shows the chart drew its data.
   */
  private static final Color BLUE = new Color(0, 0, 255);

  /**
   * Paints once before returning, so the chart has been drawn before tests find samples or click.
   */
  private Chart start(String... params) throws Exception {
    applet = Pages.start(dir, "chart.ChartApplet", params);
    Pages.paint(applet.theChart);
    return applet.theChart;
  }

  /** What one click on the sample prints. */
  private static String click(Chart chart, int series, int index) throws Exception {
    // The assertion names the series and index whose sample could not be found.
    Point p = Pages.find(chart, chart.getSample(series, index));
    assertNotNull(p, series + "," + index);
    return clickAt(chart, p);
  }

  private static String clickAt(Chart chart, Point p) throws Exception {
    // Returns the trimmed captured output, which is empty when the click opened nothing.
    return Pages.output(() -> Pages.click(chart, p.x, p.y)).trim();
  }

  @Test
  void mostSpecificLinkOpens() throws Exception {
    // Single clicks open links on this page. For both link and target, the series-and-sample key
    // wins over the series key, which wins over the plain one.
    Chart chart = start("seriesCount", "2", "sampleValues_0", "10, 20, 30", 
                        "sampleValues_1", "15, 25, 35", "singleClickUrlOn", "true",
                        "url", "http://x.org/all", "url_1", "http://x.org/series1",
                        "url_0_2", "http://x.org/s0i2", "urlTarget", "_blank", 
                        "urlTarget_1", "frame1", "urlTarget_0_2", "frame02");
    assertEquals("showDocument http://x.org/s0i2 frame02", click(chart, 0, 2));
    assertEquals("showDocument http://x.org/series1 frame1", click(chart, 1, 0));
    // with several series url_N names the series, not the sample
    assertEquals("showDocument http://x.org/all _blank", click(chart, 0, 1));
    Pages.close(applet);

    // With one series, url_1 names sample 1. The relative link resolves to a file URL in the page
    // folder.
    chart = start("sampleValues", "10, 20, 30", "singleClickUrlOn", "true",
                  "url", "http://x.org/all", "url_1", "page1.html", "urlTarget_1", "frame1");
    // with one series url_N names the sample; a relative link is read from the page's folder
    assertEquals("showDocument " + new File(dir, "page1.html").toURI().toURL() + " frame1", 
                 click(chart, 0, 1));
    // With no target set at any level, the target is _self.
    assertEquals("showDocument http://x.org/all _self", click(chart, 0, 0));
  }

  @Test
  void linkNeedsDoubleClickOnALinkedSample() throws Exception {
    // Single-click links are off here, so a link opens only on a second click at the same sample.
    Chart chart = start("sampleValues", "10, 20, 30, 40", "url_0", "http://x.org/0", 
                        "url_1", "http://x.org/1", "url_3", "javascript:show('3')");
    Point[] at = new Point[4];
    for (int i = 0; i < at.length; i++) {
      at[i] = Pages.find(chart, chart.getSample(0, i));
    }
    assertEquals("", clickAt(chart, at[0]));
    assertEquals("showDocument http://x.org/0 _self", clickAt(chart, at[0]));
    // two clicks on different samples are no double click
    assertEquals("", clickAt(chart, at[1]));
    // After this pause a click on the same sample counts as a first click again, so the
    // double-click window is under 400 ms.
    Thread.sleep(400);
    // nor are two clicks too far apart
    assertEquals("", clickAt(chart, at[1]));
    // Sample 2 has no link, so even a double click prints nothing.
    assertEquals("", clickAt(chart, at[2]));
    assertEquals("", clickAt(chart, at[2]));
    // a javascript link goes to the browser's window, which the host does not have
    clickAt(chart, at[3]);
    String out = clickAt(chart, at[3]);
    assertFalse(out.contains("showDocument"), out);
    assertTrue(out.contains("ERROR: javascript"), out);
    // the hand over linked samples only
    Pages.mouse(chart, MouseEvent.MOUSE_MOVED, at[1].x, at[1].y);
    assertEquals(Cursor.HAND_CURSOR, chart.getCursor().getType());
    Pages.mouse(chart, MouseEvent.MOUSE_MOVED, at[2].x, at[2].y);
    assertEquals(Cursor.DEFAULT_CURSOR, chart.getCursor().getType());
  }

  @Test
  void freeLabelOpensItsLink() throws Exception {
    // Each free label is given as "text,x,y", and the clicks land just inside the first two
    // labels' positions. A single click opens a label's link even though single-click links are
    // off for samples.
    Chart chart = start("sampleValues", "10, 20, 30", "urlTarget", "_blank",
                        "label_0", "Home page,20,30", "labelURL_0", "http://x.org/home",
                        "labelURLTarget_0", "_top", "label_1", "Help,300,30", 
                        "labelURL_1", "http://x.org/help", "label_2", "Plain,450,30");
    assertEquals("showDocument http://x.org/home _top", 
                 Pages.output(() -> Pages.click(chart, 25, 35)).trim());
    // without a target of its own the page's urlTarget
    assertEquals("showDocument http://x.org/help _blank", 
                 Pages.output(() -> Pages.click(chart, 305, 35)).trim());
    // A label without a link prints nothing, yet it is still found at that point.
    assertEquals("", Pages.output(() -> Pages.click(chart, 455, 35)).trim());
    assertEquals("Plain", chart.getLabelAtPoint(455, 35));
  }

  @Test
  void chartClassDrawsThePageWithItsLinks() throws Exception {
    // chartClass_line puts the spline class in place of type "line". The instance is kept in the
    // applet's lineChart field and shown, and it draws and links like the plain chart would.
    Chart chart = start("chart", "line", "chartClass_line", "chart.ext.SplineChart",
                        "sampleValues", "10, 30, 20", "sampleColors", "#0000ff", 
                        "singleClickUrlOn", "true", "url_1", "http://x.org/1");
    assertTrue(chart instanceof SplineChart, String.valueOf(chart));
    assertSame(chart, applet.lineChart);
    assertTrue(chart.getParent().isVisible());
    assertEquals(30, chart.getSampleValue(0, 1));
    assertTrue(Pages.count(Pages.paint(chart), BLUE) > 0);
    assertEquals("showDocument http://x.org/1 _self", click(chart, 0, 1));
  }

  @Test
  void chartClassThatIsNoChartGivesTheDefault() throws Exception {
    // One name has no class at all and one names a class that is not a chart. Each prints its own
    // message and falls back to the bar chart, which still draws the data.
    for (String name : Arrays.asList("no.such.Class", "java.lang.String")) {
      String out = Pages.output(() -> start("chartClass", name, "sampleValues", "10, 30, 20", 
                                            "sampleColors", "#0000ff"));
      assertTrue(out.contains(name.equals("no.such.Class") ? "Class not found: no.such.Class"
                                                          : "does not extend"), out);
      assertEquals(BarChart.class, applet.theChart.getClass());
      assertTrue(Pages.count(Pages.paint(applet.theChart), BLUE) > 0);
      // Each round starts a new applet, so each one is closed before the next.
      Pages.close(applet);
    }
  }

  @Test
  void typeSwitchShowsTheSameData() throws Exception {
    // The chart shown at first is the default bar chart.
    Chart bar = start("sampleValues", "10, 30, 20", "sampleColors", "#0000ff");
    // Switching the type swaps theChart. The old chart's parent is hidden, and the new chart gets
    // the applet's size and the same values.
    applet.setParameter("chart", "line");
    Chart line = applet.theChart;
    assertEquals(LineChart.class, line.getClass());
    assertTrue(line.getParent().isVisible());
    assertFalse(bar.getParent().isVisible());
    assertEquals(applet.getSize(), line.getSize());
    assertEquals(30, line.getSampleValue(0, 1));
    assertTrue(Pages.count(Pages.paint(line), BLUE) > 0);
    // the spline chart made by the switch is shown at once, in the applet's size
    applet.setParameter("chart", "spline");
    Chart spline = applet.theChart;
    assertTrue(spline instanceof SplineChart, String.valueOf(spline));
    assertTrue(spline.getParent().isVisible());
    assertEquals(applet.getSize(), spline.getSize());
    assertEquals(30, spline.getSampleValue(0, 1));
    assertTrue(Pages.count(Pages.paint(spline), spline.getSampleColor(0)) > 0);
  }

  /** Loads the host and package chart anew from the build, as if chart.ext were not shipped. */
  private static class NoExtensionLoader extends java.net.URLClassLoader {
    /**
     * Searches the build folder that ChartApplet came from before its parent does, for chart and
     * AppletViewer classes only. Every chart.ext class is refused, and all other classes go to the
     * parent as usual. The host and the chart package therefore load as fresh classes whose
     * lookups of extension classes fail.
     */
    NoExtensionLoader() {
      super(new java.net.URL[] { 
          ChartApplet.class.getProtectionDomain().getCodeSource().getLocation() },
          ChartApplet.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      if (name.startsWith("chart.ext.")) {
        throw new ClassNotFoundException(name);
      }
      if (!name.startsWith("chart.") && !name.startsWith("AppletViewer")) {
        return super.loadClass(name, resolve);
      }
      // The loading lock keeps two threads from defining the same class twice, which would throw a
      // LinkageError.
      synchronized (getClassLoadingLock(name)) {
        Class<?> c = findLoadedClass(name);
        // Returns a class this loader already defined, since calling findClass again for it would
        // fail.
        return c != null ? c : findClass(name);
      }
    }
  }

  @Test
  void typeSwitchWithoutTheExtensionsKeepsRunning() throws Exception {
    // The host comes from the isolated loader, so it and everything it makes are reached by
    // reflection. Their classes are not the ones this test was compiled against.
    Class<?> host = Class.forName("AppletViewer", true, new NoExtensionLoader());
    // Pairs each page type with the class expected without the extensions.
    String[] expected = { "spline", "chart.LineChart", "plotter", "chart.BarChart" };
    for (int i = 0; i < expected.length; i += 2) {
      File page = Pages.write(dir, "chart.ChartApplet", "chart", expected[i], 
                              "sampleValues", "10, 30, 20", "sampleColors", "#0000ff");
      Object[] viewer = new Object[1];
      String out = Pages.output(() -> viewer[0] = host.getMethod("open", String.class, 
                                      boolean.class).invoke(null, page.getPath(), false));
      // The host reports the missing extension data loader and still opens the page.
      assertTrue(out.contains("chart.ext.ChartDataLoaderExt class not found."), out);
      java.applet.Applet other = (java.applet.Applet)host.getMethod("getApplet").invoke(viewer[0]);
      other.doLayout();
      // without the extension loader a spline page shows the line chart, a plotter page the bar
      java.awt.Component chart = (java.awt.Component)other.getClass().getField("theChart")
                                                          .get(other);
      assertEquals(expected[i + 1], chart.getClass().getName());
      assertTrue(chart.getParent().isVisible());
      assertTrue(Pages.count(Pages.paint(chart), BLUE) > 0);
      // Each viewer is closed before the next page opens.
      host.getMethod("close").invoke(viewer[0]);
    }
  }

  @Test
  void printAsBitmapPrintsTheChartsPicture() throws Exception {
    Chart chart = start("sampleValues", "10, 30, 20", "chartTitle", "Printed", 
                        "printAsBitmap", "true");
    BufferedImage painted = Pages.paint(chart);
    // A new RGB image starts all black. XOR drawing with white over black leaves each colour c as
    // c ^ 0xffffff, which is the per-pixel value the loop compares.
    BufferedImage printed = new BufferedImage(painted.getWidth(), painted.getHeight(), 
                                              BufferedImage.TYPE_INT_RGB);
    // in XOR mode only a picture drawn at once, the bitmap, comes out as the painted one inverted;
    // painted shape by shape, the shapes over the background would mix with it
    java.awt.Graphics g = printed.getGraphics();
    g.setXORMode(Color.white);
    applet.print(g);
    for (int y = 0; y < painted.getHeight(); y++) {
      for (int x = 0; x < painted.getWidth(); x++) {
        assertEquals(painted.getRGB(x, y) ^ 0xffffff, printed.getRGB(x, y), x + "," + y);
      }
    }
  }

  @Test
  void labelAngleCacheSizeBoundsTheRotatedLabels() throws Exception {
    start("sampleValues", "1,2,3,4,5", "sampleLabels", "One,Two,Three,Four,Five",
          "sampleLabelsOn", "true", "sampleLabelAngle", "45", "labelAngleCacheSize", "2");
    // The cache is a private static map, reached by reflection. With five labels rotated and a
    // bound of 2, it must hold exactly two entries.
    java.lang.reflect.Field cache = Chart.class.getDeclaredField("labelAngleCache");
    cache.setAccessible(true);
    try {
      assertEquals(2, ((java.util.Map<?, ?>)cache.get(null)).size());
    } finally {
      // Sets the static bound back to 100 so later tests in the same JVM do not run with a
      // two-entry cache.
      Chart.setLabelAngleCacheSize(100);
    }
  }
}
