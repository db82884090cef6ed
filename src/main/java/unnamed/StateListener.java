package unnamed;

// Told when a module the server sent has been attached to a window (ChatApplet.addStateListener).
public interface StateListener {

    /**
     * Gets the window the module now sits in, and the module.
     */
    void onAttach(CommandFrame window, ChatModule module);
}
