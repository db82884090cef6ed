package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * The picture a server node (type S(22484)) puts at the end of an entry of a window's list
 * (DocumentContext.request): the image the node names (S(22539)), loaded through the applet, for
 * the user it names (S(22527)). The list (S(22517)) is told when the image has loaded, so that it
 * repaints.
 */
public class ChannelCallback implements ImageElement {

    private final ImageHolder image;
    private final ImageObserver observer;
    private final String name;
    private boolean enabled = true;

    public ChannelCallback(ChatApplet applet, Hashtable params, CommandFrame window) {
        image = applet.loadImage((String) params.get(StringTable.get(22539)));
        observer = (ImageObserver) params.get(StringTable.get(22517));
        name = (String) params.get(StringTable.get(22527));
    }

    // The user whose entry shows the picture.
    public String getName() {
        return name;
    }

    public int getWidth() {
        // Clamped at 0, so a size that is not known yet (negative) takes no room.
        return Math.max(0, image.getWidth(observer));
    }

    public int getHeight() {
        return Math.max(0, image.getHeight(observer));
    }

    public int getDepth() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // A hidden picture is left out of the drawing.
    public boolean isHidden() {
        return !enabled;
    }

    public boolean isLoaded() {
        // Until the holder has its image, drawAt and drawRegion draw nothing.
        return image.hasImage();
    }

    public void drawAt(Graphics g, int x, int y, ImageObserver observer, Hashtable props) {
        Image picture = image.getImage();
        if (enabled && picture != null)
            g.drawImage(picture, x, y, observer);
    }

    // Draws the picture scaled into the area; true when there is nothing to draw.
    public boolean drawRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable props) {
        Image picture = image.getImage();
        if (!enabled || picture == null)
            return true;
        // Scaled to the area, whatever the picture's own size.
        g.drawImage(picture, x, y, width, height, observer);
        return false;
    }

    public boolean isActive() {
        return enabled;
    }

    public void reset() {
        // Only setEnabled(true) shows the picture again after a reset.
        enabled = false;
    }
}
