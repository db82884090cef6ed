package unnamed;

/**
 * A callout on a stage: a layer widget that the widgets of its content join (setLayer) and that
 * moves and fades them together.
 */
public class Tooltip extends Widget {

    public Tooltip(String id) {
        // The largest layer number an int can hold.
        super(Integer.MAX_VALUE, id);
    }

    // On a stage it shows while visible; elsewhere as a component does.
    public boolean isShowing() {
        // The stage decides whether it shows, not the component tree.
        return getPanel() != null ? isVisible() : super.isShowing();
    }
}
