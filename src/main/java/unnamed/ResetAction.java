package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Put on a document when it is given a title: the first time the panel draws its decorations it
 * scrolls the document back to its start, so the new document is read from the top; then it is
 * done and the panel drops it.
 */
public class ResetAction implements ImageElement {

    private boolean done = false;

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getDepth() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
        // Disabling marks it done, and enabling it again arms one more scroll.
        done = !enabled;
    }

    public boolean isHidden() {
        return done;
    }

    public boolean isLoaded() {
        return true;
    }

    // nothing is painted behind the text
    public void drawAt(Graphics g, int x, int y, ImageObserver observer, Hashtable props) {
    }

    public boolean drawRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable props) {
        // Scrolls only when drawn on a document canvas; with any other observer it stays pending.
        if (!done && observer instanceof BrowserPanel.DocumentCanvas) {
            ((BrowserPanel.DocumentCanvas) observer).getOwner().scrollTo(0);
            done = true;
        }
        // Returns true on every call, whether or not it scrolled.
        return true;
    }

    public boolean isActive() {
        // Active until the scroll has happened; after that it is hidden as well.
        return !done;
    }

    public void reset() {
        done = true;
    }
}
