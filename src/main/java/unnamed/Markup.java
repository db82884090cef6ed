package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * A box of a document with an optional text: its size, fill, outline and text come from the tag's
 * attributes (width and height as a popup spec gives them, colours and text as a label's). A
 * type like a highlight box's draws square corners, any other rounded ones.
 */
public class Markup {

    private final BrowserPanel.DocumentCanvas canvas;
    /**
     * Used until setBaseFont is called.
     */
    private Font font = BrowserPanel.defaultFont;
    private Dimension size = new Dimension(0, 0);
    private Color fill = null;
    private Color outline = null;
    private String text = null;
    private boolean square = false;

    public Markup(ChatApplet app, BrowserPanel.DocumentCanvas canvas) {
        this.canvas = canvas;
    }

    public void setBaseFont(Font font) {
        this.font = font;
    }

    public void applyAttributes(Hashtable attributes) {
        Object value = attributes.get(StringTable.get(-30927));
        // Any value counts as text through toString; without one the box is 0 by 0 unless the tag
        // gives a size.
        text = value == null ? null : value.toString();
        fill = color(attributes.get(StringTable.get(-30945)));
        outline = color(attributes.get(StringTable.get(-30955)));
        // Compared from the constant's side, so a missing type draws rounded corners.
        square = StringTable.get(-29417).equals(attributes.get(StringTable.get(5169)));
        FontMetrics metrics = BrowserPanel.cachedFontMetrics(font);
        // without a size the box fits its text
        int width = text == null ? 0 : metrics.stringWidth(text) + 8;
        int height = text == null ? 0 : metrics.getHeight() + 4;
        // Only Integer values count; width and height fall back to the fitted size separately, for
        // instance when one is given as text.
        size = new Dimension(intValue(attributes.get(StringTable.get(2672)), width),
                intValue(attributes.get(StringTable.get(20084)), height));
    }

    private static Color color(Object value) {
        return value == null ? null : BrowserPanel.parseColor(value.toString());
    }

    private static int intValue(Object value, int defaultValue) {
        return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
    }

    public Dimension getDimension() {
        return size;
    }

    /**
     * Draws the box with its top left corner at x, y.
     */
    public void draw(Graphics g, int x, int y) {
        if (square) {
            if (fill != null) {
                g.setColor(fill);
                g.fillRect(x, y, size.width, size.height);
            }
            if (outline != null) {
                g.setColor(outline);
                // drawRect covers width plus one pixel, hence the -1 to keep the outline inside
                // the box.
                g.drawRect(x, y, size.width - 1, size.height - 1);
            }
        } else {
            BrowserPanel.paintDefaultRoundedBox(g, fill, outline, x, y, size.width - 1, size.height - 1);
        }
        if (text != null) {
            FontMetrics metrics = BrowserPanel.cachedFontMetrics(font);
            g.setFont(font);
            // The text takes the outline colour, else the owner's text colour.
            g.setColor(outline != null ? outline : canvas.getOwner().textColor);
            // Centred in the box: a box 48 wide with text 40 wide starts the text at x + 4. The
            // baseline is the top of the centred line plus the ascent.
            g.drawString(text, x + (size.width - metrics.stringWidth(text)) / 2,
                    y + (size.height - metrics.getHeight()) / 2 + metrics.getAscent());
        }
    }
}
