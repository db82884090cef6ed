package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, AnimContext, ScriptBridge.ScriptableApplet, PropertyChangeListener {
    public static boolean debug=false;
    public static final boolean standaloneMode;
    public static String serverHost;
    public static String appVersion;
    public static String appHome;
    public static String clientBuild;
    public static boolean chatVisible;
    public static final boolean debugMode;

    private String baseUrlString = StringPool.get(445);
    public static final String actionCommand;
    public static final String buildName;
    public static final String appName;
    public static volatile boolean stopping;
    public static volatile long bytesReceived;

    public final ConfigNode settings2;
    public static String appVersion2;
    private byte[] imageData = null;
    protected URL codeBase;
    private int attemptLimit = 0;
    private int delayMs = 250;
    private String cookieValue;
    private int currentPage = 0;
    private String messageuence = null;
    private boolean awaitingReply;

    private boolean hovering = false;

    public Hashtable cache = new Hashtable();
    public Hashtable sessionsByName = new Hashtable();
    public Hashtable channelModes = new Hashtable();
    public Hashtable componentsByName = new Hashtable();
    private Hashtable cacheTable = null;
    private Hashtable cacheByIndex = new Hashtable();
    private Hashtable bufferByKey = new Hashtable();
    private int activeIndex = 0;
    private Vector eventQueue = new Vector();
    private Vector blockedNames = new Vector();
    private Vector bannedList = new Vector();
    private TextField commandField = new InputField(7, this);
    TextField chatField = new InputField(18, this);
    private TextField passwordField = new InputField(18, this);
    private TextField confirmField = new InputField(18, this);
    private java.awt.Component focusComponent = chatField;
    private DocumentContext captchaBox = null;
    private boolean connected = false;

    public Settings settings = new Settings();
    public static PropertyChangeSupport changeSupport;
    private final CopyOnWriteArraySet listeners2 = new CopyOnWriteArraySet();

    private volatile boolean closing = false;
    private volatile int idleTimeout = 20000;
    private String commandPrefix = StringPool.get(28843);
    String currentChannel;
    private boolean initialized;
    public Hashtable windows = new Hashtable();
    protected ConnectionHandler canvas;
    private Hashtable cache2 = new Hashtable();
    public static Object defaultFont2;
    private Vector autoOpenTargets = new Vector();
    private Checkbox rememberCheckbox;
    public TaskScheduler counters = new TaskScheduler();
    private Set knownUsers = new HashSet();
    private Set ignoredUsers = new HashSet();

    private final void handleMessage(StringTokenizer tokenizer) {
        String name = tokenizer.nextToken();
        String target = nextPanelName(tokenizer);
        String text = tokenizer.nextToken();
        // A listener returning true consumes the message, and no window receives it.
        // CopyOnWriteArraySet lets listeners be added or removed during this loop without a
        // concurrent modification error.
        Iterator it = listeners2.iterator();
        while (it.hasNext()) {
            ChatListener listener = (ChatListener) it.next();
            if (listener.messageReceived(name, null, text, target, false)) {
                return;
            }
        }
        CommandFrame window = findWindow(target);
        if (window != null) {
            String formatted = formatEntry(window.output, target, tokenizer, true, false, false);
            String separator = (formatted.length() == 0) ? "" : StringPool.get(12831);
            String lead = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            if (name.equals(StringPool.get(453))) {
                name = currentChannel;
            }
            boolean unseen = window.isUnseen(name);
            boolean known = blockedNames.contains(name);
            // A message is treated as notifying unless the window is active and the sender is in
            // blockedNames.
            boolean notifyFlag = !window.active || !known;
            Vector list = ChatWindow.getWindows();
            // Windows are visited from the end, so a window that removes itself during handleMatch
            // does not shift the ones not yet visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                ((ChatWindow) list.elementAt(i)).handleMatch(notifyFlag, name, text);
            }
            // Restricted windows still show lines from the current channel name and, with
            // commandSwitch, lines mentioning the window's shortId. The shortId check uses
            // lower-cased text, so shortId must itself be lower case to match.
            if ((!window.commandMode && !window.commandSwitch) || (name.equals(currentChannel)) || (window.commandSwitch && (text.toLowerCase().indexOf(window.shortId) != -1))) {
                if (!(name.equals(currentChannel))) {
                    if (!known) {
                        window.storeCached(name, 1);
                    }
                }
                String decorated = unseen ? this.buildLink(name, false, StringPool.get(19701), (settings.display.useAlternateStyle ? StringPool.get(21564) : StringPool.get(2672))) : name;
                String line = (lead + decorated + StringPool.get(2795)) + text;
                if (window.getIoHandler() != null) {
                    String s = window.getIoHandler().filterLine(name, text, line, 2);
                    line = (s != null) ? s : line;
                }
                window.submitLine(line, formatted, separator, false, notifyFlag, known);
                if (notifyFlag) {
                    addHistory(name, (String) null, text);
                }
                if (text.toLowerCase().indexOf(window.shortId) >= 0) {
                    if (!(name.equals(currentChannel))) {
                        String shown = unseen ? this.buildLink(name, false, StringPool.get(19668), StringPool.get(2672)) : name;
                        ChatWindow.broadcastMatch(notifyFlag, (shown + StringPool.get(2843)), window.shortId, text);
                        if (!(blockedNames.contains(name))) {
                            window.rememberRecent((StringPool.get(2832) + name + StringPool.get(2843)));
                        }
                    }
                }
            }
        }
    }

    private final void applyStyle(StringTokenizer tokenizer) {
        CommandFrame window = findWindow(nextPanelName(tokenizer));
        if (window != null) {
            // Tokens must arrive in this fixed order: colours, prompts, size, font size, bounds
            // and a second colour. Only the last, active flag is optional. A missing or
            // non-numeric token throws.
            Color color = BrowserPanel.parseColor(tokenizer.nextToken());
            window.output.setBaseColor(color);
            window.output.setBackgroundColor(BrowserPanel.parseColor(tokenizer.nextToken()));
            window.setPrompts(tokenizer.nextToken(), StringPool.get(12415), tokenizer.nextToken());
            window.output.currentSize = Integer.parseInt(tokenizer.nextToken());
            window.output.baseFont = BrowserPanel.makeFont(0, 0, Integer.parseInt(tokenizer.nextToken()));
            window.panels[0].bounds = Integer.parseInt(tokenizer.nextToken());
            applyWindowColors(window, color, BrowserPanel.parseColor(tokenizer.nextToken()));
            if (window.banner != null) {
                window.banner.setBackgroundColor(window.output.getCurrentBackground());
                window.banner.dirty = true;
                window.banner.repaint();
            }
            if (tokenizer.hasMoreTokens()) {
                window.active = (tokenizer.nextToken().toLowerCase().charAt(0) == 'f');
            }
            changeSupport.firePropertyChange(new PropertyChangeEvent(window, StringPool.get(21549), (Object) null, (Object) null));
        }
        // All chat windows are refreshed even when no window matches the name.
        ChatWindow.refreshAll();
    }

    private final String formatEntry(BrowserPanel panel, String key, StringTokenizer tokenizer, boolean store, boolean skipCache, boolean wrap) {
        String result = "";
        if (tokenizer.hasMoreTokens()) {
            String first = tokenizer.nextToken().trim();
            // With store set, put returns the value saved by the previous call for this key, so
            // the repeat check compares against the last entry. The single token is then replaced
            // by the combined value below. Without store, the cache is only read.
            Object previous = store ? cache2.put(key, first) : cache2.get(key);
            if (first.length() > 0) {
                // A non-empty first token requires two more tokens, or nextToken throws. The
                // numeric fourth token is optional and defaults to 0.
                String second = tokenizer.nextToken().trim();
                String third = tokenizer.nextToken().trim();
                int index = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : 0;
                String combined = first + second;
                if (store) {
                    cache2.put(key, combined);
                }
                int flag = 1;
                // an entry repeating the previous one for this key is shown without its header
                if (StringPool.get(9091).equals(third) && combined.equals(previous)) {
                    flag = 0;
                    first = StringPool.get(453);
                }
                if (panel != null) {
                    panel.setOpacity(index);
                }
                String prefixText = "";
                String suffixText = "";
                if (!(first.equals(StringPool.get(453)))) {
                    prefixText = (StringPool.get(2832) + first + StringPool.get(7756));
                    if (second.length() > 0) {
                        suffixText = this.buildAnchor(second, "", false, StringPool.get(21431), (settings.display.useAlternateStyle ? StringPool.get(21436) : StringPool.get(2672)));
                    }
                }
                boolean empty = prefixText.length() == 0;
                if (wrap) {
                    // Drops the last five characters of prefixText before appending the closing
                    // part. An empty prefixText is used as it is.
                    String tail = empty ? prefixText : prefixText.substring(0, prefixText.length() - 5) + StringPool.get(21454);
                    result = (StringPool.get(6422) + tail + StringPool.get(21467));
                } else {
                    result = ((empty ? StringPool.get(21474) : "") + StringPool.get(21487) + (empty ? "" : StringPool.get(21510)) + StringPool.get(7756) + prefixText + StringPool.get(6422)
                            + suffixText + StringPool.get(21518) + StringPool.get(21526));
                }
            }
        }
        // Records under a prefixed key whether this key produced any visible header. An empty
        // result is stored as FALSE, not removed.
        if (!skipCache) {
            cache2.put((StringPool.get(21546) + key), ((result.length() > 0) ? Boolean.TRUE : Boolean.FALSE));
        }
        return result;
    }

    /**
     * eventQueue holds entries in groups of three with the name first, so only every third element
     * is compared. Returns true for an empty queue.
     */
    private final boolean notInList(String name) {
        for (int i = 0; i < eventQueue.size(); i += 3) {
            if (name.equals(eventQueue.elementAt(i))) {
                return false;
            }
        }
        return true;
    }

    private final void setChannel(String channel) {
        // Switching to a different channel discards all per-channel lists and sets and clears the
        // canvas. Re-entering the same channel only reloads the canvas and keeps that state.
        if (!(channel.equals(currentChannel))) {
            autoOpenTargets = new Vector();
            eventQueue = new Vector();
            bannedList = new Vector();
            commandField.setText("");
            if (canvas != null) {
                canvas.clear();
            }
            knownUsers = new HashSet();
            ignoredUsers = new HashSet();
            closing = false;
        } else if (canvas != null) {
            canvas.reload();
        }
        currentChannel = channel;
        // The recent-entry list gets only the first channel ever set, not later switches.
        if (!(initialized)) {
            addRecentEntry(currentChannel);
            initialized = true;
        }
    }

    private final String describeTypes(Object[] types) {
        String result = "";
        for (Object t2 : types) {
            Object t3 = (t2 instanceof Class) ? t2 : t2.getClass();
            if (result.length() > 0) {
                result += StringPool.get(18915);
            }
            result += (StringPool.get(2244) + BrowserPanel.replaceAllReverse(((Class) t3).getName(), StringPool.get(2834), StringPool.get(2244)) + StringPool.get(21424));
        }
        return result;
    }

    public boolean hasWindows() {
        return windows.size() > 0;
    }

    public void showPrompt(String text, String label) {
        prepareInput();
        chatField.setText(text);
        // With a positive idle timeout, focus moves to the confirm field. The encoded value is
        // submitted only when encoding produced one.
        if (idleTimeout > 0) {
            focusComponent = confirmField;
        }
        String encoded = submitEncodedPassword(confirmField.getText(), label);
        if (encoded != null) {
            submit(encoded, (text + StringPool.get(2244) + label));
        }
    }

    public void showSecret(String name, String encoded) {
        prepareInput();
        setChannel(name);
        chatField.setText(name);
        StringBuffer buffer = new StringBuffer();
        // every third character is built from the low nibbles of the two characters before it
        for (int i = 2; i < encoded.length(); i += 3) {
            buffer.append((char) ((encoded.charAt(i) & 0xf) ^ (((encoded.charAt(i - 1) & 0xf) << 4))));
        }
        String decoded = buffer.toString();
        passwordField.setText(decoded);
        reportFinish(name, encoded);
        rememberCheckbox.setState(true);
    }

    public boolean setMessageText(String text) {
        hovering = true;
        confirmField.setText(text);
        return true;
    }

    public String formatNames(String name, String names) {
        Object result = splitNames(name, names);
        // A single result is returned as it is, and a list is joined with the separator.
        return (result instanceof String) ? result.toString() : joinWith((Vector) result, StringPool.get(8537));
    }

    /**
     * Returns a String when names has no separator, otherwise a sorted Vector. A name equal to the
     * current channel counts as empty, so names is returned whole. In the list case, entries
     * matching the channel are dropped case-insensitively, while the leading name is matched
     * exactly.
     */
    public Object splitNames(String name, String names) {
        String trimmed = name.trim();
        String current = trimmed.equals(currentChannel) ? "" : trimmed;
        if (names.indexOf(StringPool.get(18915)) < 0) {
            return ((current.length() == 0) ? names : current);
        }
        Vector list = new Vector(3);
        if (current.length() > 0) {
            list.addElement(current);
        }
        StringTokenizer tokenizer = new StringTokenizer(names, StringPool.get(18915));
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (!token.equalsIgnoreCase(currentChannel)) {
                list.addElement(token);
            }
        }
        sortVector(list);
        return list;
    }

    private final void sortVector(Vector list) {
        // Repeats passes until one makes no move. Moving an element one place to the right per
        // pass is enough, since the loop keeps going. The order is case-sensitive String order. An
        // empty or one-element list needs a single pass.
        boolean sorted = false;
        while (!sorted) {
            sorted = true;
            int last = list.size() - 1;
            for (int j = 0; j < last; j++) {
                if (list.elementAt(j).toString().compareTo((String) list.elementAt(j + 1)) > 0) {
                    Object tmp = list.elementAt(j);
                    list.removeElementAt(j);
                    list.insertElementAt(tmp, j + 1);
                    sorted = false;
                }
            }
        }
    }

    public static String joinWith(Vector items, String separator) {
        StringBuffer buffer = new StringBuffer(30);
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(items.elementAt(i));
        }
        return buffer.toString();
    }

    public void playSound(String name) {
        Hashtable attributes = parseAttributes(name);
        // No delay attribute means a one-shot play. Zero loops the clip through the player until
        // it is stopped elsewhere. A positive delay is a number of seconds after which the player
        // stops the clip.
        int delay = attributes.containsKey(StringPool.get(21419)) ? ((Integer) attributes.get(StringPool.get(21419))).intValue() : -1;
        String resolved = stripAttributes(name);
        try {
            final AudioClip clip = loadAudioClip(resolved);
            if (delay > -1) {
                SoundPlayer.instance.start(clip);
                if (delay > 0) {
                    // stop the clip after the given number of seconds
                    ScheduledTask task = new ScheduledTask(currentNanos() + (delay * 1000 * 1000000L), null) {
                        @Override
                        public void fire() {
                            SoundPlayer.instance.stop(clip);
                        }
                    };
                    counters.schedule(task);
                }
            } else {
                clip.play();
            }
        } catch (Exception ex) {
            logError(null, ex, resolved);
        }
    }

    private final void setPrefix(String value) {
        connected = true;
        // The first character of value is dropped, and the rest is appended to the existing prefix
        // on every call.
        commandPrefix = (commandPrefix + value.substring(1));
    }

    // even keys hold the position, odd keys the saved state
    private final void storeBuffer(int row, int col, int value) {
        if (value < 0) {
            value = captchaBox.getPosition();
        }
        int key = (row * 20) + (col << 1);
        bufferByKey.put(new Integer(key), new Integer(value));
        bufferByKey.put(new Integer(key + 1), captchaBox.state.snapshot());
    }

    private final Hashtable currentBuffer() {
        // Reads the odd, snapshot half of the pair for the current page and active index. The
        // result is null if nothing has been stored there yet.
        int key = ((currentPage * 20) + (activeIndex << 1)) + 1;
        return (Hashtable) bufferByKey.get(new Integer(key));
    }

    private final void restoreBuffer(int row, int col) {
        Integer integer = (Integer) bufferByKey.get(new Integer((row * 20) + (col << 1)));
        // A pair that was never stored restores position 0.
        int value = (integer == null) ? 0 : integer.intValue();
        captchaBox.setPosition(value);
    }

    public void handleCommand(String command, StringTokenizer tokenizer, int mode) {
        if (command.equals(StringPool.get(19951))) {
            String channel = nextPanelName(tokenizer);
            String text = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            Integer first = null;
            Integer second = null;
            if (tokenizer.hasMoreTokens()) {
                // The two trailing numbers are optional. A token that is not a number leaves its
                // slot null rather than failing the command.
                String token = tokenizer.nextToken();
                try {
                    first = new Integer(Integer.parseInt(token));
                } catch (NumberFormatException e) {
                }
            }
            if (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                try {
                    second = new Integer(Integer.parseInt(token));
                } catch (NumberFormatException e) {
                }
            }
            CommandFrame window = findWindow(channel);
            if (window != null) {
                window.addEntry(text, resolveTarget(value), first, mode, second);
            }
        } else if (command.equals(StringPool.get(17903))) {
            String channel = nextPanelName(tokenizer);
            String text = tokenizer.nextToken();
            String flag = tokenizer.nextToken();
            CommandFrame window = findWindow(channel);
            if (window != null) {
                window.setPanelFlag(text, flag.equals(StringPool.get(10338)), mode);
            }
        } else if (command.equals(StringPool.get(2672))) {
            String text = tokenizer.nextToken();
            String channel = nextPanelName(tokenizer);
            String extra = null;
            boolean flag = true;
            if (tokenizer.hasMoreTokens()) {
                extra = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    flag = !(tokenizer.nextToken().equals(StringPool.get(453)));
                }
            }
            // An entry matching history is always announced, whatever the flag token said.
            if (matchesHistory(text)) {
                flag = true;
            }
            CommandFrame window = findWindow(channel);
            if (window != null) {
                String formatted = formatEntry(window.output, channel, tokenizer, flag, false, false);
                String separator = (formatted.length() == 0) ? "" : StringPool.get(12831);
                window.setPanelText(text, mode);
                if (mode == 0 && flag) {
                    String link = buildLink(text, false, StringPool.get(19951), StringPool.get(2672));
                    String message;
                    if (extra != null && !extra.equals(StringPool.get(453))) {
                        message = (StringPool.get(21378) + link + message(15) + buildLink(extra, false, StringPool.get(21383), StringPool.get(21386)) + StringPool.get(13137));
                    } else {
                        message = (StringPool.get(21378) + link + message(14));
                    }
                    ChatWindow.broadcastMessage(text, message);
                    if (flag) {
                        window.submitLine(message, formatted, separator, false, true, false);
                    }
                }
                refresh();
            }
        } else if (command.equals(StringPool.get(19957))) {
            String channel = nextPanelName(tokenizer);
            CommandFrame window = findWindow(channel);
            String name = tokenizer.nextToken();
            String style = tokenizer.nextToken();
            Color color = BrowserPanel.parseColor(tokenizer.nextToken());
            if (window != null) {
                boolean bold = style.charAt(0) == 'b';
                boolean italic = style.charAt(0) == 'i';
                int index = window.panels[mode].addLabel(name, color, BrowserPanel.makeFont(bold, italic, window.panels[0].bounds), defaultFont2);
                String key = window.panels[mode].labelAt(index);
                String option = tokenizer.nextToken();
                Integer integer = null;
                Object placeholder = null;
                // Options are read until the sentinel token. Each option may be followed by a
                // number. If the next token parses, it is that number and the token after it
                // becomes the next option. Otherwise it is the next option itself, with no number.
                while (!(option.equals(StringPool.get(453)))) {
                    String token = tokenizer.nextToken();
                    try {
                        integer = null;
                        integer = new Integer(token);
                        token = tokenizer.nextToken();
                    } catch (Exception e) {
                    }
                    window.addEntry(key, resolveTarget(option), integer, mode, null);
                    option = token;
                }
                String extra = null;
                boolean flag = true;
                if (tokenizer.hasMoreTokens()) {
                    extra = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) {
                        flag = !(tokenizer.nextToken().equals(StringPool.get(453)));
                    }
                }
                String formatted = formatEntry(window.output, channel, tokenizer, flag, false, false);
                String separator = (formatted.length() == 0) ? "" : StringPool.get(12831);
                String link = buildLink(key, false, StringPool.get(19701), StringPool.get(2672));
                if (mode == 0) {
                    window.logStatus(0, key);
                    String message;
                    if (extra != null && !extra.equals(StringPool.get(453))) {
                        message = (StringPool.get(21378) + link + message(12) + buildLink(extra, false, StringPool.get(21383), StringPool.get(21386)) + message(13));
                    } else {
                        message = (StringPool.get(21378) + link + message(11));
                    }
                    ChatWindow.broadcastMessage(key, message);
                    if (flag) {
                        window.submitLine(message, formatted, separator, false, true, false);
                    }
                }
            }
        } else if (command.equals(StringPool.get(17905))) {
            try {
                String channel = nextPanelName(tokenizer);
                int count = 0;
                Object placeholder = null;
                CommandFrame window = (CommandFrame) windows.get(channel);
                if (window != null && window.panels[mode] != null) {
                    // Locks the panel so the clear and refill appear as one change to other users
                    // of the same panel.
                    synchronized (window.panels[mode]) {
                        window.clearPanel(mode);
                        while (tokenizer.hasMoreElements()) {
                            String name = tokenizer.nextToken();
                            String style = tokenizer.nextToken();
                            Color color = BrowserPanel.parseColor(tokenizer.nextToken());
                            String option = tokenizer.nextToken();
                            // In mode 1 the first entry only titles the button, and its options
                            // are skipped up to the sentinel.
                            if ((mode == 1) && (count == 0)) {
                                window.titleButton.setLabel(name);
                                while (!(option.equals(StringPool.get(453)))) {
                                    option = tokenizer.nextToken();
                                }
                            } else {
                                boolean bold = style.charAt(0) == 'b';
                                boolean italic = style.charAt(0) == 'i';
                                String key = window.panels[mode].labelAt(window.panels[mode].addLabel(name, color, BrowserPanel.makeFont(bold, italic, window.panels[mode].bounds), defaultFont2));
                                Object placeholder1 = null;
                                Integer integer = null;
                                while (!(option.equals(StringPool.get(453)))) {
                                    String token = tokenizer.nextToken();
                                    try {
                                        integer = null;
                                        integer = new Integer(token);
                                        token = tokenizer.nextToken();
                                    } catch (Exception e) {
                                    }
                                    window.addEntry(key, resolveTarget(option), integer, mode, null);
                                    option = token;
                                }
                            }
                            count++;
                        }
                        window.resetInput();
                    }
                } else {
                    appendLog(StringPool.get(21391));
                }
            } catch (Exception e) {
                logError(StringPool.get(17905), e, null);
            }
        } else if (command.equals(StringPool.get(17901))) {
            String channel = nextPanelName(tokenizer);
            String text = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            CommandFrame window = findWindow(channel);
            if (window != null) {
                window.indexOfUnquoted(text, resolveTarget(value), mode);
            }
        }
    }

    // Encodes value - 1: below 128 in one byte, otherwise a lead byte with the low five bits
    // and the count of following bytes, then the remaining bits low byte first.
    public static byte[] encodeLength(int value) {
        if (value == 0) {
            return new byte[0];
        }
        byte[] result = null;
        if (--value >= 0) {
            if (value < 128) {
                result = new byte[1];
                result[0] = (byte) value;
            } else {
                byte lead;
                // Finds how many extra bytes are needed beyond the first, which carries five bits.
                // Each further byte adds eight bits, so the loop stops at the first count whose
                // capacity exceeds value.
                for (lead = 0; (32 << ((1 + lead) << 3)) <= value; lead++) {
                }
                result = new byte[2 + lead];
                result[0] = (byte) ((byte) (1 + lead) << 5 | 0x80 | value & 0x1f);
                for (int j = 1; j < result.length; j++) {
                    // Byte j carries bits starting at (j - 1) * 8 + 5, because the lead byte
                    // already holds the lowest five bits.
                    result[j] = (byte) ((value >>> ((j - 1) * 8) + 5));
                }
            }
        }
        return result;
    }

    // Reads a length-prefixed block and XORs its start with the stored key bytes.
    private final byte[] readXorBlock(InputStream stream) throws IOException {
        int length;
        int unused = 0;
        int raw = stream.read();
        byte lead = (byte) raw;
        if (raw == -1) {
            return null;
        }
        // A non-negative lead byte is the whole length minus one, so 0..127 covers lengths 1..128.
        // A negative lead byte keeps five length bits, and bits 5 and 6 give how many bytes the
        // length spans. For example, 0xA7 followed by 6 gives 7 + 1 + (6 << 5) = 200, matching
        // encodeLength.
        if (lead >= 0) {
            length = lead + 1;
        } else {
            length = (lead & 0x1f) + 1;
            int byteCount = ((lead & 0x60) >>> 5) + 1;
            for (int k = 1; k < byteCount; k++) {
                length += stream.read() << ((k - 1) * 8 + 5);
            }
        }
        byte[] result = null;
        if (length >= 0) {
            result = new byte[length];
            for (int index = 0; index < length; index++) {
                result[index] = (byte) ((byte) stream.read() ^ ((imageData == null) || (index >= imageData.length) ?
                        (byte) 0 : imageData[index]));
            }
        }
        return result;
    }

}
