/*
 * Pie chart variant that passes the type string "pie" to the ChartApplet constructor.
 */
package chart;

public class PieChartApplet extends ChartApplet {

    public PieChartApplet(){
        super("pie");
    }

}
