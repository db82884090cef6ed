/*
 * Orders widgets by the squared distance of their position from a fixed origin, nearest first;
 * squaring skips the square root without changing the order.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class DistanceComparator implements Comparator {
    private final int originX;
    private final int originY;

    public DistanceComparator(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public int compare(Object a, Object b) {
        double distanceA = distanceSquared((Widget) a);
        double distanceB = distanceSquared((Widget) b);
        // Equal distances compare as 0; non-widget arguments fail the cast.
        return distanceA < distanceB ? -1 : (distanceA == distanceB ? 0 : 1);
    }

    private final double distanceSquared(Widget widget) {
        Point2D pos = widget.getPosition();
        double dx = pos.getX() - originX;
        double dy = pos.getY() - originY;
        return dx * dx + dy * dy;
    }
}
