package chart;

import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests that start one page at a time in a folder of their own; the page is closed after each.
 */
abstract class PageTest {
  @TempDir
  File dir;
  ChartApplet applet;

  @AfterEach
  void close() throws Exception {
    // Nothing happens when no page was started or it was closed already.
    Pages.close(applet);
  }
}
