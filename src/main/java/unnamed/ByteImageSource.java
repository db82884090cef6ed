package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.util.Vector;

/**
 * The producer of an image whose bytes arrive later, through the page's script bridge. Until the
 * bytes are set it produces the fallback image, or nothing when there is none; the consumers that
 * are still waiting then get the decoded image. The pixels pass through a filter, as the toolkit's
 * own producers serve only the image made from them.
 */
public class ByteImageSource implements ImageProducer {

	private final Image fallback;
	private final ImageObserver observer;
	private final Vector consumers = new Vector();
	private Image image;
	private Image decoded;
	private ImageProducer source;
	private byte[] data;

	public ByteImageSource(Image fallback, ImageObserver observer) {
		this.fallback = fallback;
		this.observer = observer;
		// With no fallback there is no source yet, so consumers that start early get nothing until
		// setData.
		if (fallback != null)
			source = new FilteredImageSource(fallback.getSource(), new ImageFilter());
	}

	/** The image made from this producer. */
	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public ImageObserver getObserver() {
		return observer;
	}

	public byte[] getData() {
		return data;
	}

	public Image firstImage() {
		return fallback;
	}

	/** The image decoded from the bytes; null until they are set. */
	public Image secondImage() {
		return decoded;
	}

	public void setData(byte[] data) {
		Vector waiting;
		ImageProducer decodedSource;
		synchronized (this) {
			this.data = data;
			// Each call decodes again and replaces the source, so consumers that start later read
			// the newest bytes.
			decoded = Toolkit.getDefaultToolkit().createImage(data);
			source = decodedSource = new FilteredImageSource(decoded.getSource(), new ImageFilter());
			// Production runs outside the lock on a copy of the list, so the decoding and the
			// consumer callbacks do not hold this producer's lock.
			waiting = (Vector)consumers.clone();
		}
		// An image already drawn from the fallback is reset, so its next use reads the bytes.
		if (fallback != null && image != null)
			image.flush();
		for (int i = 0; i < waiting.size(); i++)
			decodedSource.startProduction((ImageConsumer)waiting.elementAt(i));
	}

	private synchronized ImageProducer currentSource() {
		return source;
	}

	public synchronized void addConsumer(ImageConsumer consumer) {
		// A consumer is listed once, however often production starts for it.
		if (!consumers.contains(consumer))
			consumers.addElement(consumer);
	}

	public synchronized boolean isConsumer(ImageConsumer consumer) {
		return consumers.contains(consumer);
	}

	public void removeConsumer(ImageConsumer consumer) {
		synchronized (this) {
			consumers.removeElement(consumer);
		}
		// The consumer is also dropped from the current source, which may still be feeding it.
		ImageProducer source = currentSource();
		if (source != null)
			source.removeConsumer(consumer);
	}

	public void startProduction(ImageConsumer consumer) {
		addConsumer(consumer);
		ImageProducer source = currentSource();
		if (source != null)
			source.startProduction(consumer);
	}

	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		ImageProducer source = currentSource();
		if (source != null)
			source.requestTopDownLeftRightResend(consumer);
	}
}
