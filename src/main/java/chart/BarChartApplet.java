/*
 * Bar chart variant that passes the type string "bar" to the ChartApplet constructor.
 */
package chart;

public class BarChartApplet extends ChartApplet {

    public BarChartApplet(){
        super("bar");
    }

}
