package unnamed;

import java.util.Vector;

/**
 * Reads a line of protocol nodes (ConfigNode's text form) into a list of nodes, for the colour
 * bars of a BrowserPanel.
 */
public class EntryParser {

    public static Vector parse(String text) {
        ConfigNode root = new ConfigNode("");
        Vector entries = new Vector();
        // The first entry is what load returns for the text; the root's children follow in their
        // order.
        entries.addElement(root.load(text, 0));
        for (int i = 0; i < root.children().size(); i++)
            entries.addElement(root.children().elementAt(i));
        return entries;
    }
}
