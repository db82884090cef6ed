package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Closes a popup panel shown on a layer once the pointer leaves it or it loses the focus, and hands
 * the focus back to the frame's focus delegate, or else to the panel that opened the popup.
 */
public class PopupHandler extends MouseAdapter implements FocusListener {

    private BrowserPanel popup;
    // the popup's canvas, kept: the popup lets go of it when its window is cleared
    private Component canvas;
    private LayoutContainer layer;
    private BrowserPanel owner;
    private FocusDelegate focus;
    private boolean closed;

    public PopupHandler(BrowserPanel popup, LayoutContainer layer, BrowserPanel owner,
            FocusDelegate focus) {
        this.popup = popup;
        this.layer = layer;
        this.owner = owner;
        this.focus = focus;
        // The same canvas object the listeners go on is the one they are removed from in close.
        this.canvas = popup.canvas;
        this.canvas.addMouseListener(this);
        this.canvas.addFocusListener(this);
    }

    public void mouseExited(MouseEvent event) {
        // Leaving the canvas into another part of the popup does not close it.
        if (!this.popup.contains(event.getX() + this.canvas.getX(),
                event.getY() + this.canvas.getY()))
            close();
    }

    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {
        close();
    }

    private void close() {
        // Runs once, because a pointer exit and a focus loss can both arrive.
        if (this.closed)
            return;
        this.closed = true;
        this.canvas.removeMouseListener(this);
        this.canvas.removeFocusListener(this);
        // The popup leaves the layer before the focus is handed back.
        this.layer.removeComponents(new Component[] { this.popup });
        // The frame's delegate takes precedence; the opening panel gets the focus only when there
        // is no delegate.
        if (this.focus != null)
            this.focus.requestFocus();
        else
            this.owner.requestFocus();
    }
}
