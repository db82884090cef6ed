/*
 * Hosts a browser widget on an animated stage as a dockable panel that can collapse to a 30 px
 * strip and expand back. The constructor builds the stage, a named layer and the browser widget.
 * After that, all placement goes through updateLayout, which compares a key built from size and
 * expanded state with layoutKey and only re-tweens the widgets when the key differs. Toggle and
 * pause commands, bounds changes, image size reports, property changes and the first paintFrame
 * either reset layoutKey to 0 or call relayout. That lets the next pass rebuild the layout.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JScrollBar;

public class ScrollingPanel extends SceneAnimation implements ImageObserver,
	AdjustmentListener, ChatModule,
		java.beans.PropertyChangeListener {

	/**
	 * Key of the last layout that updateLayout applied. A value of 0 stands for "not laid out yet"
	 * or "redo". paintFrame, imageUpdate and relayout(true) rely on it, because 0 differs from any
	 * key built from a positive width plus height.
	 */
	private int layoutKey = 0;
	private boolean expanded = true;
	private boolean showExtra = false;
	private JScrollBar scrollBar = new JScrollBar();
	/**
	 * Keys are weakly held, so an image in this set can still be garbage-collected. imageUpdate
	 * only reacts to images found here.
	 */
	private Set<Image> pendingImages = Collections.newSetFromMap(
			new WeakHashMap<Image, Boolean>());
	private int width;
	private int height;
	public BrowserPanel view;
	private Frame frame;

	/**
	 * Steps run in order: configure the stage as animated, unfocusable and non-interactive; add
	 * the default layer and the named layer; place the browser widget in the named layer at
	 * (panelWidth/2, panelWidth/2); then refresh the stage layout. Only width is set here; height
	 * is first read from the stage in updateLayout.
	 */
	public ScrollingPanel(Scrollable host, AnimContext context, Container container,
			Hashtable params, int panelWidth) {
		super(host, context, container, params);
		BorderedLabel.setImageLoader(context);
		Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

		width = panelWidth;

		setDuration(4500);

		super.stage.setFocusPolicy(new FocusDelegate.NoFocus());

		super.stage.setAnimated(true);
		super.stage.addImageObserver(this);
		super.stage.addCommandListener(this);
		super.stage.setFocusable(false);
		super.stage.setInteractive(false);

		super.stage.addLayer(getDefaultLayer());

		super.stage.addLayer(StringTable.get(68862)).addTween(
				new Tween(0, 0));

		BrowserWidget display = new BrowserWidget(100, context, super.stage,
				StringTable.get(68707), panelWidth, panelWidth, false, 100, 1000, true);
		display.setLayer(StringTable.get(68862));
		display.getBrowserPanel()
				.setOwnerFrame(getFrame());
		display.addTween(new Tween(panelWidth / 2, panelWidth / 2));
		display.setActive(true);

		view = display.getBrowserPanel();
		view.currentSize = 16;

		super.stage.addSprite(display);

		if (showExtra) {
			Sprite play = new Sprite(100,
					StringTable.get(68694),
					context.loadImage(StringTable.get(68714)), context
					.loadImage(StringTable.get(68748)), null, StringTable.get(68694));
			play.setLayer(StringTable.get(68862));
			play.setHoverCursor(handCursor);
			play.addTween(new Tween(panelWidth + play.getWidth() / 2, play.getHeight() / 2));
			super.stage.addSprite(play);
		}
		super.stage.refreshLayout();
	}

	/**
	 * Synchronized because it runs both from painting and event callbacks and from the delayed
	 * task queued in propertyChange. The x and y arguments play no part; the size comes from the
	 * width field and the stage height.
	 */
	private final synchronized void updateLayout(int x, int y) {
		height = super.stage.getHeight();
		// Shifts have lower precedence than addition, so this is (width + height) << 9 when
		// expanded and << 10 when collapsed. For example, width 200 and height 300 expanded give
		// 500 << 9 = 256000. A change in either the sum or the state changes the key.
		int nextKey = width + height << 8 + (expanded ? 1 : 2);
		if (layoutKey != nextKey) {
			layoutKey = nextKey;

			int animTime = 500;
			int panelHeight = height / 2;

			// Expanded: the browser widget takes the full panel size and glides over 500 ms to
			// (width/2, height/2).
			if (expanded) {
				BrowserWidget display = (BrowserWidget) super.stage
						.findWidget(StringTable.get(68707));
				display.setContentSize(width, height);
				display.clearAnimations();
				display.setLayoutShape(new FlexibleShape(Integer.MAX_VALUE, panelHeight));
				display.addTween(new Tween(animTime, width / 2, panelHeight));

				Sprite play = (Sprite) super.stage.findWidget(
						StringTable.get(68694));
				if (play != null) {
					play.clearAnimations();
					play.addTween(new Tween(animTime, width + play.getWidth() / 2,
							play.getHeight() / 2));
					play.setImage(context.loadImage(StringTable.get(68714)));
					play.setHoverImage(context
							.loadImage(StringTable.get(68748)));
				}
			} else {
				// Collapsed: a 500 ms tween with scale 1 and a 0.25 rotation, which Tween.drawWith
				// applies as a quarter turn. With showExtra false and height 400, the target is x
				// = -200 + 29 = -171 and y = 200 - 136 - 62 = 2.
				BrowserWidget display = (BrowserWidget) super.stage
						.findWidget(StringTable.get(68707));
				display.clearAnimations();
				display.setLayoutShape(new FlexibleShape(Integer.MAX_VALUE, panelHeight));
				display.addTween(new Tween(animTime, -height / 2 + 29,
						panelHeight - 131 - 5 + (showExtra ? 0 : -(131 - 69)), 1, 0.25f, 255, false));


				Sprite play = (Sprite) super.stage.findWidget(
						StringTable.get(68694));
				if (play != null) {
					play.clearAnimations();
					play.addTween(new Tween(animTime, play.getWidth() / 2,
							play.getHeight() / 2));
					play.setImage(context
							.loadImage(StringTable.get(68788)));
					play.setHoverImage(context
							.loadImage(StringTable.get(68822)));
				}
			}
		}
	}

	/**
	 * Zeroing the key makes updateLayout rebuild even when neither size nor state changed.
	 */
	private final void relayout(boolean force) {
		if (force) {
			layoutKey = 0;
		}
		updateLayout(width, height);
	}

	/**
	 * The modifier flags only feed the debug line; bit 1 << 4 is the value of
	 * InputEvent.BUTTON1_MASK. Each event is still passed to the superclass after the panel's own
	 * commands are handled.
	 */
	@Override
	public void actionPerformed(final ActionEvent evt) {
		boolean ctrl = ((evt.getModifiers() & ActionEvent.CTRL_MASK) != 0);
		boolean shift = ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0);
		boolean button1 = ((evt.getModifiers() & (1 << 4)) != 0);
		boolean alt = ((evt.getModifiers() & ActionEvent.ALT_MASK) != 0);
		boolean meta = ((evt.getModifiers() & ActionEvent.META_MASK) != 0);
		boolean primary = ((Widget) evt.getSource()).isPrimary();
		String command = evt.getActionCommand();
		ChatApplet
				.debugLog(StringTable.get(68648) + command
						+ StringTable.get(68657) + ctrl
						+ StringTable.get(68665) + button1
						+ StringTable.get(68672) + alt
						+ StringTable.get(68679) + meta + StringTable.get(68686) + primary);

		if (StringTable.get(68694).equals(command)) {
			toggle();
		} else
		if (StringTable.get(68701).equals(command)) {
			togglePlaying();
		}
		super.actionPerformed(evt);
	}

	public void toggle() {
		setExpanded(!expanded);
	}

	/**
	 * Has no effect when the state is unchanged. The layout tween starts at once through relayout.
	 * A separate thread waits 100 ms when expanding or 400 ms when collapsing, then resizes the
	 * container and refreshes the host's layout.
	 */
	public void setExpanded(final boolean value) {
		if (expanded != value) {
			expanded = value;

			(new Thread() {
				@Override
				public void run() {
					try {
						// An interrupt only cuts the wait short; the resize still runs.
						sleep(value ? 100 : 400);
					} catch (InterruptedException exc) {
					}

					// The pane the panel is docked in (the container its stage sits in) narrows to
					// 30 px while collapsed.
					Container pane = ScrollingPanel.super.stage.getParent();
					pane.setPreferredSize(new java.awt.Dimension(value ? width : 30, pane.getHeight()));
					// The host returned by getHost must be a CommandFrame, or this cast throws on
					// the worker thread.
					ChatApplet.refreshLayout((CommandFrame) getHost());

					if (!value) {
						((BrowserWidget) (ScrollingPanel.super.stage.findWidget(
								StringTable.get(68707)))).setContentSize(
								width - 100, height);
					}
				}
			}).start();

			// Because expanded just flipped, the key changes and this unforced call is enough to
			// restart the tweens.
			relayout(false);
		}
	}

	/**
	 * Pausing leaves size and state unchanged, so the layout has to be forced.
	 */
	private final void togglePlaying() {
		super.stage.setPaused(!super.stage.isPaused());
		relayout(true);
	}


	@Override
	protected void onBoundsChanged(int x, int y, int w, int h) {
		relayout(false);
	}

	@Override
	protected void paintBackground(Graphics g, int x, int y, ImageObserver observer) {
	}

	/**
	 * The first frame painted with no layout applied triggers one; after that, painting leaves the
	 * layout alone.
	 */
	@Override
	public void paintFrame(Graphics g, int x, int y, ImageObserver observer) {
		if (layoutKey == 0) {
			relayout(false);
		}
	}

	@Override
	public void paintForeground(Graphics g, int x, int y, ImageObserver observer) {
	}

	/**
	 * Once a tracked image reports its width or height, layoutKey is cleared so the next
	 * paintFrame lays out again with the real size. Returning false tells AWT that no more updates
	 * are wanted for this image.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if ((flags & (ImageObserver.WIDTH | ImageObserver.HEIGHT)) != 0) {
			if (pendingImages.remove(img)) {
				layoutKey = 0;
			}
		}
		return false;
	}

	/**
	 * Scrolls by moving the named widget up by the scrollbar value, then invalidates and repaints
	 * the component wrapped by a second named widget.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		super.stage.findWidget(StringTable.get(68630)).addTween(new Tween(0, -scrollBar.getValue()));
		Component host = ((ComponentWidget) (super.stage.findWidget(StringTable.get(68638)))).getComponent();
		host.invalidate();
		host.repaint();
	}

	/**
	 * These return the stored width and the stage height last read by updateLayout, not the
	 * component's own bounds.
	 */
	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Only logs the id and reports false.
	 */
	public boolean attach(String id, AnimContext context,
			Scrollable shell, ConfigNode config, Hashtable images) {
		ChatApplet
				.debugLog(StringTable.get(68618) + id);

		return false;
	}

	public void handleUpdate(ConfigNode node) {
		ChatApplet.debugLog(StringTable.get(68605) + node);
	}

	@Override
	public void detach() {
		ChatApplet.debugLog(StringTable.get(68581) + this);
		super.detach();
		ChatApplet.changeSupport.removePropertyChangeListener(StringTable.get(3329), this);
	}

	public String getName() {
		return StringTable.get(68574);
	}

	/**
	 * Falls back to the superclass frame while no frame has been stored here.
	 */
	@Override
	public Frame getFrame() {
		if (frame != null) {
			return frame;
		} else {
			return super.getFrame();
		}
	}

	/**
	 * The matching property does not relayout at once. It queues a forced relayout that runs after
	 * 500 ms through the context's command queue.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (StringTable.get(3329).equals(evt.getPropertyName())) {
			context.addCommand(new DelayedTask(500L, new Runnable() {
				public void run() {
					relayout(true);
				}
			}));
		}
	}

	public boolean isPersistent() {
		return false;
	}

	public boolean isDockable() {
		return true;
	}
}
