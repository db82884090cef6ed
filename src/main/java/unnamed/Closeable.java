package unnamed;

import java.awt.Event;

// A window whose input field hands history keys back to it.
public interface Closeable {

    /**
     * The input field calls this with the key event as it came.
     */
    public boolean handleHistoryKey(Event event);
}
