package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * An image that stands in a line of a document (a document cell) or of a list: the image its
 * parameters name, drawn at the size they give (20 by default). Its panel keeps it until it is
 * reset.
 */
public class DynamicItem implements ImageElement {

    private final ChatApplet app;
    private final DocumentContext context;
    private final String name;
    private final int size;
    private boolean enabled = true;

    public DynamicItem(ChatApplet app, DocumentContext context, Hashtable params) {
        this.app = app;
        this.context = context;
        Object imageName = params.get(StringTable.get(5188));
        // Without an image name the item draws nothing but still takes its size in the line.
        name = imageName == null ? null : imageName.toString();
        Object value = params.get(StringTable.get(5201));
        // A missing or non-numeric size keeps 20; the one value serves as both width and height.
        int parsed = 20;
        if (value != null) {
            try {
                parsed = Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        size = parsed;
    }

    public int getWidth() {
        return size;
    }

    public int getHeight() {
        return size;
    }

    public int getDepth() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // never drawn over the whole document, only in its line
    public boolean isHidden() {
        return true;
    }

    // keeps being drawn in its line
    public boolean isLoaded() {
        return false;
    }

    // nothing behind the text
    public void drawAt(Graphics g, int x, int y, ImageObserver observer, Hashtable props) {
    }

    /**
     * Draws the image with its top left corner at x, y; the image reports its arrival to the
     * list panel, or to the observer when there is none.
     */
    public boolean drawRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable props) {
        if (enabled && name != null) {
            // Arrival reports go to the list panel if there is one, else to the observer when it
            // is a component, else loadImage gets null.
            Component target = context != null ? context : (observer instanceof Component ? (Component) observer : null);
            ImageHolder image = app.loadImage(name, target);
            image.draw(g, x, y, size, size, observer);
        }
        return false;
    }

    public boolean isActive() {
        return enabled;
    }

    public void reset() {
        // After a reset the item stops drawing and reports itself inactive.
        enabled = false;
    }
}
