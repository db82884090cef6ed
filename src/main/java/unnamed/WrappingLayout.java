/*
 * Keeps a vertical scroll state of value, visibleAmount, minimum and maximum, and routes every
 * setter through setExtent or setValue, which clamp value into the range from minimum to maximum
 * minus visibleAmount and repaint. Mouse presses and drags go through moveTo, which tells the
 * AdjustmentListener chain (the BrowserPanel given to setOwner) only when the clamped value really
 * changes. thumb() derives the thumb from the current state and height, and paint and the mouse
 * handlers share it, so hit testing always matches what is drawn.
 */
package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The vertical scroll bar of a BrowserPanel, painted by itself (a lightweight component): a track
 * in the background colour and a thumb sized to the page. Clicks above or below the thumb move by
 * a page, dragging the thumb moves the view with it.
 */
public class WrappingLayout extends Component implements DocumentModel2, Adjustable, MouseListener, MouseMotionListener {

    private int value = 0;
    private int visibleAmount = 0;
    private int minimum = 0;
    private int maximum = 0;
    private int unitIncrement = 1;
    private int blockIncrement = 10;
    /**
     * When false, thumb() returns null, so no thumb is painted and presses and drags are ignored.
     */
    private boolean needed = true;
    private boolean frozen = false;
    private Color thumbColor = Color.gray;
    /**
     * AWTEventMulticaster chain; null while no listener is registered.
     */
    private AdjustmentListener listeners;
    // y of the press inside the thumb while dragging it, -1 otherwise
    private int dragOffset = -1;

