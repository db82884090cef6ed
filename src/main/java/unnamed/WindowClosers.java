package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Shared window listeners for the applet's plain frames.
public class WindowClosers {

    // Disposes a window when its close box is clicked.
    public static final WindowAdapter CLOSE = new WindowAdapter() {
        // Acts on the event's own window, so one shared instance serves every frame.
        public void windowClosing(WindowEvent event) {
            event.getWindow().dispose();
        }
    };
}
