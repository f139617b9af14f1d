package chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A pie of the samples of the first series, one slice per sample. A sample without a value, or
 * with a value of zero or less, gets no slice. Slices run counter-clockwise from the start angle,
 * which counts counter-clockwise from 3 o'clock as java.awt arcs do.
 */
public class PieChart extends Chart {
  // where a label stands
  public static final int INSIDE = 0;
  public static final int OUTSIDE = 1;
  public static final int POINTING = 2;
  // how a selected slice shows
  public static final int SELECTION_DETACHED = 0;
  public static final int SELECTION_OUTLINE = 1;

  // the font keys of the label places, in the order INSIDE, OUTSIDE, POINTING
  private static final String[] FONT_KEYS = {
    "insideLabelFont", "outsideLabelFont", "pointingLabelFont"
  };
  // the pointing line's length beyond the rim, and its short level end
  private static final int POINTER_LENGTH = 15;
  private static final int POINTER_END = 6;
  // the gap between the rim and an outside label
  private static final int LABEL_GAP = 4;

  private int angle;
  private int depth;
  private boolean percentLabelsOn;
  private int percentLabelStyle;
  private boolean pieLabelsOn;
  private int pieLabelStyle;
  private int percentDecimalCount;
  private boolean sliceSeperatorOn;
  private Color sliceSeperatorColor;
  private int selectionStyle;
  private int detachedDistance;
  private boolean pieRotationOn;
  // per slice settings; key -1 holds the setting of every slice without its own
  private Hashtable detachedSlices;
  private Hashtable[] labelColors;

  // the pie of the last paint, for turning it with the mouse
  private double pieX;
  private double pieY;
  /**
   * Starts at 1 so that angleAt never divides by zero before the first paint.
   */
  private double pieSquash = 1;
  private boolean rotating;
  private double pressAngle;
  private int angleAtPress;

  public PieChart() {
    initPieSettings();
  }

  /**
   * Back to the state of a new chart, the pie's own settings included.
   */
  public void reset() {
    super.reset();
    initPieSettings();
  }

  private void initPieSettings() {
    this.angle = 0;
    this.depth = 20;
    this.percentLabelsOn = false;
    this.percentLabelStyle = INSIDE;
    this.pieLabelsOn = false;
    this.pieLabelStyle = OUTSIDE;
    this.percentDecimalCount = 0;
    this.sliceSeperatorOn = true;
    this.sliceSeperatorColor = null;
    this.selectionStyle = SELECTION_DETACHED;
    this.detachedDistance = 10;
    this.pieRotationOn = false;
    this.detachedSlices = new Hashtable();
    this.labelColors = new Hashtable[3];
    for (int i = 0; i < labelColors.length; i++) {
      labelColors[i] = new Hashtable();
    }
    this.rotating = false;
  }

  /**
   * The start angle of the first slice in degrees.
   */
  public void setAngle(int degrees) {
    // Java's % keeps the sign of the dividend, so 360 is added before the second %. For example,
    // -90 becomes -90 + 360 = 270, and 725 becomes 5.
    this.angle = ((degrees % 360) + 360) % 360;
    autoRepaint();
  }

  /**
   * The thickness of the pie in pixels when 3D mode is on.
   */
  public void setDepth(int pixels) {
    this.depth = Math.max(0, pixels);
    autoRepaint();
  }

  public void setPercentLabelsOn(boolean on) {
    this.percentLabelsOn = on;
    autoRepaint();
  }

  /**
   * INSIDE, OUTSIDE or POINTING.
   */
  public void setPercentLabelStyle(int style) {
    this.percentLabelStyle = checkStyle(style);
    autoRepaint();
  }

  /**
   * The sample labels on the slices.
   */
  public void setPieLabelsOn(boolean on) {
    this.pieLabelsOn = on;
    autoRepaint();
  }

  /**
   * INSIDE, OUTSIDE or POINTING.
   */
  public void setPieLabelStyle(int style) {
    this.pieLabelStyle = checkStyle(style);
    autoRepaint();
  }

  public void setPercentDecimalCount(int count) {
    this.percentDecimalCount = Math.max(0, count);
    autoRepaint();
  }

