/*
 * Starts the MIDlet through Platform.start and checks four things: scrolling limits, what exit
 * saves to record stores, the timer stopping, and a single Engine kept across lifecycle calls
 * until destroyApp. It also checks that the debug property toggles Core.debugMode.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BrowserTest {

    /**
     * Reads the newest record of a store, the one Core.writeRecord replaces when the store already
     * holds records.
     */
    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(rs.getNextRecordID() - 1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void startScrollAndExitSavesState() throws Exception {
        Platform.start();
        Engine engine = Engine.instance;
        assertNotNull(engine);
        App.navigator.path = "/page.txt";
        // UP at offset 0 stays at 0. Two DOWNs and one UP then leave exactly one line height, for
        // example 12 with a 12-pixel font.
        engine.keyPressed(engine.getKeyCode(Canvas.UP));
        assertEquals(0, Engine.stateValue);
        engine.keyPressed(engine.getKeyCode(Canvas.DOWN));
        engine.keyPressed(engine.getKeyCode(Canvas.DOWN));
        engine.keyPressed(engine.getKeyCode(Canvas.UP));
        assertEquals(Engine.fonts[0].getHeight(), Engine.stateValue);
        Browser.exit();
        // Store h1 is expected to hold the scroll offset as a big-endian int, the byte order
        // Core.storeValue writes and readInt expects.
        assertEquals(Engine.fonts[0].getHeight(), new DataInputStream(new ByteArrayInputStream(record("h1"))).readInt());
        assertEquals("/page.txt", new String(record("state"), "UTF-8"));
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException, so reaching
        // the catch shows exit stopped the engine's timer.
        try {
            engine.timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            fail("timer still running");
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void startBuildsOneEngineUntilDestroyed() {
        Browser browser = Platform.start();
        Engine first = Engine.instance;
        browser.startApp();
        assertSame(first, Engine.instance);
        browser.pauseApp();
        browser.startApp();
        assertSame(first, Engine.instance);
        // Only destroyApp lets the next startApp build a new Engine, and a fresh Platform.start
        // builds another.
        browser.destroyApp(false);
        browser.startApp();
        assertNotSame(first, Engine.instance);
        Engine second = Engine.instance;
        Platform.start();
        assertNotSame(second, Engine.instance);
    }

    @Test
    public void debugPropertySetsDebugMode() {
        // The value debug must turn debugMode on, and clearing the property and restarting must
        // turn it off again.
        Platform.setProperty("OM-Campaign", "debug");
        Platform.start();
        assertTrue(Core.debugMode);
        Platform.setProperty("OM-Campaign", null);
        Platform.start();
        assertFalse(Core.debugMode);
    }
}
