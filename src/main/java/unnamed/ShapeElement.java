/*
 * A widget that paints one Shape in a single colour, filled or as an outline, unless it is hidden.
 * Its width and height are copied from the shape's bounding box and can be overridden by the
 * setters, which do not change what is drawn.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Set;

/**
 * Simple {@code Widget} subclass used to draw shapes
 * 
 */
public class ShapeElement extends Widget {

	private final String label;

	private Color fillColor;
	private int width;
	private int height;
	private Shape shape;
	private final boolean outline;
	private boolean hidden = false;
	private Stroke stroke;

	public ShapeElement(int layer, String id, Color fill, Shape shape) {
		this(layer, id, fill, shape, false);
	}

	public ShapeElement(int layer, String id, Color fill, Shape shape, boolean outline) {
		this(layer, id, fill, shape, outline, null);
	}

	public ShapeElement(int layer, String id, Color fill, Shape shape, boolean outline, String label) {
		super(layer, id);
		this.fillColor = fill;
		this.outline = outline;
		this.label = label;

		// A null fill hides the shape at construction; setFillColor does not undo this, only
		// setHidden(false) does.
		if (fill == null) {
			this.hidden = true;	
		}		

		setShape(shape);
	}

	/**
	 * The size comes from getBounds, so an ellipse at 10, 10 sized 30 by 20 gives width 30 and
	 * height 20. A null shape keeps the previous size.
	 */
	public void setShape(Shape shape) {
		this.shape = shape;
		if (shape != null) {
			Rectangle bounds = shape.getBounds();
			this.width = bounds.width;
			this.height = bounds.height;
		}		
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	protected void paint(Painter painter) {
		if (hidden) {
			return;
		}

		Graphics2D g = painter.getGraphics();
		if (stroke != null) {
			g.setStroke(stroke);
		}
		g.setColor(fillColor);

		// draw strokes only the outline, while fill paints the interior.
		if (outline) {
			g.draw(shape);
		} else {
			g.fill(shape);	
		}		
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

    /**
     * @return The label given at construction
     */
	@Override
	public final Object getLabel() {
		return label;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * Adds nothing to the set.
	 */
	@Override
	public void collectImages( Set set) {
		
	}
	
}
