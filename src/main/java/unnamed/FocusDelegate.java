package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * The stage of a scene: it keeps the widgets in paint order (by layer), steps their tweens on its
 * clock, paints them through a Painter and sends them the pointer. A BrowserPanel hosted on it
 * asks it whether it may take the focus (accepts).
 */
public class FocusDelegate extends Container {

    // the scene whose hooks frame each paint; set by SceneAnimation
    SceneAnimation scene;
    // component whose cursor shows the widgets' cursors; the stage itself unless a scene is drawn elsewhere
    Component target = this;
    /**
     * Ascending layer order is paint order; changes lock the vector, and readers loop over a
     * snapshot so widgets can come and go meanwhile.
     */
    private final Vector widgets = new Vector();
    private final Vector imageObservers = new Vector();
    private final Vector commandListeners = new Vector();
    private FocusDelegate focusPolicy;
    private Object owner;
    private boolean animated = false;
    private boolean autoRepaint = false;
    private boolean interactive = true;
    private boolean paused = false;
    private long pausedAt;
    private long clockOffset = 0L;
    /**
     * 40 milliseconds between animated frames is 25 frames a second.
     */
    private int frameInterval = 40;
    private Cursor shownCursor;

    boolean mouseInside = false;
    boolean mouseDown = false;
    int mouseX;
    int mouseY;
    Widget hovered;
    private Widget pressed;

