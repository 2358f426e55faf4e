package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Vector helpers for the node tree.
 */
final class Vectors {
   static {
      MultiME.classLoaded("Vectors");
   }

   /**
    * Orders Entry elements by title, an entry without title first; equal titles keep their order.
    */
   static void sort(Vector entries) {
      // Insertion sort: stable and in place, quadratic in the worst case.
      int size = entries.size();

      for(int index = 1; index < size; ++index) {
         Entry entry = (Entry)entries.elementAt(index);
         int place = index;

         // Strictly greater, so equal titles never pass each other.
         while(place > 0 && compare((Entry)entries.elementAt(place - 1), entry) > 0) {
            entries.setElementAt(entries.elementAt(place - 1), place);
            --place;
         }

         entries.setElementAt(entry, place);
      }
   }

   private static int compare(Entry first, Entry second) {
      String a = first.getTitle();
      String b = second.getTitle();
      if (a == null) {
         return b == null ? 0 : -1;
      } else {
         // compareTo orders by char value, so upper case sorts before lower case.
         return b == null ? 1 : a.compareTo(b);
      }
   }

   // Index of the very object, not of an equal one; -1 when absent.
   static int indexOf(Vector vector, Object item) {
      int size = vector.size();

      for(int index = 0; index < size; ++index) {
         if (vector.elementAt(index) == item) {
            return index;
         }
      }

      return -1;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Vectors");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
