package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * A lightweight button or label. It paints a background (a colour palette, top to bottom, chosen
 * by its state: normal, hover, pressed, selected; or its plain background colour), an optional
 * three-colour border, and up to two centred text lines: the label followed by title 0, and the
 * second text followed by title 1. A click is reported to its listener with its command (or its
 * label). A prepared block has the default hover and selected palettes.
 */
public class Block extends Component implements MouseListener {

    private static final long serialVersionUID = 1L;

    // default palettes: pressed, base, light (base +20) and dark (base -15)
    public static final Color[] palette2 = gradient(new Color(236, 236, 240), new Color(196, 200, 210), 10);
    public static final Color[] palette3 = shiftPalette(palette2, 20);
    public static final Color[] palette4 = shiftPalette(palette2, -15);
    public static final Color[] palette1 = gradient(new Color(160, 166, 180), new Color(214, 218, 226), 10);

    private String label;
    private String secondText;
    private String[] titles = new String[2];
    private ActionListener listener;
    private String command;
    private Color[] palette;
    private Color[][] hoverPalettes;
    private Color[][] selectedPalettes;
    private Color[] border;
    private int marginX = 8;
    private int marginY = 4;
    private int width = -1;
    private int height = -1;
    private boolean selected;
    private boolean hover;
    private boolean pressed;
    private CheckBox toggle;

    public Block(ChatApplet applet, String label) {
        this.label = label;
        addMouseListener(this);
    }

    public static Block create(String label, boolean prepared) {
        return create(null, label, prepared);
    }

    public static Block create(ChatApplet applet, String label, boolean prepared) {
        Block block = new Block(applet, label);
        if (prepared)
            prepare(block);
        return block;
    }

    // Gives the block the default hover and selected palettes (those of StyleTheme).
    public static void prepare(Block block) {
        block.setHoverColors(palette2, palette3, palette4);
        block.setSelectedColors(palette2, palette3, palette4);
    }

    // Adds the block to a group (a new one if group is null) and returns the group.
    public static Vector append(Vector group, Block block) {
        if (group == null)
            group = new Vector();
        group.addElement(block);
        return group;
    }

    // Gives every block of the group the size of the largest one.
    public static void layout(Vector group) {
        // Widths and heights are fixed from here on, so later text changes do not resize the
        // group.
        int w = 0;
        int h = 0;
        for (int i = 0; i < group.size(); i++) {
            Dimension d = ((Block) group.elementAt(i)).getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        for (int i = 0; i < group.size(); i++) {
            Block block = (Block) group.elementAt(i);
            block.setWidth(w);
            block.setHeight(h);
        }
    }

    // Border colours: outline, top-left edge, bottom-right edge.
    public static Color[] makeBorder(Color outline, Color light, Color dark) {
        return new Color[] { outline, light, dark };
    }

    // Reads a palette node (its four colours, as StyleTheme.parseColors) into a ten-step gradient.
    public static Color[] parsePalette(ConfigNode node) {
        Color[] stops = StyleTheme.parseColors(node);
        Color[] result = new Color[10];
        for (int i = 0; i < result.length; i++) {
            // With four stops, i = 4 gives pos = 4 * 3 / 9 = 1.33, so stops 1 and 2 are mixed at
            // 0.33. i = 9 gives pos 3, k is held at 2 and t is 1, which is exactly the last stop.
            // This needs at least two stops.
            float pos = i * (stops.length - 1) / (float) (result.length - 1);
            int k = Math.min((int) pos, stops.length - 2);
            result[i] = mix(stops[k], stops[k + 1], pos - k);
        }
        return result;
    }

    // The palette with every channel moved by delta, kept within 0..255.
    public static Color[] shiftPalette(Color[] colors, int delta) {
        Color[] result = new Color[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Color c = colors[i];
            // Alpha is dropped. For example, (250, 10, 128) shifted by +20 gives (255, 30, 148).
            result[i] = new Color(clamp(c.getRed() + delta), clamp(c.getGreen() + delta), clamp(c.getBlue() + delta));
        }
        return result;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static Color mix(Color a, Color b, float t) {
        return new Color(clamp(Math.round(a.getRed() + (b.getRed() - a.getRed()) * t)),
                clamp(Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t)),
                clamp(Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t)));
    }

