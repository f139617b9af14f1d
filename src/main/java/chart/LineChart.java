package chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Hashtable;

/**
 * The line chart: each series is a line through its samples, the first sample on the left end
 * of the sample axis and the last on the right end. Lines can be stacked (each series on top of
 * the ones below, the area between them filled), drawn in 3D as ribbons, and marked at every
 * sample with a circle, square, diamond or an image.
 */
public class LineChart extends Chart {
  public static final int STROKE_SOLID = 0;
  public static final int STROKE_DASHED = 1;
  public static final int STROKE_DOTTED = 2;

  // marker styles, as PlotterChart's PLOT_STYLE_*: shape = style / 3, fill = style % 3
  private static final int STYLE_COUNT = 9;
  private static final int DEFAULT_STYLE = 2;
  private static final int DEFAULT_SIZE = 6;
  // half the side of the square a click must hit around a point without a bigger marker
  private static final int HIT_HALF = 5;
  // how far markers and value labels may reach beyond the graph area
  private static final int LABEL_MARGIN = 50;

  /**
   * [series][sample] = {x, y}: where each sample lies, computed by calculateChartData. Samples
   * without a value get a point too; it is not drawn.
   */
  protected int[][][] samplePoints = new int[0][][];
  /**
   * The 3D depth offset: x to the right, y up (so negative); (0, 0) in 2D.
   */
  protected Point depth3dPoint = new Point(0, 0);
  /**
   * The series that was drawn selected last, -1 for none.
   */
  protected int lastSelectedLine = -1;

  // per series settings: key -1 holds the value of every series without its own
  private final Hashtable seriesLineOn = new Hashtable();
  private final Hashtable connectedLinesOn = new Hashtable();
  private final Hashtable lineWidths = new Hashtable();
  private final Hashtable lineStrokes = new Hashtable();
  private final Hashtable highlightOn = new Hashtable();
  private final Hashtable highlightStyles = new Hashtable();
  private final Hashtable highlightSizes = new Hashtable();
  // "series,sample" to image key; -1 stands for every series or every sample
  private final Hashtable highlightImages = new Hashtable();
  private boolean stackedOn;

  public LineChart() {
    initLineSettings();
  }

  /**
   * Back to the state of a new line chart.
   */
  public void reset() {
    super.reset();
    initLineSettings();
  }

  private void initLineSettings() {
    initSetting(seriesLineOn, new Boolean(true));
    initSetting(connectedLinesOn, new Boolean(false));
    initSetting(lineWidths, new Integer(1));
    initSetting(lineStrokes, new Integer(STROKE_SOLID));
    initSetting(highlightOn, new Boolean(false));
    initSetting(highlightStyles, new Integer(DEFAULT_STYLE));
    initSetting(highlightSizes, new Integer(DEFAULT_SIZE));
    highlightImages.clear();
    stackedOn = false;
    lastSelectedLine = -1;
    samplePoints = new int[0][][];
    depth3dPoint = new Point(0, 0);
  }

  /**
   * The first and last sample lie on the ends of the sample axis.
   */
  protected boolean isSlotLayout() {
    return false;
  }

  /**
   * Empties table and puts value under -1, the key of every series.
   */
  private static void initSetting(Hashtable table, Object value) {
    table.clear();
    table.put(new Integer(-1), value);
  }

  /**
   * series -1 sets every series: the values of single series go and the common value changes.
   */
  private void putSetting(Hashtable table, int series, Object value) {
    if (series < 0) {
      initSetting(table, value);
    } else {
      table.put(new Integer(series), value);
    }
    autoRepaint();
  }

  /**
   * The value of series, else the one of every series.
   */
  private static Object getSetting(Hashtable table, int series) {
    Object value = table.get(new Integer(series));
    // A series without its own value falls back to the common value under -1.
    return value != null ? value : table.get(new Integer(-1));
  }

  /**
   * Off draws no line for the series, only its markers (a selected series still shows its line).
   */
  public void setSeriesLineOn(int series, boolean on) {
    putSetting(seriesLineOn, series, new Boolean(on));
  }

