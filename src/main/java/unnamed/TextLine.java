package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

/**
 * One laid out line: its items left to right, as wide as they are together and as high as the
 * tallest.
 */
public final class TextLine {
   public int offset;
   public char terminator;
   public int height;
   private int width;
   private final Vector items = new Vector();

   static {
      MultiME.classLoaded("TextLine");
   }

   // A null font means the item has its own size (a graphic).
   final void add(TextItem item, Font font) {
      this.items.addElement(item);
      // Width sums the items, height keeps the tallest: items 10 and 14 high give 14.
      this.width += font == null ? item.width : font.stringWidth(item.text);
      int itemHeight = font == null ? item.height : font.getHeight();
      if (itemHeight > this.height) {
         this.height = itemHeight;
      }
   }

   public final int getWidth() {
      return this.width;
   }

   final void draw(Font[] fonts, int x, int y, Surface surface) {
      int size = this.items.size();

      for(int index = 0; index < size; ++index) {
         TextItem item = (TextItem)this.items.elementAt(index);
         if (item.graphic != null) {
            item.graphic.draw(surface, x, y);
            // Graphics advance by their stored width, not by the image's.
            x += item.width;
         } else {
            // The font at the item's index must be the one given to add, or drawn widths differ
            // from the stored width.
            Font font = fonts[item.fontIndex];
            surface.drawText(item.text, font, x, y);
            x += font.stringWidth(item.text);
         }
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("TextLine");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
