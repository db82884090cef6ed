package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

/**
 * Animation whose falling sprites can be clicked away; the ids of clicked
 * sprites are sent to the host periodically.
 */
public class BubbleGame extends SceneAnimation
        implements MouseListener, PropertyChangeListener {
    private final LinkedHashSet idPool = new LinkedHashSet();
    private Set clickedIds = new LinkedHashSet();
    private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private final Random random;
    private boolean active = false;
    private long endTime;
    private long lastSpawnTime;
    private int rate;
    private int clickCount = 0;
    private String hostId;
    int counter = 0;

    /**
     * The seed is offset by 42, so the same seed always gives the same ids and motion. idPool is
     * filled with distinct non-negative ids until it holds count of them.
     */
    public BubbleGame(Scrollable scrollable, AnimContext animContext, Container container, int seed, int duration, int count, int rate) {
        super(scrollable, animContext, container, new Hashtable());
        this.rate = rate;
        hostId = scrollable.getId();
        ChatApplet.changeSupport.addPropertyChangeListener(StringTable.get(21744), this);
        setRunning(true);
        setDuration(10000);
        stage.setAnimated(true);
        stage.setOwner(this);
        stage.setFocusable(false);
        stage.setAutoRepaint(true);
        stage.setClock(getClock());
        stage.setFrameInterval(100);
        int repeat = 2;
        Ruler ruler = new Ruler(-10, StringTable.get(23627), animContext.loadImage(StringTable.get(23641)), repeat, 1, 0, 0);
        stage.addSprite(ruler);
        ruler.addTween(new Tween(800 + repeat * 800 - 1, 300));
        Sprite layerBack = new Sprite(-11, StringTable.get(23703), animContext.loadImage(StringTable.get(23709)), null, null, null);
        stage.addSprite(layerBack);
        layerBack.addTween(new Tween(400, 300));
        Sprite layerMiddle = new Sprite(-10, StringTable.get(23770), animContext.loadImage(StringTable.get(23778)), null, null, null);
        stage.addSprite(layerMiddle);
        layerMiddle.addTween(new Tween(750, 360));
        Sprite layerFront = new Sprite(-9, StringTable.get(23838), animContext.loadImage(StringTable.get(23846)), null, null, null);
        stage.addSprite(layerFront);
        layerFront.addTween(new Tween(750, 360));
        Sprite mover = new Sprite(-8, StringTable.get(23911), animContext.loadImage(StringTable.get(23918)), null, null, null);
        stage.addSprite(mover);
        int moverY = 385;
        mover.addTween(new Tween(-30, moverY));
        mover.addTween(new Tween(duration, 700, moverY));
        mover.addTween(new Tween((int) (duration / 3.5), 800, moverY).setEasing(new Tween.Easing() {
            // slow at both ends of the last stretch
            public float ease(float value, long durationMillis) {
                return value * value * (3.0F - 2.0F * value);
            }
        }));
        Sprite overlay = new Sprite(-6, StringTable.get(23978), animContext.loadImage(StringTable.get(23989)), null, null, null);
        stage.addSprite(overlay);
        overlay.addTween(new Tween(400, 300));
        Sprite footer = new Sprite(10, StringTable.get(24050), animContext.loadImage(StringTable.get(24059)), null, null, null);
        stage.addSprite(footer);
        footer.addTween(new Tween(400, 550));
        random = new Random(seed + 42);
        do {
            // Math.abs of Integer.MIN_VALUE stays negative, so a negative id is possible.
            idPool.add(new Integer(Math.abs(random.nextInt())));
        } while (idPool.size() < count);
        lastSpawnTime = System.currentTimeMillis();
        endTime = lastSpawnTime + duration;

        // Starts the 2-second send loop, which reschedules itself while the animation runs.
        sendClicks();
    }

    /**
     * The set is swapped before sending, so clicks arriving during the send go into the next
     * batch. Nothing is sent when no click arrived.
     */
    private final void sendClicks() {
        if (!clickedIds.isEmpty()) {
            Set sentIds = clickedIds;
            clickedIds = new LinkedHashSet();
            ConfigNode node = context.getRootNode().child(StringTable.get(23600));
            node.put(StringTable.get(1493), getHost().getId());
            Iterator it = sentIds.iterator();
            while (it.hasNext()) {
                node.putValue(StringTable.get(23616), (Integer) it.next());
            }
            context.isWaitingCommand(node);
        }
        if (isRunning()) {
            ((ChatApplet) context).taskQueue.add(new DelayedTask(2000L, new Runnable() {
                public void run() {
                    sendClicks();
                }
            }));
        }
    }

    @Override
    public void paintFrame(Graphics graphics, int x, int y, ImageObserver observer) {
        long now = System.currentTimeMillis();
        long remaining = endTime - now;
        if (remaining < 0L) return;
        if (remaining < 0L) remaining = 0L;
        // Reserves the last 600000/rate + 1000 ms for falling; with rate 100 that is 7000 ms. The
        // remaining time is then spread evenly over the ids still to spawn.
        remaining -= 600000 / rate + 1000;
        int left = idPool.size();
        if (left <= 0) {
            setRunning(false);
            return;
        }
        long interval = remaining / left;
        if (lastSpawnTime + interval < now) {
            lastSpawnTime = now;
            int id = ((Integer) idPool.iterator().next()).intValue();
            idPool.remove(new Integer(id));
            Sprite bubble = new Sprite(0, StringTable.get(23429) + id, context.loadImage(StringTable.get(23474)), context.loadImage(StringTable.get(23534)), null, StringTable.get(23429) + id);
            bubble.setHoverCursor(handCursor);
            bubble.setClickListener(this);
            bubble.setValue(StringTable.get(23429) + id);
            stage.addSprite(bubble);
            int top = 0;
            int width = 800;
            int height = 600;
            int startX = random.nextInt(width) + top;
            int drift = random.nextInt(500) - 250;
            // Mirrors the drift if the bubble would end within 20 px of either edge of the
            // 800-wide scene.
            if (startX + drift - 20 < 0 || startX + drift + 20 > 800) {
                drift = -drift;
            }
            float minScale = 0.7F;
            float scale = minScale + random.nextFloat() * (1.0F - minScale);
            float tilt = (float) -drift / (float) height / 4.0F;
            bubble.addTween(new Tween(0, startX, -20, scale, tilt, 255, false));
            // Fall time in ms is twice 600*1000 divided by a rate jittered by up to ±rate/4; with
            // rate 100 and jitter 0 that is 12000 ms. A rate below 2 makes rate/2 zero and nextInt
            // throws.
            int fallTime = (height + (top << 1)) * 1000 / (rate + random.nextInt(rate / 2) - rate / 4) << 1;
            bubble.addTween(new Tween(fallTime, startX + drift, height - 25, scale, tilt, 255, true));
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals(StringTable.get(5317))) {
            finish();
        }

    }

    @Override
    protected void onPositionChanged(int oldPosition, int extent, int position, int limit) {
        Widget widget = stage.findWidget(StringTable.get(23437));
        if (position != oldPosition) {
            if (position < 800) {
                if (widget == null) {
                    widget = stage.addLayer(StringTable.get(23437));

                    // Builds eight markers spaced 60 px apart starting at 90, once, then slides
                    // the group toward the position; from 800 on, the group is eased away.
                    for (int i = 1; i < 9; ++i) {
                        Sprite sprite = new Sprite(1000, StringTable.get(23444) + i, context.loadImage(StringTable.get(23450)), context.loadImage(StringTable.get(23450)), null, null);
                        stage.insertSprite(sprite);
                        sprite.setLayer(StringTable.get(23437));
                        sprite.addTween(new Tween(0, i * 600 / 10 + 30));
                    }

                    stage.refreshLayout();
                }

                widget.clearAnimations();
                widget.addTween(new Tween(250, position - 30, 0));
            } else if (widget != null) {
                widget.clearAnimations();
                widget.addTween(new FlexibleShape(250, 0, false));
            }

        }
    }

    @Override
    protected void paintForeground(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    @Override
    public void paintBackground(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    @Override
    public int getSceneWidth() {
        return super.getSceneWidth();
    }

    @Override
    public int getSceneHeight() {
        return super.getSceneHeight();
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        ++clickCount;
        Widget sprite = (Widget) event.getSource();
        // Only the first press on a sprite counts: a sprite already removed is not counted again,
        // though clickCount still grows.
        if (stage.removeSprite(sprite)) {
            FloatingText text = new FloatingText(StringTable.get(23422) + sprite.getName(), 10, StringTable.get(23426), (String) null, 24, 1, Color.BLACK, Color.WHITE, 0, 0);
            stage.addSprite(text);
            Point2D position = sprite.getPosition();
            text.addTween(new Tween((int) position.getX(), (int) position.getY()));
            text.addTween(new Tween(500, (int) position.getX(), (int) position.getY() - 50));
            text.addTween(new Tween(500, (int) position.getX(), (int) position.getY() - 100, 0, true));
            // The id is read back by stripping the prefix that was used when the bubble was named.
            int id = Integer.parseInt(sprite.getName().substring(StringTable.get(23429).length()));
            clickedIds.add(id);
        }

    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Ends the game when this host's id changes from the one it had when the game started.
        if (StringTable.get(21744).equals(event.getPropertyName()) && getHost() == event.getNewValue() && !hostId.equals(getHost().getId())) {
            finish();
        }

    }
}
