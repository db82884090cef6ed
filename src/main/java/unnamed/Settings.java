package unnamed;

/**
 * The settings the server sends in its settings node. load hands every entry of the node to each
 * group, which picks its keys out with matches.
 */
public class Settings {

	public final Options options = new Options();
	public final Display display = new Display();

	/**
	 * The link styles of the chat text.
	 */
	public static class Display {
		public boolean altLinkStyle = false;
		public boolean useAlternateStyle = false;
	}

	public void load(ConfigNode node) {
		for (int i = 0; i < node.size(); i++) {
			Object value = node.valueAt(i);
			// Only string entries are passed on; the index is cast to a byte, which keeps its low
			// eight bits.
			if (value instanceof String)
				options.setValue(node, (byte)i, (String)value);
		}
	}

	/**
	 * Whether entry index of the node has the key.
	 */
	public static boolean matches(byte index, ConfigNode node, String key) {
		// The mask undoes the byte's sign: (byte)200 is -56, and -56 & 0xff reads entry 200 again.
		return key.equals(node.keyAt(index & 0xff));
	}
}
