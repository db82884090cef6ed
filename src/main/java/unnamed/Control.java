package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A button widget of a fixed size with a centred text; a click over it toggles its selection
 * and fires its command on the stage.
 */
public class Control extends Widget {
    protected final String command;
    protected String text;
    protected int width;
    protected int height;
    protected Color textColor;
    protected Font font;
    protected int fontSize;
    protected int padding;
    private boolean selected = false;

    public Control(String name, int layer, String command, String text, int width, int height, Color textColor, Font font, int fontSize, int padding) {
        super(layer, name);
        this.command = command;
        this.text = text;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.font = font;
        this.fontSize = fontSize;
        this.padding = padding;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected void paint(Painter painter) {
        if (text == null) {
            return;
        }
        Graphics2D graphics = painter.getGraphics();
        Font shown = font == null ? graphics.getFont() : font;
        // A size of 0 or less keeps the size of the control's font or of the graphics' font.
        if (fontSize > 0) {
            shown = shown.deriveFont((float) fontSize);
        }
        graphics.setFont(shown);
        graphics.setColor(textColor);
        FontMetrics metrics = graphics.getFontMetrics();
        // The text is centred between the paddings, e.g. width 100, padding 5, text 40 wide: 5 +
        // (100 - 10 - 40) / 2 = 30.
        int x = padding + (width - (padding << 1) - metrics.stringWidth(text)) / 2;
        // The baseline centres the glyphs vertically, e.g. height 20, ascent 12, descent 3: (20 +
        // 12 - 3) / 2 = 14.
        int y = (height + metrics.getAscent() - metrics.getDescent()) / 2;
        graphics.drawString(text, x, y);
    }

    public boolean isHovered(Painter painter) {
        return painter.hasMouse() && contains(painter.getMouseX(), painter.getMouseY());
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isClickable() {
        return command != null;
    }

    // Names the widget (on the stage) that is this control's tooltip; the stage finds it by that
    // name, so the control keeps nothing.
    public void setTooltipName(String name) {
    }

    // Hook for a control that shows a tooltip on the given stage (null: remove it).
    public void attachTooltip(FocusDelegate stage) {
    }

    boolean handleMouse(MouseEvent event) {
        // A press is taken only by a clickable control, but any release toggles the selection,
        // even on a control without a command.
        if (event.getID() != MouseEvent.MOUSE_RELEASED) {
            return event.getID() == MouseEvent.MOUSE_PRESSED && isClickable();
        }
        // The selection flips before the command fires, so the stage already sees the new state.
        selected = !selected;
        if (command != null && getPanel() != null) {
            getPanel().fireCommand(this, command, event.getModifiers());
        }
        return true;
    }
}
