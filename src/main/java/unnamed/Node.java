/*
 * Base for tree entries: holds a dirty flag and gives no content and no-op attach and detach of
 * graphics, which subclasses can override.
 */
package unnamed;

import multime.MultiME;

public abstract class Node implements Entry {
   boolean dirty;

   static {
      MultiME.classLoaded("l");
   }

   public Content getContent() {
      return null;
   }

   public void attach(Graphic[] graphics) {
   }

   public void detach(Graphic[] graphics) {
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("l");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