  /**
   * Lines between the slices.
   */
  public void setSliceSeperatorOn(boolean on) {
    this.sliceSeperatorOn = on;
    autoRepaint();
  }

  /**
   * null is the chart background.
   */
  public void setSliceSeperatorColor(Color color) {
    this.sliceSeperatorColor = color;
    autoRepaint();
  }

  /**
   * SELECTION_DETACHED moves a selected slice out by the detached distance, SELECTION_OUTLINE
   * draws a thick line around it.
   */
  public void setSelectionStyle(int style) {
    this.selectionStyle = (style == SELECTION_OUTLINE) ? SELECTION_OUTLINE : SELECTION_DETACHED;
    autoRepaint();
  }

  public void setDetachedDistance(int pixels) {
    this.detachedDistance = Math.max(0, pixels);
    autoRepaint();
  }

  /**
   * slice -1 sets every slice that has no setting of its own, so the order in which the page's
   * parameters arrive does not matter.
   */
  public void setSliceDetached(int slice, boolean detached) {
    // Any negative index is folded into -1, the shared setting, so it never becomes a slice's own
    // entry.
    detachedSlices.put(new Integer(Math.max(-1, slice)), new Boolean(detached));
    autoRepaint();
  }

  public boolean isSliceDetached(int slice) {
    Boolean detached = (Boolean)getSliceSetting(detachedSlices, slice);
    return detached != null && detached.booleanValue();
  }

  /**
   * The colour of the labels inside slice; -1 sets every slice without a colour of its own, null
   * goes back to the foreground.
   */
  public void setInsideLabelColor(int slice, Color color) {
    setLabelColor(INSIDE, slice, color);
  }

  public void setOutsideLabelColor(int slice, Color color) {
    setLabelColor(OUTSIDE, slice, color);
  }

  public void setPointingLabelColor(int slice, Color color) {
    setLabelColor(POINTING, slice, color);
  }

  /**
   * Dragging the pie with the mouse turns it.
   */
  public void setPieRotationOn(boolean on) {
    this.pieRotationOn = on;
    // Turning rotation off also ends a drag that is still in progress.
    this.rotating = false;
  }

  private void setLabelColor(int style, int slice, Color color) {
    Integer key = new Integer(Math.max(-1, slice));
    if (color == null) {
      // Removing a slice's own colour lets the -1 colour apply again if there is one. The
      // foreground is used only when neither entry exists.
      labelColors[style].remove(key);
    } else {
      labelColors[style].put(key, color);
    }
    autoRepaint();
  }

  private Color getLabelColor(int style, int slice) {
    Color color = (Color)getSliceSetting(labelColors[style], slice);
    return color != null ? color : getForeground();
  }

  /**
   * The setting of slice, or the one of every slice (key -1), or null.
   */
  private static Object getSliceSetting(Hashtable table, int slice) {
    Object value = table.get(new Integer(slice));
    return value != null ? value : table.get(new Integer(-1));
  }

  private static int checkStyle(int style) {
    return (style == OUTSIDE || style == POINTING) ? style : INSIDE;
  }

  /**
   * The font key of a label place; the pie label font serves where the place has none.
   */
  private String getLabelFontKey(int style) {
    // A place font counts as set only when it is not the very object getFont() returns.
    return getFont(FONT_KEYS[style]) != getFont() ? FONT_KEYS[style] : "pieLabelFont";
  }

  /**
   * One legend entry per sample.
   */
  protected int getLegendCount() {
    return getSampleCount();
  }

  /**
   * The legend label given, else the sample label.
   */
  protected String getLegendLabel(int i) {
    String[] labels = getLegendLabels();
    // The legend labels may be fewer than the samples or hold nulls. Those entries fall back to
    // the sample label, then to an empty string.
    if (labels != null && i < labels.length && labels[i] != null) {
      return labels[i];
    }
    String label = getSampleLabel(i);
    return label != null ? label : "";
  }

  /**
   * An entry stands for one slice, not a series.
   */
  protected int getLegendSeries(int i) {
    return -1;
  }

  protected boolean hasAxes() {
    return false;
  }

