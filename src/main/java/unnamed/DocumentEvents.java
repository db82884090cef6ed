package unnamed;

import java.util.Set;

/**
 * A component showing a document; the applet asks it for the images it shows before it flushes
 * its image cache.
 */
public interface DocumentEvents {

    /**
     * Adds every image this component shows to the given set.
     */
    public void collectKeys(Set images);
}
