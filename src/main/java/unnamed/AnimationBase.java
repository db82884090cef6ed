package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the animations a BrowserPanel draws over its text (its decorations). drawAt paints the
 * background pass (paintBackground, given the area's width and height) and drawRegion the content
 * pass (paintContent), which reports when the animation is over; the panel then drops it.
 */
public abstract class AnimationBase implements ImageElement {
    /**
     * Shared by every animation. It is counted up under the class lock so that two animations
     * created on different threads never get the same depth.
     */
    private static int created = 0;

    protected final AnimContext context;
    private final Hashtable params;
    private final long startTime;
    private final int depth;
    private final Hashtable touched = new Hashtable();
    private boolean enabled = true;
    private boolean finished = false;
    private int width;
    private int height;

    public AnimationBase(AnimContext context, Hashtable params) {
        this.context = context;
        this.params = params;
        startTime = elapsed();
        synchronized (AnimationBase.class) {
            depth = ++created;
        }
    }

    /**
     * Current time in nanoseconds, on the applet's clock.
     */
    public static long elapsed() {
        return ChatApplet.nanoTime();
    }

    /**
     * Share of durationMs elapsed since startNs, from 0 to 1.
     */
    public static float progress(long startNs, int durationMs) {
        // A zero or negative duration counts as already complete, so there is no division by zero.
        if (durationMs <= 0) {
            return 1.0f;
        }
        // The duration is turned into nanoseconds in float, so long durations cannot overflow an
        // int. For example, 250 ms into a 500 ms duration gives 250e6 / 500e6 = 0.5.
        float share = (float) (elapsed() - startNs) / (durationMs * 1000000.0f);
        // A start still in the future gives 0, and anything past the end gives 1.
        return share < 0.0f ? 0.0f : (share > 1.0f ? 1.0f : share);
    }

    /**
     * Time the animation was created, in nanoseconds.
     */
    public long startTime() {
        return startTime;
    }

    public String getParam(String key, String defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public ImageHolder loadImage(String name) {
        return context.loadImage(name);
    }

    /**
     * Marks an image as used by this frame and starts preparing it for drawing.
     */
    public void touchImage(Image image) {
        if (image != null) {
            // The table is used as a set, so an image touched on every frame is kept once. No
            // observer is passed; isLoaded polls instead.
            touched.put(image, image);
            Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
        }
    }

    /**
     * Paints one frame into the area; returns true when the animation is over.
     */
    protected abstract boolean paintContent(Graphics g, int x, int y, int width, int height, ImageObserver observer);

    /**
     * Paints behind the text, given the area's width and height.
     */
    protected abstract void paintBackground(Graphics g, int width, int height, ImageObserver observer);

    public void drawAt(Graphics g, int width, int height, ImageObserver observer, Hashtable props) {
        if (enabled && !finished) {
            paintBackground(g, width, height, observer);
        }
    }

    public boolean drawRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable props) {
        // The size is recorded even when nothing is painted.
        this.width = width;
        this.height = height;
        // Finishing is sticky: once paintContent returns true it is never called again, and
        // setEnabled cannot bring the animation back.
        if (enabled && !finished) {
            finished = paintContent(g, x, y, width, height, observer);
        }
        return finished;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Order among the decorations: the order they were created in.
     */
    public int getDepth() {
        return depth;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A hidden animation is left out of the panel's per-frame drawing.
     */
    public boolean isHidden() {
        return !enabled;
    }

    /**
     * True once every image drawn so far has been loaded.
     */
    public boolean isLoaded() {
        for (Enumeration e = touched.elements(); e.hasMoreElements();) {
            int flags = Toolkit.getDefaultToolkit().checkImage((Image) e.nextElement(), -1, -1, null);
            // FRAMEBITS counts for animated images, which may never set ALLBITS. ERROR counts as
            // done, so a broken image cannot hold this at false. With no images touched, the
            // result is true.
            if ((flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR)) == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isActive() {
        return !finished;
    }

    public void reset() {
        // This ends the animation; it does not restart it.
        finished = true;
    }
}
