package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A background painted behind a box, a button state or a whole document. The spec is
 * "normal|hover|target": normal and hover are each a colour ("r,g,b[,a]") or an image name with
 * attributes ("name.key_value.ext", as image cells), the hover part is painted while the pointer is
 * over the box, and the target is the link the box follows. Parsed specs are shared until the
 * applet clears its image cache.
 */
public class Background {

    /**
     * Keyed by the whole spec string. Every caller of the same spec gets the same object, so
     * setting showBounds on one shows it on all of them.
     */
    private static Hashtable cache = new Hashtable();
    /**
     * register must run before an image background is drawn.
     */
    private static ChatApplet applet;

    private final Color color;
    private final String imageName;
    private final Hashtable attributes;
    private Background hover = null;
    private String target = null;
    // draws the outline of the area it paints (the panel's debug bounds)
    public boolean showBounds = false;

    public Background(Color color) {
        this.color = color;
        imageName = null;
        attributes = new Hashtable();
    }

    private Background(String spec) {
        color = BrowserPanel.parseColor(spec);
        // A null colour means the spec is not a colour, so it is read as an image name.
        if (color == null) {
            attributes = ChatApplet.parseAttributes(spec);
            // names are relative to the image folder unless they carry their own location
            imageName = spec.startsWith(StringTable.get(6438)) ? spec : StringTable.get(1740) + spec;
        } else {
            attributes = new Hashtable();
            imageName = null;
        }
    }

    public static Background parse(String spec) {
        Background background = (Background) cache.get(spec);
        if (background == null) {
            // "a|b|c" gives normal a, hover b and target c. "a||c" gives no hover and target c.
            // "a" alone gives neither, since the second part is null when there is no '|'.
            String[] parts = BrowserPanel.splitOnChar(spec, '|', true);
            background = new Background(parts[0]);
            if (parts[1] != null) {
                String[] rest = BrowserPanel.splitOnChar(parts[1], '|', true);
                if (rest[0].length() > 0)
                    background.hover = new Background(rest[0]);
                if (rest[1] != null)
                    background.target = BrowserPanel.wrapText(rest[1]);
            }
            // Cached only once hover and target are set, so a cache hit never returns a half-built
            // background.
            cache.put(spec, background);
        }
        return background;
    }

    // the applet that loads the images of image backgrounds
    public static void register(ChatApplet app) {
        applet = app;
    }

    // forgets the parsed specs and with them the images they hold
    public static void reset() {
        // The map is replaced, not cleared, so backgrounds already handed out keep working.
        cache = new Hashtable();
    }

    public int getIntOr(String key, int defaultValue) {
        Object value = attributes.get(key);
        // Only Integer values count; a value of any other type gives the default.
        if (value instanceof Integer)
            return ((Integer) value).intValue();
        return defaultValue;
    }

    public String getTarget() {
        return target;
    }

    // -1 when the spec sets no cursor
    public int getCursorType() {
        return getIntOr(StringTable.get(3601), -1);
    }

    // true when there is a hover background to change to
    public boolean hasTarget() {
        return hover != null;
    }

    public Background getChild() {
        return hover;
    }

    public boolean isEnabled() {
        return !StringTable.get(9091).equals(attributes.get(StringTable.get(7134)));
    }

    /**
     * Paints into the area; an image background is stretched over it, and an image still loading
     * repaints the target when it arrives. With no colour and no image the target's own
     * background colour is used.
     */
    public void draw(Graphics g, int x, int y, int width, int height, ImageObserver observer, Component target) {
        if (imageName != null) {
            ImageHolder image = applet.loadImage(imageName, target);
            image.draw(g, x, y, width, height, observer);
        } else {
            Color fill = color;
            // Only a background built with a null colour reaches here without a fill of its own.
            if (fill == null && target != null)
                fill = target.getBackground();
            if (fill != null) {
                g.setColor(fill);
                g.fillRect(x, y, width, height);
            }
        }
        if (showBounds) {
            g.setColor(Color.orange);
            // One pixel is taken off each side so the outline stays inside the area.
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
