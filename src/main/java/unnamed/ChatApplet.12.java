package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netscape.javascript.JSObject;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, AnimContext, JsImageCache.ScriptableApplet, PropertyChangeListener {

	public static boolean verbose = false;
	public static final boolean appletMode;
	public static String serverHost;
	public static String appVersion;
	public static String appHome;
	private String baseUrlString = StringTable.lookup(445);
	public static final String actionCommand;
	public static volatile long sharedTimestamp;
	public static volatile int sharedCounter;
	public static StringBuffer logBuffer;
	public static String statusText;
	public static String infoText;

	private byte[] imageData = null;
	private JSObject browserWindow = null;
	protected int[] attemptCounts = new int[10];
	private String lastCommand = "";
	private String pendingCommand;
	public Hashtable componentsByName = new Hashtable();
	public Hashtable clanTable = new Hashtable();
	public Hashtable bannedFlags = new Hashtable();
	public Hashtable cachedValues = new Hashtable();
	private Hashtable cacheTable = null;
	private Hashtable cacheByIndex = new Hashtable();
	private Hashtable bufferByKey = new Hashtable();
	private Hashtable closedWindows = new Hashtable();
	private Vector optionList = null;
	private Vector messageQueue = new Vector();
	private int activeIndex = 0;
	private final int maxRetries = 10;
	private final int maxAttempts = 10000;

	// Triples of (name, text, extra) kept for replaying into chat windows
	private Vector eventQueue = new Vector();
	private Hashtable cycleState = new Hashtable();
	private static Vector pendingMessages;
	private Vector blockedNames = new Vector();
	private Container leftPanel;
	
	private DocumentContext captchaBox = null;
	public Settings settings = new Settings();
	
	private volatile boolean busy = false;
	protected volatile boolean running;
	protected volatile boolean allowInput = true;
	String currentChannel;
	
	public Hashtable windows = new Hashtable();
	private Hashtable hiddenWindows = new Hashtable();

	public Subscriber actionHandler;

	static Hashtable resourceArchive;
	private static Hashtable rawEntries;
	
	public static Hashtable exportTable;
	private long lastRequest;
	private Integer boxedMinusOne = new Integer(-1);

	private final void runScript() {
		try {
			browserWindow.eval(StringTable.valueOf("", 19));
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Loads the default resource archive relative to the given class.
	 */
	public void loadArchive(Class channelCache) {
		loadArchive(StringTable.lookup(19778), channelCache);
	}

	/**
	 * Loads a nested zip archive once; without a class the archive name itself holds the data.
	 */
	public static void loadArchive(String archiveName, Class channelCache) {
		
		String key = (channelCache == null ? archiveName : channelCache.getName() + archiveName);
		
		if (archiveName != null && exportTable.get(key) == null) { 
			exportTable.put(key, key);
			ZipInputStream zipInput = null;
			
			try {
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				
				InputStream inputStream;
				if (channelCache == null) {
					byte[] data = new byte[archiveName.length() << 1];
					for (int i = archiveName.length() - 1; i >= 0; i--) {
						data[i << 1] = (byte) (archiveName.charAt(i) >> 8 & 0xFF);
						data[(i << 1) + 1] = (byte) (archiveName.charAt(i) & 0xFF);
					}
					inputStream = new ByteArrayInputStream(data);
				} else {
					inputStream = channelCache.getResourceAsStream(archiveName);
				}

				zipInput = new ZipInputStream(inputStream);
				
				zipInput.getNextEntry();
				byte[] archiveData = readAll(zipInput);
				zipInput.closeEntry();
				zipInput.close();
				
				zipInput = new ZipInputStream(new ByteArrayInputStream(archiveData));
				ZipEntry entry = zipInput.getNextEntry();
				
				while (entry != null) {
					String entryName = entry.getName();
					String entryLower = entryName.toLowerCase();
					byte[] entryData = readAll(zipInput);
					
					if (entryLower.endsWith(StringTable.lookup(5530)) || entryLower.endsWith(StringTable.lookup(6417)) || entryLower.endsWith(StringTable.lookup(6412))) {
						// Load image entries
						Image image = toolkit.createImage(entryData);
						toolkit.prepareImage(image, -1, -1, null);
						ImageHolder imgSrc = ImageHolder.create(image, entryName);
						imgSrc.setData(entryData);
						registerImage(entryName, imgSrc, false, overlayFlag(entryName));

					} else {
						if (entryLower.endsWith(StringTable.lookup(19769))) {
							// Keep the raw bytes
							rawEntries.put(entryName, entryData);
						} else if (entryLower.endsWith(StringTable.lookup(19773))) {
							// Load as ByteResource under the file name without folder and extension
							String resName = entryLower.substring(entryLower.indexOf('/') + 1, entryLower.length() - 4);
							try {
								resourceArchive.put(resName, new ByteResource(entryData));
							} catch (Exception e) {
								e.printStackTrace();
							}


						}
					}
					
					zipInput.closeEntry();
					entry = zipInput.getNextEntry();
				}
				
				zipInput.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (zipInput != null) {
					try {
						zipInput.close();
					} catch (Exception ex) {
					}
				}
			}
		}
	}
	
	/**
	 * Reads all bytes from an input stream
	 */
	private static byte[] readAll(InputStream input) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int bytesRead = 0;
		
		while (bytesRead >= 0) {
			bytesRead = input.read(buffer);
			if (bytesRead > 0) {
				output.write(buffer, 0, bytesRead);
			}
		}
		
		return output.toByteArray();
	}

	/**
	 * Builds a link whose target is the text itself.
	 */
	public static String buildLink(String text, boolean boldStyle, String mouseOverHandler, String mouseOutHandler) {
		return buildAnchor(text, text, boldStyle, mouseOverHandler, mouseOutHandler);
	}

	public static String buildAnchor(String text, String hrefValue, boolean noStyle, String onMouseOverHandler, String onMouseOutHandler) {

		// Text containing any of the reserved markers is returned unlinked
		if (!(text.indexOf(StringTable.lookup(6422)) < 0 && text.indexOf(StringTable.lookup(7752)) < 0 && !text.equals(StringTable.lookup(3361)))) {
			return hrefValue;
		}

		String displayText = text.equals(hrefValue) ? StringTable.lookup(7754) : BrowserPanel.unwrapText(text);

		hrefValue = BrowserPanel.unwrapText(hrefValue);

		return StringTable.lookup(19760) + (noStyle ? "" : StringTable.lookup(19763)) + hrefValue + StringTable.lookup(19766)
			+ onMouseOverHandler + (onMouseOverHandler.indexOf(StringTable.lookup(3361)) < 0 ? StringTable.lookup(3361) : "")
			+ displayText + StringTable.lookup(19766)
			+ onMouseOutHandler + (onMouseOutHandler.indexOf(StringTable.lookup(3361)) < 0 ? StringTable.lookup(3361) : "")
			+ displayText + StringTable.lookup(19151);
	}

	private final boolean matchesHistory(String strImageKey) {
		
		boolean found = false;
		boolean matched = false;

		for (int i = 0; i < eventQueue.size(); i += 3) {
			
			found |= strImageKey.equalsIgnoreCase((String) eventQueue.elementAt(i));
			
			String s = ((String) eventQueue.elementAt(i + 1));
			if (s != null) {
				matched |= s.indexOf(strImageKey) != -1;
			}
		}
		
		return found && matched;
	}
	
	private final void addHistory(String strImageKey, String strSlug, String strTitle) {
		
		eventQueue.addElement(strImageKey);
		eventQueue.addElement(strSlug);
		eventQueue.addElement(strTitle);
		
		if (blockedNames.contains(strImageKey)) {
			
			int alreadyShown = 0;
			for (int i = eventQueue.size() - 3; i >= 0; i -= 3) {
				if (strImageKey.equals(eventQueue.elementAt(i))) {
					if (++alreadyShown > 10) {
						eventQueue.removeElementAt(i);
						eventQueue.removeElementAt(i);
						eventQueue.removeElementAt(i);
					}
				}
			}
		}
		
		while (eventQueue.size() > 3 * 10000) {
			eventQueue.removeElementAt(0);
			eventQueue.removeElementAt(0);
			eventQueue.removeElementAt(0);
		}
	}
	
	private final void replayHistory(ChatWindow strTitle, String strSubfolder) {
		for (int i = 0; i < eventQueue.size(); i += 3) {
			strTitle.handleMessage(true, (String) eventQueue.elementAt(i), (String) eventQueue.elementAt(i + 1), (String) eventQueue.elementAt(i + 2));
		}
	}
	
	public String buildScriptCall(String strCacheKey, String reportUrl, String imageKey, boolean primaryPaletteIndex, String bgColor, ChatWindow active, boolean forImmediateSend, boolean includePrefix) {
		
		String s = "";
		
		if (forImmediateSend || reportUrl.indexOf(',', 1) < reportUrl.length() - 1) {
			StringBuffer sb = new StringBuffer(reportUrl.length() << 1);
			sb.append(lookupText(includePrefix ? 112 : 21));
			if (!appendTokens(reportUrl, active, sb) || includePrefix) {
				if (!includePrefix) {
					sb.append(')');
				}

				s = sb.toString();
			}
		}
		
		if (primaryPaletteIndex) {
			s = lookupText(110);
		}

		return StringTable.lookup(3555) + (primaryPaletteIndex ? StringTable.lookup(19710) : bgColor) + (!primaryPaletteIndex && includePrefix ? "" : buildLink(strCacheKey, false, StringTable.lookup(19668), settings.options.enabled ? primaryPaletteIndex ? StringTable.lookup(19715) : StringTable.lookup(19734) : StringTable.lookup(2672))) + s + StringTable.lookup(19754) + imageKey;
	}
	
	public String wrapInElement(String strSubfolder, String text) {
		return text + StringTable.lookup(19677) + buildAnchor(strSubfolder, lookupText(114), false, StringTable.lookup(19701), StringTable.lookup(19701)) + StringTable.lookup(19704);
	}

	private final boolean appendTokens(String reportUrl, ChatWindow active, StringBuffer sb) {
		boolean allAlreadyClosed = true;
		StringTokenizer st = new StringTokenizer(reportUrl, StringTable.lookup(18915));
		boolean firstUser = true;
		
		while (st.hasMoreTokens()) {
			String user = st.nextToken().trim();

			
			if (!firstUser) {
				sb.append(st.hasMoreTokens() ? StringTable.lookup(8537) : StringTable.lookup(19664));
			}
			
			if (user.length() > 0) {
				
				boolean isSelfProfile = currentChannel.equalsIgnoreCase(user);
				

				sb.append(buildAnchor(user, isSelfProfile ? lookupText(7) : user, false, StringTable.lookup(19668), StringTable.lookup(2672)));
				firstUser = false;
				
				if (active == null) {
					if (!isSelfProfile) {
						allAlreadyClosed = false;
					}
				} else {
					if (!active.matchesName(user) && !user.toLowerCase().equals(currentChannel.toLowerCase())) {
						allAlreadyClosed = false;
					}
				}
			}
		}
		
		return allAlreadyClosed;
	}
	
	
	public void logError(String label, Throwable e, String context) {
		String[] exceptionInfo = TextUtils.stackTraceLines(e);
		logLine(label + ' ' + exceptionInfo[1], exceptionInfo[0] + (context == null ? "" : StringTable.lookup(2623) + context + StringTable.lookup(2336)));
	}

	private final boolean sendOrQueue(String s) {

		long now = nowNanos();
		boolean recent = now - lastRequest < 3000 * 1000000L;// Check if last request was within 3 seconds

		if (!running) {
			allowInput = true;
			pendingMessages.addElement(s);
			return true;
		}
		
		if (!recent || Math.random() < 0.05) {
			lastRequest = now;
			
			sendDeferred(s, true);
			return true;
		}
		
		return false;
	}
	
	private final void updateTimer(String s) {
		long now = nowNanos();
		boolean first = now - lastRequest >= 10000 * 1000000L;// Check if 10 seconds have passed
		if (!first) {// Don't update if already sent recently
		} else {
			lastRequest = now;// Update last request time
		}
	}
	
	private final String sanitize(String strText) {
		return isBlank(strText) ? StringTable.lookup(453) : strText.replace('\u0000', ' ');
	}

	public static void logStackTrace(Throwable exception) {
		if (verbose) {
			debugLog(joinLines(TextUtils.stackTraceLines(exception), '\n'));
		}
	}
	
	public static void debugLog(String message) {
		if (verbose) {
			appendLog(StringTable.lookup(19656) + message);
		}
	}
	
	public static void logException(Throwable exception) {
		appendLog(joinLines(TextUtils.stackTraceLines(exception), '\n'));
	}
	
	public static void appendLog(String message) {
		logBuffer.append(message.replace('\u0000', '|'));
		logBuffer.append('\n');
		
		while (logBuffer.length() > 19000) {
			StringBuffer newBuffer = new StringBuffer(20000);
			String bufferContent = logBuffer.toString();
			newBuffer.append(bufferContent.substring(3000, bufferContent.length() - 1));
			logBuffer = newBuffer;
		}
		
		if (verbose) {
			System.err.println(StringTable.lookup(19640) + message);
		}
	}

	public void clearMessage() {
		busy = false;
		captchaBox.messageArea.setMessage((String) null);
	}
	
	public void showMessage(String strText) {
		captchaBox.reset();
		captchaBox.messageArea.setMessage(strText);
	}

	/**
	 * Draws the text one word per line, shrinking the font until the widest line fits the given width.
	 */
	public static void drawWrappedText(Graphics graphics, int yPosition, int xPosition, int alignment, int verticalAlign, String text, int titleOffset, int subscriptZoom, int timingMode) {
		
		while (true) {
			Vector words = new Vector(2);

			Font font1 = BrowserPanel.makeFont(Font.PLAIN, 0, 1);
			Font font2 = BrowserPanel.makeFont(Font.BOLD, 0, subscriptZoom);
			
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			FontMetrics fontMetrics = toolkit.getFontMetrics(font1);
			fontMetrics = toolkit.getFontMetrics(font2);
			
			int linkMargin = fontMetrics.getHeight();
			StringTokenizer wordTokenizer = new StringTokenizer(text, StringTable.lookup(562));

			int maxNoSkips = 1;
			while (wordTokenizer.hasMoreTokens()) {
				String word = wordTokenizer.nextToken();
				int width = fontMetrics.stringWidth(word);
				
				if (width > maxNoSkips) {
					maxNoSkips = width;
				}

				words.addElement(word);
			}

			if (timingMode <= 0 || subscriptZoom <= 1 || maxNoSkips <= timingMode) {
				drawLines(graphics, font2, yPosition, xPosition, maxNoSkips, linkMargin, alignment, verticalAlign, words, titleOffset);
				break;
			}

			subscriptZoom--;
		}

	}

	public void placeFrame(Frame frame, boolean requestFocus) {
		
		Point p = frame.getLocation();
		while (avoidOverlap(frame, p, windows.elements()) || avoidOverlap(frame, p, hiddenWindows.elements()) || avoidOverlap(frame, p, MainWindow.windows.elements()) || avoidOverlap(frame, p, ChatWindow.windows.elements())) {
			// empty loop
		}

		frame.move(p.x, p.y);
		
		if (requestFocus) {
			detachFromFrame((Component) null);
			frame.setVisible(true);
		}
	}
	
	private final boolean avoidOverlap(Frame subject, Point p, Enumeration e) {
		for (; e.hasMoreElements(); ) {
			Frame component = (Frame) e.nextElement();
			if (component != subject) {
				Point position = component.getLocation();
				if (p.x == position.x && p.y == position.y) {
					p.x += 23;
					p.y += 23;
					return true;
				}
			}
		}

		return false;
	}
	
	public Set collectImages() {
		HashSet imageSet = new HashSet() {

			@Override
			public boolean add(Object o) {
				if (o != null) {
					if (o instanceof ImageHolder) {
						o = ((ImageHolder) o).getImage();
					}
					if (!(o instanceof Image)) {
						throw new IllegalArgumentException(StringTable.lookup(-27123) + o.getClass().getName());
					}
					return super.add(o);
				}
				return false;
			}

			@Override
			public boolean addAll(Collection collection) {
				return super.addAll(collection);
			}
		};
		
		try { // Try to collect images from all open Frame windows
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				collectContainerImages((Container) frames[i], imageSet);
			}
		} catch (Exception e) { // Fallback: manually collect from each window collection
			if (verbose) {
				e.printStackTrace();
			}
			collectFrameImages(windows.elements(), imageSet);
			collectFrameImages(hiddenWindows.elements(), imageSet);
			collectFrameImages(MainWindow.windows.elements(), imageSet);
			collectFrameImages(ChatWindow.windows.elements(), imageSet);
			if (actionHandler instanceof WindowSubscriber) {
				collectFrameImages(((WindowSubscriber) actionHandler).getWindows().elements(), imageSet);
			}

		}

		return imageSet;
	}
	
	public static void collectFrameImages(Enumeration frames, Set result) {
		for (; frames.hasMoreElements(); ) {
			collectContainerImages((Frame) frames.nextElement(), result);
		}
	}
	
	public static void collectContainerImages(Container container, Set result) {
		if (container != null) {
			try {
				Component[] components = container.getComponents();
				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof DocumentEvents) {
						((DocumentEvents) components[i]).addImages(result);
					} else if (components[i] instanceof Container) {
						collectContainerImages((Container) components[i], result);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}


	public static void clearContainer(final Container container) {
		runOnEdt(new Runnable() {

			@Override
			public void run() {
				try {
					clearComponents((Container) container);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		clearComponents(container);
	}
	
	private static void clearComponents(Container container) {
		try {
			Component[] components = container.getComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof BrowserPanel) {
					BrowserPanel browserPanel = (BrowserPanel) components[i];
					browserPanel.canvas.release();
					browserPanel.removeAll();
				} else if (components[i] instanceof Container) {
					clearComponents((Container) components[i]);
					((Container) components[i]).removeAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final void addRecentEntry(String s) {
		
		try {
			String strMessage = s.trim();
			
			if (strMessage.length() > 0) {
				Vector previous = (Vector) loadObject(StringTable.lookup(18006));
				if (previous == null) {
					previous = new Vector();
				}
				
				previous.addElement(strMessage.trim());
				
				while (previous.size() > 10) {
					previous.removeElementAt(0);
				}
				
				saveObject(StringTable.lookup(18006), previous);
			}
		} catch (Throwable throwable) {
			// ignore
		}
	}
	
	private final String loadPrimary() {
		try {
			return ((String[]) (String[]) loadObject(StringTable.lookup(18016)))[0];
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final String loadSecondary() {
		try {
			return ((String[]) (String[]) loadObject(StringTable.lookup(18008)))[0];
		} catch (Throwable throwable) {
			return "";
		}
	}

	private final String loadPrimaryIfMatch(String s) {
		
		try {
			String[] previousPairs = (String[]) (String[]) loadObject(StringTable.lookup(18016));
			if (!s.equals(previousPairs[0])) {
				return "";
			}
			
			return previousPairs[1];
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final String loadSecondaryIfMatch(String s) {
		
		try {
			String[] previousPairs = (String[]) (String[]) loadObject(StringTable.lookup(18008));
			if (!s.equals(previousPairs[0])) {
				return "";
			}
			
			return previousPairs[1];
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final String pickRecent() {
		
		try {
			String lastPassword = loadPrimary();
			if (!"".equals(lastPassword)) {
				return lastPassword;
			}
			
			Vector previousList = (Vector) loadObject(StringTable.lookup(18006));

			if (previousList == null || previousList.isEmpty()) {
				return "";
			}
			String maxPrev = (String) previousList.elementAt(previousList.size() - 1);
			
			int maxNumberChats = 0;
			for (int i = 0; i < previousList.size() - 1; i++) {
				if (!maxPrev.equalsIgnoreCase((String) previousList.elementAt(i))) {
					maxNumberChats++;
				}
			}

			if (maxNumberChats != 0) {
				if (maxNumberChats != 1 || previousList.size() < 3) {
					return "";
				}
			}
			

			return maxPrev;
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final Object loadObject(String key) throws Exception {
		InputStream stream = openStream(key + attemptCounts[0]);
		return stream != null ? new ObjectInputStream(stream) {

			@Override
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(Vector.class.getName()) && !name.equals(String.class.getName())
						&& !name.equals(String[].class.getName()) && !name.equals(Object[].class.getName())) {
					throw new InvalidClassException(name);
				}
				return super.resolveClass(desc);
			}
		}.readObject() : null;
	}

	private final InputStream openStream(String key) {
		String value = loadStoredValue(key);
		return value != null ? new ByteArrayInputStream(decodeBytes(value)) : null;
	}

	private final void saveObject(String key, Object value) throws Exception {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut);
		objectOut.writeObject(value);
		objectOut.flush();
		storeValue(key + attemptCounts[0], encodeBytes(bytesOut.toByteArray()));
	}
	
	/**
	 * Draws the lines in white over a black shadow (style 1) or a black outline, aligned around the given point.
	 */
	public static void drawLines(Graphics g, Font font, int x, int y, int maxWidth, int lineHeight, int hAlign, int vAlign, Vector lines, int style) {
		if (lines == null) return;
		
		g.setFont(font);
		g.setColor(Color.black);
		
		// Calculate starting x position based on horizontal alignment
		int drawX = x;
		if (hAlign == 1) {
			drawX = x - maxWidth / 2;
		} else if (hAlign == 2) {
			drawX = x - maxWidth;
		}
		
		// Calculate starting y position based on vertical alignment
		int drawY = y;
		if (vAlign == 1) {
			drawY = y - (lines.size() * (lineHeight + 5) - 5) / 2;
		} else if (vAlign == 2) {
			drawY = y - (lines.size() * (lineHeight + 5) - 5);
		}
		
		// Style 1: single shadow pass
		if (style == 1) {
			int dy = drawY + lineHeight * 5 / 6;
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), drawX + 0, dy + 1);
				dy += lineHeight + 5;
			}
		} else {
			// Other styles: outline in all eight directions
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy1 = -1; dy1 <= 1; dy1++) {
					if (dx != 0 || dy1 != 0) {
						int dy = drawY + lineHeight * 5 / 6;
						for (int i = 0; i < lines.size(); i++) {
							g.drawString((String) lines.elementAt(i), drawX + dx, dy + dy1);
							dy += lineHeight + 5;
						}
					}
				}
			}
		}
		
		// Draw main text in white
		g.setColor(Color.white);
		int dy = drawY + lineHeight * 5 / 6;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), drawX, dy);
			dy += lineHeight + 5;
		}
	}
	
	public boolean isBlocked(String name) {
		return blockedNames.contains(name);
	}

	public static void releaseComponent(Component component) {
		Container root = findRoot(component);
		if (root != null) {
			releaseDeep(root);
		}
	}

	
	public static Container findRoot(Component component) {
		Container parent = component.getParent();
		if (parent == null) {
			return component instanceof Container ? (Container) component : null;
		}
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}

	
	public String cycleHistory(Object key, boolean forward, boolean clear, String value) {
		Object[] state = (Object[]) (Object[]) cycleState.get(key);
		if (state == null) {
			state = new Object[30];
			state[0] = boxedMinusOne;// position
			state[1] = new Integer(0);// count
			state[2] = boxedMinusOne;// position of the edited entry
			state[3] = "";// edited value
			cycleState.put(key, state);
		}
		
		int position = ((Integer) state[0]).intValue();
		int count = ((Integer) state[1]).intValue();
		int lastIndex = ((Integer) state[2]).intValue();
		
		if (forward) {
			System.arraycopy(state, 4, state, 5, state.length - 5);
			state[0] = boxedMinusOne;
			state[1] = new Integer(count > 25 - 1 ? 25 : count + 1);
			state[2] = boxedMinusOne;
			state[3] = "";
			state[4] = value;
			return "";
		}
		
		if (!value.equals((String) state[position + 4])) {
			lastIndex = position;
			state[2] = new Integer(position);
			state[3] = value;
		}
		
		if (clear) {
			if (position < count - 1) {
				position++;
			}
		} else if (position >= 0) {
			position--;
		}
		
		state[0] = new Integer(position);
		return state[position == lastIndex ? 3 : position + 4].toString();
	}

	
	public void addObserver(Observer observer) {
		messageQueue.addElement(observer);
	}
}
