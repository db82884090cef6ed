package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import netscape.javascript.JSObject;

public class ChatApplet extends Applet implements Runnable, ActionListener,
		MouseListener, ItemListener, AnimContext, JsImageCache.ScriptableApplet,
		PropertyChangeListener {
	public static boolean verbose = false;
	public static final boolean appletMode;

	public static String serverHost;
	public static String appHome;
	public static String clientBuild;
	public static boolean chatVisible;
	private String baseUrlString = StringTable.get(445);
	private String channelPrefix = StringTable.get(445);
	public static final String actionCommand;
	public static volatile int activeThreads;
	public final ConfigNode settings2;
	private JSObject browserWindow = null;
	private int activeWindowId;
	private int attemptLimit = 0;
	private int delayMs = 250;
	private String cookieValue;
	private int sessionCounter;
	private DocumentModel connectionState;
	private DocumentModel scriptDocument;
	private Object pollLock = new Object();
	private boolean autoScroll = true;
	public boolean connecting = false;
	private int currentPage = 0;
	private StringCache loginPanelState;
	private Hashtable closedWindows = new Hashtable();
	private Container leftPanel;
	private TextField passwordField = new InputField(18, this);
	public Settings settings = new Settings();
	public static PropertyChangeSupport changeSupport;
	private final Set listeners = Collections
			.newSetFromMap(new WeakHashMap());
	protected volatile boolean running;
	public final EventBus eventBus = new EventBus();
	private Hashtable hiddenWindows = new Hashtable();
	private Hashtable bindings = new Hashtable();
	static Hashtable globalTable;
	public TaskQueue counters = new TaskQueue();
	JsImageCache connection2 = null;
	static boolean debugOverlay;
	private static Hashtable lookupD;
	public Object payload;
	private Set knownUsers = new HashSet();
	private Set ignoredUsers = new HashSet();

	public static Component gridPanel(Component left, Component main,
			Component topRight, Component bottom) {
		Panel panel = new Panel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Layout: left and main share row 0, an empty spacer in row 1 takes all spare height, and
		// topRight and bottom share row 2; only column 1 grows horizontally.
		gbc.fill = GridBagConstraints.BOTH;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0D;
		panel.add(left, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0D;
		panel.add(main, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weighty = 1.0D;
		panel.add(Spacer.create(1, 1), gbc);

		// Reset so only the spacer row stretches vertically.
		gbc.weighty = 0.0D;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0D;
		panel.add(topRight, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1.0D;
		panel.add(bottom, gbc);

		return panel;
	}

	public static void runOnEdt(Runnable runnable) {
		// When chatVisible is set the runnable goes to a new thread rather than the AWT event
		// queue, so it must not assume it runs on the dispatch thread.
		if (chatVisible) {
			new Thread(runnable).start();
		} else {
			try {
				EventQueue.invokeLater(runnable);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void validateComponent(Component component) {
		setValidated(component, true);
	}

	public static void invalidateComponent(Component component) {
		setValidated(component, false);
	}

	public static void setValidated(Component component, boolean flag) {
		LayoutTask runnable = new LayoutTask(component, flag);
		// Runs synchronously when chatVisible is set or already on the dispatch thread; otherwise
		// queued, and run inline if queuing throws.
		if (chatVisible) {
			runnable.run();
		} else if (EventQueue.isDispatchThread()) {
			runnable.run();
		} else {
			try {
				EventQueue.invokeLater(runnable);
			} catch (Exception exception) {
				exception.printStackTrace();
				runnable.run();
			}
		}
	}

	public static long elapsedMillis() {
		return nanoTime() / 1000000L;
	}

	public static long nanoTime() {
		try {
			if (debugOverlay) {
				return GraphicsBridge.nanoTime();
			}
		} catch (Throwable throwable) {
			// A failure disables the bridge so later calls go straight to the wall clock.
			logException(throwable);
			debugOverlay = false;
		}
		// The fallback has only millisecond resolution, e.g. 1234 ms becomes 1234000000 ns.
		return System.currentTimeMillis() * 1000000L;
	}

	public static void notifyFrame(Frame frame) {
		changeSupport
				.firePropertyChange(StringTable.get(1634), null, frame);
	}

	public static Object[] getNativeHandles(Component component) {
		// With chatVisible set the graphics bridge is skipped and no handles are returned.
		if (chatVisible) {
			return new Object[0];
		} else {
			return GraphicsBridge.getNative(component);
		}
	}

	public static void setNativeHandle(Component component, Object obj) {
		if (!chatVisible) {
			GraphicsBridge.setNative(component, obj);
		}
	}

	public static void setGraphicsMode(Graphics graphics, boolean flag) {
		if (!chatVisible) {
			GraphicsBridge.setGraphicsMode(graphics, flag);
		}
	}

	public static boolean isHashThrottled(Object obj, int i) {
		return checkThrottle(obj.hashCode(), i);
	}

	// Returns true if the key was last seen no more than j milliseconds ago;
	// otherwise records the current time for the key and returns false.
	public static boolean checkThrottle(int i, int j) {
		Integer integer = new Integer(i);
		long l = System.currentTimeMillis();
		Long long1;
		if ((long1 = (Long) lookupD.get(integer)) == null) {
			lookupD.put(integer, new Long(l));
			return false;
		}
		long l1 = ((Long) long1).longValue();
		// A gap longer than j, or a stored time later than now (clock moved backwards), resets the
		// key and reports not throttled.
		if (l - l1 > j || l1 > l) {
			lookupD.put(integer, new Long(l));
			return false;
		} else {
			return true;
		}
	}

	@Override
	public URL getDocumentBase() {
		// Asks the browser for the page address; any failure, including no browser window, falls
		// back to the applet's own document base.
		try {
			String urlString = browserWindow.eval(StringTable.get(1610))
					.toString();
			return new URL(urlString);
		} catch (Exception ex) {
		}
		return super.getDocumentBase();
	}

	public static void showFrame(Frame frame) {
		frame.setVisible(true);
		restoreFrame(frame);
		frame.requestFocus();
	}

	public StringCache getLoginPanelState() {
		return loginPanelState;
	}

	public void addCommand(ScheduledTask q) {
		if (q == null) {
			return;
		}
		counters.add(q);
	}

	public void addCounter(String s) {
		counters.add(s);
	}

	public static ByteResource getFont(String s) {
		// The table is built lazily on first call, keyed by lower-cased family name, each at size
		// 50.
		if (globalTable == null) {
			globalTable = new Hashtable();
			String fontNames[] = GraphicsEnvironment
					.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames();
			for (int index = 0; index < fontNames.length; index++)
				globalTable
						.put(fontNames[index].toLowerCase(),
								new ByteResource(new Font(
										fontNames[index], 0, 50)));

		}
		ByteResource font;
		// Unknown names fall back to one shared default entry, created on first miss and reused
		// afterwards.
		if ((font = (ByteResource) globalTable.get(s.toLowerCase())) == null) {
			if (!globalTable.containsKey(StringTable
					.get(1529)))
				globalTable
						.put(StringTable.get(1529),
								new ByteResource(new Font(
										StringTable.get(1535), 0, 50)));
			font = (ByteResource) globalTable
					.get(StringTable.get(1529));
		}
		return font;
	}

	public ConfigNode getSettings2() {
		return settings2;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public Enumeration getHiddenWindows() {
		return hiddenWindows.elements();
	}

	public static int parseIntAt(String as[], int i, int j) {
		// A missing index or non-numeric text both yield the default j.
		try {
			return Integer.parseInt(as[i]);
		} catch (Exception exception) {
		}
		return j;
	}

	public static String getStringAt(String as[], int i, String s) {
		try {
			return as[i];
		} catch (Exception exception) {
		}
		return s;
	}

	public void resourceLoaded(String s, Object obj) {
		connection2.handleCallback(s, obj);
	}

	public void sendFirstCommand(String s) {
		ConfigNode queryResult = settings2
				.child(StringTable.get(1506));
		queryResult
				.putString(StringTable.get(1493), s);
		isWaitingCommand(queryResult);
	}

	public void sendSecondCommand(String s) {
		ConfigNode queryResult = settings2
				.child(StringTable.get(1477));
		queryResult
				.putString(StringTable.get(1493), s);
		isWaitingCommand(queryResult);
	}

	public static int parseIntOr(String s, int i) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException _ex) {
			return i;
		}
	}

	public static Point screenLocation(MouseEvent mouseevent) {
		try {
			// getLocationOnScreen may throw; the fallback adds the event offset to the source
			// component's screen position, or gives (0, 0) when the source is not a Component.
			return mouseevent.getLocationOnScreen();
		} catch (Exception _ex) {
		}
		Object obj = mouseevent.getSource();
		if (obj instanceof Component) {
			Point p = ((Component) obj).getLocationOnScreen();
			p.x += mouseevent.getX();
			p.y += mouseevent.getY();
			return p;
		} else {
			return new Point(0, 0);
		}
	}

	public static void setFrameSize(Frame frame, int i, int j) {
		// Adds the frame insets so i by j is the client area, e.g. 400x300 with 8px sides and 30px
		// top becomes 416x338.
		Insets insets = frame.getInsets();
		frame.setSize(new Dimension(i + insets.left + insets.right, j + insets.top
				+ insets.bottom));
	}

	public static void setFrameMinSize(Frame frame, int i, int j) {
		Insets insets = frame.getInsets();
		frame.setMinimumSize(new Dimension(i + insets.left + insets.right, j
						+ insets.top + insets.bottom));
	}

	public void addStateListener(StateListener listener) {
		listeners.add(listener);
	}

	public boolean hasComponent(String s) {
		return bindings.containsKey(s);
	}

	public ChatModule getNamedComponent(String s) {
		return (ChatModule) bindings.get(s);
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isSettingEnabled() {
		return settings.options.enabled;
	}

	/**
	 * Only the first non-null value is kept; later calls return false and leave it unchanged.
	 */
	public boolean setPayloadOnce(Object obj) {
		if (payload != null)
			return false;
		payload = obj;
		return true;
	}

	public int getActiveWindowId() {
		return activeWindowId;
	}

	public synchronized void recordKnownUser(String username) {
		if (knownUsers != null) {
			knownUsers.add(username);
			// Once two distinct names are seen the set is dropped, so the command is sent at most
			// once per applet instance.
			if (knownUsers.size() >= 2) {
				knownUsers = null;
				ConfigNode queryResult = getSettings2()
						.child(StringTable.get(644));
				queryResult
						.putString(StringTable.get(656),
								StringTable.get(666));
				ConfigNode queryResult2 = queryResult
						.child(StringTable.get(677));
				queryResult2
						.putString(StringTable.get(682),
								StringTable.get(712));
				queryResult2.putInt(
						StringTable.get(706), 1);
				queryResult.put(StringTable.get(677),
						(Object) queryResult2);
				isWaitingCommand(queryResult);
			}
		}
	}

	public synchronized void recordIgnoredUser(String ignoredUser) {
		if (ignoredUsers != null) {
			ignoredUsers.add(ignoredUser);
			// Same one-shot rule as recordKnownUser, but the threshold is three distinct names.
			if (ignoredUsers.size() >= 3) {
				ignoredUsers = null;
				ConfigNode queryResult = getSettings2()
						.child(StringTable.get(644));
				queryResult
						.putString(StringTable.get(656),
								StringTable.get(666));
				ConfigNode queryResult2 = queryResult
						.child(StringTable.get(677));
				queryResult2
						.putString(StringTable.get(682),
								StringTable.get(688));
				queryResult2.putInt(
						StringTable.get(706), 1);
				queryResult.put(StringTable.get(677),
						(Object) queryResult2);
				isWaitingCommand(queryResult);
			}
		}
	}

	// For "n" messages the fourth NUL-separated field is replaced by the input field's text.
	public synchronized boolean sendWithInput(String payload, boolean flag, int count) {
		// Requires at least five NUL-separated fields when the command is "n"; fewer throws
		// ArrayIndexOutOfBoundsException, and any fields after the fifth are dropped.
		String payloadParts[] = payload.split("\0");
		String command = payloadParts[0];
		if (command.equals("n"))
			payload = String.valueOf(new StringBuffer()
					.append(payloadParts[0])
					.append("\0")
					.append(payloadParts[1])
					.append("\0")
					.append(payloadParts[2])
					.append("\0")
					.append(passwordField.getText())
					.append("\0")
					.append(payloadParts[4]));
		return sendOutput(payload, flag, count);
	}

	public static class RepaintScheduler {
		public static final RepaintScheduler FAST = new RepaintScheduler(500L);
		public static final RepaintScheduler NORMAL = new RepaintScheduler(1000L);
		public static final RepaintScheduler SLOW = new RepaintScheduler(60000L);
		private Vector components;
		private long lastTick;
		private final long period;

		public RepaintScheduler(long l) {
			components = new Vector();
			period = l;
		}

		public void schedule(Component component) {
			if (component != null)
				synchronized (components) {
					if (!components.contains(component))
						components.addElement(component);
				}
		}

		public void flush() {
			// Repaints at most once per period bucket; with period 1000, times 4999 and 5001 fall
			// in buckets 4 and 5, so the second call flushes.
			long l = System.currentTimeMillis() / period;
			if (l != lastTick) {
				lastTick = l;
				// Counts down a snapshot of the size so components scheduled during the loop wait
				// for the next tick instead of being repainted at once.
				for (int j = components.size(); j > 0; j--) {
					Component component;
					// Only the removal is locked; repaint runs outside the lock so schedule()
					// callers are not blocked by painting.
					synchronized (components) {
						component = (Component) components.elementAt(0);
						components.removeElementAt(0);
					}
					component.repaint();
				}

			}
		}
	}

	private static class LayoutTask implements Runnable {
		private final Component component;
		private final boolean validate;

		private LayoutTask(Component component2, boolean flag) {
			component = component2;
			validate = flag;
		}

		public void run() {
			if (component != null)
				if (validate)
					component.validate();
				else
					component.invalidate();
		}

	}

}
