package unnamed;

/**
 * The applet's tick driver: a daemon thread that calls ChatApplet.onTick(source, delay) over and
 * over until cancelled. onTick tells by the source which ticker called it and writes into delay[0]
 * how many milliseconds to wait before the next tick.
 */
public class DocumentModel implements Runnable {

	public volatile boolean cancelled = false;
	private final ChatApplet applet;
	private final Object source;

	public DocumentModel(ChatApplet applet, Object source) {
		this.applet = applet;
		this.source = source;
		// The thread starts inside the constructor, so onTick may run before the caller holds this
		// object.
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		long[] delay = new long[1];
		while (!cancelled) {
			// kept when onTick fails before it sets the delay
			delay[0] = 100L;
			try {
				applet.onTick(source, delay);
			} catch (Exception e) {
				ChatApplet.logException(e);
			}
			try {
				// At least one millisecond, so a zero or negative delay still pauses between
				// ticks.
				Thread.sleep(Math.max(1L, delay[0]));
			} catch (InterruptedException e) {
			}
		}
	}
}
