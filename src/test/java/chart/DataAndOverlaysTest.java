/*
 * Starts chart pages through Pages with a data file written into the test folder. It checks how
 * file values and page parameters combine, how a timed reload merges or resets, what a missing
 * file leaves, and where overlay charts are placed, what colour they take and which links they
 * open. Each test writes values.txt before start because the loader reads it as the page starts;
 * the reload test rewrites it afterwards and polls for the change. Positions are worked out from
 * the painted image's white graph area, not from chart fields.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chart.ext.SplineChart;
import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Guards the data file's merge and reload, the overlays and their links. */
class DataAndOverlaysTest extends PageTest {
  /**
   * Overwrites values.txt in the inherited folder; pages name the file by this relative name.
   */
  private void write(String text) throws Exception {
    Files.writeString(new File(dir, "values.txt").toPath(), text);
  }

  /**
   * Stores the applet in the inherited field so a test can reach its chart and loader afterwards,
   * even when start ran inside an output-capturing lambda.
   */
  private ChartApplet start(String... params) throws Exception {
    applet = Pages.start(dir, "chart.ChartApplet", params);
    return applet;
  }

  /**
   * Two clicks at one point with no pause between them make the double click that a sample's link
   * needs when single-click links are off.
   */
  private static void doubleClick(Chart chart, Point p) {
    Pages.click(chart, p.x, p.y);
    Pages.click(chart, p.x, p.y);
  }

  @Test
  void pageParametersWinOverTheDataFile() throws Exception {
    // The file has padded keys and values, a line without '=', a line with an empty key, and
    // "ChartTitle" in another case than the page keys. Loading still takes its usable lines. The
    // page's four values replace the file's three, and the file's title, which the page does not
    // set, is drawn.
    write("sampleValues=1, 2, 3\n ChartTitle = From file \nno equals sign\n=5\n");
    Chart chart = start("data", "values.txt", "sampleValues", "10, 20, 30, 40").theChart;
    assertEquals(4, chart.getSampleCount());
    assertEquals(40, chart.getSampleValue(0, 3));
    assertTrue(Pages.titleDrawn(Pages.paint(chart)));
    assertNotNull(Pages.find(chart, chart.getSample(0, 3)));
  }

  /** Polls up to 5 s for the first value to become the expected one. */
  private static void awaitFirstValue(Chart chart, double expected) throws Exception {
    // The deadline is five seconds from now; the loop below also stops early once the value
    // matches.
    long end = System.currentTimeMillis() + 5000;
    // a reload with reset has no samples for a moment
    double[] values = chart.getSampleValues(0);
    // The length check keeps values[0] from being read while a reset reload has emptied the
    // samples.
    while ((values.length == 0 || values[0] != expected) && System.currentTimeMillis() < end) {
      Thread.sleep(50);
      values = chart.getSampleValues(0);
    }
    // On timeout this reports the last value read, or fails on the index if the samples are still
    // empty.
    assertEquals(expected, values[0]);
  }

  @Test
  void dataIntervalReloadsTheFile() throws Exception {
    write("sampleValues=1, 2, 3\nchartTitle=Old\n");
    // An interval of 1 makes the loader reread the file while the page runs.
    Chart chart = start("data", "values.txt", "dataInterval", "1").theChart;
    assertEquals(1, chart.getSampleValue(0, 0));
    write("sampleValues=7, 8\n");
    awaitFirstValue(chart, 7);
    assertEquals(2, chart.getSampleCount());
    // merged over what is shown: the title the new file leaves out stays
    assertTrue(Pages.titleDrawn(Pages.paint(chart)));
    // The first page is closed before a second one starts on the same folder and file.
    Pages.close(applet);

    write("sampleValues=1, 2, 3\nchartTitle=Old\n");
    // The extra "reset" token clears what is shown before each reload instead of merging over it.
    chart = start("data", "values.txt", "dataInterval", "1,reset").theChart;
    write("sampleValues=7, 8\n");
    awaitFirstValue(chart, 7);
    // reset first: only the page and the new file count
    assertFalse(Pages.titleDrawn(Pages.paint(chart)));
  }

  @Test
  void missingDataFileLeavesThePageValues() throws Exception {
    // Start runs inside the capture so the message about the missing file is caught. The page's
    // own values still fill the chart and can be found after a paint.
    String out = Pages.output(() -> start("data", "missing.txt", "sampleValues", "3, 4, 5"));
    assertTrue(out.contains("Could not find resource"), out);
    Chart chart = applet.theChart;
    assertEquals(5, chart.getSampleValue(0, 2));
    Pages.paint(chart);
    assertNotNull(Pages.find(chart, chart.getSample(0, 2)));
  }

