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
	
	public boolean isCompact() {
		return delegate.isReady();
	}

	public boolean hasSuffix() {
		return delegate.isEmpty();
	}

	public boolean isFixedWidth() {
		return delegate.isVisible();
	}

	public boolean paintWave(Graphics g, RenderParams p) {
		return delegate.drawTextBox(g, p.text, p.font, p.left, p.x, p.width, p.clip, p.x, p.y);
	}

	public boolean paintWaveSimple(Graphics g, RenderParams p) {
		return delegate.drawText(g, p.font, p.text, p.x, p.y, p.clip);
	}

	public boolean paintBlink(Graphics g, RenderParams p) {
		return delegate.drawTextWrapped(g, p.font, p.text, p.x, p.y, p.clip, p.size);
	}

	public boolean paintShimmer(Graphics g, RenderParams p) {
		return delegate.drawTextCentered(g, p.font, p.text, p.x, p.y, p.clip);
	}

	public boolean paintBlinkSimple(Graphics g, RenderParams p) {
		return delegate.drawTextScaled(g, p.font, p.text, p.x, p.y, p.clip, p.size);
	}

}
