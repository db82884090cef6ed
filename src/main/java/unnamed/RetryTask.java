/*
 * Builds the applet's JsImageCache from a URL under the code base when none exists yet and an
 * applet context is present, refreshes it, stores it and refreshes applet state. On any exception
 * it logs and reports a shortened message, then queues a delayed restart through startRetry while
 * attempts remain.
 */
package unnamed;

import java.net.URL;
import java.util.concurrent.TimeUnit;

class RetryTask
    implements Runnable {

    final int attemptsLeft;
    final ChatApplet applet;
    RetryTask(ChatApplet applet, int attemptsLeft) {
        this.applet = applet;
        this.attemptsLeft = attemptsLeft;
    }

    public void run() {
        try {
            // Once a cache is stored, this check makes later runs do nothing.
            if (applet.jsImageCache == null && applet.appletContext != null) {
                final long startTime = System.currentTimeMillis();
                JsImageCache cache = new JsImageCache(applet.appletContext, applet, new URL(applet.codeBase + StringTable.lookup(1740)), null);
                // Logs how long the construction took, in ms, tagged with the attempts left.
                Tracker.track(StringTable.lookup(-27037) + attemptsLeft, String.valueOf(System.currentTimeMillis() - startTime));
                cache.refresh();
                // The cache is stored only after refresh succeeds, so a failure leaves the field
                // null and the next retry builds a new one.
                applet.jsImageCache = cache;
                applet.refreshState();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ChatApplet.logException(exception);
            try {
                // Math.min keeps substring in range: a 12-character message is sent whole, a
                // 200-character one is cut to 50. The inner try keeps a failed report from
                // stopping the retry below.
                Tracker.track(StringTable.lookup(-27020) + attemptsLeft + StringTable.lookup(2834) + (exception.getMessage() != null ? exception.getMessage().substring(0, Math.min(50, exception.getMessage().length())) : StringTable.lookup(2847)), StringTable.lookup(11598));
            } catch (Exception ignored) {
            }
            // retry after 15 seconds while attempts remain
            if (attemptsLeft > 0)
                applet.taskQueue.add(new DelayedTask(TimeUnit.SECONDS.toMillis(15L), new Runnable() {
                    public void run() {
                        // Counts down, so N attempts left allow N more retries. At 0 it stops.
                        applet.startRetry(attemptsLeft - 1);
                    }
                }));
        }
    }
}
