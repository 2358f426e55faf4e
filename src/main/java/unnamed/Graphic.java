/*
 * Wraps an LCDUI image so a text line can draw it among text items, with the image's top-left
 * corner at the given point.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * An image placed among text.
 */
public final class Graphic {
   private final Image image;

   static {
      MultiME.classLoaded("Graphic");
   }

   Graphic(Image image) {
      this.image = image;
   }

   final void draw(Surface surface, int x, int y) {
      surface.drawImage(this.image, x, y);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Graphic");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
