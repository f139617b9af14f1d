/*
 * Starts the plotter chart from a generated page with two series of x|y points, then checks the
 * plots it parsed, the settings it read from the parameters and, by counting pixels of a series
 * colour in a painted image, that the points were drawn. This class does not extend PageTest, so
 * each test that starts a page closes it itself in a finally block. Further tests cover the box
 * toggled by presses in the bottom left corner, a malformed pair, sizes given per point or for all
 * points, a shrinking series count and reset of the ranges and the number format.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chart.ext.PlotterChart;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlotterChartTest {
  /** The fill of chart.a's box. */
  static final Color BOX = new Color(255, 255, 231);

  @TempDir
  File dir;

  /**
   * Series 0 is fixed at the points 1|2, 5|3 and 3|4, given out of x order, and the caller
   * supplies series 1 in the same comma-separated x|y form; both series use plot size 8, and
   * legend, value labels and zoom are on so the later tests have them to act on.
   */
  static ChartApplet start(File dir, String plots1) throws Exception {
    return Pages.start(dir, "chart.ChartApplet", "chart", "plotter", "seriesCount", "2",
        "plots_0", "1|2,5|3,3|4", "plots_1", plots1, "plotSize_0", "8", "plotSize_1", "8",
        "XUpperRange", "6",
        "YUpperRange", "8", "XValueLabelsOn", "true", "YValueLabelsOn", "true",
        "legendOn", "true", "seriesLabels", "P,Q", "zoomOn", "true");
  }

  @Test
  void plotterChartGetsThePlotsAndDrawsThem() throws Exception {
    ChartApplet applet = start(dir, "2|1,4|5");
    try {
      PlotterChart plotter = assertInstanceOf(PlotterChart.class, applet.plotterChart);
      assertEquals(2, plotter.getSeriesCount());
      // sorted by x
      assertArrayEquals(new double[][] { { 1, 2 }, { 3, 4 }, { 5, 3 } }, plotter.getPlots(0));
      assertArrayEquals(new double[][] { { 2, 1 }, { 4, 5 } }, plotter.getPlots(1));
      assertEquals(6, plotter.getXUpperRange());
      assertEquals(8, plotter.getYUpperRange());
      assertTrue(plotter.isXValueLabelsOn(0));
      assertTrue(plotter.isLegendOn());
      assertTrue(plotter.isZoomOn());
      assertEquals("Q", plotter.getSeriesLabel(1));
      BufferedImage image = Pages.paint(plotter);
      // about 40 pixels a point besides a legend box of some 30
      assertTrue(Pages.count(image, plotter.getSeriesColor(0)) > 30 + 3 * 30);
      // Series 1 has two points, so its bound drops to 30 + 2 * 30 = 90 pixels; counting 30 of
      // each point's roughly 40 leaves some slack.
      assertTrue(Pages.count(image, plotter.getSeriesColor(1)) > 30 + 2 * 30);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void pressInTheBottomLeftCornerShowsTheRendererBoxAndTheNextHidesIt() throws Exception {
    ChartApplet applet = start(dir, "2|1,4|5");
    try {
      PlotterChart plotter = (PlotterChart)applet.plotterChart;
      // The renderer is read through PlotterChart's declared field by reflection, so the test can
      // check its _fldfor flag as well as the painted pixels.
      Field field = PlotterChart.class.getDeclaredField("renderer");
      field.setAccessible(true);
      a renderer = (a)field.get(plotter);
      // Before any press no pixel has the BOX fill, so any later count above zero comes from the
      // press.
      assertEquals(0, Pages.count(Pages.paint(plotter), BOX));
      int h = plotter.getHeight();
      // Only a press and a release are sent, no click event, 5 pixels in from the bottom left
      // corner.
      Pages.mouse(plotter, MouseEvent.MOUSE_PRESSED, 5, h - 5);
      Pages.mouse(plotter, MouseEvent.MOUSE_RELEASED, 5, h - 5);
      assertTrue(renderer._fldfor);
      assertTrue(Pages.count(Pages.paint(plotter), BOX) > 100);
      // The same press and release again sets _fldfor back to false and the BOX pixels are gone,
      // so the corner toggles the box rather than only showing it.
      Pages.mouse(plotter, MouseEvent.MOUSE_PRESSED, 5, h - 5);
      Pages.mouse(plotter, MouseEvent.MOUSE_RELEASED, 5, h - 5);
      assertFalse(renderer._fldfor);
      assertEquals(0, Pages.count(Pages.paint(plotter), BOX));
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void invalidPlotIsReportedAndTheRestDraws() throws Exception {
    ChartApplet[] applet = new ChartApplet[1];
    // The one-element array lets the lambda pass the started applet out, since a lambda can
    // capture only effectively final locals; running the start inside Pages.output captures what
    // it prints.
    String out = Pages.output(() -> applet[0] = start(dir, "2|1,1|x,4|5"));
    try {
      assertTrue(out.contains("Invalid plot: 1|x"), out);
      PlotterChart plotter = (PlotterChart)applet[0].plotterChart;
      double[][] plots = plotter.getPlots(1);
      // anyMatch checks that the good pairs 2|1 and 4|5 on either side of the bad one survive,
      // without depending on their order or on how many entries series 1 ends up with.
      assertTrue(Arrays.stream(plots).anyMatch(p -> p[0] == 2 && p[1] == 1));
      assertTrue(Arrays.stream(plots).anyMatch(p -> p[0] == 4 && p[1] == 5));
      assertEquals(3, plotter.getPlots(0).length);
      assertTrue(Pages.count(Pages.paint(plotter), plotter.getSeriesColor(1)) > 30 + 2 * 30);
    } finally {
      Pages.close(applet[0]);
    }
  }

  @Test
  void sizesGivenWithThePlotsFollowTheirPointsAndAUniformSizeReplacesThem() throws Exception {
    ChartApplet applet = start(dir, "2|1,4|5");
    try {
      PlotterChart plotter = (PlotterChart)applet.plotterChart;
      Color color = plotter.getSeriesColor(0);
      // the size of the unsorted first point goes with it to the end; a longer size array is fine
      plotter.setPlots(0, new double[][] { { 4, 2 }, { 2, 3 } }, new int[] { 20 });
      int big = Pages.count(Pages.paint(plotter), color);
      // The bound 30 + 50 + 250 = 330 allows about 30 pixels for the legend, 50 for the point
      // without a given size and 250 for the point of size 20.
      assertTrue(big > 30 + 50 + 250, "" + big);
      plotter.setPlots(0, new double[][] { { 2, 3 }, { 4, 2 } }, new int[] { 20, 20, 20 });
      // With both points at size 20 the count must pass 30 + 2 * 250 = 530; the third size has no
      // point and is ignored.
      assertTrue(Pages.count(Pages.paint(plotter), color) > 30 + 2 * 250);
      // the uniform overload applies its size to every point
      plotter.setPlots(0, new double[][] { { 2, 3 }, { 4, 2 } }, 4);
      int small = Pages.count(Pages.paint(plotter), color);
      // At size 4 the two points together stay under 30 + 2 * 50 = 130 pixels, showing that the
      // sizes of 20 set before no longer apply.
      assertTrue(small < 30 + 2 * 50, "" + small);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void fewerSeriesDropASelectionOrHoverInARemovedSeries() throws Exception {
    ChartApplet applet = start(dir, "2|1,4|5");
    try {
      PlotterChart plotter = (PlotterChart)applet.plotterChart;
      // The FLOATING style is set first so that displayFloatingLabel on series 1, point index -1,
      // leaves hover state tied to the series about to be removed.
      plotter.setValueLabelStyle(PlotterChart.FLOATING);
      plotter.setSelection(1, -1, true);
      plotter.displayFloatingLabel(1, -1);
      // After dropping to one series, series 1 must no longer be selected, and a paint right after
      // must still draw series 0's three points, more than 120 pixels.
      plotter.setSeriesCount(1);
      assertFalse(plotter.isSelected(1));
      assertTrue(Pages.count(Pages.paint(plotter), plotter.getSeriesColor(0)) > 30 + 3 * 30);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void resetRestoresTheLowerRangesAndTheNumberFormat() {
    // Built directly with two series, with no page or applet, so there is nothing to close.
    PlotterChart plotter = new PlotterChart(2);
    // The format before any locale is set, kept to compare with after reset.
    String plain = plotter.formatNumber(1234.5, 1);
    plotter.setLocale(Locale.GERMANY);
    // Under Locale.GERMANY the dot groups thousands and the comma marks decimals, so 1234.5 with
    // two decimals gives 1.234,50.
    assertEquals("1.234,50", plotter.formatNumber(1234.5, 2));
    plotter.setXLowerRange(50);
    plotter.setYLowerRange(150);
    // reset must return both lower ranges and their current values to 0 and bring back the format
    // captured before the locale change.
    plotter.reset();
    assertEquals(0, plotter.getXLowerRange());
    assertEquals(0, plotter.getYLowerRange());
    assertEquals(0, plotter.getXCurrentLowerRange());
    assertEquals(0, plotter.getYCurrentLowerRange());
    assertEquals(plain, plotter.formatNumber(1234.5, 1));
  }
}
