package unnamed;

/**
 * Runs a Runnable once the given number of milliseconds have passed.
 */
public class DelayedTask extends ScheduledTask {

	private final Runnable action;

	public DelayedTask(long delayMillis, Runnable action) {
		// The deadline is in nanoseconds, e.g. a delay of 250 ms gives now + 250,000,000.
		super(ChatApplet.nanoTime() + delayMillis * 1000000L, null);
		this.action = action;
	}

	public void fire() {
		action.run();
	}
}
