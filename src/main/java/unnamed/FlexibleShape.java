/*
 * Shorthand constructors for Tween that all chain down to the nine-argument form, which hands
 * everything to the Tween constructor. Arguments a caller leaves out become Integer.MAX_VALUE for
 * position and alpha, Float.NaN for scale and rotation, false for repeat and Tween.NO_CLIP for the
 * clip. Forms without a duration use 0.
 */
package unnamed;

import java.awt.Shape;

/**
 * Convenience constructors for {@code Tween}.
 */
public class FlexibleShape extends Tween {

	public FlexibleShape(int duration) {
		// Resolves to the (int, int, boolean) form, so this MAX_VALUE fills alpha.
		this(duration, Integer.MAX_VALUE, false);
	}
	
	public FlexibleShape(int duration, float scale) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, scale, Float.NaN, Integer.MAX_VALUE, false);
	}
	
	public FlexibleShape(int duration, boolean repeat) {
		this(duration, Integer.MAX_VALUE, repeat);
	}

	public FlexibleShape(int duration, int alpha, boolean repeat) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, alpha, repeat);
	}
	
	public FlexibleShape(int duration, float rotation, boolean repeat) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, rotation, Integer.MAX_VALUE, repeat);
	}

	public FlexibleShape(Shape clip) {
		// Chains through the (x, y, clip) form, which adds duration 0.
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, clip);
	}

	public FlexibleShape(int x, int y) {
		this(0, x, y);
	}

	public FlexibleShape(int duration, int x, int y, Shape clip) {
		this(duration, x, y, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, clip);
	}
	
	public FlexibleShape(int x, int y, Shape clip) {
		this(0, x, y, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, clip);
	}
	
	public FlexibleShape(int duration, int x, int y) {
		this(duration, x, y, Float.NaN, Float.NaN, Integer.MAX_VALUE, false);
	}
	
	public FlexibleShape(int duration, int x, int y, float scale, float rotation) {
		this(duration, x, y, scale, rotation, Integer.MAX_VALUE, false, Tween.NO_CLIP);	
	}
	
	public FlexibleShape(int duration, int x, int y, float scale, float rotation, int alpha, boolean repeat) {
		this(duration, x, y, scale, rotation, alpha, repeat, Tween.NO_CLIP);
	}

	public FlexibleShape(int duration, int x, int y, float scale, float rotation, int alpha, boolean repeat, Shape clip) {
		// One scale is passed as both scaleX and scaleY, so the scaling stays uniform.
		this(duration, x, y, scale, scale, rotation, alpha, repeat, clip);
	}

	public FlexibleShape(int duration, int x, int y, float scaleX, float scaleY, float rotation, int alpha, boolean repeat, Shape clip) {
		super(duration, x, y, scaleX, scaleY, rotation, alpha, repeat, clip);
	}
	
}
