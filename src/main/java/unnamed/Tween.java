/*
 * Describes one animation keyframe: position, scale, rotation, alpha, clip and a duration in
 * nanoseconds. drawInterpolated blends from an earlier keyframe to this one by elapsed painter
 * time, and drawWith applies the result to a Painter as a transform. Integer.MAX_VALUE, NaN and
 * NO_CLIP act as "unset" markers, which mergeFrom fills from another tween. start records the
 * start time only once, so timing begins at the first call.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;

public class Tween {

	/**
	 * Marker for "no clip given"; mergeFrom replaces it with the other tween's clip.
	 */
	public static final Shape NO_CLIP = new Rectangle(-1, -1, -1, -1);

	protected final long durationNanos;
	public int posX;
	public int posY;
	public float scaleX;
	public float scaleY;
	public float rotation;
	public int alpha;
	public final boolean repeat;
	public Shape clip;

	protected long startTime;

	protected TweenEndHandler onEnd;
	protected TweenStartHandler onStart;

	protected Easing easing;

	public interface Easing {

		float ease(float value, long durationMillis);
	}

	public Tween(int x, int y) {
		this(0, x, y);
	}

	public Tween(int duration, int x, int y, Shape clip) {
		this(duration, x, y, 1, 0, 255, false, clip);
	}

	public Tween(int x, int y, Shape clip) {
		this(0, x, y, 1, 0, 255, false, clip);
	}

	public Tween(int duration, int x, int y, int alpha) {
		this(duration, x, y, 1, 0, alpha, false, null);
	}

	public Tween(int duration, int x, int y, int alpha, boolean repeat) {
		this(duration, x, y, 1, 0, alpha, repeat, null);
	}

	public Tween(int duration, int x, int y) {
		this(duration, x, y, 1, 0, 255, false);
	}

	public Tween(int duration, int x, int y, float scale, float rotation, int alpha, boolean repeat) {
		this(duration, x, y, scale, rotation, alpha, repeat, null);
	}

	public Tween(int duration, int x, int y, float scale, float rotation, int alpha, boolean repeat, Shape clip) {
		this(duration, x, y,
				scale, scale,
				rotation, alpha, repeat, clip);
	}

	public Tween(int duration, int x, int y, float scaleX, float scaleY, float rotation, int alpha, boolean repeat, Shape clip) {
		this.repeat = repeat;
		// The duration is given in milliseconds; 500 ms becomes 500000000 ns.
		this.durationNanos = duration * 1000000L;
		this.posX = x;
		this.posY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		// Alpha is kept in 0..255 by masking the low byte, so 256 becomes 0 and -1 becomes 255.
		// The Integer.MAX_VALUE "unset" marker is the one exception and is kept as is.
		this.alpha = alpha == Integer.MAX_VALUE ? Integer.MAX_VALUE : (alpha & 0xFF);
		this.clip = clip;
	}

	public Tween setEasing(Easing easing) {
		this.easing = easing;
		return this;
	}

	public void draw(Painter p, boolean cornerOrigin, Widget w) {
		drawWith(p, cornerOrigin, w, posX, posY, scaleX, scaleY, rotation, alpha, clip);
	}

	/**
	 * The fraction is not clamped, and the easing receives it along with the duration in
	 * milliseconds. Both the fraction and startTime assume that p.getTime() is in nanoseconds on
	 * the same clock that start was given.
	 */
	public void drawInterpolated(Tween tween, Painter p, boolean cornerOrigin, Widget w) {
		float interp = (float) (p.getTime() - startTime) / durationNanos;
		if (easing != null) {
			interp = easing.ease(interp, durationNanos / 1000000L);
		}
		Shape interClip;
		// Only when both tweens have a clip is it interpolated; otherwise whichever clip exists,
		// or none, is used.
		if (tween.clip == null) {
			interClip = clip;
		} else if (clip == null) {
			interClip = tween.clip;
		} else {
			interClip = interpolateShape(tween.clip, clip, interp);
		}
		drawWith(p, cornerOrigin, w,
				lerpInt(tween.posX, posX, interp),
				lerpInt(tween.posY, posY, interp),
				lerp(tween.scaleX, scaleX, interp),
				lerp(tween.scaleY, scaleY, interp),
				lerp(tween.rotation, rotation, interp),
				lerpInt(tween.alpha, alpha, interp),
				interClip);
	}

	/**
	 * Builds a fixed 10 ms tween at the given fraction between the other tween and this one; it
	 * keeps this tween's repeat flag.
	 */
	public Tween interpolate(Tween tween, float interp) {
		Shape interClip;
		if (tween.clip == null) {
			interClip = clip;
		} else if (clip == null) {
			interClip = tween.clip;
		} else {
			interClip = interpolateShape(tween.clip, clip, interp);
		}
		return new Tween(10,
				lerpInt(tween.posX, posX, interp),
				lerpInt(tween.posY, posY, interp),
				lerp(tween.scaleX, scaleX, interp),
				lerp(tween.scaleY, scaleY, interp),
				lerp(tween.rotation, rotation, interp),
				lerpInt(tween.alpha, alpha, interp),
				repeat,
				interClip);
	}

	// Fraction of the duration elapsed since the start, clamped to [0, 1].
	public float getProgress() {
		float progress = (float) (System.nanoTime() - startTime) / durationNanos;
		if (progress < 0.0f) {
			return 0.0f;
		}
		if (progress > 1.0f) {
			return 1.0f;
		}
		return progress;
	}

	/**
	 * Ellipses and arcs interpolate their bounding rectangles through the generic branch. Arcs
	 * also blend start and end angles: from start 0, extent 90 to start 90, extent 90, halfway
	 * gives start 45, end 135, extent 90, with the target's arc type.
	 */
	protected Shape interpolateShape(Shape from, Shape to, float amount) {
		RectangularShape interShape;
		if (from instanceof Ellipse2D && to instanceof Ellipse2D) {
			final Ellipse2D fromEllipse = (Ellipse2D) from;
			final Ellipse2D toEllipse = (Ellipse2D) to;
			final Rectangle bounds = interpolateShape(fromEllipse.getBounds(), toEllipse.getBounds(), amount).getBounds();
			interShape = new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
		} else if (from instanceof Arc2D && to instanceof Arc2D) {
			final Arc2D fromArc = (Arc2D) from;
			final Arc2D toArc = (Arc2D) to;
			final float startAngle = lerp(fromArc.getAngleStart(), toArc.getAngleStart(), amount);
			final float endAngle = lerp(
					fromArc.getAngleStart() + fromArc.getAngleExtent(),
					toArc.getAngleStart() + toArc.getAngleExtent(),
					amount);
			interShape = new Arc2D.Double(
					interpolateShape(fromArc.getBounds(), toArc.getBounds(), amount).getBounds(),
					startAngle, endAngle - startAngle, toArc.getArcType());
		} else {
			final Rectangle fromBounds = from.getBounds();
			final Rectangle toBounds = to.getBounds();
			final int x = lerpInt(fromBounds.x, toBounds.x, amount);
			final int y = lerpInt(fromBounds.y, toBounds.y, amount);
			final int width = lerpInt(fromBounds.width, toBounds.width, amount);
			final int height = lerpInt(fromBounds.height, toBounds.height, amount);
			interShape = new Rectangle(x, y, width, height);
		}
		return interShape;
	}

	protected float lerp(double a, double b, float value) {
		return (float) (a * (1 - value) + b * value);
	}

	/**
	 * Rounds instead of truncating, so lerpInt(0, 255, 0.5f) gives 128.
	 */
	protected int lerpInt(int a, int b, float value) {
		return Math.round(a * (1 - value) + b * value);
	}

	/**
	 * Steps go in a fixed order: translate, rotate, scale, clip, then centre. The clip therefore
	 * sits in the rotated and scaled space around (x, y), before the half-size offset.
	 */
	protected void drawWith(
			Painter p, boolean cornerOrigin, Widget w,
			int x, int y,
			float scaleX, float scaleY,
			float rotation, int alpha,
			Shape clip) {
		int width = w.getWidth();
		int height = w.getHeight();
		int halfWidth = width / 2;
		int halfHeight = height / 2;

		p.translate(x, y);
		// Rotation counts full turns, so 0.25 is a quarter turn.
		p.rotate((float) (rotation * 2 * Math.PI), 0, 0);
		p.scale(scaleX, scaleY);

		if (clip != null) {
			p.clip(clip);
		}
		// cornerOrigin keeps the origin at the top-left corner; otherwise the widget is centred on (x,
		// y).
		if (!cornerOrigin) {
			p.translate(-halfWidth, -halfHeight);
		}
		// Painter alpha is only set for values 0..254; 255 and the unset marker leave it
		// unchanged.
		if (alpha >= 0 && alpha < 255) {
			p.setAlpha(alpha / 255f);
		}
	}

	public boolean isRepeating() {
		return repeat;
	}

	/**
	 * A zero or negative duration counts as finished at any time.
	 */
	public boolean isFinished(long now) {
		return durationNanos <= 0L || now >= (startTime + durationNanos);
	}

	/**
	 * A start time of 0 means not started, so later calls keep the first time.
	 */
	public void start(long now) {
		if (startTime == 0) {
			startTime = now;
		}
	}

	/**
	 * The copy starts with a fresh start time and takes the new clip and duration.
	 */
	public Tween withClip(int clipDurationMs, Shape newClip) {
		return new Tween(clipDurationMs, posX, posY, scaleX, scaleY, rotation, alpha, repeat, newClip);
	}

	public long getEndTime() {
		return startTime + durationNanos;
	}

	public Tween setOnStart(TweenStartHandler onStart) {
		this.onStart = onStart;
		return this;
	}

	public void notifyStart(Widget w) {
		if (onStart != null) {
			onStart.started(w);
		}
	}

	public void notifyEnd(Widget w) {
		if (onEnd != null) {
			onEnd.ended(w);
		}
	}

	/**
	 * Each unset field (Integer.MAX_VALUE, NaN or NO_CLIP) takes the other tween's value. For
	 * example, posX MAX_VALUE with worldTween.posX 40 becomes 40.
	 */
	final void mergeFrom(Tween worldTween) {
		if (worldTween != null) {
			posX = orDefaultInt(posX, worldTween.posX);
			posY = orDefaultInt(posY, worldTween.posY);
			scaleX = orDefaultFloat(scaleX, worldTween.scaleX);
			scaleY = orDefaultFloat(scaleY, worldTween.scaleY);
			rotation = orDefaultFloat(rotation, worldTween.rotation);
			alpha = orDefaultInt(alpha, worldTween.alpha);

			clip = orDefaultShape(clip, worldTween.clip);
		}
	}

	private final int orDefaultInt(int value, int def) {
		return value == Integer.MAX_VALUE ? def : value;
	}

	private final float orDefaultFloat(float value, float def) {
		return Float.isNaN(value) ? def : value;
	}

	/**
	 * NO_CLIP is a Rectangle, whose equals compares bounds, so any rectangle at (-1, -1, -1, -1)
	 * also counts as unset.
	 */
	private final Shape orDefaultShape(Shape value, Shape def) {
		return NO_CLIP.equals(value) ? def : value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + StringTable.get(7927) + (durationNanos / 1000000L)
				+ StringTable.get(7940) + alpha
				+ StringTable.get(7952) + posX + StringTable.get(7958) + posY
				+ StringTable.get(7964) + scaleX + StringTable.get(7975) + scaleY
				+ StringTable.get(7986) + rotation + StringTable.get(8004) + repeat + StringTable.get(8015) + clip;
	}
}