  public boolean isSeriesLineOn(int series) {
    return ((Boolean)getSetting(seriesLineOn, series)).booleanValue();
  }

  /**
   * On: the line bridges samples without value, from the last point with a value to the next.
   */
  public void setConnectedLinesOn(int series, boolean on) {
    putSetting(connectedLinesOn, series, new Boolean(on));
  }

  public boolean isConnectedLinesOn(int series) {
    return ((Boolean)getSetting(connectedLinesOn, series)).booleanValue();
  }

  /**
   * The line width in pixels; 0 draws no line.
   */
  public void setLineWidth(int series, int width) {
    // Negative widths become 0, which draws no line.
    putSetting(lineWidths, series, new Integer(Math.max(0, width)));
  }

  public int getLineWidth(int series) {
    return ((Integer)getSetting(lineWidths, series)).intValue();
  }

  /**
   * STROKE_SOLID, STROKE_DASHED or STROKE_DOTTED; any other value is solid.
   */
  public void setLineStroke(int series, int stroke) {
    putSetting(lineStrokes, series, new Integer(stroke));
  }

  public int getLineStroke(int series) {
    return ((Integer)getSetting(lineStrokes, series)).intValue();
  }

  /**
   * On: each series is drawn on top of the ones below, the area between them filled.
   */
  public void setStackedOn(boolean on) {
    this.stackedOn = on;
    autoRepaint();
  }

  public boolean isStackedOn() {
    return stackedOn;
  }

  /**
   * On: every sample of the series with a value gets a marker (in 2D).
   */
  public void setSampleHighlightOn(int series, boolean on) {
    putSetting(highlightOn, series, new Boolean(on));
  }

  public boolean isSampleHighlightOn(int series) {
    return ((Boolean)getSetting(highlightOn, series)).booleanValue();
  }

  /**
   * True when the sample has a highlight image of its own, which is drawn even while the
   * series' highlight is off.
   */
  public boolean isSampleHighlightOn(int series, int sample) {
    // Only the sample's own key counts, not images set for its whole series or for all samples.
    return getImage((String)highlightImages.get(series+","+sample)) != null;
  }

  /**
   * 0..8: circle, circle_opaque, circle_filled, square, square_opaque, square_filled, diamond,
   * diamond_opaque, diamond_filled; any other value is circle_filled.
   */
  public void setSampleHighlightStyle(int series, int style) {
    // Styles outside 0..8 become the default, circle_filled.
    int checked = (style >= 0 && style < STYLE_COUNT) ? style : DEFAULT_STYLE;
    putSetting(highlightStyles, series, new Integer(checked));
  }

  public int getSampleHighlightStyle(int series) {
    return ((Integer)getSetting(highlightStyles, series)).intValue();
  }

  /**
   * The marker's width and height in pixels.
   */
  public void setSampleHighlightSize(int series, int size) {
    // Sizes below 1 become 1.
    putSetting(highlightSizes, series, new Integer(Math.max(1, size)));
  }

  public int getSampleHighlightSize(int series) {
    return ((Integer)getSetting(highlightSizes, series)).intValue();
  }

  /**
   * The image registered under imageKey (see addImage) is drawn in place of the marker: sample -1
   * for every sample of the series, series and sample -1 for all; null removes it.
   */
  public void setSampleHighlightImage(int series, int sample, String imageKey) {
    // Any negative index stands for every series or every sample.
    String key = Math.max(-1, series)+","+Math.max(-1, sample);
    if (imageKey == null) {
      highlightImages.remove(key);
    } else {
      highlightImages.put(key, imageKey);
    }
    autoRepaint();
  }

  /**
   * The image key for a sample: its own, else its series', else its index's in every series,
   * else the one for all; or null.
   */
  private String getHighlightImageKey(int series, int sample) {
    // The most specific key wins, in this order.
    String[] keys = { series+","+sample, series+",-1", "-1,"+sample, "-1,-1" };
    for (int i = 0; i < keys.length; i++) {
      if (highlightImages.get(keys[i]) != null) {
        return (String)highlightImages.get(keys[i]);
      }
    }
    return null;
  }

