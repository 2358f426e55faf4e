/*
 * Stand-in for the multime platform, which is not served anywhere. The platform notes each loaded
 * class so it can reset it on restart; this stand-in has nothing to reset and does nothing.
 */
package multime;

public final class MultiME {
    private MultiME() {
    }

    public static void classLoaded(String name) {
    }
}
