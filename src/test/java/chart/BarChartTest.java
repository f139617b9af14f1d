/*
 * Starts chart applet pages through the Pages helper with name and value pairs, reads back what
 * the chart parsed, and paints it to an image to count pixels of each sample colour. A click on a
 * painted bar is checked to select that sample and to reach the applet's itemStateChanged, and an
 * invalid seriesCount is checked to be printed while one series still draws.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarChartTest {
  /** 2 series, sample and series labels, legend, value labels and a title. */
  static final String[] PAGE = {
    "seriesCount", "2", "sampleValues", "12,18,9,22", "sampleValues_1", "8,14,16,11",
    "sampleLabels", "Q1,Q2,Q3,Q4", "seriesLabels", "Apples,Pears", "legendOn", "true",
    "valueLabelsOn", "true", "sampleLabelsOn", "true", "chartTitle", "Fruit"
  };

  @TempDir
  File dir;

  /** ChartApplet as a page starts it, keeping the item events it receives. */
  public static class RecordingApplet extends ChartApplet {
    /**
     * Filled in the order the events arrive; the click test expects exactly one after one click.
     */
    final List<ItemEvent> events = new ArrayList<>();

    public RecordingApplet() {
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
      events.add(event);
      // Passes the event on, so the applet's own handling still runs after it is recorded.
      super.itemStateChanged(event);
    }
  }

  static String[] with(String[] page, String... more) {
    // The extra pairs follow the page's own, so with(PAGE, "chart", "bar") gives the 20 strings of
    // PAGE and then the 2 new ones, 22 in all.
    String[] all = new String[page.length + more.length];
    System.arraycopy(page, 0, all, 0, page.length);
    System.arraycopy(more, 0, all, page.length, more.length);
    return all;
  }

  /** The first pixel of the colour, row by row from the top. */
  static Point top(BufferedImage image, Color color) {
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        // Both sides are masked to their 24 colour bits, so the alpha byte of the pixel and of the
        // colour plays no part.
        if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
          return new Point(x, y);
        }
      }
    }
    // Reached only when no pixel has the colour.
    return null;
  }

  @Test
  void barChartAppletPageDrawsBothSeries() throws Exception {
    ChartApplet applet = Pages.start(dir, "chart.BarChartApplet", PAGE);
    try {
      Chart chart = applet.theChart;
      assertInstanceOf(BarChart.class, chart);
      assertArrayEquals(new double[] { 12, 18, 9, 22 }, chart.getSampleValues(0));
      assertArrayEquals(new double[] { 8, 14, 16, 11 }, chart.getSampleValues(1));
      assertEquals("Q3", chart.getSampleLabel(2));
      assertEquals("Pears", chart.getSeriesLabel(1));
      BufferedImage image = Pages.paint(chart);
      assertTrue(Pages.titleDrawn(image));
      // four bars of each series, far more than a legend box
      assertTrue(Pages.count(image, chart.getSampleColor(0)) > 5000);
      assertTrue(Pages.count(image, chart.getSampleColor(1)) > 5000);
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void clickOnBarSelectsItAndReachesItemStateChanged() throws Exception {
    RecordingApplet applet = (RecordingApplet)Pages.start(dir, "chart.BarChartTest$RecordingApplet",
                                                           with(PAGE, "chart", "bar"));
    try {
      Chart chart = applet.theChart;
      assertInstanceOf(BarChart.class, chart);
      assertArrayEquals(new double[] { 8, 14, 16, 11 }, chart.getSampleValues(1));
      // the highest Pears bar is Q3's
      Point bar = top(Pages.paint(chart), chart.getSampleColor(1));
      // Three pixels right and down from that corner, so the click falls inside the bar rather
      // than on its edge.
      Pages.click(chart, bar.x + 3, bar.y + 3);
      // Series 1 is Pears and sample 2 is Q3.
      ChartSample sample = chart.getSample(1, 2);
      assertTrue(sample.isSelected());
      assertArrayEquals(new Object[] { sample }, chart.getSelectedObjects());
      assertEquals(1, applet.events.size());
      ItemEvent event = applet.events.get(0);
      assertSame(chart, event.getSource());
      assertSame(sample, event.getItem());
      assertEquals(ItemEvent.SELECTED, event.getStateChange());
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void invalidSeriesCountIsReportedAndTheChartStillDraws() throws Exception {
    ChartApplet[] applet = new ChartApplet[1];
    // The one-element array holds the applet, because the lambda cannot assign a local variable;
    // the text printed during start is returned.
    String out = Pages.output(() -> applet[0] = Pages.start(dir, "chart.ChartApplet",
        "chart", "bar", "seriesCount", "x", "sampleValues", "3,5,4"));
    try {
      assertTrue(out.contains("Invalid seriesCount: x"), out);
      Chart chart = applet[0].theChart;
      // The bad count leaves a single series, and the values of series 0 are still read.
      assertEquals(1, chart.getSeriesCount());
      assertArrayEquals(new double[] { 3, 5, 4 }, chart.getSampleValues(0));
      assertTrue(Pages.count(Pages.paint(chart), chart.getSampleColor(0)) > 5000);
    } finally {
      Pages.close(applet[0]);
    }
  }
}
