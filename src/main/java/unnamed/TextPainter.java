package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws text onto a Graphics in several ways.
 */
public interface TextPainter {
    boolean drawText(Graphics graphics, String text, String style, int x, int y, Rectangle clip);

    boolean drawTextAlternate(Graphics graphics, String text, String style, int x, int y, Rectangle clip);

    boolean isEnabled();

    boolean drawTextAlternateWithMode(Graphics graphics, String text, String style, int x, int y, Rectangle clip, int mode);

    boolean drawTextWithMode(Graphics graphics, String text, String style, int x, int y, Rectangle clip, int mode);

    boolean canDrawTextAlternate();

    boolean canDrawText();

    /**
     * start and end choose the span of text to draw within the given width.
     */
    boolean drawTextSpan(Graphics graphics, String text, String style, int x, int y, int width, Rectangle clip, int start, int end);
}
