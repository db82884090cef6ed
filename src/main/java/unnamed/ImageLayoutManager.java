package unnamed;

/**
 * A layer that lays its children out over an image and holds a text editor of its own.
 */
public interface ImageLayoutManager {

    /**
     * The editor this layer holds, typed only as Object.
     */
    public Object getEditor();
}
