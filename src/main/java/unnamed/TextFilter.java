package unnamed;

import multime.MultiME;

/**
 * Cleans text before layout: drops carriage returns and turns other control characters but the
 * line feed into spaces.
 */
final class TextFilter {
   static {
      MultiME.classLoaded("TextFilter");
   }

   static String apply(String text) {
      StringBuffer result = new StringBuffer(text.length());

      for(int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         if (ch != '\r') {
            // Every char below space but line feed, tab included, becomes one space; with \r
            // dropped, CRLF becomes LF.
            result.append(ch < ' ' && ch != '\n' ? ' ' : ch);
         }
      }

      return result.toString();
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("TextFilter");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
