/*
 * Keeps a checked flag that a mouse release flips; the flip repaints and tells the multicast
 * listeners, with the new state as command text, and paint draws a tick from the flag.
 */
package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * A check box of a scene: a click toggles it and tells its action listeners. Its value is the
 * checked state (Boolean).
 */
public class CheckBox extends Widget {

    private static final long serialVersionUID = 1L;

    private static final int SIZE = 13;

    private boolean checked;
    /**
     * AWTEventMulticaster chain; null until the first listener is added.
     */
    private ActionListener listeners;

    public CheckBox(int layer, String id) {
        super(layer, id);
    }

    public int getWidth() {
        return SIZE;
    }

    public int getHeight() {
        return SIZE;
    }

    public void addActionListener(ActionListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Before the widget is on a panel there is nothing to repaint, but the state still
        // changes.
        if (getPanel() != null)
            getPanel().repaint();
    }

    public Object getValue() {
        return Boolean.valueOf(checked);
    }

    boolean handleMouse(MouseEvent event) {
        // A press is consumed (true) without toggling; only a release toggles, and other events
        // return false.
        if (event.getID() != MouseEvent.MOUSE_RELEASED)
            return event.getID() == MouseEvent.MOUSE_PRESSED;
        setChecked(!checked);
        ActionListener l = listeners;
        if (l != null)
            l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(checked)));
        return true;
    }

    protected void paint(Painter painter) {
        Graphics g = painter.getGraphics();
        // One less than SIZE because drawRect covers size+1 pixels, so the outline fills exactly
        // the 13-pixel box.
        int size = SIZE - 1;
        g.setColor(Color.white);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.black);
        g.drawRect(0, 0, size, size);
        if (checked) {
            g.drawLine(2, size / 2, size / 2, size - 2);
            g.drawLine(size / 2, size - 2, size - 2, 2);
        }
    }
}
