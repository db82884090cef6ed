/*
 * Static helpers for drawing outlined, aligned, optionally underlined text and for turning image
 * status flags and colour strings into usable values. drawText runs drawTextBlock twice, first
 * drawing the border halo and then drawing the text over it. drawTextBlock splits multi-line text
 * and calls itself once per line.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class TextUtil {

	/**
	 * When no border colour is given, it is chosen against the text brightness, the RGB sum in
	 * 0..765, with a threshold of 384. White text (765) gets a black border; dark blue (0, 0, 128,
	 * sum 128) gets white.
	 */
	public static Rectangle drawText(
			Graphics2D g,
			float alpha,
			String text,
			int x, int y,
			int borderWidth,
			int fontSize,
			boolean bold,
			boolean underline,
			Color color,
			Color border) {
		if (border == null) {
			border = brightness(color) >= (256 * 3 / 2) ? Color.black : Color.white;
		}
		// The outline pass goes first so the plain text is painted on top; only the second pass's
		// rectangle is returned.
		drawTextBlock(g, alpha, text, x, y, borderWidth, fontSize, bold, underline, color, border, true);
		return drawTextBlock(g, alpha, text, x, y, borderWidth, fontSize, bold, underline, color, border, false);
	}

	private static Rectangle drawTextBlock(
			Graphics2D g,
			float alpha,
			String text,
			int x, int y,
			int borderWidth,
			int fontSize,
			boolean bold,
			boolean underline,
			Color color,
			final Color border,
			boolean outline) {

		g.setFont(BrowserPanel.makeFont(bold, false, fontSize));

		// The -1 limit keeps trailing empty lines, so they still count toward the block height.
		final String[] lines = text.split(StringTable.get(2270), -1);
		if (lines.length > 1) {
			Rectangle totalRect = new Rectangle();
			final int lineHeight = g.getFontMetrics().getHeight();
			// Centres the block vertically on y. For example, 3 lines with a line height of 12 are
			// drawn at y-12, y and y+12.
			int nextY = y - (lineHeight * (lines.length - 1) / 2);

			totalRect.x = x;
			totalRect.y = nextY;
			totalRect.height = lines.length * lineHeight;

			for (int i = 0; i < lines.length; i++) {
				final Rectangle lineRect = drawTextBlock(g, alpha, lines[i], x, nextY, borderWidth, fontSize, bold, underline, color, border, outline);
				totalRect.width = Math.max(totalRect.width, lineRect.width);
				totalRect.x = Math.min(totalRect.x, lineRect.x);
				nextY += lineHeight;
			}

			return totalRect;
		} else {
			String align = StringTable.get(2836);
			// A text that matches the alignment pattern has everything before the first separator
			// taken as the alignment, upper-cased; the rest is drawn. Without a match, the
			// alignment entry tested second below is used, which centres the text.
			if (text.matches(StringTable.get(2838))) {
				align = text.split(StringTable.get(2843), 2)[0].toUpperCase();
				text = text.split(StringTable.get(2843), 2)[1];
			}

			final int textWidth = g.getFontMetrics().stringWidth(text);
			// The first alignment keeps x as the left edge and the second centres the text on x.
			// Any other value makes x the right edge.
			x = StringTable.get(2845).equals(align) ? x
					: StringTable.get(2836).equals(align) ? (x - textWidth / 2) : (x - textWidth);

			if (underline) {
				int underlineY = y + 1;
				float lineWidth = bold ? 1f : 1f;
				if (outline) {
					// On the outline pass the underline is widened by borderWidth on each side so
					// the halo surrounds it too.
					g.setStroke(new BasicStroke(lineWidth + borderWidth + borderWidth));
					g.setColor(border);

					g.drawLine(x, underlineY, x + textWidth - 2, underlineY);
				} else {
					g.setStroke(new BasicStroke((bold ? 1.0f : 1.0f)));
					g.setColor(color);
					g.drawLine(x, underlineY, x + textWidth - 2, underlineY);
				}
			}

			if (outline) {
				g.setColor(border);
				// Stamps the text at every offset in the square around it except the centre. Alpha
				// fades with alpha³ and with diagonal distance: for alpha 1, side offsets get
				// 1/1.5 ≈ 0.67 and (1,1) corners get 1/2.5 = 0.4.
				for (int dx = -borderWidth; dx <= borderWidth; dx++) {
					for (int dy = -borderWidth; dy <= borderWidth; dy++) {
						if ((dx | dy) != 0) {
							ChatApplet.setAlpha(g,
									alpha * alpha * alpha / ((1.5f + (Math.abs(dx) * Math.abs(dy)))));
							g.drawString(text, dx + x, dy + y);
						}
					}
				}
			} else {
				ChatApplet.setAlpha(g, alpha);
				g.setColor(color);
				g.drawString(text, x, y);
			}

			return new Rectangle(x, y, textWidth, g.getFontMetrics().getHeight());
		}
	}

	public static int brightness(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue();
	}

	/**
	 * checkImage with -1 sizes and no observer only reads the current load status. One name is
	 * collected for each set flag, and the list is returned as a bracketed string.
	 */
	public static String describeImageFlags(Image image) {
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final int flags = toolkit.checkImage(image, -1, -1, null);
		final Vector flagsNames = new Vector();

		if ((flags & ImageObserver.WIDTH) != 0) {
			flagsNames.add(StringTable.get(2732));
		}

		if ((flags & ImageObserver.HEIGHT) != 0) {
			flagsNames.add(StringTable.get(2738));
		}

		if ((flags & ImageObserver.PROPERTIES) != 0) {
			flagsNames.add(StringTable.get(2745));
		}

		if ((flags & ImageObserver.SOMEBITS) != 0) {
			flagsNames.add(StringTable.get(2756));
		}

		if ((flags & ImageObserver.FRAMEBITS) != 0) {
			flagsNames.add(StringTable.get(2765));
		}

		if ((flags & ImageObserver.ALLBITS) != 0) {
			flagsNames.add(StringTable.get(2775));
		}

		if ((flags & ImageObserver.ERROR) != 0) {
			flagsNames.add(StringTable.get(2783));
		}

		if ((flags & ImageObserver.ABORT) != 0) {
			flagsNames.add(StringTable.get(2789));
		}
		return flagsNames.toString();
	}

	/**
	 * Null gives null. Otherwise the trimmed string gets the prefix and suffix added unless it
	 * already has them or is a single character; the result goes to BrowserPanel.colorByCode.
	 */
	public static Color parseColor(String colorStr) {
		if (colorStr != null) {
			colorStr = colorStr.trim();
			if (colorStr.length() != 1 && !colorStr.startsWith(StringTable.get(2728))) {
				colorStr = StringTable.get(2728) + colorStr;
			}

			if (colorStr.length() != 1 && !colorStr.endsWith(StringTable.get(2730))) {
				colorStr = colorStr + StringTable.get(2730);
			}

			return BrowserPanel.colorByCode(colorStr);
		}
		return null;
	}
}
