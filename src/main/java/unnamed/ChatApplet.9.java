package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import netscape.javascript.JSObject;

public class ChatApplet extends Applet
    implements Runnable, ActionListener, MouseListener, ItemListener, ChatEventListener, NetClient.Callback, PropertyChangeListener {

    // --- Constants & Flags ---

    public static boolean verbose = false;
    public static final boolean appletMode;
    public static String serverHost;
    public static String appVersion;
    public static String appHome;
    public static String clientBuild;
    public static final boolean debugMode;
    private String baseUrlString = StringTable.get(445);
    private String channelPrefix = StringTable.get(445);

    public static final String buildName;
    public static volatile boolean running2;
    public static volatile long lastPingTime;
    public static volatile long bytesReceived;
    public static volatile int retryCount;
    public static volatile int activeThreads;
    public final ChatConnection settings2;
    public static StringBuffer logBuffer;
    public static String separator;

    // --- Fields ---

    public static String appVersion2;
    private byte[] imageData = null;
    private JSObject browserWindow = null;

    protected URL codeBase;
    private int activeWindowId;

    protected int[] attemptCounts = new int[10];

    // Current page index.
    private int currentPage = 0;

    private int activeChannel = 0;
    private long lastRefresh = 0;
    private boolean isReady;
    private boolean hasLoaded;
    private boolean awaitingReply;

    private boolean hovering = false;
    private String hoverText = "";
    public Hashtable channelMap = new Hashtable();
    public Hashtable npcTable = new Hashtable();
    public Hashtable cache = new Hashtable();
    public Hashtable sessionsByName = new Hashtable();
    public Hashtable channelModes = new Hashtable();
    public Hashtable componentsByName = new Hashtable();
    public Hashtable clanTable = new Hashtable();
    public Hashtable bannedFlags = new Hashtable();
    public Hashtable cachedValues = new Hashtable();

    private Hashtable cacheByIndex = new Hashtable();
    private Hashtable bufferByKey = new Hashtable();
    // Saved line index per page: Integer(page) -> Integer(index).
    private Hashtable pageIndexes = new Hashtable();
    private int activeIndex = 0;
    private boolean connectedFlag = true;
    private Vector blockedNames = new Vector();                // Vector<String> entries.
    private Vector bannedList = new Vector();                 // Vector<String> entries.
    private volatile boolean painting = false;

    private TextField confirmField = new LimitedTextField(18, this);
    private ChatDocument captchaBox = null;

    private Container centerPanel;
    private Container bottomContainer;
    private Vector messageList;
    private StatusBar loginButton;
    AppletContext appletContext = null;

    private boolean connected = false;
    public AppConfig settings = new AppConfig();

    public static PropertyChangeSupport changeSupport;
    private final CopyOnWriteArraySet listeners2 = new CopyOnWriteArraySet();
    private int pendingDelay = -1;
    private long deadline = -1;

    private volatile boolean active;
    protected volatile boolean firstRun = true;
    public final EventBus eventBus = new EventBus();
    private String commandPrefix = StringTable.get(28843);
    private volatile int retryAttempts;

    String currentChannel;

    public boolean alertsEnabled;
    // Registry of open chat windows keyed by name: ChatWindow objects.
    public Hashtable windows = new Hashtable();
    private Hashtable hiddenWindows = new Hashtable();
    private Hashtable aliases = new Hashtable();                  // Hashtable<String(alias), ChatPlugin>.
    public ActionHandler actionHandler;
    protected ActionRouter errorReporter;
    private Hashtable cache2 = new Hashtable();

    private Vector autoOpenTargets = new Vector();
    private String activeWindow = separator;           // Name of focused window
    private Checkbox rememberCheckbox;
    private String lastErrorText;

    // --- Methods ---

    private final void handleInputText(StringTokenizer tokenizer) {
        commandPrefix = tokenizer.nextToken();
        String text = tokenizer.nextToken();
        String current = confirmField.getText().trim();
        if (!hovering && (current.length() == 0 || current.toLowerCase().equals(hoverText.toLowerCase()))) {
            hoverText = text;
            confirmField.setText(text);
            if (active) {
                active = false;
                confirmField.selectAll();
            }
        }
        connected = true;
        loginButton.setText(message(1));
        if (tokenizer.hasMoreTokens()) {
            String data = tokenizer.nextToken().trim();
            if (data.length() > 0) {
                imageData = new byte[data.length()];
                data.getBytes(0, data.length(), imageData, 0);
                setPrefix(data);
                submitEncodedPassword(confirmField.getText(), null);
            }
        }
        refreshState();
        retryAttempts++;
    }

    private final void openDocuments(StringTokenizer tokenizer) {
        Vector urls = new Vector();
        while (tokenizer.hasMoreTokens()) {
            urls.addElement(tokenizer.nextToken());
        }
        for (int i = 0; i < urls.size(); i++) {
            Object unused = null;
            URL url;
            try {
                url = new URL((String) urls.elementAt(i));
            } catch (Exception e) {
                url = null;
            }
            if (url != null) {
                appletContext.showDocument(url, "" + i);
            }
        }
        refreshAll();
    }

    private final void handleWindowHide(StringTokenizer tokenizer) {
        String name = nextPanelName(tokenizer);
        ChatWindow window = findWindow(name);
        if (window != null) {
            if (window.showResultText(tokenizer.nextToken())) {
                hiddenWindows.put(name, removeWindow(name));
            } else {
                removeWindow(name);
            }
        }
    }

    private final Object removeWindow(String name) {
        Object window = windows.remove(name);
        if (window != null) {
            changeSupport.fireIndexedPropertyChange(StringTable.get(21801), 0, window, null);
        }
        return window;
    }

    private final StringTokenizer dispatchPlugin(StringTokenizer tokenizer) {
        String name = tokenizer.nextToken();
        ChatPlugin plugin = (ChatPlugin) aliases.get(name);
        if (plugin != null) {
            plugin.parseArgs(tokenizer);
            tokenizer = null;
        }
        deadline = -1;
        return tokenizer;
    }

    private final void setHighlightWords(StringTokenizer tokenizer) {
        bannedList = new Vector();
        while (tokenizer.hasMoreTokens()) {
            bannedList.addElement(tokenizer.nextToken().replace('\u00b0', ' ').replace('\\', ' '));
        }
    }

    private final void setShowTimestamps(StringTokenizer tokenizer) {
        if (tokenizer.hasMoreTokens()) {
            connectedFlag = tokenizer.nextToken().equals(StringTable.get(17879));
            refreshLayout();
        }
    }

    private final void setFriendList(StringTokenizer tokenizer) {
        blockedNames = new Vector();
        while (tokenizer.hasMoreTokens()) {
            blockedNames.addElement(tokenizer.nextToken());
        }
    }

    private final void sendUserInfo(StringTokenizer tokenizer) {
        sendLine(StringTable.get(2325) + separator + tokenizer.nextToken() + separator + channelPrefix
                + separator + encodeField(encodeText(getCurrentWindowName())) + separator + baseUrlString, true);
    }

    private final void setUserFlag(StringTokenizer tokenizer) {
        int flag = tokenizer.nextToken().charAt(0) == 'a' ? 1 : 0;
        String name = tokenizer.nextToken();
        String kind = tokenizer.nextToken();
        Hashtable table = kind.equals(StringTable.get(21755)) ? sessionsByName
                : kind.equals(StringTable.get(21763)) ? cache
                : kind.equals(StringTable.get(21769)) ? channelModes
                : kind.equals(StringTable.get(21773)) ? componentsByName
                : kind.equals(StringTable.get(21781)) ? clanTable : kind.equals(StringTable.get(21786)) ? bannedFlags : kind.equals(StringTable.get(21795)) ? cachedValues : npcTable;
        if (flag != 0) {
            table.put(name, Boolean.TRUE);
            refreshLayout();
        } else {
            table.remove(name);
        }
    }

    private final void switchPage(StringTokenizer tokenizer) {
        handleSystemCommandStub();
        if (firstRun) {
            firstRun = false;
        } else {
            storeBuffer(currentPage, activeIndex, -1);
        }
        pageIndexes.put(new Integer(currentPage), new Integer(activeIndex));
        currentPage = activeChannel;
        Integer savedIndex = (Integer) pageIndexes.get(new Integer(activeChannel));
        activeIndex = savedIndex == null ? 0 : savedIndex.intValue();
        String savedText = (String) cacheByIndex.get(new Integer(activeChannel));
        if (centerPanel != null) {
            bottomContainer.remove(centerPanel);
            bottomContainer.add(StringTable.get(3062), centerPanel = createLayout(savedText != null ? new StringTokenizer(savedText, StringTable.get(2832)) : null, activeIndex));
            refreshComponent(bottomContainer);
        }
        captchaBox.updating = true;
        if (captchaBox.size() > 0) {
            captchaBox.clear();
        }
        messageList = new Vector();
        Object[] styled = null;
        while (tokenizer.hasMoreTokens()) {
            styled = parseStyledLine(tokenizer, styled);
        }
        resolveLineGroups();
        recordInput((String) null);
        selectIndex(activeIndex);
        captchaBox.updating = false;
        if (painting) {
            painting = false;
            storeBuffer(currentPage, activeIndex, 0);
        }
        restoreBuffer(currentPage, activeIndex);
        updateLayout();
    }

    private final void renameWindow(StringTokenizer tokenizer) {
        try {
            String oldName = nextPanelName(tokenizer);
            String newName = tokenizer.nextToken();
            Object unused = null;
            boolean resetView = tokenizer.hasMoreTokens() ? StringTable.get(11598).equals(tokenizer.nextToken()) : true;
            cache2.remove(oldName);
            cache2.remove(newName);
            if (!oldName.equals(newName)) {
                ChatWindow target = (ChatWindow) windows.get(newName);
                if (target != null) {
                    target.showResultText(message(18));
                }
                ChatWindow source = (ChatWindow) windows.get(oldName);
                if (source != null) {
                    source.closeSession();
                    source.resetState();
                    if (resetView) {
                        source.textView.reset();
                    }
                    removeWindow(oldName);
                    source.setTitle(message(5) + newName);
                    windows.put(newName, source);
                    source.channelName = newName;
                    source.rebuild();
                    source.refreshView();
                    source.mentionsOnly = false;
                    source.muted = false;
                    setWindowOpen(oldName, false);
                    recordInput(newName);
                    attachWindow(source);
                    changeSupport.fireIndexedPropertyChange(StringTable.get(21744), 0, null, source);
                }
            }
        } catch (Exception e) {
            logError(null, e, null);
        }
    }

    private final void openWindow(StringTokenizer tokenizer) {
        setBusyMessage(message(1));
        pendingDelay = 100;
        String name = tokenizer.nextToken();
        applyOpenState(tokenizer.nextToken());
        cache2.remove(name);
        releaseComponent(null);
        ChatWindow existing = findWindow(name);
        if (existing != null) {
            if (existing.isReusable()) {
                existing.show();
                restoreFrame(existing);
                existing.requestFocus();
            }
        } else {
            int x = Integer.parseInt(tokenizer.nextToken());
            int width = Integer.parseInt(tokenizer.nextToken());
            int height = Integer.parseInt(tokenizer.nextToken());
            int y = Integer.parseInt(tokenizer.nextToken());
            int extra = Integer.parseInt(tokenizer.nextToken());
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            if (extra < 0) {
                extra = 0;
            }
            if (width < 300) {
                width = 300;
            }
            if (height < 200) {
                height = 200;
            }
            String title = tokenizer.nextToken();
            int fontSize = Integer.parseInt(tokenizer.nextToken());
            boolean visible = tokenizer.nextToken().equals(StringTable.get(17879));
            ChatWindow window = (ChatWindow) hiddenWindows.remove(name);
            if (window != null && window.isReusable()) {
                window.show();
                restoreFrame(window);
                window.restore();
                window.requestFocus();
            } else {
                window = new ChatWindow(name, this, x, width, height, y, extra, fontSize, title, visible);
                placeFrame(window, false);
                changeSupport.firePropertyChange(StringTable.get(21692), null, window);
            }
            if (visible) {
                String text = tokenizer.nextToken();
                window.bannerPanel.setContent(getCaption(text), 4);
                String cursor = tokenizer.nextToken();
                if (cursor.equals(StringTable.get(2847))) {
                    cursor = null;
                }
                window.bannerPanel.cursor = cursor;
                window.bannerPanel.setMargins(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()));
            }
            boolean embedded = false;
            boolean flagTwo = true;
            String colorSpec = tokenizer.nextToken();
            if (colorSpec.equals(StringTable.get(17875))) {
                embedded = true;
                colorSpec = tokenizer.nextToken();
            } else if (colorSpec.equals(StringTable.get(453))) {
                flagTwo = false;
                colorSpec = tokenizer.nextToken();
            }
            window.setModes(embedded, flagTwo);
            Color color = FontFactory.parseColor(colorSpec);
            window.textView.setBackgroundColor(color);
            window.textView.setForegroundColor(FontFactory.parseColor(tokenizer.nextToken()));
            window.configureFont(tokenizer.nextToken(), StringTable.get(12415), tokenizer.nextToken());
            window.textView.currentSize = Integer.parseInt(tokenizer.nextToken());
            window.textView.baseFont = FontFactory.makeFont(0, 0, Integer.parseInt(tokenizer.nextToken()));
            window.panels[0].bounds = Integer.parseInt(tokenizer.nextToken());
            applyWindowColors(window, color, FontFactory.parseColor(tokenizer.nextToken()));
            registerWindow(window);
            window.hideBlocked = tokenizer.nextToken().toLowerCase().charAt(0) == 'f';
            String tabs = StringTable.get(453);
            if (tokenizer.hasMoreTokens()) {
                tabs = tokenizer.nextToken();
            }
            if (!tokenizer.hasMoreTokens() || tokenizer.nextToken().toLowerCase().charAt(0) != 'f') {
                window.showPanel();
            }
            if (tokenizer.hasMoreTokens()) {
                window.setBufferLimit(Integer.parseInt(tokenizer.nextToken()));
            }
            if (tokenizer.hasMoreTokens()) {
                boolean firstOption = readBoolean(tokenizer, false);
                boolean secondOption = readBoolean(tokenizer, false);
                boolean thirdOption = readBoolean(tokenizer, false);
                boolean flagFour = false;
                boolean flagFive = false;
                int count = 0;
                if (tokenizer.hasMoreTokens()) {
                    String[] parts = splitOnChar(tokenizer.nextToken(), ',');
                    flagFour = StringTable.get(19939).equals(parts[0]);
                    if (parts.length > 1) {
                        String[] sub = splitOnChar(parts[1], ':');
                        flagFive = StringTable.get(19939).equals(sub[0]);
                        if (sub.length > 1) {
                            count = Integer.parseInt(sub[1]);
                        }
                    }
                }
                window.setOptions(firstOption, secondOption, thirdOption, flagFour, flagFive, count);
            }
            String status = null;
            if (tokenizer.hasMoreTokens()) {
                status = tokenizer.nextToken().trim();
            }
            if (!hasLoaded) {
                hasLoaded = true;
                if (status != null && status.length() > 0) {
                    callScript(StringTable.get(21704), new String[]{});
                }
            }
            if (isReady) {
                callScript(StringTable.get(21736), new String[0]);
            }
            if (visible) {
                window.bannerPanel.applyFont(window.textView.getDisplayFont());
                window.bannerPanel.repaint();
            }
            if (windows.size() == 0) {
                MessageDialog.show(window, this);
            }
            windows.put(name, window);
            if (!tabs.equals(StringTable.get(453)) && autoOpenTargets.size() == 0) {
                StringTokenizer tabTokens = new StringTokenizer(tabs, StringTable.get(18915));
                while (tabTokens.hasMoreTokens()) {
                    recordInput(tabTokens.nextToken());
                }
            }
            if (tokenizer.hasMoreTokens()) {
                String errorText = tokenizer.nextToken();
                if (!errorText.endsWith(StringTable.get(453))) {
                    lastErrorText = errorText;
                    if (rememberCheckbox != null && rememberCheckbox.getState()) {
                        try {
                            reportStart(currentChannel, lastErrorText);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (eventBus != null) {
                eventBus.post(new ChatEvent(window, currentChannel, status));
            }
            alertsEnabled = readBoolean(tokenizer, false);
        }
        activeWindow = name;
        ChatWindow shown = findWindowForName(name);
        changeSupport.fireIndexedPropertyChange(StringTable.get(21744), 0, null, shown);
    }

    private static boolean readBoolean(StringTokenizer tokenizer, boolean fallback) {
        return !tokenizer.hasMoreTokens() ? fallback : StringTable.get(19939).equals(tokenizer.nextToken());
    }

    private final void applyWindowColors(ChatWindow window, Color foreground, Color background) {
        window.panels[0].selectedText = background;
        window.panels[0].painter.setBackground(background);
        window.titleLabel.setBackground(background);
        window.infoLabel.setBackground(background);
        window.titleLabel.setForeground(foreground);
        window.infoLabel.setForeground(foreground);
        window.leftPanel.setBackground(background);
        window.rightPanel.setBackground(background);
        window.buttonPanel.setBackground(background);
        window.toolPanel.setBackground(background);
        window.inputPanel.setBackground(background);
        window.southPanel.setBackground(background);
        window.eastPanel.setBackground(background);
        window.westPanel.setBackground(background);
        window.textView.sidePanel.applyFont(window.textView.getDisplayFont());
        window.statusLabel.setForeground(foreground);
        window.statusLabel.setBackground(background);
        window.textView.repaint();
        window.textView.sidePanel.refresh();
        window.panels[0].repaint();
        window.panels[0].painter.repaint();
    }

    private final void loadPlugin(StringTokenizer tokenizer) throws ClassNotFoundException {
        String alias = tokenizer.nextToken();
        String className = tokenizer.nextToken();
        String windowName = nextPanelName(tokenizer);
        ChatWindow window = findWindow(windowName);
        if (window == null) {
            appendLog(StringTable.get(21612) + windowName + StringTable.get(2336));
        }
        deadline = System.currentTimeMillis() + 1500L;
        Class pluginClass = Class.forName(className, false, ChatApplet.class.getClassLoader());
        if (pluginClass != null) {
            try {
                ChatPlugin plugin = (ChatPlugin) pluginClass.asSubclass(ChatPlugin.class).newInstance();
                aliases.put(alias, plugin);
                plugin.execute(this, window, alias);
                window.textView.scrollTo(getScrollPositionFor(window.scrollPosition), -1);
                deadline = -1;
            } catch (Exception e) {
                appendLog(StringTable.get(21638) + e);
                if (verbose) {
                    e.printStackTrace();
                }
            }
        } else {
            appendLog(StringTable.get(21668) + className + StringTable.get(2336));
        }
    }

    private final void appendMessage(StringTokenizer tokenizer) {
        String sender = tokenizer.nextToken();
        String target = nextPanelName(tokenizer);
        String text = tokenizer.nextToken();
        ChatWindow window = findWindow(target);
        if (window != null) {
            boolean mine = cache2.get(StringTable.get(21546) + target) == Boolean.FALSE;
            String formatted = formatEntry(window.textView, target, tokenizer, true, true, mine);
            String style = formatted.length() == 0 ? "" : mine ? StringTable.get(21599) : StringTable.get(12831);
            if (sender.equals(StringTable.get(453))) {
                sender = currentChannel;
            }
            int mentions = text.toLowerCase().indexOf(window.highlightWord) != -1 ? 1 : 0;
            int ownMention = mentions != 0 && text.toLowerCase().indexOf(currentChannel.toLowerCase()) != -1 ? 1 : 0;
            if (!window.muted && !window.mentionsOnly || (sender.equals(currentChannel) || sender.startsWith(StringTable.get(2832)) && ownMention != 0) || window.mentionsOnly && mentions != 0) {
                boolean known = blockedNames.contains(sender);
                boolean highlight = !window.hideBlocked || !known;
                String prefix = "";
                String body;
                if (!sender.startsWith(StringTable.get(2832)) && !sender.startsWith(StringTable.get(12750))) {
                    body = StringTable.get(21609) + buildLink(sender, false, StringTable.get(19701), StringTable.get(2672)) + StringTable.get(8531) + text;
                } else {
                    body = sender + StringTable.get(3361) + text;
                }
                if (window.getOutput() != null) {
                    String replaced = window.getOutput().transform(sender, text, body, 1);
                    body = replaced != null ? replaced : body;
                }
                window.appendLine(body, formatted, style, false, highlight, known);
                if (sender.charAt(0) != '>' && (text.toLowerCase().indexOf(window.highlightWord) >= 0 && !sender.equals(currentChannel))) {
                    ChatWindow2.broadcastMatch(true, sender, window.highlightWord, text);
                    if (!blockedNames.contains(sender)) {
                        window.appendNotice(StringTable.get(2832) + sender + StringTable.get(2843));
                    }
                }
            }
        }
    }

    public void addEventListener(ChatListener listener) {
        listeners2.add(listener);
    }

    private final void dispatchMessage(StringTokenizer tokenizer) {
        String sender = tokenizer.nextToken();
        String channel = tokenizer.nextToken();
        String windowName = nextPanelName(tokenizer);
        String kind = tokenizer.nextToken();
        boolean flagNotice = false;
        boolean isAction = isPrivileged(sender);
        String suffix = "";
        if (tokenizer.hasMoreTokens()) {
            suffix = tokenizer.nextToken().trim();
            if (suffix.length() > 0) {
                flagNotice = suffix.startsWith(getSelfPrefix());
                if (!suffix.equals(StringTable.get(17881))) {
                    suffix = buildLink(suffix, false, StringTable.get(21383), StringTable.get(21386));
                }
                suffix = StringTable.get(21234) + suffix;
            }
        }
        ChatWindow window = findWindow(windowName);
        String formattedLeft = "";
        String formattedRight = "";
        if (window != null) {
            formattedLeft = formatEntry(window.textView, windowName, tokenizer, true, false, false);
            formattedRight = formattedLeft.length() == 0 ? "" : StringTable.get(12831);
        }
        int hasPrefix = tokenizer.hasMoreTokens() && tokenizer.nextToken().startsWith(StringTable.get(19939)) ? 1 : 0;
        if (sender.equals(StringTable.get(453))) {
            sender = currentChannel;
        }
        if (channel.equals(StringTable.get(453))) {
            channel = currentChannel;
        }
        String extra = FontFactory.extractBetween(kind, appVersion2);
        boolean known = blockedNames.contains(sender);
        boolean highlight = hasPrefix == 0 && (window != null && (!window.hideBlocked || !known));
        if (window != null && extra != null) {
            window.appendNotice(StringTable.get(9211) + extra + StringTable.get(2843));
        }
        int hasChannel = channel.indexOf(StringTable.get(18915)) != -1 ? 1 : 0;
        String channelKey = StringTable.get(8537) + channel + StringTable.get(18915);
        if (highlight) {
            addHistory(sender, channelKey, kind);
        }
        boolean handled = false;
        Vector windowList = ChatWindow2.getWindows();
        for (int i = windowList.size() - 1; i >= 0; i--) {
            handled |= ((ChatWindow2) windowList.elementAt(i)).handleMessage(highlight, sender, channelKey, kind);
        }
        if (!handled && actionHandler != null) {
            String[] args = {sender, channelKey, kind, windowName};
            actionHandler.actionPerformed(new ActionEvent(args, 0, buildName));
        }
        for (ChatListener listener : (CopyOnWriteArraySet<ChatListener>) listeners2) {
            if (listener.onMessage(sender, channelKey, kind, windowName, true)) {
                return;
            }
        }
        if (!handled) {
            StringTokenizer channelTokens = new StringTokenizer(channelKey, StringTable.get(18915));
            String joined = "";
            while (channelTokens.hasMoreTokens()) {
                String part = channelTokens.nextToken().trim();
                if (part.equalsIgnoreCase(currentChannel)) {
                    joined = joined + message(7) + StringTable.get(8537);
                    continue;
                }
                joined = joined + buildLink(part, false, StringTable.get(19701), settings.display.altLinkStyle ? StringTable.get(21581) : StringTable.get(2672)) + StringTable.get(8537);
            }
            String names = joined.substring(0, joined.length() - 2).trim();
            if (window != null) {
                if (!sender.equals(currentChannel) && !known) {
                    showUserJoin(window, sender, channelKey);
                }
                String senderLink = buildLink(sender, true, StringTable.get(19668), settings.display.altLinkStyle ? StringTable.get(21581) : StringTable.get(2672));
                if (!known && !sender.toLowerCase().equals(currentChannel.toLowerCase())) {
                    window.markActivity(1, sender);
                }
                if (flagNotice && isAction) {
                    kind = wrapInElement(joinNames(sender, names), kind);
                }
                String line;
                if (!sender.equals(currentChannel) && hasChannel == 0) {
                    line = senderLink + message(10) + suffix + StringTable.get(2540) + kind;
                } else {
                    line = (sender.equals(currentChannel) ? sender : senderLink) + message(8) + names + suffix + StringTable.get(2540) + kind;
                }
                if (window.getOutput() != null) {
                    String replaced = window.getOutput().transform(sender, kind, line, 3);
                    line = replaced == null ? line : replaced;
                }
                window.appendLine(line, formattedLeft, formattedRight, true, highlight, known);
            }
        }
    }

    public void showUserJoin(ChatWindow window, String name, String channelKey) {
        window.appendNotice(StringTable.get(8524) + joinNames(name, channelKey) + StringTable.get(2843));
        window.panels[0].isPCode(name);
        window.updateUser(name, 0);
    }
}