  /**
   * Each value's percent of the total of the values above zero; a missing value (NaN), zero or
   * a value below zero gives 0.
   */
  public static double[] getPercentages(double[] values) {
    double total = 0;
    for (int i = 0; i < values.length; i++) {
      // NaN > 0 is false, so missing values add nothing to the total.
      if (values[i] > 0) {
        total += values[i];
      }
    }
    double[] percents = new double[values.length];
    for (int i = 0; i < values.length; i++) {
      // The total > 0 test keeps an empty array, or one with no value above zero, from dividing by
      // zero. For example, {1, 3, -2, NaN} has a total of 4 and gives {25, 75, 0, 0}.
      percents[i] = (total > 0 && values[i] > 0) ? values[i] * 100 / total : 0;
    }
    return percents;
  }

  /**
   * The label texts of slice i by place (INSIDE, OUTSIDE, POINTING); a place without text is
   * null. The sample label and the percent on the same place share it, one line each.
   */
  private String[] getLabelTexts(int i, double percent) {
    String[] texts = new String[3];
    // An empty sample label gives no text, so it cannot leave a blank line above the percent.
    if (pieLabelsOn && getSampleLabel(i) != null && getSampleLabel(i).length() > 0) {
      texts[pieLabelStyle] = getSampleLabel(i);
    }
    if (percentLabelsOn) {
      String text = formatNumber(percent, percentDecimalCount) + "%";
      // When both texts share one place, the sample label comes first, e.g. "Q1\n25%".
      String before = texts[percentLabelStyle];
      texts[percentLabelStyle] = (before != null) ? before + "\n" + text : text;
    }
    return texts;
  }

  /**
   * One slice as drawn: its sample, the whole degrees it starts at and reaches (so that slices
   * meet), its centre (moved out when detached) and its label texts by place.
   */
  private static class Slice {
    int index;
    int start;
    int extent;
    double x;
    double y;
    String[] texts;
    Polygon top;
  }

