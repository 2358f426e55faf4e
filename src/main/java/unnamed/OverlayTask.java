package unnamed;

import multime.MultiME;

/**
 * An overlay job: the record store its file goes to, and where and on which channel it reports.
 */
final class OverlayTask {
   final String target;
   final Reporter reporter;
   final int channel;
   /**
    * The only field that can change after construction.
    */
   boolean busy;

   static {
      MultiME.classLoaded("OverlayTask");
   }

   /**
    * Kept as given; nothing here checks them.
    */
   OverlayTask(String target, Reporter reporter, int channel) {
      this.target = target;
      this.reporter = reporter;
      this.channel = channel;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("OverlayTask");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
