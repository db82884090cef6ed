package unnamed;

/**
 * Marks the surface a BrowserPanel paints its document on.
 */
public interface PageSurface {
}
