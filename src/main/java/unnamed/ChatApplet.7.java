package unnamed;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, ChatEventListener, ResourceManager.ActionHandler, PropertyChangeListener {
	public static boolean verbose = false;
	public static final boolean appletMode;
	public static String serverHost;
	public static String appVersion;
	public static String appHome;
	public static String clientBuild;
	public static final boolean debugEnabled;
	private String baseUrlString = StringTable.get(445);
	private String channelPrefix = StringTable.get(445);
	public static String cookieValue;

	public static final String actionCommand;

	public static volatile boolean running2;
	public static volatile long lastPingTime;
	public static volatile long bytesReceived;
	public static volatile int retryCount;

	public static volatile int activeThreads;

	public final ChatConnection settings2;
	public static StringBuffer logBuffer;
	public static String separator;
	public static String appVersion2;
	private byte[] imageData = null;
	protected URL codeBaseUrl;
	protected int[] statCounters = new int[10];
	private String loginName;
	private Object pollLock = new Object();
	private boolean autoScroll = true;
	private int currentPage = 0;
	private int activeChannel = 0;
	private String chatText = "";
	private boolean isReady;
	private boolean awaitingReply;
	private TaskQueue taskQueue;
	private boolean layoutInitialized = false;
	private String statusLine = "";
	public Hashtable nameTable = new Hashtable<>();
	public Hashtable npcTable = new Hashtable<>();
	public Hashtable cache = new Hashtable<>();
	public Hashtable sessionsByName = new Hashtable<>();
	public Hashtable channelModes = new Hashtable<>();
	public Hashtable componentsByName = new Hashtable<>();
	public Hashtable clanTable = new Hashtable<>();
	public Hashtable bannedFlags = new Hashtable<>();
	public Hashtable cachedValues = new Hashtable<>();
	private Hashtable cacheTable = null;
	private Hashtable bufferTable = new Hashtable<>();
	private Vector messageQueue = new Vector<>();
	private int activeIndex = 0;
	private long activeTime;
	private long activeSince = -1L;
	private Vector resourceQueue = new Vector<>();
	private boolean dirty = false;
	private volatile boolean painting = false;
	private TextField commandField = new ChatTextField(7, this);
	private TextField confirmField = new ChatTextField(18, this);
	private Component focusComponent = nameField;
	private ChatDocument captchaBox = null;
	private Vector messageList;
	private ActionButton loginButton;
	private Choice channelChoice;
	private TabButton helpButton;
	private Color borderColor;
	private boolean firstEvent = true;
	private boolean musicEnabled = false;
	private long lastClickTime;
	private long lastLoadTime;
	private long elapsedTime;
	private volatile boolean busy = false;
	private TabButton[] fieldRows = new TabButton[10];
	private ActionButton buttonBar;
	private StatusWindow statusWindow = null;
	private ServerInfo serverInfo;
	private Vector pendingActions = new Vector<>();
	private Vector pendingEvents = new Vector<>(1);
	private Vector pendingUpdates = new Vector<>(1);
	private Vector pendingRedraws = new Vector<>(1);
	private String lastError;
	private long retryDelay;
	private int retryLimit;
	private Component focusOwner;
	private volatile int loadState = 0;
	private volatile boolean loaded = false;
	private SocketHandler socketHandler;
	private boolean connecting2 = false;
	private Vector callbacks = new Vector<>(2);
	private int[] sampleBuffer = null;
	private int pendingDelay = -1;
	private boolean compressed = false;
	private long bytesRead = 0L;
	private long maxBytes = 50000000L;
	private long bytesWritten;
	private long deadline = -1L;
	private Frame parentFrame = null;
	private boolean closeRequested = false;
	private volatile int idleTimeout = 20000;
	private volatile boolean active;
	private String pendingLogin = null;
	private long idleSince = 0L;
	private int frameRate = 60;
	private boolean repaintPending = false;
	private static MessageEncoder audioPlayer;
	private ProxyConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;
	private static MessageDecoder imageLoader;
	private boolean waiting;
	protected volatile boolean running;
	protected volatile boolean allowInput = true;
	protected volatile long deadline2 = -1L;
	private volatile int retryAttempts;
	String currentChannel;
	public Hashtable windows = new Hashtable<>();
	protected ChannelManager canvas;
	private boolean enabledFlag = true;
	public static Object fillerMarker;
	public static Object lockC;
	private long lastActivityTime;
	private Checkbox rememberCheckbox;
	private String lastErrorText;

	private final boolean isNumericSuffix(String text) {
		int i;
		if ((i = text.lastIndexOf(' ')) > 0) {
			for (int j = i + 1; j < text.length(); j++) {
				char c = text.charAt(j);
				if (c < '0' || '9' < c) return false;
			}
			return true;
		}
		return false;
	}

	public boolean hasMatchingWindow(String name) {
		Enumeration<?> enumeration = this.windows.elements();
		while (enumeration.hasMoreElements()) {
			if (((ChatWindow)enumeration.nextElement()).panels[0].matches(name)) return true;
		}
		return false;
	}

	public void clearCaches() {
		this.cache.clear();
		this.npcTable.clear();
		this.channelModes.clear();
		this.componentsByName.clear();
		this.clanTable.clear();
		this.sessionsByName.clear();
		this.bannedFlags.clear();
		this.cachedValues.clear();
	}

	public void removeStaleEntries(Enumeration<?> keys) {
		while (keys.hasMoreElements()) {
			String str = (String)keys.nextElement();
			if (!hasMatchingWindow(str)) {
				this.cache.remove(str);
				this.npcTable.remove(str);
				this.channelModes.remove(str);
				this.componentsByName.remove(str);
				this.clanTable.remove(str);
				this.sessionsByName.remove(str);
				this.bannedFlags.remove(str);
				this.cachedValues.remove(str);
			}
		}
	}

	public void pruneCaches() {
		removeStaleEntries(this.npcTable.keys());
		removeStaleEntries(this.cache.keys());
		removeStaleEntries(this.channelModes.keys());
		removeStaleEntries(this.componentsByName.keys());
		removeStaleEntries(this.clanTable.keys());
		removeStaleEntries(this.sessionsByName.keys());
		removeStaleEntries(this.bannedFlags.keys());
		removeStaleEntries(this.cachedValues.keys());
	}

	private final void repaintWindows() {
		Enumeration<?> enumeration = this.windows.elements();
		while (enumeration.hasMoreElements())
			((ChatWindow)enumeration.nextElement()).panels[0].repaint();
	}

	public void queueWindowUpdate(ChatWindow2 window) {
		if (!this.pendingActions.contains(window)) this.pendingActions.addElement(window);
	}

	public void queueFactoryEvent(FontFactory factory) {
		if (!this.pendingEvents.contains(factory)) this.pendingEvents.addElement(factory);
	}

	public void queueUpdate(Component component, float rate) {
		if (!this.pendingUpdates.contains(component)) this.pendingUpdates.addElement(component);
		if (rate >= 0.0F) {
			int i = (int)(3.0F * rate);
			if (i < this.frameRate && i < this.frameRate * 9 / 10) i = this.frameRate * 9 / 10;
			if (i < 40) i = 40;
			this.frameRate = i;
		}
	}

	public void queueRedraw(ChoiceBox choiceBox) {
		if (!this.pendingRedraws.contains(choiceBox)) this.pendingRedraws.addElement(choiceBox);
	}

	static void repaintAndClear(Vector components) {
		for (int i = components.size() - 1; i >= 0; i--) {
			Component component = (Component)components.elementAt(i);
			components.removeElementAt(i);
			if (component != null) component.repaint();
		}
	}

	private final String buildSpinnerText(int step, int width) {
		int i = width << 1;
		StringBuffer stringBuffer = new StringBuffer(20);
		for (int j = 0; j < width; j++)
			stringBuffer.append(((i - step + j) % i < width) ? StringTable.get(8528) : StringTable.get(28943)); 
		return stringBuffer.toString();
	}

	private final void beginWait(String error) {
		this.retryDelay = System.currentTimeMillis();
		this.lastError = error;
	}

	private final boolean isWaitingForRetry() {
		return (this.retryDelay > 0L);
	}

	private final void cancelWait() {
		endWait(null);
	}

	private final void endWait(String text) {
		this.retryDelay = 0L;
		if (text != null && this.loginButton != null) this.loginButton.setText(text); 
	}

	public void setFocusOwner(Component component) {
		this.focusOwner = component;
		this.retryLimit = 2;
	}

	public void onTick(Object source, Object result) {
		if (source == this.pollLock) {
			repaintAndClear(this.pendingUpdates);
			if (this.socketHandler != null && !this.socketHandler.isOpen()) this.socketHandler = null;
			RepaintQueue.SHORT_PERIOD.flush();
			RepaintQueue.MEDIUM_PERIOD.flush();
			((long[])result)[0] = this.frameRate;
		} else {
			long l = System.currentTimeMillis();
			if (running && (l - this.lastClickTime > 42001L || (this.lastLoadTime > this.lastClickTime && l - this.lastLoadTime > 11203L))) {
				if (this.elapsedTime < this.lastClickTime) {
					this.elapsedTime = l;
					sendLine(StringTable.get(20084) + separator + StringTable.get(453));
				} else if (l - this.elapsedTime > 25030L) {
					appendLog(StringTable.get(28912));
					logoutSession();
				}
			}
			if (this.repaintPending != this.rememberCheckbox.getState()) {
				this.repaintPending = !this.repaintPending;
				if (this.repaintPending) {
					reportStart(this.currentChannel, this.lastErrorText);
				} else {
					reportStart("", "");
				}
			}
			if (!this.connecting2) {
				this.connecting2 = true;
				loadAppletParameters();
			}
			if (this.pendingActions.size() > 0) {
				Vector<ChatWindow2> vector = this.pendingActions;
				this.pendingActions = new Vector<ChatWindow2>();
				for (int i = 0; i < vector.size(); i++)
					((ChatWindow2)vector.elementAt(i)).onChange(); 
			}
			if (this.focusOwner != null && --this.retryLimit == 0)
				try {
					if (this.focusOwner instanceof ChatWindow) {
						((ChatWindow)this.focusOwner).focusInput();
					} else if (this.focusOwner instanceof ChatWindow2) {
						((ChatWindow2)this.focusOwner).focusInput();
					} else {
						this.focusOwner.requestFocus();
					} 
					this.focusOwner = null;
				} catch (NullPointerException nullPointerException) {} 
			if (this.loaded) {
				this.loaded = false;
				String typed = this.confirmField.getText();
				String completion = this.captchaBox.completer.complete(typed);
				if (completion != null) {
					this.confirmField.setText(completion);
					this.confirmField.setCaretPosition(typed.length());
					this.confirmField.select(typed.length(), completion.length());
					this.captchaBox.applyCompletion(completion);
				} 
			} 
			while (this.callbacks.size() > 0) {
				String[] request = (String[])this.callbacks.firstElement();
				this.callbacks.removeElementAt(0);
				openUrlIfAllowed(request[0], request[1], request[2], getCurrentWindow());
			} 
			if (this.allowInput && this.deadline2 > l) showMessage(labelFor(64) + (this.deadline2 - l) / 1000L + labelFor(70)); 
			if (this.busy) {
				showMessage(buildSpinnerText(this.loadState, 10));
				this.loadState = (this.loadState + 1) % 20;
			} 
			if (this.retryDelay > 0L) {
				if (l - this.retryDelay > 17000L) {
					endWait(labelFor(1));
				} else {
					int i = (this.lastError.length() > 15) ? 15 : this.lastError.length();
					String str = FontFactory.truncateText(labelFor(75) + this.lastError.substring(0, i) + StringTable.get(3361) + 
							buildSpinnerText(this.loadState, 4), this.loginButton
							.getWidth(), this.loginButton.getFont(), StringTable.get(2834));
					this.loginButton.setText(str);
					this.loadState = (this.loadState + 1) % 8;
				} 
			} 
			if (!this.commandField.getText().equals(this.pendingLogin)) {
				this.pendingLogin = this.commandField.getText();
				try {
					this.chatText = filterInput(this.pendingLogin);
					this.idleSince = l;
				} catch (NumberFormatException numberFormatException) {
					this.chatText = "";
				} 
			} 
			if (this.idleSince > 0L && l > this.idleSince + 500L) {
				this.idleSince = 0L;
				this.painting = true;
				sendActiveChannel();
			} 
			if (this.idleTimeout > 0) {
				this.idleTimeout--;
				if (this.idleTimeout == 0)
					scheduleRunnable(new Runnable() {
								public void run() {
									if (ChatApplet.this.focusComponent != null && ChatApplet.this.focusComponent.isVisible()) {
										ChatApplet.this.focusComponent.requestFocus();
										if (ChatApplet.this.focusComponent == ChatApplet.this.confirmField)
											if (ChatApplet.this.confirmField.getText().length() > 0) {
												ChatApplet.this.confirmField.selectAll();
											} else {
												ChatApplet.this.active = true;
											}  
									} 
								}
							}); 
			} else if (this.idleTimeout > -1) {
				this.idleTimeout--;
			} 
			if (this.sampleBuffer != null) {
				long l1 = l - this.bytesWritten;
				if (l1 < 30500L) {
					int index;
					for (index = 0; index < this.sampleBuffer.length && this.sampleBuffer[index] <= l1; index++);
					index--;
					if (index > this.pendingDelay) {
						this.pendingDelay = index;
						// nudge the size by one pixel to force a relayout
						Dimension dimension = getSize();
						int i = ((dimension.width & 0x1) == 0) ? -1 : 1;
						dimension.width += i;
						dimension.height += i;
						resize(dimension.width, dimension.height);
					} 
				} 
			} 
			if (this.deadline > 0L) {
				if (l > this.deadline) {
					if (this.parentFrame != null) {
						this.deadline = -1L;
					} else {
						setFocusOwner(null);
						Frame frame = new Frame(labelFor(109));
						try {
							frame.addWindowListener(WindowClosers.CLOSE);
						} catch (Exception exception) {}
						frame.setLayout(new BorderLayout());
						frame.setBackground(new Color(200, 200, 255));
						frame.add(StringTable.get(3062), new Label(""));
						frame.add(StringTable.get(3056), new Label(""));
						frame.add(StringTable.get(3051), new Label(""));
						frame.add(StringTable.get(3039), new Label(StringTable.get(9155)));
						frame.add(StringTable.get(3044), new Label(labelFor(108)));
						frame.move(100, 200);
						frame.pack();
						frame.show();
						this.deadline = l + 60000L;
						this.parentFrame = frame;
					} 
				} 
			} else if (this.parentFrame != null) {
				this.parentFrame.dispose();
				this.parentFrame = null;
			} 
			long l2 = l - this.bytesWritten;
			if (this.helpButton != null) {
				if (this.firstEvent && l2 > 20000L) {
					boolean bool = ((l2 / 800L & 0x1L) == 0L);
					if (bool && !this.closeRequested) {
						this.helpButton.setForeground(Color.red);
					} else if (!bool && this.closeRequested) {
						this.helpButton.setForeground(this.borderColor);
					} 
					this.closeRequested = bool;
				} else if (this.closeRequested) {
					this.closeRequested = false;
					this.helpButton.setForeground(this.borderColor);
				} 
			}
			for (int i = 0; i < this.pendingEvents.size(); i++) {
				try {
					FontFactory factory = (FontFactory)this.pendingEvents.elementAt(i);
					if (l > factory.fadeTime) {
						if (factory.highlightIndex == 2) {
							factory.highlightIndex = 3;
							factory.startFade(factory.highlightColor, true);
						} else if (factory.highlightIndex == 3 && !factory.fading) {
							factory.resetState();
							factory.startFade(factory.highlightColor, false);
							this.pendingEvents.removeElementAt(i);
							i--;
						} 
					} else if (l > factory.expireTime) {
						if (factory.highlightIndex == 0) {
							factory.highlightIndex = 1;
							factory.startFade(factory.highlightColor, true);
						} else if (factory.highlightIndex == 1 && !factory.fading) {
							factory.highlightIndex = 2;
							factory.load();
							factory.startFade(factory.highlightColor, false);
						} 
					} else if (!factory.hasPageImage() && !factory.loadImages()) {
						factory.resetState();
						throw new Exception();
					} 
				} catch (Exception exception) {
					this.pendingEvents.removeElementAt(i);
					i--;
				} 
			} 
			if (!this.pendingRedraws.isEmpty()) {
				Object object = this.pendingRedraws.elementAt(0);
				this.pendingRedraws.removeElementAt(0);
				if (((ChoiceBox)object).tick()) this.pendingRedraws.addElement(object);
			} 
			// memory watchdog: release buffers when usage passes the threshold, then recompute it
			Runtime runtime = Runtime.getRuntime();
			long l3 = runtime.totalMemory();
			long l4 = l3 - runtime.freeMemory();
			if (l4 > this.maxBytes) {
				if (!this.compressed) {
					this.compressed = true;
				} else {
					compactMemory();
					this.bytesRead = l4 + 1L;
				} 
				releaseBuffers();
			} 
			if (l3 < 65000000L) l3 = 65000000L;
			if (l4 < this.bytesRead) {
				this.bytesRead = l4;
				this.maxBytes = this.bytesRead + (l3 - this.bytesRead) * 2L / 3L;
				if (this.maxBytes <= this.bytesRead) this.maxBytes = this.bytesRead + 524288L; 
				this.compressed = false;
			} 
			Enumeration<?> enumeration = ((Vector)this.messageQueue.clone()).elements();
			this.messageQueue.removeAllElements();
			while (enumeration.hasMoreElements())
				((Observer)enumeration.nextElement()).update(null, new Long(l));
			TimeoutWatcher.replaceScheduler();
			((long[])result)[0] = 205L;
		} 
	}

	public void loadAppletParameters() {
		try {
			String str;
			if ((str = getParameter(StringTable.get(28898))) != null) {
				StringTokenizer stringTokenizer = new StringTokenizer(StringTable.get(18915), str);
				while (stringTokenizer.hasMoreTokens())
					applyParameter(stringTokenizer.nextToken(), (Component) null); 
			} 
		} catch (Exception exception) {}
	}

	@Override
	public boolean handleEvent(Event event) {
		if (event.shiftDown() && event.controlDown() && event.id == 401 && event.key == 17)
			showMessageBox(StringTable.get(28890), logBuffer.toString()); 
		if (event.id == 403 || event.id == 401) {
			this.firstEvent = false;
			if (event.id == 401 && event.target == this.confirmField && ((event.key >= 65 && event.key <= 90) || (event.key >= 97 && event.key <= 122) || (event.key >= 48 && event.key <= 57) || event.key == 32))
				this.loaded = true; 
		} 
		return super.handleEvent(event);
	}

	public void itemStateChanged(ItemEvent event) {
		selectChannel(this.channelChoice.getSelectedItem());
	}

	private final String stackTraceText() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		(new NullPointerException()).printStackTrace(printWriter);
		printWriter.flush();
		String str = stringWriter.toString();
		return "" + hashObject((Object) str);
	}

	public void selectChannel(String name) {
		int i = ((Integer)this.cacheTable.get(name)).intValue();
		this.firstEvent = false;
		if (this.activeChannel != i) {
			this.channelChoice.select(name);
			this.activeChannel = i;
			updateLayout();
			sendActiveChannel();
			callScript(StringTable.get(28856), new String[] { });
		} 
	}

	private final void sendActiveChannel() {
		sendLine(StringTable.get(19955) + separator + this.activeChannel + separator + ((this.dirty && this.chatText.length() > 0) ? this.chatText : StringTable.get(9091)));
	}

	private final void selectIndex(int index) {
		this.captchaBox.clear();
		this.activeIndex = index;
		Hashtable hashtable = currentBuffer();
		for (int i = 0; i < this.messageList.size(); i++) {
			Object object = null;
			Object[] line = (Object[])this.messageList.elementAt(i);
			if (line[6] == fillerMarker && hashtable != null && hashtable
				.get(line[0]) != null)
				object = lockC; 
			applyLineStyle(line, object);
		} 
	}

	public void actionPerformed(ActionEvent event) {
		this.firstEvent = false;
		String command = event.getActionCommand();
		Object object = event.getSource();
		if (object == this.buttonBar) {
			ChatConnection channelSettings = this.settings2.create(StringTable.get(22896));
			channelSettings.put(StringTable.get(28852), this.commandField.getText());
			isWaitingCommand(channelSettings);
			updateDetailPanel(channelSettings);
		} 
		if (object == this.loginButton) {
			action(new Event(object, 0, command), command);
		} else if (command.equals(StringTable.get(1649))) {
			int index;
			for (index = 0; index < 10 && 
				object != this.fieldRows[index]; index++);
			this.captchaBox.batchUpdate = true;
			if (index < 10) {
				storeBuffer(this.currentPage, this.activeIndex, -1);
				selectIndex(index);
				restoreBuffer(this.currentPage, index);
				updateLayout();
			} 
			this.captchaBox.batchUpdate = false;
			this.captchaBox.repaint();
		} else {
			char c = command.charAt(0);
			String argument = command.substring(1);
			if (c == 'l') {
				this.confirmField.setText(argument);
				action(new Event(object, 0, argument), argument);
			} else if (c == 'L') {
				this.confirmField.setText(argument);
			} else if (c == 'c') {
				this.confirmField.setText(argument);
			} else if (c == 'r' || c == 'R' || c == 'm' || c == 'M') {
				int i;
				if ((i = argument.indexOf(StringTable.get(3068))) != -1)
					argument = argument.substring(0, i - 1); 
				if (argument.length() == 0)
					return; 
				sendLine(StringTable.get(12748) + separator + argument);
			} 
		} 
	}

	private final int checksumResources(String names) {
		String[] resourceNames = splitOnChar(names, ',');
		int i = 1;
		int j = resourceNames.length;
		for (int k = 0; k < j; k++) {
			InputStream stream = getClass().getResourceAsStream(resourceNames[k]);
			try {
				byte[] data = readAll(stream);
				for (int m = 0; m < data.length; m++)
					i = i * 31 + data[m]; 
			} catch (IOException iOException) {
				i = hashObject((Object) combine((Object) resourceNames[k], (Serializable) StringTable.get(28843)));
			}
		}
		return i;
	}

	public ChannelManager getCanvas() {
		return this.canvas;
	}

	public void awaitRetry() {
		try {
			if (running == false) {
				this.allowInput = true;
				int attempts = this.retryAttempts;
				int j;
				// wait up to ten seconds for a new connection attempt to succeed
				for (j = 10000; !(running && attempts != this.retryAttempts) && j > 0; j -= 100)
					Thread.sleep(100L); 
				Thread.sleep(200L);
			} 
		} catch (Exception exception) {
			logError(StringTable.get(28838), exception, "");
		} 
	}

	public void run() {
		reportStatus(StringTable.get(28551), true);
		runScript();
		while (true) {
			try {
				while (true) {
					if (!running && this.deadline2 < System.currentTimeMillis() && this.allowInput) {
						this.allowInput = false;
						runAttemptLoop();
						this.deadline2 = System.currentTimeMillis() + 30000L;
					} 
					if (running) reportStatus(StringTable.get(28567), true); 
					String str = null;
					while (running) {
						try {
							while (!this.musicEnabled) {
								appendLog(StringTable.get(28586));
								Thread.sleep(300L);
							} 
						} catch (InterruptedException e) {}
						if ((str = imageLoader.decode(readXorBlock(this.inputStream))) == null) {
							throw new RuntimeException(StringTable.get(28599));
						} 
						if (str.startsWith(StringTable.get(2843) + separator)) {
							int offset = (StringTable.get(2843) + separator).length();
							runCommand(str, offset);
						} else {
							StringTokenizer stringTokenizer = new StringTokenizer(str, separator, str.startsWith(StringTable.get(19955) + separator));
							handleLine(stringTokenizer);
						} 
						if (this.isReady && this.awaitingReply == false) {
							long l = System.currentTimeMillis();
							if (this.activeSince > 0L && this.windows.size() > 0)
								this.activeTime += l - this.activeSince; 
							if (this.activeTime > 900000L) {
								this.awaitingReply = true;
								callScript(StringTable.get(28616), new String[0]);
							} 
							this.activeSince = (this.windows.size() > 0 && running) ? l : -1L;
						} 
					} 
					if (busy) clearMessage(); 
					Thread.sleep(60L);
				} 
			} catch (Exception exception) {
				exception.printStackTrace();
				appendLog(StringTable.get(28624) + exception);
				refreshAll();
			} 
		} 
	}

	public synchronized boolean isWaitingCommand(ChatConnection command) {
		return sendText(StringTable.get(28549) + separator + this.settings2.format(command), false);
	}

	public synchronized boolean sendLine(String line) {
		return sendText(line, false);
	}

	public boolean sendText(String text, boolean quiet) {
		return sendOutput(text, quiet, 0);
	}

	public synchronized boolean sendOutput(String text, boolean quiet, int mode) {
		if (running && !this.enabledFlag) {
			try {
				if (!quiet) {
					appendLog(labelFor(27));
					ChatDocument.attach(this);
				} 
				this.lastLoadTime = System.currentTimeMillis();
				// the very first packet is preceded by one extra byte
				int offset = this.autoScroll ? 1 : 0;
				byte[] payload = audioPlayer.encode(text, mode);
				byte[] header = encodeLength(payload.length);
				byte[] packet = new byte[header.length + payload.length + offset];
				System.arraycopy(header, 0, packet, offset, header.length);
				System.arraycopy(payload, 0, packet, header.length + offset, payload.length);
				if (packet.length == 0) throw new IOException(StringTable.get(28451)); 
				if (this.waiting) {
					this.connection.send(packet);
				} else {
					this.outputStream.write(packet);
				} 
				this.autoScroll = false;
				return true;
			} catch (IOException iOException) {
				this.enabledFlag = true;
				appendLog(StringTable.get(409) + iOException);
				refreshAll();
			} 
			return false;
		} 
		return false;
	}

	public static class RepaintQueue {
		public static final RepaintQueue SHORT_PERIOD = new RepaintQueue(500L);

		public static final RepaintQueue MEDIUM_PERIOD = new RepaintQueue(1000L);

		public static final RepaintQueue LONG_PERIOD = new RepaintQueue(60000L);

		private Vector components = new Vector();

		private long lastTick;

		private final long period;

		public RepaintQueue(long period) {
			this.period = period;
		}

		public void enqueue(Component component) {
			if (component != null)
				synchronized (this.components) {
					if (!this.components.contains(component)) this.components.addElement(component);

				}  
		}

		public void flush() {
			long l = System.currentTimeMillis() / this.period;
			if (l != this.lastTick) {
				this.lastTick = l;
				for (int i = this.components.size(); i > 0; i--) {
					Component component;
					synchronized (this.components) {
						component = (Component)this.components.elementAt(0);
						this.components.removeElementAt(0);
					} 
					component.repaint();
				} 
			} 
		}
	}
}
