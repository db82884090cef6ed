/*
 * Implements a chat window that shows incoming text in a markup output panel and takes typed lines
 * from an input field, a name list and a set of buttons. Typed lines go from action or handleEvent
 * through submitDirect, which first offers them to ChatApplet's command routing and otherwise to
 * handleSubmit. handleSubmit trims and checks the line, applies local toggles or a name prefix,
 * records history and passes the result to client.sendInput. Incoming lines go through writeLine,
 * which splits off a sender part, marks the user's own id and banned words, and renders the
 * result. History, the recent-prefix ring, the lastCommand repeat guard and the node cache are
 * shared across these paths, and dispose drains pending modules before reporting the window
 * geometry to the client.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class CommandFrame extends AppFrame implements ActionListener,
        ImageConsumer, ActionContext, Scrollable, LayoutContainer, Closeable {

    /**
     * Main text view that writeLine, showResultText and clearDisplay work on; the constructor
     * places it in inputPanel, and a detail view may later sit in front of it at index 0.
     */
    public BrowserPanel output;
    /**
     * Stays null unless the constructor is asked for a banner; when present, fitWidth widens the
     * frame to its preferred width and writeLine repaints it on the doubling schedule.
     */
    public BrowserPanel banner;
    /**
     * The field's editable state doubles as a session flag: showResultText locks it, resetInput
     * unlocks it, and submitDirect, insertText and runCommand do nothing while it is locked.
     */
    private CommandField input;
    /**
     * Slot 0 is the name list, always built by the constructor. Slot 1 is the optional side panel
     * made by addExtraPanel and is null otherwise, which is what hasExtraPanel tests.
     */
    public DocumentContext[] panels;
    /**
     * action casts this to ChoiceBox to read the entry index, so any Choice given to setChoice
     * must be a ChoiceBox for firstButton to work.
     */
    public volatile Choice choice;
    public Block firstButton;
    public Block stopButton;
    public Block clearButton;
    public Block resetButton;
    public Block closeButton;
    /**
     * Built with an action command made of a command prefix plus the client's default channel, so
     * a click reaches actionPerformed with that text.
     */
    public Block channelButton;

    public Font smallFont;

    public Font boldFont;

    public Font titleFont;

    /**
     * This flag and joinMessageBox serve alert code 0, while alertSound and alertMessageBox serve
     * every other code; handleSubmit flips all four through local commands.
     */
    public boolean joinSound;

    public boolean joinMessageBox;

    public boolean alertSound;

    public boolean alertMessageBox;

    /**
     * handleSubmit keeps these two flags from being on together: toggling one always clears the
     * other.
     */
    public boolean commandMode;

    public boolean commandSwitch;

    /**
     * Passed to client.playSound whenever alert chooses the sound.
     */
    public static String defaultName = StringTable.get(1746);

    /**
     * Must be set by applyEmbedded before the first writeLine, because replaceAllWords reads its
     * length.
     */
    public String shortId;

    public String fullId;

    /**
     * Set only at the end of dispose and read back through isClosed.
     */
    public boolean closed;

    /**
     * Decides whether added components go on the frame itself or on contentPanel, and whether
     * getContentPanel and computeSize report mainPanel or the frame's own size.
     */
    private boolean embedded;

    /**
     * Starts true. A click in the output puts its text into the input field only while this is
     * false.
     */
    public boolean active;

    public ChatApplet client;

    public String appName;

    /**
     * Repeat guard: actionPerformed skips a command equal to this one. It is emptied after 15
     * seconds, by showResultText and by resetState.
     */
    private String lastCommand;

    /**
     * The last element is always the line being edited (a blank placeholder). recordHistory
     * overwrites it and appends a new blank, and historyTimes runs parallel, with -1 for the
     * placeholder.
     */
    Vector history;

    Vector historyTimes;

    /**
     * Exactly 11 slots, most recent first. rememberRecent moves entries to the front and Tab
     * cycles recentIndex from -1 (nothing chosen) up to 10.
     */
    private Vector recent;
    private int recentIndex;
    /**
     * 1 means the field shows the editing slot; the shown entry is always history.elementAt(size -
     * historyIndex).
     */
    int historyIndex;
    String pending;
    /**
     * Together with nextRefresh and maxUpdates this repaints on a doubling schedule. Starting from
     * count 0 and nextRefresh 1, the refresh fires on the 2nd, 3rd, 5th, 9th, 17th call and so on,
     * and stops once the count reaches 65536.
     */
    private int updateCount;
    private int nextRefresh;
    private final int maxUpdates;
    /**
     * promptColor becomes the accent for echoed lines, echoColor colors lines with either of two
     * special openings, and setPrompts mirrors all three into the output panel.
     */
    public String promptColor;
    public String sendColor;
    public String echoColor;
    public long createdTime;
    /**
     * Kept so removeDetail can rebuild the item buttons from the same lists after the theme gains
     * extra colors.
     */
    private Vector leftItems;
    private Vector rightItems;
    /**
     * cacheKeys records insertion order for cache; cacheNode uses it to pick the entry to evict
     * once more than 200 keys are held.
     */
    private Hashtable cache;
    private Vector cacheKeys;
    /**
     * Registered with ChatApplet.changeSupport and as a component listener in the constructor.
     * dispose removes it, and clearDisplay clears it.
     */
    public final WindowListener listener;
    private TextFormatter formatter;
    /**
     * Optional; when set, handleSubmit runs each accepted line through it after the completer
     * check and before any local command test.
     */
    private InputFilter filter;
    /**
     * Created on the first addSeen; ids are stored lowercased so lookups ignore case.
     */
    HashSet seen;
    /**
     * Starts at -1 so the first alert always passes the 5-second quiet check; it is updated only
     * when a sound or box is actually produced.
     */
    private long lastAlert;
    /**
     * Shared 2-second throttle for the stop, reset, clear and close buttons, checked by
     * allowAction.
     */
    private long lastAction;
    /**
     * -1 means no repeat guard is pending; otherwise the time the guarded command was sent.
     */
    private long lastCommandTime;

    /**
     * Per-slot queues handed to ChatApplet.addTimedEntry and pollTimedEntry through storeCached
     * and readInput; the slot argument picks the queue.
     */
    private Vector[] timedEntryTimes;

    private Vector[] timedEntryTexts;
    boolean dirty;
    private boolean menuKeysArmed;
    /**
     * Upper bound on a submitted line's length, 4096 unless setBufferLimit changes it; longer
     * lines are written back into the field instead of being sent.
     */
    private int maxLength;
    /**
     * Packed as x + (y << 16) and compared in dispose to spot a moved window; for example a
     * position of 30, 40 packs to 30 + 40 * 65536 = 2621470. savedSize packs width and height the
     * same way.
     */
    public int savedPos;
    private int savedSize;
    private int savedAnimationSteps;
    /**
     * The frame holds contentPanel, which holds rootPanel. mainPanel joins rootPanel only when
     * applyEmbedded runs standalone. mainPanel carries the banner, centerPanel, bottomPanel and
     * the input field, and centerPanel carries inputPanel (detail view plus output) and
     * resultPanel.
     */
    private Panel rootPanel;
    private Panel contentPanel;
    private Panel mainPanel;
    private Panel centerPanel;
    Panel inputPanel;
    /**
     * Holds either the single back button from showResultText or the three children left, spacer
     * and right from setItems. setItems reuses them only when exactly three are present.
     */
    private SplitPanel resultPanel;
    private Panel bottomPanel;
    public Panel choicePanel;
    public Container rightPanel;
    public Panel dataPanel;
    public Panel buttonRow;
    public Panel buttonGrid;
    /**
     * Applied with an image once by applyEmbedded when standalone, then set to null so that
     * happens only once.
     */
    public String initialBackground;
    private WrapLayout inputLayout;
    /**
     * When present it sits at index 0 of inputPanel, ahead of the output; showDetail replaces it
     * and clearDisplay removes it.
     */
    private NodePanel detailView;
    /**
     * Created on demand by showDetail, addDetail, removeDetail and setItems, and set back to null
     * by clearDisplay.
     */
    private StyleTheme theme;
    /**
     * Created last in the constructor, so it stays null if an earlier step there throws.
     */
    private Suggester completer;
    /**
     * Exists together with extraButton and panels[1]; all three are set by addExtraPanel and
     * cleared by removeExtraPanel.
     */
    private Panel extraPanel;
    public Button extraButton;
    public boolean exitFlag;
    /**
     * Non-module entries from addPending; flushPending empties this and the modules table, which
     * is keyed by module name.
     */
    private Vector pendingMessages;
    private Hashtable modules;
    /**
     * True means dispose reports the window geometry. showResultText sets it false so dispose
     * sends the -4096 marker instead, and resetInput sets it true again.
     */
    public boolean saveState;

    /**
     * Must be set by whoever starts production; imageComplete removes this frame as consumer and
     * clears it.
     */
    public ImageProducer imageProducer;

    /**
     * Filled row-major by setPixels using pixelWidth as the row length; decodeLong uses it only
     * when it holds exactly eight bytes.
     */
    private byte[] pixels;

    private int pixelWidth;

    /**
     * Replaced during the right-hand loop of setItems and used as the previous selection on the
     * next call.
     */
    private Vector selectedItems;

    private boolean shown;
    /**
     * Set by setGlobalTitle and setGlobalStatus, which push the new value into every open
     * CommandFrame through refreshHint.
     */
    public static String defaultHint;
    public static String namesHint;

    /**
     * Stores the three color codes, copies them to the output panel, and sets the output's text
     * color from the prompt code through BrowserPanel.colorByCode.
     */
    public void setPrompts(String prompt, String send, String echo) {
        promptColor = prompt;
        sendColor = send;
        echoColor = echo;
        this.output.promptColor = prompt;
        this.output.sendColor = send;
        this.output.echoColor = echo;
        this.output.textColor = BrowserPanel.colorByCode(prompt);
    }

    /**
     * Walks left from index over letters and digits and returns the position of the first other
     * character, or -1 if the start is reached. For "ab cd" and index 4 it passes 'd' and 'c' and
     * returns 2; an index past the end returns -1 at once.
     */
    public static int scanWordStart(String text, int index) {
        if (index >= text.length())
            return -1;
        int pos = index;
        while (pos >= 0) {
            char c = text.charAt(pos);
            if (!Character.isLetter(c) && !Character.isDigit(c))
                break;
            pos--;
        }
        return pos;
    }

    /**
     * Matches candidates by case-insensitive prefix. One match gives that candidate plus a space;
     * several give their longest shared prefix in lower case; none give the word unchanged. For
     * "jo" with "John" and "Joan", the first yields "John ", and the second cuts it through
     * "john", "joh" to "jo".
     */
    public static String completeWord(String word, String[] candidates) {
        if (word.length() <= 0)
            return word;
        boolean first = true;
        String result = word;
        String lowerWord = word.toLowerCase();
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].toLowerCase().startsWith(lowerWord)) {
                String match = candidates[i];
                if (first) {
                    result = match + ' ';
                    first = false;
                } else {
                    // Shorten to the prefix shared with this match.
                    result = result.toLowerCase();
                    String matchLower = match.toLowerCase();
                    int resultLength = result.length();
                    int matchLength = matchLower.length();
                    if (resultLength > matchLength) {
                        result = result.substring(0, matchLength);
                        resultLength = matchLength;
                    } else
                        matchLower = matchLower.substring(0, resultLength);
                    while (!matchLower.equals(result)) {
                        resultLength--;
                        matchLower = matchLower.substring(0, resultLength);
                        result = result.substring(0, resultLength);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first occurrence of sub at or after from that BrowserPanel.isEscaped does not
     * report as escaped, or -1.
     */
    private static int indexOfUnquoted(String str, String sub, int from) {
        int pos = str.indexOf(sub, from);
        for (; pos >= 0 && BrowserPanel.isEscaped(str, pos); pos = str.indexOf(
                sub, pos + 1))
            ;
        return pos;
    }

    /**
     * Spans run from an unescaped opener marker to the next terminator or the next opener,
     * whichever comes first, or to the end of the string. The span containing offset, both ends
     * inclusive, is returned as {start, end}. With openers at 3 and 10 and a terminator at 7,
     * offset 5 gives {3, 7}, while offset 8 gives null because the next opener lies past it.
     */
    private static int[] findBracketSpan(String str, int offset) {
        int start = indexOfUnquoted(str, StringTable.get(6422), 0);
        int pos;
        for (; start >= 0; start = indexOfUnquoted(str, StringTable.get(6422), pos + 1)) {
            if (offset < start)
                break;
            int terminator = indexOfUnquoted(str, StringTable.get(7752), start + 1);
            int nextBracket = indexOfUnquoted(str, StringTable.get(6422), start + 1);
            pos = str.length();
            if (terminator >= 0)
                pos = terminator;
            if (nextBracket >= 0 && nextBracket < pos)
                pos = nextBracket;
            if (start <= offset && pos >= offset) {
                return new int[] { start, pos };
            }
        }
        return null;
    }

    /**
     * Drops every character inside a markup span, turns '#' into a space (handleSubmit stores
     * newlines as '#'), drops '_', and passes the result through BrowserPanel.wrapText. The span
     * search starts again from the string's start at each index.
     */
    public static String stripMarkup(String str) {
        StringBuffer sb = new StringBuffer(str.length());

        for (int i = 0; i < str.length(); i++) {
            int[] span = findBracketSpan(str, i);
            if (span == null) {
                char c = str.charAt(i);
                if (c == '#')
                    c = ' ';
                if (c != '_')
                    sb.append(c);
            }
        }
        return BrowserPanel.wrapText(sb.toString());
    }

    public String getId() {
        return this.appName;
    }

    /**
     * True only for an in-range position holding ']' or an ASCII capital letter.
     */
    private final boolean isTagStart(String str, int pos) {
        return pos >= 0
                && pos < str.length()
                && (str.charAt(pos) == ']' || str.charAt(pos) >= 'A'
                        && str.charAt(pos) <= 'Z');
    }

    /**
     * Walks left from pos over unescaped spaces, commas, periods and colons; an escaped one also
     * skips the character before it. An unescaped '_' or a '§' or '°' directly after a tag start
     * gives true. A span containing the 2832 marker, an escaped '§' or '°', any other character,
     * or the string start gives false; otherwise the walk jumps to the span start and goes on.
     */
    private final boolean isAfterSeparator(String str, int pos) {
        while (--pos >= 0) {
            boolean escaped = BrowserPanel.isEscaped(str, pos);
            switch (str.charAt(pos)) {
                case ' ':
                case ',':
                case '.':
                case ':':
                    if (escaped)
                        pos--;
                    break;
                case '_':
                    if (escaped)
                        break;
                    return true;
                case '§':
                case '°':
                    if (escaped)
                        return false;
                    int[] span = findBracketSpan(str, pos);
                    if (span == null)
                        return false;
                    if (isTagStart(str, pos - 1))
                        return true;
                    int markerPos = indexOfUnquoted(str, StringTable.get(2832), span[0]);
                    if (markerPos >= 0 && markerPos < span[1])
                        return false;
                    pos = span[0];
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * The 5-second window runs from the last alert that was produced, not from the last call, so
     * suppressed calls never extend it. The message box text is resource 17 or 20 from the client,
     * with message put in place of a placeholder.
     */
    public void alert(int code, String message) {
        long currentTime = System.currentTimeMillis();
        if (this.lastAlert < currentTime - 5000L) {
            // Code 0 (a name added to the user list) uses the join settings, and any other code
            // the alert settings. The sound takes priority over the message box.
            boolean playSound = code == 0 ? this.joinSound : this.alertSound;
            boolean showBox = code == 0 ? this.joinMessageBox : this.alertMessageBox;
            int resourceId = code == 0 ? 17 : 20;
            if (playSound) {
                try {
                    this.lastAlert = currentTime;
                    ChatApplet.appendLog(StringTable.get(12860));
                    this.client.playSound(defaultName);
                } catch (Exception e) {
                    ChatApplet.appendLog(e.toString());
                }
            } else if (showBox) {
                this.lastAlert = currentTime;
                ChatApplet.appendLog(StringTable.get(12866));
                this.client.showMessageBox(this.appName, BrowserPanel
                        .replaceAll(this.client.getString(resourceId),
                                StringTable.get(4707), message));
            }
        }
    }

    /**
     * Plain line with no prefix or suffix, not echoed, with a timestamp.
     */
    public void writeText(String text) {
        writeLine(text, "", "", false, true, false);
    }

    /**
     * Runs fitWidth first so the frame is wide enough for the banner before rendering. It then
     * picks colors, splits off a sender part, marks the user's own id and banned words in the
     * body, wraps everything in color markup, and hands it to the output with prefix and suffix.
     */
    public void writeLine(String message, String prefix, String suffix,
            boolean echo, boolean addTimestamp, boolean strict) {
        fitWidth();
        // Each time the count doubles, nudge the extra button and banner to repaint.
        if (this.updateCount < this.maxUpdates && this.updateCount++ >= this.nextRefresh) {
            if (this.extraButton != null) {
                Button btn = this.extraButton;
                btn.setLabel(btn.getLabel());
                this.extraButton.repaint();
            }
            if (this.banner != null)
                this.banner.repaint();
            // Shifting is bounded by the maxUpdates cap on updateCount, so nextRefresh cannot reach
            // overflow before the cap stops this branch.
            this.nextRefresh <<= 1;
        }
        // Both colors start from the same default code. Echoed lines take the prompt color as
        // accent, and lines with either special opening use the echo color for both.
        String accentColor = StringTable.get(12748);
        String textColor = StringTable.get(12748);
        try {
            if (echo)
                accentColor = this.promptColor;
            if (message.startsWith(StringTable.get(12750))) {
                accentColor = this.echoColor;
                textColor = this.echoColor;
            }
            if (message.startsWith(StringTable.get(2832))) {
                textColor = this.echoColor;
                accentColor = this.echoColor;
            }
        } catch (Exception e) {
        }

        String sourceName = "";

        // Finds the sender separator, passing over separators whose preceding chunk contains the
        // 12754 marker; the guard caps this at 100 steps for long lines.
        int separatorPos = message.indexOf(StringTable.get(2843));
        int guard = 100;
        int prevPos = 0;
        while (separatorPos > -1
                && message.substring(prevPos, separatorPos).contains(
                        StringTable.get(12754)) && guard-- > 0) {
            prevPos = separatorPos;
            separatorPos = message.indexOf(StringTable.get(2843), separatorPos + 1);
        }

        // Lines opening with the 2832 marker keep no sender part. A separator at 0 is just
        // removed. With no separator and a non-prompt accent, the text up to and including the
        // first 3361 occurrence becomes the sender. Otherwise the sender runs through the
        // separator.
        if (!message.startsWith(StringTable.get(2832))) {
            if (separatorPos == 0) {
                message = message.substring(StringTable.get(2843).length());
            } else if (separatorPos == -1
                    && !accentColor.equals(this.promptColor)) {
                if (!message.startsWith(StringTable.get(2832))
                        && message.indexOf(StringTable.get(3361)) != -1) {
                    sourceName = message.substring(0,
                            message.indexOf(StringTable.get(3361)) + StringTable.get(3361).length());
                    message = message.substring(message
                            .indexOf(StringTable.get(3361)) + StringTable.get(3361).length());
                }
            } else {
                sourceName = message.substring(0, separatorPos + StringTable.get(2843).length());
                message = message.substring(separatorPos + StringTable.get(2843).length());
            }
        }

        // Marks occurrences of shortId; fullId only tells replaceAllWords how far a match reaches.
        // Each banned word is then marked in the same way.
        String line = replaceAllWords(message, this.shortId, this.fullId);
        Vector bannedWords = this.client != null ? this.client.getBannedList()
                : null;

        if (bannedWords != null) {
            for (int i = 0; i < bannedWords.size(); i++)
                line = replaceWord(line,
                        (String) bannedWords.elementAt(i));
        }
        // The sender is drawn in the accent color and the body in the text color; each color is
        // opened by the same opener marker.
        line = StringTable.get(6422) + accentColor + StringTable.get(12759)
                + sourceName + StringTable.get(6422) + textColor
                + StringTable.get(12762) + line;

        // Auto wrap and the extra prefix and suffix markers are switched on only when the caller
        // gave a prefix or suffix, and the default style is applied only when it gave neither.
        boolean hasExtra = prefix.length() + suffix.length() > 0;

        boolean applyDefaultStyle = !hasExtra;

        this.output.setAutoWrap(hasExtra);
        this.output.setPrefixSuffix(hasExtra ? StringTable.get(12765) : null, hasExtra ? StringTable.get(12831) : null);
        this.output
                .renderMarkup(prefix + line + suffix, addTimestamp, applyDefaultStyle);
    }

    /**
     * Passing the same word as old and new value marks each occurrence without changing its text.
     */
    private final String replaceWord(String str, String word) {
        return replaceAllWords(str, word, word);
    }

    /**
     * Wraps each whole-word, case-insensitive occurrence of oldValue in marker strings; the text
     * itself is never replaced, and newValue only sets how far past the start a match reaches.
     * Values of one character or less leave input unchanged. A match at index 0 is always taken;
     * elsewhere it needs a non-alphanumeric character before it (or the special span case), no
     * separator run before it per isAfterSeparator, and no escape.
     */
    private final String replaceAllWords(String input, String oldValue,
            String newValue) {
        if (oldValue.length() > 1) {
            String oldLower = oldValue.toLowerCase();
            String newLower = newValue.toLowerCase();

            // The search runs on a fresh lowercase copy each time because input grows with every
            // inserted marker; i is moved past the inserted text so a match is never marked twice.
            for (int i = input.toLowerCase().indexOf(oldLower); i != -1; i = input
                    .toLowerCase().indexOf(oldLower, i + 1)) {
                int[] range = findBracketSpan(input, i);

                if (i == 0
                        || (!Character.isLetterOrDigit(input.charAt(i - 1))
                                || range != null
                                && i - 4 == range[0]
                                && input.charAt(i - 2) == '_')
                        && !isAfterSeparator(input, range == null ? i : range[0])
                        && !BrowserPanel.isEscaped(input, i)) {
                    String copy;
                    // Inside a markup span the opening marker goes before the span and scanning
                    // resumes after its end, so the span is treated as one unit.
                    if (range != null) {
                        copy = input;
                        input = BrowserPanel.insertAt(copy, StringTable.get(3555), range[0]);
                        i = range[1] + StringTable.get(3555).length() + StringTable.get(7752).length();
                    } else {
                        copy = input;
                        input = BrowserPanel.insertAt(copy, StringTable.get(3555), i);
                        i += StringTable.get(3555).length();
                        // If the text at i spells newValue, the match ends after it; otherwise it
                        // ends at the first non-alphanumeric character. For "hi bob!" with "bob"
                        // as both values, the opening marker goes at 3 and the closing one before
                        // '!'.
                        int end = i + newLower.length();
                        if (end > input.length()
                                || !input.substring(i, end).toLowerCase()
                                        .equals(newLower)) {
                            char c;

                            for (c = input.charAt(i++); Character
                                    .isLetterOrDigit(c)
                                    && i < input.length(); c = input
                                    .charAt(i++))
                                ;
                            if (!Character.isLetterOrDigit(c))
                                i--;
                        } else {
                            i += newLower.length();
                        }
                    }
                    // The closing marker is the 8531 string when the next character is '_' and the
                    // 3555 string otherwise.
                    if (i > 0 && i < input.length()) {
                        copy = input;
                        input = BrowserPanel
                                .insertAt(copy,
                                        copy.charAt(i) == '_' ? StringTable.get(8531)
                                                : StringTable.get(3555), i);
                    }
                }
            }
        }
        return input;
    }

    public String getLabelText() {
        return this.appName;
    }

    public boolean isInputEditable() {
        return this.input.isEditable();
    }

    /**
     * Locks the input grey with message in it, clears the repeat guard and turns off geometry
     * saving for dispose. A module counts as outstanding unless it is persistent or carries the
     * name 12738. The result is true when no pending messages and no outstanding modules remain;
     * only then does the back button's ReplyAction get no frame. When the frame is hidden the
     * output shows the name instead of a button.
     */
    public boolean showResultText(String message) {
        this.input.setEditable(false);
        this.input.setBackground(Color.lightGray);
        this.input.setText(message);
        this.lastCommand = "";
        this.completer.check();
        this.saveState = false;
        this.client.propertyListener.flush();
        int pendingCount = this.modules.size();
        for (ChatModule module : (Collection<ChatModule>) this.modules.values()) {
            if (module.isPersistent()
                    || StringTable.get(12738).equals(module.getName()))
                pendingCount--;
        }
        boolean isEmpty = this.pendingMessages.size() + pendingCount == 0;

        if (isVisible()) {
            Block backButton = new Block(this.client,
                    this.client.getString(118));

            Dimension buttonSize = new Dimension(150, 40);
            Block.prepare(backButton);
            backButton.setFont(BrowserPanel.makeFont(false, false, 18));

            Panel buttonHolder = new HolderPanel(buttonSize);
            buttonHolder.setLayout(new GridLayout());
            backButton.setAction(new ReplyAction(this.client, this.appName,
                    isEmpty ? null : this, null));

            buttonHolder.add(backButton);

            // inputPanel holds more than one component only when a detail view sits at index 0; it
            // is removed so the back button stands alone.
            if (this.inputPanel.countComponents() > 1)
                this.inputPanel.remove(0);
            this.resultPanel.removeAll();

            this.resultPanel.add(buttonHolder);
        } else {
            this.output.showMessage(this.appName);
        }
        ChatApplet.refreshLayout(this);
        return isEmpty;
    }

    /**
     * Does nothing without a client; otherwise hands this frame to client.releaseComponent.
     */
    public void requestFocusLater() {
        if (this.client != null)
            this.client.releaseComponent(this);
    }

    public void focusInput() {
        if (this.input != null)
            this.input.requestFocus();
    }

    /**
     * Ends the locked state from showResultText: the display is cleared first, and the field text
     * is erased only if it was locked, so a draft typed in an editable field survives.
     */
    public void resetInput() {
        clearDisplay();
        if (!this.input.isEditable())
            this.input.setText("");
        this.input.setEditable(true);
        this.input.setBackground(Color.white);
        this.saveState = true;
        updateTitle();
    }

    /**
     * Removes the entry keyed by text from the chosen panel; an empty slot is skipped.
     */
    public void setPanelText(String text, int panelIndex) {
        if (this.panels[panelIndex] != null)
            this.panels[panelIndex].removeKey(text);
    }

    public void clearPanel(int panelIndex) {
        if (this.panels[panelIndex] != null)
            this.panels[panelIndex].clear();
    }

    /**
     * Only the first item equal to name gets the icon; nothing happens when the slot or the image
     * is null.
     */
    public void setPanelImageRange(String name, ImageHolder image,
            Integer rangeStart, int panelIndex, Integer rangeEnd) {
        if (this.panels[panelIndex] != null && image != null) {
            for (int i = 0; i < this.panels[panelIndex].itemCount(); i++) {
                if (this.panels[panelIndex].itemAt(i).equals(name)) {
                    this.panels[panelIndex].setIcon(i, image, rangeStart,
                            rangeEnd);
                    return;
                }
            }
        }
    }

    public void setPanelImage(String name, ImageHolder image, int panelIndex) {
        if (this.panels[panelIndex] != null && image != null) {
            for (int i = 0; i < this.panels[panelIndex].itemCount(); i++) {
                if (this.panels[panelIndex].itemAt(i).equals(name)) {
                    this.panels[panelIndex].setImage(i, image);
                    return;
                }
            }
        }
    }

    /**
     * Sets the hidden state of the first item equal to name; unlike the image setters this needs
     * no image.
     */
    public void setPanelFlag(String name, boolean flag, int panelIndex) {
        if (this.panels[panelIndex] != null) {
            for (int i = 0; i < this.panels[panelIndex].itemCount(); i++) {
                if (this.panels[panelIndex].itemAt(i).equals(name)) {
                    this.panels[panelIndex].setHidden(i, flag);
                    return;
                }
            }
        }
    }

    /**
     * Only widens the frame, never narrows it, and keeps its height; after resizing it lays out
     * again and repaints the name list, banner and output canvases. It needs panels[0] to exist.
     */
    public void fitWidth() {
        if (this.banner != null) {
            Dimension frameSize = getSize();
            Dimension bannerPreferred = this.banner.getPreferredDimensions();
            if (frameSize.width < bannerPreferred.width) {
                frameSize.width = bannerPreferred.width;
                setSize(frameSize);
                doLayout();
                show();
                repaint();
                this.panels[0].repaint();
                this.banner.canvas.repaint();
                this.output.canvas.repaint();
            }
        }
    }

    public boolean submitWith(String input, boolean isRemoveText,
            boolean isAddToHistory) {
        return submitDirect(input, isRemoveText, isAddToHistory, null);
    }

    /**
     * ChatApplet.runCommandWithSuffix is tried first, and handleSubmit runs only if it reports the
     * line unhandled; isRemoveText becomes handleSubmit's isSpecial and isAddToHistory its
     * shouldRecord. A locked field rejects both paths.
     */
    public boolean submitDirect(String input, boolean isRemoveText,
            boolean isAddToHistory, String events) {
        if (isInputEditable()
                && (ChatApplet.runCommandWithSuffix(this.client, this,
                        this, this.output, input, isRemoveText, events) || handleSubmit(
                        input, isRemoveText, isAddToHistory)))
            return true;
        return false;
    }

    /**
     * Every event is first broadcast through changeSupport. A line from the input clears the field
     * and is trimmed and encoded before submitDirect; if nothing handles it, control falls through
     * the remaining checks to super.action. Button branches always report the event handled, even
     * when allowAction throttles the send.
     */
    @Override
    public boolean action(Event event, Object object) {
        ChatApplet.changeSupport.firePropertyChange(StringTable.get(8507), null, event);
        if (event.target == this.input) {
            // With Shift alone, Enter does not submit.
            if (isInputEditable() && event.modifiers != Event.SHIFT_MASK) {
                this.recentIndex = -1;
                this.input.setText("");
                String inputText = object.toString().trim();
                if (inputText.length() != 0
                        && submitDirect(
                                this.client.encodeSpecialChars(inputText),
                                true, false, StringTable.get(12685)))
                    return true;
            }
        } else if (event.target == this.closeButton) {
            if (allowAction()) {
                this.client.sendInput(this.appName, StringTable.get(12695));
                requestFocusLater();
            }
            return true;
        }
        if ((event.target == this.stopButton)
                || (event.target == this.resetButton)) {
            if (allowAction())
                this.client.sendInput(this.appName, event.target == this.resetButton ? StringTable.get(11127) : StringTable.get(12701));
            requestFocusLater();
            return true;
        }
        if (event.target == this.clearButton) {
            // The Ctrl and Shift modifiers choose between three different commands sent for the
            // same button.
            if (allowAction()) {
                if (event.controlDown())
                    this.client.sendInput(this.appName, StringTable.get(12717));
                else if (event.shiftDown())
                    this.client.sendInput(this.appName, StringTable.get(12727));
                else
                    this.client.sendInput(this.appName, StringTable.get(12465));
            }
            requestFocusLater();

            return true;
        }

        if (event.target == this.firstButton) {
            String selected = this.choice.getSelectedItem();
            int index = ((ChoiceBox) this.choice).getEntryIndex();
            if (!selected.startsWith(StringTable.get(12732))) {
                // Entries below lineGroupCount are sent with a command prefix. Later entries are sent
                // raw. Entries starting with the StringTable 12732 marker are ignored.
                if (index < this.client.lineGroupCount)
                    this.client.sendInput(this.appName, StringTable.get(12431)
                            + selected);
                else
                    this.client.sendInput(null, selected);
                requestFocusLater();
            }
            return true;
        }
        // Turned into an ActionEvent from panels[1] whose first character picks an alias in
        // actionPerformed, with the button label as the rest of the command.
        if (event.target == this.extraButton) {
            if (hasExtraPanel())
                actionPerformed(new ActionEvent(this.panels[1], 0, StringTable.get(12736)
                        + this.extraButton.getLabel()));
            return true;
        }
        return super.action(event, object);
    }

    /**
     * A press is allowed only if more than 2000 ms passed since the last allowed one; refused
     * presses do not reset the timer. With an allowed press at 10000, one at 11500 is refused and
     * one at 12001 passes.
     */
    private final boolean allowAction() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastAction > 2000L) {
            this.lastAction = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Returns true once a line is accepted, even if it was a local toggle that is not sent. A line
     * rejected by the completer resets history browsing and returns false.
     */
    public boolean handleSubmit(String text, boolean isSpecial,
            boolean shouldRecord) {
        boolean handled = false;
        this.output.setActive(true);
        // normalized keeps real newlines for history, while processed stores them as '#'; the swap
        // is one character for one, so the length check is unaffected.
        String processed = text.trim();
        String normalized = processed;
        processed = processed.replace('\n', '#');
        if (processed.length() > this.maxLength) {
            this.output.write(this.client.getString(69));
            this.input.setText(processed);
        } else {
            boolean skipEvents = false;
            // lowerCaseText is the lowercase line with the 8528 string replaced by the 3361
            // string; the local command comparisons use it.
            String lowerCaseText = BrowserPanel.replaceAll(
                    processed.toLowerCase(), StringTable.get(8528), StringTable.get(3361));

            if (this.completer.check(processed, shouldRecord, isSpecial)) {
                if (processed.length() == 0)
                    return false;

                if (this.filter != null) {
                    processed = this.filter.filter(processed, isSpecial,
                            shouldRecord);
                }
                // Only a line that is not being recorded and is longer than one character becomes
                // the repeat guard; others clear it.
                if ((!shouldRecord) && processed.length() > 1) {
                    this.lastCommand = lowerCaseText;
                } else {
                    this.lastCommand = "";
                }

                // Lines starting with StringTable 2244 toggle local flags. The four alert toggles
                // are echoed locally and never sent, while the mode toggles are still sent.
                if (processed.startsWith(StringTable.get(2244))) {
                    if (lowerCaseText.equals(StringTable.get(12493))) {
                        this.joinSound = (!this.joinSound);
                        writeText(this.joinSound ? StringTable.get(12499) : StringTable.get(12507));

                        skipEvents = true;
                    } else if (lowerCaseText.equals(StringTable.get(12516))) {
                        this.joinMessageBox = (!this.joinMessageBox);
                        writeText(this.joinMessageBox ? StringTable.get(12523) : StringTable.get(12538));

                        skipEvents = true;
                    } else if (lowerCaseText.equals(StringTable.get(12554))) {
                        this.alertSound = (!this.alertSound);
                        writeText(this.alertSound ? StringTable.get(12561) : StringTable.get(12577));
                        skipEvents = true;
                    } else if (lowerCaseText.equals(StringTable.get(12594))) {
                        this.alertMessageBox = (!this.alertMessageBox);
                        writeText(this.alertMessageBox ? StringTable.get(12602) : StringTable.get(12625));
                        skipEvents = true;
                    } else if (lowerCaseText.equals(StringTable.get(12649))
                            || lowerCaseText.equals(StringTable.get(12662))) {
                        this.commandMode = (!this.commandMode);
                        this.commandSwitch = false;

                        writeText(this.commandMode ? this.client.getString(50)
                                : this.client.getString(51));
                    } else if (lowerCaseText.equals(StringTable.get(12666))
                            || lowerCaseText.equals(StringTable.get(12681))) {
                        this.commandSwitch = (!this.commandSwitch);
                        this.commandMode = false;

                        writeText(this.commandSwitch ? this.client.getString(52)
                                : this.client.getString(51));
                    }
                } else {
                    String joinedNames = "";
                    String[] names = this.panels[0].getItems();
                    // When names are listed and not filtered, the message is prefixed with those
                    // names, joined by StringTable 853. The trailing joiner is cut off before the
                    // separator.
                    // A line already addressed (a private window's) keeps its own names.
                    if ((names.length != 0) && (!this.panels[0].isFiltered()) && !processed.startsWith(StringTable.get(8524))) {
                        for (int i = 0; i < names.length; i++) {
                            joinedNames = joinedNames + names[i] + StringTable.get(853);
                        }

                        processed = StringTable.get(8524)
                                + joinedNames.substring(0,
                                        joinedNames.length() - StringTable.get(853).length())
                                + StringTable.get(2843) + processed;
                    }
                }
                // History gets the line with its newlines, and only when isSpecial is set, which
                // the typed-line path sets through submitDirect's isRemoveText.
                if (isSpecial)
                    recordHistory(normalized);
                if (processed != null) {
                    if ((!skipEvents) && isInputEditable()) {
                        this.client.sendInput(this.appName, processed);
                    }
                }
                return true;
            }
            this.historyIndex = 1;
        }
        return handled;
    }

    /**
     * The first slot is dropped once the list holds more than 20, so it levels off at 21 elements:
     * 20 entries plus the placeholder. The entry is stored through client.decodeSpecialChars, the
     * reverse of the encoding action applies before submitting.
     */
    public void recordHistory(String entry) {
        if (this.history.size() > 20) {
            this.history.removeElementAt(0);
            this.historyTimes.removeElementAt(0);
        }
        this.history.setElementAt(
                this.client.decodeSpecialChars(entry),
                this.history.size() - 1);
        this.historyTimes.setElementAt(
                new Long(System.currentTimeMillis()),
                this.historyTimes.size() - 1);
        this.history.addElement("");
        this.historyTimes.addElement(new Long(-1L));
        this.historyIndex = 1;
    }

    /**
     * The first character of the command selects an action and the rest is its argument, so the
     * command must not be empty. Events whose source is not a panel or the output are rebuilt as
     * AWT Events and passed to action; this is how Block buttons with this frame as action reach
     * action, and how item buttons from createItem, whose source is the input, are submitted as
     * typed lines.
     */
    public void actionPerformed(ActionEvent event) {
        requestFocusLater();
        long currentTime = System.currentTimeMillis();
        // After 15 seconds without a command, lastCommand is forgotten so the same command may be
        // sent again.
        if (this.lastCommandTime > 0L
                && currentTime - this.lastCommandTime > 15000L) {
            this.lastCommandTime = -1L;
            this.lastCommand = "";
        }
        String actionCommand = event.getActionCommand();
        char firstChar = actionCommand.charAt(0);
        actionCommand = actionCommand.substring(1);
        if (event.getSource() == this.panels[1]) {
            // The alias table maps the first character to a command prefix; the remainder is
            // appended and sent only if it differs from the repeat guard.
            if (this.panels[1].aliases != null) {
                String resolved = (String) this.panels[1].aliases.get(""
                        + firstChar);
                if (resolved != null) {
                    resolved = resolved + actionCommand;
                    if (!this.lastCommand.equals(resolved)) {
                        this.lastCommand = resolved;
                        this.client.sendInput(this.appName, resolved);
                        this.lastCommandTime = currentTime;
                    }
                }
            }
        } else if (event.getSource() == this.panels[0]) {
            if ((firstChar == 'r') || (firstChar == 'R')
                    || (firstChar == 'm') || (firstChar == 'M')) {
                // With Shift, the argument goes into the input field instead of being sent.
                if ((event.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
                    runCommand(actionCommand);
                } else {
                    // The argument is sent with the 10322 prefix, plus the 12468 suffix when the
                    // client's options are enabled; ChatApplet.runCommandFlags gets the first
                    // chance and client.sendInput runs only if it declines.
                    actionCommand = StringTable.get(10322)
                            + actionCommand;
                    if (this.client.settings.options.enabled)
                        actionCommand = actionCommand + StringTable.get(12468);
                    if (!this.lastCommand.equals(actionCommand)) {
                        // Ctrl is passed through as the remove flag.
                        boolean remove = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                        if (!ChatApplet.runCommandFlags(this.client, this,
                                this, this.output, actionCommand,
                                false, false, false, remove)) {
                            this.client.sendInput(this.appName, actionCommand);
                        }
                        this.lastCommand = actionCommand;
                        this.lastCommandTime = currentTime;
                    }
                }
            } else if (firstChar == 'L') {
                submitWith(StringTable.get(12482) + actionCommand,
                        false, true);
                this.client.selectChannel(actionCommand);
            }
        } else if (event.getSource() == this.output) {
            if (!this.active)
                runCommand(event.getActionCommand().substring(StringTable.get(3361).length()));
        } else {
            Event awtEvent = new Event(event.getSource(), 0, event
                    .getActionCommand());
            awtEvent.modifiers = event.getModifiers();
            action(awtEvent, event.getActionCommand());
        }
    }

    /**
     * When isRegistered is set, non-empty text already in the field goes to history before the new
     * text is inserted.
     */
    public void insertText(String text, boolean isRegistered, boolean shouldPrepend,
            boolean keepPartial) {
        if (isInputEditable()) {
            if (isRegistered) {
                String existing = this.input.getText();
                if ((existing != null) && (!"".equals(existing))) {
                    recordHistory(existing);
                }
            }
            ChatApplet.insertTextIntoField(this.input, text, shouldPrepend, keepPartial);
        }
    }

    /**
     * Inserts text at the field without prepending or keeping a partial word; it does nothing
     * while the field is locked.
     */
    public void runCommand(String text) {
        if (isInputEditable())
            ChatApplet.insertTextIntoField(this.input, text, false, false);
    }

    /**
     * Moves text to slot 0 and shifts the entries before its old slot down by one. An unknown text
     * is treated as if found at slot 10, so the oldest entry drops off. With "c" at slot 2, slots
     * 0 and 1 move to 1 and 2 and "c" goes to 0.
     */
    public void rememberRecent(String text) {
        int index = 10;
        for (int i = 0; i < 11; i++) {
            if (this.recent.elementAt(i).equals(text)) {
                index = i;
                break;
            }
        }
        for (int i = index; i > 0; i--)
            this.recent.setElementAt(this.recent.elementAt(i - 1), i);
        this.recent.setElementAt(text, 0);
        this.recentIndex = -1;
    }

    /**
     * Stores text in the timed queue for slot through ChatApplet.addTimedEntry; readInput polls
     * the same queue with a minimum age.
     */
    public void storeCached(String text, int slot) {
        ChatApplet.addTimedEntry(this.timedEntryTexts, this.timedEntryTimes, text, slot);
    }

    public String readInput(int slot, long minAge) {
        return ChatApplet.pollTimedEntry(this.timedEntryTexts, this.timedEntryTimes, slot, minAge);
    }

    @Override
    public void processEvent(AWTEvent event) {
        // The window-closing event is rerouted through handleEvent so it reaches the dispose
        // branch.
        if ((event.getSource() == this)
                && ((event instanceof WindowEvent))
                && (event.getID() == WindowEvent.WINDOW_CLOSING)) {
            handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
        } else {
            super.processEvent(event);
        }
    }

    /**
     * Order matters: the broadcast comes first, then the client's menu keys, then history keys.
     * Only a consumed menu key or history key returns early, and every other path ends in
     * super.handleEvent.
     */
    @Override
    public boolean handleEvent(Event event) {
        ChatApplet.changeSupport
                .firePropertyChange(StringTable.get(8507), null, event);
        // KEY_ACTION_RELEASE re-arms client key handling after a key the client consumed on its
        // previous event.
        if (event.id == Event.KEY_ACTION_RELEASE)
            this.menuKeysArmed = true;
        if ((this.menuKeysArmed)
                && (this.client.handleMenuAction(this, event.id, event.key,
                        event.modifiers))) {
            this.menuKeysArmed = false;
            return true;
        }
        if (event.id == Event.KEY_ACTION && handleHistoryKey(event))
            return true;
        if ((event.id == Event.KEY_RELEASE && (event.target == this.input && event.key == Event.ENTER)))
            action(event, this.input.getText());
        if (event.id == Event.KEY_PRESS && event.target == this.input) {
            if (event.key == Event.ENTER) {
                action(event, this.input.getText());
            } else {
                if ((event.key == Event.TAB) || (event.key == Event.ESCAPE)) {
                    // Tab cycles through recent prefixes; Shift+Tab or Escape completes the word.
                    if (!event.shiftDown() && event.key == Event.TAB) {
                        String match;
                        // Steps recentIndex forward, or backward with Ctrl, wrapping between -1
                        // and 10 and passing empty slots. With only slots 0 and 1 filled, Tab from
                        // 1 goes through the empty slots 2 to 10 and lands on -1, giving an empty
                        // prefix.
                        do {
                            if (event.controlDown()) {
                                this.recentIndex -= 1;
                                if (this.recentIndex < -1)
                                    this.recentIndex = 10;
                            } else {
                                this.recentIndex += 1;
                                if (this.recentIndex > 10)
                                    this.recentIndex = -1;
                            }
                            match = this.recentIndex >= 0 ? (String) this.recent
                                    .elementAt(this.recentIndex)
                                    : "";
                        } while (match.equals("") && (this.recentIndex >= 0));
                        String current = this.input.getText().toLowerCase();
                        // When the text opens with one of three command prefixes, everything
                        // before the first 2843 separator is replaced by the chosen prefix;
                        // otherwise the prefix is put in front of the whole text.
                        if ((current.startsWith(StringTable.get(12462)))
                                || (current.startsWith(StringTable.get(12465)))
                                || (current.startsWith(StringTable.get(2832)))) {
                            int index = current.indexOf(StringTable.get(2843));
                            if (index != -1) {
                                this.input.setText(match
                                        + this.input.getText().substring(
                                                index + 1));
                            } else {
                                this.input.setText(match);
                            }
                        } else {
                            this.input.setText(match + this.input.getText());
                        }
                        this.input.setCaretPosition(this.input.getText()
                                .length());
                        return true;
                    }
                    String[] completions = this.panels[0]
                            .getCompletions();
                    completeInField(this.input, completions);
                    return true;
                }
                // Key code 1 with Ctrl (Ctrl+A) selects the whole field.
                if ((event.key == 1) && (event.controlDown())) {
                    this.input.selectAll();
                    return true;
                }
            }
        } else if ((event.id != Event.WINDOW_MOVED) && (event.id != Event.WINDOW_DEICONIFY) && (event.id != Event.WINDOW_EXPOSE)
                && (event.id != Event.GOT_FOCUS)) {
            if (event.id == Event.LOST_FOCUS) {
                this.output.markDisposed();
            } else if ((event.id == Event.KEY_RELEASE)
                    && (event.target == this.choice)
                    && (event.key == Event.TAB)) {
                requestFocusLater();
            } else if (event.id == Event.WINDOW_DESTROY) {
                dispose();
            }
        } else if ((event.target != this.choice)
                && (event.target != this.firstButton)
                && (event.target != this.stopButton)
                && (event.target != this.clearButton)
                && (event.target != this.closeButton)
                && (event.target != this.channelButton)
                && (event.target != this.resetButton)
                && (event.target != this.extraButton)
                && ((event.id != Event.GOT_FOCUS) || (event.target != this.input))) {
            requestFocusLater();
        }
        return super.handleEvent(event);
    }

    /**
     * Moving up from index 1 first saves the current text into the placeholder slot, so moving
     * back down restores the draft. With ["a", "b", ""], up shows "b" and then "a"; a third up is
     * refused because size is not greater than historyIndex.
     */
    public boolean handleHistoryKey(Event event) {
        if (event.target == this.input) {
            int size = this.history.size();
            KeyAwareTextArea keyTextArea = this.input instanceof KeyAwareTextArea ? (KeyAwareTextArea) this.input
                    : null;

            // The up and down keys browse history only with Ctrl, on a plain field, or when the
            // text area reports navigation.
            if (event.key == Event.UP
                    && (size > this.historyIndex)
                    && ((event.modifiers == Event.CTRL_MASK)
                            || (keyTextArea == null) || (keyTextArea
                            .isNavigating()))) {
                if (this.historyIndex == 1)
                    this.history.setElementAt(this.input.getText(), size - 1);
                this.historyIndex += 1;
                this.input.setText((String) this.history.elementAt(size
                        - this.historyIndex));
                return true;
            }
            if (event.key == Event.DOWN
                    && (this.historyIndex > 1)
                    && ((event.modifiers == Event.CTRL_MASK)
                            || (keyTextArea == null) || (keyTextArea
                            .isNavigating()))) {
                this.historyIndex -= 1;
                this.input.setText((String) this.history.elementAt(size
                        - this.historyIndex));
                return true;
            }
        }
        return false;
    }

    public boolean canClose() {
        return false;
    }

    /**
     * Only the text before the caret is completed. The text after it is kept, and the caret lands
     * right after the completion.
     */
    private static void completeInField(CommandField field, String[] candidates) {
        int caretPos = field.getCaretPosition();
        String fullText = field.getText();
        String beforeCaret = fullText.substring(0, caretPos);
        String afterCaret = fullText.substring(caretPos);
        String completed = completeInput(candidates, beforeCaret);
        field.setText(completed + afterCaret);
        field.setCaretPosition(completed.length());
    }

    /**
     * Within a pass the word start moves further left while the completion adds nothing, so
     * candidates containing spaces can match several words. For candidate "Alice" and input "hi
     * al", the first pass finds the space at 2, completes "al" to "Alice " and returns "hi Alice
     * ".
     */
    public static String completeInput(String[] candidates, String input) {
        if (input.length() > 0) {
            int wordStart = -1;

            String completed = "";
            // First pass splits on spaces, second on any non-alphanumeric character.
            for (int pass = 0; pass < 2; pass++) {
                int searchPos = input.length();

                do {
                    if (pass == 0)
                        searchPos = input.lastIndexOf(32, searchPos - 1);
                    else {
                        searchPos = scanWordStart(input, searchPos - 1);
                    }
                    if (searchPos < 0) {
                        searchPos = -1;
                    }
                    String wordPart = input.substring(searchPos + 1);

                    completed = completeWord(wordPart, candidates);
                } while ((searchPos > 0)
                        && (completed.length() == input.length() - searchPos
                                - 1));
                wordStart = searchPos;
                if (wordStart >= 0)
                    break;
            }
            String prefix = wordStart < 0 ? "" : input.substring(0,
                    wordStart + 1);
            input = prefix + completed;
        }
        return input;
    }

    /**
     * No color mode, background or banner.
     */
    public CommandFrame(String name, ChatApplet applet, int animationSteps,
            int width, int height, int posX, int posY) {
        this(name, applet, animationSteps, width, height, posX, posY, 0, null, false);
    }

    /**
     * All building happens inside one try block; a failure there is logged and leaves later fields
     * unset, but setUndecorated still runs. mainPanel is not attached to rootPanel here, so
     * nothing shows until applyEmbedded runs standalone.
     */
    public CommandFrame(String name, ChatApplet applet, int animationSteps,
            int width, int height, int posX, int posY, int colorMode,
            String backgroundName, boolean hasBanner) {
        this.joinSound = false;
        this.joinMessageBox = false;
        this.alertSound = false;
        this.alertMessageBox = false;
        this.commandMode = false;
        this.commandSwitch = false;

        this.closed = false;
        this.embedded = false;
        this.active = true;

        this.lastCommand = "";
        this.history = new Vector();
        this.historyTimes = new Vector();
        this.recent = new Vector(11);

        this.recentIndex = -1;
        this.historyIndex = 1;
        this.pending = "";
        this.updateCount = 0;
        this.nextRefresh = 1;
        this.maxUpdates = 65536;
        this.promptColor = StringTable.get(12413);
        this.sendColor = StringTable.get(12415);
        this.echoColor = StringTable.get(12417);

        this.createdTime = 0L;
        this.leftItems = null;
        this.rightItems = null;
        this.cache = new Hashtable();
        this.cacheKeys = new Vector();
        this.seen = null;

        this.lastAlert = -1L;
        this.lastAction = 0L;
        this.lastCommandTime = -1L;
        // Slot 2 of both arrays is deliberately null. The timed-entry helpers are given the texts
        // before the times.
        this.timedEntryTimes = new Vector[] { new Vector(), new Vector(), null,
                new Vector() };
        this.timedEntryTexts = new Vector[] { new Vector(), new Vector(), null,
                new Vector() };

        this.dirty = false;
        this.menuKeysArmed = true;
        this.maxLength = 4096;
        this.savedPos = -1;
        this.savedSize = -1;
        this.savedAnimationSteps = -1;

        this.theme = null;

        this.exitFlag = false;
        this.pendingMessages = new Vector();
        this.modules = new Hashtable();
        this.saveState = true;
        this.pixelWidth = -1;
        this.shown = false;

        this.panels = new DocumentContext[2];
        this.smallFont = new Font(StringTable.get(1535), Font.PLAIN, 12);

        this.boldFont = new Font(StringTable.get(1535), Font.BOLD, 12);

        this.titleFont = new Font(StringTable.get(1535), Font.PLAIN, 16);

        // Created before the try block, so the final listener exists even if building fails.
        this.listener = new WindowListener(applet, this);
        try {
            this.createdTime = System.currentTimeMillis();
            setLayout(new WrapLayout(WrapLayout.OVERLAY, 5, 20));
            this.contentPanel = new Panel();
            this.contentPanel.setLayout(new WrapLayout(WrapLayout.OVERLAY, 5, 20));
            this.rootPanel = new Panel();
            this.rootPanel.setLayout(new StackedBorderLayout());
            this.contentPanel.add(this.rootPanel);
            add(this.contentPanel);
            this.mainPanel = new Panel(new StackedBorderLayout());
            this.centerPanel = new Panel(new StackedBorderLayout());
            this.inputPanel = new Panel(this.inputLayout = new WrapLayout());
            this.resultPanel = new SplitPanel(new StackedBorderLayout());
            this.client = applet;
            this.appName = name;
            if (hasBanner) {
                this.banner = new BrowserPanel(this.client, 0, 0, true, true,
                        false, null, this, this);
                this.banner.setPreferredDimensions(468, 60);
                this.banner.clickable = true;
                this.mainPanel.add(StringTable.get(3062), this.banner);
            }
            Color initialColor = null;
            this.output = new BrowserPanel(this.client, 2000, 10000, false,
                    false, false, null, this, this);
            this.output.setBorderSideColor(Color.gray);
            this.output.setBorderSides(false, false, true, false);
            this.output.setOwnerFrame(this);
            this.output.canvas.setModel(this.client, false, false, 14);
            this.output.setDocumentPath(StringTable.get(12419));
            this.initialBackground = backgroundName;
            // The background is applied here by color without an image; applyEmbedded applies it
            // again with the loaded image.
            if (this.initialBackground != null)
                initialColor = this.output.applyColor(this.initialBackground, (ImageHolder) null,
                        colorMode);
            // updateFlags needs the output and its background name, and initEditor needs
            // mainPanel, because setInput adds the field there; both are in place by this point.
            updateFlags();
            initHistory();
            initEditor();
            this.mainPanel.add(StringTable.get(3044), this.centerPanel);

            this.centerPanel.add(StringTable.get(3044), this.inputPanel);
            this.centerPanel.add(StringTable.get(3056), this.resultPanel);
            this.inputPanel.add(this.output);

            this.bottomPanel = new Panel(new StackedBorderLayout());
            this.dataPanel = new Panel(new StackedBorderLayout());

            this.mainPanel.add(StringTable.get(3051), this.bottomPanel);

            this.bottomPanel.add(StringTable.get(3044), this.dataPanel);

            this.panels[0] = new DocumentContext(this.client, this, 2,
                    Color.lightGray, false, false, false, this);

            this.panels[0].setOwner(this);
            this.panels[0].setPreferredDimensions(200, 80);
            this.choicePanel = new Panel(new StackedBorderLayout());
            this.firstButton = Block.create(StringTable.get(12428), true);
            this.firstButton.setFont(this.smallFont);
            this.firstButton.setAction(this);
            this.stopButton = Block.create(applet.getString(73), true);
            this.stopButton.setFont(this.boldFont);
            this.stopButton.setAction(this);
            this.clearButton = Block.create(this.client, "", true);
            this.clearButton.setFont(this.boldFont);
            this.clearButton.setAction(this);
            this.closeButton = Block.create(applet.getString(111), true);
            this.closeButton.setFont(this.boldFont);
            this.closeButton.setAction(this);
            this.channelButton = Block.create(applet.getDefaultChannel(), true);
            this.channelButton.setFont(this.boldFont);

            this.channelButton.setAction(this, StringTable.get(12431)
                    + applet.getDefaultChannel());

            this.resetButton = Block.create(applet.getString(74), true);
            this.resetButton.setFont(this.smallFont);
            this.resetButton.setAction(this);

            this.buttonGrid = new Panel(new GridLayout(1, 2, 4, 4));
            this.buttonRow = new Panel(new StackedBorderLayout());
            this.buttonRow.add(this.buttonGrid);
            this.dataPanel.add(StringTable.get(3056), this.buttonRow);
            // The first button fills the centre of this panel and four 3x3 spacers surround it.
            this.rightPanel = new Panel(new StackedBorderLayout());
            this.rightPanel.add(StringTable.get(3044), this.firstButton);
            this.rightPanel.add(StringTable.get(3062), PanelWidget.create(3, 3));
            this.rightPanel.add(StringTable.get(3056), PanelWidget.create(3, 3));
            this.rightPanel.add(StringTable.get(3051), PanelWidget.create(3, 3));
            this.rightPanel.add(StringTable.get(3039), PanelWidget.create(3, 3));

            // A placeholder ChoiceBox at index 0 of choicePanel; setChoice swaps it out by
            // removing index 0.
            this.choice = new ChoiceBox();
            this.choicePanel.add(this.choice, StringTable.get(3044), 0);
            this.choicePanel.add(StringTable.get(3051), this.rightPanel);
            this.dataPanel.add(StringTable.get(3044), this.panels[0]);
            setFont(this.titleFont);
            resize(width, height);
            move(posX, posY);

            // For example 640 by 480 packs to 640 + 480 * 65536 = 31457920; dispose compares
            // against this to spot a resize.
            this.savedSize = (width + (height << 16));
            this.savedPos = (posX + (posY << 16));
            this.output.setAnimationSteps(animationSteps);
            this.savedAnimationSteps = animationSteps;

            setAllColors(initialColor);
            ChatApplet.changeSupport.addPropertyChangeListener(this.listener);
            this.mainPanel.addComponentListener(this.listener);

            this.completer = new Suggester(applet);
        } catch (Exception e) {
            e.printStackTrace();
            ChatApplet.appendLog(e.toString());
        }
        setUndecorated(ChatApplet.appletReady);
    }

    public Panel getBottomPanel() {
        return this.bottomPanel;
    }

    /**
     * Exactly 11 blank recent slots, which rememberRecent and the Tab cycling depend on, plus the
     * blank editing slot that history always ends with.
     */
    private final void initHistory() {
        for (int i = 0; i < 11; i++) {
            this.recent.addElement("");
        }
        this.history.addElement("");
        this.historyTimes.addElement(new Long(-1L));
    }

    private final void initEditor() {
        KeyAwareTextArea textArea = new KeyAwareTextArea(this);
        textArea.setHint(defaultHint);
        setInput(textArea);
    }

    public void refreshHint() {
        String hint = namesHint;
        if (hint != null) {
            String[] names = this.panels[0].getItems();
            // The hint uses namesHint only when listed names exist and are unfiltered, with the
            // placeholder replaced by the names. Otherwise it falls back to defaultHint.
            if ((names.length != 0) && (!this.panels[0].isFiltered())) {
                String joinedNames = "";
                for (int i = 0; i < names.length; i++) {
                    if (i > 0) {
                        joinedNames = joinedNames + StringTable.get(8537);
                    }
                    joinedNames = joinedNames + names[i];
                }
                hint = hint.replace(StringTable.get(8573), joinedNames);
            } else {
                hint = null;
            }
        }
        if ((this.input instanceof KeyAwareTextArea))
            ((KeyAwareTextArea) this.input).setHint(hint == null ? defaultHint
                    : hint);
    }

    /**
     * Removes the old field's component from mainPanel before adding the new one, so only one
     * input is present. The reflective call runs on both the field and the frame.
     */
    public void setInput(CommandField component) {
        if (this.input != null)
            this.mainPanel.remove(this.input.asComponent());
        this.input = component;
        component.setBackground(Color.white);
        component.setForeground(Color.black);

        component.setFocusTarget(this);
        invokeOnComponent(component);
        invokeOnComponent(this);
        this.mainPanel.add(StringTable.get(3056), component.asComponent());
    }

    /**
     * Looks up a public Component method by the 12372 name that takes one boolean and calls it
     * with false. Any failure, such as a missing method or a target that is not a Component, is
     * logged, not thrown.
     */
    public static void invokeOnComponent(Object component) {
        try {
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = boolean.class;
            Object[] arguments = new Object[1];
            arguments[0] = Boolean.FALSE;
            Component.class.getMethod(StringTable.get(12372), parameterTypes)
                    .invoke(component, arguments);
        } catch (Exception e) {
            ChatApplet.appendLog(StringTable.get(12401)
                    + e);
        }
    }

    /**
     * Both effect flags come from substring tests on the window name and the output's background
     * image name.
     */
    public void updateFlags() {
        this.output.updateEffect(this.appName.indexOf(StringTable.get(12339)) >= 0
                || this.appName.indexOf(StringTable.get(12346)) >= 0
                || this.output.getBackgroundImageName().indexOf(StringTable.get(12351)) >= 0,
                this.output.getBackgroundImageName().indexOf(StringTable.get(12361)) >= 0);
    }

    /**
     * Relayout and the detail change event happen only when loadNode reports an added entry.
     */
    public void onNode(ConfigNode node) {
        if (loadNode(node, this.detailView)) {
            ChatApplet.refreshLayout(this.inputPanel);
            repaint();

            fireDetailChange();
        }
    }

    /**
     * The first key found decides the update. Only the fallback branch, which adds an entry, can
     * return true, and a null target always gives false.
     */
    public static boolean loadNode(ConfigNode node, NodePanel target) {
        if (target != null) {
            if (node.hasKey(StringTable.get(12242)))
                target.setSelection(node.getInt(StringTable.get(3076)));
            else if (node.hasKey(StringTable.get(12265))) {
                target.setTitle(node.getString(StringTable.get(3306)));
                target.setStatus(node.getString(StringTable.get(3315)));
            } else if (node.hasKey(StringTable.get(12281)))
                target.setStatus(node.getString(StringTable.get(3315)));
            else if (node.hasKey(StringTable.get(12300)))
                target.setMode(node.getInt(StringTable.get(12330)));
            else {
                target.setHeader(node.getString(StringTable.get(3306)));
                target.setStatus(node.getString(StringTable.get(3315)));
                return target.addEntry(node.get((Object) StringTable.get(3284)).getString(StringTable.get(1588)),
                        node.get((Object) StringTable.get(3284)).getInt(StringTable.get(3295)));
            }
        }
        return false;
    }

    public void refreshDetail() {
        if (this.detailView != null) {
            this.detailView.refresh();
            fireDetailChange();
        }
    }

    /**
     * The detail view and item buttons are removed first; the theme is dropped only afterwards,
     * because setItems creates one when it is missing.
     */
    public void clearDisplay() {
        showDetail(null);
        setItems(null, null);
        this.theme = null;
        this.output.reset();
        this.listener.clear();
        ChatApplet.changeSupport.fireIndexedPropertyChange(StringTable.get(3727),
                0, null, this);
    }

    /**
     * Takes any second component of inputPanel to be the old detail view at index 0. Relayout runs
     * only if a view was removed or added, and the change event fires once for the removal and
     * again for a new view.
     */
    public void showDetail(ConfigNode node) {
        boolean hasDetail = false;
        if (this.inputPanel.countComponents() > 1) {
            this.inputPanel.remove(0);
            hasDetail = true;
        }
        this.detailView = null;
        fireDetailChange();
        if (node != null) {
            if (this.theme == null)
                this.theme = new StyleTheme();
            this.detailView = new NodePanel(this.client, this, node,
                    this.theme);
            this.inputPanel.add(this.detailView, 0);
            hasDetail = true;
            fireDetailChange();
        }
        if (hasDetail)
            ChatApplet.refreshLayout(this);
    }

    /**
     * Loads the node into the theme, creating it if needed, and rebuilds any detail view so it
     * picks up the new styles.
     */
    public void addDetail(ConfigNode node) {
        if (node != null) {
            if (this.theme == null)
                this.theme = new StyleTheme();
            this.theme.load(node);
            if (this.detailView != null) {
                this.detailView.rebuild();
                fireDetailChange();
            }
        }
        repaint();
    }

    public boolean isDetailVisible() {
        return this.detailView == null ? false : this.detailView.isVisible();
    }

    /**
     * Loads extra colors from the node into the theme, then rebuilds the item buttons from the
     * stored lists so they use them.
     */
    public void removeDetail(ConfigNode node) {
        if (node != null) {
            if (this.theme == null)
                this.theme = new StyleTheme();
            this.theme.loadExtraColors(node);
            setItems(this.leftItems, this.rightItems);
            if (this.resultPanel != null)
                this.resultPanel.repaint();
        }
        repaint();
    }

    /**
     * A null lhs, or two empty lists, clears resultPanel; otherwise rhs must be non-null too.
     * Items whose 8704 value equals the 8717 string go to the right-hand container, others to the
     * left.
     */
    public void setItems(Vector lhs, Vector rhs) {
        this.leftItems = lhs;
        this.rightItems = rhs;
        if (this.theme == null)
            this.theme = new StyleTheme();
        Vector existingItems = this.selectedItems;
        if ((lhs == null) || ((lhs.size() <= 0) && (rhs.size() <= 0))) {
            this.resultPanel.removeAll();

            ChatApplet.refreshLayout(this);
        } else {
            // The theme's pressed color array must hold at least ten colors for this index.
            this.resultPanel.setBackground(this.theme.getPressedColors()[9]);
            Container leftPanel;
            Container rightPanel;
            if (this.resultPanel.getComponentCount() == 3) {
                leftPanel = (Container) this.resultPanel.getComponent(0);
                rightPanel = (Container) this.resultPanel.getComponent(2);
                leftPanel.removeAll();
                rightPanel.removeAll();
            } else {
                leftPanel = newContainer();
                leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                rightPanel = newContainer();
                rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                this.resultPanel.add(StringTable.get(3039), leftPanel);
                this.resultPanel.add(StringTable.get(3044),
                        PanelWidget.create(1, 1));
                this.resultPanel.add(StringTable.get(3051), rightPanel);
            }
            this.resultPanel
                    .setColors((leftPanel instanceof Panel) ? null : this.theme
                            .getPressedColors());
            for (int i = 0; i < lhs.size(); i++) {
                ConfigNode item = (ConfigNode) lhs.elementAt(i);
                Block button = createItem(item, this.theme);
                if (item.hasValue(StringTable.get(8704), StringTable.get(8717)))
                    rightPanel.add(button);
                else
                    leftPanel.add(button);
            }
            for (int i = 0; i < rhs.size(); i++) {
                this.selectedItems = new Vector(rhs.size());
                ConfigNode item = (ConfigNode) rhs.elementAt(i);
                ConfigNode colorNode = item.get((Object) StringTable.get(3160));
                Block button = createItem(colorNode, this.theme);
                button.setValue(item.getInt(StringTable.get(8723)));
                button.setWidth(item.getInt(StringTable.get(8742)));
                button.setHeight(item.getInt(StringTable.get(8763)));
                if (colorNode.hasValue(StringTable.get(8704), StringTable.get(8717)))
                    rightPanel.add(button);
                else
                    leftPanel.add(button);
                this.selectedItems.addElement(button);
                // With a previous selection, each new button is appended to it through
                // Block.append and the combined list is laid out afterwards.
                if (existingItems != null) {
                    existingItems = Block.append(existingItems, button);
                }
            }
            if (existingItems != null)
                Block.layout(existingItems);
            ChatApplet.refreshLayout(this);
        }
    }

    /**
     * Colors are taken symmetrically from the pressed array: with 10 colors topPos is 2, so the
     * button gets colors[7] and colors[2].
     */
    private final Block createItem(ConfigNode item, StyleTheme theme) {
        Block button = new Block(this.client, item.getString(StringTable.get(1588)));

        Color[] colors = theme.getPressedColors();
        int topPos = colors.length * 2 / 10;
        button.setColors(colors[(colors.length - topPos - 1)], colors[topPos]);

        button.setSecondText(item.getString(StringTable.get(1903)));
        // A click is taken as the item's command entered in the input field.
        button.setAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                CommandFrame.this.actionPerformed(new ActionEvent(CommandFrame.this.input, event.getID(),
                        event.getActionCommand(), event.getModifiers()));
            }
        }, item.getString(StringTable.get(3167)));
        button.setHoverColors(theme.getHoverBaseColors(),
                theme.getHoverLightColors(), theme.getHoverDarkColors());
        button.setSelectedColors(theme.getSelectedBaseColors(),
                theme.getSelectedLightColors(), theme.getSelectedDarkColors());

        return button;
    }

    /**
     * Falls back to a black Panel if a plain Container cannot be created; setItems then passes
     * null colors to resultPanel.
     */
    public static Container newContainer() {
        try {
            return new Container();
        } catch (Throwable t) {
            Panel p = new Panel();
            p.setBackground(Color.black);
            return p;
        }
    }

    public void setBufferLimit(int limit) {
        this.maxLength = limit;
    }

    /**
     * Expects the current choice at index 0 of choicePanel, and styles the new one from the name
     * list background and the output's base color.
     */
    public void setChoice(Choice choice) {
        this.choice = choice;

        choice.setBackground(this.panels[0].background);
        choice.setForeground(this.output.getBaseColor());

        this.choicePanel.remove(0);

        this.choicePanel.add(choice, StringTable.get(3044), 0);
        ChatApplet.refreshLayout(this);
    }

    /**
     * A flow layout is used when any of the four optional buttons shows. Buttons are added in a
     * fixed order: clear, channel, close, stop, reset.
     */
    public void setButtons(boolean showStop, boolean showReset,
            boolean showClose, boolean showChannel, boolean enableClear,
            int clearCount) {
        boolean needsFlow = showStop || showReset || showClose || showChannel;
        this.buttonRow
                .setLayout(needsFlow ? new FlowLayout(FlowLayout.CENTER, 3, 3) : new StackedBorderLayout());

        this.buttonGrid.removeAll();

        if (enableClear) {
            updateCounter(clearCount);
            this.buttonGrid.add(this.clearButton);
        }
        if (showChannel) {
            this.buttonGrid.add(this.channelButton);
        }
        if (showClose) {
            this.buttonGrid.add(this.closeButton);
        }
        if (showStop) {
            this.buttonGrid.add(this.stopButton);
        }
        if (showReset) {
            this.buttonGrid.add(this.resetButton);
        }
        ChatApplet.refreshLayout(this);
    }

    /**
     * The label shows the count and the title uses one suffix for zero and another for any other
     * count.
     */
    public void updateCounter(int count) {
        if (this.clearButton != null) {
            String suffix;
            if (count == 0) {
                suffix = StringTable.get(8644);
            } else {
                suffix = StringTable.get(8674);
            }
            this.clearButton.setLabelText("" + count);
            this.clearButton.setTitle(0, suffix);
        }
    }

    public void showPanel() {
        this.bottomPanel.add(StringTable.get(3056), this.choicePanel);
        ChatApplet.refreshLayout(this);
    }

    /**
     * An existing side panel is removed first without its own event, so exactly one change event
     * fires, carrying the previous panel as old value. Styling is copied from panels[0], which
     * narrows from 200 to 140 to make room.
     */
    public void addExtraPanel(Hashtable aliases) {
        DocumentContext oldPanel = this.panels[1];
        if (hasExtraPanel())
            removeExtraPanel(false);
        this.extraPanel = new Panel(new StackedBorderLayout());
        this.extraButton = new Button(StringTable.get(3361));
        this.panels[1] = new DocumentContext(this.client, this, 1,
                Color.lightGray, false, false, false);
        this.panels[1].aliases = aliases;
        this.panels[0].setPreferredDimensions(140, 80);
        this.panels[1].setPreferredDimensions(180, 80);
        this.panels[1].fontSize = this.panels[0].fontSize;
        this.panels[1].background = this.panels[0].background;
        this.panels[1].accent = this.panels[0].accent;
        this.panels[1].view.setBackground(this.panels[0].background);
        this.extraPanel.add(StringTable.get(3062), this.extraButton);
        this.extraPanel.add(StringTable.get(3044), this.panels[1]);
        this.dataPanel.add(StringTable.get(3039), this.extraPanel);
        ChatApplet.refreshLayout(this);
        ChatApplet.changeSupport
                .firePropertyChange(new PropertyChangeEvent(this, StringTable.get(8632),
                        oldPanel, this.panels[1]));
    }

    public boolean hasExtraPanel() {
        return this.panels[1] != null;
    }

    public void setAllColors(Color value) {
        for (int i = 0; i < this.panels.length; i++) {
            if (this.panels[i] != null) {
                this.panels[i].accent = value;
                this.panels[i].repaintNeeded = true;
                this.panels[i].repaint();
            }
        }
    }

    /**
     * Restores the name list to 200 wide; an event fires only when asked, which addExtraPanel uses
     * to avoid a duplicate.
     */
    public void removeExtraPanel(boolean fireEvent) {
        if (this.extraPanel != null) {
            DocumentContext oldPanel = this.panels[1];
            this.dataPanel.remove(this.extraPanel);
            this.extraPanel = null;
            this.extraButton = null;
            this.panels[0].setPreferredDimensions(200, 80);
            this.panels[1] = null;
            ChatApplet.refreshLayout(this);
            if (fireEvent)
                ChatApplet.changeSupport
                        .firePropertyChange(new PropertyChangeEvent(this,
                                StringTable.get(8632), oldPanel, null));
        }
    }

    public void setExitFlag(boolean exitFlag) {
        this.exitFlag = exitFlag;
    }

    /**
     * A module replaces any module of the same name, and the replaced one is detached; other
     * entries are queued. Either way a change event announces the entry.
     */
    public void addPending(Object entry) {
        if ((entry instanceof ChatModule)) {
            ChatModule module = (ChatModule) entry;
            Object existing = this.modules.put(module.getName(), module);
            if ((existing instanceof ChatModule))
                ((ChatModule) existing).detach();
        } else
            this.pendingMessages.addElement(entry);
        ChatApplet.changeSupport
                .firePropertyChange(new PropertyChangeEvent(this, StringTable.get(8620),
                        null, entry));
    }

    /**
     * A null name reaches a module only when exactly one is registered; an unknown name is
     * ignored.
     */
    public void showTab(String name, ConfigNode data) {
        if (name == null) {
            if (this.modules.size() == 1)
                ((ChatModule) this.modules.elements().nextElement())
                        .handleUpdate(data);
        } else {
            ChatModule module = (ChatModule) this.modules.get(name);
            if (module != null)
                module.handleUpdate(data);
        }
    }

    /**
     * Listeners and caches are released first, then pending work is flushed, whose result decides
     * the state report. In the state report -100 marks an unchanged value, a docked window reports
     * all -100, and a window closed after showResultText sends -4096 with zeros. The closed flag
     * is set before the final refresh and the closing event.
     */
    @Override
    public void dispose() {
        ChatApplet.clearContainer(this);
        super.dispose();
        ChatApplet.changeSupport
                .removePropertyChangeListener(this.listener);
        removeComponentListener(this.listener);
        this.cache.clear();
        this.cacheKeys.removeAllElements();
        ChatApplet.appendLog(
                StringTable.get(3378) + this.pendingMessages.size()
                        + StringTable.get(3392)
                        + this.modules.size()
                        + StringTable.get(3398));
        boolean docked = flushPending();
        if (this.saveState) {
            int width = getSize().width;
            int height = getSize().height;
            int posX = getLocation().x;
            int posY = getLocation().y;
            int animationSteps = this.output.getAnimationSteps();
            // -100 marks values unchanged since the window was opened.
            if (this.savedPos == posX + (posY << 16)) {
                posX = -100;
                posY = -100;
            }
            // Position is compared before this branch, but a docked window ignores it and reports
            // every value as unchanged.
            if (docked) {
                this.client.sendWindowState(this.appName, -100, -100,
                        -100, -100, -100);
            } else {
                if (this.savedSize == width + (height << 16)) {
                    width = -100;
                    height = -100;
                }
                if (animationSteps == this.savedAnimationSteps)
                    animationSteps = -100;
                this.client.sendWindowState(this.appName, animationSteps, width,
                        height, posX, posY);
            }
        } else {
            this.client
                    .sendWindowState(this.appName, -4096, 0, 0, 0, 0);
        }
        this.closed = true;
        this.client.propertyListener.flush();
        ChatWindow.refreshAll();

        ChatApplet.changeSupport.firePropertyChange(StringTable
                .get(3410), this, null);
    }

    /**
     * Returns true if any pending message existed or any removed module reports itself dockable;
     * each pending entry's timer is removed and each module detached.
     */
    public boolean flushPending() {
        boolean wasDocked = false;
        while (this.pendingMessages.size() > 0) {
            Object entry = this.pendingMessages.elementAt(0);
            this.pendingMessages.removeElementAt(0);
            this.client.removeTimer(entry);
            wasDocked = true;
        }
        while (this.modules.size() > 0) {
            ChatModule module = (ChatModule) this.modules.elements()
                    .nextElement();
            this.modules.remove(module.getName());
            module.detach();
            wasDocked |= module.isDockable();
        }
        return wasDocked;
    }

    /**
     * Gives mainPanel only when embedded and null when standalone, logging if mainPanel is
     * missing.
     */
    public Panel getContentPanel() {
        if (this.embedded) {
            if (this.mainPanel == null)
                ChatApplet.appendLog(StringTable
                        .get(3363));
            return this.mainPanel;
        }
        return null;
    }

    public Panel getRootPanel() {
        return this.rootPanel;
    }

    /**
     * Sets the client's storeBuffer flag and records the id in the shared history.
     */
    public static void markSeen(ChatApplet applet, long id) {
        applet.storeBuffer = true;
        recordId(id);
    }

    /**
     * Adds the id to BrowserPanel.sharedHistory only if no equal Long is already there.
     */
    public static void recordId(long id) {
        Long value = new Long(id);
        if (!BrowserPanel.sharedHistory.contains(value))
            BrowserPanel.sharedHistory.addElement(value);
    }

    /**
     * Colors are reset, mainPanel is attached when standalone or the frame switches to its own
     * layout when embedded, and the change event fires before the frame may be shown. The ids and
     * the title are computed last from client.ownName.
     */
    public void applyEmbedded(boolean newState, boolean showIfNeeded) {
        this.embedded = newState;
        setBackground(Color.lightGray);
        this.output.setBackgroundColor(Color.lightGray);
        this.input.setBackground(Color.white);
        this.panels[0].setBackground(Color.lightGray);
        // The initial background is applied once, and only when standalone.
        if ((!this.embedded) && (this.initialBackground != null)) {
            this.output.applyColor(
                    this.initialBackground,
                    this.client.loadImage(
                            this.initialBackground, this.output.canvas), -1);

            this.initialBackground = null;
        }
        if (!this.embedded)
            this.rootPanel.add(StringTable.get(3044), this.mainPanel);
        else {
            setLayout(new StackedBorderLayout());
        }

        ChatApplet.changeSupport.fireIndexedPropertyChange(StringTable.get(3343),
                0, null, this);
        setShown((!this.embedded) && (showIfNeeded));
        if (isShown()) {
            show();
        }
        // fullId is the lowercased channel. shortId is the part before StringTable 3361, cut to 4
        // characters and used for highlighting in writeLine.
        this.fullId = this.client.ownName.toLowerCase();

        this.shortId = (this.client.ownName
                .indexOf(StringTable.get(3361)) == -1 ? this.client.ownName
                : this.client.ownName.substring(0,
                        this.client.ownName
                                .indexOf(StringTable.get(3361)))).toLowerCase();

        if (this.shortId.length() > 4)
            this.shortId = this.shortId.substring(0, 4);
        updateTitle();
    }

    /**
     * The title combines two client resources with the window name and the user's own name.
     */
    public void updateTitle() {
        setTitle(this.client.getString(72) + this.appName
                + this.client.getString(71)
                + this.client.ownName);
    }

    /**
     * Allocates width * height bytes; decodeLong later acts only when that product is exactly 8.
     */
    public void setDimensions(int width, int height) {
        this.pixels = new byte[width * height];
        this.pixelWidth = width;
    }

    public void setProperties(Hashtable properties) {
    }

    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
    }

    /**
     * Copies each source pixel at j * scanlineStride + i + offset into the row-major buffer at
     * (startX + i) + (startY + j) * pixelWidth.
     */
    public void setPixels(int startX, int startY, int width, int height,
            ColorModel model, byte[] data, int offset, int scanlineStride) {
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                int dstX = i + startX;
                int dstY = j + startY;
                int dstPos = dstX + dstY * this.pixelWidth;
                this.pixels[dstPos] = data[(j * scanlineStride + i + offset)];
            }
    }

    /**
     * Same placement as the byte version, but each int keeps only its low eight bits.
     */
    public void setPixels(int startX, int startY, int width, int height,
            ColorModel model, int[] data, int offset, int scanlineStride) {
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                int dstX = i + startX;
                int dstY = j + startY;
                int dstPos = dstX + dstY * this.pixelWidth;
                this.pixels[dstPos] = ((byte) data[(j * scanlineStride + i + offset)]);
            }
    }

    /**
     * Runs whatever the status; it needs imageProducer to be set and setDimensions to have been
     * called.
     */
    public void imageComplete(int status) {
        this.imageProducer.removeConsumer(this);
        this.imageProducer = null;
        decodeLong(this.pixels);
    }

    // Reads eight bytes as a little-endian long.
    private static void decodeLong(byte[] data) {
        // Any other buffer size is ignored. Masking with 0xFF stops negative bytes from
        // sign-extending, so bytes 01 00 00 00 00 00 00 00 give 1.
        if (data.length == 8) {
            long result = 0L;
            for (int i = 7; i >= 0; i--) {
                result = result << 8 | data[i] & 0xFF;
            }
            recordId(result);
        }
    }

    public void appendToPanel(String text) {
        this.panels[0].addLine(text);
    }

    public Font getTitleFont() {
        return this.titleFont;
    }

    public BrowserPanel getOutput() {
        return this.output;
    }

    public DocumentContext getPrimaryPanel() {
        return this.panels[0];
    }

    public boolean isClosed() {
        return this.closed;
    }

    public Vector asVector() {
        Vector list = new Vector();
        list.addElement(this);
        return list;
    }

    /**
     * Calls handleSubmit directly, skipping the editable check and the ChatApplet command routing
     * that submitDirect applies.
     */
    public boolean submitInput(String input, boolean isFromHistory,
            boolean recordInput) {
        return handleSubmit(input, isFromHistory, recordInput);
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setShown(boolean value) {
        this.shown = value;
    }

    /**
     * Keeps the shown flag in step with the frame actually being shown.
     */
    @Override
    public void show() {
        super.show();
        setShown(true);
    }

    public void addComponents(Component[] comps) {
        for (int i = 0; i < comps.length; i++)
            addComponent(comps[i]);
    }

    public void removeComponents(Component[] comps) {
        for (int i = 0; i < comps.length; i++)
            removeComponent(comps[i]);
    }

    /**
     * Index 0 puts the component first in its container, which AWT paints on top.
     */
    public void addComponent(Component component) {
        if (this.embedded)
            add(component, 0);
        else
            this.contentPanel.add(component, 0);
    }

    public void removeComponent(Component component) {
        if (this.embedded)
            remove(component);
        else
            this.contentPanel.remove(component);
    }

    public Dimension getLayerSize() {
        return computeSize(true);
    }

    /**
     * Standalone, the output's size is widened by its horizontal offset from rootPanel on screen
     * and, when asked, by the width of every side panel from slot 1 on. getLocationOnScreen needs
     * both components to be showing.
     */
    public Dimension computeSize(boolean includeSidePanels) {
        if (this.embedded) {
            return getSize();
        }

        BrowserPanel out = getOutput();
        Dimension d = out.getSize();
        int offset = out.getLocationOnScreen().x;
        int baseX = getRootPanel().getLocationOnScreen().x;
        int outputWidth = offset - baseX;
        d.width += outputWidth;
        if (includeSidePanels) {
            for (int i = 1; i < this.panels.length; i++) {
                if (this.panels[i] != null)
                    d.width += this.panels[i].getSize().width;
            }
        }
        return d;
    }

    public Container getContainer() {
        if (this.embedded) {
            return this;
        }
        return this.contentPanel;
    }

    /**
     * Matches ignoring case and selects the first match both by name and by index.
     */
    public boolean selectName(String name) {
        for (int i = 0; i < this.panels[0].list.items.size(); i++) {
            Object item = this.panels[0].list.items.elementAt(i);
            if ((item != null) && (item.toString().equalsIgnoreCase(name))) {
                this.panels[0].list.select(name);
                this.panels[0].list.selectIndex(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Only a new key is appended and can trigger eviction; replacing an existing key keeps its
     * place. At the 201st key, the oldest key absent from the list's map is dropped, and if every
     * key is present the second round drops the oldest one; at most one key goes per call.
     */
    public void cacheNode(String id, ConfigNode value) {
        if (this.cache.put(id, value) == null) {
            this.cacheKeys.add(id);

            // Above 200 entries evict one key, preferring keys not present in the list.
            for (int retry = 0; retry < 2; retry++) {
                boolean checkBounds = retry > 0;

                if (this.cacheKeys.size() > 200)
                    for (int i = 0; i < this.cacheKeys.size(); i++) {
                        Object key = this.cacheKeys.elementAt(i);
                        if (checkBounds
                                || (!this.panels[0].list.map
                                        .containsKey(key))) {
                            this.cache.remove(key);
                            this.cacheKeys.removeElementAt(i);
                            return;
                        }
                    }
            }
        }
    }

    /**
     * A null id gives null without touching the table.
     */
    public ConfigNode getCachedNode(String id) {
        if (id == null)
            return null;
        return (ConfigNode) this.cache.get(id);
    }

    public ActionContext asContext() {
        return this;
    }

    public void fireDetailChange() {
        ChatApplet.changeSupport.firePropertyChange(StringTable.get(3329), null,
                this);
    }

    public Color getPanelColor() {
        return this.panels[0].background;
    }

    public Color getOutputColor() {
        return this.output.getBaseColor();
    }

    public void setIoHandler(TextFormatter handler) {
        this.formatter = handler;
    }

    public TextFormatter getIoHandler() {
        return this.formatter;
    }

    public void setFilter(InputFilter filter) {
        this.filter = filter;
    }

    public AnimContext getHost() {
        return this.client;
    }

    /**
     * Snapshot array of the registered modules, in the table's own order.
     */
    public ChatModule[] getModules() {
        return (ChatModule[]) this.modules.values().toArray(
                new ChatModule[this.modules.size()]);
    }

    public NodePanel getDetailView() {
        return this.detailView;
    }

    /**
     * Stores the names hint and refreshes every CommandFrame found through Frame.getFrames.
     */
    public static void setGlobalStatus(String hint) {
        namesHint = hint;
        Frame[] frames = getFrames();
        for (int i = 0; i < frames.length; i++) {
            if ((frames[i] instanceof CommandFrame))
                ((CommandFrame) frames[i]).refreshHint();
        }
    }

    public static void setGlobalTitle(String hint) {
        defaultHint = hint;
        Frame[] frames = getFrames();
        for (int i = 0; i < frames.length; i++) {
            if ((frames[i] instanceof CommandFrame))
                ((CommandFrame) frames[i]).refreshHint();
        }
    }

    /**
     * Ids are stored lowercased, so addSeen and isUnseen ignore case; null is ignored here and
     * counts as unseen there.
     */
    public void addSeen(String id) {
        if (id == null)
            return;
        if (this.seen == null)
            this.seen = new HashSet();
        this.seen.add(id.toLowerCase());
    }

    public boolean isUnseen(String id) {
        return ((this.seen == null) || (id == null) || (!this.seen
                .contains(id.toLowerCase())));
    }

    public Panel getCenterPanel() {
        return this.centerPanel;
    }

    // Forgets the last command, history browsing and the repeat guard, as for a new session.
    public void resetState() {
        this.lastCommand = "";
        this.historyIndex = 1;
        this.recentIndex = -1;
        this.completer.check();
    }
}
