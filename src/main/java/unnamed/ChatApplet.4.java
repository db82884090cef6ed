package unnamed;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Applet that hosts the chat client and also serves as the shared command dispatcher. Most command
 * behaviour lives in the static dispatchCommand so that any panel or frame can route text through
 * the same table.
 */
public class ChatApplet extends Applet implements Runnable, ActionListener,
        MouseListener, ItemListener, AnimContext, ImageCache.ScriptableApplet,
        PropertyChangeListener {

    public static boolean appletMode = false;
    public static final boolean standalone;
    public static String serverHost;
    public static String appVersion;
    public static String appHome;
    public static String clientBuild;
    public static boolean silentMode;
    public static final boolean debugMode;
    private String baseUrlString = StringTable.get(445);
    private String channelPrefix = StringTable.get(445);
    public static String documentBase;

    public static final String actionCommand;
    public static final String buildLabel;
    public static final String productName;

    public volatile static boolean running2;
    public volatile static long lastPingTime;
    public volatile static long bytesReceived;
    public volatile static int retryCount;
    public volatile static int activeThreads;
    public final ConfigNode settings;

    public static StringBuffer logBuffer;
    public static String lastError;

    private JSObject browserWindow = null;
    private int delayMs = 250;
    private String windowTitle;
    private DocumentModel connectionState;
    private DocumentModel scriptDocument;
    private int activeChannel = 0;
    private String chatText = "";
    private String lastCommand = "";
    private int displayMode = 0;
    private String hoverText = "";
    private Hashtable pageHt = new Hashtable();
    private Vector eventQueue = new Vector();
    private static Vector livePages;
    private long elapsedTime;
    public ApplicationLogger propertyListener;
    public static boolean appletReady;
    private static Hashtable fontCache;
    private static Hashtable imageCache;
    private volatile boolean closing = false;
    String currentChannel;
    boolean pluginsEnabled = true;
    private static Hashtable audioClips;
    private HashSet seenIds = new HashSet();
    ImageCache connection2 = null;

    /**
     * Keeps at most 400 holders in livePages in first-seen order. When the 401st arrives, the
     * oldest is flushed and evicted, so memory held by decoded images stays bounded.
     */
    private static void trackImage(ImageHolder holder) {
        // A contains check on a Vector is linear in its size, bounded here by the 400 cap. A
        // holder already present is never moved, so eviction follows first insertion, not most
        // recent use.
        if (!livePages.contains(holder)) {
            livePages.addElement(holder);
            if (livePages.size() > 400) {
                ImageHolder oldest = (ImageHolder) livePages.elementAt(0);
                // The oldest image is flushed before its cache entries are removed, so pixel data
                // is released even if something else still holds the holder.
                oldest.getImage().flush();
                livePages.removeElementAt(0);
                // drop every cached entry that shares the evicted image
                Enumeration keys = imageCache.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Object value = imageCache.get(key);
                    if (value instanceof ImageHolder) {
                        ImageHolder cached = (ImageHolder) value;
                        // The comparison is on identity of the image object, not on the key.
                        // Several keys can map to holders sharing one image, and all of them go
                        // together.
                        if (cached.getImage() == oldest.getImage()) {
                            cached.getImage().flush();
                            // Removing through the Hashtable while enumerating its keys works
                            // because a Hashtable enumeration does not fail fast. A later key may
                            // still be visited or skipped depending on rehashing.
                            imageCache.remove(key);
                            // The holder itself is the key in fontCache, so the same object is
                            // cleared from both tables.
                            fontCache.remove(value);
                            logMessage(StringTable.get(31899) + imageCache.size());
                        }
                    }
                }
            }
        }
    }

    // parses up to six hex digits; anything else yields black
    public static Color parseHexColor(String hex) {
        if (hex == null) {
            return Color.black;
        }
        // The input is trimmed and lower-cased first, so " FF8000 " and "ff8000" both give the
        // same colour.
        char[] chars = hex.trim().toLowerCase().toCharArray();
        int rgb = 0;
        // More than six digits would overflow 24 bits of RGB, so longer input is rejected
        // outright. Shorter input is accepted as a smaller number, so "ff" gives 0x0000FF, which
        // is pure blue, not a grey.
        if (chars.length > 6) {
            return Color.black;
        }
        for (int i = 0; i < chars.length; i++) {
            // Each digit shifts the total left one nibble. For example, "ff8000" builds 0xF, 0xFF,
            // 0xFF8, and so on up to 0xFF8000, which is orange. An empty string leaves rgb at 0.
            int shifted = rgb << 4;
            if (chars[i] >= '0' && chars[i] <= '9') {
                rgb = shifted + (chars[i] - 48);
            } else {
                if (chars[i] < 'a' || chars[i] > 'f') {
                    return Color.black;
                }
                // 97 is the code of 'a', so 'a' to 'f' map to 10 to 15. Any other character,
                // including a leading '#', returns black instead of a partial value.
                rgb = shifted + (10 + chars[i] - 97);
            }
        }
        return new Color(rgb);
    }

    /**
     * Subclass hook that runs before the built-in command table. Returning true claims the
     * command, and no built-in branch runs for it.
     */
    protected boolean handleCustomCommand(ChatApplet chat, ActionContext host,
            Frame ownerFrame, BrowserPanel browserPanel, String command,
            boolean echo, boolean silent, boolean quiet, boolean raw) {
        return false;
    }

    /**
     * Convenience entry with no request id and all three extra flags off.
     */
    public static boolean runCommand(ChatApplet chat, ActionContext host,
            Frame ownerFrame, BrowserPanel browserPanel, String command,
            boolean echo) {
        return runCommandWithSuffix(chat, host, ownerFrame, browserPanel,
                command, echo, null);
    }

    public static boolean runCommandWithSuffix(ChatApplet applet,
            ActionContext host, Frame ownerFrame, BrowserPanel browserPanel,
            String command, boolean echo, String requestId) {
        return dispatchCommand(applet, host, ownerFrame, browserPanel, command,
                echo, false, false, false, requestId);
    }

    public static boolean runCommandFlags(ChatApplet applet,
            ActionContext host, Frame ownerFrame, BrowserPanel browserPanel,
            String command, boolean echo, boolean silent, boolean quiet,
            boolean raw) {
        return dispatchCommand(applet, host, ownerFrame, browserPanel, command,
                echo, silent, quiet, raw, null);
    }

    /**
     * Matches a command against the built-in table by case-insensitive prefix or equality and runs
     * the first branch that fits. It returns false when nothing handles the command. On the
     * handled path that falls through to the end, it records the command on the host when echo is
     * set. Branch order matters: an earlier, shorter prefix shadows any later command that starts
     * with it.
     */
    public static boolean dispatchCommand(ChatApplet applet, ActionContext host,
            Frame ownerFrame, BrowserPanel browserPanel, String command,
            boolean echo, boolean silent, boolean quiet, boolean raw,
            String requestId) {
        // Matching uses the lower-cased copy, but most branches slice arguments out of the
        // original command, so argument case is preserved. Only branches that substring lower lose
        // case.
        String lower = command.toLowerCase();

        // This block runs at most once per applet, because closing is set and never cleared here.
        // It fires only when the request id matches the expected value. It does not return, so the
        // command still goes on through the normal table below.
        if (!applet.closing
                && command.startsWith(StringTable.get(2244))
                && StringTable.get(12685).equals(requestId)) {
            applet.closing = true;
            String id = command;
            if (command.contains(StringTable.get(3361))) {
                id = command.substring(0, command.indexOf(StringTable.get(3361)));
            }
            // The id is capped at 30 characters before it is embedded in the outgoing request.
            if (id.length() > 30) {
                id = id.substring(0, 30);
            }
            ConfigNode request = applet.getConnectionState().createNode(StringTable.get(644));
            request.setAttribute(StringTable.get(656), StringTable.get(666));
            ConfigNode arg = request.createChild(StringTable.get(677));
            arg.setAttribute(StringTable.get(682), StringTable.get(30619) + id);
            arg.setInt(StringTable.get(706), 1);
            request.put(StringTable.get(677), (Object) arg);
            // The request node is built with one child argument, which is both created under it
            // and stored by name, before being handed off.
            applet.isWaitingCommand(request);
        }

        if (applet != null
                && applet.handleCustomCommand(applet, host, ownerFrame,
                browserPanel, command, echo, silent, quiet, raw)) {
            // handled by subclass
        } else if (lower.startsWith(StringTable.get(30626))) {
            String[] parts = splitOnChar(
                    lower.substring(StringTable.get(30626).length()), ':');
            // With no colon the whole text is the clip URL. With one, the part before the colon is
            // an id that makes the clip play only once per applet, because seenIds.add returns
            // false for a repeat.
            String url = parts.length == 1 ? parts[0] : parts[1];
            String id = parts.length == 1 ? null : parts[0];
            if (id == null || applet.seenIds.add(id.trim())) {
                applet.loadAudioClip(url.trim()).play();
            }
        } else if (lower.equalsIgnoreCase(StringTable.get(30637))) {
            boolean debug = ImageHolder.toggleDebug();
            browserPanel.write(StringTable.get(30659)
                    + (debug ? StringTable.get(30678) : StringTable.get(30681)));
        } else if (lower.startsWith(StringTable.get(30685))) {
            browserPanel.write(formatText(command.substring(StringTable.get(30705).length())));
        } else if (lower.equals(StringTable.get(30725))) {
            browserPanel.reset();
        } else if (lower.equalsIgnoreCase(StringTable.get(30732))) {
            appletReady = !appletReady;
            browserPanel.write(StringTable.get(30745)
                    + (appletReady ? StringTable.get(30681) : StringTable.get(30678)));
        } else if (lower.equalsIgnoreCase(StringTable.get(30798))) {
            applet.setLevel(0);
        } else if (lower.equals(StringTable.get(30809))) {
            MainWindow.show(applet);
        } else if (lower.equals(StringTable.get(30817))) {
            applet.showMessageBox(StringTable.get(30822), new Date(
                    System.currentTimeMillis()).toString()
                    + StringTable.get(30830)
                    + applet.getMessage(62)
                    + browserPanel.describeTitle(false));
        } else if (lower.startsWith(StringTable.get(30833))) {
            try {
                // The fixed offset 10 assumes the matched prefix plus separator is ten characters.
                // Any parse failure, such as a missing separator or a non-number, is swallowed and
                // the frame is left unchanged.
                String line = lower.trim().substring(10);
                int sep = line.indexOf(StringTable.get(2325));
                ownerFrame.resize(Integer.parseInt(line.substring(0, sep)),
                        Integer.parseInt(line.substring(sep + 1)));
                resetComponent(ownerFrame);
            } catch (Exception ignored) {
            }
        } else if (lower.startsWith(StringTable.get(30844))
                || lower.startsWith(StringTable.get(30861))
                || lower.startsWith(StringTable.get(30878))) {
            if (ownerFrame instanceof MainWindow) {
                // The action text is everything after the first space. These three prefixes differ
                // only in what happens to the frame after the action: nothing, dispose, or close
                // through MainWindow.
                String rest = command.substring(lower.indexOf(' ') + 1);
                MainWindow main = (MainWindow) ownerFrame;
                main.handleAction(new ActionEvent(browserPanel, 0, rest), false);
                if (lower.startsWith(StringTable.get(27173))) {
                    ownerFrame.dispose();
                } else if (lower.startsWith(StringTable.get(30898))) {
                    MainWindow.closeWindow(main);
                }
            }
        } else if (lower.equals(StringTable.get(30905))) {
            int count = 0;
            // Schedules reloads on every cached holder and reports how many were touched. The
            // cache itself is not cleared.
            for (ImageHolder page : (Collection<ImageHolder>) imageCache.values()) {
                page.scheduleLoads();
                ++count;
            }
            browserPanel.writeWrapped(StringTable.get(30916) + count);
        } else if (lower.equals(StringTable.get(30933))) {
            // connection2 may be absent, and failures while clearing are only printed, so the
            // count is still reported.
            if (applet.connection2 != null) {
                try {
                    applet.connection2.clearCache();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            browserPanel.writeWrapped(StringTable.get(30950)
                    + applet.getLoadCount());
        } else if (lower.equals(StringTable.get(30965))) {
            browserPanel.writeWrapped(StringTable.get(30950)
                    + applet.getPageCount());
        } else if (lower.equals(StringTable.get(30988))) {
            browserPanel.writeWrapped(StringTable.get(30950)
                    + applet.getLogCount());
        } else if (lower.equals(StringTable.get(31005))) {
            // The German locale is chosen for its grouping separator. A value of 1,234,567 bytes
            // is shown as 1.234.567, and sizes are integer-divided down to MiB.
            NumberFormat nf = NumberFormat.getIntegerInstance(Locale.GERMAN);
            nf.setGroupingUsed(true);
            long total = totalMemory();
            browserPanel.writeWrapped(StringTable.get(31009)
                    + nf.format(total / 1024L / 1024L) + StringTable.get(31023)
                    + nf.format(total) + StringTable.get(31029)
                    + nf.format(freeMemory() / 1024L / 1024L)
                    + StringTable.get(31035)
                    + nf.format(maxMemory() / 1024L / 1024L)
                    + StringTable.get(31046));
        } else if (lower.startsWith(StringTable.get(31051))) {
            // The text after the prefix is split on '|' and both parts are shown in turn, so the
            // second status overwrites the first.
            String[] status = BrowserPanel.split(
                    command.substring(StringTable.get(31051).length()), '|', true);
            if (browserPanel != null) {
                browserPanel.showStatus(status[0]);
                browserPanel.showStatus(status[1]);
            }
        } else if (lower.startsWith(StringTable.get(31066))) {
            int seconds = 0;
            if (ownerFrame instanceof ScriptFrame) {
                seconds = ((ScriptFrame) ownerFrame).getSeconds();
            }
            String text = command.substring(StringTable.get(31066).length());
            // A placeholder in the text is replaced by the seconds value, which is 0 unless the
            // owner frame is a ScriptFrame.
            text = BrowserPanel.replaceAll(text, StringTable.get(31077), "" + seconds);
            browserPanel.showStatus(text + formatStatus(browserPanel.canvas.getStatusInfo()));
        } else if (lower.startsWith(StringTable.get(31087))) {
            // The channel name sits between the prefix and the first colon, and everything after
            // that colon is the message. A reserved name selects the current window.
            int sep = lower.indexOf(':');
            String channel = command.substring(StringTable.get(31087).length(), sep);
            String message = command.substring(sep + 1);
            if (channel.equals(StringTable.get(453))) {
                channel = applet.ensureCurrentWindowName();
            }
            CommandFrame target = applet.getPanel(channel);
            if (target != null) {
                target.submitWith(message, echo, true);
            }
        } else if (lower.startsWith(StringTable.get(31093))) {
            browserPanel.canvas.applyText(command.substring(StringTable.get(31093).length()));
        } else if (lower.startsWith(StringTable.get(31106))) {
            if (host != null) {
                host.submitAction(command.substring(StringTable.get(31106).length()));
            }
        } else if (lower.startsWith(StringTable.get(31117))) {
            // The four prefixes from here down map to the same flag combinations for sendAction on
            // a host, or for insertIntoInput when there is no host. The last insertIntoInput flag
            // is true on this path, and the four that follow pass false.
            if (host != null) {
                host.sendAction(command.substring(StringTable.get(31117).length()),
                        false, false, false);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31117).length()),
                        false, false, true);
            }
        } else if (lower.startsWith(StringTable.get(31130))) {
            if (host != null) {
                host.sendAction(command.substring(StringTable.get(31130).length()),
                        false, false, true);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31130).length()),
                        false, true, true);
            }
        } else if (lower.startsWith(StringTable.get(31144))) {
            if (host != null) {
                host.sendAction(command.substring(StringTable.get(31144).length()),
                        true, true, false);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31144).length()),
                        true, false, true);
            }
        } else if (lower.startsWith(StringTable.get(31159))) {
            if (host != null) {
                host.sendAction(command.substring(StringTable.get(31159).length()),
                        true, true, true);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31159).length()),
                        true, true, true);
            }
        } else if (lower.startsWith(StringTable.get(31175))) {
            applet.insertIntoInput(command.substring(StringTable.get(31175).length()),
                    false, false, false);
        } else if (lower.startsWith(StringTable.get(31187))) {
            applet.insertIntoInput(command.substring(StringTable.get(31187).length()),
                    false, true, false);
        } else if (lower.startsWith(StringTable.get(31200))) {
            applet.insertIntoInput(command.substring(StringTable.get(31200).length()),
                    true, false, false);
        } else if (lower.startsWith(StringTable.get(31214))) {
            applet.insertIntoInput(command.substring(StringTable.get(31214).length()),
                    true, true, false);
        } else if (lower.equals(StringTable.get(31229))) {
            String title = browserPanel.describeTitle(true).replaceAll(
                    StringTable.get(31241), "");
            String visible = browserPanel.visibleText();

            // The visible text is shown only when it already appears in the title, after both have
            // the same pattern stripped.
            if (title.indexOf(visible.replaceAll(StringTable.get(31241), "")) >= 0) {
                applet.showMessageBox(StringTable.get(30822), new Date(
                        System.currentTimeMillis()).toString()
                        + StringTable.get(30830)
                        + applet.getMessage(62) + visible);
            }
        } else if (lower.equals(StringTable.get(31245))) {
            Vector msgs = applet.eventQueue;
            StringBuffer sb = new StringBuffer(20000);
            // eventQueue is read as flat triples of (time, tag, text). The middle element has two
            // leading characters and one trailing character removed, so it must be at least three
            // characters long.
            for (int i = 0; i < msgs.size(); i += 3) {
                String bbc = (String) msgs.elementAt(i + 1);
                sb.append(msgs.elementAt(i)).append(
                        applet.getMessage(24)).append(
                        bbc.substring(2, bbc.length() - 1)).append(
                        StringTable.get(2795)).append(
                        CommandFrame.stripMarkup((String) msgs.elementAt(i + 2))).append(
                        StringTable.get(30830));
            }
            String content = sb.toString();
            // The dump is shown in boxes of at most 15000 characters. For example, 32000
            // characters gives three boxes labelled 1 to 3 of 3. A length that is an exact
            // multiple reports one more total than the boxes shown.
            for (int i = 0; i < sb.length(); i += 15000) {
                int end = Math.min(i + 15000, sb.length());
                applet.showMessageBox(StringTable.get(31258)
                        + (i / 15000 + 1) + StringTable.get(2244)
                        + (sb.length() / 15000 + 1) + StringTable.get(2336),
                        new Date(System.currentTimeMillis()).toString()
                        + StringTable.get(30830)
                        + applet.getMessage(62) + content.substring(i, end));
            }
        } else if (lower.equals(StringTable.get(31290))) {
            String[] chunks = browserPanel.chunkText();
            for (int i = 0; i < chunks.length; ++i) {
                applet.showMessageBox(StringTable.get(31299)
                        + (i + 1) + StringTable.get(2244) + chunks.length
                        + StringTable.get(2336),
                        new Date(System.currentTimeMillis()).toString()
                        + StringTable.get(30830)
                        + applet.getMessage(62) + chunks[i]);
            }
        } else if (lower.startsWith(StringTable.get(31323))) {
            String[] parts = BrowserPanel.split(
                    command.substring(StringTable.get(31323).length()), ':', false);
            String title = StringTable.get(31338);
            String body = parts[0];
            // With a title separator the first part is the title; otherwise a fixed title is used.
            // '#' in the body becomes a line break.
            if ((parts.length > 1) && (parts[1] != null)) {
                title = parts[0];
                body = parts[1];
            }
            applet.showMessageBox(title, body.replace('#', '\n'));
        } else if (handleLocalCommand(applet, command,
                (host != null) ? host.currentText() : "", ownerFrame)) {
            // handled locally
        } else if (lower.equals(StringTable.get(31342))) {
            host.dispose();
        } else if (lower.equals(StringTable.get(31348))) {
            applet.showMessageBox(StringTable.get(28890), logBuffer.toString());
        } else if (lower.equals(StringTable.get(31357))) {
            browserPanel.writeWrapped(StringTable.get(31366));
        } else if (lower.equals(StringTable.get(27173))) {
            ownerFrame.dispose();
        } else if (lower.equals(StringTable.get(31412))) {
            browserPanel.toggleBlink(true);
        } else if (lower.equals(StringTable.get(31420))) {
            running2 = !running2;
        } else if (lower.equals(StringTable.get(31429))) {
            // Prints averages over the pings counted since the last report, then resets both
            // counters so the next report starts fresh.
            browserPanel.write(StringTable.get(31439)
                    + (bytesReceived / retryCount) / 1e6f
                    + StringTable.get(31460)
                    + (lastPingTime) / 1e6f
                    + StringTable.get(31472) + retryCount
                    + StringTable.get(2336));
            retryCount = 0;
            bytesReceived = 0L;
        } else if (lower.equals(StringTable.get(31486))) {
            browserPanel.toggleBlink(false);
        } else if (lower.equals(StringTable.get(31492))) {
            browserPanel.writeWrapped(applet.getMessage(49) + browserPanel.getLineHeight());
        } else if (lower.startsWith(StringTable.get(31505))) {
            try {
                int v = Integer.parseInt(lower.substring(lower.indexOf(StringTable.get(3361)) + 1, lower.length()));
                // Values outside 0 to 25, or unparsable ones, are ignored. The current height is
                // printed either way.
                if ((v <= 25) && (v >= 0)) {
                    browserPanel.setLineHeight(v);
                }
            } catch (Exception ignored) {
            }
            browserPanel.writeWrapped(applet.getMessage(49) + browserPanel.getLineHeight());
        } else if (lower.startsWith(StringTable.get(31519))) {
            try {
                String token = command.substring(command.indexOf(StringTable.get(3361)) + 1, command.length()).trim();
                if ((token.length() > 0) && (host != null)) {
                    host.setStatus(token);
                }
            } catch (Exception ignored) {
            }
        } else if (lower.startsWith(StringTable.get(31530))) {
            try {
                if (ownerFrame instanceof MainWindow) {
                    MainWindow main = (MainWindow) ownerFrame;
                    String items = command.substring(command.indexOf(StringTable.get(3361)) + 1, command.length()).trim();
                    if (items.length() > 0) {
                        StringTokenizer tok = new StringTokenizer(items, StringTable.get(31549));
                        while (tok.hasMoreTokens()) {
                            main.addItem(tok.nextToken());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (lower.startsWith(StringTable.get(31551))) {
            try {
                if (ownerFrame instanceof MainWindow) {
                    MainWindow main = (MainWindow) ownerFrame;
                    String token = command.substring(command.indexOf(StringTable.get(3361)) + 1, command.length()).trim();
                    if ((token.length() > 0) && (main != null)) {
                        Component comp = main.findComponent(token);
                        if (comp instanceof Checkbox) {
                            Checkbox cb = (Checkbox) comp;
                            cb.setState(!cb.getState());
                            main.refreshCheckbox(cb);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (lower.startsWith(StringTable.get(31568))
                || lower.startsWith(StringTable.get(31574))) {
            if (ownerFrame instanceof ChatWindow) {
                // The fixed offset 5 assumes both prefixes are five characters long.
                String arg = command.substring(5).trim();
                if (lower.startsWith(StringTable.get(31568))) {
                    ((ChatWindow) ownerFrame).addNameList(arg);
                } else {
                    ((ChatWindow) ownerFrame).removeNameList(arg);
                }
            } else {
                browserPanel.writeWrapped(applet.getMessage(26));
            }
        } else if (lower.startsWith(StringTable.get(10317))) {
            String code = command.substring(command.indexOf(StringTable.get(3361)) + 1, command.length()).trim();
            if ((applet != null) && (host != null) && (code.length() > 0)) {
                runScript(applet, host, code, null, null);
            }
        } else if (lower.startsWith(StringTable.get(31580))) {
            applet.retryWith(lower.substring(StringTable.get(31580).length()));
        } else if (lower.startsWith(StringTable.get(31596))
                || lower.startsWith(StringTable.get(31600))
                || lower.startsWith(StringTable.get(31608))) {
            String sub;
            if (lower.startsWith(StringTable.get(31600))) {
                sub = command.substring(StringTable.get(31600).length()).trim();
            } else if (lower.startsWith(StringTable.get(31608))) {
                sub = command.substring(StringTable.get(31608).length()).trim();
            } else if (lower.startsWith(StringTable.get(31596))) {
                sub = command.substring(StringTable.get(31596).length()).trim();
            } else {
                sub = "";
            }
            // These prefixes succeed only if a host exists and accepts the subcommand; otherwise
            // the dispatcher reports the command as unhandled.
            if (!(host != null && host.handles(sub))) {
                return false;
            }
        } else if (lower.equalsIgnoreCase(StringTable.get(31620))) {
            applet.propertyListener.flush();
        } else if (lower.startsWith(StringTable.get(31637))) {
            String spec = lower.substring(StringTable.get(31637).length()).trim();
            // The spec is wrapped into tag form so the shared parameter parser can read it. Width
            // and height default to 100, and the popup is frozen unless the noFreeze parameter is
            // nonzero.
            Hashtable params = parseParams(StringTable.get(31652) + spec + StringTable.get(2834));
            int w = getIntParam(params, StringTable.get(2672), 100);
            int h = getIntParam(params, StringTable.get(20084), 100);
            int noFreeze = getIntParam(params, StringTable.get(31655), 0);
            String id = getStringParam(params, StringTable.get(27951), StringTable.get(453));
            String tipsource = browserPanel.getProperty(id);
            PopupLayer layout = browserPanel.getMenuModel();

            if ((layout != null) && (tipsource != null) && (browserPanel.canvas != null)) {
                Rectangle frame = browserPanel.canvas.getAnchorBounds();

                // With no anchor there is nothing to position against, so the command counts as
                // handled and echo recording is skipped.
                if (frame == null) {
                    return true;
                }
                if (layout instanceof ImageLayoutManager) {
                    Rectangle inset = browserPanel.canvas.getBounds();
                    Rectangle bounds = browserPanel.getBounds();

                    // For an image layout the anchor is converted into layer coordinates by
                    // removing the canvas and panel offsets.
                    frame.y -= inset.y + bounds.y;
                }
                BrowserPanel browser = new BrowserPanel(applet, 10000,
                        1000, false, false, false, browserPanel.getTooltip(),
                        browserPanel.getPrimaryHandler(), browserPanel.getMenuModel());

                browser.setOwnerFrameAndMain(
                        browserPanel.getParentFrame(), browserPanel.getToolHost());
                browser.renderMarkup(tipsource, true, false);
                browser.textColor = Color.red;
                if (noFreeze == 0) {
                    browser.freeze();
                }
                browser.changeSupport.addPropertyChangeListener(browserPanel);
                // The popup's identity hash is passed through setViewportHeight as a plain int.
                browserPanel.setViewportHeight(System.identityHashCode(browser));
                Dimension bounds = layout.getLayerSize();
                String normal = getStringParam(params, StringTable.get(31665), StringTable.get(31674));
                Rectangle target = PopupPositioner.position(frame, bounds, new Dimension(w, h),
                        false, normal);

                // A popup placed above its anchor is moved down by its own height plus the anchor
                // height. If it would then pass the bottom of the layer, it is moved back up by
                // its height plus the anchor height.
                if (target.y < frame.y) {
                    Rectangle alt = new Rectangle(target);

                    alt.y = alt.y + (h + frame.height);
                    target = alt;
                }
                if ((target.height + target.y) > bounds.height) {
                    target.y -= target.height + frame.height;
                }
                // A synthetic mouse-moved event, where 503 is MOUSE_MOVED, at (-1, -1) initialises
                // the new panel's hover state before it is shown.
                browser.mouseMoved(new MouseEvent(browserPanel, 503,
                        System.currentTimeMillis(), 0, -1, -1, 0, false));
                browser.setBounds(target);
                layout.addComponents(new Component[]{browser});
                browser.requestFocus();
                FocusDelegate focusing = null;

                if (ownerFrame instanceof ScriptFrame) {
                    focusing = ((ScriptFrame) ownerFrame).getFocusDelegate();
                }
                new PopupHandler(browser, layout, browserPanel, focusing);
            }
        } else if (lower.startsWith(StringTable.get(31679))) {
            applet.setMessageText(command, command.substring(StringTable.get(31679).length()).trim());
        } else if (applet.pluginsEnabled
                && isLocalCommand(applet, command)) {
            int space = command.indexOf(' ');
            // Arguments follow the first space and are split on a separator. With no space, a
            // single empty token is passed, so handlers always receive at least one element.
            String[] tokens = space < 0 ? new String[]{""}
                    : command.substring(space).trim().split(StringTable.get(2843));
            applet.runArgs(command, tokens, applet, ownerFrame);
        } else if (lower.trim().equalsIgnoreCase(StringTable.get(17933))) {
            String text = applet.getMessage(131);
            // Re-dispatches as a channel command built from the current channel and a stock
            // message, keeping the same flags. The inner call does its own echo recording.
            runCommandFlags(applet, host, ownerFrame, browserPanel,
                    StringTable.get(30572) + applet.currentChannel + StringTable.get(2843) + text, echo, silent, quiet, raw);
        } else if (applet.pluginsEnabled && isPluginCommand(applet, command)) {
            int equals = command.indexOf(StringTable.get(3361));
            String args = "";
            String[] tokens;

            // Only an '=' after position 0 introduces arguments, so a command that starts with '='
            // keeps its whole text as the name.
            if (equals > 0) {
                args = command.substring(equals + 1);
                tokens = args.split(StringTable.get(2843));
            } else {
                tokens = new String[]{""};
            }
            // A request id is passed to the plugin as one extra trailing token.
            if (requestId != null) {
                String[] copy = new String[tokens.length + 1];

                System.arraycopy(tokens, 0, copy, 0, tokens.length);
                copy[copy.length - 1] = StringTable.get(12754) + requestId;
                tokens = copy;
            }
            applet.runWithArgs(ownerFrame, raw, tokens,
                    ((equals > 0) ? command.substring(0, equals) : command).trim());
        } else if (StringTable.get(6713).equalsIgnoreCase(command)) {
            new UpdateTask().execute(applet);
            if (browserPanel != null) {
                browserPanel.write(StringTable.get(31685));
            }
        } else {
            return false;
        }
        // Only commands that reach here are recorded. Early returns, unhandled commands, and the
        // missing-anchor popup case are not recorded.
        if (echo && host != null) {
            host.recordCommand(command);
        }
        return true;
    }
}
