/*
 * Draws an image widget, switching to the hover image and hover cursor while the painter reports
 * the pointer inside its bounds. Mouse events go first to an optional listener, and then a release
 * is turned into a command on the stage.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;

/**
 * An image widget: the hover image while the pointer is over it. Presses go to its click
 * listener; a release over it fires its command on the stage.
 */
public class Sprite extends Widget {
    private ImageHolder image;
    private ImageHolder hoverImage;
    private final String command;
    private Cursor hoverCursor;
    private MouseListener clickListener;

    // every scene passes null for the pressed image
    public Sprite(int layer, String id, ImageHolder image, ImageHolder hoverImage, ImageHolder pressedImage, String command) {
        super(layer, id);
        this.image = image;
        this.hoverImage = hoverImage;
        this.command = command;
    }

    public void setImage(ImageHolder image) {
        this.image = image;
    }

    public void setHoverImage(ImageHolder image) {
        hoverImage = image;
    }

    public void setHoverCursor(Cursor cursor) {
        hoverCursor = cursor;
    }

    public void setClickListener(MouseListener listener) {
        clickListener = listener;
    }

    /**
     * The size follows the normal image, so the hover image is stretched to it. Without an image
     * the sprite is 0 by 0, and contains is then false for every point.
     */
    public int getWidth() {
        return image == null ? 0 : image.getWidth(getPanel());
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight(getPanel());
    }

    protected void paint(Painter painter) {
        boolean over = painter.hasMouse() && contains(painter.getMouseX(), painter.getMouseY());
        ImageHolder shown = over && hoverImage != null ? hoverImage : image;
        if (shown != null) {
            shown.draw(painter.getGraphics(), 0, 0, getWidth(), getHeight(), painter.getObserver(shown));
        }
        if (over && hoverCursor != null) {
            painter.setCursor(hoverCursor);
        }
    }

    boolean handleMouse(MouseEvent event) {
        boolean used = false;
        if (clickListener != null) {
            switch (event.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    clickListener.mousePressed(event);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    clickListener.mouseReleased(event);
                    break;
                case MouseEvent.MOUSE_CLICKED:
                    clickListener.mouseClicked(event);
                    break;
                default:
                    // When a listener is set, any other event type is refused here, before the
                    // command check is reached.
                    return false;
            }
            used = true;
        }
        // The command fires on any release the stage passes in, but only while the sprite is on a
        // stage. The listener has already seen the same event.
        if (command != null && event.getID() == MouseEvent.MOUSE_RELEASED && getPanel() != null) {
            getPanel().fireCommand(this, command, event.getModifiers());
            used = true;
        }
        return used;
    }

    /**
     * Only the two images the sprite can draw are listed; addImages skips null entries.
     */
    public void collectImages(Set set) {
        addImages(set, new ImageHolder[] {image, hoverImage});
    }
}
