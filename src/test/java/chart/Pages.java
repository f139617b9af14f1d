package chart;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Starts pages in the stand-in host (stubs/AppletViewer, reached by reflection as it lives in the
 * default package), paints charts into images and sends them the mouse.
 */
final class Pages {
  /**
   * Keys are compared by identity, and each applet maps to the viewer that must close it.
   */
  private static final Map<Applet, Object> VIEWERS = new IdentityHashMap<>();

  private Pages() {
  }

  /**
   * Writes a page with one applet tag of the given class and name, value parameter pairs.
   */
  static File write(File dir, String code, String... params) throws Exception {
    StringBuilder html = new StringBuilder("<html><body>\n<applet code=\"" + code 
                                           + "\" width=\"600\" height=\"400\">\n");
    // A trailing name without a value is dropped.
    for (int i = 0; i + 1 < params.length; i += 2) {
      html.append("<param name=\"").append(params[i]).append("\" value=\"")
          .append(params[i + 1].replace("&", "&amp;").replace("\"", "&quot;")).append("\">\n");
    }
    html.append("</applet>\n</body></html>\n");
    // A fresh file name lets several pages share one folder without overwriting each other.
    File page = File.createTempFile("page", ".html", dir);
    Files.writeString(page.toPath(), html.toString());
    return page;
  }

  /**
   * Starts the page's applet as the host does (init, start) and lays it out.
   */
  static ChartApplet start(File page) throws Exception {
    // AppletViewer is in the default package, which a named package cannot import, so it is
    // reached by reflection.
    Object viewer = Class.forName("AppletViewer").getMethod("open", String.class, boolean.class)
                         .invoke(null, page.getPath(), false);
    ChartApplet applet = (ChartApplet)viewer.getClass().getMethod("getApplet").invoke(viewer);
    // The applet is laid out so the chart has its size before anything paints or clicks it.
    applet.doLayout();
    VIEWERS.put(applet, viewer);
    return applet;
  }

  static ChartApplet start(File dir, String code, String... params) throws Exception {
    return start(write(dir, code, params));
  }

  /**
   * Stops and destroys the applet as the host does when its window closes.
   */
  static void close(Applet applet) throws Exception {
    Object viewer = VIEWERS.remove(applet);
    if (viewer != null) {
      viewer.getClass().getMethod("close").invoke(viewer);
    }
  }

  static BufferedImage paint(Component c) {
    // A component not yet laid out has size 0, and a BufferedImage cannot be 0 wide or high.
    BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
                                            BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    c.paint(g);
    g.dispose();
    return image;
  }

  /**
   * A point where the chart's last paint put this sample (checkSelection answers it), or null.
   */
  static java.awt.Point find(Chart c, ChartSample sample) {
    // A step of 2 quarters the work, but a sample drawn less than 2 pixels wide in both directions
    // can be missed.
    for (int y = 0; y < c.getHeight(); y += 2) {
      for (int x = 0; x < c.getWidth(); x += 2) {
        java.awt.Point p = new java.awt.Point(x, y);
        if (sample != null && c.checkSelection(p) == sample) {
          return p;
        }
      }
    }
    return null;
  }

  /**
   * How many pixels of the image have exactly this colour.
   */
  static int count(BufferedImage image, java.awt.Color color) {
    int n = 0;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
          n++;
        }
      }
    }
    return n;
  }

  /**
   * True when the middle of the top 11 rows, over the graph, has black pixels: the title.
   */
  static boolean titleDrawn(BufferedImage image) {
    int w = image.getWidth();
    // For a width of 600 this checks x 200 to 399.
    return count(image.getSubimage(w / 3, 0, w / 3, 11), java.awt.Color.black) > 0;
  }

  /**
   * Sends the component a mouse event of the given id at x, y.
   */
  static void mouse(Component c, int id, int x, int y) {
    // Every event has click count 1, so two clicks count as a double click only by the chart's own
    // comparison of them.
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
  }

  /**
   * A press, release and click at x, y.
   */
  static void click(Component c, int x, int y) {
    // The events go in the order AWT sends them.
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
    mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
  }

  /**
   * A press at one point, drags to the other and a release there.
   */
  static void drag(Component c, int x0, int y0, int x1, int y1) {
    mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0);
    mouse(c, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
    mouse(c, MouseEvent.MOUSE_DRAGGED, x1, y1);
    mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1);
  }

  /**
   * What the action prints to standard output.
   */
  static String output(ThrowingRunnable action) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The stream flushes on each line. Output from other threads while the action runs is caught
    // too.
    System.setOut(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      // The old stream is restored even when the action throws.
      System.setOut(old);
    }
    return bytes.toString();
  }

  interface ThrowingRunnable {
    void run() throws Exception;
  }
}
