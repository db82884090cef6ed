package unnamed;

import java.util.Vector;

// A server-driven handler that owns windows of its own; the applet collects their images.
public interface WindowSubscriber {

    /**
     * The applet collects the images of the windows this handler returns.
     */
    public Vector getWindows();
}
