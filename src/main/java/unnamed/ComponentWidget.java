package unnamed;

import java.awt.Component;
import java.awt.geom.Point2D;

/**
 * A widget showing an AWT component: the stage holds the component as a child and the widget's
 * pose places it.
 */
public class ComponentWidget extends Widget {
    private final Component component;

    public ComponentWidget(int layer, String id, Component component) {
        super(layer, id);
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    public int getWidth() {
        return component.getWidth();
    }

    public int getHeight() {
        return component.getHeight();
    }

    protected void paint(Painter painter) {
        // The pose's transform maps the widget's origin to stage coordinates. Only that corner is
        // used, so rotation and scale do not reach the component.
        Point2D corner = painter.getTransform().transform(new Point2D.Double(0, 0), null);
        int x = (int) Math.round(corner.getX());
        int y = (int) Math.round(corner.getY());
        // The component is moved only when the rounded corner changes.
        if (component.getX() != x || component.getY() != y) {
            component.setLocation(x, y);
        }
    }
}
