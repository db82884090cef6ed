/*
 * Mouse, motion and wheel events that reach this component go through an ordered chain of
 * EventFilter objects before any of them reaches a target component. dispatch points each event's
 * source at each filter in turn and stops at the first filter whose accept returns true. If no
 * filter accepts it, the source is set back to the target and the event is dispatched there. Size,
 * visibility, hit testing and cursor all come from the target, so the overlay reports the same
 * area. The filter list is re-sorted with DecorationOrder on every add.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FilteredMouseOverlay extends Component
    implements MouseMotionListener, MouseListener, MouseWheelListener {

    private static final long serialVersionUID = 3097815766777971608L;
    private final Component target;
    /**
     * Holds EventFilter instances with no duplicates, kept sorted by DecorationOrder; dispatch
     * walks it in this order.
     */
    private final List filters;

    public FilteredMouseOverlay(Component target) {
        filters = new ArrayList();
        this.target = target;
        // Keyboard focus stays off the overlay; only mouse input passes through it.
        setFocusable(false);
        // Registering as its own listener sends every mouse, motion and wheel event it receives
        // into dispatch.
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
    }

    public void dispatch(AWTEvent event) {
        boolean handled = false;
        for (Iterator i = filters.iterator(); i.hasNext();) {
            EventFilter filter = (EventFilter) i.next();
            // The source is changed before accept, so each filter sees itself as the event's
            // source.
            event.setSource(filter);
            // The assignment inside the condition records the result. The first true ends the loop
            // and keeps the event from the target.
            if (handled = filter.accept(event))
                break;
        }

        if (!handled) {
            // The source is reset from the last filter back to the target. With an empty filter
            // list, handled stays false and every event goes straight to the target.
            event.setSource(target);
            target.dispatchEvent(event);
        }
    }

    public void mouseClicked(MouseEvent event) {
        dispatch(event);
    }

    public void mousePressed(MouseEvent event) {
        dispatch(event);
    }

    public void mouseReleased(MouseEvent event) {
        dispatch(event);
    }

    public void mouseEntered(MouseEvent event) {
        dispatch(event);
    }

    public void mouseExited(MouseEvent event) {
        dispatch(event);
    }

    public void mouseDragged(MouseEvent event) {
        dispatch(event);
    }

    public void mouseMoved(MouseEvent event) {
        dispatch(event);
    }

    public void mouseWheelMoved(MouseWheelEvent event) {
        dispatch(event);
    }

    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    public Dimension getSize() {
        return target.getSize();
    }

    public Dimension getSize(Dimension dim) {
        return target.getSize(dim);
    }

    public boolean isVisible() {
        return target.isVisible();
    }

    /**
     * A point counts as inside the overlay exactly when the target would accept it.
     */
    public boolean contains(int x, int y) {
        return target.contains(x, y);
    }

    public boolean contains(Point p) {
        return target.contains(p);
    }

    public void addFilter(EventFilter filter) {
        // Adding a filter that is already present, by equals, changes nothing, so no filter is
        // offered the same event twice.
        if (!filters.contains(filter)) {
            filters.add(filter);
            // Sorting after each add makes dispatch order follow DecorationOrder, not the order of
            // insertion.
            Collections.sort(filters, new DecorationOrder());
        }
    }

    public void removeFilter(EventFilter filter) {
        filters.remove(filter);
    }

    public Cursor getCursor() {
        return target.getCursor();
    }
}
