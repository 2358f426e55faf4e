/*
 * A group with no title and kind 0 whose children stay sorted from construction on, because the
 * constructor switches sorting on.
 */
package unnamed;

import multime.MultiME;

public final class EmptyGroup extends Group {
   static {
      MultiME.classLoaded("m");
   }

   public final String getTitle() {
      return null;
   }

   public final int getKind() {
      return 0;
   }

   public EmptyGroup() {
      this.setSorted(true);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("m");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