  /**
   * When stacked the range must fit the sums of the series, not their own values.
   */
  protected double[] getValueBounds(int r) {
    if (!stackedOn) {
      return super.getValueBounds(r);
    }
    double lower = Double.POSITIVE_INFINITY;
    double upper = Double.NEGATIVE_INFINITY;
    double[] sums = new double[getSampleCount()];
    for (int s = 0; s < getSeriesCount(); s++) {
      double[] values = getSampleValues(s);
      // Series longer than the sample count add nothing beyond it.
      for (int i = 0; i < values.length && i < sums.length; i++) {
        if (!Double.isNaN(values[i])) {
          sums[i] += values[i];
          // The sums take in every series, but only series on range r widen the bounds.
          if (getSeriesRange(s) == r) {
            lower = Math.min(lower, sums[i]);
            upper = Math.max(upper, sums[i]);
          }
        }
      }
    }
    // This returns null when no series on r has a value.
    return lower > upper ? null : new double[] { lower, upper };
  }

  /**
   * Computes depth3dPoint and samplePoints. When stacked a point stands at the sum of the series
   * up to its own (missing values add nothing). In 3D the points lie on the front face; without
   * stacking each series moves back by its share of the depth.
   */
  protected void calculateChartData(Rectangle chartBounds, Rectangle graphBounds) {
    depth3dPoint = getDepth3D();
    int count = getSeriesCount();
    int n = getSampleCount();
    boolean is3D = is3DModeOn();
    samplePoints = new int[count][n][2];
    double[] sums = new double[n];
    for (int s = 0; s < count; s++) {
      double[] values = getSampleValues(s);
      for (int i = 0; i < n; i++) {
        boolean hasValue = !Double.isNaN(values[i]);
        if (hasValue) {
          sums[i] += values[i];
        }
        int x = sampleToPixel(i, graphBounds);
        // A sample without a value sits at the bottom of the chart; it keeps a slot in
        // samplePoints but is never drawn.
        int y = chartBounds.y + chartBounds.height;
        if (stackedOn) {
          y = valueToPixel(s, sums[i], chartBounds);
        } else if (hasValue) {
          y = valueToPixel(s, values[i], chartBounds);
        }
        if (is3D) {
          // The depth y is negative, so this moves every point down onto the front face.
          y -= depth3dPoint.y;
          if (!stackedOn) {
            // Without stacking, series s moves back by s/count of the depth. With depth x 20 and 4
            // series, series 2 moves 10 pixels right.
            x += (int)Math.round((double)depth3dPoint.x / count * s);
            y += (int)Math.round((double)depth3dPoint.y / count * s);
          }
        }
        samplePoints[s][i][0] = x;
        samplePoints[s][i][1] = y;
      }
    }
  }

