/*
 * Checks that ConfigNode's format and load invert each other. A node with a string value, a child
 * and a two-entry list formats to text that loads back and formats the same. A line holding two
 * formatted nodes loads the first and keeps the second among root's children. A line cut before
 * its last separator loads a node that is not ready.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.ConnectedApplet.SEP;
import static unnamed.ConnectedApplet.s;

import org.junit.Test;

/** The structured node's text form, as isWaitingCommand writes it and runServerCommand reads it. */
public class ConfigNodeTest {

    private final ConfigNode root = new ConfigNode(StringTable.valueOf("", 86));
    private final String prefix = s(2843) + SEP;

    private ConfigNode node(String value) {
        ConfigNode node = root.child(s(8620));
        node.put(s(656), value);
        ConfigNode child = node.child(s(21961));
        child.putValue(s(4707), "a");
        child.putValue(s(4707), "b");
        node.put(s(21961), child);
        return node;
    }

    @Test
    public void nodeWithChildAndListSurvivesFormatThenLoad() {
        // The value holds the separator itself, a NUL and \001, so the round trip is checked on
        // text that also contains the line's own field marks.
        String value = "x" + SEP + "\0\001" + SEP.charAt(0) + "0\001";
        String text = root.format(node(value));
        // load is given the offset just past the s(2843) prefix and its separator, where the
        // node's text starts.
        ConfigNode loaded = root.load(prefix + text, prefix.length());
        assertEquals(text, root.format(loaded));
        assertEquals(value, loaded.getString(s(656)));
        assertEquals(2, loaded.get(s(21961)).getList(s(4707)).size());
    }

    @Test
    public void furtherNodesOfALineAreKeptAsChildren() {
        String line = prefix + root.format(node("1")) + SEP + root.format(node("2"));
        assertEquals("1", root.load(line, prefix.length()).getString(s(656)));
        assertEquals("2", ((ConfigNode) root.children().elementAt(0)).getString(s(656)));
    }

    @Test
    public void lineCutShortLoadsANodeNotReady() {
        String text = root.format(node("1"));
        assertFalse(root.load(text.substring(0, text.lastIndexOf(SEP)), 0).isReady());
    }
}