  /** The y of that part of the graph's height, from the bottom of the white graph area. */
  private static int heightAt(BufferedImage image, double part) {
    // Top is the first row that holds a pure white pixel and bottom the last such row. The result
    // is bottom minus that part of the span: for top 20, bottom 220 and part 0.25 it is 220 - 50 =
    // 170.
    int top = -1;
    int bottom = -1;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        if ((image.getRGB(x, y) & 0xffffff) == 0xffffff) {
          top = top < 0 ? y : top;
          bottom = y;
        }
      }
    }
    return bottom - (int)Math.round(part * (bottom - top));
  }

  @Test
  void overlayValuesFromTheDataFileStandAtTheMainChartsSamples() throws Exception {
    // The page sets three overlay values, but the overlay ends with the file's five.
    write("overlay_sampleValues=3, 6, 9, 12, 15\n");
    Chart main = start("data", "values.txt", "sampleValues", "10, 12, 8, 14, 11, 9", 
                       "range", "20", "overlay", "line", "overlay_sampleValues", "1, 2, 3")
                 .theChart;
    Chart line = main.getOverlay("overlay");
    assertEquals(5, line.getSampleCount());
    BufferedImage image = Pages.paint(main);
    int left = -1;
    int right = -1;
    // Scans the middle row for pure white to find the graph area's left and right edges.
    for (int x = 0; x < image.getWidth(); x++) {
      if ((image.getRGB(x, image.getHeight() / 2) & 0xffffff) == 0xffffff) {
        left = left < 0 ? x : left;
        right = x;
      }
    }
    // The main chart's six samples split the width into six slots, and overlay sample i is
    // expected at the centre of slot i at height (3 + 3i) of the range 20. With 600 white columns
    // a slot is 100 wide, so sample 1 is tested at left + 150 and 6/20 of the height.
    double slot = (right - left + 1) / 6.0;
    for (int i = 0; i < 5; i++) {
      Point p = new Point(left + (int)Math.round((i + 0.5) * slot), 
                          heightAt(image, (3 + 3 * i) / 20.0));
      // The hit at each spot must be the overlay's own sample object. This shows overlay points
      // stand at the main chart's slots instead of being spread over five slots of their own.
      assertSame(line.getSample(0, i), main.checkSelection(p), "sample " + i);
    }
  }

  @Test
  void overlaysAreDrawnWithTheirOwnParametersAndLinks() throws Exception {
    // The first overlay is a line with its own range 50, green samples and a link on sample 1. The
    // second is a spline in red with no range of its own. The main chart has one link for all its
    // samples.
    start("sampleValues", "10, 20, 30", "url", "http://example.com/main",
          "overlay", "line", "overlay_sampleValues", "15, 25, 5", "overlay_range", "50",
          "overlay_sampleColors", "#00ff00", "overlay_url_1", "http://example.com/o1",
          "overlay1", "spline", "overlay1_sampleValues", "4, 8, 6",
          "overlay1_sampleColors", "#ff0000");
    Chart main = applet.theChart;
    Chart line = main.getOverlay("overlay");
    Chart spline = main.getOverlay("overlay1");
    // The loader keeps one sub-loader per overlay name, and its chart is the very overlay the main
    // chart holds.
    assertSame(applet.dataLoader.getOverlayDataLoader("overlay").theChart, line);
    assertSame(applet.dataLoader.getOverlayDataLoader("overlay1").theChart, spline);
    assertEquals(LineChart.class, line.getClass());
    assertTrue(spline instanceof SplineChart, String.valueOf(spline));
    assertEquals(25, line.getSampleValue(0, 1));
    assertEquals(8, spline.getSampleValue(0, 1));

    BufferedImage image = Pages.paint(main);
    assertTrue(Pages.count(image, Color.green) > 0);
    assertTrue(Pages.count(image, Color.red) > 0);
    // an overlay with a range of its own is drawn against it (25 of 0..50), one without against
    // the main chart's (8 of 0..30)
    assertEquals(30, main.getCurrentRange(0));
    Point point = Pages.find(main, line.getSample(0, 1));
    // The found point is compared with the expected height within 2 pixels.
    assertEquals(heightAt(image, 25 / 50.0), point.y + 5, 2);
    assertEquals(heightAt(image, 8 / 30.0), Pages.find(main, spline.getSample(0, 1)).y + 5, 2);
    // The overlay's own link opens on a double click, in the target _self since none is set.
    String out = Pages.output(() -> doubleClick(main, point));
    assertEquals("showDocument http://example.com/o1 _self", out.trim());
    Point bar = Pages.find(main, main.getSample(0, 0));
    // A double click on a main bar opens the main chart's link.
    out = Pages.output(() -> doubleClick(main, bar));
    assertEquals("showDocument http://example.com/main _self", out.trim());
    // the overlay has no link for sample 0 and does not take the main chart's
    Point unlinked = Pages.find(main, line.getSample(0, 0));
    assertFalse(Pages.output(() -> doubleClick(main, unlinked)).contains("showDocument"));
  }
}
