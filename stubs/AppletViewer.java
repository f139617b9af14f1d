/*
 * A stand-in for the browser's applet host.
 *
 * The real host of this applet is a browser's Java plug-in, which Java 17 cannot run. This
 * small viewer does the part of its work that the applet needs: it reads an HTML page, finds
 * the first <applet> tag and its <param> tags, creates the class that the tag names, gives it
 * an AppletStub and an AppletContext, and shows it in a window of the tag's size.
 *
 *   java -cp target/classes AppletViewer examples/bar.html
 *   java -cp target/classes AppletViewer examples/bar.html --png out.png [--ms 1500]
 *
 * Parameter names match in any case, as in a browser. showDocument and showStatus print a line
 * to standard output ("showDocument <url> <target>", "showStatus <text>").
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

@SuppressWarnings({"deprecation", "removal"})
public class AppletViewer {
  private static final String TAG_BODY = "((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>";
  private static final Pattern APPLET = Pattern.compile("<applet\\b" + TAG_BODY,
      Pattern.CASE_INSENSITIVE);
  private static final Pattern APPLET_END = Pattern.compile("</applet\\s*>",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern PARAM = Pattern.compile("<param\\b" + TAG_BODY,
      Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE = Pattern.compile(
      "([^\\s=/>\"']+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?");
  private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

  private final URL documentBase;
  private final URL codeBase;
  private final String code;
  private final String name;
  private final int width;
  private final int height;
  /** Parameters by lower-case name. */
  private final Map<String, String> params = new LinkedHashMap<>();
  private final Hashtable<String, InputStream> streams = new Hashtable<>();

  private Applet applet;
  private Frame frame;
  private boolean active;
  private boolean closed;
  private boolean exitOnClose;

  private AppletViewer(URL page, String html) throws IOException {
    documentBase = page;
    html = html.replaceAll("(?s)<!--.*?-->", "");
    Matcher tag = APPLET.matcher(html);
    if (!tag.find()) {
      throw new IOException("no <applet> tag in " + page);
    }
    Map<String, String> attrs = attributes(tag.group(1));
    String c = attrs.get("code");
    if (c == null) {
      throw new IOException("the <applet> tag has no code attribute");
    }
    c = c.trim();
    if (c.endsWith(".class")) {
      c = c.substring(0, c.length() - 6);
    }
    code = c.replace('/', '.');
    name = attrs.get("name");
    width = size(attrs.get("width"), 300);
    height = size(attrs.get("height"), 150);
    String cb = attrs.get("codebase");
    codeBase = new URL(page, cb == null ? "." : (cb.endsWith("/") ? cb : cb + "/"));

    Matcher end = APPLET_END.matcher(html);
    int stop = end.find(tag.end()) ? end.start() : html.length();
    Matcher param = PARAM.matcher(html).region(tag.end(), stop);
    while (param.find()) {
      Map<String, String> p = attributes(param.group(1));
      String key = p.get("name");
      if (key != null) {
        String value = p.get("value");
        params.putIfAbsent(key.toLowerCase(Locale.ROOT), value == null ? "" : value);
      }
    }
  }

  /** Reads a page (a file path or a URL) and its first applet tag; creates nothing yet. */
  public static AppletViewer load(String pageOrUrl) throws IOException {
    URL page;
    if (pageOrUrl.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
      page = new URL(pageOrUrl);
    } else {
      page = new File(pageOrUrl).getAbsoluteFile().toURI().toURL();
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = page.openStream()) {
      in.transferTo(bytes);
    }
    return new AppletViewer(page, bytes.toString(StandardCharsets.UTF_8));
  }

  /**
   * Reads the page, creates its applet, gives it its stub and size and calls init() and
   * start(). With show true the applet is shown in a window first.
   */
  public static AppletViewer open(String pageOrUrl, boolean show) throws Exception {
    AppletViewer viewer = load(pageOrUrl);
    viewer.start(show);
    return viewer;
  }

  private void start(boolean show) throws Exception {
    // The class is loaded by name from the class path this program runs on, so the codebase
    // attribute only sets what getCodeBase returns, whereas a browser's Java plug-in loads the
    // applet's classes from the codebase URL.
    applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(new Host());
    if (show) {
      frame = new Frame(name != null ? name : code);
      frame.add(applet);
      frame.addNotify();
      fitFrame();
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          close();
          if (exitOnClose) {
            System.exit(0);
          }
        }
      });
    }
    applet.setSize(width, height);
    applet.init();
    applet.start();
    active = true;
    if (frame != null) {
      frame.setVisible(true);
      frame.validate();
    }
  }

  private void fitFrame() {
    Insets in = frame.getInsets();
    frame.setSize(applet.getWidth() > 0 ? applet.getWidth() + in.left + in.right
                      : width + in.left + in.right,
                  applet.getHeight() > 0 ? applet.getHeight() + in.top + in.bottom
                      : height + in.top + in.bottom);
  }

  public Applet getApplet() {
    return applet;
  }

  /** The value of the page's parameter of that name, in any case, or null. */
  public String getParameter(String key) {
    return key == null ? null : params.get(key.toLowerCase(Locale.ROOT));
  }

  /** Paints the applet (with its child components) into an image of its size. */
  public BufferedImage snapshot() throws Exception {
    BufferedImage[] out = new BufferedImage[1];
    Runnable paint = () -> {
      int w = applet.getWidth() > 0 ? applet.getWidth() : width;
      int h = applet.getHeight() > 0 ? applet.getHeight() : height;
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(applet.getBackground() != null ? applet.getBackground() : java.awt.Color.white);
      g.fillRect(0, 0, w, h);
      g.setClip(0, 0, w, h);
      if (applet.isShowing()) {
        applet.printAll(g);
      } else {
        paintTree(applet, g);
      }
      g.dispose();
      out[0] = img;
    };
    if (EventQueue.isDispatchThread()) {
      paint.run();
    } else {
      EventQueue.invokeAndWait(paint);
    }
    return out[0];
  }

  /** Paints a component that is not on screen, then its children, the first one on top. */
  private static void paintTree(java.awt.Component c, Graphics g) {
    c.paint(g);
    if (c instanceof java.awt.Container) {
      java.awt.Component[] kids = ((java.awt.Container) c).getComponents();
      for (int i = kids.length - 1; i >= 0; i--) {
        java.awt.Component k = kids[i];
        if (k.isVisible() && k.getWidth() > 0 && k.getHeight() > 0) {
          Graphics kg = g.create(k.getX(), k.getY(), k.getWidth(), k.getHeight());
          if (k.getBackground() != null && k.isOpaque()) {
            kg.setColor(k.getBackground());
            kg.fillRect(0, 0, k.getWidth(), k.getHeight());
          }
          kg.setColor(k.getForeground());
          kg.setFont(k.getFont());
          paintTree(k, kg);
          kg.dispose();
        }
      }
    }
  }

  /** Calls stop() and destroy() and closes the window, once. */
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    if (applet != null) {
      if (active) {
        active = false;
        applet.stop();
      }
      applet.destroy();
    }
    if (frame != null) {
      frame.dispose();
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: AppletViewer PAGE.html [--png OUT.png [--ms N]]");
      System.exit(2);
    }
    String png = null;
    long ms = 1500;
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("--png") && i + 1 < args.length) {
        png = args[++i];
      } else if (args[i].equals("--ms") && i + 1 < args.length) {
        ms = Long.parseLong(args[++i]);
      } else {
        System.err.println("unknown argument: " + args[i]);
        System.exit(2);
      }
    }
    AppletViewer viewer = open(args[0], true);
    viewer.exitOnClose = true;
    if (png != null) {
      Thread.sleep(ms);
      ImageIO.write(viewer.snapshot(), "png", new File(png));
      System.out.println("wrote " + png);
      viewer.close();
      System.exit(0);
    }
  }

  private static int size(String value, int otherwise) {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      return otherwise;
    }
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> map = new HashMap<>();
    Matcher m = ATTRIBUTE.matcher(text);
    while (m.find()) {
      String key = m.group(1).toLowerCase(Locale.ROOT);
      String value = m.group(2);
      if (value != null && (value.startsWith("\"") || value.startsWith("'"))) {
        value = value.substring(1, value.length() - 1);
      }
      map.putIfAbsent(key, value == null ? null : decode(value));
    }
    return map;
  }

  static String decode(String s) {
    if (s.indexOf('&') < 0) {
      return s;
    }
    Matcher m = ENTITY.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String e = m.group(1);
      String r;
      if (e.startsWith("#x") || e.startsWith("#X")) {
        r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
      } else if (e.startsWith("#")) {
        r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
      } else {
        // Only these five named entities and nbsp are decoded, and any other named entity is kept
        // as written, whereas browsers decode every HTML named entity in attribute values.
        switch (e) {
          case "amp": r = "&"; break;
          case "lt": r = "<"; break;
          case "gt": r = ">"; break;
          case "quot": r = "\""; break;
          case "apos": r = "'"; break;
          case "nbsp": r = "\u00a0"; break;
          default: r = m.group(); break;
        }
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(r));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** The applet's stub and context. */
  private class Host implements AppletStub, AppletContext {
    @Override
    public boolean isActive() {
      return active;
    }

    @Override
    public URL getDocumentBase() {
      return documentBase;
    }

    @Override
    public URL getCodeBase() {
      return codeBase;
    }

    @Override
    public String getParameter(String key) {
      return AppletViewer.this.getParameter(key);
    }

    @Override
    public AppletContext getAppletContext() {
      return this;
    }

    @Override
    public void appletResize(int w, int h) {
      applet.setSize(w, h);
      if (frame != null) {
        fitFrame();
        frame.validate();
      }
    }

    @Override
    public AudioClip getAudioClip(URL url) {
      // Always null in this stub, while the AppletContext contract has it return an audio clip for
      // the URL.
      return null;
    }

    @Override
    public Image getImage(URL url) {
      return Toolkit.getDefaultToolkit().createImage(url);
    }

    @Override
    public Applet getApplet(String appletName) {
      return name != null && name.equalsIgnoreCase(appletName) ? applet : null;
    }

    /**
     * Lists only this applet, as only the page's first applet tag is loaded; a browser lists every
     * applet in the document.
     */
    @Override
    public Enumeration<Applet> getApplets() {
      return Collections.enumeration(Collections.singletonList(applet));
    }

    @Override
    public void showDocument(URL url) {
      showDocument(url, "_self");
    }

    @Override
    public void showDocument(URL url, String target) {
      System.out.println("showDocument " + url + " " + target);
    }

    @Override
    public void showStatus(String status) {
      System.out.println("showStatus " + status);
    }

    @Override
    public void setStream(String key, InputStream stream) throws IOException {
      if (stream == null) {
        streams.remove(key);
      } else {
        streams.put(key, stream);
      }
    }

    @Override
    public InputStream getStream(String key) {
      return streams.get(key);
    }

    @Override
    public Iterator<String> getStreamKeys() {
      return streams.keySet().iterator();
    }
  }
}
