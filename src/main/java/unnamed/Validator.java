package unnamed;

import java.awt.Frame;

/**
 * Gets the first chance at a link target a BrowserPanel follows; true when it took the target.
 */
public interface Validator {

    /**
     * False leaves the target to the panel.
     */
    public boolean validate(ChatApplet app, ActionContext context, Frame frame, BrowserPanel panel, String target,
            boolean edit, boolean alt, boolean shift, boolean ctrl);
}
