/*
 * Starts a bar or line chart from page parameters, stores it where PageTest closes it after each
 * test, and checks the value range and window of visible samples that the chart reports after a
 * paint. Drags on the scroller, the zoomed graph and the range adjuster then must move that window
 * or range. Positions come from the painted image: bounds finds the white graph and the light gray
 * thumb, so the tests follow the layout instead of fixed coordinates. Tests that start a second
 * page close the first one by hand, because the inherited field holds only one applet.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** Guards the range rules, the visible window and the drags that move them. */
class RangesTest extends PageTest {
  /**
   * Twelve samples rising by 5 up to 50 and falling back to 40, for the tests that scroll or zoom
   * a window of samples.
   */
  private static final String TWELVE = "5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 45, 40";

  /**
   * Keeps the applet in the inherited field so PageTest's close stops it; starting another page
   * overwrites the field, so the earlier applet must be closed by hand first or it stays open.
   */
  private Chart start(String... params) throws Exception {
    applet = Pages.start(dir, "chart.ChartApplet", params);
    return applet.theChart;
  }

  /** The smallest rectangle holding every pixel of the colour, or null. */
  private static Rectangle bounds(BufferedImage image, Color color) {
    Rectangle r = null;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
          Rectangle p = new Rectangle(x, y, 1, 1);
          // The first matching pixel starts the rectangle and each later one widens it by union,
          // so an image without the colour gives null.
          r = r == null ? p : r.union(p);
        }
      }
    }
    return r;
  }

  @Test
  void rangeFitsTheDataWithRoundSteps() throws Exception {
    // 106 over at most 5 steps: 21.2 rounds up to 25
    Chart chart = start("sampleValues", "-13, 93, 40", "maxValueLineCount", "5");
    // Each test reads the current ranges only after a paint.
    Pages.paint(chart);
    // With a step of 25, -13 rounds down to -25 and 93 up to 100, so five steps of 25 span -25 to
    // 100.
    assertEquals(-25, chart.getCurrentLowerRange(0));
    assertEquals(100, chart.getCurrentRange(0));
  }

  @Test
  void explicitAndAdjustedBoundsAreShownAsGiven() throws Exception {
    // range_1 and lowerRange set range 0 to -7 and 130, kept as given rather than rounded to a
    // step; with range_2 below addressing range 1, the suffix of range counts from one.
    Chart chart = start("sampleValues", "12, 93, 40", "range_1", "130", "lowerRange", "-7");
    Pages.paint(chart);
    assertEquals(-7, chart.getCurrentLowerRange(0));
    assertEquals(130, chart.getCurrentRange(0));
    Pages.close(applet);

    // rangeAdjusted gives the lower and upper bound as a pair, shown as 20 to 60 even though 93
    // lies above it.
    chart = start("sampleValues", "12, 93, 40", "rangeAdjusted", "20, 60");
    Pages.paint(chart);
    assertEquals(20, chart.getCurrentLowerRange(0));
    assertEquals(60, chart.getCurrentRange(0));
  }

  @Test
  void seriesIsDrawnAgainstItsOwnRange() throws Exception {
    // seriesRange_1 puts series 1 (the same series as sampleValues_1) on range 2, which
    // getSeriesRange reports as index 1; its values up to 4100 then round to 5000 while series 0
    // rounds to 100.
    String[] page = { "seriesCount", "2", "sampleValues_0", "10, 20, 93", 
                      "sampleValues_1", "1000, 2500, 4100", "seriesRange_1", "2", 
                      "maxValueLineCount", "5", "sampleColors", "#0000ff, #ff0000" };
    Chart chart = start(page);
    BufferedImage image = Pages.paint(chart);
    assertEquals(0, chart.getSeriesRange(0));
    assertEquals(1, chart.getSeriesRange(1));
    assertEquals(100, chart.getCurrentRange(0));
    assertEquals(5000, chart.getCurrentRange(1));
    // the tallest bar of series 1 reaches 4100 of 5000 of the graph's height
    Rectangle graph = bounds(image, Color.white);
    Rectangle red = bounds(image, Color.red);
    // The bar top should lie 4100 / 5000 of the height above the graph's bottom; a 300-pixel graph
    // gives 246 pixels up, and 3 pixels of tolerance absorb rounding.
    int expected = graph.y + graph.height - (int)Math.round(graph.height * 4100 / 5000.0);
    assertTrue(Math.abs(red.y - expected) <= 3, red.y + " vs " + expected);
    Pages.close(applet);

    // Adding range_2 and lowerRange_2 fixes range 1 at 500 to 3000, while range 0 still fits
    // series 0 at 0 to 100, so the two ranges are set independently.
    chart = start(append(page, "range_2", "3000", "lowerRange_2", "500"));
    Pages.paint(chart);
    assertEquals(500, chart.getCurrentLowerRange(1));
    assertEquals(3000, chart.getCurrentRange(1));
    assertEquals(0, chart.getCurrentLowerRange(0));
    assertEquals(100, chart.getCurrentRange(0));
  }

  /**
   * Builds a new array of a followed by b, leaving a as it was.
   */
  private static String[] append(String[] a, String... b) {
    String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  @Test
  void onlyTheVisibleWindowIsDrawn() throws Exception {
    // visibleSamples gives the first sample and the count, so 3,5 shows samples 3 to 7.
    Chart chart = start("sampleValues", TWELVE, "visibleSamples", "3,5");
    BufferedImage image = Pages.paint(chart);
    assertEquals(3, chart.getFirstVisibleSample());
    assertEquals(5, chart.getVisibleSampleCount());
    Rectangle graph = bounds(image, Color.white);
    Set<Integer> drawn = new TreeSet<>();
    for (int x = 0; x < chart.getWidth(); x++) {
      // A probe row 2 pixels above the graph's bottom edge crosses the bars drawn there; samples
      // outside the window must not answer.
      ChartSample s = chart.checkSelection(new Point(x, graph.y + graph.height - 2));
      if (s != null) {
        drawn.add(s.getIndex());
      }
    }
    assertEquals(Set.of(3, 4, 5, 6, 7), drawn);
  }

  @Test
  void scrollerDragMovesTheWindow() throws Exception {
    Chart chart = start("sampleValues", TWELVE, "visibleSamples", "0,5", "sampleScrollerOn", "true");
    Rectangle thumb = bounds(Pages.paint(chart), Color.lightGray);
    Rectangle graph = bounds(Pages.paint(chart), Color.white);
    // Pressing at the thumb's middle keeps the drag's start inside it.
    int y = thumb.y + thumb.height / 2;
    int x = thumb.x + thumb.width / 2;
    // a quarter of the scroller is three of twelve samples
    Pages.drag(chart, x, y, x + graph.width / 4, y);
    assertEquals(3, chart.getFirstVisibleSample());
    assertEquals(5, chart.getVisibleSampleCount());
    // past the end it stops at the last window
    thumb = bounds(Pages.paint(chart), Color.lightGray);
    x = thumb.x + thumb.width / 2;
    Pages.drag(chart, x, y, x + graph.width, y);
    // With 12 samples and 5 visible, the last window starts at 12 - 5 = 7.
    assertEquals(7, chart.getFirstVisibleSample());
  }

  @Test
  void zoomDragNarrowsTheWindowAndResetRestoresIt() throws Exception {
    Chart chart = start("chart", "line", "sampleValues", TWELVE, "range", "100", "zoomOn", "true");
    Rectangle graph = bounds(Pages.paint(chart), Color.white);
    int y = graph.y + 20;
    // The 12 line samples sit at 11 equal steps from the graph's left edge to its right, so sample
    // i is at graph.x + i * step.
    double step = graph.width / 11.0;
    // a press without a drag does not zoom
    Pages.click(chart, graph.x + (int)(2 * step), y);
    assertEquals(12, chart.getVisibleSampleCount());
    // Dragging from sample 2 to sample 5 zooms to first sample 2 with a count of 4.
    Pages.drag(chart, graph.x + (int)(2 * step), y, graph.x + (int)(5 * step), y);
    assertEquals(2, chart.getFirstVisibleSample());
    assertEquals(4, chart.getVisibleSampleCount());
    Pages.paint(chart);
    // After a paint of the zoomed view, a click near the graph's top left corner brings the full
    // window of 12 back.
    Pages.click(chart, graph.x + 12, graph.y + 12);
    assertEquals(0, chart.getFirstVisibleSample());
    assertEquals(12, chart.getVisibleSampleCount());
  }

  @Test
  void zoomDragMayStartOnABarAndAClickStillSelects() throws Exception {
    Chart chart = start("sampleValues", TWELVE, "range", "100", "zoomOn", "true");
    Rectangle graph = bounds(Pages.paint(chart), Color.white);
    // Bars take 12 equal slots, so 2.5 and 5.5 slots are the middles of bars 2 and 5; the drag
    // starts on a bar and still zooms to 2 to 5.
    double slot = graph.width / 12.0;
    int y = graph.y + graph.height - 5;
    Pages.drag(chart, graph.x + (int)(2.5 * slot), y, graph.x + (int)(5.5 * slot), y);
    assertEquals(2, chart.getFirstVisibleSample());
    assertEquals(4, chart.getVisibleSampleCount());
    graph = bounds(Pages.paint(chart), Color.white);
    // In the zoomed window of four bars, an eighth of the width is the middle of the first slot,
    // bar 2.
    Point bar = new Point(graph.x + graph.width / 8, y);
    // Looked up before the click, so the assertions check the object the click selects.
    ChartSample sample = chart.checkSelection(bar);
    Pages.click(chart, bar.x, bar.y);
    assertEquals(2, sample.getIndex());
    assertTrue(sample.isSelected());
  }

  @Test
  void lineIsClippedToTheGraph() throws Exception {
    // Both series are drawn red on a range of 0 to 20 while their values run from -30 to 40, so
    // the lines leave the range at both ends.
    Chart chart = start("chart", "line", "seriesCount", "2", "sampleValues", "5, 40, 10, 35", 
                        "sampleValues_1", "-30, 3, 38, -8", "range", "20", "lowerRange", "0", 
                        "sampleColors", "#ff0000, #ff0000");
    BufferedImage image = Pages.paint(chart);
    Rectangle graph = bounds(image, Color.white);
    Rectangle red = bounds(image, Color.red);
    // One pixel of slack on each side for a line lying on the graph's edge.
    graph.grow(1, 1);
    assertTrue(graph.contains(red), red + " outside " + graph);
  }

  @Test
  void rangeAdjusterDragChangesTheRangeShown() throws Exception {
    Chart chart = start("sampleValues", TWELVE, "range", "100", "rangeAdjusterOn", "true");
    Rectangle thumb = bounds(Pages.paint(chart), Color.lightGray);
    int x = thumb.x + thumb.width / 2;
    // the upper end dragged half way down shows the lower half
    Pages.drag(chart, x, thumb.y, x, thumb.y + thumb.height / 2);
    assertEquals(0, chart.getCurrentLowerRange(0));
    // With range 100, dragging the top edge half the thumb's height down leaves about 50; 3 units
    // of tolerance cover pixel rounding.
    assertEquals(50, chart.getCurrentRange(0), 3);
    // the body dragged up moves both bounds
    thumb = bounds(Pages.paint(chart), Color.lightGray);
    int y = thumb.y + thumb.height / 2;
    Pages.drag(chart, x, y, x, y - thumb.height / 2);
    // Dragging the body up by half its height moves the 0 to 50 window by 25, to 25 to 75.
    assertEquals(25, chart.getCurrentLowerRange(0), 3);
    assertEquals(75, chart.getCurrentRange(0), 3);
  }
}
