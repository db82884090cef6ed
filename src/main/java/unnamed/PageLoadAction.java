package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * The background a document sets for itself: painted over the whole visible area behind the
 * text, in every frame until the document is cleared.
 */
public class PageLoadAction implements ImageElement {

    private final Background background;
    private final BrowserPanel.DocumentCanvas canvas;
    private boolean enabled = true;

    // the images report to the observer the panel paints with (the page tag passes no other)
    public PageLoadAction(Background background, ImageObserver observer, BrowserPanel.DocumentCanvas canvas) {
        this.background = background;
        this.canvas = canvas;
    }

    /**
     * Zero size, so it takes no room; drawAt is given the area to cover instead.
     */
    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    // below every other decoration
    public int getDepth() {
        return Integer.MIN_VALUE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Hidden, loaded and never active at once; whether it paints rests on enabled alone.
     */
    public boolean isHidden() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    public void drawAt(Graphics g, int width, int height, ImageObserver observer, Hashtable props) {
        // Always fills from 0,0 over the width and height given, so it covers the whole visible
        // area.
        if (enabled)
            background.draw(g, 0, 0, width, height, observer, canvas);
    }

    // nothing to draw over the text
    public boolean drawRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable props) {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    /**
     * reset only disables it, and setEnabled(true) turns it back on.
     */
    public void reset() {
        enabled = false;
    }
}
