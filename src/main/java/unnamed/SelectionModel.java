package unnamed;

// Text insertion for fields that keep their own selection.
public interface SelectionModel {

    /**
     * Puts text in the place of the field's selection.
     */
    public void replaceText(String text);

    /**
     * Adds text to the field without replacing the selection.
     */
    public void insertText(String text);
}
