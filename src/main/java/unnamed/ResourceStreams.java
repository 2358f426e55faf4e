package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import multime.MultiME;

/**
 * A source of resources in a chain of registered sources, and the pump that fills PumpStream
 * reads from the source each stream is bound to.
 */
final class ResourceStreams {
   private final String base;
   /**
    * Next source in the chain; add appends at the end, so earlier sources win lookups.
    */
   private ResourceStreams child;
   // Head of the chain of streams open on this source, and what was opened for each.
   private PumpStream streams;
   private final Hashtable inputs = new Hashtable();

   static {
      MultiME.classLoaded("ResourceStreams");
   }

   /**
    * Serves the program's own resources under base; a null base serves nothing.
    */
   ResourceStreams(String base) {
      this.base = base;
   }

   /**
    * Walks to the tail first, so the order of registration is the order of lookup.
    */
   final void add(ResourceStreams source) {
      ResourceStreams last = this;
      while(last.child != null) {
         last = last.child;
      }

      last.child = source;
   }

   final ResourceStreams getChild() {
      return this.child;
   }

   final boolean isReady() {
      return this.streams != null;
   }

   private InputStream open(String name) {
      // Base and name are joined as given, with no separator added.
      return this.base == null ? null : this.getClass().getResourceAsStream(this.base + name);
   }

   /**
    * Binds an unbound stream to the first source in the chain that holds its name (slot 53), or
    * fails it with 404; then wakes its reader.
    */
   static void wake(PumpStream stream) {
      synchronized(ResourceStreams.class) {
         // Only a stream that is unbound, still open, not failed and not yet marked is looked up,
         // so waking it twice binds it once.
         if (stream.getSource() == null && !stream.isReleased() && !stream.isFailed() && !stream.isMarked()) {
            String name = (String)stream.getSlots()[53];
            // Counts the sources tried, root included, and is kept with the binding.
            int index = 0;

            for(ResourceStreams source = App.streamManager; source != null; source = source.child) {
               InputStream in = source.open(name);
               if (in != null) {
                  // An input already opened for this stream is closed before it is replaced.
                  closeStream((InputStream)source.inputs.put(stream, in));
                  // Unlinks the stream from this source's chain first, so it appears once, then
                  // puts it at the head.
                  stream.setNext(source.streams == null ? null : source.streams.unlink(stream));
                  source.streams = stream;
                  stream.setSource(source, index);
                  stream.mark();
                  break;
               }

               ++index;
            }

            // 404 when no source in the chain holds the name.
            if (stream.getSource() == null) {
               stream.fail(404);
            }
         }
      }

      // Woken on every call, bound or not, so a waiting reader rechecks its state.
      synchronized(stream) {
         stream.notifyAll();
      }
   }

   // Fills the stream's pending read from what was opened for it.
   final void pump(PumpStream stream) {
      InputStream in = (InputStream)this.inputs.get(stream);
      try {
         int read = in.read(stream.getBuffer(), stream.getOffset(), stream.getLength());
         // End of data sets eof and failure code 0, telling it apart from the -1 of an
         // IOException.
         if (read < 0) {
            stream.setEof();
            stream.fail(0);
         } else {
            stream.addCount(read);
            stream.complete(read);
         }
      } catch (IOException e) {
         stream.fail(-1);
      }
   }

   static void waitFor(PumpStream stream, int ms) {
      synchronized(stream) {
         // Waits only while a read is pending and not failed; a ms of 0 waits until notified.
         if (stream.getBuffer() != null && !stream.isFailed()) {
            try {
               stream.wait(ms);
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /**
    * Unbinds under the class lock, then fails the stream outside it when asked.
    */
   static void closeStream(PumpStream stream, boolean failed) {
      synchronized(ResourceStreams.class) {
         ResourceStreams source = stream.getSource();
         if (source != null) {
            source.streams = source.streams.unlink(stream);
            closeStream((InputStream)source.inputs.remove(stream));
            stream.clearSource();
         }

         stream.release();
      }

      if (failed) {
         stream.fail(-1);
      }
   }

   static void closeStream(InputStream in) {
      if (in != null) {
         try {
            in.close();
         } catch (IOException e) {
         }
      }
   }

   static int hashName(String name, String base) {
      // A null base hashes the name alone.
      return (base == null ? name : base + name).hashCode();
   }

   static DataInputStream openResource(int id) {
      // Resources are named by their decimal id at the root.
      return new DataInputStream(ResourceStreams.class.getResourceAsStream("/" + id));
   }

   // The program's own strings are kept out of this code: a label is known by its number alone.
   static String getLabel(int index) {
      return String.valueOf(index);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ResourceStreams");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