  /**
   * The pie fills the area left by the title and the legend, less the room its outside and
   * pointing labels and its moved slices need. In 3D mode it is squashed to half height and
   * stands on its side, drawn depth pixels deep in darker colours.
   */
  protected void paintData(Graphics g, Rectangle chartBounds, Rectangle graphBounds) {
    ChartSample[] samples = getSamples(0);
    double[] percents = getPercentages(getSampleValues(0));
    boolean threeD = is3DModeOn();
    double squash = threeD ? 0.5 : 1;
    int side = threeD ? depth : 0;
    // the slices with a value above zero, and the room their labels outside the pie need
    Vector drawn = new Vector();
    double marginX = 0;
    double marginY = 0;
    // With the detached style, room for a move is always reserved, so the pie keeps its size
    // whether or not a slice is selected.
    boolean moved = selectionStyle == SELECTION_DETACHED;
    double at = angle;
    for (int i = 0; i < samples.length; i++) {
      // Skipped samples keep their index, so slice.index still matches the sample's colour, label
      // and selection.
      if (percents[i] <= 0) {
        continue;
      }
      Slice slice = new Slice();
      slice.index = i;
      // Both ends are rounded from the running double total, so each slice starts exactly where
      // the previous one ends. For example, slices of 1.25% (4.5 degrees) from 0 get extents 5 and
      // then 4, still 9 together.
      slice.start = (int)Math.round(at);
      at += percents[i] * 3.6;
      slice.extent = (int)Math.round(at) - slice.start;
      slice.texts = getLabelTexts(i, percents[i]);
      drawn.addElement(slice);
      // a moved slice goes out along its middle angle; x and y hold the move until the centre
      // is known
      if (isSliceDetached(i) || (selectionStyle == SELECTION_DETACHED && samples[i].isSelected())) {
        double middle = Math.toRadians(slice.start + slice.extent / 2.0);
        slice.x = Math.cos(middle) * detachedDistance;
        // Screen y grows downwards, hence the minus sign. In 3D the vertical move is halved like
        // the pie.
        slice.y = -Math.sin(middle) * detachedDistance * squash;
        moved = true;
      }
      Dimension out = getLabelSize(slice.texts[OUTSIDE], getLabelFontKey(OUTSIDE), 0);
      Dimension point = getPointingSize(slice.texts);
      if (point.width > 0) {
        // The 2 matches the gap left before the text at the line's end.
        marginX = Math.max(marginX, point.width + POINTER_LENGTH + POINTER_END + 2);
        // The pointing text is centred on the bend, so only half its height reaches beyond it.
        marginY = Math.max(marginY, POINTER_LENGTH * squash + point.height / 2.0);
      } else if (out.width > 0) {
        marginX = Math.max(marginX, out.width + LABEL_GAP);
        marginY = Math.max(marginY, out.height + LABEL_GAP);
      }
    }
    // The move distance is reserved on every side, as a slice may move any way.
    double shift = moved ? detachedDistance : 0;
    // Vertical room is divided by squash because ry = rx * squash. For example, a 400 by 300 area
    // in 3D with depth 20 and no margins gives min(200, (150 - 10) / 0.5 = 280), so rx = 200 and
    // ry = 100.
    double rx = Math.min(chartBounds.width / 2.0 - marginX - shift,
                         (chartBounds.height / 2.0 - side / 2.0 - marginY) / squash - shift);
    // Nothing is drawn, and the centre kept for rotation stays that of the last paint that drew.
    if (rx < 2) {
      return;
    }
    double ry = rx * squash;
    this.pieX = chartBounds.x + chartBounds.width / 2.0;
    // The top is raised by half the side, so the top and side together stay centred.
    this.pieY = chartBounds.y + (chartBounds.height - side) / 2.0;
    this.pieSquash = squash;
    // Until now x and y held only each slice's move; the centre is added here.
    for (int k = 0; k < drawn.size(); k++) {
      Slice slice = (Slice)drawn.elementAt(k);
      slice.x += pieX;
      slice.y += pieY;
    }
    Color separator = sliceSeperatorColor != null ? sliceSeperatorColor : getChartBackground();
    int w = (int)Math.round(2 * rx);
    int h = (int)Math.round(2 * ry);

    // the sides, from the back to the front, each a stack of darker slices
    if (threeD) {
      Slice[] order = new Slice[drawn.size()];
      drawn.copyInto(order);
      // Painter's order: the front slices are drawn last, over the back ones.
      Arrays.sort(order, new BackToFront());
      for (int k = 0; k < order.length; k++) {
        Slice slice = order[k];
        g.setColor(getSampleColor(slice.index).darker());
        // Each copy is one pixel higher than the last, down to d = 1. The top, drawn later at d =
        // 0, covers the stack.
        for (int d = side; d > 0; d--) {
          g.fillArc((int)Math.round(slice.x - rx), (int)Math.round(slice.y - ry) + d, w, h, 
                    slice.start, slice.extent);
        }
        g.setColor(separator);
        // A slice of the whole circle has no edges. e = 0 is the start edge and e = 1 the end
        // edge.
        for (int e = 0; sliceSeperatorOn && slice.extent < 360 && e < 2; e++) {
          int edge = slice.start + e * slice.extent;
          // Only edges below the centre (sine under 0) lie on the visible front of the side.
          if (Math.sin(Math.toRadians(edge)) < 0) {
            Point p = rimPoint(slice.x, slice.y, rx, ry, edge, 0);
            g.drawLine(p.x, p.y, p.x, p.y + side);
          }
        }
        // the band between the top's rim and the same rim side pixels lower
        Polygon band = new Polygon();
        // The outline runs forward along the top rim and back along the rim side pixels lower,
        // which closes the band.
        addArc(band, slice.x, slice.y, rx, ry, slice.start, slice.start + slice.extent, 0);
        addArc(band, slice.x, slice.y, rx, ry, slice.start + slice.extent, slice.start, side);
        addHitArea(band, samples[slice.index]);
      }
    }

    // the tops with their separators; they lie over the sides, so they are found first
    for (int k = 0; k < drawn.size(); k++) {
      Slice slice = (Slice)drawn.elementAt(k);
      g.setColor(getSampleColor(slice.index));
      g.fillArc((int)Math.round(slice.x - rx), (int)Math.round(slice.y - ry), w, h, slice.start, 
                slice.extent);
      Point centre = new Point((int)Math.round(slice.x), (int)Math.round(slice.y));
      slice.top = new Polygon();
      // A full circle gets no centre point, which would add a spoke to its outline.
      if (slice.extent < 360) {
        slice.top.addPoint(centre.x, centre.y);
      }
      addArc(slice.top, slice.x, slice.y, rx, ry, slice.start, slice.start + slice.extent, 0);
      addHitArea(slice.top, samples[slice.index]);
      if (sliceSeperatorOn && slice.extent < 360) {
        g.setColor(separator);
        Point a = rimPoint(slice.x, slice.y, rx, ry, slice.start, 0);
        Point b = rimPoint(slice.x, slice.y, rx, ry, slice.start + slice.extent, 0);
        g.drawLine(centre.x, centre.y, a.x, a.y);
        g.drawLine(centre.x, centre.y, b.x, b.y);
      }
    }
    for (int k = 0; k < drawn.size(); k++) {
      Slice slice = (Slice)drawn.elementAt(k);
      if (selectionStyle == SELECTION_OUTLINE && samples[slice.index].isSelected()) {
        // a line three pixels wide around the selected slice
        Graphics2D g2 = (Graphics2D)g;
        // The stroke is restored afterwards so that later drawing is not three pixels wide.
        Stroke keep = g2.getStroke();
        g2.setColor(getForeground());
        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.drawPolygon(slice.top);
        g2.setStroke(keep);
      }
    }

    // the labels, over everything else
    String insideKey = getLabelFontKey(INSIDE);
    String outsideKey = getLabelFontKey(OUTSIDE);
    String pointingKey = getLabelFontKey(POINTING);
    for (int k = 0; k < drawn.size(); k++) {
      Slice slice = (Slice)drawn.elementAt(k);
      int i = slice.index;
      String[] text = slice.texts;
      // The inside text stands two thirds of the way out along the slice's middle angle.
      double middle = slice.start + slice.extent / 2.0;
      double cos = Math.cos(Math.toRadians(middle));
      double sin = Math.sin(Math.toRadians(middle));
      paintLabel(g, text[INSIDE], insideKey, getLabelColor(INSIDE, i), 0, 
                 (int)Math.round(slice.x + cos * rx * 2 / 3), 
                 (int)Math.round(slice.y - sin * ry * 2 / 3));
      // labels below the pie stand below its side
      Point p = rimPoint(slice.x, slice.y, rx, ry, middle, sin < 0 ? side : 0);
      Dimension out = getLabelSize(text[OUTSIDE], outsideKey, 0);
      Dimension point = getPointingSize(text);
      if (point.width > 0) {
        // a line from the rim bends level toward the label; an outside text of the same slice
        // stands over the pointing text there, as the line would cross it beside the rim
        Point bend = rimPoint(slice.x, slice.y, rx + POINTER_LENGTH, 
                              ry + POINTER_LENGTH * squash, middle, sin < 0 ? side : 0);
        // On the left half of the pie the level end and the text go left.
        int toward = cos < 0 ? -1 : 1;
        int end = bend.x + toward * POINTER_END;
        g.setColor(getLabelColor(POINTING, i));
        g.drawLine(p.x, p.y, bend.x, bend.y);
        g.drawLine(bend.x, bend.y, end, bend.y);
        // The texts are placed by their middles, so this is the line's end, plus 2, plus half the
        // widest text.
        int lx = end + toward * (2 + point.width / 2);
        // top is the upper edge of the outside and pointing texts stacked together, centred on the
        // bend.
        int top = bend.y - point.height / 2;
        paintLabel(g, text[OUTSIDE], outsideKey, getLabelColor(OUTSIDE, i), 0, lx, 
                   top + out.height / 2);
        // The pointing text is centred in the height left below the outside text.
        paintLabel(g, text[POINTING], pointingKey, getLabelColor(POINTING, i), 0, lx, 
                   top + out.height + (point.height - out.height) / 2);
      } else {
        // The text is pushed out from the rim along the middle angle by half its size plus the
        // gap, so it does not touch the pie.
        paintLabel(g, text[OUTSIDE], outsideKey, getLabelColor(OUTSIDE, i), 0, 
                   (int)Math.round(p.x + cos * (out.width / 2.0 + LABEL_GAP)),
                   (int)Math.round(p.y - sin * (out.height / 2.0 + LABEL_GAP)));
      }
    }
  }

