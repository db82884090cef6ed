/*
 * Wraps one non-null JTextComponent so it can serve where a CommandField is expected. Three calls
 * translate rather than forward: moveCaretPosition sets the selection end, refreshStyle hands the
 * component to ChatApplet.bringFrameToFront, and commit injects an Enter key press.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

/**
 * Adapts a JTextComponent to CommandField. Most calls are passed straight through.
 * setFocusTarget, setHintText, setAlignmentX and setMaskChar do nothing, and getSelectionModel
 * always returns null.
 */
public class TextComponentWrapper
    implements CommandField {

    private final JTextComponent component;

    public TextComponentWrapper(JTextComponent component) {
        // Failing here on null means no forwarding method needs its own check.
        if (component == null) throw new NullPointerException();
        this.component = component;
    }

    public Component asComponent() {
        return component;
    }

    public int getCaretPosition() {
        return component.getCaretPosition();
    }

    public int getSelectionStart() {
        return component.getSelectionStart();
    }

    public int getSelectionEnd() {
        return component.getSelectionEnd();
    }

    public String getText() {
        return component.getText();
    }

    public void setText(String text) {
        component.setText(text);
    }

    public void setCaretPosition(int position) {
        component.setCaretPosition(position);
    }

    public void moveCaretPosition(int position) {
        // The caret move becomes setSelectionEnd, so the selection runs from its current start to
        // position.
        component.setSelectionEnd(position);
    }

    public boolean isEditable() {
        return component.isEditable();
    }

    public void setEditable(boolean editable) {
        component.setEditable(editable);
    }

    public void setBackground(Color color) {
        component.setBackground(color);
    }

    public void requestFocus() {
        component.requestFocus();
    }

    public void selectAll() {
        component.selectAll();
    }

    public void select(int startSelection, int endSelection) {
        component.select(startSelection, endSelection);
    }

    public void setForeground(Color color) {
        component.setForeground(color);
    }

    /**
     * The parameter shadows the component field, but the body is empty, so neither is used.
     */
    public void setFocusTarget(Component component) {}

    public void setHintText(String text) {}

    public void setAlignmentX(float x) {}

    public void setMaskChar(char c) {}

    public void setFont(Font font) {
        component.setFont(font);
    }

    public void addKeyListener(KeyListener keyListener) {
        component.addKeyListener(keyListener);
    }

    public int getHeight() {
        return component.getHeight();
    }

    public Color getForeground() {
        return component.getForeground();
    }

    public void paint(Graphics graphics) {
        // Paints straight into the caller's Graphics rather than scheduling a repaint.
        component.paint(graphics);
    }

    public int getWidth() {
        return component.getWidth();
    }

    public void setSize(int width, int height) {
        component.setSize(width, height);
    }

    public Font getFont() {
        return component.getFont();
    }

    public void refreshStyle() {
        // No color or font is changed here; the wrapped component is only passed to
        // ChatApplet.bringFrameToFront.
        ChatApplet.bringFrameToFront(component);
    }

    public SelectionModel getSelectionModel() {
        return null;
    }

    public void commit() {
        // A synthetic KEY_PRESSED for Enter with no modifiers and the current time is dispatched
        // on the calling thread, so listeners added through addKeyListener see it at once; no
        // KEY_TYPED or KEY_RELEASED follows.
        component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n'));
    }
}
