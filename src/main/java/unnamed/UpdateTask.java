package unnamed;

/**
 * Applies the page's parameter list to the applet again, as on its first tick.
 */
public class UpdateTask {

	public void execute(ChatApplet applet) {
		// Reads the parameters again on each call.
		applet.loadAppletParameters();
	}
}
