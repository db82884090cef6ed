package unnamed;

import java.awt.Shape;

/**
 * Convenience constructors for {@code Tween}.
 */
public class FlexibleShape extends Tween {

	public FlexibleShape(int colour) {
		this(colour, Integer.MAX_VALUE, false);
	}
	
	public FlexibleShape(int colour, float stretch) {
		this(colour, Integer.MAX_VALUE, Integer.MAX_VALUE, stretch, Float.NaN, Integer.MAX_VALUE, false);
	}
	
	public FlexibleShape(int colour, boolean anim) {
		this(colour, Integer.MAX_VALUE, anim);
	}

	public FlexibleShape(int colour, int pulse, boolean anim) {
		this(colour, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, pulse, anim);
	}
	
	public FlexibleShape(int colour, float angle, boolean anim) {
		this(colour, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, angle, Integer.MAX_VALUE, anim);
	}

	public FlexibleShape(Shape clip) {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, clip);
	}

	public FlexibleShape(int w, int h) {
		this(0, w, h);
	}

	public FlexibleShape(int w, int h, int arc, Shape clip) {
		this(w, h, arc, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, clip);
	}
	
	public FlexibleShape(int w, int h, Shape clip) {
		this(0, w, h, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, clip);
	}
	
	public FlexibleShape(int w, int h, int arc) {
		this(w, h, arc, Float.NaN, Float.NaN, Integer.MAX_VALUE, false);
	}
	
	public FlexibleShape(int w, int h, int arc, float stretch, float angle) {
		this(w, h, arc, stretch, angle, Integer.MAX_VALUE, false, Tween.NO_CLIP);	
	}
	
	public FlexibleShape(int w, int h, int arc, float stretch, float angle, int pulse, boolean anim) {
		this(w, h, arc, stretch, angle, pulse, anim, Tween.NO_CLIP);
	}

	public FlexibleShape(int w, int h, int arc, float stretch, float angle, int pulse, boolean anim, Shape clip) {
		this(w, h, arc, stretch, stretch, angle, pulse, anim, clip);
	}

	public FlexibleShape(int w, int h, int arc, float stretchX, float stretchY, float angle, int pulse, boolean anim, Shape clip) {
		super(w, h, arc, stretchX, stretchY, angle, pulse, anim, clip);
	}
	
}
