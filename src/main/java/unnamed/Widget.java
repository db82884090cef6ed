package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * A node of a scene: kept and painted by its stage (FocusDelegate) through a Painter, and moved by
 * the Tweens queued on it. A widget whose layer name is set follows the pose of that layer widget.
 */
public class Widget extends Component {

    /**
     * Base pose for a widget with no pose yet; it is only read here and merged from.
     */
    private static final Tween REST = new Tween(0, 0);

    int layer;
    String layerName;
    Widget group;
    FocusDelegate panel;
    private Object owner;
    private Object value;
    private final Vector tweens = new Vector();
    // pose reached by the tweens already finished, and the pose of the current frame
    private Tween pose;
    Tween current = REST;
    // stage-relative transform of the last paint, used for hit tests and getPosition
    AffineTransform transform;

    public Widget(int layer, String id) {
        this.layer = layer;
        setName(id);
    }

    public void addTween(Tween tween) {
        // Vector locks on itself, the same lock step holds, so no tween is added during a step.
        tweens.addElement(tween);
    }

    /**
     * Drops the queued tweens; the widget stays where the current frame put it.
     */
    public void clearAnimations() {
        synchronized (tweens) {
            tweens.removeAllElements();
            // current, not pose: the widget keeps the frame it shows instead of jumping back to
            // the last finished tween.
            pose = current;
        }
    }

    /**
     * Sets the fields this shape gives at once; the fields it leaves as markers keep the pose.
     */
    public void setLayoutShape(Tween shape) {
        synchronized (tweens) {
            // The shape takes its marker fields from the pose before it becomes both the pose and
            // the frame.
            shape.mergeFrom(pose == null ? REST : pose);
            pose = shape;
            current = shape;
        }
    }

    public void setLayer(String name) {
        layerName = name;
        if (panel != null) {
            // The layer widget is looked up only on a stage; off a stage only the name is kept.
            group = name == null ? null : panel.findWidget(name);
        }
    }

    /**
     * Advances the tween queue to the given stage time. A tween starts when the one before it
     * ends and inherits the fields it leaves as markers from the pose reached. Returns true when
     * the last tween has ended and is marked repeat, which ends the widget's part in the scene.
     */
    boolean step(long now) {
        synchronized (tweens) {
            Tween from = pose == null ? REST : pose;
            long start = now;
            boolean last = false;
            while (!tweens.isEmpty()) {
                Tween tween = (Tween) tweens.elementAt(0);
                // startTime 0 marks a tween that has not started.
                if (tween.startTime == 0) {
                    tween.mergeFrom(from);
                    // Starts at the end time of the tween before, not at now, so a chain keeps its
                    // timing after a slow frame.
                    tween.start(start);
                    tween.notifyStart(this);
                }
                if (!tween.isFinished(now)) {
                    // Halfway through a 1 s tween this is 0.5, clamped to the range 0 to 1.
                    float fraction = (float) (now - tween.startTime) / tween.durationNanos;
                    fraction = fraction < 0.0f ? 0.0f : (fraction > 1.0f ? 1.0f : fraction);
                    if (tween.easing != null) {
                        // The easing gets the duration in milliseconds.
                        fraction = tween.easing.ease(fraction, tween.durationNanos / 1000000L);
                    }
                    current = tween.interpolate(from, fraction);
                    // Only one tween moves per frame; the others wait behind it.
                    return false;
                }
                tweens.removeElementAt(0);
                start = tween.getEndTime();
                // The ended tween becomes the new pose and the base of the next one.
                pose = tween;
                from = tween;
                // Only a repeating tween that ends last ends the widget's part.
                last = tween.isRepeating() && tweens.isEmpty();
                tween.notifyEnd(this);
            }
            // With the queue empty, the frame is the last pose reached.
            current = from;
            return last;
        }
    }

    /**
     * Draws the widget at the painter's origin; a plain widget (a layer) draws nothing itself.
     */
    protected void paint(Painter painter) {
    }

