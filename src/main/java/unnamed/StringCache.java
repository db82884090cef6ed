package unnamed;

/**
 * The last stop for a server node that no window or panel took: it goes to the handler the
 * session registered in its root node under the node's type (ChatApplet.registerMessageHandlers).
 */
public class StringCache {

    private ConfigNode root;

    public StringCache(ChatApplet applet, ConfigNode root) {
        this.root = root;
    }

    public boolean handle(ConfigNode node) {
        // Looked up by the node's type; anything but a CommandListener leaves the node unhandled.
        Object handler = root.value(node.type);
        return handler instanceof CommandListener && ((CommandListener) handler).handle(node);
    }
}
