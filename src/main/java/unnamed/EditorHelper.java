package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Hooks the mouse wheel of a document canvas to its panel's scrolling. Kept apart from
 * BrowserPanel, which turns the hooks off for good when this cannot be linked.
 */
public class EditorHelper {

    public static void register(BrowserPanel.DocumentCanvas canvas, final BrowserPanel panel) {
        // Each call adds one more listener, so registering a canvas twice doubles its wheel
        // scrolling.
        canvas.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent event) {
                // three wheel units make one 18 pixel key step
                panel.scrollBy(event.getUnitsToScroll() * 6);
            }
        });
    }
}
