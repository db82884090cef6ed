package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * An image shown over a document, centred in the visible area, for the seconds its tag gives
 * (for good when it gives none). It uses the keys of the inline items: the image name and the
 * size value, here the time. A chart item keeps its time the same way.
 */
public class ImageItem extends AnimationBase {

    private final String name;
    private final int seconds;

    public ImageItem(AnimContext context, Hashtable params) {
        super(context, params);
        name = getParam(StringTable.get(5188), null);
        int time = 0;
        try {
            time = Integer.parseInt(getParam(StringTable.get(5201), StringTable.get(11598)));
        } catch (NumberFormatException e) {
        }
        // A value that is not a number leaves 0, and so does a missing one that parses as none, so
        // the image stays for good.
        seconds = time;
    }

    protected boolean paintContent(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        if (name != null) {
            ImageHolder holder = loadImage(name);
            Image image = holder.getImage();
            touchImage(image);
            int w = holder.getWidth(observer);
            int h = holder.getHeight(observer);
            // Until the size is known the holder reports -1 and the image is skipped. Centring: an
            // area 200 wide with an image 50 wide puts it at x 75; a larger image gets a negative
            // offset and is cropped on both sides.
            if (w > 0 && h > 0)
                g.drawImage(image, (width - w) / 2, (height - h) / 2, observer);
        }
        // The result is isOver, so it turns true only once the given time has passed.
        return isOver();
    }

    // true once the seconds the tag gives have passed, never when it gives none
    protected final boolean isOver() {
        // Zero or negative seconds never end. For example, 5 seconds gives a span of 5000 ms.
        return seconds > 0 && progress(startTime(), seconds * 1000) >= 1.0f;
    }

    // nothing behind the text
    protected void paintBackground(Graphics g, int width, int height, ImageObserver observer) {
    }
}
