package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Records named client events (timings, results of the page's script bridge) in the applet's log,
 * each with the properties set since the applet registered.
 */
public class Tracker {

	private static final Hashtable properties = new Hashtable();

	public static void register(ChatApplet applet) {
		// Drops the properties set under an earlier applet, as the table is static.
		properties.clear();
	}

	public static void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public static void track(String name, String value) {
		StringBuffer line = new StringBuffer(name).append(ChatApplet.separator).append(value);
		// Hashtable locks on itself, so holding its lock keeps setProperty from changing it during
		// the loop.
		synchronized (properties) {
			for (Enumeration e = properties.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				// The properties come in the table's order, not the order they were set.
				line.append(ChatApplet.separator).append(key).append(ChatApplet.separator).append(properties.get(key));
			}
		}
		ChatApplet.appendLog(line.toString());
	}
}
