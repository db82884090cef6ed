package unnamed;

import java.awt.Color;
import java.awt.Component;

// The input line of a frame: a text field whose events go to its frame.
public interface CommandField {

    /**
     * The field as an AWT component, so that a frame can add it to its layout.
     */
    public Component asComponent();

    public void setFocusTarget(Component component);

    public void setHintText(String text);

    public void setAlignmentX(float x);

    public void setMaskChar(char c);

    public SelectionModel getSelectionModel();

    public boolean isEditable();

    public void setEditable(boolean editable);

    public void setBackground(Color color);

    public void setForeground(Color color);

    public String getText();

    public void setText(String text);

    public int getCaretPosition();

    public void setCaretPosition(int position);

    public void select(int start, int end);

    public void selectAll();

    public void requestFocus();

    // Sends the field's text as if Enter had been pressed.
    public void commit();
}
