/*
 * Wraps a stage's Graphics2D for one widget's paint, passing translate, rotate, scale and clip on
 * to it. The constructor records the device transform and alpha already in effect, so getTransform
 * can map the current coordinates back to the stage's. The mouse getters invert that mapping to
 * give the stage's pointer in the widget's own coordinates.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;

/**
 * What a widget paints with: the stage's graphics moved to the widget's pose, the frame time, the
 * alpha and the pointer seen from the widget's own coordinates.
 */
public class Painter {
    private final Graphics2D graphics;
    private final FocusDelegate stage;
    private final long time;
    // maps stage coordinates to the device at the start of the frame
    private final AffineTransform origin;
    private float alpha = 1.0f;
    private Cursor cursor;

    Painter(Graphics2D graphics, FocusDelegate stage, long time) {
        this.graphics = graphics;
        this.stage = stage;
        this.time = time;
        // Taken before any widget transform is applied; getTransform divides it out again.
        this.origin = graphics.getTransform();
        // Alpha starts at 1 unless the incoming composite is an AlphaComposite, whose alpha is
        // then kept.
        if (graphics.getComposite() instanceof AlphaComposite) {
            alpha = ((AlphaComposite) graphics.getComposite()).getAlpha();
        }
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public ImageObserver getObserver(ImageHolder image) {
        return stage;
    }

    public long getTime() {
        return time;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped into 0..1 before use, so 1.4 becomes 1.0 and -0.2 becomes 0.0; the composite is
        // then replaced with SRC_OVER at that alpha.
        this.alpha = alpha < 0.0f ? 0.0f : (alpha > 1.0f ? 1.0f : alpha);
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha));
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    Cursor getCursor() {
        return cursor;
    }

    public void requestRepaint() {
        stage.requestRepaint();
    }

    public Component getTarget() {
        return stage.getTarget();
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public void rotate(float theta, int x, int y) {
        graphics.rotate(theta, x, y);
    }

    public void scale(float x, float y) {
        graphics.scale(x, y);
    }

    public void clip(Shape shape) {
        graphics.clip(shape);
    }

    // transform from the current coordinates to the stage's
    AffineTransform getTransform() {
        AffineTransform transform = graphics.getTransform();
        try {
            // If the origin cannot be inverted, the exception is swallowed and the raw device
            // transform is returned.
            transform.preConcatenate(origin.createInverse());
        } catch (NoninvertibleTransformException e) {
        }
        return transform;
    }

    public boolean hasMouse() {
        return stage.mouseInside;
    }

    public boolean isMouseDown() {
        return stage.mouseDown;
    }

    public int getMouseX() {
        // Uses floor rather than a cast, so -0.5 gives -1, not 0.
        return (int) Math.floor(mouse().getX());
    }

    public int getMouseY() {
        return (int) Math.floor(mouse().getY());
    }

    private final Point2D mouse() {
        try {
            // Example: after translate(10, 20) from the origin, a pointer at stage (15, 25) maps
            // to (5, 5); a transform that cannot be inverted yields (-1, -1).
            return getTransform().inverseTransform(new Point2D.Double(stage.mouseX, stage.mouseY), null);
        } catch (NoninvertibleTransformException e) {
            return new Point2D.Double(-1, -1);
        }
    }
}
