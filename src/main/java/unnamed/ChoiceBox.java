package unnamed;

import java.awt.Choice;

/**
 * The window list of a frame. Once it is set into a frame the applet ticks it (queueRedraw) until
 * it is on screen; then it is repainted with its final entries and becomes the current list.
 */
public class ChoiceBox extends Choice {

    private static final long serialVersionUID = 1L;

    private static ChoiceBox current;

    // Adds a selectable entry (the headings between groups are added with addItem).
    public void addEntry(String entry) {
        add(entry);
    }

    // Returns true while the box still has to be ticked.
    public boolean tick() {
        if (!isShowing())
            return getParent() != null;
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
