/*
 * Spaces out and merges calls to host.loadImage, one pending task per key. getOrCreate either adds
 * a component to the key's pending task or creates a task due a few milliseconds after the last
 * slot and enqueues it. fire calls host.loadImage, drops the key from pendingTasks, and passes the
 * waiting components to ChatApplet.repaintAndClear.
 */
package unnamed;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThrottledTask extends ScheduledTask {
    /**
     * Eight threads run the queued tasks.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(8);

    private static TaskQueue queue = new TaskQueue();
    private static Hashtable pendingTasks = new Hashtable();
    /**
     * Time in milliseconds of the most recently assigned start slot, shared by all keys.
     */
    private static long lastSlot = 0;

    public static void enqueue(ScheduledTask task) {
        queue.add(new TaskRunner(task, executor));
    }

    private final String key;
    private final Vector components;
    private final ChatApplet host;

    public ThrottledTask(ChatApplet host, String key, Component component, long delayMillis) {
        // Due time is the nanoTime clock plus the delay converted from milliseconds.
        super(ChatApplet.nanoTime() + delayMillis * 1000000, null);
        this.host = host;
        this.key = key;
        components = new Vector();
        addComponent(component);
    }

    private final void addComponent(Component component) {
        if (component != null && !components.contains(component)) {
            components.addElement(component);
        }
    }

    private final void addSelf() {
        enqueue(this);
    }

    @Override
    public void fire() {
        try {
            host.loadImage(key);
        } finally {
            // The key is removed even if the load throws, so it can be requested again; the
            // component call is then skipped.
            synchronized (pendingTasks) {
                pendingTasks.remove(key);
            }
        }

        ChatApplet.repaintAndClear(components);
    }

    public static void getOrCreate(ChatApplet host, String key, Component component) {
        boolean created = false;
        ThrottledTask task = null;

        synchronized (pendingTasks) {
            task = (ThrottledTask) pendingTasks.get(key);

            if (task != null) {
                task.addComponent(component);
            } else {
                // new tasks are spaced 15 ms apart, 70 ms once 15 or more are pending
                int delay = (pendingTasks.size() < 15 ? 15 : 70);
                long now = System.currentTimeMillis();
                // Example: with lastSlot far in the past the wait is 0; a second request right
                // after gets lastSlot + 15, a wait of 15 ms.
                lastSlot = Math.max(lastSlot + delay, now);
                long wait = lastSlot - now;
                task = new ThrottledTask(host, key, component, wait);
                created = true;

                pendingTasks.put(key, task);
            }
        }

        // Enqueued only after the lock is released.
        if (task != null && created) {
            task.addSelf();
        }
    }

    public static int activeCount() {
        return pendingTasks.size();
    }
}
