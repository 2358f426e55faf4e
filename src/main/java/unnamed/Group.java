/*
 * Keeps child nodes in a Vector and re-sorts them through Vectors.sort whenever sorting is
 * switched on or, while the sorted flag is set, a child is added.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public abstract class Group extends Node {
   public boolean sorted = false;
   final Vector children = new Vector();

   static {
      MultiME.classLoaded("k");
   }

   /**
    * Turning sorting off keeps the current order; turning it on sorts the existing children at
    * once.
    */
   public final void setSorted(boolean sorted) {
      this.sorted = sorted;
      if (this.sorted) {
         Vectors.sort(this.children);
      }

   }

   public final Node getChild(int index) {
      return (Node)this.children.elementAt(index);
   }

   final void addChild(Node child) {
      this.children.addElement(child);
      if (this.sorted) {
         Vectors.sort(this.children);
      }

   }

   final boolean hasChild(Node child) {
      return -1 != Vectors.indexOf(this.children, child);
   }

   /**
    * Vector.removeElement drops only the first equal entry and reports whether one was found.
    */
   final boolean removeChild(Node child) {
      return this.children.removeElement(child);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("k");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
