package chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Bars for the samples, grouped side by side or stacked on each other, standing up from the
 * sample axis or growing to the right with horizontal alignment. In 3D mode every bar is a box
 * reaching from the front face back to the back wall.
 */
public class BarChart extends Chart {
  // bar alignment
  public static final int VERTICAL = 0;
  public static final int HORIZONTAL = 1;
  // bar type
  public static final int GROUPED = 0;
  public static final int STACKED = 1;

  private static final double DEFAULT_BAR_WIDTH = 0.6;

  private boolean multiColorOn;
  private boolean multiSeriesOn;
  private boolean barOutlineOn;
  private Color barOutlineColor;
  private int barAlignment;
  private int barType;
  private double barWidth;

  /**
   * One bar as drawn on the last paint: its front face, its colour and which way it grows.
   */
  private static class Bar {
    Rectangle face;
    ChartSample sample;
    Color color;
    boolean negative;
    // the end of the bar is free: always when grouped, the last part of a stack when stacked
    boolean outer = true;
  }

  /**
   * The order the bars are painted in: by the bottom edge of the front face, the lowest on the
   * screen first, and on the same bottom edge from left to right.
   */
  private static class PaintOrder implements Comparator {
    public int compare(Object a, Object b) {
      Rectangle fa = ((Bar)a).face;
      Rectangle fb = ((Bar)b).face;
      // Negated so that a larger bottom edge, lower on the screen, sorts first.
      int ba = -(fa.y + fa.height);
      int bb = -(fb.y + fb.height);
      if (ba < bb) {
        return -1;
      } else if (ba > bb) {
        return 1;
      } else if (fa.x < fb.x) {
        return -1;
      } else if (fa.x > fb.x) {
        return 1;
      }
      return 0;
    }
  }

  public BarChart() {
    initBarSettings();
  }

  private void initBarSettings() {
    this.multiColorOn = false;
    this.multiSeriesOn = true;
    this.barOutlineOn = true;
    this.barOutlineColor = Color.black;
    this.barAlignment = VERTICAL;
    this.barType = GROUPED;
    this.barWidth = DEFAULT_BAR_WIDTH;
  }

  /**
   * Puts the bar settings back to their defaults too.
   */
  public void reset() {
    super.reset();
    initBarSettings();
  }

  /**
   * On: every sample has a colour of its own, and the legend lists the samples.
   */
  public void setMultiColorOn(boolean on) {
    this.multiColorOn = on;
    autoRepaint();
  }

  /**
   * Off: only the first series is drawn.
   */
  public void setMultiSeriesOn(boolean on) {
    this.multiSeriesOn = on;
    autoRepaint();
  }

  public void setBarOutlineOn(boolean on) {
    this.barOutlineOn = on;
    autoRepaint();
  }

  /**
   * The colour of the bar outlines; null goes back to black.
   */
  public void setBarOutlineColor(Color color) {
    this.barOutlineColor = (color != null) ? color : Color.black;
    autoRepaint();
  }

  /**
   * VERTICAL or HORIZONTAL; horizontal bars grow to the right and the samples run from the top
   * down.
   */
  public void setBarAlignment(int alignment) {
    // Any value but HORIZONTAL falls back to VERTICAL.
    this.barAlignment = (alignment == HORIZONTAL) ? HORIZONTAL : VERTICAL;
    autoRepaint();
  }

  /**
   * GROUPED (the series side by side) or STACKED (the series on each other).
   */
  public void setBarType(int type) {
    // Any value but STACKED falls back to GROUPED.
    this.barType = (type == STACKED) ? STACKED : GROUPED;
    autoRepaint();
  }

  /**
   * The part of a sample's slot the bars of the sample take, from 0 to 1.
   */
  public void setBarWidth(double width) {
    // NaN is checked first because Math.min and Math.max pass NaN through. Example: 1.5 becomes 1,
    // 0 becomes 0.01.
    this.barWidth = Double.isNaN(width) ? DEFAULT_BAR_WIDTH : Math.max(0.01, Math.min(1, width));
    autoRepaint();
  }

  protected boolean isHorizontal() {
    return barAlignment == HORIZONTAL;
  }

