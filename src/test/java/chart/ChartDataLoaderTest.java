/*
 * Calls ChartDataLoader's parsing helpers directly and checks what each returns: number lists with
 * gaps, colours, fonts completed from defaults, delimited label lists, style names, key indexes
 * and the plotter loader's image registration. Most checks use a fresh loader or the static
 * helpers. The label test instead goes through setParameters on a loader bound to a BarChart, then
 * shows that reset drops the label delimiter set there.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import chart.ext.ChartDataLoaderExt;
import chart.ext.PlotterChart;
import org.junit.jupiter.api.Test;

class ChartDataLoaderTest {
  @Test
  void doubleValuesLeaveAGapWhereATokenIsNoNumber() {
    // A token that is not a number becomes null instead of being dropped, so later values keep
    // their sample index. This covers the empty token, "x" and the literal NaN, while " -2.5"
    // still parses despite its space.
    assertArrayEquals(new Double[] { 1d, null, null, 4d, null, -2.5 },
        ChartDataLoader.getDoubleValues("1,, x ,4,NaN, -2.5"));
    // A blank or null list gives null rather than an empty array.
    assertNull(ChartDataLoader.getDoubleValues(" "));
    assertNull(ChartDataLoader.getDoubleValues(null));
  }

  @Test
  void colorsFromHexOrNames() {
    // Hex is taken with or without the leading '#' and in either case, while a five-digit code
    // gives null. Names match regardless of case, surrounding spaces and underscores, so
    // "lightgray" and " LIGHT_GRAY " give the same colour.
    assertEquals(Color.red, ChartDataLoader.createColor("#FF0000"));
    assertEquals(Color.green, ChartDataLoader.createColor("00ff00"));
    assertEquals(Color.lightGray, ChartDataLoader.createColor("lightgray"));
    assertEquals(Color.lightGray, ChartDataLoader.createColor(" LIGHT_GRAY "));
    assertNull(ChartDataLoader.createColor("nonsense"));
    assertNull(ChartDataLoader.createColor("#12345"));
    assertNull(ChartDataLoader.createColor(null));
  }

  @Test
  void fontsTakeWhatIsLeftOutFromTheDefaults() {
    ChartDataLoader loader = new ChartDataLoader();
    int plain = Font.PLAIN;
    // The spec reads as "name,style,size", and each part left out or unreadable takes the matching
    // default argument. In "Serif,italic,big" the size "big" falls back to 11.
    assertEquals(new Font("Serif", Font.BOLD, 14),
        loader.createFont("Serif,bold,14", "Arial", plain, 11));
    // A lone token that names a style is read as the style, not as the font name, so the default
    // name Arial stays.
    assertEquals(new Font("Arial", Font.BOLD | Font.ITALIC, 11),
        loader.createFont("bolditalic", "Arial", plain, 11));
    assertEquals(new Font("Arial", plain, 20), loader.createFont(",,20", "Arial", plain, 11));
    assertEquals(new Font("Serif", Font.ITALIC, 11),
        loader.createFont("Serif,italic,big", "Arial", plain, 11));
    // A null spec gives a font built only from the three defaults.
    assertEquals(new Font("Dialog", Font.BOLD, 14),
        loader.createFont(null, "Dialog", Font.BOLD, 14));
  }

  @Test
  void labelListsSplitOnTheLabelDelimiterWithLineBreaks() {
    ChartDataLoader loader = new ChartDataLoader();
    BarChart chart = new BarChart();
    loader.setChart(chart);
    Hashtable<String, String> params = new Hashtable<>();
    params.put("samplevalues", "1,2");
    // The doubled backslash puts a literal backslash-n into the parameter, which becomes a real
    // line break. The ";" delimiter keeps "North, East" as one label, and the space after ';' is
    // trimmed away.
    params.put("samplelabels", "North, East; South\\nWest");
    params.put("labeldelimiter", ";");
    loader.setParameters(params);
    assertEquals("North, East", chart.getSampleLabel(0));
    assertEquals("South\nWest", chart.getSampleLabel(1));
    assertArrayEquals(new String[] { "a,b", "c" }, loader.getStringValues("a,b ; c"));
    // After reset the delimiter is the comma again, so the same text splits at the comma instead
    // of at ';'.
    loader.reset();
    assertArrayEquals(new String[] { "a", "b ; c" }, loader.getStringValues("a,b ; c"));
    assertEquals("one\ntwo", ChartDataLoader.convertLineBreaks("one\\ntwo"));
    assertNull(ChartDataLoader.convertLineBreaks(null));
  }

  @Test
  void styleValuesByNameOrNumber() throws Exception {
    ChartDataLoader loader = new ChartDataLoader();
    int[][] styles = new int[1][];
    // Pages.output captures what the call prints. The one-slot array carries the result out of the
    // lambda, which cannot assign a local. Names match regardless of case, a plain number passes
    // through, and an unknown name prints an error and gives 0.
    String out = Pages.output(() -> styles[0] = loader.getStyleValues(
        "circle, Square_Filled, 8, diamond_opaque, blob"));
    assertArrayEquals(new int[] { 0, 5, 8, 7, 0 }, styles[0]);
    assertTrue(out.contains("Invalid style: blob"), out);
    assertNull(loader.getStyleValues(""));
  }

  @Test
  void keyIndexIsTheNumberAfterTheLastUnderscore() {
    // Only the text after the last underscore counts: "url_2_5" gives 5. The result is -1 when
    // there is no underscore, when that text is not a number, or when it is empty.
    assertEquals(5, ChartDataLoader.keyIndex("url_2_5"));
    assertEquals(0, ChartDataLoader.keyIndex("sampleValues_0"));
    assertEquals(-1, ChartDataLoader.keyIndex("label"));
    assertEquals(-1, ChartDataLoader.keyIndex("range_x"));
    assertEquals(-1, ChartDataLoader.keyIndex("range_"));
  }

  @Test
  void plotterGridImageIsFoundUnderTheKeyItWasRegisteredBy() {
    // Uses the extension loader with the plotter type. The image registered under "gridimage" must
    // come back from the chart through the name the chart stores as grid image 0.
    ChartDataLoader loader = new ChartDataLoaderExt();
    loader.setChartType("plotter");
    PlotterChart chart = new PlotterChart();
    loader.setChart(chart);
    Image image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    loader.setImage("gridimage", image);
    assertSame(image, chart.getImage(chart.getGridImage(0)));
  }
}
