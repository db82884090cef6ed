package unnamed;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Orders widgets by distance from the origin, nearest first.
 */
public class DistanceComparator implements Comparator {
    private final int originX;
    private final int originY;

    public DistanceComparator(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public int compare(Object a, Object b) {
        Widget A = (Widget) a;
        Widget B = (Widget) b;
        // Squared distances give the same order as real distances without needing a square root.
        double distanceA = distanceSquared(A);
        double distanceB = distanceSquared(B);
        return distanceA < distanceB ? -1 : (distanceA == distanceB ? 0 : 1);
    }

    private final double distanceSquared(Widget component) {
        Point2D pos = component.getPosition();
        double dx = pos.getX() - originX;
        double dy = pos.getY() - originY;
        return dx * dx + dy * dy;
    }
}
