package unnamed;

import java.awt.Component;

/**
 * Repaints a component once its deadline, on the ChatApplet.nanoTime scale, has passed.
 */
public class Gutter extends ScheduledTask {

    private final Component component;

    public Gutter(long deadline, Component component) {
        this(deadline, component, null);
    }

    public Gutter(long deadline, Component component, String name) {
        // The name may be null.
        super(deadline, name);
        this.component = component;
    }

    public void fire() {
        // repaint only queues a paint, so fire may run off the event thread.
        component.repaint();
    }
}
