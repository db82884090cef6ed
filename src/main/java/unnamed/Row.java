package unnamed;

import java.awt.Component;

/**
 * A form row: a component (e.g. a Block with a toggle) and the text it stands for.
 */
public class Row extends ComponentWidget {
    private final String text;

    /**
     * Layer, id and component go to ComponentWidget; the text is only stored, for getText.
     */
    public Row(int layer, String id, Component component, String text) {
        super(layer, id, component);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
