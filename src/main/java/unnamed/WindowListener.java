package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Keeps a channel window's detail view in step with the server. The window nodes handed to handle
 * go to the detail view of the window they name and are kept, so a detail view shown later (the
 * window fires its detail-change property) gets them too; clear() forgets them. A resize of the
 * window's main panel refreshes the detail view.
 */
public class WindowListener implements PropertyChangeListener, ComponentListener {

    private CommandFrame frame;
    private Vector nodes = new Vector();
    // the detail view the kept nodes were last applied to
    private NodePanel shownView;

    public WindowListener(ChatApplet applet, CommandFrame frame) {
        this.frame = frame;
    }

    public static void handle(ChatApplet applet, ConfigNode node) {
        // A node naming a window the applet has no panel for is dropped and not kept.
        CommandFrame frame = applet.getPanel(node.getString(StringTable.get(1493)));
        if (frame != null)
            frame.listener.add(node);
    }

    private void add(ConfigNode node) {
        this.nodes.addElement(node);
        // Marks the current detail view as served, so propertyChange replays the kept nodes only
        // into a view that differs from it.
        this.shownView = this.frame.getDetailView();
        this.frame.onNode(node);
    }

    public void clear() {
        // With shownView reset, the next detail view shown counts as new but has no nodes to
        // receive until add runs again.
        this.nodes.removeAllElements();
        this.shownView = null;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only the detail-change property fired for this listener's own frame counts.
        if (StringTable.get(3329).equals(event.getPropertyName())
                && event.getNewValue() == this.frame) {
            NodePanel view = this.frame.getDetailView();
            // A null view, or the one already served, gets nothing; nodes are replayed in the
            // order they arrived.
            if (view != null && view != this.shownView) {
                this.shownView = view;
                for (int i = 0; i < this.nodes.size(); i++)
                    CommandFrame.loadNode((ConfigNode) this.nodes.elementAt(i), view);
            }
        }
    }

    public void componentResized(ComponentEvent event) {
        this.frame.refreshDetail();
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentShown(ComponentEvent event) {
        this.frame.refreshDetail();
    }

    public void componentHidden(ComponentEvent event) {
    }
}
