/*
 * Holds one chart data point: an optional boxed value, a label, a key object and a selection flag,
 * placed by series and index. A null value means no value, so getValue returns 0 and getFloatValue
 * returns NaN. hasValue treats both null and NaN as empty. Series and index can be set only from
 * within the package.
 */
package chart;

import java.awt.Color;
import java.io.Serializable;

public class ChartSample implements Serializable {
    public ChartSample(int i) {
        index = i;
    }

    public ChartSample(int index, double v) {
        this.index = index;
        value = new Double(v);
    }

    public ChartSample(int index, double v, String l, Object k) {
        this.index = index;
        value = new Double(v);
        label = l;
        key = k;
    }

    public void set(double v, String l, Object k) {
        value = new Double(v);
        label = l;
        key = k;
    }

    public void setValue(double v) {
        value = new Double(v);
    }

    /**
     * Truncates toward zero through longValue, so 3.9 gives 3; a missing value also gives 0, so
     * only hasValue tells 0 apart from missing.
     */
    public long getValue() {
        if(value != null)  return value.longValue();
        return 0L;
    }

    public double getFloatValue() {
        if(value != null)  return value.doubleValue();
        return Double.NaN;
    }
    
    public boolean hasValue() {
        if(value == null || value.isNaN())
            return false;
        return true;
    }

    public void clearValue() {
        value = null;
    }

    public void setLabel(String l) {
        label = l;
    }

    public String getLabel() {
        return label;
    }

    public void setLabelColor(Color c) {
        labelColor = c;
    }

    void setIndex(int i) {
        index = i;
    }

    public int getIndex() {
        return index;
    }

    void setSeries(int i) {
        series = i;
    }

    public int getSeries() {
        return series;
    }

    public Object getKey() {
        return key;
    }
    
    /**
     * Returns the new state, which always equals the argument.
     */
    public boolean setSelection(boolean b) {
        selection = b;
        return selection;
    }

    public boolean isSelected() {
        return selection;
    }

    public boolean toggleSelection() {
        selection = !selection;
        return selection;
    }

    /**
     * The format is series:index, then the label, then the value, with "null" in place of a
     * missing label; for example series 1, index 4, no label and value 2.5 gives "1:4 null 2.5".
     */
    public String toString() {
        if(label != null && value != null)
            return series + ":" + index + " " + label + " " + value.doubleValue();
        if(value != null)
            return series + ":" + index + " " + "null " + value.doubleValue();
        if(label != null)
            return series + ":" + index + " " + label;
        return series + ":" + index + " " + "null 0";
    }

    private static final Color defaultColor = Color.black;

    protected Double    value;
    protected String    label;
    Color     labelColor;
    private int
                series,
                index;
    Object key;
    private boolean selection;
}
