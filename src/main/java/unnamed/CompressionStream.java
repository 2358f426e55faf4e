/*
 * Holds the buffers and counters of a stream that a ByteSource processes. readSegment passes this
 * object and a flush mode to source.process. copyToOutput drains the source's pending bytes into
 * output at outputPos, limited by remaining, and updates the counters on both sides. The
 * constructor creates a Stash and keeps no reference to it.
 */
package unnamed;

import multime.MultiME;

public final class CompressionStream {
    public byte[] buffer;
    public int position;
    public int available;
    public long inputCount;
    public byte[] output;
    public int outputPos;
    public int remaining;
    public long bytesCopied;
    public ByteSource source;
    Handler listener;
    public long totalOut;

    public CompressionStream() {
        new Stash();
    }

    public final int readSegment(int flush) {
        return this.source.process(this, flush);
    }

    // Moves as many pending bytes as fit into the output buffer.
    final void copyToOutput() {
        // Copies min(pending, remaining): with pending 10 and remaining 4, it copies 4 bytes,
        // leaving pending 6 and remaining 0.
        int n = source.pending;
        if (n > this.remaining) {
            n = this.remaining;
        }
        if (n == 0) {
            return;
        }
        System.arraycopy(this.source.pendingBuf, this.source.pendingOut, this.output, this.outputPos, n);
        this.outputPos += n;
        this.source.pendingOut += n;
        this.bytesCopied += n;
        this.remaining -= n;
        this.source.pending -= n;
        // Once the pending bytes are drained, the read offset goes back to 0, so the next pending
        // data is read from the start of pendingBuf.
        if (this.source.pending == 0) {
            this.source.pendingOut = 0;
        }
    }

    public static void staticClinitSuperClone(){
        MultiME.classLoaded("aa");
    }
    static{
        MultiME.classLoaded("aa");
    }
    public static void staticSuperCleaningRoutine(){

    }
}