  /**
   * The series drawn: all of them, or only the first with multi series off.
   */
  private int getDrawnSeriesCount() {
    // With no series, Math.min(1, 0) is 0 and nothing is drawn.
    return multiSeriesOn ? getSeriesCount() : Math.min(1, getSeriesCount());
  }

  /**
   * Only the series drawn count; stacked bars give the lowest and highest sums of a stack.
   */
  protected double[] getValueBounds(int r) {
    // Stays +infinity against -infinity when no sample of range r has a value, so null is
    // returned.
    double lower = Double.POSITIVE_INFINITY;
    double upper = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < getSampleCount(); i++) {
      double up = 0;
      double down = 0;
      boolean found = false;
      for (int s = 0; s < getDrawnSeriesCount(); s++) {
        ChartSample sample = getSample(s, i);
        // Series on other ranges and samples without a value add nothing.
        if (getSeriesRange(s) != r || !sample.hasValue()) {
          continue;
        }
        double value = sample.getFloatValue();
        // Stacked: a stack of 5, -3 and 4 reaches 9 up and -3 down, not 6.
        if (barType == STACKED) {
          if (value >= 0) {
            up += value;
          } else {
            down += value;
          }
          found = true;
        } else {
          lower = Math.min(lower, value);
          upper = Math.max(upper, value);
        }
      }
      if (found) {
        // down and up start at 0, so stacked bounds always take in 0.
        lower = Math.min(lower, down);
        upper = Math.max(upper, up);
      }
    }
    return lower > upper ? null : new double[] { lower, upper };
  }

  protected int getLegendCount() {
    // With multi colour, one entry per sample.
    return multiColorOn ? getSampleCount() : super.getLegendCount();
  }

  /**
   * With multi colour on: the legend label if given, else the sample label.
   */
  protected String getLegendLabel(int i) {
    if (!multiColorOn) {
      return super.getLegendLabel(i);
    }
    String[] labels = getLegendLabels();
    if (labels != null && i < labels.length && labels[i] != null) {
      return labels[i];
    }
    String label = getSampleLabel(i);
    return label != null ? label : "";
  }

  protected int getLegendSeries(int i) {
    // -1 makes hovering legend entry i show the floating labels of every sample at index i.
    return multiColorOn ? -1 : super.getLegendSeries(i);
  }

  /**
   * Lays out the bars of the visible samples, paints them from the back to the front, and then
   * their value labels.
   */
  protected void paintData(Graphics g, Rectangle chartBounds, Rectangle graphBounds) {
    Point depth = getDepth3D();
    Bar[] bars = layoutBars(chartBounds, graphBounds, depth);
    // in 3D the bars lower down and further right lie in front
    Arrays.sort(bars, new PaintOrder());
    for (int i = 0; i < bars.length; i++) {
      paintBar(g, bars[i], depth);
      // The hit area takes in the 3D top and side, so a click there finds the bar. Areas are added
      // in paint order, and later areas lie on top.
      addHitArea(barArea(bars[i].face, depth), bars[i].sample);
    }
    // Floating value labels are shown by the base chart on hover, not here.
    if (getValueLabelStyle() != VALUE_LABELS_FLOATING) {
      // Painted after every bar so no bar covers a label.
      for (int i = 0; i < bars.length; i++) {
        if (isValueLabelsOn(bars[i].sample.getSeries())) {
          paintValueLabel(g, bars[i], depth);
        }
      }
    }
  }

  /**
   * The front face of every bar of the visible samples that have a value.
   */
  private Bar[] layoutBars(Rectangle cb, Rectangle gb, Point depth) {
    Vector bars = new Vector();
    int series = getDrawnSeriesCount();
    // The pixels all bars of one sample take. Example: slot 50, bar width 0.6: group 30, and with
    // 3 grouped series 10 each.
    double group = getSlotSize(gb) * barWidth;
    // Stacked bars share one part, the whole group width.
    int parts = (barType == STACKED) ? 1 : Math.max(1, series);
    for (int i = 0; i < getSampleCount(); i++) {
      if (!isSampleVisible(i)) {
        continue;
      }
      // The left (top) edge of the group, centred on the sample.
      double start = sampleToPixel(i, gb) - group / 2;
      // the stack ends so far, per range, upward and downward
      double[] up = new double[RANGE_COUNT];
      double[] down = new double[RANGE_COUNT];
      Bar lastUp = null;
      Bar lastDown = null;
      for (int s = 0; s < series; s++) {
        ChartSample sample = getSample(s, i);
        if (!sample.hasValue()) {
          continue;
        }
        double value = sample.getFloatValue();
        int r = getSeriesRange(s);
        double from = 0;
        if (barType == STACKED) {
          // A stacked bar starts where the stack on its own side ends. Positive and negative parts
          // are summed apart, and per range, so series on different ranges never stack on each
          // other.
          from = (value >= 0) ? up[r] : down[r];
          if (value >= 0) {
            up[r] += value;
          } else {
            down[r] += value;
          }
        }
        int part = (barType == STACKED) ? 0 : s;
        // Both edges are rounded from the same start, so neighbouring bars share an edge with no
        // gap. Example: start 100, group 30, 3 parts, part 1: a 110, b 120.
        int a = (int)Math.round(start + part * group / parts);
        // At least one pixel wide, however narrow the slot.
        int b = Math.max(a + 1, (int)Math.round(start + (part + 1) * group / parts));
        // Clamped so a bar whose value or base lies beyond the shown range stops at the graph's
        // edge.
        int p0 = clampToRange(valueToPixel(s, from, cb), cb);
        int p1 = clampToRange(valueToPixel(s, from + value, cb), cb);
        Bar bar = new Bar();
        bar.sample = sample;
        bar.negative = value < 0;
        bar.color = multiColorOn ? getSampleColor(i) : getSeriesColor(s);
        // Horizontal bars take x and width from the range pixels, vertical ones y and height. The
        // min is needed because a larger value has the smaller y.
        bar.face = isHorizontal() 
          ? new Rectangle(Math.min(p0, p1), a, Math.abs(p1 - p0), b - a)
          : new Rectangle(a, Math.min(p0, p1), b - a, Math.abs(p1 - p0));
        // the front face lies down and left of the back wall
        bar.face.translate(-depth.x, -depth.y);
        // Stacked parts start without a free end; only the last part on each side gets it back
        // after the loop.
        if (barType == STACKED) {
          bar.outer = false;
          if (bar.negative) {
            lastDown = bar;
          } else {
            lastUp = bar;
          }
        }
        bars.addElement(bar);
      }
      // Only the outermost positive and the outermost negative part of a stack get their outside
      // labels past the end.
      if (lastUp != null) {
        lastUp.outer = true;
      }
      if (lastDown != null) {
        lastDown.outer = true;
      }
    }
    Bar[] result = new Bar[bars.size()];
    bars.copyInto(result);
    return result;
  }

  /**
   * A pixel along the range axis kept inside the graph, so that bars start at the range's edge
   * when 0 is outside it.
   */
  private int clampToRange(int pixel, Rectangle cb) {
    if (isHorizontal()) {
      return Math.max(cb.x, Math.min(cb.x + cb.width, pixel));
    }
    return Math.max(cb.y, Math.min(cb.y + cb.height, pixel));
  }

  /**
   * The front face, and in 3D the top and the right side toward the back wall in darker
   * shades. A selected bar is lighter and has a double outline.
   */
  private void paintBar(Graphics g, Bar bar, Point d) {
    Rectangle f = bar.face;
    boolean selected = bar.sample.isSelected();
    // A selected bar is mixed 55% with white. Example: (100, 0, 200) gives (170, 115, 225).
    Color fill = selected ? shade(bar.color, 0.55, Color.white) : bar.color;
    // d.x is 0 in 2D and with depth 0, and then only the front face is drawn.
    if (d.x != 0) {
      int right = f.x + f.width;
      int bottom = f.y + f.height;
      // d.y is negative, so f.y + d.y lies above the face: this is the top, 80% of the fill; the
      // right side follows at 60%.
      paintFace(g, new int[] { f.x, f.x + d.x, right + d.x, right }, 
                new int[] { f.y, f.y + d.y, f.y + d.y, f.y }, shade(fill, 0.8, Color.black));
      paintFace(g, new int[] { right, right + d.x, right + d.x, right }, 
                new int[] { f.y, f.y + d.y, bottom + d.y, bottom }, shade(fill, 0.6, Color.black));
    }
    g.setColor(fill);
    g.fillRect(f.x, f.y, f.width, f.height);
    // A selected bar is outlined even with outlines off.
    if (barOutlineOn || selected) {
      g.setColor(barOutlineColor);
      g.drawRect(f.x, f.y, f.width, f.height);
    }
    // The inner outline only fits on a face more than 2 pixels each way.
    if (selected && f.width > 2 && f.height > 2) {
      g.drawRect(f.x + 1, f.y + 1, f.width - 2, f.height - 2);
    }
  }

  private void paintFace(Graphics g, int[] x, int[] y, Color color) {
    g.setColor(color);
    g.fillPolygon(x, y, 4);
    if (barOutlineOn) {
      g.setColor(barOutlineColor);
      g.drawPolygon(x, y, 4);
    }
  }

  /**
   * color mixed with toward: part 1 keeps color, 0 gives toward.
   */
  private static Color shade(Color color, double part, Color toward) {
    // Each channel is a weighted sum and stays in 0..255. Example: (200, 100, 50) at 0.8 toward
    // black gives (160, 80, 40).
    return new Color((int)Math.round(color.getRed() * part + toward.getRed() * (1 - part)),
                     (int)Math.round(color.getGreen() * part + toward.getGreen() * (1 - part)),
                     (int)Math.round(color.getBlue() * part + toward.getBlue() * (1 - part)));
  }

  /**
   * Where a click finds the bar: its front face, in 3D with the top and side.
   */
  private Shape barArea(Rectangle f, Point d) {
    if (d.x == 0) {
      return f;
    }
    int right = f.x + f.width;
    int bottom = f.y + f.height;
    // The hexagon around the front face, the top and the right side together.
    return new Polygon(new int[] { f.x, f.x, f.x + d.x, right + d.x, right + d.x, right },
                       new int[] { bottom, f.y, f.y + d.y, f.y + d.y, bottom + d.y, bottom }, 6);
  }

  /**
   * Outside: beyond the bar's end, past the 3D top or side. Inside: within the bar near its
   * end. The inner parts of a stack have no free end, so outside labels sit in their middle.
   */
  private void paintValueLabel(Graphics g, Bar bar, Point d) {
    int series = bar.sample.getSeries();
    String text = getValueLabel(series, bar.sample.getIndex());
    int angle = getValueLabelAngle();
    Dimension size = getLabelSize(text, "valueLabelFont", angle);
    Rectangle f = bar.face;
    int cx = f.x + f.width / 2;
    int cy = f.y + f.height / 2;
    boolean outside = getValueLabelStyle() == VALUE_LABELS_OUTSIDE;
    // With the outside style, an inner part of a stack keeps its label at the middle of its face.
    if (!outside || bar.outer) {
      if (isHorizontal()) {
        // Half the label plus a 3-pixel gap (2 beside vertical bars), so the label's edge keeps
        // clear of the bar's end.
        int half = size.width / 2 + 3;
        if (!outside) {
          cx = bar.negative ? f.x + half : f.x + f.width - half;
        } else if (bar.negative) {
          cx = f.x - half;
        } else {
          // Past the 3D side, moved by half the depth to sit on the middle of the slanted side.
          cx = f.x + f.width + d.x + half;
          cy += d.y / 2;
        }
      } else {
        int half = size.height / 2 + 2;
        if (!outside) {
          cy = bar.negative ? f.y + f.height - half : f.y + half;
        } else if (bar.negative) {
          cy = f.y + f.height + half;
        } else {
          // d.y is negative, so the label sits above the 3D top as well.
          cy = f.y + d.y - half;
          cx += d.x / 2;
        }
      }
    }
    paintLabel(g, text, "valueLabelFont", getValueLabelColor(series), angle, cx, cy);
  }
}
