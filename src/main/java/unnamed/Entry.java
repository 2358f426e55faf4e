package unnamed;

/**
 * A tree entry known by its title; Group sorts its children by it.
 */
interface Entry {
   /**
    * May return null; such entries sort before titled ones.
    */
   String getTitle();
}
