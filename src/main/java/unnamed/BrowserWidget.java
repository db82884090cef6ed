/*
 * Wraps a BrowserPanel in a component widget; the constructor builds the panel at its own size,
 * sets the stage as its focus component, then resizes it to the content size.
 */
package unnamed;

/**
 * A BrowserPanel on a stage; the panel asks the stage before it takes the focus.
 */
public class BrowserWidget extends ComponentWidget {

    public BrowserWidget(int layer, AnimContext context, FocusDelegate stage, String id, int width, int height, boolean locked, int panelWidth, int panelHeight, boolean printMode) {
        super(layer, id, new BrowserPanel((ChatApplet) context, panelWidth, panelHeight, locked, false, false, printMode));
        getBrowserPanel().focusComponent = stage;
        setContentSize(width, height);
    }

    public BrowserPanel getBrowserPanel() {
        return (BrowserPanel) getComponent();
    }

    public void setContentSize(int width, int height) {
        // Validating after the resize makes the component lay itself out again at the new size.
        getComponent().setSize(width, height);
        getComponent().validate();
    }

    public void setActive(boolean active) {
        getBrowserPanel().setActive(active);
    }
}
