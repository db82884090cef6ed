package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * Stands in the queue for another task, due at the same time, and hands it to an executor when it
 * fires, so slow tasks do not hold up the queue's thread.
 */
public class TaskRunner extends ScheduledTask {

	private final ScheduledTask task;
	private final ExecutorService executor;

	public TaskRunner(ScheduledTask task, ExecutorService executor) {
		// Same deadline and key, so it sorts and is removed by key just as the task would be.
		super(task.getDeadline(), task.getKey());
		this.task = task;
		this.executor = executor;
	}

	public void fire() {
		executor.execute(new Runnable() {
			public void run() {
				try {
					// The task's done flag is set on the executor's thread; the runner's own flag
					// is set by the queue once it has handed the task off.
					task.fire();
				} finally {
					task.done = true;
				}
			}
		});
	}
}
