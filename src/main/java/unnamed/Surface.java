/*
 * Wraps an LCDUI Graphics so text layouts can draw through it. Clip queries and changes pass
 * straight on to the Graphics. Text and images are drawn with their top-left corner at the given
 * point.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * What text layouts draw on: a Graphics with its clip.
 */
public final class Surface {
   private final Graphics graphics;

   static {
      MultiME.classLoaded("Surface");
   }

   Surface(Graphics graphics) {
      this.graphics = graphics;
   }

   final int getClipX() {
      return this.graphics.getClipX();
   }

   final int getClipY() {
      return this.graphics.getClipY();
   }

   final int getClipWidth() {
      return this.graphics.getClipWidth();
   }

   final int getClipHeight() {
      return this.graphics.getClipHeight();
   }

   final void clipRect(int x, int y, int width, int height) {
      // Narrows the current clip to its intersection with the rectangle, whereas setClip below
      // replaces the clip outright.
      this.graphics.clipRect(x, y, width, height);
   }

   final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   final void drawText(String text, Font font, int x, int y) {
      // The font is set on every call, so the Graphics keeps the last font drawn once the call
      // returns.
      this.graphics.setFont(font);
      this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   final void drawImage(Image image, int x, int y) {
      this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Surface");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
