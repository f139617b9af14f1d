package chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The renderer that PlotterChart creates in its constructor and calls last in paint: while
 * _fldfor is on it paints a small box with the chart package's name and the version text
 * _flddo in the bottom-left corner, otherwise nothing.
 */
public class a {
  public String _flddo;
  public boolean _fldfor;

  public void a(Graphics g, Dimension size) {
    // Without a Graphics or a size nothing is painted, whatever _fldfor says.
    if (!_fldfor || g == null || size == null) {
      return;
    }
    // A null _flddo leaves only the package name and a trailing space.
    String text = a.class.getPackage().getName()+" "+(_flddo != null ? _flddo : "");
    g.setFont(new Font("Arial", Font.PLAIN, 11));
    FontMetrics fm = g.getFontMetrics();
    int w = fm.stringWidth(text) + 8;
    int h = fm.getHeight() + 4;
    // The box's lower edge sits 12 pixels above the bottom of size.
    int y = size.height - h - 12;
    g.setColor(new Color(255, 255, 231));
    g.fillRect(2, y, w, h);
    g.setColor(Color.black);
    g.drawRect(2, y, w, h);
    // The baseline sits one ascent below the 2-pixel top padding.
    g.drawString(text, 6, y + 2 + fm.getAscent());
  }
}
