package unnamed;

import java.util.Comparator;

/**
 * Orders decorations (and the overlay's mouse filters) by depth, the lowest first, so the ones
 * painted later lie on top.
 */
public class DecorationOrder implements Comparator {

    public int compare(Object a, Object b) {
        int depthA = ((Paintable) a).getDepth();
        int depthB = ((Paintable) b).getDepth();
        // Compared rather than subtracted, so depths far apart cannot overflow the result.
        return depthA < depthB ? -1 : (depthA == depthB ? 0 : 1);
    }
}
