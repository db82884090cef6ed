package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Base interface for all images.
 * Inherits extensions from the {@code Paintable} interface.
 * 
 */
public interface ImageElement extends Paintable {

	/**
	 * @return Width on screen
	 */
	public int getWidth();

	/**
	 * @return Height on screen
	 */
	public int getHeight();

	public int getDepth();

	public void setEnabled(boolean enabled);

	public boolean isHidden();

	public boolean isLoaded();

	/**
	 * Draws the image to the specified graphics at position (x, y)
	 * 
	 * @param g - Graphics object to draw on
	 * @param x - X position to place the image
	 * @param y - Y position to place the image
	 */
	public void drawAt(Graphics g, int x, int y, ImageObserver observer, Hashtable props);

	public boolean drawRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable props);

	public boolean isActive();

	public void reset();

}
