/*
 * Loads a page by path and turns it into a laid-out page for Engine to draw. open reads the whole
 * stream into memory, decodes it as UTF-8 and wraps it to the screen width. Only after all of that
 * succeeds are page and path replaced, so a failed read leaves both as they were.
 */
package unnamed;

import java.io.IOException;

import multime.MultiME;

/**
 * Opens pages: reads a path through a PumpStream and lays its text out for the screen.
 */
final class Navigator {
   String path;
   TextLayout page;

   static {
      MultiME.classLoaded("Navigator");
   }

   /**
    * On an IOException the page shown stays.
    */
   final void open(String path) {
      Object[] slots = new Object[91];
      // ResourceStreams.wake reads slot 53 as the name to find in the chain of sources.
      slots[53] = path;
      PumpStream stream = new PumpStream(slots, new int[47], ResourceStreams.hashName(path, null));
      try {
         OpenByteArrayOutputStream data = new OpenByteArrayOutputStream();
         byte[] chunk = new byte[512];
         int read;
         while((read = stream.read(chunk, 0, chunk.length)) != -1) {
            data.write(chunk, 0, read);
         }

         TextLayout layout = new TextLayout();
         // Engine.instance must already exist, since the layout width comes from it.
         layout.width = Engine.instance.getWidth();
         layout.addWrappedText(Engine.fonts, new String(data.getBuffer(), 0, data.size(), "UTF-8"), (byte)0, 0);
         this.page = layout;
         this.path = path;
      } catch (IOException e) {
      } finally {
         stream.close();
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Navigator");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
