package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The emoticon codes that text layout swaps for icons. The icons' art is missing: each is a
 * blank placeholder of the default font's height.
 */
final class Emoticons {
   static Emoticons instance;
   private static final String[] CODES = { ":)", ":(", ";)", ":D", ":P" };
   private final TextItem[] icons = new TextItem[CODES.length];

   static {
      MultiME.classLoaded("Emoticons");
   }

   Emoticons() {
      int size = Engine.fonts[0].getHeight();
      // One blank image is shared by all icons, so each is size by size.
      Graphic blank = new Graphic(Image.createImage(size, size));

      for(int index = 0; index < CODES.length; ++index) {
         this.icons[index] = new TextItem(blank, CODES[index], size, size);
      }
   }

   /**
    * Set by the Engine constructor and cleared by staticSuperCleaningRoutine.
    */
   static boolean isEnabled() {
      return instance != null;
   }

   // Index of the code that starts at pos, or -1.
   final int match(String text, int pos) {
      // The first code in CODES order wins; a pos at or past the end of text gives -1.
      for(int index = 0; index < CODES.length; ++index) {
         if (text.startsWith(CODES[index], pos)) {
            return index;
         }
      }

      return -1;
   }

   final TextItem get(int index) {
      return this.icons[index];
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Emoticons");
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
   }
}
