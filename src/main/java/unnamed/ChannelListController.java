package unnamed;

import java.util.Hashtable;

/**
 * Keeps the host window's channel buttons (its item lists, left and right) as the updates give
 * them; detaching clears them.
 */
public class ChannelListController implements ChatModule {
    private String name;
    private CommandFrame host;

    public String getName() {
        return name;
    }

    public boolean attach(String name, AnimContext context, Scrollable host, ConfigNode config, Hashtable params) {
        this.name = name;
        this.host = (CommandFrame) host;
        return true;
    }

    public void handleUpdate(ConfigNode node) {
        // Each update replaces both sides whole. A key with no entries gives an empty list, which
        // empties that side.
        host.setItems(node.getList(StringTable.get(3160)), node.getList(StringTable.get(22990)));
    }

    public void detach() {
        // Detaching passes null for both sides.
        host.setItems(null, null);
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean isDockable() {
        return false;
    }
}
