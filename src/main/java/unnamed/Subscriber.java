package unnamed;

import java.awt.event.ActionListener;

/**
 * A handler the server talks to through config nodes (the applet's action handler and its extra
 * layers). It also gets the private messages no chat window took, as action events.
 */
public interface Subscriber extends ActionListener {

    /**
     * Binds the handler to the applet, with the config given for it.
     */
    public void attach(ChatApplet applet, Object config);

    // True when the node was for this handler.
    public boolean handle(ConfigNode node);

    public void show();
}
