package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * An animation made of widgets on a stage. Given a BrowserPanel, the stage is drawn over the
 * panel's text as a decoration and takes the pointer through the panel's mouse overlay; given any
 * other container, the stage is put into it as a component. Widget commands come to
 * actionPerformed.
 */
public abstract class SceneAnimation extends AnimationBase implements ActionListener, EventFilter {
    protected final FocusDelegate stage = new FocusDelegate();
    private final Scrollable host;
    private final Container container;
    private FilteredMouseOverlay overlay;
    private boolean running = true;
    private boolean done = false;
    // how long (ms) the scene keeps playing after it stops running
    private int duration = 0;
    private long stoppedAt;
    // where the stage was last drawn in the panel's coordinates
    private int originX;
    private int originY;
    /**
     * Integer.MAX_VALUE means off the stage, so the first real position always counts as a change.
     */
    private int pointerX = Integer.MAX_VALUE;
    private int pointerY = Integer.MAX_VALUE;

    public SceneAnimation(Scrollable host, AnimContext context, Container container, Hashtable params) {
        super(context, params);
        this.host = host;
        this.container = container;
        stage.scene = this;
        // On a panel the stage is never added as a component: paintContent paints it, and the
        // overlay filter hands it the mouse.
        if (container instanceof BrowserPanel) {
            overlay = ((BrowserPanel) container).getOrAddOverlay();
            // Without an overlay the stage gets no pointer events and no target.
            if (overlay != null) {
                overlay.addFilter(this);
                stage.target = overlay.getParent();
            }
        } else if (container != null) {
            container.add(stage);
        }
    }

    public Scrollable getHost() {
        return host;
    }

    public Frame getFrame() {
        if (host instanceof Frame) {
            return (Frame) host;
        }
        Component c = container;
        // Walks up from the container. The result is null when no Frame is found or no container
        // was given.
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        return (Frame) c;
    }

    public void setRunning(boolean running) {
        if (this.running && !running) {
            // Taken only when running changes to stopped, so repeated calls keep the first stop
            // time.
            stoppedAt = elapsed();
        }
        this.running = running;
    }

    /**
     * Whether the scene still shows: also while it plays out its duration after it stopped
     * running, until it is finished.
     */
    public boolean isRunning() {
        return !done;
    }

    public void setDuration(int millis) {
        duration = millis;
    }

    /**
     * The scene's clock reading (nanoseconds), which its stage keeps.
     */
    public long getClock() {
        return elapsed();
    }

    /**
     * Name of the layer for widgets that belong to the scene as a whole.
     */
    public String getDefaultLayer() {
        // The full class name, so each subclass gets its own layer name.
        return getClass().getName();
    }

    public int getSceneWidth() {
        return stage.getWidth();
    }

    public int getSceneHeight() {
        return stage.getHeight();
    }

    /**
     * Ends the scene: it stops taking the pointer and the panel drops it at the next frame.
     */
    public void finish() {
        running = false;
        done = true;
        // The overlay is null unless the container was a panel that supplied one.
        if (overlay != null) {
            overlay.removeFilter(this);
        }
    }

    public void detach() {
        finish();
        // Only a stage put into a plain container has a parent to leave.
        if (stage.getParent() != null) {
            stage.getParent().remove(stage);
        }
    }

    public void reset() {
        // Finished before the base reset, so the overlay filter is dropped first.
        finish();
        super.reset();
    }

    /**
     * One frame on the panel: the stage covers the area (the whole panel when x is
     * Integer.MIN_VALUE). The scene is over once finished, or once stopped for longer than its
     * duration.
     */
    protected boolean paintContent(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        if (x == Integer.MIN_VALUE) {
            x = 0;
            y = 0;
        }
        // The duration is in ms and the clock in nanoseconds, so 500 ms waits until 500,000,000 ns
        // past the stop. A duration of 0 ends the scene at the first later frame.
        if (!running && !done && elapsed() - stoppedAt > duration * 1000000L) {
            finish();
        }
        if (done) {
            return true;
        }
        // Kept so that accept can move the panel's mouse coordinates into the stage's.
        originX = x;
        originY = y;
        stage.setBounds(x, y, width, height);
        // A copy, so the translate does not reach the caller's graphics; it is disposed even if
        // painting throws.
        Graphics stageGraphics = g.create();
        try {
            stageGraphics.translate(x, y);
            stage.paintStage(stageGraphics);
        } finally {
            stageGraphics.dispose();
        }
        // Read again, because painting may have finished the scene.
        return done;
    }

    public boolean accept(AWTEvent event) {
        // Finished scenes take nothing, and only mouse events go to the stage.
        if (done || !(event instanceof MouseEvent)) {
            return false;
        }
        return stage.dispatchMouse((MouseEvent) event, originX, originY);
    }

    void pointerMoved(int x, int y) {
        // Calls back only on a real change; the same point twice is ignored.
        if (x != pointerX || y != pointerY) {
            int oldX = pointerX;
            int oldY = pointerY;
            pointerX = x;
            pointerY = y;
            onPositionChanged(oldX, oldY, x, y);
        }
    }

    /**
     * Widget commands go on to the host window.
     */
    public void actionPerformed(ActionEvent event) {
        // Commands are dropped when the host is not an ActionListener.
        if (host instanceof ActionListener) {
            ((ActionListener) host).actionPerformed(event);
        }
    }

    /**
     * The pointer moved over the stage from (oldX, oldY) to (x, y); Integer.MAX_VALUE when off it.
     */
    protected void onPositionChanged(int oldX, int oldY, int x, int y) {
    }

    protected void onBoundsChanged(int x, int y, int width, int height) {
    }

    /**
     * Steps the scene before its widgets are painted (width and height of the stage).
     */
    protected abstract void paintFrame(Graphics g, int width, int height, ImageObserver observer);

    protected abstract void paintForeground(Graphics g, int width, int height, ImageObserver observer);
}
