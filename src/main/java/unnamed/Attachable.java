package unnamed;

/**
 * A rule attached to a window by name.
 */
public interface Attachable {

    /**
     * Called with the window the rule joins and the name it goes under.
     */
    void attach(MainWindow window, String name);
}
