package unnamed;

import java.util.Hashtable;

/**
 * Picks the image a document cell draws. An image that asks for a copy of its own (property
 * 12879, unless it shows one chosen frame) gets one copy per cell, so every cell plays its
 * animation from its own start; other images are shared. Dropped with the cells it is keyed by.
 */
public class LayoutEngine {

    private final ChatApplet app;
    private final Hashtable copies = new Hashtable();

    public LayoutEngine(ChatApplet app) {
        this.app = app;
    }

    public ImageHolder currentFrame(ImageHolder image, int key) {
        if (!image.hasImage() || image.hasProperty(StringTable.get(2456))
                || !image.hasProperty(StringTable.get(12879)))
            return image;
        Integer cell = new Integer(key);
        ImageHolder copy = (ImageHolder) copies.get(cell);
        // A cell whose image source changed gets a fresh copy in place of its old one.
        if (copy == null || !image.getSource().equals(copy.getSource())) {
            // the applet's plain load hands out a fresh copy of such an image
            copy = app.loadImage(image.getSource());
            // When the load hands back the same holder, nothing is stored and the next call loads
            // again.
            if (copy == image)
                return image;
            copies.put(cell, copy);
        }
        return copy;
    }
}
