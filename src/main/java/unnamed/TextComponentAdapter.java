/*
 * Forwards the CommandField calls that an AWT text component supports straight to that component.
 * The calls it has no equivalent for (focus target, hint, alignment, mask) do nothing, and it
 * offers no selection model.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.KeyEvent;

/**
 * Adapts an AWT TextComponent to CommandField, as TextComponentWrapper does for Swing fields.
 */
public class TextComponentAdapter
    implements CommandField {

    private final TextComponent component;

    public TextComponentAdapter(TextComponent component) {
        this.component = component;
    }

    /**
     * The wrapped component itself is returned, so callers place it in containers directly.
     */
    public Component asComponent() {
        return component;
    }

    public void setFocusTarget(Component component) {}

    public void setHintText(String text) {}

    public void setAlignmentX(float x) {}

    public void setMaskChar(char c) {}

    public SelectionModel getSelectionModel() {
        // No SelectionModel exists for AWT fields, so this is always null.
        return null;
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

    public void setForeground(Color color) {
        component.setForeground(color);
    }

    public String getText() {
        return component.getText();
    }

    public void setText(String text) {
        component.setText(text);
    }

    public int getCaretPosition() {
        return component.getCaretPosition();
    }

    public void setCaretPosition(int position) {
        component.setCaretPosition(position);
    }

    public void select(int start, int end) {
        component.select(start, end);
    }

    public void selectAll() {
        component.selectAll();
    }

    public void requestFocus() {
        component.requestFocus();
    }

    public void commit() {
        // Dispatches a synthetic Enter key press to the component right away, with no modifiers,
        // so its key listeners run as if the user had pressed Enter.
        component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n'));
    }
}
