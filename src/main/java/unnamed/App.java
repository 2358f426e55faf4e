package unnamed;

import multime.MultiME;

/**
 * The program's sources of resources and its navigator.
 */
final class App {
   // Root of the chain of registered sources; it serves nothing itself.
   static ResourceStreams streamManager = new ResourceStreams(null);
   static Navigator navigator = new Navigator();

   static {
      MultiME.classLoaded("App");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("App");
   }

   /**
    * Puts back the empty root source and a fresh navigator, dropping every registered source and
    * the page shown.
    */
   public static void staticSuperCleaningRoutine() {
      streamManager = new ResourceStreams(null);
      navigator = new Navigator();
   }
}
