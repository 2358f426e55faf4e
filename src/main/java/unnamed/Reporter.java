/*
 * Writes one status line to standard output: name, channel and data, separated by single spaces.
 */
package unnamed;

import multime.MultiME;

/**
 * Prints status reports, one line each.
 */
class Reporter {
   static {
      MultiME.classLoaded("Reporter");
   }

   void report(String name, int channel, String data) {
      System.out.println(name + " " + channel + " " + data);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Reporter");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
