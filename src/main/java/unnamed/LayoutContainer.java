package unnamed;

import java.awt.Component;
import java.awt.Dimension;

// A window that takes overlay components (popups) above its content.
public interface LayoutContainer {

    /**
     * Arrays let several popups be added or removed in one call.
     */
    public void addComponents(Component[] components);

    public void removeComponents(Component[] components);

    public Dimension getLayerSize();
}
