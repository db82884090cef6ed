/*
 * Lets panels add components under names that BorderLayout rejects, by catching its exception and
 * keeping those components in an ordered stack. While the stack is empty, every size and layout
 * call behaves as plain BorderLayout. Otherwise sizes come only from the stack. Layout lets
 * BorderLayout place its own regions, then lays the stack over the whole inner area: side columns
 * from the right edge inward, and rows from top to bottom.
 */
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
 * width and its preferred height; one taller than it is wide (a scroll bar) stands at the right,
 * over the whole height. The height that is left is shared by the panels of the stack that hold
 * something, or else taken by the first of the stack.
 */
public class StackedBorderLayout extends BorderLayout {

    private static final long serialVersionUID = 1L;

    /**
     * Stacked components, in the order they were added, which is also their top-to-bottom order. A
     * component appears here at most once.
     */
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
            int sideWidth = 0;
            int sideHeight = 0;
            int count = 0;
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (!comp.isVisible())
                    continue;
                Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                // Side columns stand next to each other, so their widths add, and the tallest of
                // them sets a floor for the height.
                if (beside(comp)) {
                    sideWidth += d.width;
                    sideHeight = Math.max(sideHeight, d.height);
                    continue;
                }
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
            // Gaps come only between stacked rows, so three rows need two gaps.
            if (count > 1)
                height += (count - 1) * getVgap();
            return new Dimension(width + sideWidth + insets.left + insets.right,
                    Math.max(height, sideHeight) + insets.top + insets.bottom);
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
            Vector growing = new Vector();
            Component first = null;
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (!comp.isVisible())
                    continue;
                if (beside(comp)) {
                    int sideWidth = comp.getPreferredSize().width;
                    width -= sideWidth;
                    // Each side column takes its preferred width from the right edge, which
                    // shrinks the width left for the rows. For example, columns of width 15 and 10
                    // in a width of 200 leave 175.
                    comp.setBounds(insets.left + width, insets.top, sideWidth, free);
                    continue;
                }
                if (first == null)
                    first = comp;
                // Only containers that hold children share the spare height.
                if (comp instanceof Container && ((Container) comp).getComponentCount() > 0)
                    growing.addElement(comp);
            }
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (comp.isVisible() && !beside(comp))
                    free -= comp.getPreferredSize().height + (comp == first ? 0 : getVgap());
            }
            if (growing.isEmpty() && first != null)
                growing.addElement(first);
            int y = insets.top;
            for (int i = 0; i < stacked.size(); i++) {
                Component comp = (Component) stacked.elementAt(i);
                if (!comp.isVisible() || beside(comp))
                    continue;
                int height = comp.getPreferredSize().height;
                int index = growing.indexOf(comp);
                if (index >= 0)
                    height = Math.max(0, height + free / growing.size() + (index < free % growing.size() ? 1 : 0));
                comp.setBounds(insets.left, y, width, height);
                y += height + getVgap();
            }
        }
    }

    private static boolean beside(Component comp) {
        Dimension d = comp.getPreferredSize();
        // A component whose preferred size is taller than it is wide counts as a side column. This
        // is checked again on every call.
        return d.height > d.width;
    }
}
