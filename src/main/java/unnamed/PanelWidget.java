package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A lightweight text label of the login panel. Without text it is an empty placeholder or, made by
 * create, a spacer of a fixed size. Attached to the applet it is a tab of a tab row: the tabs are
 * chained through previous and next, a click makes it the active tab and reports it to the
 * applet, and a filler tab closes the row.
 */
public class PanelWidget extends Component {

    private static final long serialVersionUID = 1L;

    // style flags
    public static final int RIGHT = 1 << 24;
    /**
     * Bit flags that can be ORed together; RIGHT wins in paint when both alignments are set.
     */
    public static final int CENTER = 1 << 23;
    public static final int UNDERLINE = 1 << 18;

    public Color highlight;
    public PanelWidget previous;
    public PanelWidget next;
    public boolean filler;

    private String text;
    private int styleFlags;
    private Dimension fixedSize;
    private ChatApplet applet;
    private boolean active;

    public PanelWidget() {
        this(null);
    }

    public PanelWidget(String text) {
        this.text = text;
    }

    // The alignment is a Label's: 1 centred, 2 right, anything else left.
    public PanelWidget(String text, int alignment, boolean underline) {
        this(text);
        styleFlags = (alignment == Label.CENTER ? CENTER : alignment == Label.RIGHT ? RIGHT : 0) | (underline ? UNDERLINE : 0);
    }

    // A blank component of the given preferred size.
    public static Component create(int width, int height) {
        PanelWidget spacer = new PanelWidget();
        // A fixed size wins over the text in getPreferredSize, and so in getMinimumSize.
        spacer.fixedSize = new Dimension(width, height);
        return spacer;
    }

    /**
     * Replaces every flag at once, so alignment and underline have to be passed together.
     */
    public void setStyleFlags(int flags) {
        styleFlags = flags;
        repaint();
    }

    // Makes this widget a tab that reports clicks to the applet.
    public void attach(ChatApplet applet) {
        this.applet = applet;
        // Call once: every call adds one more listener, and each listener reports the click again.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Filler tabs and the tab already active ignore presses, so the applet hears of a
                // tab only once per change.
                if (!filler && !active) {
                    // The row is updated before the applet is told of the click.
                    activate();
                    PanelWidget.this.applet.actionPerformed(new ActionEvent(PanelWidget.this,
                            ActionEvent.ACTION_PERFORMED, StringTable.get(1649)));
                }
            }
        });
    }

    // Makes this tab the active one of its row.
    public void activate() {
        // Walks both ways along the chain, so only this tab of the row stays active.
        for (PanelWidget w = previous; w != null; w = w.previous)
            w.setActive(false);
        for (PanelWidget w = next; w != null; w = w.next)
            w.setActive(false);
        setActive(true);
    }

    private final void setActive(boolean active) {
        // Repaints only on an actual change.
        if (this.active != active) {
            this.active = active;
            repaint();
        }
    }

    private final Font currentFont() {
        Font font = getFont();
        // Falls back when no font is set or inherited yet, as before the widget has a parent.
        return font != null ? font : BrowserPanel.makeFont(false, false, 12);
    }

    public Dimension getPreferredSize() {
        // Returns a copy, so a caller cannot change the fixed size.
        if (fixedSize != null)
            return new Dimension(fixedSize);
        FontMetrics fm = getFontMetrics(currentFont());
        int width = text == null ? 0 : fm.stringWidth(text);
        // Tabs get 16 more in width and 6 in height, labels 4 and 2. A 50-pixel text with a
        // 15-high font gives a 66 by 21 tab.
        return new Dimension(width + (applet != null ? 16 : 4), fm.getHeight() + (applet != null ? 6 : 2));
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color fg = getForeground();
        if (applet != null) {
            // tab row: the active tab is filled with the highlight, the others are outlined, and
            // the base line runs under every tab but the active one
            if (active && highlight != null) {
                g.setColor(highlight);
                // Inset by one on the left, top and right so that the outline stays visible; it
                // reaches the bottom row, where the active tab has no base line.
                g.fillRect(1, 1, d.width - 2, d.height - 1);
            }
            g.setColor(fg);
            if (!filler) {
                g.drawLine(0, d.height - 1, 0, 0);
                g.drawLine(0, 0, d.width - 1, 0);
                g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
            }
            if (!active)
                g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
        }
        if (text == null || text.length() == 0)
            return;
        g.setFont(currentFont());
        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(text);
        // RIGHT is tested first. Tabs are centred unless RIGHT is set, and plain labels sit 2
        // pixels in from the left.
        int x = (styleFlags & RIGHT) != 0 ? d.width - width - 2
                : (styleFlags & CENTER) != 0 || applet != null ? (d.width - width) / 2 : 2;
        // The font's height is centred in the widget, then moved down by the ascent to reach the
        // baseline.
        int y = (d.height - fm.getHeight()) / 2 + fm.getAscent();
        g.setColor(fg);
        g.drawString(text, x, y);
        if ((styleFlags & UNDERLINE) != 0)
            g.drawLine(x, y + 1, x + width - 1, y + 1);
    }
}
