package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A structured protocol node: a type and an ordered list of keyed entries, each a string or a child
 * node; a key given more than once makes a list. The applet's root node (rootNode) also writes and
 * reads the text form: tokens joined by the protocol separator, a node being its type, its entry
 * count, then per entry the key, 's' and the string, or 'n' and the child node. Inside a token the
 * separator's first character, NUL and 0x01 are escaped with a leading 0x01 (see
 * ChatApplet.unescapeNulls), so any string survives format and load.
 */
public class ConfigNode {

    String type;
    /**
     * keys and values run in parallel: entry i is keys[i] with values[i], and a key may appear
     * more than once.
     */
    private Vector keys = new Vector();
    private Vector values = new Vector();
    // false when load ran out of text before the end of this node
    private boolean complete = true;

    // root only: the nodes after the first in the last line loaded, and the session's start
    private Vector followingNodes = new Vector();
    /**
     * Set at creation, so a root has a start time before any session id arrives.
     */
    private long sessionStart = System.currentTimeMillis();

    public ConfigNode(String type) {
        this.type = type;
    }

    public ConfigNode child(String type) {
        return new ConfigNode(type);
    }

    public boolean is(String type) {
        return this.type.equals(type);
    }

    Object value(Object key) {
        int i = keys.indexOf(key);
        // The first entry under a key is returned; the later ones only through getList.
        return i < 0 ? null : values.elementAt(i);
    }

    public void put(String key, Object value) {
        // Replaces the first entry under the key and leaves any later ones.
        int i = keys.indexOf(key);
        if (i < 0) {
            keys.addElement(key);
            values.addElement(value);
        } else
            values.setElementAt(value, i);
    }

    // Adds one more entry under the key, so that getList returns them all.
    public void putValue(String key, Object value) {
        keys.addElement(key);
        values.addElement(value);
    }

    public void setInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void setLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    // An entry under the key, or the node's own type: the detail nodes go to CommandFrame.loadNode
    // with their kind as their type.
    public boolean hasKey(Object key) {
        return keys.contains(key) || type.equals(key);
    }

    public boolean hasValue(String key, String value) {
        // False when the entry is missing; value must not be null.
        return value.equals(getString(key));
    }

    public ConfigNode get(Object key) {
        Object object = value(key);
        return object instanceof ConfigNode ? (ConfigNode) object : null;
    }

    public String getString(String key) {
        Object object = value(key);
        return object == null ? null : object.toString();
    }

    public String getStringOr(String key, String fallback) {
        String s = getString(key);
        return s == null ? fallback : s;
    }

    public int getInt(String key) {
        // Throws NumberFormatException when the entry is missing or is not a number; getShort does
        // the same.
        return Integer.parseInt(getString(key));
    }

    public short getShort(String key) {
        return Short.parseShort(getString(key));
    }

    public boolean getBoolean(String key) {
        // A missing entry, or any text but "true" in any case, gives false.
        return Boolean.valueOf(getString(key)).booleanValue();
    }

    public Vector getList(String key) {
        Vector list = new Vector();
        for (int i = 0; i < keys.size(); i++)
            if (keys.elementAt(i).equals(key))
                list.addElement(values.elementAt(i));
        return list;
    }

    public Hashtable toTable(ConfigNode node) {
        Hashtable table = new Hashtable();
        // Filled from the end, so for a repeated key the table keeps the first entry. The table is
        // built from the node passed in.
        for (int i = node.keys.size() - 1; i >= 0; i--)
            table.put(node.keys.elementAt(i), node.values.elementAt(i));
        return table;
    }

    // The entries by position, for Settings.load, which visits them all in order.
    int size() {
        return keys.size();
    }

    String keyAt(int index) {
        return (String) keys.elementAt(index);
    }

    Object valueAt(int index) {
        return values.elementAt(index);
    }

    public boolean isReady() {
        return complete;
    }

    public String describe() {
        return format(this);
    }

