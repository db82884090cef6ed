package unnamed;

import java.util.Vector;

/**
 * Runs ScheduledTasks on one daemon thread, in deadline order, each once its deadline has passed.
 * A task that throws an Error ends the thread; the queue is then stale and a new TaskQueue can take
 * over its pending tasks.
 */
public class TaskQueue implements Runnable {

	private final Vector tasks = new Vector();
	private final Thread thread;

	public TaskQueue() {
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Takes over the tasks still pending in a stale queue.
	 */
	public TaskQueue(TaskQueue stale) {
		this();
		synchronized (stale) {
			for (int i = 0; i < stale.tasks.size(); i++)
				add((ScheduledTask)stale.tasks.elementAt(i));
			// Emptied under its lock, so each task stays with only one queue.
			stale.tasks.removeAllElements();
		}
	}

	/**
	 * Tasks with equal deadlines run in the order they were added.
	 */
	public synchronized void add(ScheduledTask task) {
		int i = tasks.size();
		// The scan from the end steps back only past later deadlines, so a task with an equal
		// deadline goes after the ones already queued.
		while (i > 0 && ((ScheduledTask)tasks.elementAt(i - 1)).getDeadline() > task.getDeadline())
			i--;
		tasks.insertElementAt(task, i);
		// Wakes the thread, which may be waiting for a later head task.
		notify();
	}

	/**
	 * Removes the pending tasks that were added under this key.
	 */
	public synchronized void add(String key) {
		// Backwards, so a removal does not skip the task after it.
		for (int i = tasks.size() - 1; i >= 0; i--)
			if (key.equals(((ScheduledTask)tasks.elementAt(i)).getKey()))
				tasks.removeElementAt(i);
	}

	public boolean isStale() {
		// run catches only Exceptions, so an Error ends the thread and this becomes true.
		return !thread.isAlive();
	}

	public void run() {
		while (true) {
			ScheduledTask task;
			synchronized (this) {
				if (tasks.isEmpty()) {
					try {
						// Woken by add; after an interrupt the loop just checks again.
						wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
				task = (ScheduledTask)tasks.elementAt(0);
				// The deadline is in nanoseconds; the wait is rounded up to whole milliseconds.
				long waitNanos = task.getDeadline() - ChatApplet.nanoTime();
				if (waitNanos > 0L) {
					try {
						// 1 ns waits 1 ms and 1,000,001 ns waits 2 ms; rounding up also avoids
						// wait(0), which would block with no timeout.
						wait((waitNanos + 999999L) / 1000000L);
					} catch (InterruptedException e) {
					}
					// Checks the head again, as a task with an earlier deadline may have been
					// added.
					continue;
				}
				// Taken off before it fires, and it fires outside the lock, so add can run while
				// the task does.
				tasks.removeElementAt(0);
			}
			try {
				task.fire();
			} catch (Exception e) {
				// An Exception is logged and the thread goes on.
				ChatApplet.logException(e);
			} finally {
				// done is set even when the task threw.
				task.done = true;
			}
		}
	}
}
