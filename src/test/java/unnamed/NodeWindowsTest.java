package unnamed;

import static unnamed.ConnectedApplet.await;
import static unnamed.ConnectedApplet.find;
import static unnamed.ConnectedApplet.join;
import static unnamed.ConnectedApplet.s;

import java.awt.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The windows the server's nodes and box lines open for a logged-in user. */
public class NodeWindowsTest {

    private ConnectedApplet c;

    @Before
    public void logIn() throws Exception {
        c = new ConnectedApplet();
        c.logIn("ann");
    }

    @After
    public void close() throws Exception {
        c.close();
    }

    // A node of the type for the window name, with its text.
    private void sendNode(int type, String name, String text) throws Exception {
        ConfigNode node = new ConfigNode(s(type));
        node.put(s(1493), name);
        node.put(s(1588), text);
        c.sendNode(node);
    }

    // Waits for a shown window of the class whose panel shows the text.
    private static Frame shown(Class<? extends Frame> type, String text) throws Exception {
        return await(() -> {
            // Only showing frames count, so a window that was disposed or hidden with the same
            // text is passed over.
            for (Frame frame : Frame.getFrames())
                if (type.isInstance(frame) && frame.isShowing() && text.equals(find(frame, BrowserPanel.class).visibleText()))
                    return frame;
            return null;
        });
    }

    @Test
    public void boxDialogPanelAndScriptFrameShowTheirText() throws Exception {
        c.send(join(s(17897), "note", 0, "first box"));
        shown(MainWindow.class, "first box");
        // The dialog is sent under the user's own name, the same name the panel node below uses.
        sendNode(22848, "ann", "a dialog");
        Frame dialog = shown(MainWindow.class, "a dialog");
        sendNode(22805, "ann", "a panel"); // it replaces the window of its name
        // Both windows are MainWindows, so the test waits for the dialog to go before looking for
        // the panel's text.
        await(() -> dialog.isDisplayable() ? null : dialog);
        shown(MainWindow.class, "a panel");
        // This node type opens a ScriptFrame, not a MainWindow.
        sendNode(22027, "game", "a script");
        shown(ScriptFrame.class, "a script");
    }
}
