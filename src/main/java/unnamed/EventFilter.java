package unnamed;

import java.awt.AWTEvent;

/**
 * Sees a panel's mouse events before the panel; true keeps the event from it.
 */
public interface EventFilter extends Paintable {

    /**
     * Called with each mouse event before the panel handles it.
     */
    boolean accept(AWTEvent event);
}
