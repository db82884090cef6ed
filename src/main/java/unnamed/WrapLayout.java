package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a container's last component over all of its free space. With the OVERLAY flag the
 * other components (popups added at index 0) keep the bounds they were given, on top of it;
 * without it they are stacked above it at their preferred heights. The gaps are kept free at the
 * container's edges and between stacked components.
 */
public class WrapLayout implements LayoutManager {

    /**
     * A bit of flags, tested with &.
     */
    public static final int OVERLAY = 64;

    private final int flags;
    private final int hgap;
    private final int vgap;

    public WrapLayout() {
        this(0, 0, 0);
    }

    public WrapLayout(int flags, int hgap, int vgap) {
        this.flags = flags;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    private final Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int count = parent.getComponentCount();
            int width = 0;
            int height = 0;
            // With OVERLAY only the last component is measured, since the others float over it;
            // with no components the index starts at -1 and the loop is skipped.
            for (int i = (flags & OVERLAY) != 0 ? count - 1 : 0; i >= 0 && i < count; i++) {
                Component c = parent.getComponent(i);
                if (!c.isVisible())
                    continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, d.width);
                // The gap goes only between measured components: heights 20 and 30 with vgap 5
                // give 55, before insets and the two edge gaps.
                height += (height > 0 ? vgap : 0) + d.height;
            }
            return new Dimension(width + insets.left + insets.right + 2 * hgap,
                    height + insets.top + insets.bottom + 2 * vgap);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            Dimension size = parent.getSize();
            int x = insets.left + hgap;
            int y = insets.top + vgap;
            int width = size.width - x - insets.right - hgap;
            int bottom = size.height - insets.bottom - vgap;
            int count = parent.getComponentCount();
            // Nothing to place.
            if (count == 0)
                return;
            if ((flags & OVERLAY) == 0) {
                // Stops before the last component, which takes whatever height is left.
                for (int i = 0; i < count - 1; i++) {
                    Component c = parent.getComponent(i);
                    if (!c.isVisible())
                        continue;
                    int h = c.getPreferredSize().height;
                    c.setBounds(x, y, width, h);
                    y += h + vgap;
                }
            }
            // The last component is placed even when invisible; if the stacked ones run past
            // bottom, its height is 0, not negative.
            parent.getComponent(count - 1).setBounds(x, y, width, Math.max(0, bottom - y));
        }
    }
}
