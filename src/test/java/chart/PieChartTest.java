package chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PieChartTest {
  @TempDir
  File dir;

  /** The mean position of the colour's pixels: inside a slice of at most half the pie. */
  static Point centre(BufferedImage image, Color color) {
    long x = 0;
    long y = 0;
    int n = 0;
    for (int j = 0; j < image.getHeight(); j++) {
      for (int i = 0; i < image.getWidth(); i++) {
        // The alpha byte is masked off both sides, so only red, green and blue must match.
        if ((image.getRGB(i, j) & 0xffffff) == (color.getRGB() & 0xffffff)) {
          x += i;
          y += j;
          n++;
        }
      }
    }
    // Null when the colour is absent. Integer division truncates the mean toward zero.
    return n == 0 ? null : new Point((int)(x / n), (int)(y / n));
  }

  /** True when a pixel of colour a lies within 3 pixels of one of colour b. */
  static boolean near(BufferedImage image, Color a, Color b) {
    // Starting 3 pixels in from every edge keeps the 7 by 7 neighbourhood inside the image.
    for (int y = 3; y < image.getHeight() - 3; y++) {
      for (int x = 3; x < image.getWidth() - 3; x++) {
        // k walks a 7 by 7 square: k % 7 - 3 and k / 7 - 3 each run from -3 to 3, so k 0 is (-3,
        // -3) and k 24 is the pixel itself. Unlike centre, this compares the full ARGB value.
        for (int k = 0; k < 49 && image.getRGB(x, y) == a.getRGB(); k++) {
          if (image.getRGB(x + k % 7 - 3, y + k / 7 - 3) == b.getRGB()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** A 2D pie of these values in a 400 by 400 chart without title or legend: centre 200, 200. */
  static PieChart pie(Double... values) {
    PieChart pie = new PieChart();
    pie.setSize(400, 400);
    pie.setSampleCount(values.length);
    // A null in values is a sample without value, as pie(1d, null, ...) relies on.
    pie.setSampleValues(0, values);
    return pie;
  }

  static ChartSample hit(PieChart pie, int dx, int dy) {
    Pages.paint(pie);
    return pie.checkSelection(new Point(200 + dx, 200 + dy));
  }

  @Test
  void pieWithPointingPercentLabelsADetachedSliceAnd3D() throws Exception {
    BarChartTest.RecordingApplet applet = (BarChartTest.RecordingApplet)Pages.start(dir,
        "chart.BarChartTest$RecordingApplet", "chart", "pie", "sampleValues", "10,20,,30,25,15",
        "sampleLabels", "A,B,C,D,E,F", "percentLabelsOn", "true", "percentLabelStyle", "pointing",
        "detachedSlices_3", "true", "3DModeOn", "true");
    try {
      PieChart pie = assertInstanceOf(PieChart.class, applet.theChart);
      // An empty item between two commas becomes NaN.
      assertArrayEquals(new double[] { 10, 20, Double.NaN, 30, 25, 15 }, pie.getSampleValues(0));
      BufferedImage image = Pages.paint(pie);
      // five slices; the sample without value has none
      for (int i = 0; i < 6; i++) {
        // More than 1000 pixels counts as a drawn slice. Sample 2 is NaN and must draw none.
        assertEquals(i != 2, Pages.count(image, pie.getSampleColor(i)) > 1000, "slice " + i);
      }
      // the detached slice 3 stands apart from slice 4, which meets slice 5
      assertFalse(near(image, pie.getSampleColor(3), pie.getSampleColor(4)));
      assertTrue(near(image, pie.getSampleColor(4), pie.getSampleColor(5)));
      // the pointing label of slice 3, the leftmost, stands left of the pie
      int left = image.getWidth();
      for (int y = 0; y < image.getHeight(); y++) {
        // The scan is bounded by left, so left only shrinks and ends at slice 3's leftmost column.
        for (int x = 0; x < left; x++) {
          if (image.getRGB(x, y) == pie.getSampleColor(3).getRGB()) {
            left = x;
          }
        }
      }
      assertTrue(Pages.count(image.getSubimage(0, 0, left, image.getHeight()), Color.black) > 10);
      Point e = centre(image, pie.getSampleColor(4));
      // Slice 4 is 25 of 100, a quarter turn, so the mean of its pixels lies inside it.
      Pages.click(pie, e.x, e.y);
      ChartSample sample = pie.getSample(0, 4);
      assertArrayEquals(new Object[] { sample }, pie.getSelectedObjects());
      assertEquals(1, applet.events.size());
      assertSame(sample, applet.events.get(0).getItem());
      assertSame(pie, applet.events.get(0).getSource());
    } finally {
      Pages.close(applet);
    }
  }

  @Test
  void percentagesOfTheValuesAboveZero() {
    // Only values above zero count, here 10 + 30 + 60 = 100. NaN, 0 and -5 each give 0.
    assertArrayEquals(new double[] { 10, 0, 30, 0, 0, 60 },
        PieChart.getPercentages(new double[] { 10, Double.NaN, 30, 0, -5, 60 }), 1e-9);
    // With no value above zero every percentage is 0.
    assertArrayEquals(new double[] { 0, 0 }, PieChart.getPercentages(new double[] { 0, -1 }), 1e-9);
  }

  @Test
  void checkSelectionFindsTheSliceUnderAPoint() {
    // slices run counter-clockwise from 3 o'clock: 0 upper right, 1 upper left, ...
    PieChart pie = pie(1d, 1d, 1d, 1d);
    // Screen y grows downward, so -50 is above the centre.
    assertEquals(0, hit(pie, 50, -50).getIndex());
    assertEquals(1, hit(pie, -50, -50).getIndex());
    assertEquals(2, hit(pie, -50, 50).getIndex());
    assertEquals(3, hit(pie, 50, 50).getIndex());
    // (-195, -195) is about 276 pixels from the centre, outside the pie.
    assertNull(hit(pie, -195, -195));
    // the start angle turns the slices
    pie.setAngle(90);
    // At angle 90, slice 0 starts at 12 o'clock and covers the upper left.
    assertEquals(0, hit(pie, -50, -50).getIndex());
    // a sample without value has no slice: the next one takes its place
    pie = pie(1d, null, 1d, 1d, 1d);
    // Without sample 1, slice 2 is the second quarter, the upper left.
    assertEquals(2, hit(pie, -50, -50).getIndex());
  }

  @Test
  void detachedAndSelectedSlicesMoveOut() {
    PieChart pie = pie(1d, 1d, 1d, 1d);
    pie.setDetachedDistance(30);
    assertEquals(0, hit(pie, 5, -5).getIndex());
    pie.setSliceDetached(0, true);
    // slice 0 moves 30 pixels out along 45 degrees, leaving a gap at the centre
    assertNull(hit(pie, 5, -5));
    assertEquals(0, hit(pie, 26, -26).getIndex());
    pie.setSliceDetached(0, false);
    // a selected slice moves out as well
    pie.getSample(0, 2).setSelection(true);
    // The selected slice moves out by the detached distance too, so (-5, 5) is empty.
    assertNull(hit(pie, -5, 5));
    assertEquals(2, hit(pie, -26, 26).getIndex());
  }
}
