package unnamed;

import java.util.Vector;

/**
 * The channel and private windows opened by name (ScriptFrames): ChatApplet.openChannel opens one
 * per target and slot, and the server's nodes about them (ChatApplet.routeToHandler) go to the
 * window they name (S(1493)), which is opened first if it is not there yet.
 */
public class ConnectionHandler {

    private ChatApplet applet;
    private Vector windows = new Vector();

    public ConnectionHandler(ChatApplet applet, ConfigNode root) {
        this.applet = applet;
    }

    public Vector getWindows() {
        return windows;
    }

    // The open window of a target, in the given slot or (-1) in any.
    private ScriptFrame find(String target, int slot) {
        for (int i = 0; i < windows.size(); i++) {
            ScriptFrame frame = (ScriptFrame) windows.elementAt(i);
            // A window with no channel yet never matches a target.
            if (frame.getChannel() != null && target.equals(frame.getChannel().title) && (slot == -1 || slot == frame.slot))
                return frame;
        }
        return null;
    }

    public void openTarget(String target, String category, int count, int slot, boolean initiated, boolean hidden,
            boolean fromChat, boolean silent, String url) {
        // Only the target, the slot and the hidden flag are read here. An open window of the
        // target is reused.
        ScriptFrame frame = find(target, slot);
        if (frame == null) {
            frame = new ScriptFrame(applet, target, slot);
            windows.addElement(frame);
        }
        // A hidden open leaves a new window unshown and an already shown one as it is.
        if (!hidden)
            frame.setVisible(true);
    }

    public void handle(ConfigNode node) {
        String target = node.getString(StringTable.get(1493));
        if (target == null)
            return;
        // Any slot matches here. A new window gets slot -1 and is shown at once.
        ScriptFrame frame = find(target, -1);
        if (frame == null) {
            frame = new ScriptFrame(applet, target, -1);
            windows.addElement(frame);
            frame.setVisible(true);
        }
        frame.handle(node);
    }

    // The user's nick changed: the windows of the old one close.
    public void clear() {
        for (int i = 0; i < windows.size(); i++)
            ((ScriptFrame) windows.elementAt(i)).dispose();
        // Emptied after the loop, so the nodes that come later open fresh windows.
        windows.removeAllElements();
    }

    // The same nick logged in again: the windows still open show again.
    public void reload() {
        for (int i = 0; i < windows.size(); i++)
            ((ScriptFrame) windows.elementAt(i)).setVisible(true);
    }
}
