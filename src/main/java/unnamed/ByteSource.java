package unnamed;

import java.util.zip.Deflater;

import multime.MultiME;

/**
 * Compresses a stream's input (zlib format) and hands the bytes on to its output.
 */
public final class ByteSource {
   int pending;
   byte[] pendingBuf = new byte[4096];
   int pendingOut;
   private final Deflater deflater = new Deflater();

   static {
      MultiME.classLoaded("ByteSource");
   }

   /**
    * Flush 4 finishes the stream, 2 is a sync flush, 0 none. Returns 1 once finished with nothing
    * pending, else 0.
    */
   final int process(CompressionStream stream, int flush) {
      // Drains what an earlier call left pending before the deflater is asked for more.
      stream.copyToOutput();
      long before = this.deflater.getBytesRead();
      this.deflater.setInput(stream.buffer, stream.position, stream.available);
      if (flush == 4) {
         this.deflater.finish();
      }

      // Deflates only while the last block is fully drained and the output has room, so a block
      // that does not fit stays pending for the next call.
      while(this.pending == 0 && stream.remaining > 0) {
         int made = this.deflater.deflate(this.pendingBuf, 0, this.pendingBuf.length, flush == 2 ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
         // Nothing produced means the given input is used up for now.
         if (made == 0) {
            break;
         }

         this.pending = made;
         stream.copyToOutput();
      }

      // What the deflater has not taken is given again on the next call.
      int taken = (int)(this.deflater.getBytesRead() - before);
      stream.position += taken;
      stream.available -= taken;
      stream.inputCount += taken;
      return this.deflater.finished() && this.pending == 0 ? 1 : 0;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ByteSource");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