    public FocusDelegate() {
        // No layout manager, so nothing moves the components added by component widgets.
        setLayout(null);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * A stage that never lets a hosted panel take the focus.
     */
    public static class NoFocus extends FocusDelegate {
        public boolean accepts(BrowserPanel panel) {
            return false;
        }
    }

    public void setFocusPolicy(FocusDelegate policy) {
        focusPolicy = policy;
    }

    /**
     * Whether the given panel may hold the focus: by default one hosted by a widget of this stage.
     */
    public boolean accepts(BrowserPanel panel) {
        if (focusPolicy != null) {
            // A set policy decides alone; this stage's widgets are then not consulted.
            return focusPolicy.accepts(panel);
        }
        Widget[] list = snapshot();
        for (int i = 0; i < list.length; i++) {
            if (list[i] instanceof BrowserWidget && ((BrowserWidget) list[i]).getBrowserPanel() == panel) {
                return true;
            }
        }
        return false;
    }

    // While animated, every paint asks for the next one after the frame interval.
    public void setAnimated(boolean animated) {
        this.animated = animated;
        if (animated) {
            repaint();
        }
    }

    // Whether widgets asking for a repaint (Painter.requestRepaint) get one.
    public void setAutoRepaint(boolean autoRepaint) {
        this.autoRepaint = autoRepaint;
    }

    // Whether a press on the stage takes the keyboard focus.
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setFrameInterval(int millis) {
        frameInterval = millis;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    public void addImageObserver(ImageObserver observer) {
        imageObservers.addElement(observer);
    }

    public void addCommandListener(ActionListener listener) {
        commandListeners.addElement(listener);
    }

    public boolean isDebug() {
        return ChatApplet.verbose;
    }

    // Stage time in nanoseconds; it stands still while paused.
    long getTime() {
        // E.g. paused at raw 5 s with a 2 s offset, the clock reads 7 s until resumed.
        return (paused ? pausedAt : ChatApplet.nanoTime()) + clockOffset;
    }

    /**
     * Sets the stage clock to the given time (nanoseconds).
     */
    public void setClock(long time) {
        // Measured against the frozen time while paused, so the clock shows the given time at once
        // and runs on from it after resume.
        clockOffset = time - (paused ? pausedAt : ChatApplet.nanoTime());
    }

    public synchronized void setPaused(boolean paused) {
        if (paused && !this.paused) {
            pausedAt = ChatApplet.nanoTime();
        } else if (!paused && this.paused) {
            // Takes the paused span off the offset so the clock resumes where it stopped; e.g. 3 s
            // paused lowers the offset by 3e9 ns.
            clockOffset -= ChatApplet.nanoTime() - pausedAt;
        }
        this.paused = paused;
        repaint();
    }

    public boolean isPaused() {
        return paused;
    }

    private final Widget[] snapshot() {
        synchronized (widgets) {
            // Copied under the lock; callers loop over the copy, so a widget added or removed
            // meanwhile does not disturb them.
            Widget[] list = new Widget[widgets.size()];
            widgets.copyInto(list);
            return list;
        }
    }

    /**
     * Adds the widget after the others of its layer and joins it to its layer widget.
     */
    public void addSprite(Widget widget) {
        place(widget, false);
        if (widget.layerName != null) {
            // Only a layer widget already on the stage is found; refreshLayout joins later ones.
            widget.group = findWidget(widget.layerName);
        }
    }

    /**
     * Adds the widget before the others of its layer; its layer widget is joined by refreshLayout.
     */
    public void insertSprite(Widget widget) {
        place(widget, true);
    }

    private final void place(Widget widget, boolean first) {
        synchronized (widgets) {
            // Removed first, so adding a widget again moves it instead of listing it twice.
            widgets.removeElement(widget);
            int i = 0;
            while (i < widgets.size()) {
                int layer = ((Widget) widgets.elementAt(i)).layer;
                // With first it goes before widgets of equal layer, otherwise after them; e.g.
                // layers 0, 1, 1, 2 and a new 1 give index 1 or 3.
                if (first ? layer >= widget.layer : layer > widget.layer) {
                    break;
                }
                i++;
            }
            widgets.insertElementAt(widget, i);
            widget.panel = this;
        }
        if (widget instanceof ComponentWidget) {
            add(((ComponentWidget) widget).getComponent());
        }
    }

    public boolean removeSprite(Widget widget) {
        // Vector's methods lock the vector itself, the same monitor place and snapshot hold.
        boolean removed = widgets.removeElement(widget);
        if (removed) {
            widget.panel = null;
            // So hovered does not keep naming a widget that left the stage.
            if (hovered == widget) {
                hovered = null;
            }
            if (widget instanceof ComponentWidget) {
                remove(((ComponentWidget) widget).getComponent());
            }
        }
        return removed;
    }

    public void removeByName(String id) {
        Widget widget;
        while ((widget = findWidget(id)) != null) {
            removeSprite(widget);
        }
    }

    public Widget findWidget(String id) {
        Widget[] list = snapshot();
        for (int i = 0; i < list.length; i++) {
            if (id != null && id.equals(list[i].getName())) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * Adds a layer widget that other widgets join by setLayer(id).
     */
    public Widget addLayer(String id) {
        // The lowest layer value puts layer widgets before all other widgets in paint order.
        Widget layer = new Widget(Integer.MIN_VALUE, id);
        addSprite(layer);
        return layer;
    }

    /**
     * Joins every widget to its layer widget and starts loading the images they draw.
     */
    public void refreshLayout() {
        Widget[] list = snapshot();
        Set images = new HashSet();
        for (int i = 0; i < list.length; i++) {
            // Rejoins every widget, so a layer added after its members is found and a removed one
            // leaves null.
            list[i].group = list[i].layerName == null ? null : findWidget(list[i].layerName);
            list[i].collectImages(images);
        }
        for (Iterator it = images.iterator(); it.hasNext();) {
            Object image = it.next();
            if (image instanceof ImageHolder && ((ImageHolder) image).getImage() != null) {
                // The stage is the observer, so loading progress also reaches the added image
                // observers.
                prepareImage(((ImageHolder) image).getImage(), this);
            }
        }
        repaint();
    }

    /**
     * The widgets from the given paint position on.
     */
    public Vector getChildren(int from) {
        Widget[] list = snapshot();
        Vector children = new Vector();
        for (int i = Math.max(from, 0); i < list.length; i++) {
            children.addElement(list[i]);
        }
        return children;
    }

    void fireCommand(Widget source, String command, int modifiers) {
        ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command, modifiers);
        if (owner instanceof ActionListener) {
            ((ActionListener) owner).actionPerformed(event);
        }
        Object[] listeners = commandListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((ActionListener) listeners[i]).actionPerformed(event);
        }
    }

    Component getTarget() {
        return target;
    }

    void requestRepaint() {
        if (autoRepaint) {
            repaint();
        }
    }

    public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
        Object[] observers = imageObservers.toArray();
        for (int i = 0; i < observers.length; i++) {
            ((ImageObserver) observers[i]).imageUpdate(image, flags, x, y, width, height);
        }
        return super.imageUpdate(image, flags, x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        // Compared before the change, so the scene hears only of a real move or resize.
        boolean changed = x != getX() || y != getY() || width != getWidth() || height != getHeight();
        super.setBounds(x, y, width, height);
        if (changed && scene != null) {
            scene.onBoundsChanged(x, y, width, height);
        }
    }

    public void update(Graphics g) {
        // Skips the background clear of Container.update and paints the frame straight over.
        paint(g);
    }

    public void paint(Graphics g) {
        if (scene != null) {
            scene.paintBackground(g, getWidth(), getHeight(), this);
        }
        paintStage(g);
        // Child components paint after the widgets, so they show on top.
        super.paint(g);
        if (animated && isShowing()) {
            repaint(frameInterval);
        }
    }

    /**
     * One frame: the scene's frame hook, every widget at its pose (its layer widgets' poses first),
     * then the scene's foreground hook. Widgets whose last tween ended with repeat set leave.
     */
    void paintStage(Graphics g) {
        // A copy, so the transforms and clips set per widget do not reach the caller's graphics.
        Graphics2D graphics = (Graphics2D) g.create();
        try {
            // One time per frame, so every widget is posed at the same instant.
            Painter painter = new Painter(graphics, this, getTime());
            if (scene != null) {
                scene.paintFrame(graphics, getWidth(), getHeight(), this);
            }
            Widget[] list = snapshot();
            for (int i = 0; i < list.length; i++) {
                // All widgets step before any is drawn; the fresh snapshot below leaves out those
                // removed.
                if (list[i].step(painter.getTime())) {
                    removeSprite(list[i]);
                }
            }
            list = snapshot();
            for (int i = 0; i < list.length; i++) {
                Widget widget = list[i];
                if (!widget.isVisible()) {
                    continue;
                }
                // Each widget starts from the same transform, clip and alpha, so layer poses do
                // not pile up across widgets.
                AffineTransform saved = graphics.getTransform();
                java.awt.Shape clip = graphics.getClip();
                float alpha = painter.getAlpha();
                try {
                    applyGroups(painter, widget.group, 0);
                    widget.current.draw(painter, false, widget);
                    // Stored after the pose, before the widget paints; hit tests map the pointer
                    // back through it, and a widget without one cannot be hit.
                    widget.transform = painter.getTransform();
                    widget.paint(painter);
                } finally {
                    graphics.setTransform(saved);
                    graphics.setClip(clip);
                    painter.setAlpha(alpha);
                }
            }
            if (scene != null) {
                scene.paintForeground(graphics, getWidth(), getHeight(), this);
            }
            Cursor cursor = painter.getCursor();
            if (cursor != shownCursor && target != null) {
                shownCursor = cursor;
                target.setCursor(cursor == null ? Cursor.getDefaultCursor() : cursor);
            }
        } finally {
            graphics.dispose();
        }
    }

    private final void applyGroups(Painter painter, Widget group, int depth) {
        // a layer chain longer than the widget count would be a loop
        if (group != null && group.panel == this && depth < widgets.size()) {
            applyGroups(painter, group.group, depth + 1);
            group.current.draw(painter, true, group);
        }
    }

    protected void processMouseEvent(MouseEvent event) {
        if (interactive && event.getID() == MouseEvent.MOUSE_PRESSED) {
            requestFocus();
        }
        dispatchMouse(event, 0, 0);
        super.processMouseEvent(event);
    }

    protected void processMouseMotionEvent(MouseEvent event) {
        dispatchMouse(event, 0, 0);
        super.processMouseMotionEvent(event);
    }

    /**
     * Takes a pointer event given in coordinates where the stage's origin is at (originX,
     * originY): tracks the pointer and hands the event to the topmost widget under it. Returns
     * true when a widget used the event.
     */
    boolean dispatchMouse(MouseEvent event, int originX, int originY) {
        int x = event.getX() - originX;
        int y = event.getY() - originY;
        int id = event.getID();
        mouseX = x;
        mouseY = y;
        mouseInside = id != MouseEvent.MOUSE_EXITED && x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
        if (id == MouseEvent.MOUSE_PRESSED) {
            mouseDown = true;
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            mouseDown = false;
        }
        hovered = mouseInside ? widgetAt(x, y) : null;
        if (id == MouseEvent.MOUSE_PRESSED) {
            pressed = hovered;
        }
        Widget widget = hovered;
        if (id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED) {
            // a release or click belongs to the widget the press was on, and only if still over it
            widget = pressed == hovered ? pressed : null;
        }
        boolean used = false;
        if (widget != null) {
            Point2D local = toLocal(widget, x, y);
            // Coordinates are in the widget's own space, truncated toward zero.
            MouseEvent localEvent = new MouseEvent(this, id, event.getWhen(), event.getModifiers(),
                    (int) local.getX(), (int) local.getY(), event.getClickCount(), event.isPopupTrigger(), event.getButton());
            localEvent.setSource(widget);
            used = widget.handleMouse(localEvent);
        }
        if (scene != null && (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_EXITED)) {
            // Integer.MAX_VALUE tells the scene the pointer is off the stage.
            scene.pointerMoved(mouseInside ? x : Integer.MAX_VALUE, mouseInside ? y : Integer.MAX_VALUE);
        }
        return used;
    }

    /**
     * Topmost visible widget whose area holds the stage point.
     */
    private final Widget widgetAt(int x, int y) {
        Widget[] list = snapshot();
        // From the end, so the widget painted on top is found first.
        for (int i = list.length - 1; i >= 0; i--) {
            if (list[i].isVisible() && list[i].transform != null) {
                Point2D local = toLocal(list[i], x, y);
                if (list[i].contains((int) Math.floor(local.getX()), (int) Math.floor(local.getY()))) {
                    return list[i];
                }
            }
        }
        return null;
    }

    private final Point2D toLocal(Widget widget, int x, int y) {
        try {
            return widget.transform.inverseTransform(new Point2D.Double(x, y), null);
        } catch (NoninvertibleTransformException e) {
            // A transform with no inverse, e.g. scale zero, maps every point to (-1, -1).
            return new Point2D.Double(-1, -1);
        }
    }
}