    // A new session id came: its session starts now.
    public void setSessionId(String sessionId) {
        // The id itself is not kept, only the time it came.
        this.sessionStart = System.currentTimeMillis();
    }

    // Start of the current session (when its id came), in ms.
    public String getTimestamp() {
        return String.valueOf(sessionStart);
    }

    public Vector children() {
        return followingNodes;
    }

    public String format(ConfigNode node) {
        StringBuffer text = new StringBuffer();
        write(node, text);
        return text.toString();
    }

    private static void write(ConfigNode node, StringBuffer text) {
        String sep = ChatApplet.separator;
        // Example: with the separator "|", a node x holding the one entry k = v writes x|1|k|s|v.
        // A child node is written inline after its 'n'.
        text.append(escape(node.type)).append(sep).append(node.keys.size());
        for (int i = 0; i < node.keys.size(); i++) {
            Object value = node.values.elementAt(i);
            text.append(sep).append(escape(node.keys.elementAt(i).toString())).append(sep);
            if (value instanceof ConfigNode) {
                text.append('n').append(sep);
                write((ConfigNode) value, text);
            } else
                text.append('s').append(sep).append(escape(String.valueOf(value)));
        }
    }

    private static String escape(String s) {
        char lead = ChatApplet.separator.charAt(0);
        StringBuffer out = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // NUL becomes 0x01 followed by '0', so the text never carries a raw NUL.
            if (c == '\0') {
                out.append('\001').append('0');
            } else {
                // Only the separator's first character needs escaping: once it is escaped, no
                // whole separator can start at that place.
                if (c == '\001' || c == lead)
                    out.append('\001');
                out.append(c);
            }
        }
        return out.toString();
    }

    // Reads the nodes of one line from the offset on: the first is returned, any further ones are
    // kept for children().
    public ConfigNode load(String s, int offset) {
        Vector tokens = new Vector();
        String sep = ChatApplet.separator;
        int start = offset;
        for (int i = offset; i < s.length(); i++) {
            // An escape byte skips the next character, so an escaped separator character never
            // splits a token.
            if (s.charAt(i) == '\001')
                i++;
            else if (s.startsWith(sep, i)) {
                tokens.addElement(ChatApplet.unescapeNulls(s.substring(start, i)));
                // Jumps past the rest of a separator that is longer than one character.
                i += sep.length() - 1;
                start = i + 1;
            }
        }
        // The text after the last separator is the last token, even when it is empty.
        tokens.addElement(ChatApplet.unescapeNulls(s.substring(start)));
        int[] at = new int[1];
        ConfigNode first = read(tokens, at);
        // Reset on every load, so children() reports only this line's extra nodes.
        followingNodes = new Vector();
        while (at[0] < tokens.size())
            followingNodes.addElement(read(tokens, at));
        return first;
    }

    private static ConfigNode read(Vector tokens, int[] at) {
        ConfigNode node = new ConfigNode((String) tokens.elementAt(at[0]++));
        // A type with no count after it leaves the count at -1, and the node stays empty and
        // incomplete. A count that is not a number throws.
        int count = at[0] < tokens.size() ? Integer.parseInt((String) tokens.elementAt(at[0]++)) : -1;
        for (int i = 0; i < count; i++) {
            // Each entry needs a key, a kind and one more token. With fewer than three left, the
            // node is cut short, marked incomplete, and the reader jumps to the end so that no
            // more nodes follow.
            if (at[0] + 2 >= tokens.size()) {
                node.complete = false;
                at[0] = tokens.size();
                break;
            }
            String key = (String) tokens.elementAt(at[0]++);
            String kind = (String) tokens.elementAt(at[0]++);
            // Any kind other than "n" is read as a string.
            if (kind.equals("n")) {
                ConfigNode child = read(tokens, at);
                node.putValue(key, child);
                // A child that was cut short makes its parent incomplete too.
                if (!child.complete)
                    node.complete = false;
            } else
                node.putValue(key, tokens.elementAt(at[0]++));
        }
        if (count < 0)
            node.complete = false;
        return node;
    }
}
