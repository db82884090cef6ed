package unnamed;

/**
 * A task that a TaskQueue runs once its deadline, on the ChatApplet.nanoTime() scale, has passed.
 * The key names the task, so a pending task can be cancelled by its key.
 */
public abstract class ScheduledTask {

	private final long deadline;
	private final String key;
	/**
	 * Set outside this class by package code; volatile so that isDone sees a write made on another
	 * thread.
	 */
	volatile boolean done = false;

	public ScheduledTask(long deadline, String key) {
		this.deadline = deadline;
		this.key = key;
	}

	public long getDeadline() {
		return deadline;
	}

	public String getKey() {
		return key;
	}

	public boolean isDone() {
		return done;
	}

	public abstract void fire();
}
