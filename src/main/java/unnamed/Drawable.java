package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A choice of a document form, drawn in its line. Type 1 shows all its items one below the other
 * and a click picks the item under the pointer; any other type shows the chosen item in a box and
 * a click steps to the next one (the previous one with shift). The document's form text reports
 * the chosen item.
 */
public class Drawable {

    public Vector items = new Vector();
    public int selectedIndex = 0;
    private final int type;
    private final BrowserPanel panel;
    private final Font font;
    private final FontMetrics metrics;

    private Drawable(int type, BrowserPanel panel, Font font) {
        this.type = type;
        this.panel = panel;
        this.font = font;
        metrics = BrowserPanel.cachedFontMetrics(font);
    }

    // the items are the label text of the tag, separated by '~' as in a label's state lists
    public static Drawable create(int type, Hashtable attributes, BrowserPanel panel, Font font) {
        Drawable drawable = new Drawable(type, panel, font);
        String text = (String) attributes.get(StringTable.get(-30927));
        if (text != null) {
            String[] parts = ChatApplet.split(text, '~');
            for (int i = 0; i < parts.length; i++)
                drawable.items.addElement(parts[i]);
        }
        // A missing or empty label still gives one empty item, so drawing index 0 and the modulo
        // steps in handleClick always have an item.
        if (drawable.items.isEmpty())
            drawable.items.addElement("");
        return drawable;
    }

    private final int lineHeight() {
        // Two pixels between rows on top of the font height.
        return metrics.getHeight() + 2;
    }

    public int getWidth() {
        int width = 0;
        for (int i = 0; i < items.size(); i++)
            width = Math.max(width, metrics.stringWidth((String) items.elementAt(i)));
        // room for the padding, and for the arrow of the boxed form
        return width + (type == 1 ? 8 : 20);
    }

    public int getHeight() {
        // The list form is one row per item plus a border pixel above and below; e.g. 3 items at
        // row height 16 give 3 * 16 + 2 = 50.
        return type == 1 ? items.size() * lineHeight() + 2 : lineHeight() + 2;
    }

    /**
     * Draws the choice with its bottom on the line bottom y.
     */
    public void draw(Graphics g, int x, int y, int h, Font cellFont) {
        int width = getWidth();
        int height = getHeight();
        int top = y - height;
        g.setFont(font);
        g.setColor(Color.white);
        g.fillRect(x, top, width, height);
        g.setColor(Color.gray);
        g.drawRect(x, top, width - 1, height - 1);
        int ascent = metrics.getAscent();
        if (type == 1) {
            for (int i = 0; i < items.size(); i++) {
                int rowTop = top + 1 + i * lineHeight();
                if (i == selectedIndex) {
                    g.setColor(new Color(0x31, 0x6A, 0xC5));
                    g.fillRect(x + 1, rowTop, width - 2, lineHeight());
                    g.setColor(Color.white);
                } else {
                    g.setColor(Color.black);
                }
                g.drawString((String) items.elementAt(i), x + 4, rowTop + 1 + ascent);
            }
        } else {
            g.setColor(Color.black);
            // selectedIndex must lie within the items here.
            g.drawString((String) items.elementAt(selectedIndex), x + 4, top + 2 + ascent);
            int arrowX = x + width - 12;
            int arrowY = top + height / 2 - 2;
            // Rows 8, 6, 4 and 2 pixels wide make a small downward triangle 12 pixels in from the
            // right edge.
            for (int i = 0; i < 4; i++)
                g.drawLine(arrowX + i, arrowY + i, arrowX + 7 - i, arrowY + i);
        }
    }

    /**
     * A click at pointer x in the line, whose choice starts at left and whose bottom is at y (view
     * coordinates, as the pointer).
     */
    public void handleClick(int row, int x, int left, int y, boolean primary, boolean shift, boolean ctrl, boolean alt,
            BrowserPanel owner) {
        if (type == 1) {
            // Row under the pointer, counted from below the top border; e.g. 20 pixels under the
            // top at row height 16 gives (20 - 1) / 16 = 1.
            int index = (panel.mouseY - (y - getHeight()) - 1) / lineHeight();
            // A click on the bottom border falls past the last row and keeps the choice.
            if (index >= 0 && index < items.size())
                selectedIndex = index;
        } else if (shift) {
            // Adding the size first keeps the value from going negative: at 0 of 3 items this
            // gives 2, the last item.
            selectedIndex = (selectedIndex + items.size() - 1) % items.size();
        } else {
            selectedIndex = (selectedIndex + 1) % items.size();
        }
        owner.canvas.repaint();
    }
}