    // Handles a mouse event the stage found over this widget; true when it was used.
    boolean handleMouse(MouseEvent event) {
        return false;
    }

    public FocusDelegate getPanel() {
        return panel;
    }

    public Object getOwner() {
        if (owner == null && panel != null) {
            // Falls back to the stage's owner while no owner is set.
            return panel.getOwner();
        }
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getLabel() {
        // The label is the name, which is the id given.
        return getName();
    }

    /**
     * The widget under the pointer that the stage sends its clicks to.
     */
    public boolean isPrimary() {
        return panel != null && panel.hovered == this;
    }

    public int getIndex() {
        // Its index among getChildren(0) of the stage, or -1 off a stage.
        return panel == null ? -1 : panel.getChildren(0).indexOf(this);
    }

    /**
     * Centre of the widget on the stage, as painted last.
     */
    public Point2D getPosition() {
        // In the widget's own coordinates: (20, 10) for a widget 40 by 20.
        Point2D centre = new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0);
        // Before the first paint there is no transform, so the pose position is returned.
        if (transform == null) {
            return new Point2D.Double(current.posX, current.posY);
        }
        return transform.transform(centre, null);
    }

    public boolean contains(int x, int y) {
        // In widget coordinates; the right and bottom edges lie outside.
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    /**
     * Adds the images this widget draws, so the stage can load them ahead.
     */
    public void collectImages(Set set) {
    }

    /**
     * A null array and null entries are skipped, so unset images may be passed.
     */
    protected void addImages(Set set, ImageHolder[] images) {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    set.add(images[i]);
                }
            }
        }
    }

    protected void addImages(Set set, Background background) {
        if (background != null) {
            set.add(background);
        }
    }

    // A text field of a document form (a BrowserPanel button cell): a widget with a canvas.
    private BrowserPanel.DocumentCanvas fieldCanvas;
    private StringBuffer fieldText;
    private int caret;
    private Font fieldFont;
    private Color fieldColor;
    private String tag;
    private ActionListener actionListener;

    /**
     * The field of form cell id, showing text in a font of the given size and colour; width,
     * disabled and status text come from the tag's attributes as a label's do.
     */
    public Widget(int id, String text, int size, BrowserPanel.DocumentCanvas canvas, Hashtable attributes,
            Color color) {
        // Layer 0, named by the cell id.
        this(0, String.valueOf(id));
        fieldCanvas = canvas;
        fieldText = new StringBuffer(text);
        // The caret starts after the last char.
        caret = text.length();
        fieldFont = BrowserPanel.makeFont(false, false, size);
        // Black when no colour is given.
        fieldColor = color == null ? Color.black : color;
        tag = (String) attributes.get(StringTable.get(-30860));
        // 150 pixels unless the width attribute parses as an integer.
        int width = 150;
        Object widthValue = attributes.get(StringTable.get(7128));
        if (widthValue != null) {
            try {
                width = Integer.parseInt(widthValue.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        // The font height plus 3 pixels above and 3 below.
        setSize(width, BrowserPanel.cachedFontMetrics(fieldFont).getHeight() + 6);
        // A missing attribute leaves the field enabled.
        if (StringTable.get(9091).equals(attributes.get(StringTable.get(7134))))
            setEnabled(false);
    }

    // the caret shows in the first half of every second
    public static boolean isBlinkOn() {
        return (System.currentTimeMillis() / 500L) % 2L == 0L;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    // the status text of the field, shown when it is submitted
    public String getTag() {
        return tag;
    }

    public String getText() {
        return fieldText.toString();
    }

    public void dispose() {
        // After this the field no longer submits, and it repaints as a plain component.
        actionListener = null;
        fieldCanvas = null;
    }

    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // A disabled field takes no typed chars, though keyPressed still moves its caret.
        if (!isEnabled() || c == KeyEvent.CHAR_UNDEFINED)
            return;
        if (c == '\n' || c == '\r') {
            // Enter submits the whole text as the action command; the field keeps its text.
            if (actionListener != null)
                actionListener.actionPerformed(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, getText()));
        } else if (c == '\b') {
            // Backspace removes the char before the caret and delete the one after it; at the ends
            // both do nothing.
            if (caret > 0)
                fieldText.deleteCharAt(--caret);
        } else if (c == 127) {
            if (caret < fieldText.length())
                fieldText.deleteCharAt(caret);
        } else if (c >= ' ') {
            // Chars below space are dropped; the others go in at the caret, which moves past them.
            fieldText.insert(caret++, c);
        }
        repaint();
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                caret = Math.max(0, caret - 1);
                break;
            case KeyEvent.VK_RIGHT:
                caret = Math.min(fieldText.length(), caret + 1);
                break;
            case KeyEvent.VK_HOME:
                caret = 0;
                break;
            case KeyEvent.VK_END:
                caret = fieldText.length();
                break;
            default:
                // Other keys change nothing, so no repaint is needed.
                return;
        }
        repaint();
    }

    // the caret is shown again at once after a key
    public void keyReleased(KeyEvent e) {
        repaint();
    }

    // how far the text is moved left so that the caret stays inside the field
    private final int textShift(FontMetrics metrics) {
        // Leaves 4 pixels of margin on each side: a field 100 wide whose text up to the caret is
        // 110 wide gets a shift of 18.
        return Math.max(0, metrics.stringWidth(fieldText.substring(0, caret)) - (getSize().width - 8));
    }

    /**
     * Paints the field at the origin of g; the caret blinks while the field has the focus.
     */
    public void paintField(Graphics g, boolean focused) {
        Dimension size = getSize();
        g.setColor(isEnabled() ? Color.white : new Color(0xE0, 0xE0, 0xE0));
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.gray);
        g.drawRect(0, 0, size.width - 1, size.height - 1);
        g.setFont(fieldFont);
        FontMetrics metrics = BrowserPanel.cachedFontMetrics(fieldFont);
        int shift = textShift(metrics);
        // Centres the font height in the field, then moves down to the baseline.
        int baseline = (size.height - metrics.getHeight()) / 2 + metrics.getAscent();
        g.setColor(fieldColor);
        // Starts 3 pixels in, moved left by the shift.
        g.drawString(getText(), 3 - shift, baseline);
        if (focused && isBlinkOn()) {
            // Uses the same shift as the text, so the caret lines up with it.
            int x = 3 - shift + metrics.stringWidth(fieldText.substring(0, caret));
            g.drawLine(x, 2, x, size.height - 3);
        }
    }

    // the caret goes to the character nearest to x
    private final void placeCaret(int x) {
        FontMetrics metrics = BrowserPanel.cachedFontMetrics(fieldFont);
        // The same origin and shift as paintField, so x maps onto the painted text.
        int textX = x - 3 + textShift(metrics);
        int position = 0;
        // A click on the right half of a char puts the caret after it.
        while (position < fieldText.length()
                && metrics.stringWidth(fieldText.substring(0, position)) + metrics.charWidth(fieldText.charAt(position)) / 2 < textX)
            position++;
        caret = position;
    }

    public void processMouseEvent(MouseEvent e) {
        // fieldText is null in a widget not made as a form field, which keeps plain mouse
        // handling.
        if (fieldText != null && e.getID() == MouseEvent.MOUSE_PRESSED)
            placeCaret(e.getX());
        super.processMouseEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent e) {
        if (fieldText != null && e.getID() == MouseEvent.MOUSE_DRAGGED)
            placeCaret(e.getX());
        super.processMouseMotionEvent(e);
    }

    // a form field is painted by its canvas
    public void repaint() {
        // A form field is painted on its canvas, so the canvas repaints it; other widgets repaint
        // as components.
        if (fieldCanvas != null)
            fieldCanvas.repaint();
        else
            super.repaint();
    }
}
