/*
 * Tests how TextLayout breaks text and items into lines, measures them and draws them, using the
 * first engine font of a booted platform. Each layout is created bare with only its width set,
 * then filled with addWrappedText or addItem. It is checked through its line count, per-line
 * widths and terminators, total height, and the offset recorded for each line. Drawing is checked
 * by rendering into a fresh image and counting the pixels that are not white.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextLayoutTest {
    /**
     * Read once for the whole class, after Platform.boot has run.
     */
    private static Font font;

    @BeforeClass
    public static void boot() {
        Platform.boot();
        font = Engine.fonts[0];
    }

    private static TextLayout layout(int width) {
        TextLayout layout = new TextLayout();
        layout.width = width;
        return layout;
    }

    // How many pixels of the image are not white.
    static int inked(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off, so only the colour counts; every pixel except pure
            // white is counted as ink.
            if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void wrapsAtSpacesAndCutsLongWords() {
        // The width is one pixel wider than "one two", so the first line keeps "one two " with its
        // trailing space and "three" moves to the second line.
        TextLayout layout = layout(font.stringWidth("one two") + 1);
        layout.addWrappedText(Engine.fonts, "one two three", (byte) 0, 7);
        assertEquals(2, layout.lines.size());
        assertEquals(font.stringWidth("one two "), layout.getLine(0).getWidth());
        assertEquals(font.stringWidth("three"), layout.getLine(1).getWidth());

        int width = font.stringWidth("abcd") + 1;
        layout = layout(width);
        // The text has no space, so the word must be cut; every piece fits the width, and the
        // widths add up to the whole word, so no character is lost or doubled.
        layout.addWrappedText(Engine.fonts, "abcdefghijklmnop", (byte) 0, 0);
        assertTrue(layout.lines.size() >= 3);
        int total = 0;
        for (int i = 0; i < layout.lines.size(); i++) {
            assertTrue(layout.getLine(i).getWidth() <= width);
            total += layout.getLine(i).getWidth();
        }
        assertEquals(font.stringWidth("abcdefghijklmnop"), total);
    }

    @Test
    public void newlineEndsLineAndControlCharactersAreFiltered() {
        TextLayout layout = layout(1000);
        // The \r is dropped, the \n ends the first line, and the tab is measured as a space.
        layout.addWrappedText(Engine.fonts, "ab\r\ncd\tef", (byte) 0, 3);
        assertEquals(2, layout.lines.size());
        assertEquals('\n', layout.getLine(0).terminator);
        assertEquals(font.stringWidth("ab"), layout.getLine(0).getWidth());
        assertEquals(font.stringWidth("cd ef"), layout.getLine(1).getWidth());
        assertEquals(2 * font.getHeight(), layout.getHeight());
        assertEquals(3, layout.getLineOffset(1));
        assertEquals(-1, layout.getLineOffset(2));
        assertEquals(-1, layout.getLineOffset(-1));
    }

    @Test
    public void emoticonBecomesIconOnlyWhenEnabled() {
        // With no Emoticons instance, ":)" is laid out as plain text.
        Emoticons.instance = null;
        TextLayout layout = layout(1000);
        layout.addWrappedText(Engine.fonts, "a:)b", (byte) 0, 0);
        assertEquals(font.stringWidth("a:)b"), layout.getLine(0).getWidth());

        Emoticons.instance = new Emoticons();
        layout = layout(1000);
        layout.addWrappedText(Engine.fonts, "a:)b", (byte) 0, 0);
        // When enabled, ":)" becomes an icon as wide as the font height, placed between "a" and
        // "b".
        assertEquals(font.stringWidth("a") + font.getHeight() + font.stringWidth("b"), layout.getLine(0).getWidth());
        // Reset so that later tests see plain text again.
        Emoticons.instance = null;
    }

    @Test
    public void itemThatDoesNotFitStartsNewLine() {
        TextLayout layout = layout(50);
        Graphic graphic = new Graphic(Image.createImage(30, 10));
        layout.addItem(graphic, 30, 10, 0);
        layout.addItem(graphic, 30, 12, 5);
        assertEquals(2, layout.lines.size());
        assertEquals('\n', layout.getLine(0).terminator);
        assertEquals(22, layout.getHeight());
        assertEquals(5, layout.getLineOffset(1));
    }

    @Test
    public void drawsTextAndScrollsLinesOut() {
        TextLayout layout = layout(200);
        layout.addWrappedText(Engine.fonts, "MMMM\n", (byte) 0, 0);
        int height = font.getHeight();
        Image image = Image.createImage(200, height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        // With scroll 0 the text line lies inside the drawn area, so pixels are inked.
        layout.draw(Engine.fonts, new Surface(g), 0, 0, 200, height, 0);
        assertTrue(inked(image) > 0);

        image = Image.createImage(200, height);
        g = image.getGraphics();
        g.setColor(0);
        // Scrolled by one font height, the text line moves above the image, so nothing is inked.
        layout.draw(Engine.fonts, new Surface(g), 0, 0, 200, height, height);
        assertEquals(0, inked(image));
    }
}
