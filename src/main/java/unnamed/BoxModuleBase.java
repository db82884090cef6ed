package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.util.Hashtable;

/**
 * A view of its own in the host window's root panel, the rest of the window kept: here a box of
 * server markup at the head of the window; updates that carry markup redraw the box.
 */
public class BoxModuleBase implements ChatModule {
    private String name;
    private CommandFrame host;
    private Component view;
    private BrowserPanel box;

    public String getName() {
        return name;
    }

    public boolean attach(String name, AnimContext context, Scrollable host, ConfigNode config, Hashtable params) {
        this.name = name;
        // Set before createView, which hands the host to the box.
        this.host = (CommandFrame) host;
        view = createView(context, params);
        // The size defaults to 300 by 200. A value that is not a number throws
        // NumberFormatException.
        view.setPreferredSize(new Dimension(readInt(params, StringTable.get(7128), 300), readInt(params, StringTable.get(27300), 200)));
        this.host.getRootPanel().add(view, getRegion());
        // An embedded frame shows its main panel only where a module puts it.
        Panel content = this.host.getContentPanel();
        // Only an embedded frame has a content panel. The frame's layout is replaced and the root
        // panel and content take the same region key, nested one inside the other.
        if (content != null) {
            this.host.setLayout(new StackedBorderLayout());
            this.host.add(this.host.getRootPanel(), StringTable.get(3044));
            this.host.getRootPanel().add(content, StringTable.get(3044));
        }
        // Lays the frame out again so the new components get a size.
        ChatApplet.refreshLayout(this.host);
        return true;
    }

    // the view made from the parameters: here the box, with the markup they give
    protected Component createView(AnimContext context, Hashtable params) {
        box = new BrowserPanel((ChatApplet) context, 10000, 10000, false, false, false, null, null, null, true);
        box.setOwnerFrame(host);
        if (params.containsKey(StringTable.get(1588))) {
            box.renderMarkup(params.get(StringTable.get(1588)).toString(), true, true);
        }
        return box;
    }

    // where the view goes in the root panel: here at its head
    protected String getRegion() {
        return StringTable.get(3062);
    }

    /**
     * The value is trimmed, so " 300 " is read as 300.
     */
    private final int readInt(Hashtable params, String key, int fallback) {
        if (params.containsKey(key)) {
            fallback = Integer.parseInt(params.get(key).toString().trim());
        }
        return fallback;
    }

    /**
     * Painting is held while the box is cleared and refilled, so no half-drawn box is shown.
     * Updates without markup leave the box as it is.
     */
    public synchronized void handleUpdate(ConfigNode node) {
        if (node.hasKey(StringTable.get(1588))) {
            box.suspendPainting();
            box.reset();
            box.renderMarkup(node.getString(StringTable.get(1588)), true, true);
            box.resumePainting();
        }
    }

    public void detach() {
        // Only the view is removed; a content panel moved into the root panel stays there.
        host.getRootPanel().remove(view);
        ChatApplet.refreshLayout(host);
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean isDockable() {
        return false;
    }
}
