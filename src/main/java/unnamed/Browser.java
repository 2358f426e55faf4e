/*
 * Runs the MIDlet lifecycle on top of FakeMIDlet, keeping its state in static fields that exit and
 * the cleanup routine share. On the first start, startApp records the instance and display, turns
 * on debug mode when the "OM-Campaign" property equals "debug", and creates an Engine. A resume
 * after pauseApp, or a repeated start, does nothing more. destroyApp saves engine state and stops
 * its timer.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class Browser extends FakeMIDlet{

    private boolean paused;
    static Browser instance;
    private static boolean started;
    static boolean destroyed;
    static FakeDisplay display;

    /**
     * Needs startApp to have run first, since it calls through the static instance.
     */
    static void exit() {
        instance.destroyApp(false);
        instance.notifyDestroyed();
    }

    protected void pauseApp() {
        paused = true;
    }

    protected void startApp() {
        instance = this;
        display = FakeDisplay.getDisplay(this);
        // Returning from a pause: nothing to set up again.
        if (paused) {
            paused = false;
            return;
        }
        // The started flag is static, so a second start is skipped even on another instance, until
        // destroyApp or the cleanup routine clears it.
        if (started) {
            return;
        }
        started = true;


        if (Core.propertyEquals("OM-Campaign", "debug")) {
            Core.debugMode = true;
        }
        new Engine();
    }

    protected void destroyApp(boolean unconditional) {
        destroyed = true;
        // Runs only once an Engine exists: saves state, stores Engine.stateValue under "h1", and
        // cancels the timer unless Core.timerStopped says it has already stopped.
        if (Engine.instance != null) {
            Core.saveState(true);
            Core.storeValue("h1", Engine.stateValue);
            if (!Core.timerStopped) {
                Engine.instance.timer.cancel();
            }
        }
        // Clearing started lets a later startApp run the full setup again.
        started = false;
    }
    public static void staticClinitSuperClone(){
        MultiME.classLoaded("Browser");
    }
    static{
        MultiME.classLoaded("Browser");
    }
    // Resets the static state so the MIDlet can be started again.
    public static void staticSuperCleaningRoutine(){
        instance = null;
        started = false;
        destroyed = false;
        display = null;
    }
}
