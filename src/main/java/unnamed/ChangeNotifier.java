/*
 * Listener contract for property changes and severity-tagged events; ADDED and REMOVED are
 * distinct sentinel objects matched only by identity.
 */
package unnamed;

public interface ChangeNotifier {
	public static final Object ADDED = new Object();
	public static final Object REMOVED = new Object();

	public abstract void notifyChange(String property, Object oldVal, Object newVal);

	public abstract void notifyEvent(String severity, Object event);
}
