package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStoreException;

import multime.MultiME;

/**
 * Downloads a file into a record store.
 */
final class Downloader {
   static {
      MultiME.classLoaded("Downloader");
   }

   // True when the file at url is stored as the one record of store target.
   static boolean download(String url, String target) {
      InputStream in = null;
      try {
         in = Connector.openInputStream(url);
         OpenByteArrayOutputStream data = new OpenByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int read;
         // The whole file is held in memory before the single write.
         while((read = in.read(chunk)) != -1) {
            data.write(chunk, 0, read);
         }

         // The buffer may be longer than the data; size bounds what is stored.
         Core.writeRecord(target, data.getBuffer(), data.size());
         return true;
      } catch (IOException e) {
         return false;
      } catch (RecordStoreException e) {
         return false;
      } finally {
         // Runs on every path; a null stream from a failed open is skipped.
         ResourceStreams.closeStream(in);
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Downloader");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
