package unnamed;

/**
 * Rewrites the markup a BrowserPanel is about to render.
 */
public interface Marker2 {

    public String filter(String markup);
}
