package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

// A panel that asks its layout for a fixed size, so a single button inside it keeps that size.
public class HolderPanel extends Panel {

    private Dimension size;

    public HolderPanel(Dimension size) {
        this.size = size;
    }

    public Dimension getPreferredSize() {
        // A copy, so a caller changing the result leaves the panel's size alone.
        return new Dimension(this.size);
    }

    public Dimension getMinimumSize() {
        // Never smaller than preferred, so a layout cannot shrink it.
        return getPreferredSize();
    }
}
