package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shows the hover text of panels and links in the browser's status line, and keeps the applet's
 * property log: the latest value of every property fired on ChatApplet.changeSupport, until
 * flush() writes them to the applet's log. The server's log nodes go to the applet's log at once.
 */
public class ApplicationLogger implements PropertyChangeListener {

	private final ChatApplet applet;
	/**
	 * Keeps only the latest value per property name; earlier values fired before a flush are not
	 * kept.
	 */
	private final Hashtable latestValues = new Hashtable();
	// key of the status text shown now
	private String shownKey = null;

	public ApplicationLogger(ChatApplet applet) {
		this.applet = applet;
	}

	/**
	 * Shows the status text for a hovered link (its target) or panel (its hover text, given as the
	 * key). The key names the text so that fire(key) can take it away again.
	 */
	public void fire(String target, String key, BrowserPanel source, LayoutContainer container, Rectangle bounds, String style) {
		// The newest hover wins. Its key is remembered so that a late fire(key) for an older text
		// leaves this one shown.
		shownKey = key;
		showStatus(target != null ? target : key);
	}

	/**
	 * Takes the status text shown under the key away; a newer text stays.
	 */
	public void fire(String key) {
		// The key must not be null.
		if (key.equals(shownKey)) {
			shownKey = null;
			showStatus("");
		}
	}

	private final void showStatus(String text) {
		// Without an applet context, the status text is shown nowhere.
		if (applet.appletContext != null)
			applet.appletContext.showStatus(text);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Hashtable takes no null values, so a null new value is stored as the text "null".
		latestValues.put(event.getPropertyName(), String.valueOf(event.getNewValue()));
	}

	public void handle(ConfigNode node) {
		ChatApplet.appendLog(node.describe());
	}

	public void flush() {
		// Hashtable's own methods lock on the table, so no propertyChange can put a value between
		// the writes and the clear.
		synchronized (latestValues) {
			for (Enumeration e = latestValues.keys(); e.hasMoreElements();) {
				Object name = e.nextElement();
				ChatApplet.appendLog(name + ChatApplet.separator + latestValues.get(name));
			}
			latestValues.clear();
		}
	}

	/**
	 * Adds the components at the index; each one added goes before the ones added earlier.
	 */
	public static void insertComponents(Container container, Component[] components, int index) {
		// Each insert at the same index pushes the earlier ones after it, so [a, b, c] added at 0
		// ends up as c, b, a.
		for (int i = 0; i < components.length; i++)
			container.add(components[i], index);
	}

	public static void removeComponents(Container container, Component[] components) {
		for (int i = 0; i < components.length; i++)
			container.remove(components[i]);
	}
}
