/*
 * Holds one laid-out piece: text with a style and font index, or a graphic with its size. Width
 * and height start at -1 and only the graphic constructor sets them, narrowing the given ints to
 * short.
 */
package unnamed;

import multime.MultiME;

public final class TextItem {
   public String text;
   public Graphic graphic;
   short width = -1;
   short height = -1;
   public byte fontIndex;
   public byte style;

   static {
      MultiME.classLoaded("h");
   }

   TextItem() {
      this.style = 0;
      this.fontIndex = 0;
   }

   TextItem(String text, byte style, byte fontIndex) {
      this.text = text;
      this.style = style;
      this.fontIndex = fontIndex;
   }

   public TextItem(Graphic graphic, String text, int width, int height) {
      this.graphic = graphic;
      this.text = text;
      this.width = (short)width;
      this.height = (short)height;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("h");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
