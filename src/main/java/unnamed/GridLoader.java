package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * Builds the preload grid of an image holder: one cell over the whole image, set (painted in the
 * holder's background colour) until the image has delivered a frame.
 */
public class GridLoader implements ImageObserver {

	private final PixelGrid grid = new PixelGrid(1, 1);

	public static PixelGrid create(ImageHolder holder) {
		GridLoader loader = new GridLoader();
		// Set before loading, so the cell stays painted when the image is null or never arrives.
		loader.grid.set(0, true);
		Image image = holder.getRawImage();
		// prepareImage returns true only when the image is already complete; no update follows
		// then.
		if (image != null && Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, loader))
			loader.grid.set(0, false);
		return loader.grid;
	}

	public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
		if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
			grid.set(0, false);
			// Returning false asks for no further updates once a frame is in.
			return false;
		}
		// On an error or abort the cell stays set.
		return (flags & (ERROR | ABORT)) == 0;
	}
}
