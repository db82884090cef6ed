package unnamed;

// The window a plug-in module or scene is docked in (CommandFrame).
public interface Scrollable {

    /**
     * The id of this window, as its getId returns it.
     */
    public String getId();
}