    public WrappingLayout() {
        // frozen is still false here, because field initializers run before the constructor body,
        // so this grey does apply.
        setBackground(new Color(0xE0, 0xE0, 0xE0));
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setOwner(BrowserPanel owner) {
        addAdjustmentListener(owner);
    }

    public Component getComponent() {
        return this;
    }

    public void setShown(boolean shown) {
        setVisible(shown);
    }

    public void setScrollNeeded(boolean needed) {
        this.needed = needed;
        repaint();
    }

    /**
     * Once freeze() has run, outside colour changes are dropped; updateSelectionState still
     * recolours through super.setBackground.
     */
    public void setBackground(Color color) {
        if (!frozen)
            super.setBackground(color);
    }

    public int getPosition() {
        return value;
    }

    public void setPosition(int position) {
        setValue(position);
    }

    public int getTotalSize() {
        return maximum;
    }

    public int getPageSize() {
        return visibleAmount;
    }

    /**
     * Order matters: maximum is raised to at least minimum, visibleAmount is capped to that range,
     * and only then is value clamped against the new bounds. Example: minimum 0, totalSize 100,
     * pageSize 30, position 90 gives maximum 100, visibleAmount 30 and value 70.
     */
    public void setExtent(int position, int pageSize, int minimum, int totalSize) {
        this.minimum = minimum;
        maximum = Math.max(totalSize, minimum);
        visibleAmount = Math.max(0, Math.min(pageSize, maximum - minimum));
        value = clamp(position);
        repaint();
    }

    public void updateSelectionState(Color color) {
        super.setBackground(color);
        // Picks a thumb colour that stands apart from the track: brighter when the brightness is
        // below 384, darker otherwise.
        thumbColor = TextUtil.brightness(color) < 384 ? color.brighter() : color.darker();
        repaint();
    }

    public void freeze() {
        frozen = true;
    }

    /**
     * Math.max is applied last, so minimum wins whenever maximum minus visibleAmount falls below
     * it.
     */
    private final int clamp(int position) {
        return Math.max(minimum, Math.min(position, maximum - visibleAmount));
    }

    public int getOrientation() {
        return Adjustable.VERTICAL;
    }

    public void setMinimum(int min) {
        setExtent(value, visibleAmount, min, maximum);
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMaximum(int max) {
        setExtent(value, visibleAmount, minimum, max);
    }

    public int getMaximum() {
        return maximum;
    }

    public void setUnitIncrement(int unit) {
        unitIncrement = unit;
    }

    public int getUnitIncrement() {
        return unitIncrement;
    }

    public void setBlockIncrement(int block) {
        blockIncrement = block;
    }

    public int getBlockIncrement() {
        return blockIncrement;
    }

    public void setVisibleAmount(int amount) {
        setExtent(value, amount, minimum, maximum);
    }

    public int getVisibleAmount() {
        return visibleAmount;
    }

    /**
     * Unlike moveTo, this sends no event, so the owner setting the position does not get it echoed
     * back.
     */
    public void setValue(int position) {
        value = clamp(position);
        repaint();
    }

    public int getValue() {
        return value;
    }

    public synchronized void addAdjustmentListener(AdjustmentListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    public synchronized void removeAdjustmentListener(AdjustmentListener listener) {
        listeners = AWTEventMulticaster.remove(listeners, listener);
    }

    private final void moveTo(int position, int type) {
        int old = value;
        setValue(position);
        // Copies the chain into a local so a concurrent add or remove cannot change it between the
        // null check and the call.
        AdjustmentListener listener = listeners;
        if (value != old && listener != null)
            listener.adjustmentValueChanged(new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
    }

    public Dimension getPreferredSize() {
        return new Dimension(15, 50);
    }

    // thumb top and height in pixels; the thumb is never shorter than 10 pixels
    private final int[] thumb() {
        int height = getSize().height;
        int range = maximum - minimum;
        if (!needed || range <= 0 || visibleAmount >= range)
            return null;
        // Example: height 200, range 400, visibleAmount 100 gives size 50; with value 150, top is
        // 150 * 150 / 300 = 75.
        int size = Math.max(10, height * visibleAmount / range);
        int top = (height - size) * (value - minimum) / Math.max(1, range - visibleAmount);
        return new int[] {top, size};
    }

    public void update(Graphics g) {
        // Skips the default clear, since paint fills the whole area anyway.
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        int[] thumb = thumb();
        if (thumb != null) {
            g.setColor(thumbColor);
            // The thumb is inset 2 pixels at the sides and 1 pixel at the ends; drawRect covers
            // width plus one pixel, so the outline uses one less.
            g.fillRect(2, thumb[0] + 1, d.width - 4, thumb[1] - 2);
            g.setColor(thumbColor.darker());
            g.drawRect(2, thumb[0] + 1, d.width - 5, thumb[1] - 3);
        }
    }

    public void mousePressed(MouseEvent e) {
        int[] thumb = thumb();
        if (thumb == null)
            return;
        // A press above the thumb pages back and one below pages forward; a press on the thumb
        // records its offset to start a drag.
        if (e.getY() < thumb[0])
            moveTo(value - blockIncrement, AdjustmentEvent.BLOCK_DECREMENT);
        else if (e.getY() >= thumb[0] + thumb[1])
            moveTo(value + blockIncrement, AdjustmentEvent.BLOCK_INCREMENT);
        else
            dragOffset = e.getY() - thumb[0];
    }

    public void mouseDragged(MouseEvent e) {
        int[] thumb = thumb();
        if (thumb == null || dragOffset < 0)
            return;
        // Maps the thumb's new top across the free track onto the value range, the inverse of
        // thumb(). Example: height 200, thumb 50, track 150, range 400 minus 100 = 300; a top of
        // 75 gives 75 * 300 / 150 = 150. Out-of-range results are clamped by setValue.
        int track = getSize().height - thumb[1];
        if (track > 0)
            moveTo(minimum + (e.getY() - dragOffset) * (maximum - minimum - visibleAmount) / track, AdjustmentEvent.TRACK);
    }

    public void mouseReleased(MouseEvent e) {
        // Ends any drag, so later drags are ignored until a press lands on the thumb again.
        dragOffset = -1;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
