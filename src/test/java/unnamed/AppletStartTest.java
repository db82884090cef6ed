/*
 * Starts a ChatApplet through ConnectedApplet, then checks through private fields that its three
 * login text fields are showing, that lead is 0 and that hello starts with a table entry and the
 * separator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.lang.reflect.Field;

import org.junit.Test;

/** The applet started through the host stand-in builds its login panel and sends its hello. */
public class AppletStartTest {

    @Test
    public void startsWithLoginPanelAndSendsHello() throws Exception {
        ConnectedApplet c = new ConnectedApplet();
        try {
            for (String name : new String[] { "nameField", "passwordField", "roomField" }) {
                Field field = ChatApplet.class.getDeclaredField(name);
                field.setAccessible(true);
                assertTrue(name, ((TextField) field.get(c.applet)).isShowing());
            }
            assertEquals(0, c.lead);
            assertTrue(c.hello.startsWith(StringTable.get(17879) + ChatApplet.separator));
        } finally {
            // Runs in finally, so a failed assertion still closes the applet.
            c.close();
        }
    }
}
