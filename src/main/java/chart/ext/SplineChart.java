/*
 * Draws line-chart series as smooth Catmull-Rom curves instead of straight segments.
 * calculateChartData first runs the parent calculation. Then, for each series, it turns the sample
 * values into a dense list of curve values, 12 per gap between samples with NaN where data is
 * missing, and maps them to pixel points. paintLine must run after that, because it walks those
 * precomputed arrays while stepping through the parent's per-sample pixel points. Curve building
 * shares the cntrlPoints field across splineCurve, addControlPoint, buildCurve and
 * interpolatePoint, so those steps must run in that order without overlapping calls.
 */
package chart.ext;

import chart.ChartSample;
import chart.LineChart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class SplineChart extends LineChart {
    /**
     * Curve values per series, indexed [series][step]; step k*12 lines up with sample k, and NaN
     * marks steps with no curve.
     */
    double splineValues[][];
    /**
     * Pixel coordinates of each curve value, indexed [series][step][0 for x, 1 for y], built by
     * computePixelPoints and read by paintLine.
     */
    private int splinePoints[][][];
    /**
     * Number of interpolated steps between two neighbouring samples; array sizes in
     * computeSplineValues, buildCurve and computePixelPoints all follow from it.
     */
    private static final int STEPS_PER_SEGMENT = 12;
    /**
     * Working control points for the curve being built, with [0] holding x and [1] holding y;
     * splineCurve resets it and addControlPoint grows it by one entry per call.
     */
    private double[][] cntrlPoints;

    /**
     * Runs the parent calculation first, then fills splineValues and splinePoints for every
     * series; both arrays are replaced on each call.
     */
    protected void calculateChartData(Rectangle chartBounds, Rectangle graphBounds) {
        super.calculateChartData(chartBounds, graphBounds);
        int count = getSeriesCount();
        splineValues = new double[count][];
        splinePoints = new int[count][][];
        for (int i = 0; i < count; i++) {
            // Curve values are computed before pixels because computePixelPoints scales exactly
            // this array.
            splineValues[i] = computeSplineValues(getSampleValues(i), i);
            splinePoints[i] = computePixelPoints(splineValues[i], i, chartBounds, graphBounds);
        }
    }

    /**
     * Builds the curve values for one series, sized (samples - 1) * 12 + 1, so 4 samples give 37
     * values. Leading and trailing NaN samples become NaN runs. The remaining range is then either
     * bridged across gaps (connected lines) or split into separate curves at each NaN.
     */
    private double[] computeSplineValues(double samples[], int series) {
        //number of points = (sampleNumber - 1) * STEPS_PER_SEGMENT + 1
        int sampleNum = getSampleCount();
        int size = (sampleNum - 1) * STEPS_PER_SEGMENT + 1;
        double[] splineValues = new double[size];
        //get real values of all samples
        double[] realValues = getSampleValues(series);
        // In stacked mode each value becomes the sum of this series and all lower series at the
        // same sample, so the curve follows the top of the stack; a series that throws
        // IllegalArgumentException for a sample adds nothing.
        if (series >= 0 && isStackedOn()) {
            for (int i = 0; i < sampleNum; i++) {
                double value = 0;
                for (int k = 0; k <= series; k++) {
                    try {
                        value += getSampleValue(k, i);
                    } catch (IllegalArgumentException evt1) {
                    }
                }
                realValues[i] = value;
            }
        }
        int start = 0;
        int end = sampleNum - 1;
        int splineIndex = 0;
        //if spline includes first value(s) as NaN's
        while (new Double(realValues[start]).isNaN() && start != end) {
            for (int j = 0; j < STEPS_PER_SEGMENT; j++) {
                splineValues[splineIndex++] = Double.NaN;
            }
            start++;
        }
        //if spline includes last value(s) as NaN's
        while (new Double(realValues[end]).isNaN() && end != start) {
            for (int j = 0; j < STEPS_PER_SEGMENT; j++) {
                splineValues[end * STEPS_PER_SEGMENT - j] = Double.NaN;
            }
            end--;
        }

        // Begin -------------------------------------------------------------
        // Build group of value points for spline
        double[] splineSamples = null;
        double[] currentSamples = null;
        boolean rootGroup = false;
        // Connected lines: one curve spans start..end, and inner NaN runs are replaced by a
        // straight ramp between the neighbouring real values before smoothing.
        if (isConnectedLinesOn(series)) {
            //if connected lines - use one chained group within all specified samples
            splineSamples = new double[end - start + 1];
            System.arraycopy(realValues, start, splineSamples, 0, splineSamples.length);
            for (int j = 1; j < splineSamples.length - 1; j++) {
                //if sample is NaN - approximate it by linear method
                if (new Double(splineSamples[j]).isNaN()) {
                    // A NaN run is filled linearly, so [1, NaN, NaN, 4] gives dy = (4-1)/3 = 1 and
                    // becomes [1, 2, 3, 4]. The run always ends at a real value because trailing
                    // NaNs were trimmed above. j is moved past the run so it is not revisited.
                    int index1 = j - 1;
                    int index2 = j + 1;
                    while (new Double(splineSamples[index2]).isNaN()) {
                        index2++;
                        j++;
                    }
                    double dy = (splineSamples[index2] - splineSamples[index1]) / (index2 - index1);
                    for (int i = index1 + 1; i < index2; i++) {
                        splineSamples[i] = splineSamples[i - 1] + dy;
                    }
                }
            }
            // The single curve for the whole range is built after the branch, in the shared block
            // below.
            rootGroup = true;
        } else {
            // Separate groups: group1 marks the first sample of the current unbroken run, and a
            // group closes at the next NaN or at end.
            int group1 = start;
            int group2 = start;
            for (int i = group1 + 1; i <= end; i++) {
                boolean groupFounded = new Double(realValues[i]).isNaN();
                if (groupFounded || i == end) {
                    //group founded
                    int endIndex = i - 1;
                    // If end holds a real value, the last sample belongs to the group; otherwise
                    // the group stops just before the NaN.
                    if (!groupFounded && i == end) {
                        endIndex = i;
                    }
                    splineSamples = new double[endIndex - group1 + 1];
                    System.arraycopy(realValues, group1, splineSamples, 0, splineSamples.length);
                    //this group includes only one sample (not counting NaN) - no spline needed
                    if (splineSamples.length == 1) {
                        // A one-sample group has no neighbour to curve towards, so only its value
                        // is written, at its own step.
                        splineValues[splineIndex++] = realValues[group1];
                    } else {
                        // Compute values for current spline group
                        currentSamples = splineCurve(splineSamples);
                        // A group of k samples yields (k - 1) * 12 + 1 values, appended at
                        // splineIndex.
                        System.arraycopy(currentSamples, 0, splineValues, splineIndex, currentSamples.length);
                        splineIndex += currentSamples.length;
                    }
                    //begin skip NaN samples
                    if (groupFounded) {
                        // count starts at 1 and grows by one per NaN skipped, so the 12 * count -
                        // 1 NaNs written bridge from the group's last step to the next group's
                        // first step. Take a group [0,1], a NaN at 2 and a value at 3: the group
                        // fills steps 0..12, count reaches 2, steps 13..35 become NaN, and sample
                        // 3 starts at step 36.
                        int count = 1;
                        while (new Double(realValues[i]).isNaN() && i < sampleNum - 1) {
                            i++;
                            count++;
                        }
                        for (int k = 0; k < STEPS_PER_SEGMENT * count - 1; k++) {
                            splineValues[splineIndex++] = Double.NaN;
                        }
                        // i now points at the first real sample after the gap, which opens the
                        // next group.
                        group1 = i;
                    }
                }
            }
        }

        // End -------------------------------------------------------------
        if (splineSamples != null && rootGroup) {
            //a single sample needs no spline, as in a one-sample group above
            if (splineSamples.length == 1) {
                splineValues[splineIndex++] = splineSamples[0];
            } else {
                // Compute values for current spline group
                currentSamples = splineCurve(splineSamples);
                System.arraycopy(currentSamples, 0, splineValues, splineIndex, currentSamples.length);
                splineIndex += currentSamples.length;
            }
        }
        return splineValues;
    }

    /**
     * Returns only the y coordinates of a Catmull-Rom curve through the samples, (n - 1) * 12 + 1
     * of them for n samples, or null for null or empty input. x positions are placed 30 units
     * apart and then dropped, since computePixelPoints spaces the steps evenly.
     */
    private double[] splineCurve(double samples[]) {
        if (samples == null || samples.length == 0) {
            return null;
        }
        // Starts a fresh control list with zero entries; addControlPoint relies on both rows
        // existing.
        cntrlPoints = new double[2][0];

        double[] points = null;
        double[] xcnt = new double[samples.length + 2];
        double[] ycnt = new double[samples.length + 2];
        // The first sample is repeated as an extra control point before the start, so the first
        // segment has a neighbour on each side and begins exactly at the first sample.
        xcnt[0] = 30;
        ycnt[0] = samples[0];
        int j;
        for (j = 0; j < samples.length; j++) {
            xcnt[j + 1] = (j + 1) * 30;
            ycnt[j + 1] = samples[j];
        }
        // Likewise, the last sample is repeated after the end, giving n + 2 control points in all.
        xcnt[j + 1] = xcnt[j];
        ycnt[j + 1] = ycnt[j];

        for (j = 0; j < xcnt.length; j++) {
            addControlPoint((double) xcnt[j], (double) ycnt[j]);
        }

        // Row 0 of the result holds x and row 1 holds y.
        double[][] splinePoints = buildCurve();
        points = splinePoints[1];
        return points;
    }

    /**
     * Appends one point by copying both rows into arrays one entry longer, so adding n points
     * costs O(n^2) copies.
     */
    private void addControlPoint(double xpoint, double ypoint) {
        //create new array of doubles (1D array which is composed of two 1D arrays)
        double[][] temp = cntrlPoints;
        //Make a copy of former array with Increased size
        cntrlPoints = new double[2][temp[1].length + 1];
        int j = 0;
        for (j = 0; j < temp[1].length; j++) {
            cntrlPoints[0][j] = temp[0][j];
            cntrlPoints[1][j] = temp[1][j];
        }
        cntrlPoints[0][j] = xpoint;
        cntrlPoints[1][j] = ypoint;
    }

    /**
     * Samples the curve from cntrlPoints. It takes one start point at control point 1, then 12
     * points for each segment i from 2 to size - 2, each segment running from control point i - 1
     * to control point i. With 6 control points (4 samples) that gives 1 + 3 * 12 = 37 points.
     */
    private double[][] buildCurve() {
        // Get first set of points of the curve itself
        double[][] points = new double[2][1];
        double[] apoint = interpolatePoint(2, 0);
        points[0][0] = apoint[0];
        points[1][0] = apoint[1];
        /**
         * Index of first control point which is same
         * for any curve... starting from origin and
         * so on...
         */
        for (int i = 2; i < cntrlPoints[1].length - 1; i++) {
            // Steps run from 1/12 to 12/12; step 0 is left out because it equals the previous
            // segment's end point.
            for (int j = 1; j <= STEPS_PER_SEGMENT; j++) {
                apoint = interpolatePoint(i, j / (float) STEPS_PER_SEGMENT);

                //now add the point to point list.
                double[][] temp = points;
                //Make a copy of former array with Increased size
                points = new double[2][temp[1].length + 1];
                int k = 0;
                for (k = 0; k < temp[1].length; k++) {
                    points[0][k] = temp[0][k];
                    points[1][k] = temp[1][k];
                }
                points[0][k] = apoint[0];
                points[1][k] = apoint[1];

            }
        }
        return points;
    }

    /**
     * base-function Listed
     */
    private float basis(int index, float step) {
        // Catmull-Rom weights for the four control points seg-2 to seg+1 at a step in [0, 1]. At
        // step 0 only index -1 has weight 1, and at step 1 only index 0 does, so the curve passes
        // through the control points. Any other index gets weight 0.
        float b = 0;
        switch (index) {
            case -2:
                b = (((-step + 2) * step - 1) * step) / 2;
                break;
            case -1:
                b = (3 * step - 5) * step * step + 2;
                b /= 2;
                break;
            case 0:
                b = ((-3 * step + 4) * step + 1) * step;
                b /= 2;
                break;
            case 1:
                b = ((step - 1) * step * step) / 2;
                break;
        }
        return b;
    }

    /**
     * interpolate a point at step "step" on "seg" segment of curve.
     */
    private double[] interpolatePoint(int seg, float step) {
        // Weights control points seg-2 through seg+1 by basis; seg must lie between 2 and size - 2
        // so all four indices exist.
        double newPont[] = new double[2];
        double x = 0, y = 0;
        for (int i = -2; i <= 1; i++) {
            x += basis(i, step) * cntrlPoints[0][seg + i];
            y += basis(i, step) * cntrlPoints[1][seg + i];
        }
        newPont[0] = x;
        newPont[1] = y;
        return newPont;
    }

    /**
     * Maps curve values to pixels: x steps evenly across graphBounds, and y is scaled into
     * chartBounds by the series' current axis range. For example, 37 values over width 360 give dx
     * = 10, and value 50 on range 0..100 with chartBounds y 20 and height 200 gives y = 220 - 0.5
     * * 200 = 120.
     */
    private int[][] computePixelPoints(double values[], int seriesIndex, Rectangle chartBounds, Rectangle graphBounds) {

        if (values == null) {
            return null;
        }

        int sampleNum = (getSampleCount());
        int serieNum = getSeriesCount();
        boolean is3D = is3DModeOn();
        boolean stacked = isStackedOn();
        double x = graphBounds.x;
        double dx = graphBounds.width;
        // Arrays of two values or fewer use the full width as the step; otherwise the width is
        // divided by length - 1 so the last value lands on the right edge.
        if (values.length > 2) {
            dx = (double) graphBounds.width / (values.length - 1);
        }
        int[][] points = new int[values.length][2];

        for (int i = 0; i < values.length; i++) {


            int thex = 0;
            // Rounds half away from zero, so negative coordinates round the same way as positive
            // ones.
            if (x >= 0.0) {
                thex = (int) (x + 0.5);
            } else {
                thex = (int) (x - 0.5);
            }

            try {
                points[i][0] = thex;
            } catch (Exception ex1) {
            }

            // In 3D without stacking, each series is shifted right by its share of the depth:
            // depth x 20, 4 series and series 2 give an offset of 10.
            if (is3D && !stacked) {
                double offset = (double) depth3dPoint.x / (double) serieNum * seriesIndex;
                try {
                    points[i][0] += (int) Math.round(offset);
                } catch (Exception ex1) {
                }
            }
            double value = values[i];
            int sInd = getSeriesRange(seriesIndex);
            double ratio = 0;
            // A range failure yields a NaN ratio, and the resulting NaN y casts to pixel 0 below.
            try{
                ratio = (double) (value - getCurrentLowerRange(sInd)) /
                    ((double) (getCurrentRange(sInd) - getCurrentLowerRange(sInd)));
            }catch(Exception ee){ratio = Double.NaN;}


            // Screen y grows downward, so the ratio is measured up from the bottom edge.
            double they = (double) (chartBounds.y + chartBounds.height) -
                ratio *
                chartBounds.height;

            try {

                if (they >= 0.0) {
                    points[i][1] = (int) (they + 0.5);
                } else {
                    points[i][1] = (int) (they - 0.5);
                }
            } catch (Exception ex1) {
            }
            try {
                // 3D lifts every point by the depth height; unstacked series then move back down
                // by their share, mirroring the x offset.
                if (is3D && stacked) {
                    points[i][1] -= (int) depth3dPoint.y;
                } else if (is3D) {
                    points[i][1] -= (int) depth3dPoint.y;
                    double offset = (double) depth3dPoint.y / (double) getSeriesCount() *
                        seriesIndex;
                    points[i][1] += (int) Math.round(offset);
                }
            } catch (Exception ex1) {
            }
            // x accumulates as a double, so rounding is applied per point rather than building up
            // across steps.
            x += dx;

        }
        return points;

    }


    /**
     * Draws one series as its spline. It steps through the parent's sample pixel points to decide
     * which gaps are drawn, then draws the precomputed spline segments that fall within each gap.
     * calculateChartData must already have filled splinePoints and splineValues for this series.
     * Throws IllegalArgumentException for an index outside the series range.
     */
    protected void paintLine(Graphics g, int seriesIndex, Rectangle chartBounds, Rectangle graphBounds, Color color,
                              boolean selected) {
        int seriesCount = getSeriesCount();
        if (seriesIndex < 0 || seriesIndex >= seriesCount) {
            throw new IllegalArgumentException("Invalid series: " + seriesIndex);
        }
        if (selected) {
            lastSelectedLine = seriesIndex;
        }
        ChartSample allSamples[] = getSamples(seriesIndex);
        if (allSamples == null || allSamples.length == 0) {
            return;
        }
        boolean stacked = isStackedOn();
        Color faceColor = color;
        // Stacked or selected series use a darker face colour for fills and 3D sides.
        if (stacked || selected) {
            faceColor = color.darker();
        }
        boolean is3D = is3DModeOn();
        Graphics g2 = g;
        // The clip keeps drawing inside the plot; in 3D it widens to the left by the depth and
        // shrinks in height by the depth.
        if (is3D) {
            g2.setClip(chartBounds.x - depth3dPoint.x + 1, chartBounds.y + 1,
                chartBounds.width + (int) depth3dPoint.x - 1,
                chartBounds.height - (int) depth3dPoint.y - 1);
        } else {
            g2.setClip(chartBounds.x + 1, chartBounds.y, chartBounds.width - 1, chartBounds.height + 1);
        }
        int[] xpoints = new int[4];
        int[] ypoints = new int[4];
        boolean firstPointFounded = false;
        int xold = 0;
        int yold = 0;

        try {
            // Seeds the remembered point with the first sample's pixel point; missing arrays are
            // tolerated by catching the lookup failure.
            xold = samplePoints[seriesIndex][0][0];
            yold = samplePoints[seriesIndex][0][1];
        } catch (IndexOutOfBoundsException ex1) {
        } catch (NullPointerException ex2) {
        }
        // Index into the spline arrays. It only moves forward and is shared by all sample pairs,
        // so spline segments are visited in order.
        int splineIndex = 0;
        for (int i = 0; i < allSamples.length - 1; i++) {
            boolean firstActive = (allSamples[i] != null && (allSamples[i].hasValue()));
            boolean lastActive = (allSamples[i + 1] != null && (allSamples[i + 1].hasValue()));
            // A gap i..i+1 is drawn when both ends have values, or when only the far end does and
            // lines are connected across missing samples; a line width of zero disables it.
            boolean active = firstActive && lastActive;
            active |= lastActive && isConnectedLinesOn(seriesIndex);
            active &= getLineWidth(seriesIndex) > 0;
            //if Dublicate was drawn -> remove current line ?!

            try {
                // For inner samples, a gap whose start x and next y both equal the remembered
                // point is skipped.
                if (active && i > 0 && i < samplePoints[seriesIndex].length - 1) {
                    active = samplePoints[seriesIndex][i][0] != xold;
                    active |= samplePoints[seriesIndex][i + 1][1] != yold;
                }
            } catch (IndexOutOfBoundsException ex1) {
            } catch (NullPointerException ex2) {
            }

            //remember the last active point
            if (firstActive) {
                try {
                    xold = samplePoints[seriesIndex][i][0];
                    yold = samplePoints[seriesIndex][i][1];
                    firstPointFounded = true;
                } catch (IndexOutOfBoundsException ex1) {
                } catch (NullPointerException ex2) {
                }
            }
            // Nothing is drawn until some sample with a value has been seen.
            active &= firstPointFounded;
            //if line have to be drawn
            if (active) {
                // Points Coordinates
                if (isConnectedLinesOn(seriesIndex)) {
                    xpoints[0] = xold;
                    ypoints[0] = yold;
                } else {
                    try {
                        xpoints[0] = samplePoints[seriesIndex][i][0];
                        ypoints[0] = samplePoints[seriesIndex][i][1];
                    } catch (Exception ex1) {
                    }
                }
                if (samplePoints != null && seriesIndex < samplePoints.length &&
                    i + 1 < samplePoints[seriesIndex].length) {
                    xpoints[1] = samplePoints[seriesIndex][i + 1][0];
                    ypoints[1] = samplePoints[seriesIndex][i + 1][1];
                }

                if (is3D) {
                    xpoints[0] -= (int) depth3dPoint.x;
                    xpoints[1] -= (int) depth3dPoint.x;
                    xpoints[2] -= (int) depth3dPoint.x;
                    xpoints[3] -= (int) depth3dPoint.x;
                }
                ////prevent painting out side the bounds of graphics
                boolean xInBounds = false;
                // The gap is kept if either end lies inside [startX, endX] or the gap spans the
                // whole range; in 3D the range extends left by twice the depth.
                int startX = chartBounds.x - (is3D ? ((int) depth3dPoint.x * 2) : 0);
                int endX = chartBounds.x + chartBounds.width;
                xInBounds |= (xpoints[0] >= startX && xpoints[0] <= endX);
                xInBounds |= (xpoints[1] >= startX && xpoints[1] <= endX);
                xInBounds |= (xpoints[0] <= startX && xpoints[1] >= endX);
                if (xInBounds) {
                    if (isSeriesLineOn(seriesIndex) || selected) {
                        // Draws the spline segments whose start x is at or before the next
                        // sample's x. A segment is skipped when either end value is NaN, but
                        // splineIndex still advances.
                        while(splinePoints[seriesIndex][splineIndex][0] <= samplePoints[seriesIndex][i + 1][0] && splineIndex < splinePoints[seriesIndex].length - 1){ 
                            if(!new Double(splineValues[seriesIndex][splineIndex]).isNaN() && !new Double(splineValues[seriesIndex][splineIndex + 1]).isNaN()) {
                                xpoints[0] = splinePoints[seriesIndex][splineIndex][0];
                                ypoints[0] = splinePoints[seriesIndex][splineIndex][1];

                                xpoints[1] = splinePoints[seriesIndex][splineIndex + 1][0];
                                ypoints[1] = splinePoints[seriesIndex][splineIndex + 1][1];
                                // Clamping to [-10000, 11000] stops extreme values from producing
                                // huge coordinates for drawLine.
                                xpoints[0] = Math.max(xpoints[0], -10000);
                                xpoints[1] = Math.max(xpoints[1], -10000);
                                xpoints[0] = Math.min(xpoints[0], 11000);
                                xpoints[1] = Math.min(xpoints[1], 11000);
                                ypoints[0] = Math.max(ypoints[0], -10000);
                                ypoints[1] = Math.max(ypoints[1], -10000);
                                ypoints[0] = Math.min(ypoints[0], 11000);
                                ypoints[1] = Math.min(ypoints[1], 11000);

                                // The earlier 3D shift was overwritten by the spline coordinates,
                                // so it is applied again here.
                                if (is3D) {
                                    xpoints[0] -= (int) depth3dPoint.x;
                                    xpoints[1] -= (int) depth3dPoint.x;
                                }

                                // 3D and stacking each darken the line colour by one step.
                                g2.setColor(color);
                                if (is3D && stacked) {
                                    g2.setColor(color.darker().darker());
                                } else if (is3D || stacked) {
                                    g2.setColor(color.darker());
                                }

                                // draw the line
                                g2.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
                                // Draw wider line if neded
                                if (!is3D && !stacked && getLineWidth(seriesIndex) > 1 &&
                                    (isSeriesLineOn(seriesIndex) || selected)) {
                                    // Extra strokes are offset vertically for slopes up to 45
                                    // degrees and horizontally for steeper ones. The offsets
                                    // alternate around the line, so width 5 gives +1, -1, +2, -2.
                                    double arc = 0;
                                    if (xpoints[1] - xpoints[0] != 0) {
                                        arc = Math.abs((double) (ypoints[1] - ypoints[0]) /
                                            (double) (xpoints[1] - xpoints[0]));
                                    }

                                    int sign = 1;

                                    for (int t = 2; t <= getLineWidth(seriesIndex); t++) {
                                        int width = (t / 2) * sign;
                                        if (arc <= 1.0) {
                                            g2.drawLine(xpoints[0], ypoints[0] + width, xpoints[1], ypoints[1] + width);
                                        } else {
                                            g2.drawLine(xpoints[0] - width, ypoints[0], xpoints[1] - width, ypoints[1]);
                                        }
                                        sign = -sign;
                                    }

                                }

                                //paint a highlight for line
                                if (selected && !is3D && !stacked) {
                                    double arc = 0;
                                    if (xpoints[1] - xpoints[0] != 0) {
                                        arc = Math.abs((double) (ypoints[1] - ypoints[0]) /
                                            (double) (xpoints[1] - xpoints[0]));
                                    }

                                    // The highlight stroke sits just outside the widened line;
                                    // line width 3 gives an offset of 2.
                                    int width = getLineWidth(seriesIndex) / 2 + 1;
                                    g2.setColor(color.darker().darker());
                                    if (arc <= 1.0) {
                                        g2.drawLine(xpoints[0], ypoints[0] + width, xpoints[1], ypoints[1] + width);
                                    } else {
                                        g2.drawLine(xpoints[0] - width, ypoints[0], xpoints[1] - width, ypoints[1]);
                                    }
                                }
                                // The fill quad runs from this segment down to the same spline
                                // steps of the series below, or to the chart bottom for series 0.
                                // This lines up because every series' spline array is sized from
                                // the same sample count.
                                if (stacked && isSeriesLineOn(seriesIndex)) {
                                    xpoints[2] = xpoints[1];
                                    xpoints[3] = xpoints[0];
                                    if (seriesIndex > 0) {
                                        try {
                                            ypoints[2] = splinePoints[seriesIndex - 1][splineIndex + 1][1];
                                            ypoints[3] = splinePoints[seriesIndex - 1][splineIndex][1];
                                        } catch (Exception ex1) {
                                        }
                                    } else {
                                        ypoints[2] = (int) (chartBounds.y + chartBounds.height);
                                        ypoints[3] = ypoints[2];
                                    }
                                    if (is3D) {
                                        ypoints[2] -= (int) depth3dPoint.y;
                                        ypoints[3] -= (int) depth3dPoint.y;
                                    }
                                }

                                // The top series skips one cap. The far cap is skipped at the last
                                // spline segment, or before a missing sample when lines are not
                                // connected.
                                if (is3D && stacked) {
                                    boolean skipCap[] = new boolean[2];
                                    skipCap[0] = (seriesIndex == (seriesCount - 1));
                                    skipCap[1] = (splineIndex == splinePoints[seriesIndex].length - 2);
                                    if (i < (allSamples.length - 2)) {
                                        skipCap[1] |= (allSamples[i + 2] == null || (!allSamples[i + 2].hasValue()));
                                        skipCap[1] &= !isConnectedLinesOn(seriesIndex);
                                    }
                                    paint3DLine(g2, xpoints[0], ypoints[0], xpoints[1], ypoints[1], ypoints[2],
                                        faceColor, skipCap[0], skipCap[1], false);
                                } else if (is3D) {
                                    paint3DLine(g2, xpoints[0], ypoints[0], xpoints[1], ypoints[1], 0, faceColor, true,
                                        false, false);
                                }


                                // The fill is painted after the 3D edge, in the plain colour
                                // unless the series is selected.
                                if (stacked && isSeriesLineOn(seriesIndex)) {
                                    g2.setColor(selected ? color.darker() : color);
                                    g2.fillPolygon(xpoints, ypoints, 4);
                                }

                            }
                            splineIndex++;
                        }
                    }
                }
            }

        }
        //paints highlight if neede
        if (!is3D) {
            // Sample highlights are drawn only in 2D, at the sample pixel points, and only when
            // the point lies inside chartBounds, with x allowed one pixel past the right edge.
            for (int i = 0; allSamples != null && i < allSamples.length; i++) {
                ChartSample sample = allSamples[i];
                if ((isSampleHighlightOn(seriesIndex, i) || isSampleHighlightOn(seriesIndex)) &&
                    sample != null && sample.hasValue()) {
                    try {
                        int cx = samplePoints[seriesIndex][i][0];
                        int cy = samplePoints[seriesIndex][i][1];
                        //test that highlight is inside of chartBounds
                        if (cy >= chartBounds.y && cy <= chartBounds.y + chartBounds.height &&
                            cx >= chartBounds.x && cx <= chartBounds.x + chartBounds.width + 1) {
                            // draw the highlighting point
                            paintSampleHighlight(g, seriesIndex, i, (int) Math.round(cx), cy, color);
                        }
                    } catch (Exception ex) {
                    }

                }
            }
        }
        // Resets the clip to a wide area on the caller's Graphics, since g2 is the same object.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }

}
