package unnamed;

import java.awt.Color;
import java.awt.Component;

/**
 * The scroll model of a BrowserPanel: the position of the view in the document, the page (view)
 * size and the total size, with the bar that shows them when there is one.
 */
public interface DocumentModel2 {

    public void setUnitIncrement(int unit);

    public void setBlockIncrement(int block);

    // the panel gets the model's adjustment events
    public void setOwner(BrowserPanel owner);

    // the bar to show beside the document, or null when the model has none
    public Component getComponent();

    public void setShown(boolean shown);

    public void setScrollNeeded(boolean needed);

    public void setBackground(Color color);

    public int getPosition();

    public void setPosition(int position);

    /**
     * Total size and page size are in the same units as the position.
     */
    public int getTotalSize();

    public int getPageSize();

    /**
     * Sets the view position, page size, lowest position and total size in one call rather than
     * through four setters.
     */
    public void setExtent(int position, int pageSize, int minimum, int totalSize);

    // the bar takes its colours from this panel colour
    public void updateSelectionState(Color color);

    // keeps the colours set so far when the panel's background changes later
    public void freeze();
}
