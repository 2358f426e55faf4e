/*
 * Tests page loading: a loader thread that reads a named resource from the /pages/ classpath
 * folder into the navigator, and the PumpStream that serves one resource by name. Before every
 * test the program is restarted and a ResourceStreams source for /pages/ is registered. request
 * builds a stream from a slot array that carries the name, plus a hash of that name computed by
 * ResourceStreams. readAll drains a stream one byte at a time into characters.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PagesTest {

    @Before
    public void start() {
        Platform.start();
        App.streamManager.add(new ResourceStreams("/pages/"));
    }

    private static PumpStream request(String name) {
        // Only the name slot is filled; every other slot stays null, and the int array stays all
        // zero.
        Object[] slots = new Object[91];
        slots[53] = name;
        return new PumpStream(slots, new int[47], ResourceStreams.hashName(name, null));
    }

    private static String readAll(PumpStream stream) throws IOException {
        StringBuffer text = new StringBuffer();
        int ch;
        while ((ch = stream.read()) != -1) {
            // Each byte is widened straight to a char, so the text matches only for single-byte
            // characters.
            text.append((char) ch);
        }
        return text.toString();
    }

    @Test
    public void loaderOpensPageOnTheScreen() throws Exception {
        // Clearing App's static state again means the page asserted below can only have come from
        // this loader.
        App.staticSuperCleaningRoutine();
        LoaderThread loader = new LoaderThread(new ResourceStreams("/pages/"), "hello.txt");
        loader.start();
        // The join waits at most five seconds, so a loader that never finishes makes the
        // assertions fail instead of hanging the test.
        loader.join(5000);
        TextLayout page = App.navigator.page;
        assertNotNull(page);
        assertEquals("hello.txt", App.navigator.path);
        assertEquals(3, page.lines.size());
        // The file's first line break is kept as the terminator of the first laid-out line.
        assertEquals('\n', page.getLine(0).terminator);
        Engine engine = Engine.instance;
        Image screen = Image.createImage(engine.getWidth(), engine.getHeight());
        engine.paint(screen.getGraphics());
        // The engine is painted onto an offscreen image the size of the screen; any non-white
        // pixel shows that the page was drawn.
        assertTrue(TextLayoutTest.inked(screen) > 0);
    }

    @Test
    public void missingPageKeepsShownPage() {
        App.navigator.open("hello.txt");
        TextLayout shown = App.navigator.page;
        // Opening a name that does not exist must leave both the shown page and its path
        // unchanged.
        App.navigator.open("missing.txt");
        assertSame(shown, App.navigator.page);
        assertEquals("hello.txt", App.navigator.path);
    }

    @Test(timeout = 10000)
    public void streamReadsResourceThenEnd() throws Exception {
        PumpStream stream = request("other.txt");
        // A zero-length read returns 0, not -1, even before any data has been read.
        assertEquals(0, stream.read(new byte[1], 0, 0));
        assertEquals("other", readAll(stream));
        assertEquals(-1, stream.read());
        // After the end is reached, the count equals the five bytes of "other" that were read.
        assertEquals(5, stream.getCount());
        assertEquals(1, stream.getPriority());
        ResourceStreams source = stream.getSource();
        assertTrue(source.isReady());
        // Closing the stream releases it and its source, and neither reports ready afterwards.
        stream.close();
        assertFalse(source.isReady());
        assertFalse(stream.isReady());
        assertTrue(stream.isReleased());
    }

    @Test
    public void unknownNameFailsWith404() {
        PumpStream stream = request("missing.txt");
        try {
            stream.read();
            fail("read a missing resource");
        } catch (IOException e) {
            assertEquals(404, stream.getErrorCode());
        }
    }

    @Test
    public void attachReadsAnotherNameAtMostThreeTimes() throws Exception {
        PumpStream stream = request("hello.txt");
        assertTrue(stream.attach("other.txt"));
        assertEquals("other", readAll(stream));
        assertTrue(stream.attach("a"));
        assertTrue(stream.attach("b"));
        // The first three attach calls succeed, whatever the name, and the fourth is refused.
        assertFalse(stream.attach("c"));
    }
}
