package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

/**
 * The layout of the program's panels. They name their regions through StringTable, whose
 * names BorderLayout does not know: a component added under a name BorderLayout knows goes to
 * that region, one added under any other name is stacked under those before it, at the full
 * width and its preferred height, and the tallest of the stack takes the height that is left.
 */
public class StackedBorderLayout extends BorderLayout {

    private static final long serialVersionUID = 1L;

    private final Vector stacked = new Vector();

    public StackedBorderLayout() {
    }

    public StackedBorderLayout(int hgap, int vgap) {
        super(hgap, vgap);
    }

    public void addLayoutComponent(String name, Component comp) {
        synchronized (comp.getTreeLock()) {
            try {
                super.addLayoutComponent(name, comp);
            } catch (IllegalArgumentException unknownName) {
                if (!stacked.contains(comp))
                    stacked.addElement(comp);
            }
        }
    }

    public void removeLayoutComponent(Component comp) {
        synchronized (comp.getTreeLock()) {
            stacked.removeElement(comp);
            super.removeLayoutComponent(comp);
        }
    }

    public Dimension preferredLayoutSize(Container target) {
        return stacked.isEmpty() ? super.preferredLayoutSize(target) : stackSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return stacked.isEmpty() ? super.minimumLayoutSize(target) : stackSize(target, false);
    }

    private Dimension stackSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int width = 0;
            int height = 0;
            int count = 0;
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (!comp.isVisible())
                    continue;
                Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
            if (count > 1)
                height += (count - 1) * getVgap();
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }

    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        synchronized (target.getTreeLock()) {
            if (stacked.isEmpty())
                return;
            Insets insets = target.getInsets();
            int width = target.getWidth() - insets.left - insets.right;
            int free = target.getHeight() - insets.top - insets.bottom;
            Component tallest = null;
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (!comp.isVisible())
                    continue;
                int height = comp.getPreferredSize().height;
                free -= height + (tallest == null ? 0 : getVgap());
                if (tallest == null || height > tallest.getPreferredSize().height)
                    tallest = comp;
            }
            int y = insets.top;
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (!comp.isVisible())
                    continue;
                int height = comp.getPreferredSize().height;
                if (comp == tallest)
                    height = Math.max(0, height + free);
                comp.setBounds(insets.left, y, width, height);
                y += height + getVgap();
            }
        }
    }
}
