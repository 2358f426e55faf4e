/*
 * Exposes the protected buffer and count of ByteArrayOutputStream, so callers can work on the
 * backing array in place.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import multime.MultiME;

final class OpenByteArrayOutputStream extends ByteArrayOutputStream{
    /**
     * Sets the valid length directly, for example to truncate.
     */
    final void setCount(int n) {
        this.count = n;
    }
    OpenByteArrayOutputStream() {
    }
    OpenByteArrayOutputStream(int n) {
        super(n);
    }
    // Exposes the internal buffer without copying it.
    final byte[] getBuffer() {
        return this.buf;
    }
    public static void staticClinitSuperClone(){
        MultiME.classLoaded("Z");
    }
    static{
        MultiME.classLoaded("Z");
    }
    public static void staticSuperCleaningRoutine(){

    }
}
