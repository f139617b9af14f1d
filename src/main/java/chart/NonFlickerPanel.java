/*
 * Double-buffers an AWT panel: paint draws the children into a cached offscreen image the size of
 * the panel, then copies it to the screen in one drawImage call. update skips the default
 * background clear. invalidate drops the cached image, so the next paint recreates it at the new
 * size.
 */
package chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
* AWT Panel that does not flicker
*/

public class NonFlickerPanel extends Panel
{
  private Image offscreenImage;
    
  public NonFlickerPanel()
  {
    super();
  }

  public NonFlickerPanel(LayoutManager manager)
  {
    super(manager);
  }

  public void release()
  {
    if (offscreenImage != null)
    {
      offscreenImage.flush();
      offscreenImage = null;
      System.gc();
    }
  }

  public void invalidate()
  {
    super.invalidate();
    release();
  }

  public void update(Graphics g)
  {
    paint(g);
  }

  public void paint(Graphics graphics)
  {
    Dimension size = getSize();

    // If creating the image throws, paint falls back to drawing straight onto the screen graphics.
    if (offscreenImage == null && size != null && size.width > 0 && size.height > 0)
    {
      try
      {
        offscreenImage = createImage(size.width, size.height);
      }
      catch (Throwable e)
      {
      }
    }

    if (size != null && size.width > 0 && size.height > 0)
    {
      Graphics ig = graphics;

      if (offscreenImage != null) ig = offscreenImage.getGraphics();
      ig.setClip(0, 0, size.width, size.height);

      super.paint(ig);

      if (offscreenImage != null)
      {
        graphics.drawImage(offscreenImage, 0, 0, null);
        ig.dispose();
      }
    }
  }

}
