/*
 * Runs loading work on its own thread in one of three modes chosen by the constructor. Without a
 * task it registers the stream set with App.streamManager and opens the path in App.navigator.
 * With a task and a path it downloads into the task's target, reports s=1 with the bare file name
 * on success, then clears the task's busy flag.
 */
package unnamed;

import multime.MultiME;

final class LoaderThread extends Thread {
   private ResourceStreams streams;
   private String path;
   private boolean overlay;
   private boolean download;
   private OverlayTask task;

   static {
      MultiME.classLoaded("f");
   }

   LoaderThread(ResourceStreams streams, String path) {
      this.streams = streams;
      this.path = path;
   }

   LoaderThread(OverlayTask task, String path) {
      this.overlay = true;
      this.download = true;
      this.task = task;
      this.path = path;
   }

   LoaderThread(OverlayTask task) {
      this.overlay = true;
      this.task = task;
   }

   public final void run() {
      if (!this.overlay) {
         App.streamManager.add(this.streams);
         App.navigator.open(this.path);
      } else {
         // The constructor taking only a task leaves download false, so it reaches the else
         // branch and reports s=0 only.
         if (this.overlay && this.download) {
            if (Downloader.download(this.path, this.task.target)) {
               // file name without directories and query
               String name = this.path.substring(this.path.lastIndexOf('/') + 1);
               int query = name.indexOf('?');
               // Requiring query > 0 keeps a name that starts with '?'; for example a/b.png?x=1
               // gives b.png?x=1, then b.png.
               if (query > 0) {
                  name = name.substring(0, query);
               }

               this.task.reporter.report("overlay:" + ResourceStreams.getLabel(60), this.task.channel, "s=1&u=" + name);
            }

            // Busy is cleared whether the download succeeded or not.
            this.task.busy = false;
         } else {
            this.task.reporter.report("overlay:" + ResourceStreams.getLabel(60), this.task.channel, "s=0");
         }

      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("f");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
