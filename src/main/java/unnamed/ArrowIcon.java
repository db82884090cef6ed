/*
 * Draws a control with a background panel and a direction arrow image on one side, and places a
 * tooltip bubble just past that arrow. The byte direction, 0 to 3, picks both the arrow image from
 * images and the side that paintImage and offsetPoint work on. When duration is positive, paint
 * runs a grow-then-settle height animation from startTime and draws the inherited content only
 * once it ends. attachTooltip builds the bubble from the same offsets, so offsetX, offsetY,
 * direction and bounds should be set before it is called.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Set;

public class ArrowIcon extends Control {
    /**
     * Shared arrow images that each new instance takes as its images array.
     */
    protected static ImageHolder[] defaultImages;

    /**
     * Indexed by direction, so it must hold an entry at each direction value used; a null array
     * skips the arrow entirely.
     */
    protected ImageHolder[] images;
    protected byte direction;
    protected String caption;
    /**
     * Size of the area the arrow points at; offsetPoint steps past it, and a null value leaves
     * points unmoved.
     */
    protected final Rectangle bounds;
    protected int offsetX = 0;
    protected int offsetY = 0;
    private Tooltip bubble;
    protected Background background;
    private long startTime = System.currentTimeMillis();
    /**
     * Length in milliseconds of the opening animation; zero or less makes paint treat it as
     * complete at once.
     */
    private int duration = 0;
    private Color highlightColor = new Color(255, 246, 169);
    private int pressOffsetX;
    private int pressOffsetY;
    protected boolean pressed = false;

    public ArrowIcon(int type, String name, String command, byte direction, int width, int height, Rectangle bounds) {
        this(type, name, command, direction, null, width, height, 16, bounds);
    }

    public ArrowIcon(int type, String name, String command, byte direction, String arg, int width, int height, int padding, Rectangle bounds) {
        // Uses the background parsed from a fixed string table entry.
        this(type, name, command, direction, arg, width, height, padding, bounds, Background.parse(StringTable.get(-16867)));
    }

    public ArrowIcon(int type, String name, String command, byte direction, String arg, int width, int height, int padding, Rectangle bounds, Background background) {
        super(name, type, command, arg, width, height, Color.BLACK, null, -1, padding);

        this.direction = direction;
        this.bounds = bounds;
        this.background = background;
        images = defaultImages;
    }

    @Override
    protected void paint(Painter painter) {
        if (getPanel().isDebug()) {
            Graphics2D graphics = painter.getGraphics();
            graphics.setColor(Color.YELLOW);
            graphics.setStroke(new BasicStroke(2));
            graphics.drawRect(0, 0, getWidth(), getHeight());
            graphics.drawLine(0, 0, getWidth(), getHeight());
            graphics.drawLine(0, getHeight(), getWidth(), 0);
        }

        long now = System.currentTimeMillis();
        float progress = 1.0f;

        // progress runs from 0 to 1 over duration milliseconds after startTime and is clamped at
        // 1.
        if (duration > 0) {
            long elapsed = (now - startTime);
            if (elapsed >= duration) {
                progress = 1.0f;
            } else {
                progress = (float) elapsed / (float) duration;
            }
        }

        Graphics2D graphics = painter.getGraphics();
        int w = getWidth();
        int h = getHeight();

        if (progress < 1.0f) {
            int overshoot = 10, minHeight = 20;
            // The first share t of the animation grows the height from minHeight up to h plus
            // overshoot, and the rest eases back to h. Example with h 90: t is 0.9, progress 0.45
            // gives 20 + 80 × 0.5 = 60, and progress 0.95 gives 100 − 10 × 0.5 = 95.
            float t = h / (float) (h + overshoot);
            if (progress < t) {
                h = Math.round(minHeight + (h - minHeight + overshoot) * (progress / t));
            } else {
                h = Math.round((h + overshoot) - overshoot * ((progress - t) / (1.0f - t)));
            }
            // Shifts down so the shorter shape stays centred vertically within the full height.
            graphics.translate(0, getHeight() / 2 - h / 2);
        }

        background.draw(graphics, 0, 0, w, h, painter.getTarget(), getPanel());
        // The arrow image is drawn shifted back by the offsets, then the translation is undone so
        // later drawing is unaffected.
        graphics.translate(-offsetX, -offsetY);
        paintImage(painter, w, h);
        graphics.translate(offsetX, offsetY);

        // The inherited content appears only once the animation is done, moved by the press
        // offsets, which are then taken back.
        if (progress >= 1.0f) {
            graphics.translate(pressOffsetX, pressOffsetY);
            paintOverlay(painter);
            graphics.translate(-pressOffsetX, -pressOffsetY);
        }
        // Hand cursor when hovered with alpha at least 0.01, and either pressed differs from
        // selected, or the icon is not pressed and is clickable or has a showing bubble.
        if (isHovered(painter)
                && (painter.getAlpha() >= 0.01)
                && (pressed != isSelected() || ((pressed) ? false : isClickable() || (getBubble() != null && getBubble().isShowing())))) {
            painter.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        // Unselected icons ask for another frame on every paint, which keeps the animation and
        // hover state updating.
        if (!isSelected()) {
            painter.requestRepaint();
        }
    }

    protected void paintImage(Painter painter, int w, int h) {
        if (images != null) {
            Graphics2D graphics = painter.getGraphics();
            // direction indexes the array before the switch, so a value outside the array fails
            // here even though the switch would ignore it.
            ImageObserver observer = painter.getObserver(images[direction]);
            Image image = images[direction].getImage();
            int imageHeight = images[direction].getHeight(observer);
            int imageWidth = images[direction].getWidth(observer);

            // Each case places the image just outside one edge, overlapping it by a few pixels: 0
            // below, 1 left, 2 above, 3 right; other values draw nothing.
            switch (direction) {
                case 0:
                    graphics.drawImage(image, w / 2 - imageWidth / 2, h - 6, observer);
                    break;
                case 1:
                    graphics.drawImage(image, -imageWidth + 6, h / 2 - imageHeight / 2, observer);
                    break;
                case 2:
                    graphics.drawImage(image, w / 2 - imageWidth / 2, -imageHeight + 6, observer);
                    break;
                case 3:
                    graphics.drawImage(image, w - 5, h / 2 - imageHeight / 2, observer);
                    break;
            }
        }
    }

    protected void paintOverlay(Painter painter) {
        super.paint(painter);
    }

    /**
     * Moves p outward in the arrow's direction by the bounds size on that axis, half this icon's
     * size and a 15 pixel gap. Example: direction 0, bounds height 40 and icon height 30 give p.y
     * += 40 + 15 + 15 = 70.
     */
    public void offsetPoint(Point p) {
        if (bounds != null) {
            int gap = 15;

            switch (direction) {
                case 0:
                    p.y += bounds.height + getHeight() / 2 + gap;
                    break;
                case 1:
                    p.x -= bounds.width + getWidth() / 2 + gap;
                    break;
                case 2:
                    p.y -= bounds.height + getHeight() / 2 + gap;
                    break;
                case 3:
                    p.x += bounds.width + getWidth() / 2 + gap;
                    break;
            }
        }
    }

    @Override
    public Object getValue() {
        // Returns no value while the icon is both pressed and selected.
        return (pressed && isSelected()) ? null : caption;
    }

    @Override
    public void attachTooltip(FocusDelegate delegate) {
        // A delegate attaches a new bubble; null detaches the current one both as a sprite and by
        // name. Both paths end in the inherited call.
        if (delegate != null) {
            bubble = new Tooltip(getName() + StringTable.get(-20335));
            bubble.setOwner(getOwner());

            // Starts from the negated image offsets, steps past the target with offsetPoint, and
            // the tween then gets the negated result.
            Point point = new Point(-offsetX, -offsetY);
            offsetPoint(point);

            bubble.addTween(new Tween(-point.x, -point.y));

            // With an opening animation, the bubble also gets two FlexibleShape tweens, one at 0
            // with 0 and one at half the duration with 255.
            if (duration > 0) {
                bubble.addTween(new FlexibleShape(0, 0, false));
                bubble.addTween(new FlexibleShape(duration / 2, 255, false));
            }

            delegate.addSprite(bubble);
            setTooltipName(getName() + StringTable.get(-20335));
        } else {
            getPanel().removeSprite(bubble);
            getPanel().removeByName(getName() + StringTable.get(-20335));
        }
        super.attachTooltip(delegate);
    }

    public Tooltip getBubble() {
        return bubble;
    }

    @Override
    public void collectImages(Set set) {
        // Adds both the background images and the arrow images.
        addImages(set, background);
        addImages(set, images);
    }
}
