/*
 * An InputStream whose reads are filled by another party: read publishes a buffer, offset and
 * length, wakes the ResourceStreams side and lets the current source pump it, then waits until
 * complete, fail or setEof changes the state. Streams also form a singly linked list through next.
 * The slot and flag arrays come from the creator, flag 46 holds a mark, and attach can retarget
 * the stream up to three times.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import multime.MultiME;

final class PumpStream extends InputStream {
   private ResourceStreams source;
   private PumpStream next;
   private Object[] slots;
   private int[] flags;
   private Hashtable table;
   private int sourceIndex;
   private boolean failed;
   private int status;
   private int count;
   private boolean eof;
   private int errorCode;
   private byte[] buffer;
   private int offset;
   private int length;
   private int hash;
   private int attempts = 0;
   private byte[] oneByte = new byte[1];

   static {
      MultiME.classLoaded("e");
   }

   /**
    * isReleased tests slots, so after this call the stream counts as released.
    */
   final void release() {
      this.slots = null;
      this.flags = null;
   }

   final void clearSource() {
      this.source = null;
   }

   PumpStream() {
   }

   /**
    * The Hashtable in values[9] moves to this stream: the slot is cleared after it is taken, and
    * the mark flag is reset.
    */
   PumpStream(Object[] values, int[] states, int hash) {
      this.slots = values;
      this.flags = states;
      this.hash = hash;
      states[46] = 0;
      this.table = (Hashtable)values[9];
      values[9] = null;
   }

   public final int getErrorCode() {
      return this.errorCode;
   }

   public final boolean isFailed() {
      return this.failed;
   }

   final int getHash() {
      return this.hash;
   }

   final ResourceStreams getSource() {
      return this.source;
   }

   final void setSource(ResourceStreams streams, int index) {
      this.source = streams;
      this.sourceIndex = index;
   }

   final void setNext(PumpStream stream) {
      this.next = stream;
   }

   final PumpStream getNext() {
      return this.next;
   }

   /**
    * Returns the new head: removing the head returns the rest of the list, otherwise this stays
    * the head; a stream not in the list leaves it unchanged.
    */
   final PumpStream unlink(PumpStream stream) {
      if (stream == this) {
         PumpStream rest = this.next;
         this.next = null;
         return rest;
      } else {
         PumpStream current = this;

         while(current.next != null) {
            if (current.next == stream) {
               current.next = stream.next;
               stream.next = null;
               break;
            }

            current = current.next;
         }

         return this;
      }
   }

   final int getPriority() {
      return this.sourceIndex;
   }

   final Object[] getSlots() {
      return this.slots;
   }

   final int[] getFlags() {
      return this.flags;
   }

   /**
    * With clear false the table is returned and also kept here.
    */
   final Hashtable takeTable(boolean clear) {
      Hashtable result = this.table;
      if (clear) {
         this.table = null;
      }

      return result;
   }

   public final void close() {
      ResourceStreams.closeStream(this, false);
   }

   /**
    * Publishes off, len and bytes, then loops until complete clears the buffer. A completion of
    * zero bytes when len is nonzero restarts the request; a len of zero returns 0.
    */
   public final int read(byte[] bytes, int off, int len) throws IOException {
      // a pass that delivers nothing starts the request again
      while(true) {
         this.offset = off;
         this.length = len;
         this.buffer = bytes;
         ResourceStreams.wake(this);

         while(true) {
            // A failure after setEof reads as end of stream (-1); any other failure throws
            // IOException.
            if (this.failed) {
               if (this.eof) {
                  return -1;
               }

               throw new IOException();
            }

            ResourceStreams current = this.source;
            if (current != null) {
               current.pump(this);
            }

            // A buffer that is still set means no completion yet, so wait with a limit of 1000 and
            // check again.
            if (this.buffer != null) {
               ResourceStreams.waitFor(this, 1000);
            } else {
               // complete stored the bytes delivered; for example 5 returns 5, while 0 for a
               // nonzero request breaks out and publishes the request again.
               if (this.length != 0 || len == 0) {
                  return this.length;
               }

               break;
            }
         }
      }
   }

   /**
    * Synchronized so notifyAll is allowed; the cleared buffer is what read polls for.
    */
   final synchronized void complete(int read) {
      this.length = read;
      this.buffer = null;
      this.notifyAll();
   }

   final int getLength() {
      return this.length;
   }

   final byte[] getBuffer() {
      return this.buffer;
   }

   final void addCount(int amount) {
      this.count += amount;
   }

   final void setEof() {
      this.eof = true;
      ResourceStreams.wake(this);
   }

   final int getOffset() {
      return this.offset;
   }

   final boolean isReleased() {
      return this.slots == null;
   }

   final boolean isMarked() {
      return this.flags[46] != 0;
   }

   final void mark() {
      this.flags[46] = 1;
   }

   public final int read() throws IOException {
      // Masking with 255 returns the byte as 0 to 255, keeping -1 for end of stream.
      return this.read(this.oneByte, 0, 1) < 0 ? -1 : this.oneByte[0] & 255;
   }

   final void fail(int code) {
      this.failed = true;
      this.errorCode = code;
      ResourceStreams.wake(this);
   }

   final void setStatus(int value) {
      this.status = value;
   }

   final int getStatus() {
      return this.status;
   }

   public final int getCount() {
      return this.count;
   }

   public final boolean isReady() {
      return this.source == null ? false : this.source.isReady();
   }

   final ResourceStreams getHandlerChild() {
      return this.source.getChild();
   }

   // Points the stream at another resource; allowed at most three times.
   final boolean attach(String name) {
      if (this.attempts >= 3) {
         return false;
      }

      ++this.attempts;
      this.hash = ResourceStreams.hashName(name, null);
      this.source = null;
      // Only the first retarget copies slot 53 into slot 90, so slot 90 keeps the name from before
      // any attach.
      if (this.attempts == 1) {
         this.slots[90] = this.slots[53];
      }

      this.slots[53] = name;
      this.flags[46] = 0;
      return true;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("e");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
