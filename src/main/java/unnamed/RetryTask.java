package unnamed;

import java.awt.Image;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Tries to create the applet's image cache once, if none exists and an applet context is present.
 * On failure it schedules a retry with one fewer attempt left.
 */
class RetryTask
    implements Runnable {

    final int attempt;
    final ChatApplet applet;
    RetryTask(ChatApplet applet, int attempt) {
        this.applet = applet;
        this.attempt = attempt;
    }

    public void run() {
        try {
            if (applet.connection2 == null && applet.appletContext != null) {
                final long startTime = System.currentTimeMillis();
                JsImageCache cache = new JsImageCache(applet.appletContext, applet, new URL(applet.codeBase + StringTable.lookup(1740)), (Image) null);
                // Logs how long the construction took, in ms, tagged with the attempt count.
                Tracker.track(StringTable.lookup(-27037) + attempt, String.valueOf(System.currentTimeMillis() - startTime));
                cache.refresh();
                applet.connection2 = cache;
                applet.refreshState();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ChatApplet.logException(exception);
            try {
                // Only the first 50 characters of the message are kept. Failures in this reporting
                // are swallowed so the retry below still runs.
                Tracker.track(StringTable.lookup(-27020) + attempt + StringTable.lookup(2834) + (exception.getMessage() != null ? exception.getMessage().substring(0, Math.min(50, exception.getMessage().length())) : StringTable.lookup(2847)), StringTable.lookup(11598));
            } catch (Exception ignored) {
            }
            // retry after 15 seconds while attempts remain
            if (attempt > 0)
                applet.counters.add(new DelayedTask(TimeUnit.SECONDS.toMillis(15L), new Runnable() {

                    final RetryTask retryTask;

                    public void run() {
                        // Counts down, so attempt N allows N more retries. At 0 it stops.
                        retryTask.applet.startRetry(retryTask.attempt - 1);
                    }

                    {
                        retryTask = RetryTask.this;
                    }
                }));
        }
    }
}
