/*
 * Serializable holder for a chart's visibility flag, title, and integer width, height and depth;
 * its final draw method does nothing.
 */
package chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

public class ChartComponent implements Serializable{
    public static final long serialVersionUID = -694187893287951439L;
    public boolean visible;
    public String title;
    int width;
    int height;
    int depth;

    public final void draw(Graphics g, Dimension dim){


    }

}
