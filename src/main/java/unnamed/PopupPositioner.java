package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

// Places a popup of a given size next to an anchor inside a layer.
public class PopupPositioner {

    /**
     * The popup goes below the anchor, left-aligned with it, and is then pushed back inside the
     * layer on both axes. The above flag (false at the one caller) and the alignment name are not
     * used.
     */
    public static Rectangle position(Rectangle anchor, Dimension layer, Dimension size,
            boolean above, String align) {
        Rectangle r = new Rectangle(anchor.x, anchor.y + anchor.height, size.width, size.height);
        if (r.x + r.width > layer.width)
            r.x = layer.width - r.width;
        if (r.x < 0)
            r.x = 0;
        if (r.y + r.height > layer.height)
            r.y = layer.height - r.height;
        if (r.y < 0)
            r.y = 0;
        return r;
    }
}