  /**
   * The size of a slice's pointing label, with the slice's outside text over it; 0 by 0 when the
   * slice has no pointing text.
   */
  private Dimension getPointingSize(String[] text) {
    // Callers test the width of 0 to tell that there is no pointing label.
    if (text[POINTING] == null) {
      return new Dimension(0, 0);
    }
    Dimension out = getLabelSize(text[OUTSIDE], getLabelFontKey(OUTSIDE), 0);
    Dimension point = getLabelSize(text[POINTING], getLabelFontKey(POINTING), 0);
    // The two texts are stacked, so the widest sets the width and the heights add up.
    return new Dimension(Math.max(out.width, point.width), out.height + point.height);
  }

  private static double sinOfMiddle(Slice slice) {
    return Math.sin(Math.toRadians(slice.start + slice.extent / 2.0));
  }

  /**
   * Orders slices from the back of the pie to the front: the higher the sine of the middle
   * angle, the further back.
   */
  private static class BackToFront implements Comparator {
    public int compare(Object a, Object b) {
      // b is compared with a, so a higher sine sorts first. A higher sine lies higher on screen,
      // which is the back.
      return Double.compare(sinOfMiddle((Slice)b), sinOfMiddle((Slice)a));
    }
  }

  /**
   * The point at degrees on the rim of the ellipse around x0, y0, moved down by down pixels.
   */
  private static Point rimPoint(double x0, double y0, double rx, double ry, double degrees, 
                                int down) {
    double a = Math.toRadians(degrees);
    // Screen y grows downwards, so the sine is subtracted. down is added after the ellipse is
    // applied, so it is not squashed.
    return new Point((int)Math.round(x0 + Math.cos(a) * rx), 
                     (int)Math.round(y0 - Math.sin(a) * ry + down));
  }

