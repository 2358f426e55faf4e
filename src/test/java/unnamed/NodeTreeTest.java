/*
 * Checks Group behaviour through EmptyGroup and a test Node subclass with a fixed title. Children
 * stay sorted by title with untitled ones first, and turning sorting on reorders earlier children
 * while keeping equal titles in their order. Lookup and removal go by object identity, not by
 * equal titles.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeTreeTest {

    private static final class Page extends Node {
        private final String title;

        Page(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private static String titles(Group group) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < group.children.size(); i++) {
            result.append(group.getChild(i).getTitle()).append(' ');
        }
        return result.toString();
    }

    @Test
    public void emptyGroupKeepsChildrenSortedByTitle() {
        EmptyGroup group = new EmptyGroup();
        group.addChild(new Page("b"));
        group.addChild(new Page("a"));
        group.addChild(new EmptyGroup());
        group.addChild(new Page("c"));
        // The EmptyGroup child prints as null, having no title, and untitled entries sort before
        // all titled ones.
        assertEquals("null a b c ", titles(group));
    }

    @Test
    public void settingSortedSortsChildrenAddedBefore() {
        EmptyGroup group = new EmptyGroup();
        group.setSorted(false);
        Page first = new Page("x");
        group.addChild(first);
        group.addChild(new Page("m"));
        Page twin = new Page("x");
        group.addChild(twin);
        assertEquals("x m x ", titles(group));
        group.setSorted(true);
        // The two x pages keep the order they were added in, which the identity checks below
        // confirm.
        assertEquals("m x x ", titles(group));
        assertSame(first, group.getChild(1));
        assertSame(twin, group.getChild(2));
    }

    @Test
    public void findsAndRemovesTheVeryChild() {
        EmptyGroup group = new EmptyGroup();
        Page page = new Page("p");
        group.addChild(page);
        assertTrue(group.hasChild(page));
        // A page with the same title is still a different object, so it is neither found nor
        // removed, and the group keeps the original.
        assertFalse(group.hasChild(new Page("p")));
        assertFalse(group.removeChild(new Page("p")));
        assertTrue(group.removeChild(page));
        assertFalse(group.hasChild(page));
        assertEquals(0, group.children.size());
    }
}
