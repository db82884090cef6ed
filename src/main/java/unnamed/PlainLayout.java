package unnamed;

import java.awt.Color;
import java.awt.Component;

/**
 * A scroll model with no bar of its own: it only keeps the numbers, and the panel scrolls by keys,
 * dragging and the wheel.
 */
public class PlainLayout implements DocumentModel2 {

    private int position = 0;
    private int pageSize = 0;
    private int minimum = 0;
    private int totalSize = 0;

    /**
     * Increments, owner, colours and visibility have nothing to act on without a bar, so these do
     * nothing.
     */
    public void setUnitIncrement(int unit) {
    }

    public void setBlockIncrement(int block) {
    }

    public void setOwner(BrowserPanel owner) {
    }

    public Component getComponent() {
        return null;
    }

    public void setShown(boolean shown) {
    }

    public void setScrollNeeded(boolean needed) {
    }

    public void setBackground(Color color) {
    }

    public int getPosition() {
        return position;
    }

    // kept within minimum .. totalSize - pageSize, as a scroll bar keeps its value
    public void setPosition(int position) {
        // The minimum is applied last, so it wins when totalSize - pageSize is smaller. With
        // minimum 0, total 100 and page 30, the position stays in 0..70.
        this.position = Math.max(minimum, Math.min(position, totalSize - pageSize));
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setExtent(int position, int pageSize, int minimum, int totalSize) {
        this.minimum = minimum;
        // Total is raised to at least the minimum and the page is cut to fit the range, so neither
        // goes negative.
        this.totalSize = Math.max(totalSize, minimum);
        this.pageSize = Math.max(0, Math.min(pageSize, this.totalSize - minimum));
        // The position is clamped only after the new extent is in place.
        setPosition(position);
    }

    public void updateSelectionState(Color color) {
    }

    public void freeze() {
    }
}
