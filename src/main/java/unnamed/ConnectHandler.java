package unnamed;

import java.awt.Container;
import java.awt.TextField;

/**
 * The server line of the login panel: the handler text from the stored configuration, shown above
 * the login form that the applet then lays out in the same container. The name and password fields
 * and the second applet reference are not used by it.
 */
public class ConnectHandler {

    public ConnectHandler(ChatApplet applet, Container container, String spec,
            TextField nameField, TextField passwordField, ChatApplet owner) {
        // Added under a layout constraint, so the login form the applet adds next can take another
        // region.
        container.add(StringTable.lookup(3062), new PanelWidget(spec, 1, false));
    }
}
