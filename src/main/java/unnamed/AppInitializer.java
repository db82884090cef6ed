package unnamed;

/**
 * The last step of the applet's start: loads the resource archive bundled with the applet's class
 * (images, sounds and fonts).
 */
public class AppInitializer {

	public static void initialize(ChatApplet applet) {
		// getClass() is the runtime class, so a subclass of the applet loads the archive bundled
		// with the subclass.
		applet.loadArchive(applet.getClass());
	}
}
