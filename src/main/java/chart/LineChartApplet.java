/*
 * Line chart variant that passes the type string "line" to the ChartApplet constructor.
 */
package chart;

public class LineChartApplet extends ChartApplet{
    public LineChartApplet(){
        super("line");
    }  
}
