/*
 * Forwards each Renderer call to one TextPainter method. The three flags map to isReady, isEmpty
 * and isVisible, and the five draw calls map in order to drawTextBox, drawText, drawTextWrapped,
 * drawTextCentered and drawTextScaled, with RenderParams fields unpacked as arguments.
 */
package unnamed;

import java.awt.Graphics;

/**
 * Adapter for TextPainter
 * 
 */
public class RendererAdapter implements Renderer {

	final TextPainter delegate;
	
	public RendererAdapter(TextPainter renderer) {
		delegate = renderer;		
	}
	
	public boolean isOverlay() {
		return delegate.isReady();
	}

	public boolean isRightToLeft() {
		return delegate.isEmpty();
	}

	public boolean isAnimated() {
		return delegate.isVisible();
	}

	public boolean preDraw(Graphics g, RenderParams p) {
		// p.x fills both the x and the align positions of drawTextBox.
		return delegate.drawTextBox(g, p.font, p.text, p.left, p.x, p.width, p.clip, p.x, p.y);
	}

	public boolean skipDraw(Graphics g, RenderParams p) {
		return delegate.drawText(g, p.font, p.text, p.x, p.y, p.clip);
	}

	public boolean postDraw(Graphics g, RenderParams p) {
		// p.size must be non-null here and in shouldRepaint, since its width is passed on.
		return delegate.drawTextWrapped(g, p.font, p.text, p.x, p.y, p.clip, p.size.width);
	}

	public boolean drawSafely(Graphics g, RenderParams p) {
		return delegate.drawTextCentered(g, p.font, p.text, p.x, p.y, p.clip);
	}

	public boolean shouldRepaint(Graphics g, RenderParams p) {
		return delegate.drawTextScaled(g, p.font, p.text, p.x, p.y, p.clip, p.size.width);
	}

}
