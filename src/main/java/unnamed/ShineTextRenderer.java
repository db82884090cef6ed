/*
 * Of the TextPainter methods, only drawTextBox paints; the others return fixed values. It clips to
 * a 1-pixel column, steps that column across a band about as wide as the clip, and redraws the
 * text four times, each shifted one pixel, in a grey whose brightness and opacity peak mid-band.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Text renderer that sweeps a light strip across a text. The clip rectangle is reused for every strip.
 * 
 */
public class ShineTextRenderer implements TextPainter {
	ChatApplet host;

    public ShineTextRenderer(ChatApplet applet) {
		host = applet;
	}

	public boolean isEmpty() {
		return true;
	}

	public boolean isReady() {
		return false;
	}

	public boolean isVisible() {
		return false;
	}

	public boolean drawText(Graphics g, String font, String text, int x, int y, Rectangle clip) {
		return true;
	}

	public boolean drawTextCentered(Graphics g, String font, String text, int x, int y, Rectangle clip) {
		return true;
	}

	public boolean drawTextWrapped(Graphics g, String font, String text, int x, int y, Rectangle clip, int size) {
		return false;
	}

    /**
     * Draws the moving light strip; every other five seconds nothing is drawn.
     */
	public boolean drawTextBox(Graphics g, String font, String text, int left, int x, int width, Rectangle clip, int align, int y) {

		// The colour, font and clip are saved here and restored at the end; the early return
		// changes none of them.
		Color oldCol = g.getColor();
		Font oldFont = g.getFont();
		Shape oldClip = g.getClip();

		int cycle = 5000;

		int time = (int) (System.currentTimeMillis() % cycle);
		// With t in milliseconds, time is t mod 5000. t mod 10000 exceeds it only in the second
		// half of each ten seconds (for example 7200 against 2200), so frames are skipped there.
		boolean skipFrame = (int) (System.currentTimeMillis() % 10000) > time;
		if (skipFrame) {
			return true;
		}

		FontMetrics metrics = g.getFontMetrics();
		int baseY = y;
		Rectangle strip = new Rectangle(clip);
		strip.y = baseY - metrics.getHeight();
		strip.height = metrics.getHeight() * 3;
		int shineWidth = (1 * clip.width) / 2;

		// The band start moves linearly over five seconds from -2w + 2 to about 2w; for example w
		// = 100 at time 2500 gives 2.
		strip.x = (4 * clip.width * time / cycle) - 2 * clip.width + 2;

		strip.width = 1;
		int stripWidth = strip.width;

		g.setColor(new Color(255, 255, 255, (int) Math.min(255.0, (255.0 / clip.width))));
		for (int i = -shineWidth; i < shineWidth; i++) {
			// offset runs from -1 to just under 1, so shade and alpha are 255 at the centre and
			// fall towards 0 at both ends.
			double offset = ((double) i / (double) shineWidth);
			int alpha = Math.abs((int) (255 * (
                Math.abs(offset)
            )));
			alpha = Math.min(255, Math.abs(255 - alpha));
			strip.x += stripWidth;
			g.setClip(strip);
			int shade = Math.abs((int) (255 * (Math.abs(offset) )));
			shade = Math.min(255, Math.abs(255 - shade));
			g.setColor(new Color(shade, shade, shade, alpha));
			g.drawString(text, x + 1, baseY);
			g.drawString(text, x - 1, baseY);
			g.drawString(text, x, baseY + 1);
			g.drawString(text, x, baseY - 1);

		}

		g.setClip(oldClip);
		g.setFont(oldFont);
		g.setColor(oldCol);

		return true;
	}

	public boolean drawTextScaled(Graphics g, String font, String text, int x, int y, Rectangle clip, int align) {
		return false;
	}

}
