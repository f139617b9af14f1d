package chart.ext;

import chart.a;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class PlotterChart extends Component implements ItemSelectable
{
    /**
     * Side codes, used as indexes into rangeOn, rangeColors, rangeAdjusterOn and gridAdjustmentOn
     * and as values of legendPosition and hoverInset; for tick labels LEFT and RIGHT belong to the
     * y axis and TOP and BOTTOM to the x axis.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Label style slots compared by constructLabel: CENTER labels sit on the point, OVER labels
     * above the marker, UNDER labels below it, and FLOATING ones appear only in the hover tooltip
     * drawn by drawFloatingLabels.
     */
    public static final int CENTER = 0;
    public static final int OVER = 1;
    public static final int UNDER = 2;
    public static final int FLOATING = 3;
    /**
     * Marker codes read by paintPlotPoint, three per shape (circle 0-2, square 3-5, diamond 6-8):
     * outline only, outline over a fill in the chart background color, or solid fill. Any other
     * code draws no marker.
     */
    public static final int PLOT_STYLE_CIRCLE = 0;
    public static final int PLOT_STYLE_CIRCLE_OPAQUE = 1;
    public static final int PLOT_STYLE_CIRCLE_FILLED = 2;
    public static final int PLOT_STYLE_SQUARE = 3;
    public static final int PLOT_STYLE_SQUARE_OPAQUE = 4;
    public static final int PLOT_STYLE_SQUARE_FILLED = 5;
    public static final int PLOT_STYLE_DIAMOND = 6;
    public static final int PLOT_STYLE_DIAMOND_OPAQUE = 7;
    public static final int PLOT_STYLE_DIAMOND_FILLED = 8;
    private int seriesCount;
    /**
     * plots[series][point] holds {x, y} rows, kept in ascending x order by setPlots and setPlot;
     * only columns 0 and 1 are read when drawing or hit testing.
     */
    private double plots[][][];
    /**
     * Per-point marker sizes parallel to plots. An entry above 0 overrides the series size, while
     * 0 or a missing entry falls back to seriesPlotSizes. The array may be longer than the series'
     * point list.
     */
    private int pointSizes[][];
    /**
     * Series marker sizes: paintPlotPoint draws 0 as 3 pixels and skips the marker for a negative
     * size, while hit testing uses at least 1.
     */
    private int seriesPlotSizes[];
    /**
     * PLOT_STYLE_ code per series; new series start at PLOT_STYLE_CIRCLE_FILLED.
     */
    private int seriesPlotStyles[];
    /**
     * Series palette indexed modulo its length, so a short palette repeats; getSeriesColor
     * replaces a null slot with a default color.
     */
    private Color seriesColors[];
    /**
     * Full data range per axis; the range adjusters and zoom move only within it. Upper may be
     * below lower, which every setter and drag handler treats as a reversed axis.
     */
    private double xUpperRange;
    private double xLowerRange;
    private double yUpperRange;
    private double yLowerRange;
    /**
     * Visible window per axis, clamped inside the full range; dataToScreen maps this window onto
     * the plot rectangle, so changing it pans or zooms.
     */
    private double xCurrentUpper;
    private double xCurrentLower;
    private double yCurrentUpper;
    private double yCurrentLower;
    /**
     * Fraction digits for the range labels along each axis.
     */
    private int xRangeDecimals;
    private int yRangeDecimals;
    /**
     * Cap on value lines per axis, where Integer.MAX_VALUE means no cap; the getters report that
     * case as -1.
     */
    private int xMaxValueLines;
    private int yMaxValueLines;
    private boolean xAxisOn;
    private boolean yAxisOn;
    /**
     * Per side (LEFT..BOTTOM), whether tick labels are drawn there; by default they appear on the
     * left and bottom.
     */
    private boolean rangeOn[];
    private boolean xValueLinesOn;
    private boolean yValueLinesOn;
    private Color xValueLinesColor;
    private Color yValueLinesColor;
    /**
     * Per-side label colors; getRangeColor turns a null slot into the current foreground.
     */
    private Color rangeColors[];
    private Color chartBackground;
    private Color chartForeground;
    private Color xAxisColor;
    private Color yAxisColor;
    private Dimension preferredSize;
    /**
     * Gate read by autoRepaint; while false, setters change state without repainting.
     */
    private boolean automaticRepaint;
    /**
     * Per series, whether consecutive points are joined by lines drawn in paintLine.
     */
    private boolean connectedLines[];
    /**
     * Per-series line width in pixels; paintLine draws a width above 1 as extra 1-pixel lines
     * offset alternately to each side.
     */
    private int lineWidths[];
    private boolean showWatermark;
    /**
     * Fixed legend column count, or 0 for automatic layout: one column for a LEFT or RIGHT legend,
     * one row for TOP or BOTTOM.
     */
    private int legendColumns;
    private int legendPosition;
    /**
     * Explicit legend texts; while this is null, getLegendLabels returns the series labels.
     */
    private String legendLabels[];
    /**
     * Explicit legend swatch colors; a null array, a short array or a null slot falls back to the
     * series color.
     */
    private Color legendColors[];
    /**
     * Per legend entry, whether drawLegend outlines it; setSelectionInternal clears every flag
     * before setting at most one.
     */
    private boolean legendSelected[];
    /**
     * Slot (CENTER..FLOATING) in which the series name appears while seriesLabelsOn is set.
     */
    private int seriesLabelStyle;
    private Color seriesLabelColors[];
    private boolean seriesLabelsOn;
    /**
     * Slot (CENTER..FLOATING) in which x and y values appear, for series whose value labels are
     * on.
     */
    private int valueLabelStyle;
    private boolean xValueLabelsOn[];
    private boolean yValueLabelsOn[];
    private int xValueDecimals[];
    private int yValueDecimals[];
    /**
     * Keyed tables for label texts, named fonts and label angles; keys are trimmed and lowercased
     * on both store and lookup, so key names match regardless of case.
     */
    private Hashtable labels;
    private Hashtable fonts;
    private Hashtable labelAngles;
    /**
     * When set, hovering a legend entry shows a floating label for every point of that series.
     */
    private boolean floatingOnLegend;
    private boolean titleOn;
    private String title;
    /**
     * Images registered by addImage under a name. The grid, plot and legend image settings hold
     * these names, and a name that is not registered draws nothing.
     */
    private Hashtable images;
    private String gridImage;
    private String legendImages[];
    private String defaultPlotImage;
    private String plotImages[];
    /**
     * Plot edges as pixel distances from the component edges; -1 on a side means getGraphBounds
     * computes that margin itself. Dragging a plot edge writes here.
     */
    private Insets graphInsets;
    /**
     * Per side, whether the user may drag that plot edge.
     */
    private boolean gridAdjustmentOn[];
    /**
     * Side whose plot edge is under the mouse (LEFT..BOTTOM), or -1; while it is set, zoom
     * handling is skipped and a drag moves that edge.
     */
    private int hoverInset;
    /**
     * When non-null, formatNumber hands all formatting to numberFormat for this locale.
     */
    private Locale locale;
    /**
     * Grouping mode for formatNumber when no locale is set: null uses numberFormat grouping, "off"
     * disables grouping, and anything else is a one-character separator.
     */
    private String thousandsDelimiter;
    private boolean legendOn;
    /**
     * The cursor objects are static but each constructor reassigns them, so all instances share
     * the most recently created ones.
     */
    private static Cursor verticalResizeCursor;
    private static Cursor horizontalResizeCursor;
    private static Cursor handCursor;
    private static Cursor defaultCursor;
    private static Cursor zoomVerticalCursor;
    private static Cursor zoomHorizontalCursor;
    /**
     * processEvent resets currentCursor to the default on each mouse event and lets the handlers
     * override it; setCursor runs only when the result differs from previousCursor.
     */
    private Cursor previousCursor;
    private Cursor currentCursor;
    /**
     * Visible window of the legend, set by layoutLegend; it is smaller than legendArea when the
     * legend must scroll.
     */
    Rectangle legendClip;
    /**
     * Position of the legend's top-left corner and its full content size, computed in
     * getGraphBounds.
     */
    private Rectangle legendArea;
    /**
     * Scroll thumb rectangles recorded by drawLegendScrollBars and hit-tested by
     * handleLegendScrollEvent.
     */
    private Rectangle verticalScrollThumb;
    private Rectangle horizontalScrollThumb;
    /**
     * Scroll positions from 0 (start) to 1 (end); drawLegend shifts the content by the fraction
     * times the overflow.
     */
    private double legendVScrollFraction;
    private double legendHScrollFraction;
    private boolean draggingVThumb;
    private boolean draggingHThumb;
    /**
     * Set by layoutLegend when the content exceeds the clip; processEvent sends mouse events to
     * the legend scroll handler only while one of these is true.
     */
    boolean legendVScrollable;
    boolean legendHScrollable;
    /**
     * Pressed states of the four scroll buttons, drawn sunken until the mouse is released.
     */
    private boolean scrollUpHover;
    private boolean scrollDownHover;
    private boolean scrollLeftHover;
    private boolean scrollRightHover;
    /**
     * Row heights and column widths of the legend grid from getGraphBounds, reused by drawLegend
     * and by the scroll buttons to step by whole rows or columns.
     */
    private int legendRowHeights[];
    private int legendColumnWidths[];
    /**
     * Mouse coordinate at the previous drag event of a scroll thumb; each drag moves the thumb by
     * the difference and then updates this value.
     */
    private int dragStart;
    private boolean zoomOn;
    /**
     * Rubber-band rectangle in screen coordinates during a zoom drag; null when no band is shown
     * or when it is under 3 pixels in either direction.
     */
    private Rectangle zoomRect;
    /**
     * True between a press on the zoom reset button and the release; meanwhile the button is drawn
     * sunken and drags are ignored.
     */
    private boolean zoomResetPressed;
    /**
     * Start of a zoom drag, or -1 when none is in progress.
     */
    private int pressX;
    private int pressY;
    /**
     * Shared NumberFormat whose fraction digits and grouping formatNumber changes on each call,
     * which is why formatNumber is synchronized.
     */
    private NumberFormat numberFormat;
    private Point mousePoint;
    /**
     * Plot rectangle from the last paint, used by hit testing and zooming; null until the first
     * paint.
     */
    private Rectangle paintBounds;
    /**
     * Last rectangle returned by getGraphBounds, read by processEvent and by range adjuster drags
     * for the edge positions.
     */
    private Rectangle graphBounds;
    /**
     * Hit rectangle per legend entry, recorded by drawLegend and tested by checkSelection.
     */
    private Rectangle legendItemBounds[];
    private MediaTracker mediaTracker;
    /**
     * Time of the previous press. processEvent updates it after the handlers run, so a handler
     * that compares against it sees the press before the current one; two presses less than
     * CLICK_DELAY_MS apart count as a double click.
     */
    private long lastPressTime;
    /**
     * Current selection, -1 when there is none; a series with point -1 is a whole-series selection
     * made through the legend.
     */
    private int selectedSeries;
    private int selectedPoint;
    /**
     * Series hovered at the last mouse move, so that a move repaints only when it changes.
     */
    private int lastHoverSeries;
    private a renderer;
    private static final int CLICK_DELAY_MS = 350;
    /**
     * Registered ItemListeners in the order they were added; duplicates are kept and notified once
     * per registration.
     */
    private Vector itemListeners;
    /**
     * Point and series under the mouse, set by checkSelection or displayFloatingLabel and read by
     * drawFloatingLabels; a series with point -1 means its legend entry.
     */
    private int hoverPoint;
    private int hoverSeries;
    /**
     * Which part of a range adjuster thumb is being dragged: the upper end, the lower end or the
     * whole body; a press sets at most one.
     */
    private boolean dragUpperEnd;
    private boolean dragLowerEnd;
    private boolean dragBody;
    /**
     * Adjuster being dragged: 3 for y, 1 for x, -1 for none.
     */
    private int dragAxis;
    /**
     * Mouse coordinate along the dragged axis at the previous event, used for incremental body
     * drags.
     */
    private int dragPosition;

    /**
     * Builds a chart with one series.
     */
    public PlotterChart()
    {
        this(1);
    }

    /**
     * Builds a chart with i empty series, each drawn with filled circles and 1-pixel lines, full
     * ranges of 0..100 on both axes and the legend off. Any Throwable thrown while creating or
     * setting up the renderer becomes an IllegalAccessError, so the constructor fails instead of
     * leaving the renderer unset.
     */
    public PlotterChart(int i)
    {
        numberFormat = NumberFormat.getInstance();
        verticalResizeCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
        horizontalResizeCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
        handCursor = new Cursor(Cursor.HAND_CURSOR);
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        zoomVerticalCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
        zoomHorizontalCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
        previousCursor = null;
        currentCursor = defaultCursor;
        setCursor(currentCursor);
        floatingOnLegend = true;
        try
        {
            renderer = new a();
            renderer._flddo = getVersion();
        }
        catch(Throwable throwable)
        {
            throw new IllegalAccessError("No valid license");
        }
        // 49 is the sum of the component, mouse and mouse-motion event masks (1, 16 and 32), so
        // processEvent receives those events without any registered listener.
        enableEvents(49L);
        // Each series starts with zero points; setPlots and setPlot replace the row arrays.
        plots = new double[i][0][3];
        pointSizes = new int[i][0];
        seriesPlotSizes = new int[i];
        seriesPlotStyles = new int[i];
        connectedLines = new boolean[i];
        lineWidths = new int[i];
        for(int j = 0; j < i; j++)
        {
            // 2 is PLOT_STYLE_CIRCLE_FILLED.
            seriesPlotStyles[j] = 2;
            lineWidths[j] = 1;
        }

        plotImages = new String[i];
        // automaticRepaint is still false at this point, so the autoRepaint call inside
        // setSeriesColors does not repaint during construction.
        setSeriesColors(null);
        legendSelected = new boolean[i];
        labels = new Hashtable();
        fonts = new Hashtable();
        labelAngles = new Hashtable();
        images = new Hashtable();
        mediaTracker = new MediaTracker(this);
        // -1 on every side leaves all margins to getGraphBounds.
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustmentOn = new boolean[4];
        seriesLabels = new String[i];
        seriesLabelColors = new Color[i];
        xValueLabelsOn = new boolean[i];
        yValueLabelsOn = new boolean[i];
        xValueDecimals = new int[i];
        yValueDecimals = new int[i];
        preferredSize = new Dimension(300, 200);
        automaticRepaint = true;
        selectedSeries = -1;
        selectedPoint = -1;
        itemListeners = new Vector();
        hoverPoint = -1;
        hoverSeries = -1;
        xUpperRange = 100D;
        yUpperRange = 100D;
        xCurrentUpper = 100D;
        yCurrentUpper = 100D;
        xAxisOn = true;
        yAxisOn = true;
        rangeOn = new boolean[4];
        rangeOn[0] = true;
        // Tick labels start on the left (index 0) and the bottom (index 3).
        rangeOn[3] = true;
        rangeColors = new Color[4];
        xMaxValueLines = 0x7fffffff;
        yMaxValueLines = 0x7fffffff;
        rangeAdjusterOn = new boolean[4];
        rangeAdjusterBounds = new Rectangle[4];
        // Only the right (y) and bottom (x) adjusters get rectangles; they are the only adjusters
        // drawn and hit-tested.
        rangeAdjusterBounds[1] = new Rectangle();
        rangeAdjusterBounds[3] = new Rectangle();
        dragAxis = -1;
        hoverInset = -1;
        xValueLinesOn = true;
        yValueLinesOn = true;
        legendArea = new Rectangle();
        legendOn = false;
        legendClip = new Rectangle();
        verticalScrollThumb = new Rectangle();
        horizontalScrollThumb = new Rectangle();
        // 1 is RIGHT.
        legendPosition = 1;
        legendLabels = null;
        mousePoint = new Point();
        pressX = -1;
        pressY = -1;
        setBackground(new Color(231, 221, 231));
        setFont(new Font("Arial", Font.PLAIN, 11));
        // Stored under the lowercased key, which getFont finds again through its own lowercasing.
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        chartBackground = Color.white;
        chartForeground = new Color(128, 128, 128);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));
        seriesCount = i;
        title = null;
        titleOn = false;
    }

    /**
     * Restores defaults with a single series. It also drops all registered ItemListeners and
     * replaces the image table, and sets the locale back to null, with a new default number
     * format, so formatNumber uses its own formatting.
     */
    public void reset()
    {
        // Fields not assigned below, such as zoomOn, legendColumns, seriesLabelsOn,
        // valueLabelStyle, thousandsDelimiter, the axis colors, the range decimals and the legend
        // and grid images, keep their current values.
        seriesCount = 1;
        plots = new double[seriesCount][0][3];
        pointSizes = new int[seriesCount][0];
        seriesPlotSizes = new int[seriesCount];
        lineWidths = new int[seriesCount];
        lineWidths[0] = 1;
        connectedLines = new boolean[seriesCount];
        seriesPlotStyles = new int[seriesCount];
        seriesPlotStyles[0] = 2;
        plotImages = new String[seriesCount];
        setSeriesColors(null);
        legendSelected = new boolean[seriesCount];
        seriesLabels = new String[seriesCount];
        floatingOnLegend = true;
        showWatermark = false;
        // Registered images are dropped, so image names set earlier draw nothing until they are
        // added again.
        images = new Hashtable();
        mediaTracker = new MediaTracker(this);
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustmentOn = new boolean[4];
        preferredSize = new Dimension(300, 200);
        automaticRepaint = true;
        selectedSeries = -1;
        selectedPoint = -1;
        itemListeners = new Vector();
        labels = new Hashtable();
        fonts = new Hashtable();
        labelAngles = new Hashtable();
        hoverPoint = -1;
        hoverSeries = -1;
        xUpperRange = 100D;
        yUpperRange = 100D;
        xCurrentUpper = 100D;
        yCurrentUpper = 100D;
        xLowerRange = 0.0D;
        yLowerRange = 0.0D;
        xCurrentLower = 0.0D;
        yCurrentLower = 0.0D;
        xAxisOn = true;
        yAxisOn = true;
        rangeOn = new boolean[4];
        rangeOn[0] = true;
        rangeOn[3] = true;
        rangeColors = new Color[4];
        xMaxValueLines = 0x7fffffff;
        yMaxValueLines = 0x7fffffff;
        rangeAdjusterOn = new boolean[4];
        rangeAdjusterBounds = new Rectangle[4];
        rangeAdjusterBounds[1] = new Rectangle();
        rangeAdjusterBounds[3] = new Rectangle();
        dragAxis = -1;
        xValueLinesOn = true;
        yValueLinesOn = true;
        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];
        xValueLabelsOn = new boolean[seriesCount];
        yValueLabelsOn = new boolean[seriesCount];
        xValueDecimals = new int[seriesCount];
        yValueDecimals = new int[seriesCount];
        legendArea = new Rectangle();
        legendOn = false;
        legendClip = new Rectangle();
        verticalScrollThumb = new Rectangle();
        horizontalScrollThumb = new Rectangle();
        legendPosition = 1;
        legendLabels = null;
        mousePoint = new Point();
        pressX = -1;
        pressY = -1;
        setBackground(new Color(231, 221, 231));
        setFont(new Font("Arial", Font.PLAIN, 11));
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        chartBackground = Color.white;
        chartForeground = new Color(128, 128, 128);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));
        title = null;
        titleOn = false;
        locale = null;
        numberFormat = NumberFormat.getInstance();
    }

    /**
     * Resizes every per-series array to the new count. The first min(old, new) series keep their
     * data and settings, and added series get no points, filled circles, width 1 and series size
     * 0. The palette and the plot images are not resized: colors wrap modulo the palette, and
     * setPlotImage grows its own array.
     */
    public void setSeriesCount(int newSeriesCount)
    {
        if(newSeriesCount != getSeriesCount())
        {
            // Counts below 1 become 1. The comparison above uses the raw request, so asking for 0
            // while one series exists still rebuilds the arrays unchanged.
            seriesCount = Math.max(1, newSeriesCount);
            double newPlots[][][] = new double[seriesCount][][];
            for(int j = 0; j < seriesCount; j++)
                if(j < plots.length)
                {
                    // Rows are copied as two-column {x, y} arrays into new point arrays, so a
                    // caller holding an earlier getPlots result no longer sees later changes.
                    newPlots[j] = new double[plots[j].length][2];
                    for(int l = 0; l < plots[j].length; l++)
                    {
                        newPlots[j][l][0] = plots[j][l][0];
                        newPlots[j][l][1] = plots[j][l][1];
                    }

                } else
                {
                    newPlots[j] = new double[0][2];
                }

            plots = newPlots;
            int newPointSizes[][] = new int[seriesCount][];
            for(int k = 0; k < seriesCount; k++)
                if(k < pointSizes.length)
                {
                    newPointSizes[k] = new int[pointSizes[k].length];
                    System.arraycopy(pointSizes[k], 0, newPointSizes[k], 0, pointSizes[k].length);
                } else
                {
                    newPointSizes[k] = new int[0];
                }

            pointSizes = newPointSizes;
            int newPlotSizes[] = new int[seriesCount];
            int newPlotStyles[] = new int[seriesCount];
            int newLineWidths[] = new int[seriesCount];
            boolean newConnectedLines[] = new boolean[seriesCount];
            String newSeriesLabels[] = new String[seriesCount];
            Color newSeriesLabelColors[] = new Color[seriesCount];
            boolean newXValueLabelsOn[] = new boolean[seriesCount];
            boolean newYValueLabelsOn[] = new boolean[seriesCount];
            int newXValueDecimals[] = new int[seriesCount];
            int newYValueDecimals[] = new int[seriesCount];
            System.arraycopy(seriesPlotSizes, 0, newPlotSizes, 0, Math.min(seriesPlotSizes.length, newPlotSizes.length));
            System.arraycopy(seriesPlotStyles, 0, newPlotStyles, 0, Math.min(seriesPlotStyles.length, newPlotStyles.length));
            System.arraycopy(lineWidths, 0, newLineWidths, 0, Math.min(lineWidths.length, newLineWidths.length));
            System.arraycopy(connectedLines, 0, newConnectedLines, 0, Math.min(connectedLines.length, newConnectedLines.length));
            System.arraycopy(seriesLabels, 0, newSeriesLabels, 0, Math.min(seriesLabels.length, newSeriesLabels.length));
            System.arraycopy(seriesLabelColors, 0, newSeriesLabelColors, 0, Math.min(seriesLabelColors.length, newSeriesLabelColors.length));
            System.arraycopy(xValueLabelsOn, 0, newXValueLabelsOn, 0, Math.min(xValueLabelsOn.length, newXValueLabelsOn.length));
            System.arraycopy(yValueLabelsOn, 0, newYValueLabelsOn, 0, Math.min(yValueLabelsOn.length, newYValueLabelsOn.length));
            System.arraycopy(xValueDecimals, 0, newXValueDecimals, 0, Math.min(xValueDecimals.length, newXValueDecimals.length));
            System.arraycopy(yValueDecimals, 0, newYValueDecimals, 0, Math.min(yValueDecimals.length, newYValueDecimals.length));
            // arraycopy has already filled in the kept series; this loop covers only the added
            // ones.
            for(int i = seriesPlotSizes.length; i < newPlotSizes.length; i++)
            {
                newPlotSizes[i] = 0;
                newPlotStyles[i] = PLOT_STYLE_CIRCLE_FILLED;
                newLineWidths[i] = 1;
            }

            seriesPlotSizes = newPlotSizes;
            seriesPlotStyles = newPlotStyles;
            lineWidths = newLineWidths;
            connectedLines = newConnectedLines;
            seriesLabels = newSeriesLabels;
            seriesLabelColors = newSeriesLabelColors;
            xValueLabelsOn = newXValueLabelsOn;
            yValueLabelsOn = newYValueLabelsOn;
            xValueDecimals = newXValueDecimals;
            yValueDecimals = newYValueDecimals;
            // The legend's selection flags follow the number of legend entries, which equals the
            // series count only while no explicit legend labels are set.
            String currentLegendLabels[] = getLegendLabels();
            if(legendSelected.length != currentLegendLabels.length)
            {
                boolean newLegendSelected[] = new boolean[currentLegendLabels.length];
                System.arraycopy(legendSelected, 0, newLegendSelected, 0, Math.min(legendSelected.length, newLegendSelected.length));
                legendSelected = newLegendSelected;
            }
            // A selected or hovered series that was removed is cleared, since paint indexes by it.
            if(selectedSeries >= seriesCount)
            {
                selectedSeries = -1;
                selectedPoint = -1;
            }
            if(hoverSeries >= seriesCount)
            {
                hoverSeries = -1;
                hoverPoint = -1;
            }
            autoRepaint();
        }
    }

    /**
     * Stores the title text; it is drawn and given space only while titleOn is set. A newline
     * splits it into centered lines.
     */
    public void setTitle(String s)
    {
        if(title != null)
        {
            new Long(title.hashCode() + getFont("titleFont").hashCode());
        }
        title = s;
        autoRepaint();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitleOn(boolean flag)
    {
        if(flag != titleOn)
        {
            titleOn = flag;
            autoRepaint();
        }
    }

    public boolean isTitleOn()
    {
        return titleOn;
    }

    public int getSeriesCount()
    {
        return seriesCount;
    }

    /**
     * Replaces a series with the points in x order, with per-point sizes of 0 and a series size of
     * 0, so every point is drawn at 3 pixels.
     */
    public void setPlots(int seriesIndex, double points[][])
    {
        setPlots(seriesIndex, points, 0);
    }

    /**
     * Replaces a series' points and gives every one of them the marker size plotSize.
     */
    public void setPlots(int seriesIndex, double points[][], int plotSize)
    {
        int sizes[] = new int[points.length];
        for(int k = 0; k < sizes.length; k++)
            sizes[k] = 0;

        setPlots(seriesIndex, points, sizes);
        // The zero array replaces any per-point sizes the array overload kept, so no point keeps
        // an older individual size.
        pointSizes[seriesIndex] = sizes;
        seriesPlotSizes[seriesIndex] = plotSize;
    }

    /**
     * Replaces a series with a copy of points, sorted by x. sizes[k] stays with its point through the
     * sort. Null data or an invalid series index is ignored. A null size array throws at sizes.length
     * below. Use the int overload for a uniform size.
     */
    public void setPlots(int seriesIndex, double points[][], int sizes[])
    {
        if(points == null || seriesIndex >= plots.length || seriesIndex < 0)
            return;
        // Each point is copied together with its size into a third column, so the size travels
        // with the row while sortPlots reorders whole rows.
        double sortedPoints[][] = new double[points.length][3];
        for(int j = 0; j < points.length; j++)
        {
            sortedPoints[j][0] = points[j][0];
            sortedPoints[j][1] = points[j][1];
            if(sizes != null && j < sizes.length)
                sortedPoints[j][2] = sizes[j];
        }

        // Sorting by x lets setPlot insert with a linear scan and lets paintLine join neighbours
        // in x order.
        sortPlots(sortedPoints, 0, sortedPoints.length - 1);
        plots[seriesIndex] = new double[points.length][2];
        // The per-point size array only grows here and keeps old values at their old indexes; it
        // is never shortened to the new point count.
        if(points.length > pointSizes[seriesIndex].length || sizes.length > pointSizes[seriesIndex].length)
        {
            int grownSizes[] = new int[Math.max(points.length, sizes.length)];
            System.arraycopy(pointSizes[seriesIndex], 0, grownSizes, 0, pointSizes[seriesIndex].length);
            pointSizes[seriesIndex] = grownSizes;
        }
        for(int k = 0; k < points.length; k++)
        {
            plots[seriesIndex][k][0] = sortedPoints[k][0];
            plots[seriesIndex][k][1] = sortedPoints[k][1];
        }

        // Sizes of 0 or less keep the point's existing per-point size (as set by setPlotSize); a
        // point without one falls back to the series size.
        for(int l = 0; l < sortedPoints.length; l++)
            if(sortedPoints[l][2] > 0.0D)
                pointSizes[seriesIndex][l] = (int)sortedPoints[l][2];

        autoRepaint();
    }

    /**
     * Returns the stored row array itself, sorted by x, so writing into it changes the plot
     * without a repaint; an index outside the series range throws IllegalArgumentException.
     */
    public double[][] getPlots(int seriesIndex)
    {
        if(plots == null)
            return null;
        double seriesPlots[][];
        try
        {
            seriesPlots = plots[seriesIndex];
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(seriesIndex).toString());
        }
        return seriesPlots;
    }

    public void setPlot(int seriesIndex, double xValue, double yValue)
    {
        setPlot(seriesIndex, xValue, yValue, 0);
    }

    /**
     * Adds or updates one point while keeping x order, with plotSize as its size. Example: for a
     * series with points at x = 1 and 3, x = 2 is inserted between them, x = 3 replaces that
     * point's y and size, and x = 5 is appended. A series index out of range throws
     * IllegalArgumentException.
     */
    public void setPlot(int seriesIndex, double xValue, double yValue, int plotSize)
    {
        if(plots == null)
            return;
        if(seriesIndex >= plots.length || seriesIndex < 0)
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(seriesIndex).toString());
        double points[][] = plots[seriesIndex];
        int sizes[] = pointSizes[seriesIndex];
        if(points.length != 0)
        {
            for(int k = 0; k < points.length; k++)
                if(xValue < points[k][0])
                {
                    double insertedPoints[][] = new double[points.length + 1][2];
                    System.arraycopy(points, 0, insertedPoints, 0, k);
                    insertedPoints[k][0] = xValue;
                    insertedPoints[k][1] = yValue;
                    // Rows after the insertion point move up by one; the row objects are reused,
                    // not copied.
                    System.arraycopy(points, k, insertedPoints, k + 1, points.length - k);
                    points = insertedPoints;
                    int insertedSizes[] = new int[sizes.length + 1];
                    System.arraycopy(sizes, 0, insertedSizes, 0, k);
                    insertedSizes[k] = plotSize;
                    System.arraycopy(sizes, k, insertedSizes, k + 1, sizes.length - k);
                    sizes = insertedSizes;
                    break;
                }
                else
                if(xValue == points[k][0])
                {
                    // An equal x updates the existing row in place, so x values added through this
                    // method stay unique.
                    points[k][1] = yValue;
                    sizes[k] = plotSize;
                    break;
                }

            // After an insertion or an update the last x is still at least xValue, so this append
            // runs only when xValue lies beyond every point.
            if(xValue > points[points.length - 1][0])
            {
                double appendedPoints[][] = new double[points.length + 1][2];
                System.arraycopy(points, 0, appendedPoints, 0, points.length);
                appendedPoints[points.length][0] = xValue;
                appendedPoints[points.length][1] = yValue;
                points = appendedPoints;
                // sizes may already be longer than the point list, so the new size array keeps
                // whichever length is larger.
                int appendedSizes[] = new int[Math.max(sizes.length, points.length)];
                System.arraycopy(sizes, 0, appendedSizes, 0, sizes.length);
                appendedSizes[points.length - 1] = plotSize;
                sizes = appendedSizes;
            }
        } else
        {
            // First point of an empty series.
            points = new double[1][2];
            sizes = new int[1];
            points[0][0] = xValue;
            points[0][1] = yValue;
            sizes[0] = plotSize;
        }
        plots[seriesIndex] = points;
        pointSizes[seriesIndex] = sizes;
        autoRepaint();
    }

    /**
     * Sets the series marker size, used by points whose per-point size is not above 0: 0 draws 3
     * pixels and a negative value hides those markers.
     */
    public void setPlotSize(int i, int j)
    {
        try
        {
            seriesPlotSizes[i] = j;
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
        autoRepaint();
    }

    /**
     * Copies ai into the series' per-point sizes, starting at point 0. The array is replaced only
     * when ai is longer, so later entries keep their values. An invalid series index throws
     * IllegalArgumentException.
     */
    public void setPlotSize(int i, int ai[])
    {
        if(plots == null)
            return;
        try
        {
            if(ai.length > pointSizes[i].length)
                pointSizes[i] = new int[ai.length];
            System.arraycopy(ai, 0, pointSizes[i], 0, ai.length);
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
        autoRepaint();
    }

    public int getPlotSize(int i)
    {
        try
        {
            return seriesPlotSizes[i];
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
    }

    /**
     * A valid index sets one series and any negative index sets all of them; an index past the end
     * is ignored but still repaints.
     */
    public void setConnectedLinesOn(int i, boolean flag)
    {
        if(i >= 0 && i < connectedLines.length)
            connectedLines[i] = flag;
        else
        if(i < 0)
            for(int j = 0; j < connectedLines.length; j++)
                connectedLines[j] = flag;

        autoRepaint();
    }

    public boolean isConnectedLinesOn(int i)
    {
        if(i >= 0 && i < plots.length)
            return connectedLines[i];
        else
            return false;
    }

    /**
     * Same index rules as setConnectedLinesOn; a width of 1 or less draws a single line.
     */
    public void setLineWidth(int i, int j)
    {
        if(i >= 0 && i < lineWidths.length)
            lineWidths[i] = j;
        else
        if(i < 0)
            for(int k = 0; k < lineWidths.length; k++)
                lineWidths[k] = j;

        autoRepaint();
    }

    /**
     * An index outside the series range reports the width of series 0.
     */
    public int getLineWidth(int i)
    {
        if(i >= 0 && i < lineWidths.length)
            return lineWidths[i];
        else
            return lineWidths[0];
    }

    /**
     * Applies one marker style to every series.
     */
    public void setPlotStyle(int i)
    {
        for(int j = 0; j < seriesPlotStyles.length; j++)
            setPlotStyle(j, i);

    }

    /**
     * Style codes are not checked; a code outside 0..8 makes paintPlotPoint draw no marker for the
     * series.
     */
    public void setPlotStyle(int i, int j)
    {
        try
        {
            seriesPlotStyles[i] = j;
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
        autoRepaint();
    }

    public int getPlotStyle(int i)
    {
        try
        {
            return seriesPlotStyles[i];
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
    }

    /**
     * Index -1 sets the default image used by series without their own, indexes 0..999 grow the
     * array as needed, and other indexes are ignored. The name must be registered through addImage
     * and the image loaded, or the normal marker is drawn.
     */
    public void setPlotImage(int i, String s)
    {
        if(i < -1 || i >= 1000)
            return;
        if(i == -1)
        {
            defaultPlotImage = s;
        } else
        {
            int j = Math.max(plotImages.length, i + 1);
            if(i >= plotImages.length)
            {
                String as[] = new String[j];
                for(int k = 0; k < plotImages.length; k++)
                    as[k] = plotImages[k];

                plotImages = as;
            }
            plotImages[i] = s;
        }
        autoRepaint();
    }

    public String getPlotImage(int i)
    {
        if(i == -1)
            return defaultPlotImage;
        if(i >= 0 && i < plotImages.length)
            return plotImages[i];
        else
            return null;
    }

    /**
     * Stores the given array itself, so later writes into it show on the next paint; null installs
     * a fresh copy of DEFAULT_COLORS.
     */
    public void setSeriesColors(Color acolor[])
    {
        if(acolor != null)
        {
            seriesColors = acolor;
        } else
        {
            seriesColors = new Color[DEFAULT_COLORS.length];
            System.arraycopy(DEFAULT_COLORS, 0, seriesColors, 0, seriesColors.length);
        }
        autoRepaint();
    }

    public Color[] getSeriesColors()
    {
        return seriesColors;
    }

    /**
     * The index wraps modulo the palette length: with 20 colors, index 23 writes slot 3 and so
     * recolors every series that maps to that slot.
     */
    public void setSeriesColor(int i, Color color)
    {
        if(i < 0)
            throw new IllegalArgumentException("Negative index");
        seriesColors[i % seriesColors.length] = color;
        autoRepaint();
    }

    /**
     * Picks slot i modulo the palette, and a null slot falls back to DEFAULT_COLORS modulo the
     * smaller of the two lengths. Example: with a 5-color palette whose slot 2 is null, series 7
     * gets the default color at 7 % 5 = 2.
     */
    public Color getSeriesColor(int i)
    {
        Color color = DEFAULT_COLORS[i % DEFAULT_COLORS.length];
        if(seriesColors != null && seriesColors.length > 0)
        {
            color = seriesColors[i % seriesColors.length];
            if(color == null)
            {
                int j = Math.min(seriesColors.length, DEFAULT_COLORS.length);
                color = DEFAULT_COLORS[i % j];
            }
        }
        return color;
    }

    /**
     * A null or empty key is ignored; a null or empty text removes the label.
     */
    public void setLabel(String s, String s1)
    {
        if(s != null && s.length() > 0)
        {
            s = s.toLowerCase().trim();
            if(s1 != null && s1.length() > 0)
                labels.put(s, s1);
            else
                labels.remove(s);
            autoRepaint();
        }
    }

    public String getLabel(String s)
    {
        if(s != null)
        {
            s = s.toLowerCase().trim();
            return (String)labels.get(s);
        } else
        {
            return null;
        }
    }

    public void setLabelAngle(String s, int i)
    {
        if(s != null && s.length() > 0)
        {
            // Angles are reduced to 0..359, so a negative angle is laid out as it is drawn.
            i %= 360;
            if(i < 0)
                i += 360;
            s = s.toLowerCase().trim();
            labelAngles.put(s, new Integer(i));
            autoRepaint();
        }
    }

    public int getLabelAngle(String s)
    {
        if(s != null)
        {
            s = s.toLowerCase().trim();
            if(labelAngles.get(s) != null)
                return ((Integer)labelAngles.get(s)).intValue();
        }
        return 0;
    }

    /**
     * Copies the first seriesCount entries into the internal array; missing entries become null
     * and extra ones are dropped.
     */
    public void setSeriesLabels(String as[])
    {
        for(int i = 0; i < seriesCount; i++)
            if(as == null)
                seriesLabels[i] = null;
            else
            if(i < as.length)
                seriesLabels[i] = as[i];
            else
                seriesLabels[i] = null;

        autoRepaint();
    }

    /**
     * Returns the internal array, which getLegendLabels also returns while no legend labels are
     * set.
     */
    public String[] getSeriesLabels()
    {
        return seriesLabels;
    }

    public void setSeriesLabel(int i, String s)
    {
        try
        {
            seriesLabels[i] = s;
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
        autoRepaint();
    }

    public String getSeriesLabel(int i)
    {
        try
        {
            return seriesLabels[i];
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series: ")).append(i).toString());
        }
    }

    /**
     * Colors are compared by reference, so setting an equal but distinct Color object still
     * repaints.
     */
    public void setSeriesLabelColor(int i, Color color)
    {
        try
        {
            if(seriesLabelColors[i] != color)
            {
                seriesLabelColors[i] = color;
                autoRepaint();
            }
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            throw new IllegalArgumentException((new StringBuffer("Invalid series index: ")).append(i).toString());
        }
    }

    /**
     * Also colors the legend text of the entry with the same index; null means the foreground
     * color.
     */
    public Color getSeriesLabelColor(int i)
    {
        if(i < seriesLabelColors.length)
            return seriesLabelColors[i];
        else
            return null;
    }

    public void setSeriesLabelsOn(boolean flag)
    {
        if(seriesLabelsOn != flag)
        {
            seriesLabelsOn = flag;
            autoRepaint();
        }
    }

    public boolean isSeriesLabelsOn()
    {
        return seriesLabelsOn;
    }

    /**
     * Unlike setValueLabelStyle, the code is not validated; a value outside 0..3 matches no slot
     * in constructLabel, so series names are not shown.
     */
    public void setSeriesLabelStyle(int i)
    {
        if(seriesLabelStyle != i)
        {
            seriesLabelStyle = i;
            autoRepaint();
        }
    }

    public int getSeriesLabelStyle()
    {
        return seriesLabelStyle;
    }

    public void setXValueLabelsOn(boolean flag)
    {
        setXValueLabelsOn(-1, flag);
    }

    /**
     * Index -1 sets all series; other out-of-range indexes are ignored.
     */
    public void setXValueLabelsOn(int i, boolean flag)
    {
        if(i >= 0 && i < xValueLabelsOn.length)
            xValueLabelsOn[i] = flag;
        else
        if(i == -1)
            for(int j = 0; j < xValueLabelsOn.length; j++)
                xValueLabelsOn[j] = flag;

        autoRepaint();
    }

    public boolean isXValueLabelsOn()
    {
        return isXValueLabelsOn(-1);
    }

    /**
     * Index -1 asks whether any series has x value labels on; drawFloatingLabels uses that answer
     * to decide whether floating labels can appear.
     */
    public boolean isXValueLabelsOn(int i)
    {
        if(i >= 0 && i < xValueLabelsOn.length)
            return xValueLabelsOn[i];
        if(i == -1)
        {
            for(int j = 0; j < xValueLabelsOn.length; j++)
                if(xValueLabelsOn[j])
                    return true;

            return false;
        } else
        {
            return false;
        }
    }

    public void setYValueLabelsOn(boolean flag)
    {
        setYValueLabelsOn(-1, flag);
    }

    /**
     * Same index rules as setXValueLabelsOn, for y values.
     */
    public void setYValueLabelsOn(int i, boolean flag)
    {
        if(i >= 0 && i < yValueLabelsOn.length)
            yValueLabelsOn[i] = flag;
        else
        if(i == -1)
            for(int j = 0; j < yValueLabelsOn.length; j++)
                yValueLabelsOn[j] = flag;

        autoRepaint();
    }

    public boolean isYValueLabelsOn()
    {
        return isYValueLabelsOn(-1);
    }

    public boolean isYValueLabelsOn(int i)
    {
        if(i >= 0 && i < yValueLabelsOn.length)
            return yValueLabelsOn[i];
        if(i == -1)
        {
            for(int j = 0; j < yValueLabelsOn.length; j++)
                if(yValueLabelsOn[j])
                    return true;

            return false;
        } else
        {
            return false;
        }
    }

    /**
     * Only CENTER, OVER, UNDER and FLOATING (0..3) are accepted; anything else throws
     * IllegalArgumentException.
     */
    public void setValueLabelStyle(int i)
    {
        switch(i)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            if(i != valueLabelStyle)
            {
                valueLabelStyle = i;
                autoRepaint();
            }
            break;

        default:
            throw new IllegalArgumentException((new StringBuffer("Invalid valueLabelStyle: ")).append(i).toString());
        }
    }

    public int getValueLabelStyle()
    {
        return valueLabelStyle;
    }

    public void setFloatingOnLegendOn(boolean flag)
    {
        floatingOnLegend = flag;
        autoRepaint();
    }

    public boolean isFloatingOnLegendOn()
    {
        return floatingOnLegend;
    }

    /**
     * Sets the hover target as if the mouse were over point j of series i (j = -1 stands for the
     * series' legend entry) and repaints. The next mouse move recomputes the hover and replaces
     * these values.
     */
    public void displayFloatingLabel(int i, int j)
    {
        hoverPoint = j;
        hoverSeries = i;
        repaint();
    }

    /**
     * Zeroes the cached legend width; getGraphBounds recomputes the legend size on each paint
     * while the legend is on.
     */
    public void setLegendOn(boolean flag)
    {
        if(flag != legendOn)
        {
            legendOn = flag;
            legendArea.width = 0;
            autoRepaint();
        }
    }

    public boolean isLegendOn()
    {
        return legendOn;
    }

    /**
     * Accepts only the four side codes and throws IllegalArgumentException for anything else.
     */
    public void setLegendPosition(int i)
    {
        if(i == legendPosition)
            return;
        if(i != 2 && i != 3 && i != 0 && i != 1)
        {
            throw new IllegalArgumentException("Should be TOP, BOTTOM, LEFT, or RIGHT");
        } else
        {
            legendPosition = i;
            autoRepaint();
            return;
        }
    }

    public int getLegendPosition()
    {
        return legendPosition;
    }

    /**
     * Negative counts become 0 (automatic layout); no repaint is requested.
     */
    public void setLegendColumns(int i)
    {
        legendColumns = Math.max(0, i);
    }

    public int getLegendColumns()
    {
        return legendColumns;
    }

    public void setLegendColors(Color acolor[])
    {
        legendColors = acolor;
        autoRepaint();
    }

    public Color[] getLegendColors()
    {
        return legendColors;
    }

    /**
     * Grows the array to fit index i and leaves the new slots null, so they fall back to the
     * series colors; a negative index throws.
     */
    public void setLegendColor(int i, Color color)
    {
        if(legendColors == null)
            legendColors = new Color[i + 1];
        if(i >= legendColors.length)
        {
            Color acolor[] = new Color[i + 1];
            System.arraycopy(legendColors, 0, acolor, 0, legendColors.length);
            legendColors = acolor;
        }
        legendColors[i] = color;
        autoRepaint();
    }

    public Color getLegendColor(int i)
    {
        if(legendColors != null && i >= 0 && i < legendColors.length && legendColors[i] != null)
            return legendColors[i];
        else
            return getSeriesColor(i);
    }

    /**
     * null returns the legend to the series labels.
     */
    public void setLegendLabels(String as[])
    {
        legendLabels = as;
        autoRepaint();
    }

    public String[] getLegendLabels()
    {
        if(legendLabels != null)
            return legendLabels;
        else
            return getSeriesLabels();
    }

    /**
     * Indexes 0..999 grow the array and others are ignored. A legend image also replaces the plot
     * marker of a series that has neither its own plot image nor the default one.
     */
    public void setLegendImage(int i, String s)
    {
        if(i < 0 || i >= 1000)
            return;
        if(legendImages == null)
            legendImages = new String[i + 1];
        if(i >= legendImages.length)
        {
            String as[] = new String[i + 1];
            System.arraycopy(legendImages, 0, as, 0, legendImages.length);
            legendImages = as;
        }
        legendImages[i] = s;
        autoRepaint();
    }

    public String getLegendImage(int i)
    {
        if(legendImages != null && i >= 0 && i < legendImages.length)
            return legendImages[i];
        else
            return null;
    }

    /**
     * Sets the upper bound of the full x range and keeps the visible upper end inside it.
     */
    public void setXUpperRange(double d)
    {
        // flag is true when the new bound lands on the other side of the lower bound, which
        // reverses the axis direction.
        boolean flag = xUpperRange > xLowerRange && d < xLowerRange;
        flag |= xUpperRange < xLowerRange && d > xLowerRange;
        xUpperRange = d;
        // Clamps the visible end toward the new bound. Example: with full range 0..100, visible
        // upper end 80 and the x adjuster on, a new bound of 50 gives 50 and a new bound of 120
        // keeps 80.
        if(xUpperRange >= xLowerRange)
            xCurrentUpper = Math.min(xCurrentUpper, d);
        else
            xCurrentUpper = Math.max(xCurrentUpper, d);
        // With the x adjuster (index 3) off, or after a reversal, the visible end simply follows
        // the full bound.
        if(!rangeAdjusterOn[3] || flag)
            xCurrentUpper = d;
        autoRepaint();
    }

    public double getXUpperRange()
    {
        return xUpperRange;
    }

    /**
     * Mirror of setXUpperRange for the lower bound.
     */
    public void setXLowerRange(double d)
    {
        boolean flag = xLowerRange < xUpperRange && d > xUpperRange;
        flag |= xLowerRange > xUpperRange && d < xUpperRange;
        xLowerRange = d;
        if(xUpperRange >= xLowerRange)
            xCurrentLower = Math.max(xCurrentLower, d);
        else
            xCurrentLower = Math.min(xCurrentLower, d);
        if(!rangeAdjusterOn[3] || flag)
            xCurrentLower = d;
        autoRepaint();
    }

    public double getXLowerRange()
    {
        return xLowerRange;
    }

    /**
     * Same rules as setXUpperRange, for the y axis, whose adjuster is index 1.
     */
    public void setYUpperRange(double d)
    {
        boolean flag = yUpperRange > yLowerRange && d < yLowerRange;
        flag |= yUpperRange < yLowerRange && d > yLowerRange;
        yUpperRange = d;
        if(yUpperRange >= yLowerRange)
            yCurrentUpper = Math.min(yCurrentUpper, d);
        else
            yCurrentUpper = Math.max(yCurrentUpper, d);
        if(!rangeAdjusterOn[1] || flag)
            yCurrentUpper = d;
        autoRepaint();
    }

    public double getYUpperRange()
    {
        return yUpperRange;
    }

    /**
     * Same rules as setXLowerRange, for the y axis.
     */
    public void setYLowerRange(double d)
    {
        boolean flag = yLowerRange < yUpperRange && d > yUpperRange;
        flag |= yLowerRange > yUpperRange && d < yUpperRange;
        yLowerRange = d;
        if(yUpperRange >= yLowerRange)
            yCurrentLower = Math.max(yCurrentLower, d);
        else
            yCurrentLower = Math.min(yCurrentLower, d);
        if(!rangeAdjusterOn[1] || flag)
            yCurrentLower = d;
        autoRepaint();
    }

    public double getYLowerRange()
    {
        return yLowerRange;
    }

    /**
     * Clamps the request between the visible lower end and the full upper bound, with the
     * comparisons swapped for a reversed axis. Example: with full range 0..100 and visible lower
     * end 20, a request of 150 gives 100 and a request of 10 gives 20.
     */
    public void setXCurrentUpperRange(double d)
    {
        if(xUpperRange >= xLowerRange)
        {
            d = Math.min(xUpperRange, d);
            d = Math.max(xCurrentLower, d);
        } else
        {
            d = Math.max(xUpperRange, d);
            d = Math.min(xCurrentLower, d);
        }
        xCurrentUpper = d;
        autoRepaint();
    }

    public double getXCurrentUpperRange()
    {
        return xCurrentUpper;
    }

    /**
     * Clamps the request between the full lower bound and the visible upper end. Because each end
     * is clamped against the other, moving the window past its current position needs the end on
     * the side it moves toward to be set first.
     */
    public void setXCurrentLowerRange(double d)
    {
        if(xUpperRange >= xLowerRange)
        {
            d = Math.max(xLowerRange, d);
            d = Math.min(xCurrentUpper, d);
        } else
        {
            d = Math.min(xLowerRange, d);
            d = Math.max(xCurrentUpper, d);
        }
        xCurrentLower = d;
        autoRepaint();
    }

    public double getXCurrentLowerRange()
    {
        return xCurrentLower;
    }

    /**
     * Same clamping as setXCurrentUpperRange, for y.
     */
    public void setYCurrentUpperRange(double d)
    {
        if(yUpperRange >= yLowerRange)
        {
            d = Math.min(yUpperRange, d);
            d = Math.max(yCurrentLower, d);
        } else
        {
            d = Math.max(yUpperRange, d);
            d = Math.min(yCurrentLower, d);
        }
        yCurrentUpper = d;
        autoRepaint();
    }

    public double getYCurrentUpperRange()
    {
        return yCurrentUpper;
    }

    /**
     * Same clamping as setXCurrentLowerRange, for y.
     */
    public void setYCurrentLowerRange(double d)
    {
        if(yUpperRange >= yLowerRange)
        {
            d = Math.max(yLowerRange, d);
            d = Math.min(yCurrentUpper, d);
        } else
        {
            d = Math.min(yLowerRange, d);
            d = Math.max(yCurrentUpper, d);
        }
        yCurrentLower = d;
        autoRepaint();
    }

    public double getYCurrentLowerRange()
    {
        return yCurrentLower;
    }

    public void setXRangeDecimalCount(int i)
    {
        xRangeDecimals = i;
        autoRepaint();
    }

    public int getXRangeDecimalCount()
    {
        return xRangeDecimals;
    }

    public void setYRangeDecimalCount(int i)
    {
        yRangeDecimals = i;
        autoRepaint();
    }

    public int getYRangeDecimalCount()
    {
        return yRangeDecimals;
    }

    public void setXAxisOn(boolean flag)
    {
        xAxisOn = flag;
        autoRepaint();
    }

    public boolean isXAxisOn()
    {
        return xAxisOn;
    }

    public void setXAxisColor(Color color)
    {
        xAxisColor = color;
        autoRepaint();
    }

    public Color getXAxisColor()
    {
        return xAxisColor;
    }

    public void setYAxisColor(Color color)
    {
        yAxisColor = color;
        autoRepaint();
    }

    public Color getYAxisColor()
    {
        return yAxisColor;
    }

    public void setYAxisOn(boolean flag)
    {
        yAxisOn = flag;
        autoRepaint();
    }

    public boolean isYAxisOn()
    {
        return yAxisOn;
    }

    /**
     * Indexes past the last side are ignored; 0..3 select LEFT..BOTTOM.
     */
    public void setRangeOn(int i, boolean flag)
    {
        if(i < rangeOn.length)
        {
            rangeOn[i] = flag;
            autoRepaint();
        }
    }

    /**
     * Negative indexes read side 0.
     */
    public boolean isRangeOn(int i)
    {
        if(i < rangeOn.length)
            return rangeOn[Math.max(0, i)];
        else
            return false;
    }

    /**
     * A null color stores the foreground color current at this call, so later setForeground calls
     * do not change that side; a side never set follows the foreground through getRangeColor.
     */
    public void setRangeColor(int i, Color color)
    {
        i = Math.max(0, i);
        if(i < rangeColors.length)
            rangeColors[i] = color != null ? color : getForeground();
        autoRepaint();
    }

    /**
     * The index is clamped into 0..3, so any value picks some side.
     */
    public Color getRangeColor(int i)
    {
        i = Math.min(rangeColors.length - 1, Math.max(0, i));
        return rangeColors[i] != null ? rangeColors[i] : getForeground();
    }

    public void setXValueLinesOn(boolean flag)
    {
        xValueLinesOn = flag;
        autoRepaint();
    }

    public boolean isXValueLinesOn()
    {
        return xValueLinesOn;
    }

    public void setYValueLinesOn(boolean flag)
    {
        yValueLinesOn = flag;
        autoRepaint();
    }

    public boolean isYValueLinesOn()
    {
        return yValueLinesOn;
    }

    public void setXValueLinesColor(Color color)
    {
        xValueLinesColor = color;
        autoRepaint();
    }

    /**
     * An unset value line color defaults to light gray (208, 208, 208).
     */
    public Color getXValueLinesColor()
    {
        return xValueLinesColor != null ? xValueLinesColor : new Color(208, 208, 208);
    }

    public void setYValueLinesColor(Color color)
    {
        yValueLinesColor = color;
        autoRepaint();
    }

    public Color getYValueLinesColor()
    {
        return yValueLinesColor != null ? yValueLinesColor : new Color(208, 208, 208);
    }

    /**
     * Overridden only to add a repaint through autoRepaint.
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        autoRepaint();
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        autoRepaint();
    }

    public void setChartBackground(Color color)
    {
        chartBackground = color;
        autoRepaint();
    }

    public Color getChartBackground()
    {
        return chartBackground;
    }

    public void setChartForeground(Color color)
    {
        chartForeground = color;
        autoRepaint();
    }

    public Color getChartForeground()
    {
        return chartForeground;
    }

    public void setGridImage(String s)
    {
        gridImage = s;
        autoRepaint();
    }

    /**
     * The index argument is not used; there is a single grid image, drawn stretched over the plot.
     */
    public String getGridImage(int i)
    {
        return gridImage;
    }

    /**
     * Negative counts mean no cap. A cap of 0 acts like 1 in computeTickStep and gives one step
     * across the whole window.
     */
    public void setXMaxValueLineCount(int i)
    {
        if(i != xMaxValueLines)
        {
            if(i > -1)
                xMaxValueLines = i;
            else
                xMaxValueLines = 0x7fffffff;
            autoRepaint();
        }
    }

    public int getXMaxValueLineCount()
    {
        if(xMaxValueLines != 0x7fffffff)
            return xMaxValueLines;
        else
            return -1;
    }

    public void setYMaxValueLineCount(int i)
    {
        if(i != yMaxValueLines)
        {
            if(i > -1)
                yMaxValueLines = i;
            else
                yMaxValueLines = 0x7fffffff;
            autoRepaint();
        }
    }

    public int getYMaxValueLineCount()
    {
        if(yMaxValueLines != 0x7fffffff)
            return yMaxValueLines;
        else
            return -1;
    }

    /**
     * The index is clamped into 0..3. Turning off the y (1) or x (3) adjuster restores that axis's
     * visible window to its full range, resetting the upper end first.
     */
    public void setRangeAdjusterOn(int i, boolean flag)
    {
        i = Math.min(rangeAdjusterOn.length - 1, Math.max(0, i));
        boolean flag1 = rangeAdjusterOn[i];
        rangeAdjusterOn[i] = flag;
        if(!flag)
            if(i == 1)
            {
                setYCurrentUpperRange(getYUpperRange());
                setYCurrentLowerRange(getYLowerRange());
            } else
            if(i == 3)
            {
                setXCurrentUpperRange(getXUpperRange());
                setXCurrentLowerRange(getXLowerRange());
            }
        autoRepaint();
    }

    public boolean isRangeAdjusterOn(int i)
    {
        i = Math.min(rangeAdjusterOn.length - 1, Math.max(0, i));
        return rangeAdjusterOn[i];
    }

    public void setZoomOn(boolean flag)
    {
        zoomOn = flag;
        autoRepaint();
    }

    public boolean isZoomOn()
    {
        return zoomOn;
    }

    /**
     * Arguments are top, left, bottom and right, in pixels from the component's edges; -1 returns
     * a side to automatic layout. Example: a width of 300 with left 40 and right 20 puts the plot
     * at x = 40 with width 239, so its border lies at x = 279.
     */
    public void setGraphInsets(int i, int j, int k, int l)
    {
        graphInsets.top = i;
        graphInsets.left = j;
        graphInsets.bottom = k;
        graphInsets.right = l;
        autoRepaint();
    }

    public Insets getGraphInsets()
    {
        if(graphInsets != null)
            return graphInsets;
        else
            return new Insets(-1, -1, -1, -1);
    }

    /**
     * Only indexes 0..3 are stored; no repaint is requested, since only mouse handling reads the
     * flags.
     */
    public void setGridAdjustmentOn(int i, boolean flag)
    {
        if(i < 0 || i >= gridAdjustmentOn.length)
        {
            return;
        } else
        {
            gridAdjustmentOn[i] = flag;
            return;
        }
    }

    public boolean isGridAdjustmentOn(int i)
    {
        if(i < 0 || i >= gridAdjustmentOn.length)
            return false;
        else
            return gridAdjustmentOn[i];
    }

    /**
     * Registers the image under name s and blocks until the MediaTracker has loaded it. Every
     * image shares id 0, so the wait covers all images added to this tracker. A null image removes
     * the name. On interruption the stack trace is printed and the image stays registered.
     */
    public void addImage(String s, Image image)
    {
        if(s == null)
            return;
        try
        {
            if(image != null)
            {
                images.put(s, image);
                mediaTracker.addImage(image, 0);
                mediaTracker.waitForAll();
            } else
            {
                images.remove(s);
            }
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
    }

    /**
     * Loads an image file through the default Toolkit and waits for it under a random tracker id.
     * The result is not registered; pass it to addImage to use it by name. The image is returned
     * even when the wait was interrupted.
     */
    public Image loadImage(String s)
    {
        if(s == null)
            return null;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.getImage(s);
        MediaTracker mediatracker = new MediaTracker(this);
        int i = (int)(Math.random() * 2147483647D);
        mediatracker.addImage(image, i);
        try
        {
            mediatracker.waitForID(i);
        }
        catch(InterruptedException interruptedexception)
        {
            System.out.println((new StringBuffer("Could not load image: ")).append(s).toString());
        }
        return image;
    }

    public Image getImage(String s)
    {
        return (Image)images.get(s);
    }

    /**
     * A blank key is ignored; a null font removes the key, so getFont falls back to the component
     * font.
     */
    public void setFont(String s, Font font)
    {
        if(s == null || s.trim().length() < 1)
            return;
        s = s.trim().toLowerCase();
        if(font != null)
            fonts.put(s, font);
        else
            fonts.remove(s);
        autoRepaint();
    }

    /**
     * Looks the key up after trimming and lowercasing; an unknown or null key gives the
     * component's own font.
     */
    public Font getFont(String s)
    {
        if(s == null)
            return getFont();
        Font font = (Font)fonts.get(s.trim().toLowerCase());
        if(font != null)
            return font;
        else
            return getFont();
    }

    /**
     * Turning repainting back on does not repaint; call repaint to show the changes made
     * meanwhile.
     */
    public void setAutomaticRepaintOn(boolean flag)
    {
        automaticRepaint = flag;
    }

    public boolean isAutomaticRepaintOn()
    {
        return automaticRepaint;
    }

    /**
     * Index -1 sets every series; other out-of-range indexes are ignored.
     */
    public void setXValueDecimalCount(int i, int j)
    {
        if(i == -1)
            for(int k = 0; k < xValueDecimals.length; k++)
                xValueDecimals[k] = j;

        else
        if(i >= 0 && i < xValueDecimals.length)
            xValueDecimals[i] = j;
        autoRepaint();
    }

    public int getXValueDecimalCount(int i)
    {
        if(i >= 0 && i < xValueDecimals.length)
            return xValueDecimals[i];
        else
            return 0;
    }

    public void setYValueDecimalCount(int i, int j)
    {
        if(i == -1)
            for(int k = 0; k < yValueDecimals.length; k++)
                yValueDecimals[k] = j;

        else
        if(i >= 0 && i < yValueDecimals.length)
            yValueDecimals[i] = j;
        autoRepaint();
    }

    public int getYValueDecimalCount(int i)
    {
        if(i >= 0 && i < yValueDecimals.length)
            return yValueDecimals[i];
        else
            return 0;
    }

    /**
     * Null is ignored; adding the same listener twice makes it receive each event twice.
     */
    public void addItemListener(ItemListener itemlistener)
    {
        if(itemlistener != null)
            itemListeners.addElement(itemlistener);
    }

    public void removeItemListener(ItemListener itemlistener)
    {
        if(itemlistener != null && itemListeners != null)
            itemListeners.removeElement(itemlistener);
    }

    /**
     * No relayout is triggered; the size is read through getPreferredSize, which returns a copy.
     */
    public void setPreferredSize(int i, int j)
    {
        preferredSize.width = i;
        preferredSize.height = j;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(preferredSize);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(100, 70);
    }

    /**
     * Lays out the component. Starting from a 5-pixel border, it adds margins for tick labels,
     * range adjusters, axis titles, the chart title and the legend, then subtracts them, or the
     * explicit graphInsets, to get the plot rectangle. As side effects it sizes and positions the
     * legend grid, sets legendClip and the scroll flags, and caches the result in graphBounds.
     */
    public Rectangle getGraphBounds()
    {
        Dimension dimension = getSize();
        Rectangle rectangle = new Rectangle(5, 5, dimension.width - 10, dimension.height - 10);
        // The margins leftMargin, rightMargin, topMargin and bottomMargin start at 5 from the
        // initial 5-pixel border and grow with each decoration.
        int leftMargin = rectangle.x;
        int rightMargin = (dimension.width - rectangle.width) - rectangle.x;
        int topMargin = rectangle.y;
        int bottomMargin = (dimension.height - rectangle.height) - rectangle.y;
        // The label width comes from the full y range, not the visible window, so zooming does not
        // shift the plot.
        FontMetrics fontmetrics = getFontMetrics(getFont("rangeLabelFont"));
        String upperRangeText = formatNumber(getYUpperRange(), yRangeDecimals);
        String lowerRangeText = formatNumber(getYLowerRange(), yRangeDecimals);
        int rangeLabelWidth = Math.max(fontmetrics.stringWidth(upperRangeText), fontmetrics.stringWidth(lowerRangeText));
        int rangeLabelHeight = fontmetrics.getHeight();
        // The 5-pixel border already counts, so a label row adds its height less 5.
        if(rangeOn[2])
            topMargin += rangeLabelHeight - 5;
        if(rangeOn[3])
            bottomMargin += rangeLabelHeight - 5;
        if(rangeOn[0])
            leftMargin += rangeLabelWidth;
        if(rangeOn[1])
            rightMargin += rangeLabelWidth;
        // Sides next to enabled labels of the other axis get 5 extra pixels, room for the
        // window-end labels drawn at the plot corners.
        if(rangeOn[2] || rangeOn[3] && !rangeOn[1])
            rightMargin += 5;
        if(rangeOn[2] || rangeOn[3] && !rangeOn[0])
            leftMargin += 5;
        if(rangeOn[1] || rangeOn[0] && !rangeOn[2])
            topMargin += 5;
        if(rangeOn[1] || rangeOn[0] && !rangeOn[3])
            bottomMargin += 5;
        // Each range adjuster takes a 6-pixel strip beside the plot.
        if(rangeAdjusterOn[1])
            rightMargin += 6;
        if(rangeAdjusterOn[3])
            bottomMargin += 6;
        String axisLabel = getLabel("rangeAxisLabel_right");
        fontmetrics = getFontMetrics(getFont("rangeAxisLabelFont"));
        int axisLabelAngle = getLabelAngle("rangeAxisLabelAngle_right");
        // textSize of a null label is 0 by 0, but the margin grows only when the label exists;
        // each axis title adds its rotated size plus a gap of 15 on the sides or 5 at the top and
        // bottom.
        Dimension rightLabelSize = rotatedSize(textSize(axisLabel, fontmetrics), axisLabelAngle);
        if(axisLabel != null)
            rightMargin += rightLabelSize.width + 15;
        axisLabel = getLabel("rangeAxisLabel_left");
        if(axisLabel != null)
        {
            axisLabelAngle = getLabelAngle("rangeAxisLabelAngle_left");
            Dimension leftLabelSize = rotatedSize(textSize(axisLabel, fontmetrics), axisLabelAngle);
            leftMargin += leftLabelSize.width + 15;
        }
        axisLabel = getLabel("rangeAxisLabel_top");
        if(axisLabel != null)
        {
            axisLabelAngle = getLabelAngle("rangeAxisLabelAngle_top");
            Dimension topLabelSize = rotatedSize(textSize(axisLabel, fontmetrics), axisLabelAngle);
            topMargin += topLabelSize.height + 5;
        }
        axisLabel = getLabel("rangeAxisLabel_bottom");
        if(axisLabel != null)
        {
            axisLabelAngle = getLabelAngle("rangeAxisLabelAngle_bottom");
            Dimension bottomLabelSize = rotatedSize(textSize(axisLabel, fontmetrics), axisLabelAngle);
            bottomMargin += bottomLabelSize.height + 5;
        }
        Dimension titleSize = null;
        // The title row takes its text height less the 5-pixel border.
        if(titleOn)
        {
            titleSize = textSize(title, getFontMetrics(getFont("titleFont")));
            topMargin += titleSize.height - 5;
        }
        if(legendOn)
        {
            int columnCount = getLegendColumns();
            int lastRowEntries = 0;
            String legendTexts[] = getLegendLabels();
            int rowCount;
            // Automatic layout: a LEFT or RIGHT legend is one column of all entries, and a TOP or
            // BOTTOM legend is one row.
            if(columnCount == 0)
                if(legendPosition == RIGHT || legendPosition == LEFT)
                {
                    columnCount = 1;
                    rowCount = legendTexts.length;
                } else
                {
                    columnCount = legendTexts.length;
                    rowCount = 1;
                }
            else
            {
                // With fixed columns the legend fills column by column, so the last row of columns
                // at index lastRowEntries and beyond is empty. Example: 7 labels in 3 columns give 3 rows with
                // remainder 1, so columns 1 and 2 hold only 2 entries each.
                rowCount = legendTexts.length / columnCount;
                lastRowEntries = legendTexts.length % columnCount;
                if(lastRowEntries > 0)
                    rowCount++;
            }
            Font font = getFont("legendFont");
            FontMetrics legendFontMetrics = getFontMetrics(font);
            legendArea.width = 0;
            legendArea.height = 0;
            int labelIndex = 0;
            legendRowHeights = new int[rowCount];
            legendColumnWidths = new int[columnCount];
            // Entries fill column by column, in the same order and with the same skipped cells as
            // in drawLegend, so labelIndex here matches itemIndex there.
            for(int column = 0; column < columnCount; column++)
            {
                for(int row = 0; row < rowCount; row++)
                {
                    if(lastRowEntries > 0 && column >= lastRowEntries && row == rowCount - 1)
                        continue;
                    Dimension labelSize = textSize(legendTexts[labelIndex], legendFontMetrics);
                    Dimension markerSize = imageSize(getLegendImage(labelIndex));
                    // Entries without a loaded image get a 6-by-6 swatch.
                    markerSize.height = markerSize.height <= 0 ? 6 : markerSize.height;
                    markerSize.width = markerSize.width <= 0 ? 6 : markerSize.width;
                    // The width is text plus swatch plus 12 pixels of padding; the height is the
                    // larger of swatch + 6 and text + 2, at least 13. Each column takes its widest
                    // entry and each row its tallest.
                    int entryWidth = labelSize.width + markerSize.width + 12;
                    int entryHeight = Math.max(Math.max(markerSize.height + 6, labelSize.height + 2), 13);
                    legendColumnWidths[column] = Math.max(legendColumnWidths[column], entryWidth);
                    legendRowHeights[row] = Math.max(legendRowHeights[row], entryHeight);
                    labelIndex++;
                }

                legendArea.width += legendColumnWidths[column];
            }

            for(int row = 0; row < rowCount; row++)
                legendArea.height += legendRowHeights[row];

            // Centers the legend along its side and widens that side's margin by the legend's
            // size; when the legend overflows the space it gets, 9 or 12 more pixels are reserved
            // for a scroll bar.
            switch(legendPosition)
            {
            case LEFT:
                legendArea.x = 6;
                legendArea.y = dimension.height / 2 - legendArea.height / 2;
                leftMargin += legendArea.width;
                // The overflow test uses the centered y before it is clamped to 10, since the
                // centered y of a tall legend can be negative.
                if(legendArea.height > (dimension.height - legendArea.y) - 12)
                    leftMargin += 9;
                legendArea.y = Math.max(legendArea.y, 10);
                break;

            case TOP:
                legendArea.x = dimension.width / 2 - legendArea.width / 2;
                // A TOP legend sits under the title when the title is on.
                legendArea.y = titleSize != null ? titleSize.height + 7 : 7;
                topMargin += legendArea.height + legendFontMetrics.getDescent();
                if(legendArea.width > (dimension.width - legendArea.x) - 10)
                    topMargin += 12;
                legendArea.x = Math.max(legendArea.x, 10);
                break;

            case BOTTOM:
                legendArea.x = dimension.width / 2 - legendArea.width / 2;
                legendArea.y = (dimension.height - legendArea.height) - 5;
                bottomMargin += legendArea.height + 2;
                // A BOTTOM legend wider than the space moves up 12 pixels to leave room for the
                // horizontal scroll bar beneath it.
                if(legendArea.width > (dimension.width - legendArea.x) - 10)
                {
                    legendArea.y -= 12;
                    bottomMargin += 12;
                }
                legendArea.x = Math.max(legendArea.x, 10);
                break;

            case RIGHT:
            default:
                // A RIGHT legend sits 1 pixel from the right edge; a vertical scroll bar pushes it
                // 9 pixels left.
                legendArea.x = (dimension.width - legendArea.width) - 1;
                legendArea.y = dimension.height / 2 - legendArea.height / 2;
                rightMargin += legendArea.width + 1;
                if(legendArea.height > (dimension.height - legendArea.y) - 12)
                {
                    legendArea.x -= 9;
                    rightMargin += 9;
                }
                legendArea.y = Math.max(legendArea.y, 10);
                break;
            }
        }
        // An explicit inset replaces the computed margin for that side; the -5 and -9 offsets
        // cancel the initial border, so the plot edges land at the inset distances.
        Insets insets = getGraphInsets();
        rectangle.x += insets.left != -1 ? insets.left - 5 : leftMargin;
        rectangle.width -= insets.left != -1 ? insets.left : leftMargin;
        rectangle.width -= insets.right != -1 ? insets.right - 9 : rightMargin;
        rectangle.y += insets.top != -1 ? insets.top - 5 : topMargin;
        rectangle.height -= insets.top != -1 ? insets.top : topMargin;
        rectangle.height -= insets.bottom != -1 ? insets.bottom - 9 : bottomMargin;
        // layoutLegend needs the final plot rectangle, because the clip of a side legend ends
        // where the plot begins.
        layoutLegend(rectangle);
        graphBounds = rectangle;
        return rectangle;
    }

    /**
     * Fits the legend's visible window into the space the plot rectangle leaves, reserving 9
     * pixels for a scroll bar across any direction that overflows, and sets legendHScrollable and
     * legendVScrollable.
     */
    private void layoutLegend(Rectangle rectangle)
    {
        int leftGap = 0;
        int rightGap = 0;
        int bottomGap = 0;
        Dimension dimension = getSize();
        switch(getLegendPosition())
        {
        case LEFT:
            legendClip.x = legendArea.x;
            legendClip.y = legendArea.y;
            // A LEFT legend may use the width up to 20 pixels short of the plot.
            legendClip.width = (rectangle.x - leftGap) - 20;
            legendClip.height = (dimension.height - legendArea.y) - 12;
            // The checks run in this order because a horizontal scroll bar reduces the height,
            // which can then make the content overflow vertically as well.
            if(legendArea.width > legendClip.width)
                legendClip.height = Math.min(legendArea.height, legendClip.height - 9);
            if(legendArea.height > legendClip.height)
            {
                legendClip.width = Math.min(legendArea.width, legendClip.width - 9);
                // A LEFT legend's vertical scroll bar goes on its left, so the content moves 9
                // pixels right; drawLegendScrollBars places the bar at legendClip.x - 13.
                legendClip.x += 9;
            }
            break;

        case TOP:
            legendClip.x = legendArea.x;
            legendClip.y = legendArea.y;
            legendClip.width = (dimension.width - legendArea.x) - 9;
            legendClip.height = rectangle.y - 13;
            // With an explicit top inset, the space above the plot still holds the title, so its
            // height is taken off here.
            if(getGraphInsets().top != -1 && isTitleOn())
                legendClip.height -= textSize(getTitle(), getFontMetrics(getFont("titleFont"))).height;
            if(legendArea.height > legendClip.height)
                legendClip.width = Math.min(legendArea.width, legendClip.width - 9);
            if(legendArea.width > legendClip.width)
                legendClip.height = Math.min(legendArea.height, legendClip.height - 9);
            break;

        case BOTTOM:
            // A BOTTOM legend is kept at least 6 pixels below the plot.
            legendArea.y = Math.max(legendArea.y, rectangle.y + rectangle.height + bottomGap + 6);
            legendClip.y = legendArea.y;
            legendClip.x = legendArea.x;
            legendClip.width = (dimension.width - legendArea.x) - 9;
            legendClip.height = (dimension.height - legendClip.y) - 4;
            if(legendArea.height > legendClip.height)
                legendClip.width = Math.min(legendArea.width, legendClip.width - 9);
            if(legendArea.width > legendClip.width)
                legendClip.height = Math.min(legendArea.height, legendClip.height - 9);
            break;

        case RIGHT:
        default:
            // A RIGHT legend's window starts at least 15 pixels past the plot.
            legendClip.x = rectangle.x + rectangle.width + rightGap + 15;
            legendClip.x = Math.max(legendArea.x, legendClip.x);
            legendClip.y = legendArea.y;
            legendClip.width = (dimension.width - legendClip.x) - 1;
            legendClip.height = (dimension.height - legendArea.y) - 12;
            if(legendArea.width > legendClip.width)
                legendClip.height = Math.min(legendArea.height, legendClip.height - 9);
            if(legendArea.height > legendClip.height)
                legendClip.width = Math.min(legendArea.width, legendClip.width - 9);
            break;
        }
        // drawLegend and drawLegendScrollBars read these flags, and processEvent uses them to
        // route mouse events.
        legendHScrollable = legendArea.width > legendClip.width;
        legendVScrollable = legendArea.height > legendClip.height;
    }

    /**
     * Finds what the mouse is over and records it in hoverSeries and hoverPoint. Legend entries
     * are tested first (point -1), then each series' markers in series order, so the first hit
     * wins even where a later or selected series is drawn on top. Returns the series index or -1;
     * before the first paint nothing is found.
     */
    protected int checkSelection(Point point)
    {
        if(point == null || paintBounds == null)
            return -1;
        // Cleared first, so a miss leaves no stale hover.
        hoverPoint = -1;
        hoverSeries = -1;
        int i = getSeriesCount();
        // Only the first seriesCount legend entries can be hit.
        if(i > 0 && legendClip.contains(point))
        {
            for(int j = 0; legendItemBounds != null && j < legendItemBounds.length && j < i; j++)
                if(legendItemBounds[j] != null && legendItemBounds[j].contains(point))
                {
                    hoverSeries = j;
                    return j;
                }

        }
        for(int k = 0; k < i; k++)
        {
            for(int l = 0; l < plots[k].length; l++)
            {
                // The hit box is the marker size, but at least 2 pixels each way from the center.
                // Example: size 9 gives a half-width of 4, a 9-by-9 box; size 1 still gives a
                // 5-by-5 box.
                int i1 = Math.max(1, seriesPlotSizes[k]);
                if(l < pointSizes[k].length && pointSizes[k][l] > 0)
                    i1 = pointSizes[k][l];
                int j1 = i1 / 2;
                j1 = Math.max(j1, 2);
                Point point1 = dataToScreen(plots[k][l][0], plots[k][l][1], paintBounds);
                boolean flag = point.x >= point1.x - j1 && point.x <= point1.x + j1;
                flag &= point.y >= point1.y - j1 && point.y <= point1.y + j1;
                if(flag)
                {
                    hoverPoint = l;
                    hoverSeries = k;
                    return k;
                }
            }

        }

        return -1;
    }

    /**
     * Selects a series or point and fires ItemEvents; (-1, -1) clears the selection.
     */
    public void setSelection(int seriesIndex, int pointIndex, boolean selected)
    {
        setSelectionInternal(seriesIndex, pointIndex, selected, false, true);
    }

    /**
     * As above, with fireEvents choosing whether listeners hear about the change.
     */
    public void setSelection(int seriesIndex, int pointIndex, boolean selected, boolean fireEvents)
    {
        setSelectionInternal(seriesIndex, pointIndex, selected, false, fireEvents);
    }

    /**
     * byMouse, true when a click selects, is never read. fireEvents controls whether ItemEvents
     * are fired. Every call first clears all legend selection marks, so at most one legend entry
     * is marked at a time.
     */
    private void setSelectionInternal(int seriesIndex, int pointIndex, boolean selected, boolean byMouse,
                                      boolean fireEvents)
    {
        for(int k = 0; k < legendSelected.length; k++)
            legendSelected[k] = false;

        // (-1, -1) clears an existing selection and reports the old pair as DESELECTED. Any other
        // pair with selected true becomes the selection; with selected false and another pair,
        // only the legend mark changes.
        if(seriesIndex == -1 && pointIndex == -1 && (selectedSeries != -1 || selectedPoint != -1))
        {
            if(fireEvents)
                fireItemEvent(this, ItemEvent.DESELECTED, new int[] {
                    selectedSeries, selectedPoint
                });
            selectedPoint = -1;
            selectedSeries = -1;
        } else
        if((pointIndex >= -1 || seriesIndex >= -1) && selected)
        {
            // DESELECTED fires only when the selection moves to another series; picking another
            // point of the same series fires SELECTED alone. The event items are int arrays
            // {series, point}.
            if(fireEvents && selectedSeries != -1 && selectedSeries != seriesIndex)
                fireItemEvent(this, ItemEvent.DESELECTED, new int[] {
                    selectedSeries, selectedPoint
                });
            if(fireEvents)
                fireItemEvent(this, ItemEvent.SELECTED, new int[] {
                    seriesIndex, pointIndex
                });
            selectedPoint = pointIndex;
            selectedSeries = seriesIndex;
        }
        // Selecting a series also marks its legend entry.
        if(seriesIndex >= 0 && seriesIndex < legendSelected.length)
            legendSelected[seriesIndex] = selected;
        autoRepaint();
    }

    /**
     * True for the selected series, whether a single point or the whole series is selected.
     */
    public boolean isSelected(int i)
    {
        return i >= 0 && i == selectedSeries;
    }

    /**
     * Always null; read the selection through isSelected or through the ItemEvent items.
     */
    public Object[] getSelectedObjects()
    {
        return null;
    }

    /**
     * Measures text for layout. A single line is its width + 2 by its max ascent + 2; text with
     * newlines adds max ascent + 1 per line and takes the widest line without padding. Example:
     * three lines with max ascent 10 are 33 pixels high. Null text or null metrics measure 0 by 0.
     */
    Dimension textSize(String text, FontMetrics fontmetrics)
    {
        if(text == null || fontmetrics == null)
            return new Dimension(0, 0);
        new Long(text.hashCode() + fontmetrics.getFont().hashCode());
        Dimension dimension = null;
        if(dimension == null)
        {
            dimension = new Dimension(0, 0);
            if(text.indexOf("\n") == -1)
            {
                dimension.width = fontmetrics.stringWidth(text) + 2;
                dimension.height = fontmetrics.getMaxAscent() + 2;
            } else
            {
                String lines[] = getStringValues(text, "\n");
                for(int i = 0; lines != null && i < lines.length; i++)
                {
                    dimension.height += fontmetrics.getMaxAscent() + 1;
                    if(lines[i] != null)
                        dimension.width = Math.max(dimension.width, fontmetrics.stringWidth(lines[i]));
                }

            }
            dimension.height = Math.max(dimension.height, fontmetrics.getMaxAscent());
        }
        if(dimension != null)
            return dimension;
        else
            return new Dimension(0, 0);
    }

    /**
     * Returns the bounding box of a box turned by i degrees. 90 and 270 swap width and height;
     * other angles in 1..359 give |w cos| + |h sin| by |w sin| + |h cos|, rounded. Example: 100 by
     * 20 at 45 degrees becomes 85 by 85. Angle 0 and angles outside 0..359 leave the size
     * unchanged.
     */
    Dimension rotatedSize(Dimension dimension, int i)
    {
        if(i == 90 || i == 270)
            return new Dimension(dimension.height, dimension.width);
        if(i > 0 && i < 360)
        {
            double d = Math.sin(i * 0.017453292519943295);
            double d1 = Math.cos(i * 0.017453292519943295);
            int j = (int)(Math.abs((double)dimension.width * d1) + Math.abs((double)dimension.height * d) + 0.5D);
            int k = (int)(Math.abs((double)dimension.width * d) + Math.abs((double)dimension.height * d1) + 0.5D);
            return new Dimension(j, k);
        } else
        {
            return dimension;
        }
    }

    /**
     * Chooses a background color acolor[0] that differs from the text color acolor[1], so drawText
     * can tell text pixels from background after drawing: white, or black if the text is white.
     * Both colors are drawn into a 2-by-1 probe image and read back into ai, so ai[0] holds the
     * background as the image stores it. If the two pixels read the same, 0x7fffff is used
     * instead.
     */
    private void pickContrastColors(Color acolor[], int ai[])
    {
        acolor[0] = Color.white;
        if(acolor[0].equals(acolor[1]))
            acolor[0] = Color.black;
        // The probe image is created once; createImage gives null while the component is not
        // displayable, and then the colors are not probed.
        if(sampleImage == null)
            try
            {
                sampleImage = createImage(2, 1);
            }
            catch(Throwable throwable) { }
        if(sampleImage != null)
        {
            Graphics g = sampleImage.getGraphics();
            g.setColor(acolor[0]);
            g.drawLine(0, 0, 0, 0);
            g.setColor(acolor[1]);
            g.drawLine(1, 0, 1, 0);
            PixelGrabber pixelgrabber = new PixelGrabber(sampleImage, 0, 0, 2, 1, ai, 0, 2);
            pixelgrabber.startGrabbing();
            pixelgrabber.getPixels();
            if(ai[0] == ai[1])
                acolor[0] = new Color(0x7fffff);
            g.dispose();
        }
    }

    /**
     * Rotates an ARGB pixel array of size dimension by i degrees and returns the new array,
     * writing the new size back into dimension. Quarter turns are exact copies. Other angles
     * resample into the rotated bounding box, and pixels that fall outside the source get color j
     * with its alpha cleared, so they are transparent.
     */
    private int[] rotatePixels(int ai[], int i, Dimension dimension, int j)
    {
        if(i % 360 == 0)
            return ai;
        // 90 degrees turns the image a quarter clockwise on screen: output row r, column c takes
        // source row height - 1 - c, column r, and width and height swap.
        if(i % 360 == 90)
        {
            int ai2[] = new int[ai.length];
            for(int k = 0; k < dimension.height; k++)
            {
                for(int i1 = 0; i1 < dimension.width; i1++)
                    ai2[i1 * dimension.height + k] = ai[(dimension.width * dimension.height - dimension.width) - k * dimension.width + i1];

            }

            int k1 = dimension.width;
            dimension.width = dimension.height;
            dimension.height = k1;
            return ai2;
        }
        // 180 degrees reverses the pixel order; the size is unchanged.
        if(i % 360 == 180)
        {
            int ai3[] = new int[ai.length];
            for(int l = 0; l < dimension.width; l++)
            {
                for(int j1 = 0; j1 < dimension.height; j1++)
                    ai3[j1 * dimension.width + l] = ai[(dimension.width * dimension.height - 1) - j1 * dimension.width - l];

            }

            return ai3;
        }
        // 270 degrees turns the image a quarter counter-clockwise: output row r, column c takes
        // source row c, column width - 1 - r.
        if(i % 360 == 270)
        {
            int ai4[] = new int[ai.length];
            for(int i2 = 0; i2 < dimension.height; i2++)
            {
                for(int l1 = 0; l1 < dimension.width; l1++)
                    ai4[l1 * dimension.height + i2] = ai[i2 * dimension.width + (dimension.width - l1) - 1];

            }

            int j2 = dimension.width;
            dimension.width = dimension.height;
            dimension.height = j2;
            return ai4;
        }
        // For other angles the cosine and sine of the negated angle define the mapping.
        // boundingBoxOfRotated gives the output box, and each output row is walked by linear
        // interpolation between the source positions of its two ends, taking the nearest source
        // pixel.
        i = -i;
        double d1 = Math.sin(i * 0.017453292519943295);
        double d2 = Math.cos(i * 0.017453292519943295);
        double ad[] = new double[2];
        Rectangle rectangle = new Rectangle(dimension);
        boundingBoxOfRotated(d2, d1, rectangle, ad);
        int k2 = -rectangle.x;
        int i3 = -rectangle.y;
        int ai5[] = new int[rectangle.width * rectangle.height];
        int j3[] = new int[rectangle.width];
        for(int l3 = 0; l3 < rectangle.height; l3++)
        {
            rotate(d2, d1, 0 - k2, l3 - i3, ad);
            double d3 = ad[0];
            double d4 = ad[1];
            rotate(d2, d1, rectangle.width - k2, l3 - i3, ad);
            double d7 = ad[0];
            double d8 = ad[1];
            double d5 = (d7 - d3) / (double)rectangle.width;
            double d6 = (d8 - d4) / (double)rectangle.width;
            for(int i4 = 0; i4 < rectangle.width; i4++)
            {
                int k3 = (int)Math.round(d3);
                int l4 = (int)Math.round(d4);
                // Samples outside the source image become transparent.
                if(k3 < 0 || l4 < 0 || k3 >= dimension.width || l4 >= dimension.height)
                    j3[i4] = j & 0xffffff;
                else
                    j3[i4] = ai[l4 * dimension.width + k3];
                d3 += d5;
                d4 += d6;
            }

            System.arraycopy(j3, 0, ai5, l3 * rectangle.width, j3.length);
        }

        dimension.width = rectangle.width;
        dimension.height = rectangle.height;
        return ai5;
    }

    /**
     * Applies the inverse of the rotation whose cosine is d and sine is d1 to the point (d2, d3),
     * writing the result into ad.
     */
    private void inverseRotate(double d, double d1, double d2, double d3, double ad[])
    {
        ad[0] = d * d2 + d1 * d3;
        ad[1] = d * d3 - d1 * d2;
    }

    /**
     * Rotates the point (d2, d3) by the angle whose cosine is d and sine is d1, writing the result
     * into ad.
     */
    private void rotate(double d, double d1, double d2, double d3, double ad[])
    {
        ad[0] = d * d2 - d1 * d3;
        ad[1] = d * d3 + d1 * d2;
    }

    /**
     * Replaces rectangle with the integer box that encloses its four corners after inverseRotate,
     * flooring the minimums and taking the ceiling of the maximums; the +1 makes both ends
     * inclusive. ad is scratch space.
     */
    private void boundingBoxOfRotated(double d, double d1, Rectangle rectangle, double ad[])
    {
        double d2 = Double.POSITIVE_INFINITY;
        double d3 = Double.POSITIVE_INFINITY;
        double d4 = Double.NEGATIVE_INFINITY;
        double d5 = Double.NEGATIVE_INFINITY;
        for(int i = 0; i <= 1; i++)
        {
            for(int j = 0; j <= 1; j++)
            {
                inverseRotate(d, d1, rectangle.x + j * rectangle.width, rectangle.y + i * rectangle.height, ad);
                d2 = Math.min(d2, ad[0]);
                d3 = Math.min(d3, ad[1]);
                d4 = Math.max(d4, ad[0]);
                d5 = Math.max(d5, ad[1]);
            }

        }

        rectangle.x = (int)Math.floor(d2);
        rectangle.y = (int)Math.floor(d3);
        rectangle.width = (int)Math.ceil(d4) - rectangle.x + 1;
        rectangle.height = (int)Math.ceil(d5) - rectangle.y + 1;
    }

    /**
     * Splits s at every occurrence of s1 (a comma when s1 is null) and trims each piece while
     * keeping newlines. Null gives an empty array and text without the delimiter a one-element
     * array. Empty pieces are kept: "a,,b" gives a, an empty piece and b, and a trailing delimiter
     * adds a final empty piece.
     */
    public static String[] getStringValues(String s, String s1)
    {
        if(s1 == null)
            s1 = ",";
        String as[] = null;
        if(s == null)
            as = new String[0];
        else
        if(s.indexOf(s1) != -1)
        {
            // The first pass counts the pieces: one plus one per delimiter. The loop stops after
            // the last occurrence or at a delimiter that ends the string.
            int i = s.length();
            int j = s1.length();
            int k = 1;
            int i1 = 0;
            while(i1 >= 0)
            {
                i1 = s.indexOf(s1, i1);
                if(i1 != -1 && i1 != i - j)
                {
                    i1 += j;
                    k++;
                    continue;
                }
                if(i1 == i - j)
                {
                    i1 = -1;
                    k++;
                }
            }

            as = new String[k];
            // The second pass walks l through s: a delimiter at l yields an empty piece; otherwise
            // the text up to the next delimiter, or to the end, is taken and l jumps past that
            // delimiter.
            int l = 0;
            for(int j1 = 0; j1 < k; j1++)
            {
                boolean flag = false;
                if(l < i && s.charAt(l) == s1.charAt(0))
                {
                    flag = true;
                    for(int k1 = 1; k1 < j; k1++)
                        if(s.charAt(l + k1) != s1.charAt(k1))
                            flag = false;

                }
                if(flag)
                {
                    as[j1] = "";
                    l += j;
                } else
                {
                    // The search starts after l because position l is known not to start a
                    // delimiter.
                    int l1 = s.indexOf(s1, l + 1);
                    String s2 = null;
                    if(l1 > 0)
                        s2 = s.substring(l, l1);
                    else
                        s2 = s.substring(l);
                    s2 = trimKeepNewlines(s2);
                    as[j1] = s2;
                    l = l1 + j;
                }
            }

        } else
        {
            as = (new String[] {
                s
            });
        }
        return as;
    }

    /**
     * Trims characters up to space from both ends but stops at a newline, so leading or trailing
     * line breaks survive; text without newlines gets a plain trim.
     */
    static String trimKeepNewlines(String s)
    {
        if(s == null)
            return null;
        if(s.indexOf("\n") == -1)
            return s.trim();
        int i = s.length();
        int j = 0;
        for(; j < i && s.charAt(j) <= ' ' && s.charAt(j) != '\n'; j++);
        for(; j < i && s.charAt(i - 1) <= ' ' && s.charAt(i - 1) != '\n'; i--);
        if(j > 0 || i < s.length())
            return s.substring(j, i);
        else
            return s;
    }

    public void autoRepaint()
    {
        if(automaticRepaint)
            repaint();
    }

    /**
     * Size of a registered image, or 0 by 0 for an unknown name. Image.getWidth returns -1 while
     * the size is not yet known, and callers treat that like no image by testing for values above
     * 0.
     */
    Dimension imageSize(String s)
    {
        Dimension dimension = new Dimension(0, 0);
        if(s != null)
        {
            Image image = (Image)images.get(s);
            if(image != null)
            {
                dimension.width = image.getWidth(this);
                dimension.height = image.getHeight(this);
            }
        }
        return dimension;
    }

    /**
     * paint fills the whole component itself, so update goes straight to it.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Redraws everything in layer order: the background fill, the layout through getGraphBounds,
     * then the chart area and axes, title, legend, series, zoom controls and finally the floating
     * labels, so tooltips sit on top. The layout is recomputed on every paint and stored in
     * paintBounds for mouse handling.
     */
    public final void paint(Graphics g)
    {
        Dimension dimension = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, dimension.width, dimension.height);
        g.setColor(getForeground());
        paintBounds = getGraphBounds();
        Rectangle rectangle = paintBounds;
        if(renderer != null)
        {
            drawChartBackground(g, rectangle);
            drawTitle(g, dimension);
            if(isLegendOn())
                drawLegend(g, rectangle, getLegendLabels());
            drawSeries(g, rectangle);
            if(zoomOn)
            {
                drawZoomResetButton(g, rectangle);
                drawZoomGrid(g);
            }
            drawFloatingLabels(g, rectangle);
            renderer.a(g, dimension);
        }
        // When showWatermark is set, a white 20-pixel strip with a notice line covers the top of
        // the component over everything else.
        if(showWatermark)
        {
            g.setColor(Color.white);
            g.fillRect(0, 0, dimension.width, 20);
            g.setColor(Color.black);
            g.setFont(new Font("Arial", Font.PLAIN, 12));
            g.drawString((new StringBuffer("EasyCharts ")).append(getVersion()).append(", Copyright 1998-2004, Acme Widgets Ltd.").toString(), 0, 12);
        }
    }

    /**
     * Draws each series in index order (lines, then the markers whose centers lie in the plot,
     * then point labels), clipped to the plot rectangle; markers and labels lift the clip
     * themselves, so those at the edge are drawn whole.
     */
    private void drawSeries(Graphics g, Rectangle rectangle)
    {
        g.setClip(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        for(int i = 0; i < seriesCount; i++)
        {
            Color color = getSeriesColor(i);
            if(connectedLines[i])
                paintLine(g, i, color, rectangle);
            for(int j = 0; plots[i] != null && j < plots[i].length; j++)
            {
                Point point = dataToScreen(plots[i][j][0], plots[i][j][1], rectangle);
                // The center may lie up to 1 pixel past the right edge and still count as visible.
                boolean flag = point.y >= rectangle.y && point.y <= rectangle.y + rectangle.height;
                flag &= point.x >= rectangle.x && point.x <= rectangle.x + rectangle.width + 1;
                if(flag)
                    paintPlotPoint(g, i, j, point.x, point.y, color);
            }

            drawSeriesLabels(g, i, rectangle, rectangle);
        }

        // the selected series is painted again so it ends up on top
        if(selectedSeries >= 0)
        {
            Color color1 = getSeriesColor(selectedSeries);
            if(connectedLines[selectedSeries])
                paintLine(g, selectedSeries, color1, rectangle);
            for(int k = 0; plots[selectedSeries] != null && k < plots[selectedSeries].length; k++)
            {
                Point point1 = dataToScreen(plots[selectedSeries][k][0], plots[selectedSeries][k][1], rectangle);
                boolean flag1 = point1.y >= rectangle.y && point1.y <= rectangle.y + rectangle.height;
                flag1 &= point1.x >= rectangle.x && point1.x <= rectangle.x + rectangle.width + 1;
                if(flag1)
                    paintPlotPoint(g, selectedSeries, k, point1.x, point1.y, color1);
            }

            drawSeriesLabels(g, selectedSeries, rectangle, rectangle);
        }
        // A clip of 32767 pixels square in effect removes clipping for the drawing that follows.
        g.setClip(0, 0, 32767, 32767);
    }

    /**
     * Joins consecutive points of one series with straight segments, drawing a segment when either
     * end lies inside the plot. While the whole series is selected (selectedPoint -1), each
     * segment also gets a darker line just below it, or just to its left when steep.
     */
    protected void paintLine(Graphics g, int seriesIndex, Color color, Rectangle rectangle)
    {
        for(int j = 0; plots[seriesIndex] != null && j < plots[seriesIndex].length - 1; j++)
        {
            Point startPoint = dataToScreen(plots[seriesIndex][j][0], plots[seriesIndex][j][1], rectangle);
            Point endPoint = dataToScreen(plots[seriesIndex][j + 1][0], plots[seriesIndex][j + 1][1], rectangle);
            boolean visible = rectangle.contains(startPoint);
            visible |= rectangle.contains(endPoint);
            if(visible)
            {
                g.setColor(color);
                g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                // Widths above 1 add 1-pixel copies offset alternately by +1, -1, +2, -2 and so
                // on: width 5 gives offsets 0, 1, -1, 2 and -2. The offset is vertical for
                // segments no steeper than 45 degrees and horizontal otherwise, so the band keeps
                // its thickness.
                if(lineWidths[seriesIndex] > 1)
                {
                    double slope = 0.0D;
                    if(endPoint.x - startPoint.x != 0)
                        slope = Math.abs((double)(endPoint.y - startPoint.y) / (double)(endPoint.x - startPoint.x));
                    int offsetSign = 1;
                    for(int stroke = 2; stroke <= lineWidths[seriesIndex]; stroke++)
                    {
                        int offset = (stroke / 2) * offsetSign;
                        if(slope <= 1.0D)
                            g.drawLine(startPoint.x, startPoint.y + offset, endPoint.x, endPoint.y + offset);
                        else
                            g.drawLine(startPoint.x - offset, startPoint.y, endPoint.x - offset, endPoint.y);
                        offsetSign = -offsetSign;
                    }

                }
            }
            if(seriesIndex != selectedSeries || selectedPoint != -1)
                continue;
            double slope = 0.0D;
            if(endPoint.x - startPoint.x != 0)
                slope = Math.abs((double)(endPoint.y - startPoint.y) / (double)(endPoint.x - startPoint.x));
            // The outline sits just outside half the line width.
            int outlineOffset = lineWidths[seriesIndex] / 2 + 1;
            g.setColor(color.darker().darker());
            if(slope <= 1.0D)
                g.drawLine(startPoint.x, startPoint.y + outlineOffset, endPoint.x, endPoint.y + outlineOffset);
            else
                g.drawLine(startPoint.x - outlineOffset, startPoint.y, endPoint.x - outlineOffset, endPoint.y);
        }

    }

    /**
     * Draws one marker for point j of series i centered at (k, l), or the series' image if one is
     * loaded. A darker ring highlights it when it is the selected point, or when j is -1 and its
     * series is selected.
     */
    protected void paintPlotPoint(Graphics g, int i, int j, int k, int l, Color color)
    {
        Shape shape = g.getClip();
        // Clipping is lifted so that a marker at the plot edge is drawn whole; the saved clip is
        // restored on every exit.
        g.setClip(0, 0, 32767, 32767);
        boolean flag = i == selectedSeries && (j == selectedPoint || j == -1);
        // Image lookup order: the series' plot image, then the default plot image (index -1), then
        // the series' legend image.
        String s = getPlotImage(i);
        if(s == null)
            s = getPlotImage(i);
        if(s == null)
            s = getPlotImage(-1);
        if(s == null)
            s = getLegendImage(i);
        Dimension dimension = imageSize(s);
        if(s != null && dimension.width > 0 && dimension.height > 0)
        {
            Image image2 = (Image)images.get(s);
            if(image2 != null)
                g.drawImage(image2, k - dimension.width / 2, l - dimension.height / 2, this);
        } else
        {
            // The size is chosen as in checkSelection, except that 0 draws a 3-pixel marker and a
            // negative size draws nothing.
            int i1 = seriesPlotSizes[i];
            if(j < pointSizes[i].length && pointSizes[i][j] > 0)
                i1 = pointSizes[i][j];
            if(i1 == 0)
                i1 = 3;
            else
            if(i1 < 0)
            {
                g.setClip(shape);
                return;
            }
            int j1 = 0;
            if(i >= 0 && i < seriesPlotStyles.length)
                j1 = seriesPlotStyles[i];
            Color color1 = getChartBackground();
            g.setColor(color);
            switch(j1)
            {
            case 3:
            case 4:
            case 5:
                if(j1 == 3)
                    g.drawRect(k - i1 / 2, l - i1 / 2, i1, i1);
                else
                if(j1 == 5)
                {
                    // drawRect covers size + 1 pixels each way, so the fills use size + 1 to match
                    // the outline.
                    g.fillRect(k - i1 / 2, l - i1 / 2, i1 + 1, i1 + 1);
                } else
                {
                    if(j1 == 4)
                    {
                        g.setColor(color1);
                        g.fillRect(k - i1 / 2, l - i1 / 2, i1 + 1, i1 + 1);
                        g.setColor(color);
                    }
                    g.drawRect(k - i1 / 2, l - i1 / 2, i1, i1);
                }
                if(flag)
                {
                    g.setColor(color.darker().darker());
                    g.drawRect((k - i1 / 2) - 1, (l - i1 / 2) - 1, i1 + 2, i1 + 2);
                }
                break;

            case 0:
            case 1:
            case 2:
                if(j1 == 0)
                {
                    g.drawOval(k - i1 / 2, l - i1 / 2, i1, i1);
                } else
                if(j1 == 2)
                {
                    // A filled circle of size 2 is drawn at size 3.
                    if(i1 == 2)
                        i1 = 3;
                    g.fillOval(k - i1 / 2, l - i1 / 2, i1, i1);
                } else
                if(j1 == 1)
                {
                    g.setColor(color1);
                    // The opaque circle first covers the marker area with the chart background, so
                    // lines beneath do not show through, and then draws the outline.
                    g.fillOval(k - i1 / 2, l - i1 / 2, i1 + 1, i1 + 1);
                    g.setColor(color);
                    g.drawOval(k - i1 / 2, l - i1 / 2, i1, i1);
                }
                if(flag)
                {
                    g.setColor(color.darker().darker());
                    if(j1 == 2)
                        g.drawOval(k - i1 / 2, l - i1 / 2, i1 - 1, i1 - 1);
                    else
                        g.drawOval(k - i1 / 2, l - i1 / 2, i1, i1);
                    if(i1 == 0 || i1 == 1)
                        g.drawLine(k, l, k, l);
                }
                break;

            case 6:
            case 7:
            case 8:
                // Diamond vertices in the order top, right, bottom, left, each half the size away
                // from the center.
                int ai[] = new int[4];
                ai[2] = k;
                ai[0] = k;
                ai[1] = k + i1 / 2;
                ai[3] = k - i1 / 2;
                int ai1[] = new int[4];
                ai1[0] = l - i1 / 2;
                ai1[2] = l + i1 / 2;
                ai1[3] = l;
                ai1[1] = l;
                if(j1 == 7)
                {
                    g.setColor(color1);
                    g.fillPolygon(ai, ai1, 4);
                } else
                if(j1 == 8)
                {
                    g.setColor(color);
                    g.fillPolygon(ai, ai1, 4);
                }
                g.setColor(color);
                g.drawPolygon(ai, ai1, 4);
                // The selection ring moves each vertex 1 pixel outward.
                if(flag)
                {
                    ai[1]++;
                    ai[3]--;
                    ai1[0]--;
                    ai1[2]++;
                    g.setColor(color.darker().darker());
                    g.drawPolygon(ai, ai1, 4);
                }
                break;
            }
        }
        g.setClip(shape);
    }

    /**
     * Fills the plot area, stretches any grid image over it, draws value lines and tick labels for
     * y and then for x, the border, and the axis lines at data zero.
     */
    private void drawChartBackground(Graphics g, Rectangle rectangle)
    {
        g.setColor(chartBackground);
        g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        // Screen position of data (0, 0); each axis line is drawn only when zero lies within the
        // visible window of the other axis.
        Point point = dataToScreen(0.0D, 0.0D, rectangle);
        Dimension dimension = imageSize(gridImage);
        // The grid image is drawn only once it is registered and its size is known.
        if(gridImage != null && dimension.height > 0 && dimension.width > 0)
        {
            Image image = (Image)images.get(gridImage);
            if(image != null)
                g.drawImage(image, rectangle.x, rectangle.y, rectangle.width, rectangle.height, this);
        }
        // A y pass is needed for left or right labels or for horizontal value lines; likewise for
        // x.
        if(rangeOn[0] || rangeOn[1] || yValueLinesOn)
            drawRangeAxis(g, rectangle, 1);
        if(rangeOn[2] || rangeOn[3] || xValueLinesOn)
            drawRangeAxis(g, rectangle, 0);
        g.setColor(chartForeground);
        g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        Color color = xAxisColor;
        if(xAxisColor == null)
            color = chartForeground.darker().darker();
        g.setColor(color);
        if(xAxisOn && point.y >= rectangle.y && point.y <= rectangle.y + rectangle.height)
        {
            g.drawLine(rectangle.x, point.y, rectangle.x + rectangle.width, point.y);
            // An arrowhead is drawn at an end of the axis only when that end lies more than 20
            // pixels from the origin. Example: in a plot 200 wide with zero 10 pixels from the
            // left edge, only the right end gets one.
            if(point.x - rectangle.x > 20)
            {
                g.drawLine(rectangle.x, point.y, rectangle.x + 7, point.y + 3);
                g.drawLine(rectangle.x, point.y, rectangle.x + 7, point.y - 3);
            }
            if((rectangle.x + rectangle.width) - point.x > 20)
            {
                g.drawLine(rectangle.x + rectangle.width, point.y, (rectangle.x + rectangle.width) - 7, point.y + 3);
                g.drawLine(rectangle.x + rectangle.width, point.y, (rectangle.x + rectangle.width) - 7, point.y - 3);
            }
        }
        color = yAxisColor;
        if(yAxisColor == null)
            color = chartForeground.darker().darker();
        g.setColor(color);
        if(yAxisOn && point.x >= rectangle.x && point.x <= rectangle.x + rectangle.width)
        {
            g.drawLine(point.x, rectangle.y, point.x, rectangle.y + rectangle.height);
            if(point.y - rectangle.y > 20)
            {
                g.drawLine(point.x, rectangle.y, point.x + 3, rectangle.y + 7);
                g.drawLine(point.x, rectangle.y, point.x - 3, rectangle.y + 7);
            }
            if((rectangle.y + rectangle.height) - point.y > 20)
            {
                g.drawLine(point.x, rectangle.y + rectangle.height, point.x + 3, (rectangle.y + rectangle.height) - 7);
                g.drawLine(point.x, rectangle.y + rectangle.height, point.x - 3, (rectangle.y + rectangle.height) - 7);
            }
        }
    }

    /**
     * Draws the value lines and tick labels of one axis (1 = y, 0 = x), the drag thumb of that
     * axis's range adjuster, and the axis titles.
     */
    private void drawRangeAxis(Graphics g, Rectangle rectangle, int axis)
    {
        dataToScreen(0.0D, 0.0D, rectangle);
        Font font = getFont("rangeLabelFont");
        FontMetrics fontmetrics = getFontMetrics(font);
        g.setFont(font);
        if(axis == 1)
        {
            String boundLabel = formatNumber(0.0D, 0);
            // Zero gets a tick when it lies strictly inside the window; both window ends always
            // get one.
            if(yCurrentUpper > 0.0D && yCurrentLower < 0.0D || yCurrentUpper < 0.0D && yCurrentLower > 0.0D)
                drawRangeTick(g, boundLabel, 0.0D, rectangle, fontmetrics, axis);
            boundLabel = formatNumber(yCurrentUpper, yRangeDecimals);
            drawRangeTick(g, boundLabel, yCurrentUpper, rectangle, fontmetrics, axis);
            boundLabel = formatNumber(yCurrentLower, yRangeDecimals);
            drawRangeTick(g, boundLabel, yCurrentLower, rectangle, fontmetrics, axis);
            // Ticks are multiples of tickStep counted outward from zero and drawn only strictly
            // between the window ends. Example: window -30..70 with step 20 gives ticks at 20, 40,
            // 60 and -20, plus 0, -30 and 70.
            double tickStep = computeTickStep(yCurrentUpper - yCurrentLower, rectangle.height, fontmetrics, false);
            if(yCurrentUpper > yCurrentLower)
            {
                for(double tickValue = tickStep; tickValue < yCurrentUpper; tickValue += tickStep)
                    if(tickValue > 0.0D && tickValue > yCurrentLower)
                    {
                        String tickLabel = formatNumber(tickValue, yRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

                for(double tickValue = -tickStep; tickValue > yCurrentLower; tickValue -= tickStep)
                    if(tickValue < 0.0D && tickValue < yCurrentUpper)
                    {
                        String tickLabel = formatNumber(tickValue, yRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

            } else
            {
                for(double tickValue = tickStep; tickValue > yCurrentUpper; tickValue -= tickStep)
                    if(tickValue < 0.0D && tickValue < yCurrentLower)
                    {
                        String tickLabel = formatNumber(tickValue, yRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

                for(double tickValue = -tickStep; tickValue < yCurrentLower; tickValue += tickStep)
                    if(tickValue > 0.0D && tickValue > yCurrentUpper)
                    {
                        String tickLabel = formatNumber(tickValue, yRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

            }
            if(rangeAdjusterOn[1])
            {
                g.setColor(getBackground().darker());
                int adjusterX = rectangle.x + rectangle.width + 5;
                int adjusterY = rectangle.y;
                g.drawLine(adjusterX, adjusterY, adjusterX, adjusterY + rectangle.height);
                g.setColor(getBackground().brighter());
                g.drawLine(adjusterX + 1, adjusterY, adjusterX + 1, adjusterY + rectangle.height);
                double upperFraction = 0.0D;
                double lowerFraction = 0.0D;
                if(yUpperRange - yLowerRange != 0.0D)
                {
                    upperFraction = (yCurrentUpper - yLowerRange) / (yUpperRange - yLowerRange);
                    lowerFraction = (yCurrentLower - yLowerRange) / (yUpperRange - yLowerRange);
                }
                // Screen y is inverted, so the upper value gives the smaller coordinate thumbTop, and
                // the thumb height thumbBottom - thumbTop is positive for a normal axis.
                int thumbTop = (int)Math.round((adjusterY + rectangle.height) - upperFraction * (double)rectangle.height);
                int thumbBottom = (int)Math.round((adjusterY + rectangle.height) - lowerFraction * (double)rectangle.height);
                // The recorded hit box is 7 wide because drawBevelBox covers width + 1 pixels.
                rangeAdjusterBounds[RIGHT].setBounds(adjusterX - 3, thumbTop, 7, thumbBottom - thumbTop);
                drawBevelBox(g, Color.lightGray, adjusterX - 3, thumbTop, 6, thumbBottom - thumbTop, false);
                g.setColor(Color.gray);
                g.drawLine(adjusterX - 2, thumbTop + 2, adjusterX + 2, thumbTop + 2);
                g.setColor(Color.white);
                g.drawLine(adjusterX - 2, thumbBottom - 2, adjusterX + 2, thumbBottom - 2);
            }
        } else
        if(axis == 0)
        {
            String boundLabel = formatNumber(0.0D, 0);
            if(xCurrentUpper > 0.0D && xCurrentLower < 0.0D || xCurrentUpper < 0.0D && xCurrentLower > 0.0D)
                drawRangeTick(g, boundLabel, 0.0D, rectangle, fontmetrics, axis);
            boundLabel = formatNumber(xCurrentUpper, xRangeDecimals);
            drawRangeTick(g, boundLabel, xCurrentUpper, rectangle, fontmetrics, axis);
            boundLabel = formatNumber(xCurrentLower, xRangeDecimals);
            drawRangeTick(g, boundLabel, xCurrentLower, rectangle, fontmetrics, axis);
            double tickStep = computeTickStep(xCurrentUpper - xCurrentLower, rectangle.width, fontmetrics, true);
            if(xCurrentUpper >= xCurrentLower)
            {
                for(double tickValue = tickStep; tickValue < xCurrentUpper; tickValue += tickStep)
                    if(tickValue > 0.0D && tickValue > xCurrentLower)
                    {
                        String tickLabel = formatNumber(tickValue, xRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

                for(double tickValue = -tickStep; tickValue > xCurrentLower; tickValue -= tickStep)
                    if(tickValue < 0.0D && tickValue < xCurrentUpper)
                    {
                        String tickLabel = formatNumber(tickValue, xRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

            } else
            {
                for(double tickValue = tickStep; tickValue > xCurrentUpper; tickValue -= tickStep)
                    if(tickValue < 0.0D && tickValue < xCurrentLower)
                    {
                        String tickLabel = formatNumber(tickValue, xRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

                for(double tickValue = -tickStep; tickValue < xCurrentLower; tickValue += tickStep)
                    if(tickValue > 0.0D && tickValue > xCurrentUpper)
                    {
                        String tickLabel = formatNumber(tickValue, xRangeDecimals);
                        drawRangeTick(g, tickLabel, tickValue, rectangle, fontmetrics, axis);
                    }

            }
            if(rangeAdjusterOn[3])
            {
                g.setColor(getBackground().darker());
                int adjusterX = rectangle.x;
                int adjusterY = rectangle.y + rectangle.height + 5;
                g.drawLine(adjusterX, adjusterY, adjusterX + rectangle.width, adjusterY);
                g.setColor(getBackground().brighter());
                g.drawLine(adjusterX, adjusterY + 1, adjusterX + rectangle.width, adjusterY + 1);
                double upperFraction = 0.0D;
                double lowerFraction = 0.0D;
                if(xUpperRange - xLowerRange != 0.0D)
                {
                    upperFraction = (xCurrentUpper - xLowerRange) / (xUpperRange - xLowerRange);
                    lowerFraction = (xCurrentLower - xLowerRange) / (xUpperRange - xLowerRange);
                }
                // The x thumb runs from the visible lower end to the visible upper end, placed as
                // fractions of the full range. Example: full range 0..200, visible 50..150 and a
                // plot 400 wide put the thumb from x + 100 to x + 300.
                int thumbLeft = (int)Math.round((double)adjusterX + lowerFraction * (double)rectangle.width);
                int thumbRight = (int)Math.round((double)adjusterX + upperFraction * (double)rectangle.width);
                rangeAdjusterBounds[BOTTOM].setBounds(thumbLeft, adjusterY - 3, thumbRight - thumbLeft, 7);
                drawBevelBox(g, Color.lightGray, thumbLeft, adjusterY - 3, thumbRight - thumbLeft, 6, false);
                g.setColor(Color.gray);
                g.drawLine(thumbLeft + 2, adjusterY - 2, thumbLeft + 2, adjusterY + 2);
                g.setColor(Color.white);
                g.drawLine(thumbRight - 2, adjusterY - 2, thumbRight - 2, adjusterY + 2);
            }
        }
        // Axis titles come from the labels rangeAxisLabel_<side> with angles from
        // rangeAxisLabelAngle_<side>; each is placed beyond that side's tick labels and colored
        // like them.
        String sideNames[] = {
            "right", "left", "top", "bottom"
        };
        font = getFont("rangeAxisLabelFont");
        fontmetrics = getFontMetrics(font);
        g.setFont(font);
        g.setColor(getForeground());
        for(int j = 0; j < sideNames.length; j++)
        {
            String axisLabel = getLabel((new StringBuffer("rangeAxisLabel_")).append(sideNames[j]).toString());
            if(axisLabel != null)
            {
                int labelAngle = getLabelAngle((new StringBuffer("rangeAxisLabelAngle_")).append(sideNames[j]).toString());
                Dimension labelSize = textSize(axisLabel, fontmetrics);
                Dimension rotatedLabelSize = rotatedSize(labelSize, labelAngle);
                int labelX = -100;
                int labelY = -100;
                Color labelColor = getForeground();
                if(sideNames[j].equals("right"))
                {
                    labelX = rectangle.x + rectangle.width + rangeLabelSpace(RIGHT, true) + 10;
                    labelY = rectangle.y + rectangle.height / 2 - rotatedLabelSize.height / 2;
                    labelColor = getRangeColor(RIGHT);
                } else
                if(sideNames[j].equals("left"))
                {
                    labelX = (rectangle.x - rotatedLabelSize.width - rangeLabelSpace(LEFT, true)) - 10;
                    labelY = rectangle.y + rectangle.height / 2 - rotatedLabelSize.height / 2;
                    labelColor = getRangeColor(LEFT);
                } else
                if(sideNames[j].equals("top"))
                {
                    labelX = rectangle.x + rectangle.width / 2 - rotatedLabelSize.width / 2;
                    labelY = (rectangle.y - rotatedLabelSize.height) - rangeLabelSpace(TOP, true) - 5;
                    labelColor = getRangeColor(TOP);
                } else
                if(sideNames[j].equals("bottom"))
                {
                    labelX = rectangle.x + rectangle.width / 2 - rotatedLabelSize.width / 2;
                    labelY = rectangle.y + rectangle.height + rangeLabelSpace(BOTTOM, true) + 5;
                    labelColor = getRangeColor(BOTTOM);
                }
                // drawString takes a baseline, while rotated text is drawn as an image from its
                // top edge, so angles 0 and 180 add the ascent here; drawText takes most of it off
                // again for 180.
                if(labelAngle % 180 == 0)
                    labelY += fontmetrics.getAscent();
                g.setColor(labelColor);
                drawText(g, axisLabel, labelX, labelY, labelSize, 0, labelAngle, false);
            }
        }

    }

    /**
     * Draws one tick for value tickValue: a dashed value line (3 pixels on, 3 off) across the plot, then
     * the label on each enabled side. axis == 0 is the x axis (labels top/bottom); axis == 1 is the y
     * axis (labels left/right).
     */
    private void drawRangeTick(Graphics g, String labelText, double tickValue, Rectangle rectangle, FontMetrics fontmetrics, int axis)
    {
        if(axis == 0)
        {
            Point topPoint = dataToScreen(tickValue, yCurrentUpper, rectangle);
            if(xValueLinesOn)
            {
                g.setColor(getXValueLinesColor());
                // Dashes are 3 pixels on and 3 off, with the last one cut at the plot edge.
                for(int dashY = rectangle.y; dashY < rectangle.y + rectangle.height; dashY += 6)
                    g.drawLine(topPoint.x, dashY, topPoint.x, dashY + Math.min(3, (rectangle.y + rectangle.height) - dashY));

            }
            // An inner tick's label is skipped when it lies within a label width (measured with a
            // minus sign added) of either plot edge, where the window-end labels sit; the window
            // ends themselves are always labelled.
            int labelWidth = fontmetrics.stringWidth((new StringBuffer("-")).append(labelText).toString());
            boolean labelFits = topPoint.x > rectangle.x + labelWidth && topPoint.x < (rectangle.x + rectangle.width) - labelWidth;
            labelFits |= tickValue == xCurrentUpper || tickValue == xCurrentLower;
            if(labelFits)
            {
                if(rangeOn[2])
                {
                    g.setColor(getRangeColor(2));
                    g.drawLine(topPoint.x, topPoint.y, topPoint.x, topPoint.y - 3);
                    g.drawString(labelText, topPoint.x - fontmetrics.stringWidth(labelText) / 2 + 1, topPoint.y - 5);
                }
                if(rangeOn[3])
                {
                    g.setColor(getRangeColor(3));
                    Point bottomPoint = dataToScreen(tickValue, yCurrentLower, rectangle);
                    g.drawLine(bottomPoint.x, bottomPoint.y, bottomPoint.x, bottomPoint.y + 3);
                    int labelY = bottomPoint.y + fontmetrics.getHeight();
                    // Under an x adjuster the bottom labels move down 6 pixels to clear it.
                    if(rangeAdjusterOn[3])
                        labelY += 6;
                    g.drawString(labelText, bottomPoint.x - fontmetrics.stringWidth(labelText) / 2 + 1, labelY);
                }
            }
        } else
        if(axis == 1)
        {
            Point leftPoint = dataToScreen(xCurrentLower, tickValue, rectangle);
            if(yValueLinesOn)
            {
                g.setColor(getYValueLinesColor());
                for(int dashX = rectangle.x; dashX < rectangle.x + rectangle.width; dashX += 6)
                    g.drawLine(dashX, leftPoint.y, dashX + Math.min(3, (rectangle.x + rectangle.width) - dashX), leftPoint.y);

            }
            int ascent = fontmetrics.getAscent();
            // y labels follow the same rule, using the font ascent as the margin.
            boolean labelFits = leftPoint.y > rectangle.y + ascent && leftPoint.y < (rectangle.y + rectangle.height) - ascent;
            labelFits |= tickValue == yCurrentUpper || tickValue == yCurrentLower;
            if(labelFits)
            {
                if(rangeOn[0])
                {
                    g.setColor(getRangeColor(0));
                    g.drawLine(leftPoint.x, leftPoint.y, leftPoint.x - 3, leftPoint.y);
                    g.drawString(labelText, (leftPoint.x - fontmetrics.stringWidth(labelText)) - 4, (leftPoint.y + fontmetrics.getHeight()) - fontmetrics.getAscent() + 1);
                }
                if(rangeOn[1])
                {
                    g.setColor(getRangeColor(1));
                    Point rightPoint = dataToScreen(xCurrentUpper, tickValue, rectangle);
                    g.drawLine(rightPoint.x, rightPoint.y, rightPoint.x + 3, rightPoint.y);
                    int labelX = rightPoint.x + 6;
                    // Right labels shift 6 pixels further out past a y adjuster.
                    if(rangeAdjusterOn[1])
                        labelX += 6;
                    g.drawString(labelText, labelX, (rightPoint.y + fontmetrics.getHeight()) - fontmetrics.getAscent() + 1);
                }
            }
        }
    }

    /**
     * Draws the CENTER, OVER and UNDER labels for each visible point of series i: the centered
     * label sits on the point, and the OVER and UNDER labels sit above and below the marker,
     * offset by half the marker size.
     */
    private void drawSeriesLabels(Graphics g, int i, Rectangle rectangle, Rectangle rectangle1)
    {
        Shape shape = g.getClip();
        g.setClip(0, 0, 32767, 32767);
        getSeriesCount();
        boolean flag = false;
        for(int k = 0; plots[i] != null && k < plots[i].length; k++)
        {
            Point point = dataToScreen(plots[i][k][0], plots[i][k][1], rectangle);
            boolean flag1 = point.y >= rectangle.y && point.y <= rectangle.y + rectangle.height;
            flag1 &= point.x >= rectangle.x && point.x <= rectangle.x + rectangle.width + 1;
            if(point == null || !flag1)
                continue;
            Color color = getSeriesLabelColor(i);
            if(color == null)
                color = getForeground();
            g.setColor(color);
            // Font lookup tries seriesLabelFont_<i> and then seriesLabelFont. getFont returns the
            // component font itself for unknown keys, which the reference comparison detects.
            Font font = getFont((new StringBuffer("seriesLabelFont_")).append(i).toString());
            if(font == getFont())
                font = getFont("seriesLabelFont");
            g.setFont(font);
            String s = constructLabel(i, k, 0);
            if(s.length() > 0)
            {
                Dimension dimension = textSize(s, g.getFontMetrics());
                // Labels are centered horizontally on the point; the CENTER label has its baseline
                // half the text height below the point.
                int l = (point.x - dimension.width / 2) + 1;
                int i1 = point.y + dimension.height / 2;
                drawText(g, s, l, i1, dimension, 0, 0, false);
            }
            s = constructLabel(i, k, 1);
            int j1 = Math.max(1, seriesPlotSizes[i]);
            if(k < pointSizes[i].length && pointSizes[i][k] > 0)
                j1 = pointSizes[i][k];
            if(s.length() > 0)
            {
                Dimension dimension1 = textSize(s, g.getFontMetrics());
                int k1 = (point.x - dimension1.width / 2) + 1;
                int j2 = (point.y - j1 / 2) - 3;
                drawText(g, s, k1, j2, dimension1, 0, 0, false);
            }
            s = constructLabel(i, k, 2);
            if(s.length() > 0)
            {
                Dimension dimension2 = textSize(s, g.getFontMetrics());
                int l1 = (point.x - dimension2.width / 2) + 1;
                int k2 = (point.y + dimension2.height) + j1 / 2;
                drawText(g, s, l1, k2, dimension2, 0, 0, false);
            }
        }

        g.setClip(shape);
    }

    /**
     * Draws hover tooltips when any label type uses the FLOATING slot: one for a hovered point, or
     * one for each point of a series whose legend entry is hovered, when floatingOnLegend is set.
     * Returns whether anything was drawn.
     */
    private boolean drawFloatingLabels(Graphics g, Rectangle rectangle)
    {
        boolean floatingStyleUsed = isXValueLabelsOn(-1) && valueLabelStyle == FLOATING;
        floatingStyleUsed |= isYValueLabelsOn(-1) && valueLabelStyle == FLOATING;
        floatingStyleUsed |= isSeriesLabelsOn() && seriesLabelStyle == FLOATING;
        if(floatingStyleUsed && (hoverSeries > -1 || hoverPoint > -1))
        {
            Font font = getFont("floatingLabelFont");
            FontMetrics fontmetrics = getFontMetrics(font);
            g.setFont(font);
            if(hoverSeries >= 0 && hoverPoint >= 0)
            {
                String labelText = constructLabel(hoverSeries, hoverPoint, FLOATING);
                drawFloatingLabel(g, labelText, rectangle, hoverPoint, hoverSeries, font, fontmetrics);
                return true;
            }
            if(isFloatingOnLegendOn() && hoverPoint == -1)
            {
                for(int i = 0; i < plots[hoverSeries].length; i++)
                {
                    String labelText = constructLabel(hoverSeries, i, FLOATING);
                    drawFloatingLabel(g, labelText, rectangle, i, hoverSeries, font, fontmetrics);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Draws one tooltip for point i of series j, centered above its marker in a pale yellow box
     * with a border in the darker series color; points outside the plot get none.
     */
    void drawFloatingLabel(Graphics g, String s, Rectangle rectangle, int i, int j, Font font, FontMetrics fontmetrics)
    {
        Point point = dataToScreen(plots[j][i][0], plots[j][i][1], rectangle);
        boolean flag = point.x >= rectangle.x && point.x <= rectangle.x + rectangle.width && point.y >= rectangle.y && point.y <= rectangle.y + rectangle.height;
        if(!flag)
            return;
        getSize();
        Dimension dimension = textSize(s, fontmetrics);
        int k = Math.max(1, seriesPlotSizes[j]);
        if(i < pointSizes[j].length && pointSizes[j][i] > 0)
            k = pointSizes[j][i];
        // The text is centered on the point and raised by half its height plus half the marker
        // size.
        point.x -= dimension.width / 2;
        point.y -= dimension.height / 2 + k / 2;
        int l = fontmetrics.getHeight();
        int i1 = fontmetrics.getDescent();
        g.setColor(new Color(255, 255, 231));
        g.fillRect(point.x - 2, (point.y - l) + i1 * 2 - 2, dimension.width + 5, dimension.height);
        g.setColor(getSeriesColor(j).darker());
        g.drawRect(point.x - 3, (point.y - l) + i1 * 2 - 3, dimension.width + 5, dimension.height + 1);
        g.setColor(Color.black);
        drawText(g, s, point.x, point.y, dimension, 0, 0, false);
    }

    /**
     * Builds the label text for one point in style slot labelStyle (0 centered, 1 above, 2 below, 3
     * floating) from the series name and the x and y values, whichever are set to that slot.
     * Returns "" for invalid indexes. A per-series prefix or postfix label overrides the general
     * one.
     */
    protected String constructLabel(int seriesIndex, int pointIndex, int labelStyle)
    {
        if(seriesIndex < 0 || seriesIndex >= getSeriesCount() || pointIndex < 0 || pointIndex >= plots[seriesIndex].length)
            return "";
        boolean showSeriesName = seriesLabelsOn && seriesLabelStyle == labelStyle;
        boolean showXValue = isXValueLabelsOn(seriesIndex) && valueLabelStyle == labelStyle;
        boolean showYValue = isYValueLabelsOn(seriesIndex) && valueLabelStyle == labelStyle;
        String labelText = "";
        // Floating labels use a spaced separator; labels on the plot use a bare colon.
        String separator = labelStyle != FLOATING ? ":" : " : ";
        if(showSeriesName)
        {
            String seriesName = getSeriesLabel(seriesIndex);
            if(seriesName != null)
            {
                labelText += seriesName;
                // A series name that ends in a newline puts the values on the next line, so no
                // separator is added. Example: name Sales with x 3 and y 12.5 at 1 y decimal, in
                // the floating slot, gives Sales : 3 , 12.5.
                if(!seriesName.endsWith("\n") && (showXValue || showYValue))
                    labelText += separator;
            }
        }
        if(showXValue)
        {
            // The keys are XValueLabelPrefix and XValueLabelPostfix, optionally followed by an
            // underscore and the series index; lookups ignore case.
            String xValuePrefix = getLabel((new StringBuffer("XValueLabelPrefix_")).append(seriesIndex).toString());
            if(xValuePrefix == null)
                xValuePrefix = getLabel("XValueLabelPrefix");
            String xValuePostfix = getLabel((new StringBuffer("XValueLabelPostfix_")).append(seriesIndex).toString());
            if(xValuePostfix == null)
                xValuePostfix = getLabel("XValueLabelPostfix");
            String xValueText = formatNumber(plots[seriesIndex][pointIndex][0], getXValueDecimalCount(seriesIndex));
            xValueText = xValuePrefix != null ? xValuePrefix + xValueText : xValueText;
            xValueText = xValuePostfix != null ? xValueText + xValuePostfix : xValueText;
            labelText += xValueText;
            if(showYValue)
                labelText += " , ";
        }
        if(showYValue)
        {
            String yValuePrefix = getLabel((new StringBuffer("YValueLabelPrefix_")).append(seriesIndex).toString());
            if(yValuePrefix == null)
                yValuePrefix = getLabel("YValueLabelPrefix");
            String yValuePostfix = getLabel((new StringBuffer("YValueLabelPostfix_")).append(seriesIndex).toString());
            if(yValuePostfix == null)
                yValuePostfix = getLabel("YValueLabelPostfix");
            String yValueText = formatNumber(plots[seriesIndex][pointIndex][1], getYValueDecimalCount(seriesIndex));
            yValueText = yValuePrefix != null ? yValuePrefix + yValueText : yValueText;
            yValueText = yValuePostfix != null ? yValueText + yValuePostfix : yValueText;
            labelText += yValueText;
        }
        return labelText;
    }

    /**
     * Picks the spacing between value lines: about one tick per label size along the axis, capped
     * by the maximum value line count and by the number of steps the decimals can show, then
     * rounded up to 1, 2, 2.5 or 5 times a power of ten.
     */
    private double computeTickStep(double rangeSpan, int axisLength, FontMetrics fontmetrics, boolean forXAxis)
    {
        // A zero-width window uses the magnitude of the window's upper value as the step.
        if(rangeSpan == 0.0D)
        {
            if(forXAxis)
                return Math.abs(xCurrentUpper);
            else
                return Math.abs(yCurrentUpper);
        }
        // Space per tick: for x, the wider window-end label plus 4; for y, the font height plus 4.
        int tickSpacing = 0;
        if(forXAxis)
        {
            String upperText = formatNumber(xCurrentUpper, xRangeDecimals);
            String lowerText = formatNumber(xCurrentLower, xRangeDecimals);
            tickSpacing = Math.max(fontmetrics.stringWidth(upperText), fontmetrics.stringWidth(lowerText)) + 4;
        } else
        {
            tickSpacing = fontmetrics.getHeight() + 4;
        }
        // Example: a y axis 200 pixels tall with a 16-pixel font gives 20 pixels per tick and 10
        // ticks; a span of 100 then gives a raw step of 10, which is already a nice step. With 7
        // ticks, the raw 14.3 rounds up to 20.
        int tickCount = (int)Math.round((double)axisLength / (double)tickSpacing);
        int precisionSteps = 0x7fffffff;
        if(forXAxis)
        {
            tickCount = Math.min(xMaxValueLines, tickCount);
            precisionSteps = (int)Math.round(Math.abs(xCurrentUpper - xCurrentLower) * Math.pow(10D, xRangeDecimals));
        } else
        {
            tickCount = Math.min(yMaxValueLines, tickCount);
            precisionSteps = (int)Math.round(Math.abs(yCurrentUpper - yCurrentLower) * Math.pow(10D, yRangeDecimals));
        }
        // Example: a span of 1 shown with 0 decimals has only 1 step, so at most 2 ticks and a
        // step of 0.5.
        tickCount = Math.min(tickCount, precisionSteps + 1);
        tickCount = Math.max(1, tickCount);
        rangeSpan = Math.abs(rangeSpan);
        double rawStep = rangeSpan / (double)tickCount;
        rawStep = Math.abs(rawStep);
        double roundedStep = rawStep;
        boolean found = false;
        // round the raw step up to the nearest 1, 2, 2.5 or 5 times a power of ten
        for(double powerOfTen = 1e-12; !found && powerOfTen < 1E14; powerOfTen *= 10D)
        {
            for(int l = 0; l < niceSteps.length; l++)
                if(!(niceSteps[l] * powerOfTen < rawStep))
                {
                    roundedStep = niceSteps[l] * powerOfTen;
                    found = true;
                    break;
                }

        }

        return roundedStep;
    }

    /**
     * Fills a k by l box and frames it in 3D, covering k + 1 by l + 1 pixels: raised (white top
     * and left, darker bottom and right) when flag is false, sunken when it is true.
     */
    private void drawBevelBox(Graphics g, Color color, int i, int j, int k, int l, boolean flag)
    {
        g.setColor(color);
        g.fillRect(i, j, k, l);
        g.setColor(!flag ? Color.white : color.darker());
        g.drawLine(i, j, i + k, j);
        g.drawLine(i, j + 1, i, j + l);
        g.setColor(!flag ? color.darker() : Color.white);
        g.drawLine(i + 1, j + l, i + k, j + l);
        g.drawLine(i + k, j + 1, i + k, j + l);
    }

    /**
     * Draws the 8-pixel minus button 8 pixels inside the plot's top-left corner, only while some
     * visible window end differs from its full range; handleZoomEvent tests the same spot.
     */
    void drawZoomResetButton(Graphics g, Rectangle rectangle)
    {
        boolean flag = false;
        flag |= getXUpperRange() != getXCurrentUpperRange();
        flag |= getXLowerRange() != getXCurrentLowerRange();
        flag |= getYUpperRange() != getYCurrentUpperRange();
        flag |= getYLowerRange() != getYCurrentLowerRange();
        if(flag)
        {
            int i = rectangle.x + 8;
            int j = rectangle.y + 8;
            drawBevelBox(g, Color.lightGray, i, j, 8, 8, zoomResetPressed);
            g.setColor(Color.black);
            g.drawLine(i + 3, j + 4, i + 5, j + 4);
        }
    }

    /**
     * Draws the rubber-band rectangle as a dotted outline, one pixel on and one off.
     */
    void drawZoomGrid(Graphics g)
    {
        g.setColor(getForeground());
        if(zoomRect != null)
        {
            boolean flag = true;
            for(int i = zoomRect.x; i < zoomRect.x + zoomRect.width; i++)
            {
                if(flag)
                {
                    g.drawLine(i, zoomRect.y, i, zoomRect.y);
                    g.drawLine(i, zoomRect.y + zoomRect.height, i, zoomRect.y + zoomRect.height);
                }
                flag = !flag;
            }

            flag = true;
            for(int j = zoomRect.y; j < zoomRect.y + zoomRect.height; j++)
            {
                if(flag)
                {
                    g.drawLine(zoomRect.x, j, zoomRect.x, j);
                    g.drawLine(zoomRect.x + zoomRect.width, j, zoomRect.x + zoomRect.width, j);
                }
                flag = !flag;
            }

        }
    }

    /**
     * Centers the title across the whole component with its first baseline at max ascent + 2; each
     * line is centered separately.
     */
    void drawTitle(Graphics g, Dimension dimension)
    {
        if(titleOn && title != null)
        {
            Font font = getFont("titleFont");
            FontMetrics fontmetrics = getFontMetrics(font);
            Dimension titleSize = textSize(title, fontmetrics);
            int titleX = dimension.width / 2 - titleSize.width / 2;
            int titleY = fontmetrics.getMaxAscent() + 2;
            g.setColor(getForeground());
            g.setFont(font);
            drawText(g, title, titleX, titleY, titleSize, 2, 0, false);
        }
    }

    /**
     * Draws the legend entries inside legendClip, offset by the scroll fractions, records each
     * entry's hit rectangle, outlines the selected entry and then draws the scroll bars. It relies
     * on the row and column sizes computed by getGraphBounds in the same paint.
     */
    void drawLegend(Graphics g, Rectangle plotArea, String legendTexts[])
    {
        if(g == null || plotArea == null || legendTexts == null)
            return;
        Font font = getFont("legendFont");
        g.setClip(legendClip.x, legendClip.y, legendClip.width - 2, legendClip.height + 1);
        // The hit rectangles are reallocated when the entry count changes.
        if(legendItemBounds == null || legendItemBounds.length != legendTexts.length)
        {
            legendItemBounds = new Rectangle[legendTexts.length];
            for(int j = 0; j < legendItemBounds.length; j++)
                legendItemBounds[j] = new Rectangle();

        }
        int rowCount = 0;
        int columnCount = getLegendColumns();
        int fullColumnCount = 0;
        if(columnCount == 0)
            if(legendPosition == RIGHT || legendPosition == LEFT)
            {
                columnCount = 1;
                rowCount = legendTexts.length;
            } else
            {
                columnCount = legendTexts.length;
                rowCount = 1;
            }
        else
        {
            rowCount = legendTexts.length / columnCount;
            fullColumnCount = legendTexts.length % columnCount;
            if(fullColumnCount > 0)
                rowCount++;
        }
        int boxSize = 6;
        int itemIndex = 0;
        FontMetrics fontmetrics = getFontMetrics(font);
        g.setFont(font);
        getSeriesCount();
        int columnX = legendClip.x;
        // The scroll offset is the fraction times the overflow: a legend 300 pixels wide in a
        // 200-pixel window at fraction 0.5 shifts 50 pixels left.
        if(legendArea.width > legendClip.width)
        {
            double horizontalOffset = legendHScrollFraction * (double)(legendArea.width - legendClip.width);
            columnX -= (int)horizontalOffset;
        }
        int rowY = 0;
        itemIndex = 0;
        for(int column = 0; column < columnCount; column++)
        {
            for(int row = 0; row < rowCount; row++)
            {
                // Same skip rule as in getGraphBounds, so itemIndex and the cached row and column sizes
                // stay in step.
                if(fullColumnCount > 0 && column >= fullColumnCount && row == rowCount - 1)
                    continue;
                if(row == 0)
                {
                    rowY = legendArea.y + 1;
                    if(legendArea.height > legendClip.height)
                    {
                        double verticalOffset = legendVScrollFraction * (double)(legendArea.height - legendClip.height);
                        rowY -= (int)verticalOffset;
                    }
                }
                String imageName = getLegendImage(itemIndex);
                Dimension markerSize = imageSize(imageName);
                markerSize.height = markerSize.height <= 0 ? boxSize : markerSize.height;
                markerSize.width = markerSize.width <= 0 ? boxSize : markerSize.width;
                int markerY = rowY + 3;
                int markerX = columnX;
                Dimension imageDimension = imageSize(imageName);
                if(imageName != null && imageDimension.height > 0 && imageDimension.width > 0)
                {
                    Image image = (Image)images.get(imageName);
                    if(image != null)
                        g.drawImage(image, markerX, markerY, this);
                } else
                {
                    // Without a loaded image, the swatch is filled with the legend color (or the
                    // current color if that is null) and framed in black.
                    Color color = getLegendColor(itemIndex);
                    if(color != null)
                        g.setColor(color);
                    g.fillRect(markerX, markerY, boxSize, boxSize);
                    g.setColor(Color.black);
                    g.drawRect(markerX, markerY, boxSize, boxSize);
                }
                Color textColor = getSeriesLabelColor(itemIndex);
                if(textColor == null)
                    textColor = getForeground();
                g.setColor(textColor);
                Dimension textDimension = textSize(legendTexts[itemIndex], fontmetrics);
                int markerHeight = markerSize.height <= 0 ? 6 : markerSize.height;
                int textY = rowY + fontmetrics.getMaxAscent() + 3;
                // When the swatch is shorter than the font's ascent minus its descent, the text
                // rises by descent + 1 to line up with it.
                textY -= markerHeight >= fontmetrics.getMaxAscent() - fontmetrics.getDescent() ? 0 : fontmetrics.getDescent() + 1;
                int textX = columnX + markerSize.width + 6;
                drawText(g, legendTexts[itemIndex], textX, textY, textDimension, -1, 0, false);
                // The hit rectangle runs from 3 pixels left of the swatch to 6 pixels past the
                // text and is at least swatch + 6 high; checkSelection tests these rectangles.
                Rectangle itemBounds = legendItemBounds[itemIndex];
                itemBounds.x = columnX - 3;
                itemBounds.y = markerHeight >= fontmetrics.getMaxAscent() - fontmetrics.getDescent() ? markerY - 3 : markerY - 4;
                itemBounds.width = (textDimension.width + textX) - columnX + 6;
                itemBounds.height = Math.max(markerSize.height + 5, textDimension.height + 2);
                itemBounds.height = Math.max(itemBounds.height, boxSize + 6);
                // The selection box starts 3 pixels left of the clip, so the clip is widened for
                // it and restored afterwards.
                if(itemIndex >= 0 && itemIndex < legendSelected.length && legendSelected[itemIndex])
                {
                    g.setClip(legendClip.x - 3, legendClip.y, legendClip.width + 1, legendClip.height + 1);
                    g.setColor(getForeground());
                    g.drawRect(itemBounds.x, itemBounds.y, itemBounds.width, itemBounds.height);
                    g.setClip(legendClip.x, legendClip.y, legendClip.width - 2, legendClip.height + 1);
                }
                // Each row advances by that row's height, and rowY restarts at the top for each
                // column.
                rowY += legendRowHeights[row];
                itemIndex++;
            }

            columnX += legendColumnWidths[column];
        }

        // The scroll bars lie outside legendClip, so the clip is lifted first.
        g.setClip(0, 0, 10000, 10000);
        drawLegendScrollBars(g);
    }

    /**
     * Draws scroll bars for an overflowing legend: arrow buttons at both ends, a track, and a
     * thumb sized by the visible share, recording the thumbs for hit tests. A bar is drawn only
     * when the window is long enough: over 25 pixels tall, or over 26 wide.
     */
    private void drawLegendScrollBars(Graphics g)
    {
        if(legendVScrollable && legendClip.height > 25)
        {
            int i = legendClip.y;
            int k = (legendClip.x + legendClip.width) - 2;
            // For a LEFT legend the vertical bar goes left of the window, into the 9 pixels
            // layoutLegend reserved there.
            if(legendPosition == 0)
                k = legendClip.x - 13;
            g.setColor(getBackground().darker());
            g.drawLine(k + 4, i, k + 4, i + legendClip.height);
            g.setColor(getBackground().brighter());
            g.drawLine(k + 5, i, k + 5, i + legendClip.height);
            // A pressed button is drawn sunken, with its arrow shifted 1 pixel.
            drawBevelBox(g, Color.lightGray, k, i, 8, 8, scrollUpHover);
            i += scrollUpHover ? 1 : 0;
            g.setColor(Color.black);
            g.drawLine(k + 4, i + 3, k + 4, i + 3);
            g.drawLine(k + 3, i + 4, k + 5, i + 4);
            g.drawLine(k + 2, i + 5, k + 6, i + 5);
            i = (legendClip.y + legendClip.height) - 8;
            drawBevelBox(g, Color.lightGray, k, i, 8, 8, scrollDownHover);
            i += scrollDownHover ? 1 : 0;
            g.setColor(Color.black);
            g.drawLine(k + 4, i + 5, k + 4, i + 5);
            g.drawLine(k + 3, i + 4, k + 5, i + 4);
            g.drawLine(k + 2, i + 3, k + 6, i + 3);
            // The track is the window less both buttons, and the thumb is window × track /
            // content, at least 8. Example: a window of 100 and content of 200 give a track of 82
            // and a thumb of 41, so fraction 0.5 puts the thumb 20 pixels into its 41-pixel
            // travel.
            int l = legendClip.height - 18;
            int i1 = Math.max(legendClip.height * l / legendArea.height, 8);
            i = legendClip.y + 9 + (int)(legendVScrollFraction * (double)(l - i1));
            drawBevelBox(g, Color.lightGray, k, i, 8, i1, false);
            verticalScrollThumb.x = k;
            verticalScrollThumb.y = i;
            verticalScrollThumb.height = i1;
            verticalScrollThumb.width = 8;
        }
        // The horizontal bar runs just below the window with the same layout.
        if(legendHScrollable && legendClip.width > 26)
        {
            int j = legendClip.x - 1;
            int l1 = legendClip.y + legendClip.height + 1;
            g.setColor(getBackground().darker());
            g.drawLine(j, l1 + 4, (j + legendClip.width) - 2, l1 + 4);
            g.setColor(getBackground().brighter());
            g.drawLine(j, l1 + 5, (j + legendClip.width) - 2, l1 + 5);
            drawBevelBox(g, Color.lightGray, j, l1, 8, 8, scrollLeftHover);
            j += scrollLeftHover ? 1 : 0;
            g.setColor(Color.black);
            g.drawLine(j + 3, l1 + 4, j + 3, l1 + 4);
            g.drawLine(j + 4, l1 + 3, j + 4, l1 + 5);
            g.drawLine(j + 5, l1 + 2, j + 5, l1 + 6);
            j = (legendClip.x + legendClip.width) - 10;
            drawBevelBox(g, Color.lightGray, j, l1, 8, 8, scrollRightHover);
            j += scrollRightHover ? 1 : 0;
            g.setColor(Color.black);
            g.drawLine(j + 5, l1 + 4, j + 5, l1 + 4);
            g.drawLine(j + 4, l1 + 3, j + 4, l1 + 5);
            g.drawLine(j + 3, l1 + 2, j + 3, l1 + 6);
            int k1 = legendClip.width - 19;
            int j1 = Math.max(legendClip.width * k1 / legendArea.width, 8);
            j = legendClip.x + 8 + (int)(legendHScrollFraction * (double)(k1 - j1));
            drawBevelBox(g, Color.lightGray, j, l1, j1, 8, false);
            horizontalScrollThumb.x = j;
            horizontalScrollThumb.y = l1;
            horizontalScrollThumb.height = 8;
            horizontalScrollThumb.width = j1;
        }
    }

    /**
     * Draws text s at (i, j) within a block of size dimension. Angle l = 0 draws each line with
     * drawString, left aligned for k = -1, right aligned for k = 1 and centered otherwise,
     * underlined when flag is set. Any other angle renders the text into an image, rotates it and
     * draws it with its top-left corner at (i, j).
     */
    void drawText(Graphics g, String s, int i, int j, Dimension dimension, int k, int l, boolean flag)
    {
        FontMetrics fontmetrics = g.getFontMetrics();
        if(s != null && l == 0)
        {
            String as[] = getStringValues(s, "\n");
            for(int i1 = 0; as != null && i1 < as.length; i1++)
            {
                if(as[i1] != null && !as[i1].equals("\n"))
                {
                    int l1 = i;
                    int i2 = j;
                    if(k != -1)
                        if(k == 1)
                            l1 = i + dimension.width - fontmetrics.stringWidth(as[i1]);
                        else
                            l1 = (i + dimension.width / 2) - fontmetrics.stringWidth(as[i1]) / 2;
                    g.drawString(as[i1], l1, i2);
                    if(flag)
                        g.drawLine(l1, i2 + 1, (l1 + fontmetrics.stringWidth(as[i1])) - 2, i2 + 1);
                }
                // The line spacing is max ascent + 1, matching textSize.
                j += fontmetrics.getMaxAscent() + 1;
            }

        } else
        if(s != null && dimension.width != 0 && dimension.height != 0)
        {
            // rotated text: render into an offscreen image, make the background transparent and rotate the pixels
            Image image = null;
            if(image == null)
            {
                // The offscreen buffer is reused and replaced only when it is too small, so it
                // grows to fit the largest text drawn.
                if(textImage == null || dimension.width > textImage.getWidth(this) || dimension.height > textImage.getHeight(this))
                {
                    if(textImage != null)
                    {
                        textImage.flush();
                        textImage = null;
                        System.gc();
                    }
                    try
                    {
                        textImage = createImage(dimension.width, dimension.height);
                    }
                    catch(Throwable throwable)
                    {
                        try
                        {
                            textImage = createImage(dimension.width, dimension.height);
                        }
                        catch(Throwable throwable1) { }
                    }
                }
                if(textImage != null)
                {
                    // The text is drawn unrotated on a contrasting background. When it is read
                    // back, background pixels become transparent and all other pixels take the
                    // full text color.
                    Color acolor[] = new Color[2];
                    acolor[1] = g.getColor();
                    int ai[] = new int[2];
                    pickContrastColors(acolor, ai);
                    Graphics g1 = textImage.getGraphics();
                    g1.setColor(acolor[0]);
                    g1.fillRect(0, 0, dimension.width, dimension.height);
                    g1.setColor(acolor[1]);
                    g1.setFont(g.getFont());
                    drawText(g1, s, 0, fontmetrics.getMaxAscent() - fontmetrics.getDescent() + 2, dimension, 0, 0, false);
                    g1.dispose();
                    g1 = null;
                    int ai1[] = new int[dimension.width * dimension.height];
                    PixelGrabber pixelgrabber = new PixelGrabber(textImage, 0, 0, dimension.width, dimension.height, ai1, 0, dimension.width);
                    pixelgrabber.startGrabbing();
                    pixelgrabber.getPixels();
                    int l2 = acolor[1].getRGB();
                    for(int k2 = 0; k2 < ai1.length; k2++)
                        if(ai1[k2] == ai[0])
                            ai1[k2] = ai[0] & 0xffffff;
                        else
                            ai1[k2] = l2;

                    Dimension dimension1 = new Dimension(dimension.width, dimension.height);
                    // rotatePixels updates dimension1 to the rotated size, which the
                    // MemoryImageSource then uses.
                    int ai2[] = rotatePixels(ai1, l, dimension1, ai[0]);
                    try
                    {
                        image = createImage(new MemoryImageSource(dimension1.width, dimension1.height, ai2, 0, dimension1.width));
                    }
                    catch(Throwable throwable2) { }
                }
            }
            // Takes back most of the ascent that drawRangeAxis added for 180 degrees.
            if(l == 180)
                j -= fontmetrics.getAscent() - 2;
            if(image != null)
                g.drawImage(image, i, j, null);
        }
    }

    /**
     * Space reserved beyond side i for its tick labels: the wider of the two full-range bound
     * labels of that side's axis, plus 6 beside an adjuster, plus 4; a side without labels gets 4.
     */
    private int rangeLabelSpace(int i, boolean flag)
    {
        i = Math.min(3, Math.max(0, i));
        FontMetrics fontmetrics = getFontMetrics(getFont("rangeLabelFont"));
        int j = 0;
        if(rangeOn[i])
        {
            if(i == 1 || i == 0)
            {
                int k = yRangeDecimals;
                String s = formatNumber(yUpperRange, k);
                j = fontmetrics.stringWidth(s);
                s = formatNumber(yLowerRange, k);
                j = Math.max(fontmetrics.stringWidth(s), j);
                if(rangeAdjusterOn[1] && i == 1)
                    j += 6;
            }
            if(i == 2 || i == 3)
            {
                int l = xRangeDecimals;
                String s1 = formatNumber(xUpperRange, l);
                j = fontmetrics.stringWidth(s1);
                s1 = formatNumber(xLowerRange, l);
                j = Math.max(fontmetrics.stringWidth(s1), j);
                if(rangeAdjusterOn[3] && i == 3)
                    j += 6;
            }
        }
        return j + 4;
    }

    /**
     * Normalizes the separator: a string longer than one character keeps only its first character
     * unless it reads off, and any other string except a single space is trimmed and lowercased.
     * Example: ".," gives "." and " Off " gives "off".
     */
    public void setThousandsDelimiter(String s)
    {
        thousandsDelimiter = s;
        if(thousandsDelimiter != null && thousandsDelimiter.length() > 1 && !thousandsDelimiter.trim().equalsIgnoreCase("off"))
            thousandsDelimiter = thousandsDelimiter.substring(0, 1);
        else
        if(thousandsDelimiter != null && !thousandsDelimiter.equals(" "))
            thousandsDelimiter = thousandsDelimiter.trim().toLowerCase();
        autoRepaint();
    }

    public String getThousandsDelimeter()
    {
        return thousandsDelimiter;
    }

    /**
     * Stores the locale and builds a matching NumberFormat; null returns to the default format and
     * to formatNumber's own grouping rules. No repaint is requested.
     */
    public void setLocale(Locale locale1)
    {
        locale = locale1;
        if(locale1 != null)
            numberFormat = NumberFormat.getInstance(locale1);
        else
            numberFormat = NumberFormat.getInstance();
    }

    /**
     * Falls back to the JVM default locale when none is set.
     */
    public Locale getLocale()
    {
        if(locale != null)
            return locale;
        else
            return Locale.getDefault();
    }

    /**
     * Formats d with exactly i fraction digits.
     */
    public synchronized String formatNumber(double d, int i)
    {
        // With a locale set, NumberFormat does all the work and thousandsDelimiter is ignored.
        if(locale != null)
        {
            numberFormat.setMaximumFractionDigits(i);
            numberFormat.setMinimumFractionDigits(i);
            return numberFormat.format(d);
        }
        long l1 = 0L;
        // Rounds half away from zero for the whole-number shortcut: 2.5 gives 3 and -2.5 gives -3.
        // Whole numbers under 1000 in magnitude need no grouping.
        if(d >= 0.0D)
            l1 = (long)(d + 0.5D);
        else
            l1 = (long)(d - 0.5D);
        if(i == 0 && l1 < 1000L && l1 > -1000L)
            return (new StringBuffer()).append(l1).append("").toString();
        // The fraction digits come from the scaled value modulo 10^i plus 10^i, with the leading 1
        // dropped so that leading zeros survive. Example: 3.05 with 2 digits scales to 305, and 5
        // + 100 = 105 gives .05.
        long l = (long)Math.pow(10D, i);
        long l2 = Math.round(d * (double)l);
        long l3 = Math.abs(l2) % l + l;
        // Values of a million or more in magnitude show zero in every fraction digit.
        if(d >= 1000000D || d <= -1000000D)
            l3 = l;
        String s = "";
        if(i > 0)
            s = "." + (new StringBuffer()).append(l3).append("").toString().substring(1);
        // Integer division truncates toward zero, leaving the whole part.
        l2 /= l;
        if(thousandsDelimiter == null)
        {
            numberFormat.setGroupingUsed(true);
            s = numberFormat.format(l2) + s;
        } else
        if(thousandsDelimiter.trim().equalsIgnoreCase("off"))
        {
            numberFormat.setGroupingUsed(false);
            s = numberFormat.format(l2) + s;
        } else
        {
            // Custom grouping builds the digits three at a time from the right and pads inner
            // groups through the same +1000 step. Example: 1234567 with ' as separator gives
            // 1'234'567.
            long l4 = l2;
            if(l4 > 0L)
            {
                for(; l4 >= 1L; l4 /= 1000L)
                {
                    long l5 = l4 % 1000L + 1000L;
                    if(l5 >= 1000L && l4 >= 1000L)
                        s = thousandsDelimiter + (new StringBuffer()).append(l5).append("").toString().substring(1) + s;
                    else
                        s = (new StringBuffer()).append(l4 % 1000L).append(s).toString();
                }

            } else
            if(l4 < 0L)
            {
                for(; l4 <= -1L; l4 /= 1000L)
                {
                    // For negatives each group is offset by -1000 and its first two characters
                    // (the minus sign and the 1) are dropped, while the leading group keeps its
                    // sign. Example: -1005 becomes -1'005.
                    long l6 = l4 % 1000L - 1000L;
                    if(l6 <= -1000L && l4 <= -1000L)
                        s = thousandsDelimiter + (new StringBuffer()).append(l6).append("").toString().substring(2) + s;
                    else
                        s = (new StringBuffer()).append(l4 % 1000L).append(s).toString();
                }

            } else
            if(l4 == 0L)
            {
                s = (new StringBuffer()).append("0").append(s).toString();
            }
        }
        // The whole part of -0.25 is 0, which carries no sign, so the minus is added here: -0.25
        // with 2 digits gives -0.25.
        if(d < 0.0D && l2 == 0L)
            s = "-" + s;
        return s;
    }

    /**
     * Maps data (d, d1) linearly from the visible window onto rectangle, with y growing upward.
     * Example: a window of 0..100 on a plot at x 50 with width 200 puts x = 25 at pixel 100; on a
     * plot at y 10 with height 100, y = 25 lands at pixel 85. A reversed window mirrors the axis.
     */
    private Point dataToScreen(double d, double d1, Rectangle rectangle)
    {
        int i = 0;
        double d2 = (d - xCurrentLower) / (xCurrentUpper - xCurrentLower);
        i = (int)Math.round((double)rectangle.x + (double)rectangle.width * d2);
        int j = 0;
        double d3 = (d1 - yCurrentLower) / (yCurrentUpper - yCurrentLower);
        j = (int)Math.round(((double)rectangle.y + (double)rectangle.height) - (double)rectangle.height * d3);
        return new Point(i, j);
    }

    /**
     * Sorts the rows ad[i..j] in place by column 0 with a quicksort around the middle row's x.
     * Whole rows are swapped, so the other columns move with them; rows with equal x keep no
     * particular order.
     */
    private void sortPlots(double ad[][], int i, int j)
    {
        if(i < 0 || j < 0 || ad == null || ad.length <= 1)
            return;
        int k = i;
        int l = j;
        if(j <= i)
            return;
        double d = ad[(i + j) / 2][0];
        do
        {
            if(k > l)
                break;
            for(; k < j && ad[k][0] < d; k++);
            for(; l > i && ad[l][0] > d; l--);
            if(k <= l)
            {
                double ad1[] = ad[k];
                ad[k] = ad[l];
                ad[l] = ad1;
                k++;
                l--;
            }
        } while(true);
        // Recurses into the two partitions left once the scans cross.
        if(i < l)
            sortPlots(ad, i, l);
        if(k < j)
            sortPlots(ad, k, j);
    }

    /**
     * Central mouse dispatch. It runs the range adjuster, legend scroll and zoom handlers, then
     * handles presses on the bottom-left corner and the grid edges, selection on release, hover
     * and edge detection on moves, hover clearing on exit and edge dragging. Finally it updates
     * the cursor and passes the event on to AWT listeners.
     */
    protected void processEvent(AWTEvent event)
    {
        if(event == null)
            return;
        int mouseX = 0;
        int mouseY = 0;
        if(event instanceof MouseEvent)
        {
            mousePoint.x = mouseX = ((MouseEvent)event).getX();
            mousePoint.y = mouseY = ((MouseEvent)event).getY();
        }
        if(event instanceof MouseEvent)
        {
            previousCursor = currentCursor;
            currentCursor = defaultCursor;
            // The adjuster handler runs before zoom, so a press on a thumb sets the drag flags
            // that make handleZoomEvent skip that gesture.
            if(rangeAdjusterOn[1] || rangeAdjusterOn[3])
                handleRangeAdjusterEvent(event);
            if(legendVScrollable || legendHScrollable)
                handleLegendScrollEvent(event);
            if(zoomOn && hoverInset == -1)
                handleZoomEvent(event);
        }
        Dimension dimension = getSize();
        int graphTop = 0;
        int graphLeft = 0;
        int graphRight = 0;
        int graphBottom = 0;
        if(graphBounds != null)
        {
            graphTop = graphBounds.y;
            graphLeft = graphBounds.x;
            graphRight = graphBounds.x + graphBounds.width;
            graphBottom = graphBounds.y + graphBounds.height;
        }
        long currentTime = System.currentTimeMillis();
        switch(event.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            // a press in the bottom-left corner toggles the renderer flag
            if(renderer._fldfor)
                renderer._fldfor = false;
            else
            if(mousePoint.x > 0 && mousePoint.x < 11 && mousePoint.y > dimension.height - 11 && mousePoint.y < dimension.height)
                renderer._fldfor = true;
            else
            if(hoverInset >= 0 && currentTime - lastPressTime < CLICK_DELAY_MS)
                switch(hoverInset)
                {
                // A second press on a hovered plot edge within CLICK_DELAY_MS returns that edge to
                // automatic layout.
                case LEFT:
                    graphInsets.left = -1;
                    break;

                case RIGHT:
                    graphInsets.right = -1;
                    break;

                case TOP:
                    graphInsets.top = -1;
                    break;

                case BOTTOM:
                    graphInsets.bottom = -1;
                    break;
                }
            lastPressTime = System.currentTimeMillis();
            break;

        case MouseEvent.MOUSE_RELEASED:
            if(graphBounds == null)
                break;
            // On release, a legend entry selects its whole series (point -1), a marker selects
            // that point, and anything else clears the selection, so the release that ends a zoom
            // or slider drag also clears it unless it lands on a point or an entry.
            int hitSeries = checkSelection(mousePoint);
            if(hitSeries >= 0 && hoverPoint == -1)
                try
                {
                    setSelectionInternal(hitSeries, hoverPoint, true, true, true);
                    repaint();
                }
                catch(IllegalArgumentException ignored) { }
            else
            if(hitSeries >= 0 && hoverPoint >= 0)
            {
                try
                {
                    setSelectionInternal(hitSeries, hoverPoint, true, true, true);
                    repaint();
                }
                catch(IllegalArgumentException ignored) { }
            } else
            {
                setSelectionInternal(-1, -1, false, true, true);
                repaint();
            }
            break;

        case MouseEvent.MOUSE_MOVED:
            int seriesUnderMouse = checkSelection(mousePoint);
            // Repaints only when the hovered series changes, which updates the floating labels.
            if(seriesUnderMouse != lastHoverSeries)
            {
                repaint();
                lastHoverSeries = seriesUnderMouse;
            }
            Cursor cursorBefore = currentCursor;
            // Plot edges are tested in the order top, left, bottom, right, within a band from 1
            // pixel outside to 3 pixels inside each edge; the first enabled match sets hoverInset
            // and the cursor.
            if(gridAdjustmentOn[2] && mouseX >= graphLeft && mouseX <= graphRight && mouseY >= graphTop - 1 && mouseY <= graphTop + 3)
            {
                currentCursor = zoomVerticalCursor;
                hoverInset = TOP;
                break;
            }
            if(gridAdjustmentOn[0] && mouseX >= graphLeft - 1 && mouseX <= graphLeft + 3 && mouseY >= graphTop && mouseY <= graphBottom)
            {
                currentCursor = zoomHorizontalCursor;
                hoverInset = LEFT;
                break;
            }
            if(gridAdjustmentOn[3] && mouseX >= graphLeft && mouseX <= graphRight && mouseY >= graphBottom - 3 && mouseY <= graphBottom + 1)
            {
                currentCursor = zoomVerticalCursor;
                hoverInset = BOTTOM;
                break;
            }
            if(gridAdjustmentOn[1] && mouseX >= graphRight - 3 && mouseX <= graphRight + 1 && mouseY >= graphTop && mouseY <= graphBottom)
            {
                currentCursor = zoomHorizontalCursor;
                hoverInset = RIGHT;
            } else
            {
                hoverInset = -1;
            }
            break;

        // Leaving the component clears the hover, so no tooltip remains.
        case MouseEvent.MOUSE_EXITED:
            hoverPoint = -1;
            hoverSeries = -1;
            repaint();
            break;

        case MouseEvent.MOUSE_DRAGGED:
            // Dragging a hovered edge sets that inset from the mouse position, at least 0, keeping
            // the edge at least 5 pixels from the opposite edge.
            if(hoverInset >= 0)
            {
                switch(hoverInset)
                {
                case LEFT:
                    graphInsets.left = Math.max(0, mouseX);
                    if(graphBounds != null)
                        graphInsets.left = Math.min(graphInsets.left, (graphBounds.x + graphBounds.width) - 5);
                    currentCursor = zoomHorizontalCursor;
                    break;

                case RIGHT:
                    // The right and bottom insets are distances from the far component edge.
                    graphInsets.right = Math.max(dimension.width - mouseX, 0);
                    if(graphBounds != null)
                        graphInsets.right = Math.min(graphInsets.right, (dimension.width - graphBounds.x) - 5);
                    currentCursor = zoomHorizontalCursor;
                    break;

                case TOP:
                    graphInsets.top = Math.max(mouseY, 0);
                    if(graphBounds != null)
                        graphInsets.top = Math.min(graphInsets.top, (graphBounds.y + graphBounds.height) - 5);
                    currentCursor = zoomVerticalCursor;
                    break;

                case BOTTOM:
                    graphInsets.bottom = Math.max(dimension.height - mouseY, 0);
                    if(graphBounds != null)
                        graphInsets.bottom = Math.min(graphInsets.bottom, (dimension.height - graphBounds.y) - 5);
                    currentCursor = zoomVerticalCursor;
                    break;
                }
                repaint();
            }
            break;
        }
        if(currentCursor != previousCursor)
            setCursor(currentCursor);
        super.processEvent(event);
    }

    private void handleZoomEvent(AWTEvent event)
    {
        if(dragUpperEnd || dragLowerEnd || dragBody)
            return;
        int i = ((MouseEvent)event).getX();
        int j = ((MouseEvent)event).getY();
        long l = System.currentTimeMillis();
        switch(event.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            pressX = i;
            pressY = j;
            boolean flag = false;
            flag |= getXUpperRange() != getXCurrentUpperRange();
            flag |= getXLowerRange() != getXCurrentLowerRange();
            flag |= getYUpperRange() != getYCurrentUpperRange();
            flag |= getYLowerRange() != getYCurrentLowerRange();
            flag &= i > paintBounds.x + 8 && i < paintBounds.x + 17;
            flag &= j > paintBounds.y + 8 && j < paintBounds.y + 17;
            if(flag)
            {
                double d = Math.abs(xUpperRange - xCurrentUpper);
                double d1 = Math.abs(xLowerRange - xCurrentLower);
                if(d > 0.0D || d1 > 0.0D)
                {
                    double d3 = 0.1 * (xUpperRange - xLowerRange);
                    double d4 = d3 * d / (d + d1);
                    setXCurrentUpperRange(xCurrentUpper + d4);
                    setXCurrentLowerRange(xCurrentLower - (d3 - d4));
                }
                double d2 = Math.abs(yUpperRange - yCurrentUpper);
                double d5 = Math.abs(yLowerRange - yCurrentLower);
                if(d2 > 0.0D || d5 > 0.0D)
                {
                    double d7 = 0.1 * (yUpperRange - yLowerRange);
                    double d8 = d7 * d2 / (d2 + d5);
                    setYCurrentUpperRange(yCurrentUpper + d8);
                    setYCurrentLowerRange(yCurrentLower - (d7 - d8));
                }
                zoomResetPressed = true;
            } else
            if(l - lastPressTime < CLICK_DELAY_MS)
            {
                setXCurrentUpperRange(getXUpperRange());
                setXCurrentLowerRange(getXLowerRange());
                setYCurrentUpperRange(getYUpperRange());
                setYCurrentLowerRange(getYLowerRange());
            }
            repaint();
            break;

        case MouseEvent.MOUSE_RELEASED:
            pressX = -1;
            pressY = -1;
            if(l - lastPressTime > 100L && zoomRect != null)
            {
                Rectangle rectangle = new Rectangle(zoomRect.x - 1, zoomRect.y, zoomRect.width + 2, zoomRect.height);
                double d9 = (double)(rectangle.x - paintBounds.x) / (double)paintBounds.width;
                double d10 = (double)((paintBounds.x + paintBounds.width) - rectangle.x - rectangle.width) / (double)paintBounds.width;
                double d11 = xCurrentLower + d9 * (xCurrentUpper - xCurrentLower);
                double d12 = xCurrentUpper - d10 * (xCurrentUpper - xCurrentLower);
                if(Math.abs(d12 - d11) >= Math.abs(xUpperRange - xLowerRange) / 1000D)
                {
                    setXCurrentLowerRange(d11);
                    setXCurrentUpperRange(d12);
                }
                d9 = (double)((paintBounds.y + paintBounds.height) - rectangle.y - rectangle.height) / (double)paintBounds.height;
                d10 = (double)(rectangle.y - paintBounds.y) / (double)paintBounds.height;
                d11 = yCurrentLower + d9 * (yCurrentUpper - yCurrentLower);
                d12 = yCurrentUpper - d10 * (yCurrentUpper - yCurrentLower);
                if(Math.abs(d12 - d11) >= Math.abs(yUpperRange - yLowerRange) / 1000D)
                {
                    setYCurrentLowerRange(d11);
                    setYCurrentUpperRange(d12);
                }
            }
            zoomRect = null;
            zoomResetPressed = false;
            repaint();
            break;

        case MouseEvent.MOUSE_DRAGGED:
            if(zoomResetPressed)
                break;
            if(pressX >= 0 && pressY >= 0)
            {
                int k = Math.max(paintBounds.x + 1, pressX);
                int i1 = Math.max(paintBounds.y + 1, pressY);
                k = Math.min((paintBounds.x + paintBounds.width) - 1, k);
                i1 = Math.min((paintBounds.y + paintBounds.height) - 1, i1);
                int k1 = Math.max(paintBounds.x + 1, i);
                int l1 = Math.max(paintBounds.y + 1, j);
                k1 = Math.min((paintBounds.x + paintBounds.width) - 1, k1);
                l1 = Math.min((paintBounds.y + paintBounds.height) - 1, l1);
                zoomRect = new Rectangle();
                zoomRect.x = Math.min(k, k1);
                zoomRect.y = Math.min(i1, l1);
                zoomRect.width = Math.abs(k - k1);
                zoomRect.height = Math.abs(i1 - l1);
                if(zoomRect.width < 3 || zoomRect.height < 3)
                    zoomRect = null;
                repaint();
            }
            break;
        }
    }

    private void handleRangeAdjusterEvent(AWTEvent event)
    {
        boolean overThumb = false;
        boolean overUpperGrip = false;
        boolean overLowerGrip = false;
        int axis = -1;
        int mouseX = ((MouseEvent)event).getX();
        int mouseY = ((MouseEvent)event).getY();
        // rangeAdjusterBounds[1] is the vertical (y) adjuster to the right of the plot and [3] the
        // horizontal (x) one below it. Note the swap: a hit on [1] sets axis = 3 and a hit on [3]
        // sets axis = 1. shiftRange and shiftRangeEnd use the same numbering, 3 for y and 1 for x.
        Rectangle yAdjusterBounds = rangeAdjusterBounds[1];
        if(rangeAdjusterOn[1] && yAdjusterBounds != null)
        {
            overThumb = mouseX >= yAdjusterBounds.x && mouseX <= yAdjusterBounds.x + yAdjusterBounds.width;
            overThumb = overThumb && mouseY >= yAdjusterBounds.y - 3 && mouseY <= (yAdjusterBounds.y + yAdjusterBounds.height) + 1;
            // overUpperGrip is the upper-end grip and overLowerGrip the lower-end grip. For y these are the top
            // and bottom of the thumb; for x, overLowerGrip is the left (lower) edge and overUpperGrip the right
            // (upper) edge.
            overUpperGrip = mouseY >= yAdjusterBounds.y - 1 && mouseY <= yAdjusterBounds.y + 3;
            overUpperGrip = overUpperGrip && mouseX >= yAdjusterBounds.x && mouseX <= yAdjusterBounds.x + yAdjusterBounds.width;
            overLowerGrip = mouseY >= (yAdjusterBounds.y + yAdjusterBounds.height) - 3 && mouseY <= (yAdjusterBounds.y + yAdjusterBounds.height) + 1;
            overLowerGrip = overLowerGrip && mouseX >= yAdjusterBounds.x && mouseX <= yAdjusterBounds.x + yAdjusterBounds.width;
            if(overThumb || overUpperGrip || overLowerGrip)
                axis = 3;
        }
        if(axis == -1 && rangeAdjusterOn[3] && yAdjusterBounds != null)
        {
            Rectangle xAdjusterBounds = rangeAdjusterBounds[3];
            overThumb = mouseY >= xAdjusterBounds.y && mouseY <= xAdjusterBounds.y + xAdjusterBounds.height;
            overThumb = overThumb && mouseX >= xAdjusterBounds.x - 1 && mouseX <= (xAdjusterBounds.x + xAdjusterBounds.width) + 1;
            overLowerGrip = mouseX >= xAdjusterBounds.x - 1 && mouseX <= xAdjusterBounds.x + 2;
            overLowerGrip = overLowerGrip && mouseY >= xAdjusterBounds.y && mouseY <= xAdjusterBounds.y + xAdjusterBounds.height;
            overUpperGrip = mouseX >= (xAdjusterBounds.x + xAdjusterBounds.width) - 3 && mouseX <= (xAdjusterBounds.x + xAdjusterBounds.width) + 1;
            overUpperGrip = overUpperGrip && mouseY >= xAdjusterBounds.y && mouseY <= xAdjusterBounds.y + xAdjusterBounds.height;
            if(overThumb || overUpperGrip || overLowerGrip)
                axis = 1;
        }
        if(overUpperGrip || overLowerGrip)
        {
            if(overThumb)
                if(axis == 3)
                    currentCursor = verticalResizeCursor;
                else
                if(axis == 1)
                    currentCursor = horizontalResizeCursor;
        } else
        if(overThumb)
            currentCursor = handCursor;
        switch(event.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            dragUpperEnd = overUpperGrip && overThumb;
            dragLowerEnd = overLowerGrip && overThumb;
            dragBody = overThumb && !overUpperGrip && !overLowerGrip;
            dragAxis = axis;
            dragPosition = mouseY;
            if(dragAxis == 1)
                dragPosition = mouseX;
            long pressTime = System.currentTimeMillis();
            if(overThumb && !overUpperGrip && !overLowerGrip && pressTime - lastPressTime < CLICK_DELAY_MS)
                if(axis == 3)
                {
                    yCurrentUpper = yUpperRange;
                    yCurrentLower = yLowerRange;
                } else
                if(axis == 1)
                {
                    xCurrentUpper = xUpperRange;
                    xCurrentLower = xLowerRange;
                }
            repaint();
            break;

        case MouseEvent.MOUSE_RELEASED:
            dragBody = false;
            dragLowerEnd = false;
            dragUpperEnd = false;
            repaint();
            break;

        case MouseEvent.MOUSE_DRAGGED:
            int mousePosition = ((MouseEvent)event).getY();
            if(dragAxis == 1)
                mousePosition = ((MouseEvent)event).getX();
            Rectangle plotBounds = graphBounds;
            double fraction = 0.0D;
            if(dragAxis == 3)
            {
                if(dragUpperEnd)
                {
                    currentCursor = verticalResizeCursor;
                    mousePosition -= plotBounds.y;
                    double upperFraction = 1.0D - (double)mousePosition / (double)plotBounds.height;
                    shiftRangeEnd(3, upperFraction, 0.0D);
                } else
                if(dragLowerEnd)
                {
                    currentCursor = verticalResizeCursor;
                    mousePosition -= plotBounds.y;
                    double lowerFraction = 1.0D - (double)mousePosition / (double)plotBounds.height;
                    shiftRangeEnd(3, 0.0D, lowerFraction);
                } else
                if(dragBody)
                {
                    currentCursor = handCursor;
                    int pixelShift = dragPosition - mousePosition;
                    double shiftFraction = (double)pixelShift / (double)plotBounds.height;
                    shiftRange(3, shiftFraction);
                    dragPosition = mousePosition;
                }
            } else
            if(dragAxis == 1)
                if(dragUpperEnd)
                {
                    currentCursor = horizontalResizeCursor;
                    mousePosition -= plotBounds.x;
                    double upperFraction = (double)mousePosition / (double)plotBounds.width;
                    shiftRangeEnd(1, upperFraction, 0.0D);
                } else
                if(dragLowerEnd)
                {
                    currentCursor = horizontalResizeCursor;
                    mousePosition -= plotBounds.x;
                    double lowerFraction = (double)mousePosition / (double)plotBounds.width;
                    shiftRangeEnd(1, 0.0D, lowerFraction);
                } else
                if(dragBody)
                {
                    currentCursor = handCursor;
                    int pixelShift = mousePosition - dragPosition;
                    double shiftFraction = (double)pixelShift / (double)plotBounds.width;
                    shiftRange(1, shiftFraction);
                    dragPosition = mousePosition;
                }
            repaint();
            break;
        }
    }

    private void shiftRangeEnd(int axis, double upperFraction, double lowerFraction)
    {
        if(axis == 1)
        {
            if(upperFraction != 0.0D)
            {
                double newXUpper = xLowerRange + upperFraction * (xUpperRange - xLowerRange);
                if(xUpperRange >= xLowerRange)
                {
                    if(newXUpper > xCurrentLower)
                        xCurrentUpper = newXUpper;
                    xCurrentUpper = Math.min(xCurrentUpper, xUpperRange);
                } else
                if(xUpperRange < xLowerRange)
                {
                    if(newXUpper < xCurrentLower)
                        xCurrentUpper = newXUpper;
                    xCurrentUpper = Math.max(xCurrentUpper, xUpperRange);
                }
            }
            if(lowerFraction != 0.0D)
            {
                double newXLower = xLowerRange + lowerFraction * (xUpperRange - xLowerRange);
                if(xUpperRange >= xLowerRange)
                {
                    if(newXLower < xCurrentUpper)
                        xCurrentLower = newXLower;
                    xCurrentLower = Math.max(xCurrentLower, xLowerRange);
                } else
                if(xUpperRange < xLowerRange)
                {
                    if(newXLower > xCurrentUpper)
                        xCurrentLower = newXLower;
                    xCurrentLower = Math.min(xCurrentLower, xLowerRange);
                }
            }
        } else
        if(axis == 3)
        {
            if(upperFraction != 0.0D)
            {
                double newYUpper = yLowerRange + upperFraction * (yUpperRange - yLowerRange);
                if(yUpperRange >= yLowerRange)
                {
                    if(newYUpper > yCurrentLower)
                        yCurrentUpper = newYUpper;
                    yCurrentUpper = Math.min(yCurrentUpper, yUpperRange);
                } else
                if(yUpperRange < yLowerRange)
                {
                    if(newYUpper < yCurrentLower)
                        yCurrentUpper = newYUpper;
                    yCurrentUpper = Math.max(yCurrentUpper, yUpperRange);
                }
            }
            if(lowerFraction != 0.0D)
            {
                double newYLower = yLowerRange + lowerFraction * (yUpperRange - yLowerRange);
                if(yUpperRange >= yLowerRange)
                {
                    if(newYLower < yCurrentUpper)
                        yCurrentLower = newYLower;
                    yCurrentLower = Math.max(yCurrentLower, yLowerRange);
                } else
                if(yUpperRange < yLowerRange)
                {
                    if(newYLower > yCurrentUpper)
                        yCurrentLower = newYLower;
                    yCurrentLower = Math.min(yCurrentLower, yLowerRange);
                }
            }
        }
    }

    private void shiftRange(int axis, double shiftFraction)
    {
        if(axis == 1)
        {
            double shift = shiftFraction * (xUpperRange - xLowerRange);
            if(xUpperRange >= xLowerRange)
            {
                if(shift >= 0.0D)
                    shift = Math.min(xUpperRange - xCurrentUpper, shift);
                else
                if(xCurrentLower + shift < xLowerRange)
                    shift = xLowerRange - xCurrentLower;
            } else
            if(xUpperRange < xLowerRange)
                if(shift <= 0.0D)
                    shift = Math.max(xUpperRange - xCurrentUpper, shift);
                else
                if(xCurrentLower + shift > xLowerRange)
                    shift = xLowerRange - xCurrentLower;
            xCurrentUpper += shift;
            xCurrentLower += shift;
        } else
        if(axis == 3)
        {
            double shift = shiftFraction * (yUpperRange - yLowerRange);
            if(yUpperRange >= yLowerRange)
            {
                if(shift >= 0.0D)
                    shift = Math.min(yUpperRange - yCurrentUpper, shift);
                else
                if(yCurrentLower + shift < yLowerRange)
                    shift = yLowerRange - yCurrentLower;
            } else
            if(yUpperRange < yLowerRange)
                if(shift <= 0.0D)
                    shift = Math.max(yUpperRange - yCurrentUpper, shift);
                else
                if(yCurrentLower + shift > yLowerRange)
                    shift = yLowerRange - yCurrentLower;
            yCurrentUpper += shift;
            yCurrentLower += shift;
        }
    }

    private void handleLegendScrollEvent(AWTEvent event)
    {
        getSize();
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;
        boolean flag5 = false;
        int i = ((MouseEvent)event).getX();
        int j = ((MouseEvent)event).getY();
        Rectangle rectangle = verticalScrollThumb;
        flag = i >= rectangle.x && i <= rectangle.x + rectangle.width && j >= rectangle.y && j <= rectangle.y + rectangle.height;
        flag1 = i >= rectangle.x && i <= rectangle.x + rectangle.width;
        flag1 &= j >= legendClip.y && j <= legendClip.y + 8;
        flag2 = i >= rectangle.x && i <= rectangle.x + rectangle.width;
        flag2 &= j <= legendClip.y + legendClip.height && j >= (legendClip.y + legendClip.height) - 8;
        rectangle = horizontalScrollThumb;
        flag4 = j >= rectangle.y && j <= rectangle.y + rectangle.height && i >= rectangle.x && i <= rectangle.x + rectangle.width;
        flag3 = j >= rectangle.y && j <= rectangle.y + rectangle.height;
        flag3 &= i >= legendClip.x && i <= legendClip.x + 8;
        flag5 = j >= rectangle.y && j <= rectangle.y + rectangle.height;
        flag5 &= i <= legendClip.x + legendClip.width && i >= (legendClip.x + legendClip.width) - 8;
        if(flag || flag4)
            currentCursor = handCursor;
        switch(event.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            scrollUpHover = flag1;
            scrollDownHover = flag2;
            scrollLeftHover = flag3;
            scrollRightHover = flag5;
            if(flag)
            {
                draggingVThumb = true;
                dragStart = j;
            } else
            if(flag4)
            {
                draggingHThumb = true;
                dragStart = i;
            } else
            if(flag1)
            {
                long l = Math.round((1.0D - legendVScrollFraction) * (double)(legendArea.height - legendClip.height));
                int j1 = 0;
                for(int l1 = legendRowHeights.length - 1; l1 >= 0; l1--)
                {
                    j1 += legendRowHeights[l1];
                    if((long)j1 > l)
                    {
                        l = j1;
                        break;
                    }
                }

                legendVScrollFraction = 1.0D - (double)l / (double)(legendArea.height - legendClip.height);
                legendVScrollFraction = Math.max(legendVScrollFraction, 0.0D);
            } else
            if(flag2)
            {
                long l1 = Math.round(legendVScrollFraction * (double)(legendArea.height - legendClip.height));
                int k1 = 0;
                for(int i2 = 0; i2 < legendRowHeights.length; i2++)
                {
                    k1 += legendRowHeights[i2];
                    if((long)k1 > l1)
                    {
                        l1 = k1;
                        break;
                    }
                }

                legendVScrollFraction = (double)l1 / (double)(legendArea.height - legendClip.height);
                legendVScrollFraction = Math.min(legendVScrollFraction, 1.0D);
            } else
            if(flag3)
            {
                long l2 = Math.round((1.0D - legendHScrollFraction) * (double)(legendArea.width - legendClip.width));
                int j2 = 0;
                for(int k2 = legendColumnWidths.length - 1; k2 >= 0; k2--)
                {
                    j2 += legendColumnWidths[k2];
                    if((long)j2 > l2)
                    {
                        l2 = j2;
                        break;
                    }
                }

                legendHScrollFraction = 1.0D - (double)l2 / (double)(legendArea.width - legendClip.width);
                legendHScrollFraction = Math.max(legendHScrollFraction, 0.0D);
            } else
            if(flag5)
            {
                long l3 = Math.round(legendHScrollFraction * (double)(legendArea.width - legendClip.width));
                int k2 = 0;
                for(int i3 = 0; i3 < legendColumnWidths.length; i3++)
                {
                    k2 += legendColumnWidths[i3];
                    if((long)k2 > l3)
                    {
                        l3 = k2;
                        break;
                    }
                }

                legendHScrollFraction = (double)l3 / (double)(legendArea.width - legendClip.width);
                legendHScrollFraction = Math.min(legendHScrollFraction, 1.0D);
            }
            repaint();
            break;

        case MouseEvent.MOUSE_RELEASED:
            scrollUpHover = false;
            scrollDownHover = false;
            scrollLeftHover = false;
            scrollRightHover = false;
            draggingVThumb = false;
            draggingHThumb = false;
            repaint();
            break;

        case MouseEvent.MOUSE_DRAGGED:
            if(draggingVThumb)
            {
                currentCursor = handCursor;
                int i1 = legendClip.height - 18;
                int i3 = Math.max(legendClip.height * i1 / legendArea.height, 8);
                double d5 = (double)(j - dragStart) / (double)(i1 - i3);
                legendVScrollFraction = Math.min(Math.max(legendVScrollFraction + d5, 0.0D), 1.0D);
                dragStart = j;
            } else
            if(draggingHThumb)
            {
                currentCursor = handCursor;
                int k = legendClip.width - 18;
                int j3 = Math.max(legendClip.width * k / legendArea.width, 8);
                double d6 = (double)(i - dragStart) / (double)(k - j3);
                legendHScrollFraction = Math.min(Math.max(legendHScrollFraction + d6, 0.0D), 1.0D);
                dragStart = i;
            }
            repaint();
            break;
        }
    }

    /**
     * Notifies listeners synchronously in the order they were added. 701 is
     * ItemEvent.ITEM_STATE_CHANGED; stateChange is SELECTED (1) or DESELECTED (2).
     */
    void fireItemEvent(PlotterChart source, int stateChange, Object item)
    {
        if(itemListeners != null)
        {
            ItemEvent itemevent = new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, item, stateChange);
            for(Enumeration enumeration = itemListeners.elements(); enumeration.hasMoreElements(); ((ItemListener)enumeration.nextElement()).itemStateChanged(itemevent));
        }
    }

    public String toString()
    {
        if(title != null)
            return getTitle();
        else
            return super.toString();
    }

    public static String getVersion()
    {
        return "3.0pre1";
    }

    public static void main(String args[])
    {
        System.out.println((new StringBuffer("EasyCharts ")).append(getVersion()).toString());
        System.out.println("Copyright 2003-2004, Acme Widgets Ltd.");
    }

    private final double niceSteps[] = {
        1.0D, 2D, 2.5D, 5D
    };
    private static Color DEFAULT_COLORS[] = {
        new Color(132, 130, 255), new Color(132, 32, 99), new Color(165, 227, 231), new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198), new Color(198, 195, 255), new Color(0, 0, 132), new Color(255, 0, 255), new Color(255, 255, 0), 
        new Color(0, 255, 255), new Color(132, 0, 132), new Color(132, 0, 0), new Color(0, 130, 132), new Color(0, 0, 255), new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206), new Color(255, 255, 156), new Color(255, 255, 198)
    };
    private Image textImage;
    private Image sampleImage;
    private boolean rangeAdjusterOn[];
    private Rectangle rangeAdjusterBounds[];
    private String seriesLabels[];

}
