package unnamed;

import java.awt.Graphics;

/**
 * Draws a decorated piece of text in steps; each step returns whether it changed the drawn size
 * or drew something.
 */
public interface Renderer {

    boolean isOverlay();

    boolean isRightToLeft();

    boolean isAnimated();

    /**
     * Every step takes the same Graphics and RenderParams, and the drawn size goes back through
     * params.size.
     */
    boolean preDraw(Graphics g, RenderParams params);

    boolean skipDraw(Graphics g, RenderParams params);

    boolean postDraw(Graphics g, RenderParams params);

    boolean drawSafely(Graphics g, RenderParams params);

    boolean shouldRepaint(Graphics g, RenderParams params);
}
