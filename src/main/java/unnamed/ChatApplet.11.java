package unnamed;

import com.sun.media.sound.JavaSoundAudioClip;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.JTextComponent;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, AnimContext, JsImageCache.ScriptableApplet, PropertyChangeListener  {
	/** Separator placed between the fields of a command. */
	public static String separator;
	public final static boolean appletMode;
	public static boolean verbose = false;
	
	public static String serverHost;
	public static String appHome;
	public static String userAgent;
	public final static boolean debugMode;

	private String baseUrlString = StringTable.get(445);
	private String channelPrefix = StringTable.get(445);
	public static volatile boolean running2;
	public static volatile long lastPingTime;
	public static volatile long bytesReceived;
	public static volatile int retryCount;
	public static volatile int activeThreads;

	public final ConfigNode settings2;
	public static StringBuffer logBuffer;
	public static String appVersion2;
	protected URL codeBase;
	private DocumentModel connectionState;
	private DocumentModel scriptDocument;
	private Object pollLock = new Object();
	public boolean connecting = false;
	private int activeChannel = 0;
	public Hashtable sharedData = new Hashtable();
	private Hashtable pendingRequests = new Hashtable();
	private Hashtable resourceCache = new Hashtable();
	private Vector queuedLines = null;
	private int activeIndex = 0;
	private final int queueLimit = 10;
	private Vector pendingMessages = new Vector();
	private boolean dirty = false;
	private Container leftPanel;
	private Container rightPanel;
	private Spacer helpLink;
	private Spacer forgotLink;
	private Container altRightPanel;
	TextField chatField = new InputField(18, this);
	private TextField passwordField = new InputField(18, this);
	private DocumentContext captchaBox = null;
	private Vector messageList;
	private StatusButton loginButton;
	private Choice channelChoice;
	private Spacer helpButton;
	AppletContext appletContext = null;
	private Color defaultColor;
	private boolean connected = false;
	private long sessionStart;
	public PropertyForwarder propertyListener;
	public static PropertyChangeSupport changeSupport;
	private boolean isRefreshing;
	private static Hashtable sharedCache;
	public static Vector activeSessions;
	private Object sessionToken = new Object();
	private int pendingDelay = -1;
	private long bytesWritten;
	private Socket socket;
	private Thread workerThread;
	protected volatile boolean running;
	public Hashtable windows = new Hashtable();
	private Hashtable hiddenWindows = new Hashtable();
	private Hashtable aliases = new Hashtable();
	public ServerWindow actionHandler;
	protected StatusView.Indicator dataHandler;
	public static Object defaultFont2;
	public static Object fillerMarker;
	public static Object continuationMarker;
	public int clickCount = 0;
	private Vector autoOpenTargets = new Vector();
	private String activeWindow = ChatApplet.separator;
	private long lastActivity;
	private Checkbox rememberCheckbox;
	
	/** Parses one styled line definition, adds it to messageList and returns the
	 * line group state to pass to the next call. */
	public Object[] parseStyledLine(StringTokenizer stringtokenizer, Object[] aobj2) {
		String s = stringtokenizer.nextToken();
		Object[] aobj = aobj2 == null ? new Object[2] : aobj2;
		if (aobj != null && s.startsWith(StringTable.get(7754))) {
			String s2 = (String)aobj[0];
			Integer num = (Integer)aobj[1];
			if (s.length() > StringTable.get(7754).length() && s.charAt(StringTable.get(7754).length()) != '\n') {
				s = s2 + StringTable.get(3361) + s.substring(StringTable.get(7754).length());
				String s1 = DocumentContext.normalize(s);
				int i = s1.lastIndexOf(StringTable.get(3361));
				try { aobj[1] = new Integer(Integer.parseInt(s1.substring(i+1)) + 1); }
				catch(Exception e) { aobj[1] = new Integer(2); }
			} else {
				s = s2 + StringTable.get(3361) + num + s.substring(StringTable.get(7754).length());
				aobj[1] = new Integer(num.intValue() + 1);
			}
		} else {
			aobj[0] = DocumentContext.normalize(s);
			aobj[1] = new Integer(2);
		}
		String s3 = stringtokenizer.nextToken().toLowerCase();
		Color color = BrowserPanel.parseColor(stringtokenizer.nextToken());
		if (color == null) color = defaultColor;
		boolean bold = false;
		boolean italic = false;
		for (int i = 0; i < s3.length(); i++) {
			if (s3.charAt(i) == 'b') bold = true;
			if (s3.charAt(i) == 'i') italic = true;
		}
		String s1 = DocumentContext.normalize(s);
		Object[] aobj1 = new Object[] { s1, s, color, 
							BrowserPanel.makeFont(bold, italic, captchaBox.baseFont), 
							null, null, defaultFont2 }; // Linegroup, Text, Color, Font, Links, Required mask, Marker
		String s4 = stringtokenizer.nextToken();
		Object obj = null;
		Integer num = null;
		Vector vector = null;
		while(!s4.equals(StringTable.get(453))) {
			String s5 = stringtokenizer.nextToken();
			try {
				num = null;
				num = new Integer(s5);
				s5 = stringtokenizer.nextToken();
			} catch(Exception e) {
			}
			if (s4.equals(StringTable.get(21376))) {
				aobj1[5] = num;
			} else {
				if (vector == null) aobj1[4] = vector = new Vector();
				vector.addElement(s4);
				vector.addElement(num);
			}
			s4 = s5;
		}
		messageList.addElement(aobj1);
		return aobj;
	}
	
	/** Adds the line and its links to the document if its required mask contains activeIndex. */
	private final void applyLineStyle(Object oaobj[], Object obj) {
		int req = 1;
		if (oaobj[5] != null) req = ((Integer)oaobj[5]).intValue();
		if ((req & 1 << activeIndex) > 0) {
			captchaBox.addLine((String)oaobj[1], (Color)oaobj[2], (Font)oaobj[3], obj == null ? oaobj[6] : obj);
			Vector vector = (Vector)oaobj[4];
			if (vector != null) for (int k = 0; k < vector.size(); k += 2) {
				captchaBox.addLink(captchaBox.lineCount() - 1, linkFor((String)vector.elementAt(k)), (Integer)vector.elementAt(k + 1), null);
			}
		}
	}
	
	/** Marks every line as the start or the continuation of a line group and inserts
	 * a copy after each group start that carries the counts of its continuation lines. */
	private final void resolveLineGroups() {
		int size = messageList.size();
		Object[] lastLine = new Object[] { null };

		for (int i = 0; i < size; i++) {
			Object[] aobj = (Object[])messageList.elementAt(i);
			String line = (String)aobj[0];
			boolean repeats = true;
			int i2 = line.lastIndexOf(StringTable.get(3361));
			if (i2 >= 0) {
				try {
					Integer.parseInt(line.substring(i2+1));
					repeats = !line.substring(0, i2).equals(lastLine[0]);
				} catch(NumberFormatException e) {
				}
			}
			Object fixer;
			if (repeats) { fixer = defaultFont2;      lastLine = aobj; }
			else         { fixer = continuationMarker; lastLine[6] = fillerMarker; }
			aobj[6] = fixer;
		}
		
		int nextGroup = 0;
		for (int i = messageList.size() - 1; i >= 0; i--) {
			Object[] aobj = (Object[])messageList.elementAt(i);
			Object obj = aobj[6];
			
			if (obj == continuationMarker) nextGroup += parseGroupIndex(aobj);
			else if (obj != defaultFont2) {
				insertSplitLine(aobj, nextGroup + parseGroupIndex(aobj), i + 1);
				nextGroup = 0;
			} else nextGroup = 0;
		}
	}
	
	private final int parseGroupIndex(Object[] line) {
		String s = (String)line[1];
		int i = s.indexOf(StringTable.get(562));
		if (i >= 0) try { return Integer.parseInt(s.substring(i+1)); } 
		catch(NumberFormatException e) {}
		return 0;
	}
	
	/** Inserts a copy of the line into messageList and gives the original line the new count. */
	private final void insertSplitLine(Object line[], int amount, int pos) {
		Object oaobj1[] = new Object[line.length];
		for (int j2 = 0; j2 < oaobj1.length; j2++) oaobj1[j2] = line[j2];
		oaobj1[6] = continuationMarker;
		// Set new count to old line
		String s = (String)line[1];
		int i = s.indexOf(StringTable.get(562));
		if (i >= 0) s = s.substring(0, i);
		line[1] = s + StringTable.get(562) + amount;
		line[4] = null; // Links stay with the copy
		messageList.insertElementAt(oaobj1, pos);
	}

	/** Adds the text to the input history and refreshes all windows. */
	public void recordInput(String s) {
		addHistory(s, true);
	}
	
	/** Moves the text to the end of the input history, keeping it at most about 30 entries long.
	 * @param updateWindows refreshes the choice lists of all windows. */
	public void addHistory(String text, boolean updateWindows) {
		if (text != null) {
			for (int i = autoOpenTargets.size()-1; i >= 0; i--)
				if (autoOpenTargets.elementAt(i).toString().equals(text))
				     autoOpenTargets.removeElementAt(i);
			if (autoOpenTargets.size() > 30) autoOpenTargets.removeElementAt(0);
			autoOpenTargets.addElement(text);
		}
		if (updateWindows) {
			Enumeration enumeration = windows.keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				CommandFrame cframe = (CommandFrame)windows.get(key);
				fillWindowList(cframe);
			}
		}
	}
	
	public void fillWindowList(CommandFrame input_field) {
		ChoiceBox menu = new ChoiceBox();
		
		// Populate history part
		int numitems_history = autoOpenTargets.size();
		if (numitems_history > 0) {
			for (int i = numitems_history-1; i >= 0; i--) menu.addItem((String)autoOpenTargets.elementAt(i));
			menu.addItem (StringTable.get(21357));
		}
		
		// Populate line group part
		int size = messageList.size();
		clickCount = 0;
		for (int j2 = 0; j2 < size; j2++) {
			Object[] bg = (Object[])messageList.elementAt(j2);
			if (bg[6] == defaultFont2 || bg[6] == continuationMarker) {
				menu.addEntry((String)bg[0]);
				clickCount++;
			}
		}
		
		// Populate channel part
		int numitems_channel = channelChoice == null ? 0 : channelChoice.getItemCount();
		if (numitems_channel > 1) {
			menu.addItem (localize(107));
			for (int i = 0; i < numitems_channel; i++) menu.addEntry(channelChoice.getItem(i));
		}
		
		// Finally, apply the complete choicelist
		input_field.setChoice(menu);
		attachChoice(menu);
	}
	
	/** Opens the given address in the browser. */
	public void openUrl(String textinquotes, String target, Window from) {
		openUrlTarget(textinquotes, target, StringTable.get(453), from);
	}
	public void openUrlTarget(String url, String target, String search, Window from) {
		openUrlIfAllowed(url, target, search, from);
		return;
	}
	
	public void openUrlIfAllowed(String url, String target, String search, Window from) {
		AppletContext context = appletContext;
		if (context == null) return;
		url = url.trim();
		if (!url.startsWith(StringTable.get(6438)) && !url.startsWith(StringTable.get(21291))) url = StringTable.get(6438) + url;
		
		String string = StringTable.get(9638);
		try { string = callScript(StringTable.get(21300), new String[] { }); }
		catch(Exception exception) { }
		if (string != null && (StringTable.get(21317).equals(string) || StringTable.get(21320).equals(string))) sendServerMessage(StringTable.get(21328), StringTable.get(21317).equals(string) ? StringTable.get(21334) : StringTable.get(21320), 1);
		else {
			showDocumentUrl(url, target);
			sendServerMessage(StringTable.get(21328), StringTable.get(21342), 1);
		}
	}
	
	private final void showDocumentUrl(String s, String s1) {
		URL u = null;
		try { u = new URL(s); } 
		catch(Exception e) { }
		if (u != null) appletContext.showDocument(u, s1);
	}
	
	private final void sendServerMessage(String s2, String s3, int i1) {
		ConfigNode configdatatree = rootNode().child(StringTable.get(644));
		configdatatree.setString(StringTable.get(656),  s2);
		ConfigNode messagedatatree = configdatatree.child(StringTable.get(677));
		messagedatatree.setString(StringTable.get(682), s3);
		messagedatatree.setInt(StringTable.get(706), i1);
		configdatatree.put(StringTable.get(677), (Object)messagedatatree);
		isWaitingCommand(configdatatree);
	}

	/** Sends text to active window, if any. */
	public void forwardToWindow(String s2) {
		String s1 = ensureCurrentWindowName();
		if (s1 != null) {
			CommandFrame commandframe = findWindow(s1);
			if (commandframe != null) commandframe.appendInput(s2);
		}
	}

	/** Inserts text at the caret of the given field, or replaces its text.
	 * With brackets, the first [ ] pair is removed and the text between it is selected. */
	public static void insertTextIntoField(CommandField input_field, String text, boolean append, boolean brackets) {
		if (!input_field.isEditable()) return;

		SelectionModel bfield = input_field.getSelectionModel();
		if (bfield != null) {
			if (append) bfield.replaceText(text);
			else        bfield.insertText(text);
			return;
		}
		
		int pos = input_field.getCaretPosition();
		String oldinput = input_field.getText();
		if (append) {
			oldinput = "";
			pos = 0;
		}
		if (debugMode && pos == 0) pos = oldinput.length();
		
		boolean hasdash = text.startsWith(StringTable.get(3361));
		char bchar = pos > 0 ? oldinput.charAt(pos-1) : ' ';
		if (Character.isLetterOrDigit(bchar)) {
			if (!hasdash) text = ' ' + text;
		} else {
			if (hasdash && bchar == ' ') text = text.substring(1);
		}
		
		String bpart = oldinput.substring(0, pos) + text + oldinput.substring(pos);
		input_field.requestFocus();
		
		int list_start = -1;
		int list_end = -1;
		boolean protect_next_char = false;
		for (int i = 0; i < bpart.length(); i++) {
			char c = bpart.charAt(i);
			if (protect_next_char) {
				// Keep characters escaped with \ as they are
				protect_next_char = false;
			} else {
				if (c == '\\') {
					// Backslash escapes the next character and is removed
					protect_next_char = true;
					bpart = bpart.substring(0, i) + bpart.substring(i+1);
					i--;
				} else {
					if (brackets && c == '[' && list_start == -1)
						{ list_start = i; bpart = bpart.substring(0, i) + bpart.substring(i+1); i--; }
					else if (brackets && c == ']' && list_end == -1 && list_start != -1)
						{  list_end = i+1; bpart = bpart.substring(0, i) + bpart.substring(i+1); i--; }
				}
			}
		}
		if (brackets && list_start > -1 && list_end > list_start) {
			input_field.setText(bpart);
			input_field.select(list_start, list_end-1); // List_end points to the character AFTER selection area
		} else {
			input_field.setText(bpart);
			String atext = input_field.getText();
			if (pos+text.length() > atext.length()) input_field.setCaretPosition(atext.length());
			else input_field.setCaretPosition(pos + text.length());
		}
	}

	private CommandField activeTextField;
	/** Keeps track of the text field that text is inserted into. */
	public void propertyChange(PropertyChangeEvent event) {
		Object newvalue = event.getNewValue();
		if (StringTable.get(21280).equals(event.getPropertyName()) && newvalue != null) {
			if (newvalue instanceof ImageLayoutManager) newvalue = ((ImageLayoutManager)newvalue).getEditor();
			if (newvalue instanceof CommandField) activeTextField = (CommandField)newvalue;
			else if (newvalue instanceof TextComponent) activeTextField = new TextComponentAdapter((TextComponent)newvalue);
			else if (newvalue instanceof JTextComponent) activeTextField = new TextComponentWrapper((JTextComponent)newvalue);
		}
	}

	/** Puts the text into the active text field.
	 * @param textToPaste text to insert.
	 * @param append      replace the text of the field instead of inserting.
	 * @param developer   handle a [ ] pair as the selection.
	 * @param acceptedIM  commit the field afterwards. */
	public void insertIntoInput(String textToPaste, boolean append, boolean developer, boolean acceptedIM) {
		insertTextIntoField(activeTextField, textToPaste, append, developer);
		if (acceptedIM && activeTextField != null) activeTextField.commit();
	}

	/** Brings the enclosing frame to the front; false if there is none. */
	public static boolean bringFrameToFront(Component component) {
		Component container = component;
		while (container != null) {
			if (container instanceof Frame) {
				((Frame)container).toFront();
				return true;
			} else container = container.getParent();
		}
		return false;
	}

	public CommandFrame getCurrentWindow() {
		String s = ensureCurrentWindowName();
		if (s != null) return (CommandFrame)windows.get(s);
		return null;
	}
	
	/** Returns the name of the last selected window. */
	public String getCurrentWindowName() {
		return activeWindow;
	}
	
	/** Returns the name of the active window, choosing another one if it is gone,
	 * and null if there are none. */
	private final String ensureCurrentWindowName() {
		String s = null;
		if (windows.size() > 0 || 
			   actionHandler != null) {
			if (windows.get(activeWindow) == null) {
				if (actionHandler != null && (actionHandler.toString().equals(activeWindow) || windows.size() == 0))
					activeWindow = actionHandler.toString();
				else
					activeWindow = (String)windows.keys().nextElement();
			}
			s = activeWindow;
		}
		return s;
	}
	
	private String lastCommand = "";
	private String currentPanelName = "";
	private boolean autoLogin = false;
	private int displayMode = 0;
	private int layoutMode = 0;
	private boolean awaitingReply;
	private boolean passwordSaved;
	private boolean loginPending;
	public void updateLayout() {
		if (lastCommand != null) {
			String s1 = StringTable.get(6410) + activeChannel + StringTable.get(6410);
			String s2 = StringTable.get(6410) + activeChannel + ',' + activeIndex + StringTable.get(6410);
			if (lastCommand.indexOf(s1) >= 0 || lastCommand.indexOf(s2) >= 0) {
				if (!dirty) {
					leftPanel. remove(1);
					rightPanel.remove(1);
					leftPanel.add(forgotLink, 1);
					rightPanel.add(altRightPanel, 1);
					dirty = true;
				}
			} else if (dirty) {
				leftPanel.remove(1);
				rightPanel.remove(1);
				leftPanel.add(new Spacer(), 1);
				rightPanel.add(new Spacer(), 1);
				dirty = false;
			}
			refreshTree(this);
			forgotLink.repaint();
		}
	}
	
	/** Runs a command typed in a window, or sends it to the active window. */
	public void handleWindowCommand(String text2, Container s) {
		Frame frame = s instanceof Frame ? (Frame)s : null;
		if (text2.startsWith(StringTable.get(21277))) {
			text2 = text2.substring(2);
			if (frame instanceof MainWindow) MainWindow.activate((MainWindow)frame);
		}
		if (!runCommand(this, null, frame, null, text2, false))
			selectWindowAndSend(null, text2);
	}
    
	public void selectWindowAndSend(String window, String text) {
		
		if (window == null) window = ensureCurrentWindowName();
		else activeWindow = window;
		sendCommand(StringTable.get(19945) + separator + window + separator + text);
	}
	
	public void sendStateRequest(String s2, String s3[], int i1[]) {
		s2 = StringTable.get(6428) + separator + s2;
		for (int i = 0; i < i1.length; i++)
			if (i1[i] != 0) s2 = s2 + separator + s3[i] + separator + i1[i];
		sendCommand(s2); 
	}
	
	public void removeTimer(Object alias) {
		CommandHandler timertask = ((CommandHandler)(aliases.remove(alias)));
		if (timertask != null) timertask.reset();
	}
	
	public boolean hasWindow(String windowName) {
		return removeWindow(windowName) != null;
	}
	
	/** Sends the state of a window to the server; values below the limits are sent as '-'. */
	public void sendWindowState(String window, int state, int x, int y, int width, int height) {
		if (state == -4096) {
			if (hiddenWindows.containsKey(window)) hiddenWindows.remove(window);
		} else if (((CommandFrame)removeWindow(window)) != null || window.equals(String.valueOf(actionHandler))) {
			StringBuffer stringbuffer = new StringBuffer(100);
			stringbuffer.append(StringTable.get(2672));
			stringbuffer.append(separator);
			stringbuffer.append(window);
			if (width >= -4 || x >= 0 || state >= 0) {
				stringbuffer.append(separator);
				if (width < -4) stringbuffer.append('-');
				else            stringbuffer.append(width);
				stringbuffer.append(separator);
				if (height < -4) stringbuffer.append('-');
				else             stringbuffer.append(height);
				if (x >= 0 || state >= 0) {
					stringbuffer.append(separator);
					if (x < 0) stringbuffer.append('-');
					else       stringbuffer.append(x);
					stringbuffer.append(separator);
					if (y < 0) stringbuffer.append('-');
					else       stringbuffer.append(y);
					if (state >= 0) {
						stringbuffer.append(separator);
						stringbuffer.append(state);
					}
				}
			}
			sendCommand(stringbuffer.toString());
			recordInput(window);
		}
		if (windows.size() == 0) clearPendingReset();
	}

	/** Closes the connection and resets the connection state. */
	protected void disconnectSession() {
		running = false;
		connected = false;
		try { socket.close(); } catch(Exception e) { }
		resetState();
		if (loginButton  != null) loginButton.setCaption(localize(66));
		if (dataHandler  != null)       dataHandler.setActive(false);
	}

	/** Starts the worker thread and fills in stored login data. */
	public void startSession() {
		if (!connecting) {
			if (connectionState != null) connectionState.cancelled = true;
			if (scriptDocument  != null) scriptDocument .cancelled = true;
			connectionState = new DocumentModel(this, null);
			scriptDocument  = new DocumentModel(this, pollLock);
			if (workerThread != null) workerThread.stop();
			workerThread = new Thread(this);
			workerThread.setDaemon(true);
			workerThread.start();
		}
		
		bytesWritten = System.currentTimeMillis();
		pendingDelay = -1;
		if (layoutMode == 3 && autoLogin) {
			String p = loadPrimary();
			chatField.setText(p);
			applyStoredPassword(p);
			if (chatField.getText().length() <= 0 || passwordField.getText().length() <= 0) {
				String url = loadSecondary();
				chatField.setText(url);
				applyCachedPassword(url);
			}
			rememberCheckbox.setState(true);
		}
	}

	/** Stops the worker thread and unregisters this session. */
	public void stopSession() {
		if (connectionState != null) connectionState.cancelled = true;
		if (scriptDocument  != null) scriptDocument .cancelled = true;
		try {
			try { if (running) logoutSession(); } catch(Exception e) { }
		} catch(Error e) { }
		running = false;
		if (workerThread != null) { workerThread.stop(); workerThread = null; }

		for (int i = 0; i < activeSessions.size(); i++)
			if (activeSessions.elementAt(i) == sessionToken) {
				activeSessions.removeElementAt(i);
				activeSessions.removeElementAt(i);
				activeSessions.removeElementAt(i);
				break;
		}
	}

	/** Commands the server to end session. */
	public void logoutSession() {
		sendCommand(StringTable.get(6424));

		String id = localize(16);

		// Keep the windows that should be reopened later in hiddenWindows
		Enumeration enumeration = windows.keys();
		while (enumeration.hasMoreElements()) {
			Object remkey = enumeration.nextElement();
			CommandFrame curitem = (CommandFrame)windows.get(remkey);
			boolean shouldRemember = curitem.matchesOwner(id);
			Object oldval = windows.remove(remkey);
			if (shouldRemember && oldval != null) {
				hiddenWindows.put(remkey, oldval);
			}
		}

		if (actionHandler != null) {
			try { ((DisposableFrame)actionHandler).shutdown(false); } 
			catch(Throwable throwable) { throwable.printStackTrace(); }
		}

		disconnectSession();
	}
	
	public void removePropertyListener() {
		try { changeSupport.removePropertyChangeListener(propertyListener); } catch(Exception exception) { }
	}
	
	private final void clearPendingReset() {
		if (isRefreshing) {
			isRefreshing = false;
			showPanel("");
		}
	}
	
	/** Sends the logout command. */
	@Override
	public void finalize() {
		sendCommand(StringTable.get(6424));
	}

	/** Handles clicks on the link labels. */
	public void mouseClicked(MouseEvent mouseevent) {
		if (mouseevent.getSource() == helpButton) {
			sendCommand(StringTable.get(17905) + separator + StringTable.get(19823));
		} else if (mouseevent.getSource() == helpLink) {
			updateDetailPanel((ConfigNode)null);
		}
	}

	/** Ignored. */
	public void mouseEntered (MouseEvent mouseevent) { }
	/** Ignored. */
	public void mouseExited  (MouseEvent mouseevent) { }
	/** Ignored. */
	public void mousePressed (MouseEvent mouseevent) { }
	/** Ignored. */
	public void mouseReleased(MouseEvent mouseevent) { }

	/** Converts special characters to the encoding used in display mode 1. */
	public String encodeSpecialChars(String s) {
		return displayMode == 1 ? replaceChar(s, '`', '\260') : s;
	}
	
	public String decodeSpecialChars(String s1) {
		return displayMode == 1 ? replaceChar(s1, '\260', '`') : s1;
	}
	
	/** Replaces every occurence of which in string with with2, skipping characters escaped with a backslash.
	 * @param s      source string.
	 * @param which  search for this character.
	 * @param with2  replace it with that char. */
	public String replaceChar(String s, char which, char with2) {
		char ac[] = s.toCharArray();
		for (int i = 0; i < s.length(); i++)
			if (ac[i] == which) ac[i] = with2;
			else if(ac[i] == '\\') i++;
		return new String(ac);
	}

	public void showMessageBox(String text, String title) {
		MainWindow.showMessage(text, title, this);
	}
	
	private static Hashtable audioBytes;
	private static Hashtable audioClips;
	/** Loads a clip from the bundled bytes or the code base and caches it. */
	public  AudioClip loadAudioClip(String s) {
		AudioClip audioclip = (AudioClip)audioClips.get(s);
		if (audioclip == null && !s.endsWith(StringTable.get(453))) {
			appendLog(StringTable.get(6619) + s);
			try {
				byte bytes[] = (byte[])audioBytes.get(s);
				if (bytes != null) audioclip = new JavaSoundAudioClip(new ByteArrayInputStream(bytes));
				else               audioclip = getAudioClip(codeBase, s);

			} catch(Exception e) { appendLog(StringTable.get(6700) + e); }
			if (audioclip != null) audioClips.put(s, audioclip);
		}
		return audioclip;
	}
	
	/** Loads a clip without caching it. */
	public AudioClip loadAudioNoCache(String s) {
		AudioClip audioclip = null;
		if (!s.endsWith(StringTable.get(453))) {
			appendLog(StringTable.get(19792) + s);
			try {
				byte bytes[] = (byte[])audioBytes.get(s);
				if (bytes != null) audioclip = new JavaSoundAudioClip(new ByteArrayInputStream(bytes));
				else               audioclip = getAudioClip(codeBase, s);

			} catch(Exception e) { appendLog(StringTable.get(6700) + e); }
		}
		return audioclip;
	}
	public void stopAllAudio() {
		Enumeration sounds = audioClips.elements();
		while(sounds.hasMoreElements()) {
			Object audio = sounds.nextElement();
			if (audio instanceof AudioClip) ((AudioClip)audio).stop();
		}
	}
	
}
