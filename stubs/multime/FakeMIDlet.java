/*
 * Stand-in for the multime platform's MIDlet base, which is not served anywhere. It is a plain
 * MIDP MIDlet, so MicroEmulator can host the program; notifyDestroyed and getAppProperty come
 * from MIDlet.
 */
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
