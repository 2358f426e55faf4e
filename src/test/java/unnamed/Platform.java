/*
 * Sets up MicroEmulator's MIDP environment once per JVM and lets tests restart the program from a
 * clean state. boot builds an emulator context with a display component that shows no window, J2SE
 * display, fonts and input, resources loaded from the test classpath and platform requests
 * refused. It then initialises the emulator with --rms memory and the default device. setProperty
 * edits the MIDlet's JAD attributes after booting. start cancels the running engine's timer,
 * clears the static state of the program's classes, and creates and starts a new Browser.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots the MIDP platform once, the way MicroEmulator's Headless host does, with record stores in
 * memory; then starts the program as the host would.
 */
final class Platform extends Common {
    /**
     * Set once by boot; being non-null is what makes every later boot call return at once.
     */
    private static Platform platform;

    private Platform(EmulatorContext context) {
        super(context);
    }

    /**
     * Synchronized so that two threads booting together cannot both see null and set up the
     * emulator twice.
     */
    static synchronized void boot() {
        if (platform != null) {
            return;
        }
        platform = new Platform(new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            // The device display is given this context, the same object whose getters return these
            // fields.
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public java.io.InputStream getResourceAsStream(String name) {
                // Resources are looked up through this class, so absolute names such as those
                // under /pages/ resolve against the test classpath.
                return Platform.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Returning false reports every platform request as not handled.
                return false;
            }
        });
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        // The device entry points at the library's default device location, and J2SEDevice is the
        // class the device is built from.
        platform.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    // Sets a MIDlet property, as the host's --propertiesjad file would.
    static void setProperty(String name, String value) {
        boot();
        if (value == null) {
            // A null value removes the attribute instead of storing null.
            platform.jad.getMainAttributes().remove(new java.util.jar.Attributes.Name(name));
        } else {
            platform.jad.getMainAttributes().putValue(name, value);
        }
    }

    // A fresh start of the program: the platform's reset, then startApp.
    static Browser start() {
        boot();
        if (Engine.instance != null) {
            // The old engine's timer is cancelled first, so its scheduled tasks stop before the
            // state they use is cleared.
            Engine.instance.timer.cancel();
        }
        // Every class's static state is cleared before the new Browser is built, so startApp
        // begins from nothing left over by an earlier test.
        Browser.staticSuperCleaningRoutine();
        Core.staticSuperCleaningRoutine();
        Engine.staticSuperCleaningRoutine();
        App.staticSuperCleaningRoutine();
        Emoticons.staticSuperCleaningRoutine();
        Browser browser = new Browser();
        browser.startApp();
        return browser;
    }
}
