package unnamed;

import java.util.Observable;

/**
 * Passes the applet's events (server nodes, opened windows, rooms asked for) on to the observers
 * registered with it.
 */
public class EventBus extends Observable {

    public void post(Object event) {
        // Observable notifies nothing unless setChanged came first, so each post reaches every
        // observer.
        setChanged();
        notifyObservers(event);
    }

    // Offers the event; true when there was an observer to take it.
    public boolean dispatch(Object event) {
        if (countObservers() == 0)
            return false;
        post(event);
        return true;
    }
}
