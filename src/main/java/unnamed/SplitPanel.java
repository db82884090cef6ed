package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel whose background is horizontal bands of colours, split evenly over its height from
 * top to bottom, and/or an image stretched over it. With neither it paints as a plain panel.
 */
public class SplitPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private ImageHolder image;
    private Color[] colors;

    public SplitPanel(LayoutManager layout) {
        this(layout, null);
    }

    public SplitPanel(LayoutManager layout, ImageHolder image) {
        super(layout);
        this.image = image;
    }

    public void setColors(Color[] colors) {
        // Repaints so the new bands show; null goes back to a plain panel.
        this.colors = colors;
        repaint();
    }

    // The colour bands cover the whole panel, so it is not cleared first.
    public void update(Graphics g) {
        if (colors == null)
            super.update(g);
        else
            paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        if (colors != null) {
            for (int i = 0; i < colors.length; i++) {
                // Integer bounds make the bands meet with no gap: height 100 over 3 colours gives
                // rows 0-33, 33-66 and 66-100.
                int top = d.height * i / colors.length;
                int bottom = d.height * (i + 1) / colors.length;
                g.setColor(colors[i]);
                g.fillRect(0, top, d.width, bottom - top);
            }
        }
        // The image goes over the bands, and the children over both.
        if (image != null)
            image.draw(g, 0, 0, d.width, d.height, this);
        super.paint(g);
    }
}