  /**
   * Adds the rim from one angle to another (either way round) in steps of at most 5 degrees.
   */
  private static void addArc(Polygon polygon, double x0, double y0, double rx, double ry, 
                             int from, int to, int down) {
    // For example, 0 to 90 degrees takes 18 steps and 19 points. Equal angles still take one step,
    // giving two equal points.
    int steps = Math.max(1, (int)Math.ceil(Math.abs(to - from) / 5.0));
    for (int s = 0; s <= steps; s++) {
      // Interpolating from from to to with the sign kept lets the arc run backwards, as the band's
      // lower rim does.
      Point p = rimPoint(x0, y0, rx, ry, from + (to - from) * (double)s / steps, down);
      polygon.addPoint(p.x, p.y);
    }
  }

  /**
   * The angle of the point around the pie's centre as the slices count it, in degrees.
   */
  private double angleAt(Point p) {
    // The y distance is divided by the squash to undo the 3D flattening. y is reversed because the
    // screen counts downwards. The result lies within -180 to 180.
    return Math.toDegrees(Math.atan2((pieY - p.y) / pieSquash, p.x - pieX));
  }

  /**
   * A press on a slice starts turning the pie when rotation is on; Chart still selects the slice
   * and the mouse listeners still get the event.
   */
  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      // A press that checkSelection finds nothing under does not turn the pie, so presses beside
      // it only reach the listeners.
      rotating = pieRotationOn && checkSelection(e.getPoint()) != null;
      pressAngle = angleAt(e.getPoint());
      // Each drag sets the angle from the press, not from the last drag, so rounding errors do not
      // add up.
      angleAtPress = angle;
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      rotating = false;
    }
    super.processMouseEvent(e);
  }

  /**
   * While turning, the pie follows the angle the mouse has swept around its centre.
   */
  protected void processMouseMotionEvent(MouseEvent e) {
    if (rotating && e.getID() == MouseEvent.MOUSE_DRAGGED) {
      // Crossing the -180/180 seam of atan2 makes turned jump by 360, and the modulo below undoes
      // it. For example, press at 170 with angle 10, then drag to -170: turned is -340, and (10 -
      // 340) normalised is 30, the 20 degrees swept.
      int turned = (int)Math.round(angleAt(e.getPoint()) - pressAngle);
      int newAngle = (((angleAtPress + turned) % 360) + 360) % 360;
      // A drag within the same whole degree causes no repaint.
      if (newAngle != angle) {
        angle = newAngle;
        repaint();
      }
    }
    // The event is passed on even while the pie turns, so the motion listeners still get it.
    super.processMouseMotionEvent(e);
  }
}