    private static Color[] gradient(Color top, Color bottom, int steps) {
        Color[] result = new Color[steps];
        for (int i = 0; i < steps; i++)
            result[i] = mix(top, bottom, i / (float) (steps - 1));
        return result;
    }

    public void setAction(ActionListener listener) {
        this.listener = listener;
        // The hand cursor appears only once there is a listener to report clicks to.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void setAction(ActionListener listener, String command) {
        setAction(listener);
        this.command = command;
    }

    public void setStyleKey(String key) {
        setName(key);
    }

    public void setLabelText(String text) {
        label = text;
        repaintText();
    }

    public void setSecondText(String text) {
        secondText = text;
        repaintText();
    }

    public void setTitle(int index, String text) {
        // The index must be 0 or 1.
        titles[index] = text;
        repaintText();
    }

    private final void repaintText() {
        // With both a fixed width and a fixed height, the size cannot change, so a repaint is
        // enough. Otherwise the preferred size may change and layout must run again.
        if (width < 0 || height < 0)
            invalidate();
        repaint();
    }

    // The normal background: a gradient from top to bottom.
    public void setColors(Color top, Color bottom) {
        palette = gradient(top, bottom, 10);
        repaint();
    }

    public void setHoverColors(Color[] base, Color[] light, Color[] dark) {
        hoverPalettes = new Color[][] { base, light, dark };
    }

    public void setSelectedColors(Color[] base, Color[] light, Color[] dark) {
        selectedPalettes = new Color[][] { base, light, dark };
    }

    public void setBorderStyle(Color[] colors) {
        border = colors;
        repaint();
    }

