package unnamed;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ChatWindow
        extends AppFrame
        implements LayoutContainer, Closeable {
    /**
     * Keyed by the lower-cased single name of a window; bit 1 is the alert box and bit 2 the sound
     * box, kept across windows for the same name.
     */
    private static Hashtable checkStates = new Hashtable();
    /**
     * Every constructed window adds itself here and dispose removes it; the static loops walk it
     * backwards.
     */
    static Vector windows = new Vector(3);
    private Panel contentPanel;
    private Panel buttonPanel;
    private Checkbox soundBox;
    private Checkbox alertBox;
    private PanelWidget statusLabel;
    private BrowserPanel chatView;
    private KeyAwareTextArea inputField;
    private ActionContext host;
    private ChatApplet client;
    private String ownName;
    private String channelName;
    private Vector matchKeys;
    private Vector nameList;
    private boolean singleOwnName;
    private boolean away = false;
    private boolean unread = false;
    private int changeCount = 0;
    // ring buffer of the last sent input lines
    private String[] history = new String[32];
    private int historyHead;
    private int historyOffset;
    private String lastSent = null;
    long lastSentTime = -1L;
    public static String hintTemplate;

    /**
     * Case-insensitive match against the joined channel name; with several windows for one name,
     * the one added last wins because the scan runs from the end.
     */
    public static ChatWindow findByName(String name) {
        Vector list = windows;
        for (int k = list.size() - 1; k >= 0; k--) {
            ChatWindow frame = (ChatWindow) list.elementAt(k);
            if (frame.channelName.toLowerCase().equals(name.toLowerCase())) {
                return frame;
            }
        }
        return null;
    }

    /**
     * The window registers itself in windows before any widget exists, so a static broadcast
     * during construction could reach a half-built window.
     */
    public ChatWindow(ChatApplet client, ActionContext host, String ownName, String channelName) {
        contentPanel = new Panel();
        setLayout(new WrapLayout(WrapLayout.OVERLAY, 0, 0));
        add(contentPanel);
        contentPanel.setLayout(new WrapLayout(WrapLayout.OVERLAY, 0, 0));
        this.host = host;
        this.client = client;
        windows.addElement(this);
        Panel panel = new Panel();
        panel.setLayout(new StackedBorderLayout());
        setFont(host.getTitleFont());
        contentPanel.add(panel);
        historyOffset = 0;
        historyHead = 0;
        history[0] = "";
        this.ownName = ownName;
        this.channelName = channelName;
        matchKeys = new Vector(2);
        nameList = new Vector(2);
        // Runs before the widgets are created; rebuildNames calls updateTitle, which reads only
        // client, unread, changeCount and channelName, so no widget is needed yet.
        addNameList(channelName);
        buttonPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        statusLabel = new PanelWidget("");
        alertBox = new Checkbox(client.getString(76), client.settings.options.alertLabel);
        alertBox.setFont(BrowserPanel.makeFont(false, false, 12));
        soundBox = new Checkbox(client.getString(77), client.settings.options.muteLabel);
        soundBox.setFont(BrowserPanel.makeFont(false, false, 12));
        inputField = new KeyAwareTextArea(this);
        inputField.setFocusTarget(this);
        {
            refreshHint();
        }
        inputField.setBackground(Color.white);
        inputField.setForeground(Color.black);
        chatView = new BrowserPanel(client, 1000, 5000, false, false, false, null, this, this);
        chatView.canvas.setModel(client, false, false, 14);
        chatView.setOwnerFrame(this);
        chatView.setPreferredDimensions(480, 280);
        chatView.setBorderSides(false, true, false, false);
        buttonPanel.add(alertBox);
        buttonPanel.add(soundBox);
        panel.add(StringTable.get(3062), buttonPanel);
        panel.add(StringTable.get(3044), chatView);
        panel.add(StringTable.get(3056), inputField);
        applyTheme();
        move(150, 80);
        pack();
        // Must follow addNameList and the checkbox creation, because restoreState keys on nameList
        // and sets the boxes.
        restoreState();
    }

    public static void setGlobalText(String text) {
        hintTemplate = text;
        Frame[] frames = getFrames();
        for (Frame element : frames) {
            if (!(element instanceof ChatWindow)) continue;
            ((ChatWindow) element).refreshHint();
        }
    }

    /**
     * The token from StringTable entry 8573 in the shared hint text is replaced by this window's
     * channel name; a null hintTemplate sets a null hint.
     */
    public void refreshHint() {
        String text = hintTemplate;
        if (text != null) {
            text = text.replace(StringTable.get(8573), channelName);
        }
        inputField.setHint(text);
        inputField.repaint();
    }

    /**
     * Only windows holding exactly one name persist their checkbox states; multi-name windows are
     * skipped on save and restore.
     */
    public void saveState() {
        if (nameList.size() == 1) {
            checkStates.put(
                    nameList.elementAt(0).toString().toLowerCase(),
                    new Byte(
                            (byte) (
                                    (alertBox.getState() ? 1 : 0)
                                            | (soundBox.getState() ? 2 : 0))));
        }
    }

    public void restoreState() {
        if (nameList.size() == 1) {
            Byte stored = (Byte) checkStates.get(
                    nameList.elementAt(0).toString().toLowerCase());
            if (stored != null) {
                alertBox.setState((stored.byteValue() & 1) != 0);
                soundBox.setState((stored.byteValue() & 2) != 0);
            }
        }
    }

    public void focusInput() {
        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    /**
     * Puts the window into the away state; markUnread then acts at most once for the transition
     * and clearUnread clears it.
     */
    private final void markAway() {
        away = true;
        unread = false;
    }

    /**
     * Does nothing unless markAway ran. The property event and the sound fire only on the first
     * message after markAway, because unread is still false then; later messages only bump
     * changeCount and refresh the title.
     */
    private final void markUnread() {
        if (away) {
            boolean firstUnread = !unread;
            if (soundBox.getState() && !unread) {
                client.playSound(StringTable.get(8563));
            }
            unread = true;
            onChange();
            if (firstUnread) {
                ChatApplet.changeSupport.firePropertyChange(
                        new PropertyChangeEvent(
                                this,
                                StringTable.get(8540),
                                Boolean.valueOf(false),
                                Boolean.valueOf(true)));
            }
        }
    }

    /**
     * Fires the false event only if a message was marked unread since markAway, so each true
     * event is paired with one false event.
     */
    private final void clearUnread() {
        boolean hadUnread = unread && away;
        away = false;
        unread = false;
        if (hadUnread) {
            ChatApplet.changeSupport.firePropertyChange(
                    new PropertyChangeEvent(
                            this,
                            StringTable.get(8540),
                            Boolean.valueOf(true),
                            Boolean.valueOf(false)));
        }
    }

    /**
     * changeCount counts changes; updateTitle tests bit value 4 of this counter, so the suffix
     * appears or disappears as the count moves through blocks of four.
     */
    public void onChange() {
        changeCount = changeCount + 1;
        updateTitle();
        if (unread) {
            client.restoreFrame(this);
        }
    }

    public static void broadcastMessage(String name, String text) {
        Vector list = windows;
        for (int k = list.size() - 1; k >= 0; k--) {
            ((ChatWindow) list.elementAt(k)).onMessage(name, text);
        }
    }

    /**
     * Only windows whose single name matches the own name take part; the result is true if any of
     * them took the message.
     */
    public static boolean broadcastMatch(boolean highlight, String sender, String recipient, String text) {
        boolean taken = false;
        Vector list = ChatWindow.windows;
        for (int k = list.size() - 1; k >= 0; k--) {
            ChatWindow frame = (ChatWindow) list.elementAt(k);
            if (!frame.isSingleOwn()) continue;
            taken |= frame.handleMessage(highlight, sender, recipient, text);
        }
        return taken;
    }

    public void addNameList(String names) {
        updateNames(names, true);
    }

    public void removeNameList(String names) {
        updateNames(names, false);
    }

    /**
     * names is split on the StringTable entry 853 separator, and each token is trimmed before it
     * is added or removed.
     */
    public void updateNames(String names, boolean add) {
        for (StringTokenizer t = new StringTokenizer(names, StringTable.get(853));
             t.hasMoreTokens(); ) {
            if (add) {
                addName(t.nextToken().trim());
                continue;
            }
            removeName(t.nextToken().trim());
        }
    }

    /**
     * Empty names and names already matched are ignored, so matchKeys and nameList stay parallel
     * and free of duplicates.
     */
    public void addName(String name) {
        if (name.length() > 0) {
            if (!matchesName(name)) {
                matchKeys.addElement(toKey(name));
                nameList.addElement(name);
                rebuildNames();
            }
        }
    }

    /**
     * The last name is never removed, so a window always keeps at least one name; matchKeys and
     * nameList are removed at the same index to stay aligned.
     */
    public void removeName(String name) {
        if (matchKeys.size() > 1) {
            int k = matchKeys.indexOf(toKey(name));
            if (k >= 0) {
                matchKeys.removeElementAt(k);
                nameList.removeElementAt(k);
                rebuildNames();
            }
        }
    }

    /**
     * Wraps the lower-cased name between two delimiters so that the substring test in matchesName
     * matches whole names only.
     */
    private final String toKey(String name) {
        return (StringTable.get(8537)
                + name.toLowerCase()
                + StringTable.get(853));
    }

    /**
     * Must run after every change to matchKeys, since singleOwnName and the title are derived from
     * the current list.
     */
    private final void rebuildNames() {
        singleOwnName = matchKeys.size() == 1 && matchesName(ownName);
        String joined = "";
        for (int k = 0; k < nameList.size(); k++) {
            joined = (joined
                    + (k > 0 ? StringTable.get(8537) : "")
                    + nameList.elementAt(k));
        }
        channelName = joined;
        updateTitle();
    }

    private final void updateTitle() {
        setTitle(
                (unread ? StringTable.get(8534) : "")
                        + client.getString(19)
                        + channelName
                        + (unread && (changeCount & 4) == 0
                        ? client.getString(88)
                        : ""));
    }

    public static void refreshAll() {
        Vector list = windows;
        for (int k = list.size() - 1; k >= 0; k--) {
            ((ChatWindow) list.elementAt(k)).applyTheme();
        }
    }

    /**
     * When the host is closed the window disposes itself, so refreshAll can remove entries
     * from windows while it walks it; the backward loop keeps that walk valid.
     */
    public void applyTheme() {
        if (host.isClosed()) {
            dispose();
            return;
        }
        Color foreground = host.getOutputColor();
        Color background = host.getPanelColor();
        alertBox.setBackground(background);
        alertBox.setForeground(foreground);
        soundBox.setBackground(background);
        soundBox.setForeground(foreground);
        statusLabel.setBackground(background);
        buttonPanel.setBackground(background);
        // Copies the font, size, captions and blank URL from the host's shared panel so all
        // chat views look alike.
        BrowserPanel template = host.getOutput();
        chatView.setBaseColor(foreground);
        chatView.setBackgroundColor(background);
        chatView.currentSize = template.currentSize;
        chatView.baseFont = template.baseFont;
        chatView.dataModel.updateSelectionState(template.getCurrentBackground());
        chatView.dataModel.freeze();
        chatView.promptColor = template.promptColor;
        chatView.sendColor = template.sendColor;
        chatView.echoColor = template.echoColor;
        chatView.dirty = true;
        chatView.repaint();
    }

    public boolean isSingleOwn() {
        return singleOwnName;
    }

    public BrowserPanel getChatView() {
        return chatView;
    }

    public void onMessage(String name, String text) {
        if (matchesName(name)) {
            chatView.write(
                    StringTable.get(6422)
                            + chatView.echoColor
                            + StringTable.get(6422)
                            + text);
        }
    }

    public boolean handleMatch(boolean highlight, String sender, String text) {
        if (alertBox.getState()) {
            return processMatch(highlight, sender, sender, text, true);
        }
        return false;
    }

    /**
     * A null recipient goes the alert route, whose result is dropped; such calls always return
     * false.
     */
    public boolean handleMessage(boolean highlight, String sender, String recipient, String text) {
        if (recipient == null) {
            handleMatch(highlight, sender, text);
            return false;
        }
        return processMatch(highlight, sender, recipient, text, false);
    }

    /**
     * In single-own mode a message counts only if the text contains the recipient name,
     * case-insensitively. Otherwise the sender must be listed here, or the sender is the own name
     * and the recipient is listed. The && binds tighter than ||.
     */
    public boolean processMatch(boolean highlight, String sender, String recipient, String text, boolean fromAlert) {
        String lowerRecipient = recipient.toLowerCase();
        if (singleOwnName) {
            if (!(text.toLowerCase().indexOf(lowerRecipient.toLowerCase()) == -1)) {
                markUnread();
                chatView.write(
                        StringTable.get(3555)
                                + sender
                                + StringTable.get(8531)
                                + text);
                return true;
            }
        } else if (matchesName(sender) || sender.toLowerCase().equals(
                ownName.toLowerCase())
                && matchesName(lowerRecipient)) {
            String markup = client.buildScriptCall(sender, recipient, text, fromAlert, "",
                    this, false, false);
            // Identical markup arriving again before Suggester.isStale reports the last send as
            // old is dropped, but the method still reports it as handled.
            if (isNewMessage(markup)) {
                chatView.renderMarkup(markup, highlight, true);
                markUnread();
                lastSent = markup;
                lastSentTime = System.currentTimeMillis();
            }
            return true;
        }
        return false;
    }

    /**
     * True if the last send is stale by Suggester's rule or the markup differs from it.
     */
    private final boolean isNewMessage(String message) {
        if (Suggester.isStale(lastSentTime)) return true;
        if (!message.equals(lastSent)) {
            return true;
        }
        return false;
    }

    /**
     * Substring test of each stored key against the delimited key of name; matchKeys holds keys
     * that toKey already lower-cased.
     */
    final boolean matchesName(String name) {
        String key = toKey(name);
        for (int k = 0; k < matchKeys.size(); k++) {
            if (key.indexOf((String) matchKeys.elementAt(k)) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        windows.removeElement(this);
        ChatApplet.clearContainer(this);
        super.dispose();
    }

    @Override
    public boolean action(Event event, Object arg) {
        ChatApplet.changeSupport.firePropertyChange(StringTable.get(8507), null, event);
        if (event.target == inputField) {
            String rawText = inputField.getText();
            // rawText keeps the unencoded input for history, while command is encoded and trimmed
            // for sending.
            String command = client
                    .encodeSpecialChars(inputField.getText())
                    .trim();
            if (command.length() > 0) {
                // Input that does not start with the StringTable entry 2244 prefix is wrapped into
                // a command aimed at this channel.
                if (!command.startsWith(StringTable.get(2244))) {
                    command = (StringTable.get(8524)
                            + channelName
                            + StringTable.get(2843)
                            + command);
                }
                inputField.setText("");
                if (ChatApplet.runCommand(
                        client, host, this, chatView, command, true)
                        || host.submitWith(command, false, false)) {
                    // Only successful sends are recorded. The head advances and wraps at 32, the
                    // new head slot is cleared for fresh editing, and browsing restarts at offset
                    // 0.
                    history[historyHead++] = rawText;
                    historyHead &= 0x1f;
                    history[historyHead] = "";
                    historyOffset = 0;
                    return true;
                }
            }
        }
        return super.action(event, arg);
    }

    @Override
    public void processEvent(AWTEvent event) {
        // The window-closing event is rerouted into the old-style WINDOW_DESTROY path so that
        // dispose runs there.
        if (event.getSource() == this
                && event instanceof WindowEvent
                && event.getID() == WindowEvent.WINDOW_CLOSING) {
            handleEvent(
                    new Event(null, Event.WINDOW_DESTROY, null));
        } else {
            super.processEvent(event);
        }
    }

    @Override
    public boolean handleEvent(Event event) {
        ChatApplet.changeSupport.firePropertyChange(StringTable.get(8507), null, event);
        boolean handled = true;
        // A window moved, deiconified or exposed, or the focus gained, clears the unread state;
        // the focus lost starts the away state.
        if (event.id != Event.WINDOW_MOVED
                && event.id != Event.WINDOW_DEICONIFY
                && event.id != Event.WINDOW_EXPOSE
                && event.id != Event.GOT_FOCUS) {
            if (event.id == Event.LOST_FOCUS) {
                chatView.markDisposed();
                markAway();
            } else if (event.id == Event.WINDOW_DESTROY) {
                dispose();
            } else if (event.id == Event.KEY_PRESS
                    && event.target == inputField
                    && event.key == 1
                    && event.controlDown()) {
                inputField.selectAll();
            } else {
                // Enter sends the line unless Shift alone is held; Shift+Enter falls through to
                // the text area.
                if (event.id == Event.KEY_PRESS
                        && event.key == Event.ENTER
                        && event.target == inputField
                        && event.modifiers != Event.SHIFT_MASK) {
                    return action(event, null);
                }
                // Arrow keys not used for history go on to the default handling.
                if (event.id == Event.KEY_ACTION
                        && event.target == inputField) {
                    if (!handleHistoryKey(event)) {
                        return super.handleEvent(event);
                    }
                } else {
                    handled = super.handleEvent(event);
                }
            }
        } else {
            clearUnread();
            if (!ChatApplet.isHashThrottled(this, 2000)) {
                if (event.target instanceof Checkbox) {
                    client.releaseComponent(this);
                } else {
                    inputField.requestFocus();
                }
            }
        }
        // The checkbox state is saved after any event aimed at either box, whichever branch ran
        // above.
        if (event.target == alertBox || event.target == soundBox) {
            saveState();
        }
        return handled;
    }

    /**
     * Up walks back at most 31 entries, Down walks forward to offset 0. Either key needs Ctrl
     * unless the text area reports that it is navigating.
     */
    public boolean handleHistoryKey(Event event) {
        KeyAwareTextArea textArea = inputField instanceof KeyAwareTextArea
                ? (KeyAwareTextArea) inputField
                : null;
        boolean handled;
        if (event.key == Event.UP
                && historyOffset < 31
                && ((event.modifiers == Event.CTRL_MASK) || ((textArea == null) || (textArea.isNavigating())))) {
            // When browsing starts, the live edit is stashed in the head slot so Down can bring it
            // back.
            if (historyOffset == 0) {
                history[historyHead] = inputField.getText();
            }
            historyOffset++;
            handled = true;
        } else {
            if (event.key != Event.DOWN
                    || historyOffset <= 0
                    || (event.modifiers != Event.CTRL_MASK) && (textArea != null) && (!textArea.isNavigating())) {
                return false;
            }
            historyOffset--;
            handled = true;
        }
        // The & 0x1f wraps a negative index; with head 1 and offset 3, (1 - 3) & 31 gives 30. An
        // empty slot undoes the step.
        String entry = history[historyHead - historyOffset & 0x1f];
        if (entry == null) {
            historyOffset--;
        } else {
            inputField.setText(entry);
        }
        return handled;
    }

    public void addComponents(Component[] components) {
        ApplicationLogger.insertComponents(contentPanel, components, 0);
    }

    public Dimension getLayerSize() {
        return contentPanel.getSize();
    }

    public void removeComponents(Component[] components) {
        ApplicationLogger.removeComponents(contentPanel, components);
    }

    public Container getContentPanel() {
        return contentPanel;
    }

    public ActionContext getHost() {
        return host;
    }

    public ChatApplet getClient() {
        return client;
    }

    public Vector getNameList() {
        return nameList;
    }
}
