package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws text onto a Graphics in several ways.
 */
public interface TextPainter {
    boolean drawText(Graphics graphics, String font, String text, int x, int y, Rectangle clip);

    boolean drawTextCentered(Graphics graphics, String font, String text, int x, int y, Rectangle clip);

    boolean isReady();

    boolean drawTextScaled(Graphics graphics, String font, String text, int x, int y, Rectangle clip, int align);

    boolean drawTextWrapped(Graphics graphics, String font, String text, int x, int y, Rectangle clip, int size);

    boolean isVisible();

    boolean isEmpty();

    boolean drawTextBox(Graphics graphics, String font, String text, int left, int x, int width, Rectangle clip, int align, int y);
}
