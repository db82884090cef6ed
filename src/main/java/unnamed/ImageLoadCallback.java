package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Told by the script bridge when the page fails to load an image; asks the bridge for the image
 * once more, 15 seconds later, through the applet's task queue.
 */
public class ImageLoadCallback implements ImageObserver {

	private final TaskQueue queue;
	private final JsImageCache cache;
	private final URL url;
	/**
	 * Guards the retry so each callback asks again at most once; later errors only end the
	 * updates.
	 */
	private boolean retried = false;

	public ImageLoadCallback(TaskQueue queue, JsImageCache cache, URL url) {
		this.queue = queue;
		this.cache = cache;
		this.url = url;
	}

	/**
	 * Synchronized because image updates can arrive from several loader threads.
	 */
	public synchronized boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
		if ((flags & (ERROR | ABORT)) != 0) {
			if (!retried) {
				retried = true;
				// 15 seconds, that is 15000 ms, before the bridge is asked again.
				queue.add(new DelayedTask(TimeUnit.SECONDS.toMillis(15L), new Runnable() {
					public void run() {
						cache.reloadImage(url);
					}
				}));
			}
			return false;
		}
		// Keeps listening until the whole image is in.
		return (flags & ALLBITS) == 0;
	}
}
