package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a BrowserPanel's background in place of its own colour and image.
 */
public interface EditorListener {

    /**
     * Called in place of the panel's own background painting for this canvas.
     */
    public void paintTo(Graphics g, Rectangle bounds, BrowserPanel.DocumentCanvas canvas);
}
