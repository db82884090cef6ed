package unnamed;

import java.awt.Choice;
import java.util.Vector;

/**
 * The window list of a frame. Once it is set into a frame the applet ticks it (queueRedraw) until
 * it is on screen; then it is repainted with its final entries and becomes the current list.
 */
public class ChoiceBox extends Choice {

    private static final long serialVersionUID = 1L;

    private static ChoiceBox current;

    // the places of the entries among the items
    private final Vector entryPositions = new Vector();

    // Adds an entry: the entries are counted apart from the items added with addItem (the recent
    // windows and the headings between groups).
    public void addEntry(String entry) {
        // The entry's place is the item count before it is added, which is its index in the box.
        entryPositions.addElement(new Integer(getItemCount()));
        add(entry);
    }

    // The selected entry's place among the entries (ChatApplet.fillWindowList counts the line
    // groups, added first, in lineGroupCount), or -1 when an item added with addItem is selected.
    public int getEntryIndex() {
        return entryPositions.indexOf(new Integer(getSelectedIndex()));
    }

    // Returns true while the box still has to be ticked.
    public boolean tick() {
        // A box that is not showing yet keeps being ticked only while it is in a container; once
        // removed, ticking stops.
        if (!isShowing())
            return getParent() != null;
        // Only the box shown last answers currentValue.
        current = this;
        invalidate();
        repaint();
        return false;
    }

    // The selected entry of the window list shown last, or null.
    public static String currentValue() {
        ChoiceBox box = current;
        return box == null ? null : box.getSelectedItem();
    }
}