    public void setMargins(int x, int y) {
        marginX = x;
        marginY = y;
        invalidate();
    }

    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }

    public void setHeight(int height) {
        this.height = height;
        invalidate();
    }

    // A non-zero value shows the block as selected.
    public void setValue(int value) {
        setActive(value != 0);
    }

    public void setActive(boolean selected) {
        this.selected = selected;
        repaint();
    }

    public CheckBox getToggle() {
        return toggle;
    }

    private final String line(int index) {
        // While hovered, the tooltip takes the place of the second text.
        String text = index == 0 ? label : (hover && tooltip != null ? tooltip : secondText);
        // The title follows the text; a title alone still makes a line.
        if (titles[index] != null)
            text = (text == null ? "" : text) + titles[index];
        // An empty line counts as no line.
        return text == null || text.length() == 0 ? null : text;
    }

    private final Font currentFont() {
        Font font = getFont();
        return font != null ? font : BrowserPanel.makeFont(false, false, 12);
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(currentFont());
        int w = 0;
        int h = 0;
        for (int i = 0; i < 2; i++) {
            String text = line(i);
            // The first line is always counted, so a block with no text is still one line high.
            if (text != null || i == 0) {
                w = Math.max(w, text == null ? 0 : fm.stringWidth(text));
                h += fm.getHeight();
            }
        }
        // A fixed width or height replaces the measured one, and the margins are then not added.
        return new Dimension(width > 0 ? width : w + 2 * marginX, height > 0 ? height : h + 2 * marginY);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color[] colors = palette;
        // Priority: pressed, then selected (the light palette while hovered), then hover, then the
        // normal palette.
        if (pressed && isEnabled())
            colors = palette1;
        else if (selected && selectedPalettes != null)
            colors = selectedPalettes[hover ? 1 : 0];
        else if (hover && hoverPalettes != null)
            colors = hoverPalettes[0];
        // State backgrounds replace the palettes and have no selected look. Index 2 is pressed, 1
        // is hover and 0 is normal.
        if (stateBackgrounds != null) {
            stateBackgrounds[pressed && isEnabled() ? 2 : hover ? 1 : 0].draw(g, 0, 0, d.width, d.height, this, this);
        } else if (colors != null && colors.length > 0) {
            for (int i = 0; i < colors.length; i++) {
                // Each band ends where the next begins, so rounding leaves no gaps. For example,
                // height 25 with 10 colours starts bands at 0, 2, 5, 7, 10 and so on, and the last
                // band ends at 25.
                int top = d.height * i / colors.length;
                g.setColor(colors[i]);
                g.fillRect(0, top, d.width, d.height * (i + 1) / colors.length - top);
            }
        } else if (getBackground() != null) {
            Color bg = getBackground();
            g.setColor(selected ? bg.darker() : hover ? bg.brighter() : bg);
            g.fillRect(0, 0, d.width, d.height);
        }
        if (border != null) {
            g.setColor(border[0]);
            g.drawRect(0, 0, d.width - 1, d.height - 1);
            // While pressed, the light and dark edges swap so the block looks sunk.
            g.setColor(pressed ? border[2] : border[1]);
            g.drawLine(1, 1, d.width - 2, 1);
            g.drawLine(1, 1, 1, d.height - 2);
            g.setColor(pressed ? border[1] : border[2]);
            g.drawLine(1, d.height - 2, d.width - 2, d.height - 2);
            g.drawLine(d.width - 2, 1, d.width - 2, d.height - 2);
        } else {
            g.setColor(getForeground());
            g.drawRect(0, 0, d.width - 1, d.height - 1);
        }
        g.setFont(currentFont());
        FontMetrics fm = g.getFontMetrics();
        String first = line(0);
        String second = line(1);
        int lines = second == null ? 1 : 2;
        // The lines are centred vertically. Pressing shifts the text one pixel down and right.
        int y = (d.height - lines * fm.getHeight()) / 2 + fm.getAscent() + (pressed ? 1 : 0);
        g.setColor(isEnabled() ? getForeground() : Color.gray);
        if (first != null)
            g.drawString(first, (d.width - fm.stringWidth(first)) / 2 + (pressed ? 1 : 0), y);
        if (second != null)
            g.drawString(second, (d.width - fm.stringWidth(second)) / 2 + (pressed ? 1 : 0), y + fm.getHeight());
    }

    public void mouseClicked(MouseEvent e) {
    }

    // The document's canvas replays its selection through these on every paint (with no event),
    // so each repaints only when the block's look changes.
    public void mousePressed(MouseEvent e) {
        if (isEnabled())
            setState(hover, true);
    }

    public void mouseReleased(MouseEvent e) {
        // This is read before setState clears pressed. A click fires only when the press began on
        // the block and the release is still over it.
        boolean fire = pressed && hover;
        setState(hover, false);
        if (fire && isEnabled() && listener != null) {
            String cmd = command != null ? command : label;
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd, e.getModifiers()));
        }
    }

    public void mouseEntered(MouseEvent e) {
        setState(true, pressed);
    }

    public void mouseExited(MouseEvent e) {
        setState(false, pressed);
    }

    private final void setState(boolean hover, boolean pressed) {
        // Repaints only when the look changes, so the canvas can replay states on every paint
        // without looping.
        if (hover != this.hover || pressed != this.pressed) {
            this.hover = hover;
            this.pressed = pressed;
            repaint();
        }
    }

    // A label of a BrowserPanel document: painted by the document's canvas, which it repaints.
    public static final Background HIGHLIGHT_LIGHT = new Background(palette3[5]);
    /**
     * The middle step of each default palette.
     */
    public static final Background HIGHLIGHT_MID = new Background(palette2[5]);
    public static final Background HIGHLIGHT_DARK = new Background(palette4[5]);
    private BrowserPanel.DocumentCanvas owner;
    // normal, hover and pressed backgrounds, in place of the palettes
    private Background[] stateBackgrounds;
    // shown as the second line while the pointer is over the block
    private String tooltip;

    public void setOwner(BrowserPanel.DocumentCanvas canvas) {
        owner = canvas;
    }

    public void repaint() {
        // A block owned by a canvas is painted by that canvas, so the canvas is what must repaint.
        if (owner != null)
            owner.repaint();
        else
            super.repaint();
    }

    // a document label that sets no colour of its own writes in the document's text colour
    public Color getForeground() {
        Color color = super.getForeground();
        // A block that sets no foreground of its own takes the document's text colour.
        return color == null && owner != null ? owner.getOwner().getBaseColor() : color;
    }

    public void setEmphasis(boolean emphasis) {
        // deriveFont keeps the family and the size.
        setFont(currentFont().deriveFont(emphasis ? Font.BOLD : Font.PLAIN));
        repaintText();
    }

    public void setStateColors(Background normal, Background over, Background down) {
        stateBackgrounds = new Background[] { normal, over, down };
        repaint();
    }

    public void setMarginX(int x) {
        setMargins(x, marginY);
    }

    public void setMarginY(int y) {
        setMargins(marginX, y);
    }

    public void setTooltip(String text) {
        tooltip = text;
        repaintText();
    }

    // the command a click reports, or the link a document label follows
    public String getAction() {
        return command;
    }
}