  /**
   * Paints every series, then registers where each point was drawn and paints the value labels.
   */
  protected void paintData(Graphics g, Rectangle chartBounds, Rectangle graphBounds) {
    calculateChartData(chartBounds, graphBounds);
    int count = getSeriesCount();
    // in 3D without stacking the later series stand further back, so they are painted first
    boolean backFirst = is3DModeOn() && !stackedOn;
    for (int k = 0; k < count; k++) {
      int s = backFirst ? count - 1 - k : k;
      // Each series gets its own copy of g, so one series' clip, colour and stroke do not carry
      // over to the next.
      Graphics lg = g.create();
      paintLine(lg, s, chartBounds, graphBounds, getSeriesColor(s), isSeriesSelected(s));
      lg.dispose();
    }
    // Labels are painted after every line, so no later series covers them.
    Graphics lg = widenClip(g, LABEL_MARGIN);
    int style = getValueLabelStyle();
    int angle = getValueLabelAngle();
    for (int k = 0; k < count; k++) {
      int s = backFirst ? count - 1 - k : k;
      boolean labels = isValueLabelsOn(s) && style != VALUE_LABELS_FLOATING;
      ChartSample[] samples = getSamples(s);
      for (int i = 0; i < samples.length; i++) {
        // Labels and hit areas use the same front-face x as the lines drawn in paintRun.
        int x = samplePoints[s][i][0] - depth3dPoint.x;
        int y = samplePoints[s][i][1];
        // Only drawn samples get a hit area and a label.
        if (!samples[i].hasValue() || !isSampleVisible(i) || !isInGraph(chartBounds, y)) {
          continue;
        }
        // The hit square is never smaller than HIT_HALF and always covers the marker. A marker of
        // size 16 gives half 9, so the square is 19 pixels wide.
        int marker = isMarked(s, i) ? getSampleHighlightSize(s) / 2 : 0;
        int half = Math.max(HIT_HALF, marker + 1);
        addHitArea(new Rectangle(x - half, y - half, 2 * half + 1, 2 * half + 1), samples[i]);
        if (labels) {
          String text = getValueLabel(s, i);
          Dimension d = getLabelSize(text, "valueLabelFont", angle);
          // The label's centre sits clear of the marker by 3 pixels plus half the label's height:
          // above the point, or below it when labels are inside.
          int gap = marker + 3 + d.height / 2;
          int cy = (style == VALUE_LABELS_INSIDE) ? y + gap : y - gap;
          paintLabel(lg, text, "valueLabelFont", getValueLabelColor(s), angle, x, cy);
        }
      }
    }
    lg.dispose();
  }

