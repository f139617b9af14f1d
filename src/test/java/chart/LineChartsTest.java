/*
 * Starts line, time line and spline pages and checks the values they parse, where their points
 * land and which pixels they draw. Point positions come from LineChart's samplePoints, read after
 * a paint; pixel checks count a series' colour or average its rows in one column. Each test closes
 * its applet in finally so a failing assertion does not leave a page open.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chart.ext.SplineChart;
import chart.ext.TimeLineChart;
import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineChartsTest {
  /**
   * JUnit gives each test a fresh folder, where pages and the highlight image are written.
   */
  @TempDir
  File dir;

  /** Pixels of the colour in column x. */
  static int column(BufferedImage image, int x, Color color) {
    // Compares RGB only, masking off alpha on both sides, and counts exact matches.
    int n = 0;
    for (int y = 0; y < image.getHeight(); y++) {
      n += ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) ? 1 : 0;
    }
    return n;
  }

  /** The mean row of the colour's pixels in column x, -1 when there are none. */
  static double row(BufferedImage image, int x, Color color) {
    // Averages the rows of exact colour matches; pixels at rows 40, 41 and 42 give 41.
    int n = 0;
    int sum = 0;
    for (int y = 0; y < image.getHeight(); y++) {
      if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
        n++;
        sum += y;
      }
    }
    return n == 0 ? -1 : (double)sum / n;
  }

  /**
   * The cast succeeds for the time line and spline charts too, so they share LineChart's
   * samplePoints, indexed by series then sample, each entry an x,y pair.
   */
  static int[] point(Chart chart, int series, int sample) {
    return ((LineChart)chart).samplePoints[series][sample];
  }

  @Test
  void lineChartDrawsTwoSeriesWithAMissingValue() throws Exception {
    // Each empty token becomes a missing value, read back as NaN.
    ChartApplet applet = Pages.start(dir, "chart.ChartApplet", "chart", "line", "seriesCount", "2",
        "sampleValues", "5,8,,6,9", "sampleValues_1", "3,4,5,,2", "sampleHighlightOn", "true");
    try {
      Chart chart = applet.theChart;
      assertInstanceOf(LineChart.class, chart);
      assertArrayEquals(new double[] { 5, 8, Double.NaN, 6, 9 }, chart.getSampleValues(0));
      assertArrayEquals(new double[] { 3, 4, 5, Double.NaN, 2 }, chart.getSampleValues(1));
      BufferedImage image = Pages.paint(chart);
      // More than 200 pixels of each series colour means lines are drawn between the points, not
      // just markers.
      assertTrue(Pages.count(image, chart.getSampleColor(0)) > 200);
      assertTrue(Pages.count(image, chart.getSampleColor(1)) > 200);
      // a point is clicked where it is drawn; the missing sample has none
      int[] p = point(chart, 1, 2);
      // A click at the drawn point of series 1, sample 2 selects exactly that one sample.
      Pages.click(chart, p[0], p[1]);
      assertArrayEquals(new Object[] { chart.getSample(1, 2) }, chart.getSelectedObjects());
      p = point(chart, 0, 2);
      // Series 0 has no value at sample 2, so its stored position gives no hit.
      assertNull(chart.checkSelection(new Point(p[0], p[1])));
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void timeLineChartPlacesPointsAtTheirTimes() throws Exception {
    // Times are read with the HH:mm pattern. The span from 08:00 to 12:00 in steps of 1800 seconds
    // gives 4 h / 0.5 h + 1 = 9 samples.
    ChartApplet applet = Pages.start(dir, "chart.ChartApplet", "chart", "time_line",
        "seriesCount", "2", "timeFormatInput", "HH:mm", "lowerTime", "08:00", "upperTime", "12:00",
        "timeScale", "1800", "timePlots_0", "08:00|5,09:00|7,10:30|4,12:00|8",
        "timePlots_1", "08:30|2,09:30|3,11:00|5", "autoTimeLabelsOn", "true",
        "defaultGridLinesOn", "true", "timeFormatOut", "HH:mm");
    try {
      Chart chart = applet.theChart;
      assertInstanceOf(TimeLineChart.class, chart);
      // 08:00 to 12:00 at 1800 s: nine samples, 08:00 is 0, 09:00 is 2
      assertEquals(9, chart.getSampleCount());
      double n = Double.NaN;
      // Each time becomes an index counted in half hours from 08:00: 10:30 is 5 and 12:00 is 8.
      // For series 1, 08:30 is 1, 09:30 is 3 and 11:00 is 6.
      assertArrayEquals(new double[] { 5, n, 7, n, n, 4, n, n, 8 }, chart.getSampleValues(0));
      assertArrayEquals(new double[] { n, 2, n, 3, n, n, 5, n, n }, chart.getSampleValues(1));
      assertEquals("09:00", chart.getSampleLabel(2));
      assertNull(chart.getSampleLabel(4));
      BufferedImage image = Pages.paint(chart);
      // lines bridge the samples between the times, a grid line stands at each labelled time
      assertTrue(Pages.count(image, chart.getSampleColor(0)) > 300);
      assertTrue(Pages.count(image, chart.getSampleColor(1)) > 200);
      // Grid lines are checked in this grey. The column of sample 2 (the 09:00 label) has a long
      // run of it, the column of sample 4 almost none.
      Color grid = new Color(96, 96, 96);
      assertTrue(column(image, point(chart, 0, 2)[0], grid) > 100);
      assertTrue(column(image, point(chart, 0, 4)[0], grid) < 10);
      // after reset the old range, labels and grid lines are gone: 0 to 4000 ms at 1 s
      TimeLineChart time = (TimeLineChart)chart;
      // After reset only the new settings count. Sample 1000 falls at index 1 and 3000 at index 3
      // of the five indexes 0 to 4000, so the old 08:00 bounds, labels and output format are all
      // gone.
      time.reset();
      time.setUpperTime("4000");
      time.setTimeScale(1);
      time.setTimePlots(0, new String[] { "1000|3", "3000|4" });
      time.setTimeLabels(new String[] { "3000" });
      time.setDefaultGridLinesOn(true);
      assertArrayEquals(new double[] { n, 3, n, 4, n }, chart.getSampleValues(0));
      assertNull(chart.getSampleLabel(1));
      assertEquals(new TimeLineChart().getTimeFormatOut(), time.getTimeFormatOut());
      image = Pages.paint(chart);
      // The grid line now stands at the only label, 3000 at index 3, and not at index 2.
      assertTrue(column(image, point(chart, 0, 3)[0], grid) > 100);
      assertTrue(column(image, point(chart, 0, 2)[0], grid) < 10);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void splineChartDrawsCurves() throws Exception {
    // Both series have a gap; series 0 is checked for its parsed values and its curve shape.
    ChartApplet applet = Pages.start(dir, "chart.ChartApplet", "chart", "spline",
        "seriesCount", "2", "sampleValues", "2,8,3,,6,7", "sampleValues_1", "1,2,,4,5,1");
    try {
      Chart chart = applet.theChart;
      assertInstanceOf(SplineChart.class, chart);
      assertArrayEquals(new double[] { 2, 8, 3, Double.NaN, 6, 7 }, chart.getSampleValues(0));
      BufferedImage image = Pages.paint(chart);
      int[] a = point(chart, 0, 0);
      int[] b = point(chart, 0, 1);
      // Takes the average row of series 0's colour in the column halfway between its first two
      // points.
      double y = row(image, (a[0] + b[0]) / 2, chart.getSampleColor(0));
      // the curve through 2, 8, 3 bulges over the straight line from 2 to 8
      assertTrue(Math.abs(y - (a[1] + b[1]) / 2.0) > 5, "row " + y);
      assertTrue(Pages.count(image, chart.getSampleColor(1)) > 200);
    } finally {
      Pages.close(applet);
    }
    // connected lines with a single value in a series: the other series still draws
    applet = Pages.start(dir, "chart.ChartApplet", "chart", "spline", "seriesCount", "2",
        "sampleValues", "2,8,3,5", "sampleValues_1", ",4,,", "connectedLinesOn", "true");
    try {
      Chart chart = applet.theChart;
      assertTrue(Pages.count(Pages.paint(chart), chart.getSampleColor(0)) > 200);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void unparsableOrOutOfRangeTimesAreLeftOutAndTheRestDraws() throws Exception {
    ChartApplet[] applet = new ChartApplet[1];
    // "xx:yy" does not match the pattern and is reported. 11:00 lies past the upper time 10:00 and
    // is dropped. Two hours at 3600 seconds give three samples: 5 at 08:00, none at 09:00 and 7 at
    // 10:00.
    String out = Pages.output(() -> applet[0] = Pages.start(dir, "chart.ChartApplet",
        "chart", "time_line", "timeFormatInput", "dd.MM.yy HH:mm", "lowerTime", "01.09.02 08:00",
        "upperTime", "01.09.02 10:00", "timeScale", "3600",
        "timePlots_0", "01.09.02 08:00|5,xx:yy|6,01.09.02 10:00|7,01.09.02 11:00|9"));
    try {
      assertTrue(out.contains("Invalid date and time pattern match: xx:yy"), out);
      Chart chart = applet[0].theChart;
      assertArrayEquals(new double[] { 5, Double.NaN, 7 }, chart.getSampleValues(0));
      assertTrue(Pages.count(Pages.paint(chart), chart.getSampleColor(0)) > 300);
    } finally {
      Pages.close(applet[0]);
    }
    // a bad time is not taken for time 0 when 0 lies in range
    applet[0] = Pages.start(dir, "chart.ChartApplet", "chart", "time_line", "lowerTime", "0",
        "upperTime", "2000", "timeScale", "1", "timePlots_0", "0|5,abc|9,1000|6,2000|7");
    try {
      assertArrayEquals(new double[] { 5, 6, 7 }, applet[0].theChart.getSampleValues(0));
    } finally {
      Pages.close(applet[0]);
    }
  }

  @Test
  void connectedLinesBridgeAGapOtherwiseTheLineBreaks() throws Exception {
    // "false,true" sets connected lines per series: off for series 0, on for series 1.
    ChartApplet applet = Pages.start(dir, "chart.ChartApplet", "chart", "line", "seriesCount", "2",
        "sampleValues", "6,7,,7,6", "sampleValues_1", "2,3,,3,2", "connectedLinesOn", "false,true");
    try {
      Chart chart = applet.theChart;
      BufferedImage image = Pages.paint(chart);
      // The missing sample still has a stored x, used here as the column of the gap.
      int gap = point(chart, 0, 2)[0];
      int before = (point(chart, 0, 0)[0] + point(chart, 0, 1)[0]) / 2;
      assertTrue(column(image, before, chart.getSampleColor(0)) > 0);
      // Without connected lines, series 0 leaves no pixel in the gap column, while series 1
      // crosses it.
      assertEquals(0, column(image, gap, chart.getSampleColor(0)));
      assertTrue(column(image, gap, chart.getSampleColor(1)) > 0);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void stackedSeriesStandOnTheSumsOfTheSeriesBelow() throws Exception {
    // Series 1 stands on series 0. Sample 0 adds 4 to 2 and so lands at the height of 6, series
    // 0's sample 2. Sample 1 has no series 1 value, so it stays at 4, the same height as series 0.
    // Sample 2 adds 2 to 6 and reaches 8, higher on screen, so the range must cover at least 8.
    ChartApplet applet = Pages.start(dir, "chart.ChartApplet", "chart", "line", "seriesCount", "2",
        "sampleValues", "2,4,6", "sampleValues_1", "4,,2", "stackedOn", "true");
    try {
      Chart chart = applet.theChart;
      Pages.paint(chart);
      // 2 + 4 stands where 6 does; a missing value adds nothing
      assertEquals(point(chart, 0, 2)[1], point(chart, 1, 0)[1]);
      assertEquals(point(chart, 0, 1)[1], point(chart, 1, 1)[1]);
      assertTrue(point(chart, 1, 2)[1] < point(chart, 0, 2)[1]);
      assertTrue(chart.getCurrentRange(0) >= 8);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void sampleHighlightImagesOfSeriesAndSampleReachTheChart() throws Exception {
    // A solid 9 by 9 green square is 81 pure green pixels, saved as a PNG in the page folder.
    BufferedImage mark = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 9; y++) {
      for (int x = 0; x < 9; x++) {
        mark.setRGB(x, y, 0x00ff00);
      }
    }
    ImageIO.write(mark, "png", new File(dir, "mark.png"));
    // The series key gives series 1's image at its four values, and the series-and-sample key adds
    // one at series 0, sample 3. The exact count of 405 means each image is drawn whole and
    // nothing else on the chart is pure green.
    ChartApplet applet = Pages.start(dir, "chart.ChartApplet", "chart", "line", "seriesCount", "2",
        "sampleValues", "5,8,,6,9", "sampleValues_1", "3,4,5,,2", "sampleHighlightOn", "true",
        "sampleHighlightImage_1", "mark.png", "sampleHighlightImage_0_3", "mark.png");
    try {
      LineChart chart = (LineChart)applet.theChart;
      assertTrue(chart.isSampleHighlightOn(0, 3));
      // the image at the four points of series 1 and at sample 3 of series 0
      assertEquals(5 * 81, Pages.count(Pages.paint(chart), Color.green));
    } finally {
      Pages.close(applet);
    }
    // the plain name marks every point
    applet = Pages.start(dir, "chart.ChartApplet", "chart", "line", "sampleValues", "5,8,6",
        "sampleHighlightOn", "true", "sampleHighlightImage", "mark.png");
    try {
      assertEquals(3 * 81, Pages.count(Pages.paint(applet.theChart), Color.green));
    } finally {
      Pages.close(applet);
    }
  }
}
