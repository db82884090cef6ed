package unnamed;

import java.util.Hashtable;

/**
 * A check run some time after one of the tracked modules was loaded: it tracks the module's class
 * and whether its instance is still registered with the applet.
 */
public class DelayedAction implements Runnable {

	private final ChatApplet applet;
	private final Hashtable params;

	public DelayedAction(ChatApplet applet, Hashtable params) {
		this.applet = applet;
		this.params = params;
	}

	public void schedule(long delayMillis) {
		// The check runs from the applet's command queue once the delay has passed.
		applet.addCommand(new DelayedTask(delayMillis, this));
	}

	public void run() {
		String name = (String)params.get(StringTable.get(656));
		// A missing module name tracks "false"; the tracked key is the text of its parameter,
		// "null" when that parameter is absent.
		Tracker.track(String.valueOf(params.get(StringTable.get(22753))), String.valueOf(name != null && applet.hasComponent(name)));
	}
}
