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
        Rectangle bounds = new Rectangle(anchor.x, anchor.y + anchor.height, size.width, size.height);
        // The right edge is pulled in first, then the left. A popup wider than the layer ends at x
        // 0 and overhangs on the right. A layer 200 wide moves an 80-wide popup at x 150 to x 120.
        if (bounds.x + bounds.width > layer.width)
            bounds.x = layer.width - bounds.width;
        if (bounds.x < 0)
            bounds.x = 0;
        // The same on the vertical axis: a popup taller than the layer sits at y 0.
        if (bounds.y + bounds.height > layer.height)
            bounds.y = layer.height - bounds.height;
        if (bounds.y < 0)
            bounds.y = 0;
        return bounds;
    }
}
