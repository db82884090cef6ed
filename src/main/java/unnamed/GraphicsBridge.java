package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The Java 2 graphics calls, kept out of ChatApplet so that a VM without them fails only here;
 * ChatApplet's wrappers catch the failure and fall back.
 */
public class GraphicsBridge {

	/**
	 * Weak keys: an entry goes once its component is reachable nowhere else. The map itself is
	 * unsynchronized, so every access below locks it.
	 */
	private static final Map handles = new WeakHashMap();

	public static void setAntialiasing(Graphics g, boolean enabled) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				enabled ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public static boolean isAntialiasing(Graphics g) {
		// An unset hint reads as null; comparing from the constant's side makes that count as off.
		return RenderingHints.VALUE_ANTIALIAS_ON.equals(((Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	public static void setRenderQuality(Graphics g, boolean enabled) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
				enabled ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_SPEED);
	}

	public static Point getTranslation(Graphics g) {
		AffineTransform transform = ((Graphics2D)g).getTransform();
		// Only the translation is read, with scale and rotation ignored, and the cast truncates
		// toward zero: 10.7 gives 10.
		return new Point((int)transform.getTranslateX(), (int)transform.getTranslateY());
	}

	/**
	 * AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0 to 1.
	 */
	public static void setAlpha(Graphics g, float alpha) {
		((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
	}

	/**
	 * Any composite other than an AlphaComposite counts as opaque.
	 */
	public static float getAlpha(Graphics g) {
		Composite composite = ((Graphics2D)g).getComposite();
		return composite instanceof AlphaComposite ? ((AlphaComposite)composite).getAlpha() : 1.0F;
	}

	public static void setScale(Graphics g, float scaleX, float scaleY) {
		((Graphics2D)g).scale(scaleX, scaleY);
	}

	public static long nanoTime() {
		return System.nanoTime();
	}

	/**
	 * The handles attached to the component with setNative; none when nothing was attached.
	 */
	public static Object[] getNative(Component component) {
		Object handle;
		synchronized (handles) {
			handle = handles.get(component);
		}
		// Always a fresh array of length 0 or 1, so callers can go by its length.
		return handle == null ? new Object[0] : new Object[] { handle };
	}

	public static void setNative(Component component, Object handle) {
		synchronized (handles) {
			handles.put(component, handle);
		}
	}

	/**
	 * true draws in XOR mode against white, false in the normal paint mode.
	 */
	public static void setGraphicsMode(Graphics g, boolean xor) {
		// Drawing the same shape twice in XOR mode restores the pixels beneath.
		if (xor)
			g.setXORMode(Color.white);
		else
			g.setPaintMode();
	}

	/**
	 * Keeps the component out of keyboard focus traversal.
	 */
	public static void apply(Component component) {
		// The component still receives mouse events.
		component.setFocusable(false);
	}
}
