package unnamed;

import multime.MultiME;

/**
 * Made by every compression stream, which keeps nothing of it.
 */
final class Stash {
   static {
      MultiME.classLoaded("Stash");
   }

   /**
    * Constructing one has no effect beyond loading the class.
    */
   Stash() {
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Stash");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
