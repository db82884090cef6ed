package unnamed;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

/**
 * The detail view a channel window shows above its output: a header, a title and a status line
 * over a list of entries, coloured from the window's palette. The server fills it through
 * CommandFrame.loadNode.
 */
public class NodePanel extends Panel {

    private CommandFrame frame;
    private StyleTheme theme;
    private Label header = new Label();
    private Label title = new Label();
    private Label status = new Label();
    /**
     * The list shows four rows without scrolling.
     */
    private List entries = new List(4);

    public NodePanel(ChatApplet applet, CommandFrame frame, ConfigNode node, StyleTheme theme) {
        this.frame = frame;
        this.theme = theme;
        setLayout(new StackedBorderLayout());
        Panel labels = new Panel(new GridLayout(0, 1));
        labels.add(this.header);
        labels.add(this.title);
        labels.add(this.status);
        add(StringTable.get(3062), labels);
        add(StringTable.get(3044), this.entries);
        // Colours are applied before any text is set.
        rebuild();
        // The opening node carries the header and status under the same keys as later updates.
        setHeader(node.getStringOr(StringTable.get(3306), ""));
        setStatus(node.getStringOr(StringTable.get(3315), ""));
    }

    public void setHeader(String text) {
        this.header.setText(text);
    }

    public void setTitle(String text) {
        this.title.setText(text);
    }

    public void setStatus(String text) {
        this.status.setText(text);
    }

    public void setSelection(int index) {
        // An index outside the list clears the current selection instead.
        if (index >= 0 && index < this.entries.getItemCount())
            this.entries.select(index);
        else
            this.entries.deselect(this.entries.getSelectedIndex());
    }

    // Mode 0 hides the view; any other mode shows it.
    public void setMode(int mode) {
        // Showing or hiding changes how much room the frame's other parts get, so the frame is
        // laid out again.
        setVisible(mode != 0);
        ChatApplet.refreshLayout(this.frame);
    }

    /**
     * Puts the text in the entry list at the given place (at the end when the place is outside
     * the list). False when the list already holds it, so nothing changed.
     */
    public boolean addEntry(String text, int index) {
        String[] items = this.entries.getItems();
        // The match is exact and case-sensitive, and each call scans the whole list.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(text))
                return false;
        }
        // An index equal to the count falls to the plain add and lands at the end as well.
        if (index >= 0 && index < items.length)
            this.entries.add(text, index);
        else
            this.entries.add(text);
        return true;
    }

    public void refresh() {
        // Invalidating first makes validate redo the layout even when the panel was already valid.
        invalidate();
        validate();
        repaint();
    }

    // Takes the palette's colours again, after the window loaded new ones into it.
    public void rebuild() {
        // The panel and the list both take the background and use the border colour as their
        // foreground, so they match.
        setBackground(this.theme.getBackgroundColor());
        setForeground(this.theme.getBorderColor());
        this.entries.setBackground(this.theme.getBackgroundColor());
        this.entries.setForeground(this.theme.getBorderColor());
        refresh();
    }
}
