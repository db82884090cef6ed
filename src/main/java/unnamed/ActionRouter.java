package unnamed;

/**
 * Carries the applet's numbered actions to the server and the answers back: route(id, name, x, y)
 * (ChatApplet.sendRouterMessage, from "id:x:y") goes out as a node of the router's type, with the
 * name and the three numbers as a list; the nodes of that type that come in
 * (ChatApplet.routeToHandler) go to the window they name.
 */
public class ActionRouter {

    /**
     * Set by init, which must run before either route method is called.
     */
    private ChatApplet applet;
    private ConfigNode root;

    public void init(ChatApplet applet, ConfigNode root) {
        this.applet = applet;
        this.root = root;
    }

    // The type of the nodes the router sends and takes: the session's own.
    public String getRoute() {
        return root.type;
    }

    public void route(ConfigNode node) {
        // The window is found by the name the node carries; a name with no open window drops the
        // node.
        CommandFrame window = applet.getPanel(node.getString(StringTable.get(1493)));
        if (window != null)
            window.onNode(node);
    }

    public void route(int id, String name, int x, int y) {
        // The three numbers go under the same key in this order (id, x, y), so route(7, "main",
        // 10, 20) gives the list "7", "10", "20".
        ConfigNode node = root.child(getRoute());
        node.put(StringTable.get(1493), name);
        node.putValue(StringTable.get(1903), String.valueOf(id));
        node.putValue(StringTable.get(1903), String.valueOf(x));
        node.putValue(StringTable.get(1903), String.valueOf(y));
        applet.isWaitingCommand(node);
    }
}
