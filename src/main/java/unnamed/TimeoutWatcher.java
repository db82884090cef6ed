/*
 * Calls onTimeout once timeoutMillis have passed since the last markStart, using a task queue
 * shared by all watchers. start fires at once if the deadline has passed; otherwise it queues one
 * TimeoutTask for the remaining time, and pendingTask keeps at most one queued. Firing restarts
 * the clock and clears pendingTask before the callback runs, so the callback can call start again.
 */
package unnamed;

public class TimeoutWatcher {

    private static TaskQueue scheduler = new TaskQueue();
    private final Paginated callback;
    private final long timeoutMillis;
    private volatile long startNanos;
    private TimeoutTask pendingTask;

    public TimeoutWatcher(Paginated callback, long timeoutMillis) {
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void markStart() {
        startNanos = ChatApplet.nanoTime();
    }

    public synchronized void start() {
        final long now = ChatApplet.nanoTime();
        // Nanoseconds divide by 1,000,000 into milliseconds; a 5000 ms timeout marked 2 s ago
        // leaves 5000 - 2000 = 3000 ms.
        final long remainingMillis = timeoutMillis - (now - startNanos) / 1000000L;
        // An overdue watcher with nothing queued fires synchronously under the lock. Exactly 0 ms
        // remaining falls to the branch below and queues a zero-delay task.
        if (remainingMillis < 0L && pendingTask == null) {
            markStart();
            callback.onTimeout();
        } else if (pendingTask == null) {
            pendingTask = new TimeoutTask(remainingMillis);
            scheduler.add(pendingTask);
        }
    }

    public static void replaceScheduler() {
        // The queue shared by every watcher is replaced, built from the old one, only when isStale
        // reports true.
        if (scheduler.isStale()) scheduler = new TaskQueue(scheduler);
    }

    private class TimeoutTask extends ScheduledTask {

        public TimeoutTask(long delay) {
            // The deadline is absolute: a 3000 ms delay puts it 3,000,000,000 ns after the current
            // nanoTime.
            super(ChatApplet.nanoTime() + delay * 1000000L, null);
        }

        @Override
        public void fire() {
            synchronized (TimeoutWatcher.this) {
                markStart();
                pendingTask = null;
            }
            callback.onTimeout();
        }
    }
}