  private boolean isSeriesSelected(int series) {
    ChartSample[] samples = getSamples(series);
    for (int i = 0; i < samples.length; i++) {
      if (samples[i].isSelected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the sample gets a marker.
   */
  private boolean isMarked(int series, int sample) {
    return !is3DModeOn() && (isSampleHighlightOn(series) || isSampleHighlightOn(series, sample));
  }

  /**
   * True when y lies between the top of the back wall and the bottom of the front face.
   */
  private boolean isInGraph(Rectangle chartBounds, int y) {
    return y >= chartBounds.y && y <= chartBounds.y + chartBounds.height - depth3dPoint.y;
  }

  /**
   * A copy of g whose clip reaches margin pixels beyond the graph (but not beyond the chart), so
   * markers and labels at the graph's edges are not cut.
   */
  private Graphics widenClip(Graphics g, int margin) {
    Graphics copy = g.create();
    Rectangle clip = g.getClipBounds();
    // A null clip means g is unclipped; the copy then stays unclipped too.
    if (clip != null) {
      clip.grow(margin, margin);
      Dimension size = getSize();
      // While the component has no size yet, the widened clip is kept as it is rather than cut to
      // an empty rectangle.
      if (size.width > 0 && size.height > 0) {
        clip = clip.intersection(new Rectangle(size));
      }
      copy.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    return copy;
  }

  /**
   * Draws one series from samplePoints: its line (stacked: with the area down to the series
   * below filled; in 3D: as a ribbon) and, in 2D, its markers.
   */
  protected void paintLine(Graphics g, int series, Rectangle chartBounds, Rectangle graphBounds,
                           Color color, boolean selected) {
    if (selected) {
      // This method only sets the value, so it keeps the last selected series through paints where
      // none is selected.
      lastSelectedLine = series;
    }
    ChartSample[] samples = getSamples(series);
    if ((isSeriesLineOn(series) || selected) && getLineWidth(series) > 0) {
      // the samples the line joins without a break: a missing sample ends a run unless lines
      // are connected, and then the run goes on to the next sample with a value; stacked, a
      // missing sample counts as 0, as it does in the sums
      Graphics2D g2 = (Graphics2D)g.create();
      // the lines stay in the graph: the back wall and, in 3D, the front face
      g2.clipRect(chartBounds.x - depth3dPoint.x, chartBounds.y, 
                  chartBounds.width + depth3dPoint.x + 1, chartBounds.height - depth3dPoint.y + 1);
      int[] run = new int[samples.length];
      int count = 0;
      // The loop runs one step past the last sample so that the final run is always painted. With
      // connected lines on, a missing sample neither joins nor ends the run, so the line bridges
      // it.
      for (int i = 0; i <= samples.length; i++) {
        // When stacked, every sample has a point at its sum, so a missing one stays in the run.
        if (i < samples.length && (samples[i].hasValue() || stackedOn)) {
          run[count++] = i;
        } else if (i == samples.length || !isConnectedLinesOn(series)) {
          paintRun(g2, series, run, count, chartBounds, color, selected);
          count = 0;
        }
      }
      g2.dispose();
    }
    if (!is3DModeOn()) {
      // The clip widens by the marker size so markers on the graph's edges are drawn whole.
      Graphics mg = widenClip(g, getSampleHighlightSize(series));
      for (int i = 0; i < samples.length; i++) {
        int x = samplePoints[series][i][0];
        int y = samplePoints[series][i][1];
        if (isMarked(series, i) && samples[i].hasValue() && isSampleVisible(i) 
            && isInGraph(chartBounds, y)) {
          paintSampleHighlight(mg, series, i, x, y, color);
        }
      }
      mg.dispose();
    }
  }

  /**
   * Draws the line through the first count samples of run, the band under it when stacked and
   * the ribbon in 3D.
   */
  private void paintRun(Graphics2D g, int series, int[] run, int count, Rectangle chartBounds,
                        Color color, boolean selected) {
    // A lone sample draws no line, only its marker when it has one.
    if (count < 2) {
      return;
    }
    boolean is3D = is3DModeOn();
    int bottom = chartBounds.y + chartBounds.height - depth3dPoint.y;
    int[] xs = new int[count];
    int[] ys = new int[count];
    for (int k = 0; k < count; k++) {
      xs[k] = samplePoints[series][run[k]][0] - depth3dPoint.x;
      ys[k] = samplePoints[series][run[k]][1];
    }
    Color face = selected ? color.darker() : color;
    for (int k = 0; k + 1 < count; k++) {
      if (stackedOn) {
        // the band goes down to the series below and follows it through the samples between
        Polygon band = new Polygon();
        band.addPoint(xs[k], ys[k]);
        band.addPoint(xs[k+1], ys[k+1]);
        // The lower edge walks back from run[k+1] to run[k] along the series below, including the
        // samples between them. band.ypoints[2] is therefore that edge at run[k+1].
        for (int i = run[k+1]; i >= run[k]; i--) {
          band.addPoint(samplePoints[series][i][0] - depth3dPoint.x, 
                        series > 0 ? samplePoints[series-1][i][1] : bottom);
        }
        if (is3D) {
          // only the top series shows its top; the right end shows where the run ends
          paint3DLine(g, xs[k], ys[k], xs[k+1], ys[k+1], band.ypoints[2], face.darker(),
                      series == getSeriesCount() - 1, k + 2 == count, false);
        }
        // The band is filled after the ribbon, so the front face lies over the ribbon's lower
        // part.
        g.setColor(face);
        g.fillPolygon(band);
      } else if (is3D) {
        paint3DLine(g, xs[k], ys[k], xs[k+1], ys[k+1], 0, face, true, false, false);
      }
    }
    Stroke plain = g.getStroke();
    // A selected series is drawn 2 pixels wider.
    g.setStroke(createStroke(getLineStroke(series), getLineWidth(series) + (selected ? 2 : 0)));
    // When stacked or in 3D the line is darker than the fill of the same colour, so it stays
    // visible on it.
    g.setColor((stackedOn || is3D) ? face.darker() : face);
    g.drawPolyline(xs, ys, count);
    g.setStroke(plain);
  }

  private static Stroke createStroke(int style, int width) {
    float w = width;
    if (style == STROKE_DASHED) {
      // Dash and gap lengths scale with the width: width 2 gives 12 on and 8 off. Butt caps keep
      // the dashes at that length.
      return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, 
                             new float[] { 6 * w, 4 * w }, 0f);
    }
    if (style == STROKE_DOTTED) {
      // Width 2 gives dots 2 long with gaps of 4.
      return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, 
                             new float[] { w, 2 * w }, 0f);
    }
    return new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  }

  /**
   * Draws the segment from x0, y0 to x1, y1 as a 3D ribbon going back by the depth (the whole
   * depth when stacked, the series' share of it otherwise). top draws the ribbon's surface, endCap
   * the side at x1 from y1 down to baseY, startCap the same side at x0.
   */
  protected void paint3DLine(Graphics g, int x0, int y0, int x1, int y1, int baseY, Color color,
                             boolean top, boolean endCap, boolean startCap) {
    // This share must match the per-series offset in calculateChartData, so each ribbon reaches
    // the next series back. With depth (20, -12) and 4 series the ribbon goes 5 right and 3 up.
    int share = stackedOn ? 1 : Math.max(1, getSeriesCount());
    int dx = (int)Math.round((double)depth3dPoint.x / share);
    int dy = (int)Math.round((double)depth3dPoint.y / share);
    if (top) {
      paintFace(g, color, new int[] { x0, x1, x1 + dx, x0 + dx }, 
                new int[] { y0, y1, y1 + dy, y0 + dy });
    }
    if (endCap) {
      paintFace(g, color.darker(), new int[] { x1, x1, x1 + dx, x1 + dx }, 
                new int[] { y1, baseY, baseY + dy, y1 + dy });
    }
    if (startCap) {
      paintFace(g, color.darker(), new int[] { x0, x0, x0 + dx, x0 + dx }, 
                new int[] { y0, baseY, baseY + dy, y0 + dy });
    }
  }

  private static void paintFace(Graphics g, Color color, int[] xs, int[] ys) {
    g.setColor(color);
    g.fillPolygon(xs, ys, 4);
    g.setColor(color.darker());
    g.drawPolygon(xs, ys, 4);
  }

  /**
   * The marker at x, y: the highlight image centred there when one is registered, else a circle,
   * square or diamond of the series' style and size; a selected sample gets a ring around it.
   */
  protected void paintSampleHighlight(Graphics g, int series, int sample, int x, int y, 
                                      Color color) {
    Image image = getImage(getHighlightImageKey(series, sample));
    if (image != null) {
      // The image is centred on the point.
      g.drawImage(image, x - image.getWidth(this) / 2, y - image.getHeight(this) / 2, this);
      return;
    }
    int style = getSampleHighlightStyle(series);
    int size = getSampleHighlightSize(series);
    // The style holds the shape and fill. Style 5 gives shape 1 (square) and fill 2 (filled with
    // the series colour).
    int h = size / 2;
    int shape = style / 3;
    int fill = style % 3;
    if (fill > 0) {
      // opaque markers hide the line under them with the chart background
      g.setColor(fill == 1 ? getChartBackground() : color);
      paintMarker(g, shape, true, x, y, h, size);
    }
    g.setColor(color);
    paintMarker(g, shape, false, x, y, h, size);
    if (getSample(series, sample).isSelected()) {
      g.setColor(color.darker().darker());
      // The ring lies 2 pixels outside the marker on every side.
      paintMarker(g, shape, false, x, y, h + 2, size + 4);
    }
  }

  /**
   * shape 0 circle, 1 square, 2 diamond, h pixels from x, y to its edge.
   */
  private static void paintMarker(Graphics g, int shape, boolean filled, int x, int y, int h,
                                  int size) {
    if (shape == 1) {
      if (filled) {
        g.fillRect(x - h, y - h, size, size);
      } else {
        g.drawRect(x - h, y - h, size, size);
      }
    } else if (shape == 2) {
      int[] xs = { x, x + h, x, x - h };
      int[] ys = { y - h, y, y + h, y };
      if (filled) {
        g.fillPolygon(xs, ys, 4);
      } else {
        g.drawPolygon(xs, ys, 4);
      }
    } else if (filled) {
      g.fillOval(x - h, y - h, size, size);
    } else {
      g.drawOval(x - h, y - h, size, size);
    }
  }
}
