package unnamed;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class ChatApplet extends Applet
        implements Runnable,
                   ActionListener,
                   MouseListener,
                   ItemListener,
                   AnimContext,
                   JsImageCache.ScriptableApplet,
                   PropertyChangeListener {

    public static boolean debug = false;
    public static final boolean platformSupported;
    public static String serverAddress;
    public static String userName;
    public static String roomName;
    public static boolean connected;
    public static final boolean sandboxed;
    private String startText = StringTable.get(445);
    private String endText = StringTable.get(445);
    public static String language;
    public static final String versionName;
    public static final String buildName;
    public static final String productName;
    public static volatile boolean shuttingDown;
    public static volatile long bytesSent;
    public static volatile long bytesReceived;
    public static volatile int connectionCount;
    public final SessionInfo session;
    public static StringBuffer logBuffer;
    public static String lastError;
    public static String lastWarning;

    private byte[] imageData = null;

    // Browser communication via JavaScript
    private JSObject browserWindow = null;
    protected URL codeBase;
    private String label;
    private int activeWindowId;
    /**
     * Ten counters, one per slot.
     */
    protected int[] attemptCounts = new int[10];
    private int attemptLimit = 0;
    private int delayMs = 250;
    private String cookieValue;
    private int displayMode = 0;
    public Hashtable cachedValues = new Hashtable();
    private Hashtable cacheTable = null;
    private Vector messageQueue = new Vector();
    private Vector blockedNames = new Vector();

    private long lastClickTime;
    String currentChannel;
    static boolean debugOverlay;
    static boolean debugMenu;

    // Mixes both strings character by character with XOR
    public String xorStrings(Object str1Obj, Serializable str2Ser) {
        String s1 = str1Obj.toString();
        int s1Len = s1.length();
        String s2 = str2Ser.toString();
        int s2Len = s2.length();
        // The mask depends only on the two lengths, so inputs of the same lengths share a mask.
        int xorMask = s2Len ^ (s1Len << 3);
        int maxLen = s1Len;
        // When either string is empty, the other one comes back unchanged, with no mask applied.
        if (s2Len < 1) {
            return s1;
        }
        if (s1Len < 1) {
            return s2;
        }
        if (s2Len > maxLen) {
            maxLen = s2Len;
        }
        // The result is as long as the longer input. The shorter input is reused from its start as
        // many times as needed.
        StringBuffer result = new StringBuffer(maxLen);
        int s1Idx = s2.charAt(0);
        int s2Idx = s1.charAt(0);
        for (int i = 0; i < maxLen; i++) {
            if (s1Idx >= s1Len) {
                s1Idx = 0;
            }
            if (s2Idx >= s2Len) {
                s2Idx = 0;
            }
            // A character whose index fell out of range was already reset, so charAt stays within
            // bounds here.
            result.append((char)(xorMask ^ s1.charAt(s1Idx) ^ s2.charAt(s2Idx)));
            s1Idx++;
            s2Idx++;
        }
        return result.toString();
    }

    /**
     * Only menu type 403 is handled; any other type returns false. When shouldDispatch is false,
     * the command goes straight to the current window. Otherwise runCommand is tried first, then
     * runAction, and false is returned if neither accepts the command.
     */
    public boolean handleMenuAction(ActionContext ctx, int menuType, int menuIndex, int subIndex) {
        String command = null;
        boolean shouldDispatch = true;

        // A subIndex other than 0 or 1 leaves command null, so the method ends by returning false.
        if (menuType == 403) {
            if (subIndex == 0) {
                switch (menuIndex) {
                    case 1008:
                        command = StringTable.get(17923);
                        shouldDispatch = false;
                        break;
                    case 1009:
                        command = StringTable.get(11364);
                        break;
                    case 1010:
                        command = StringTable.get(17933);
                        break;
                    case 1011:
                        command = StringTable.get(12465);
                        shouldDispatch = false;
                        break;
                    case 1012:
                        command = StringTable.get(17942);
                        shouldDispatch = false;
                        break;
                    // This case runs its command itself and reports it as handled, even when the
                    // input is null and nothing was sent.
                    case 1013:
                        String input1 = ctx.readInput(0, 700L);
                        if (input1 != null) {
                            runCommand(this, ctx, null, ctx.getPanel(), StringTable.get(12482) + input1, false);
                        }
                        return true;
                    case 1014:
                        String input2 = ctx.readInput(0, 700L);
                        // A null input ends the action as handled, without building or sending a
                        // command.
                        if (input2 == null) {
                            return true;
                        }
                        command = StringTable.get(10322) + input2;
                        shouldDispatch = false;
                        break;
                    case 1015:
                        String input3 = ctx.readInput(1, 700L);
                        if (input3 == null) {
                            return true;
                        }
                        // The status is set before the command is dispatched, so it is shown even
                        // when neither dispatcher accepts the command.
                        ctx.setStatus(input3, 3);
                        command = StringTable.get(17947) + input3;
                        break;
                    case 1016:
                        command = StringTable.get(17952);
                        break;
                    case 1017:
                        command = StringTable.get(17958);
                        break;
                    case 1018:
                        command = StringTable.get(17964);
                        break;
                    case 1019:
                        command = StringTable.get(17978);
                        break;
                    default:
                        return false;
                }
            } else if (subIndex == 1) {
                switch (menuIndex) {
                    case 1010:
                        command = StringTable.get(17985);
                        break;
                    case 1011:
                        command = StringTable.get(17993);
                        shouldDispatch = false;
                        break;
                    case 1015:
                        // Here a null input leaves command null, so the method returns false
                        // instead of true.
                        String input4 = ctx.readInput(3, 0L);
                        if (input4 != null) {
                            command = StringTable.get(18000) + input4;
                        }
                        break;
                    default:
                        return false;
                }
            }

            if (command != null) {
                if (shouldDispatch) {
                    if (runCommand(this, ctx, null, ctx.getPanel(), command, false)) {
                        return true;
                    }
                    if (ctx.runAction(command, false, false)) {
                        return true;
                    }
                } else {
                    // Sending to a window counts as handled, whatever the send does.
                    selectWindowAndSend(ctx.getWindowId(), command);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The click time is recorded before parsing, so even a malformed line updates it. Any
     * exception, including an empty tokenizer, is logged with the verb read so far; that verb is
     * empty if no token could be read.
     */
    private final void processToken(StringTokenizer tok) {
        lastClickTime = System.currentTimeMillis();
        String verb = "";
        try {
            verb = tok.nextToken();
            // The keyword table is checked first, so a verb that is listed there is never reached
            // by the checks below.
            if (!handleKeyword(tok, verb)) {
                // These six verbs share handleCommand in mode 0. The verb below instead takes its
                // sub-verb from the next token and uses mode 1.
                if (verb.equals(StringTable.get(6426)) || verb.equals(StringTable.get(17901)) || verb.equals(StringTable.get(12736)) ||
                        verb.equals(StringTable.get(2672)) || verb.equals(StringTable.get(17903)) || verb.equals(StringTable.get(17905))) {
                    handleCommand(verb, tok, 0);
                } else if (verb.equals(StringTable.get(9091))) {
                    // When no sub-verb follows, the line is dropped without any call.
                    if (tok.hasMoreTokens()) {
                        String subVerb = tok.nextToken();
                        handleCommand(subVerb, tok, 1);
                    }
                } else if (verb.equals(StringTable.get(6424))) {
                    renameWindow(tok);
                } else if (verb.equals(StringTable.get(17907))) {
                    reloadPage();
                } else if (verb.equals(StringTable.get(17909))) {
                    openDocuments(tok);
                } else if (verb.equals(StringTable.get(17911))) {
                    dispatchPlugin(tok);
                } else {
                    // Anything not matched so far goes to the second dispatch table, which ends in
                    // handleOther.
                    dispatchWord(tok, verb);
                }
            }
        } catch (Exception e) {
            logError(StringTable.get(17913) + verb, e, null);
        }
    }

    // Each byte comes from two letters counted from 'a', XORed with its index
    private static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0, hexIdx = 0; i < result.length; i++, hexIdx += 2) {
            result[i] = (byte)(((hex.charAt(hexIdx) - 97) << 4 | hex.charAt(hexIdx + 1) - 97) ^ i);
        }
        return result;
    }

    // Records a timestamped entry; the oldest one goes once it is older than two seconds
    public static void addTimedEntry(Vector[] contentVectors, Vector[] timeVectors, String content, int vecIdx) {
        if (vecIdx >= 0 && vecIdx <= 3) {
            long time = System.currentTimeMillis();
            // Both appends happen under the time vector's lock, so a reader holding that lock
            // never sees the two vectors with different lengths.
            synchronized (timeVectors[vecIdx]) {
                timeVectors[vecIdx].addElement(new Long(time));
                contentVectors[vecIdx].addElement(content);
            }
            // At most one old entry is dropped per call, and the last remaining entry is never
            // dropped. A burst of old entries therefore shrinks by one per new entry, not all at
            // once.
            if (timeVectors[vecIdx].size() > 1 && time - (Long)(Long)timeVectors[vecIdx].elementAt(0) > 2000L) {
                synchronized (timeVectors[vecIdx]) {
                    timeVectors[vecIdx].removeElementAt(0);
                    contentVectors[vecIdx].removeElementAt(0);
                }
            }
        }
    }

    /**
     * This is the last dispatch stage. A verb that matches nothing here is passed on to
     * handleOther with its tokenizer.
     */
    private final void dispatchWord(StringTokenizer tok, String verb) {
        if (verb.equals(StringTable.get(17885))) {
            handleNavigate(tok);
        } else if (verb.equals(StringTable.get(17887)) || verb.equals(StringTable.get(11602))) {
            refreshAll();
        } else if (verb.equals(StringTable.get(3068))) {
            handleInputText(tok);
        } else if (verb.equals(StringTable.get(17889))) {
            switchPage(tok);
        } else if (verb.equals(StringTable.get(853))) {
            handleNotice(tok);
        } else if (verb.equals(StringTable.get(17891))) {
            handleConfigure(tok);
        } else if (verb.equals(StringTable.get(17893))) {
            handleEnable(tok);
        } else if (verb.equals(StringTable.get(2325))) {
            handleInvoke(tok);
        } else if (verb.equals(StringTable.get(17895))) {
            handleTextInput(tok);
        } else if (verb.equals(StringTable.get(17897))) {
            handleDataSet(tok);
        } else if (verb.equals(StringTable.get(2270))) {
            handleSelect(tok);
        } else if (verb.equals(StringTable.get(17899))) {
            handleSetup(tok);
        } else {
            handleOther(tok, verb);
        }

    }

    // Returns the newest entry that is older than timeLimit milliseconds
    public static String pollTimedEntry(Vector[] contentVectors, Vector[] timeVectors, int vecIdx, long timeLimit) {
        String result = null;
        if (vecIdx >= 0 && vecIdx <= 3) {
            synchronized (contentVectors[vecIdx]) {
                int size = contentVectors[vecIdx].size();
                if (size > 0) {
                    long time = System.currentTimeMillis();
                    // Ages are measured against a single timestamp taken before the scan, so every
                    // entry is compared to the same moment.
                    do {
                        size--;
                        if (time - (Long)(Long)timeVectors[vecIdx].elementAt(size) > timeLimit) {
                            result = contentVectors[vecIdx].elementAt(size).toString();
                        }
                    } while (size > 0 && result == null);
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the verb matched one of these keywords and its handler ran. Returns false
     * when the caller should keep looking.
     */
    private final boolean handleKeyword(StringTokenizer tok, String verb) throws ClassNotFoundException {
        if (verb.equals(StringTable.get(17869))) {
            setShowTimestamps(tok);
        } else if (verb.equals(StringTable.get(11598))) {
            applyStyle(tok);
        } else if (verb.equals(StringTable.get(17871))) {
            handleMessage(tok);
        } else if (verb.equals(StringTable.get(17873))) {
            setUserFlag(tok);
        } else if (verb.equals(StringTable.get(12748))) {
            dispatchMessage(tok);
        } else if (verb.equals(StringTable.get(2834))) {
            setHighlightWords(tok);
        } else if (verb.equals(StringTable.get(17875))) {
            handleMisc(tok);
        } else if (verb.equals(StringTable.get(3555))) {
            sendUserInfo(tok);
        } else if (verb.equals(StringTable.get(17877))) {
            setFriendList(tok);
        } else if (verb.equals(StringTable.get(17879))) {
            appendMessage(tok);
        } else if (verb.equals(StringTable.get(17881))) {
            loadPlugin(tok);
        } else if (verb.equals(StringTable.get(10199))) {
            openWindow(tok);
        } else if (verb.equals(StringTable.get(17883))) {
            handleWindowHide(tok);
        } else {
            return false;
        }
        return true;
    }

    public String defaultMessage() {
        return messageFor(116);
    }

    public String getLabel() {
        return label;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    private Hashtable hotkeys = new Hashtable();
    public Object getHotkey(String keyCode) {
        return hotkeys.get(keyCode);
    }

    /**
     * An existing binding is never replaced. The caller must remove the old binding first, and a
     * false return means the key was already taken.
     */
    public boolean addHotkey(String keyCode, Object value) {
        if (hotkeys.containsKey(keyCode)) {
            return false;
        }
        hotkeys.put(keyCode, value);
        return true;
    }

    public Object removeHotkey(String keyCode) {
        return hotkeys.remove(keyCode);
    }

    // A 0x01 character followed by '0' stands for a NUL character
    public static String unescapeNulls(String s) {
        StringBuffer result = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch == '\001') {
                i++;
                ch = s.charAt(i);
                if (ch == '0') {
                    result.append('\0');
                    continue;
                }
            }
            result.append(ch);
        }
        return result.toString();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * These ids give the same text in every display mode and are checked before the mode tables.
     */
    public String messageFor(int idx) {
        switch (idx) {
            case 3:
                return StringTable.get(12949);
            case 5:
                return StringTable.get(12102);
            case 27:
                return StringTable.get(12960);
            case 49:
                return StringTable.get(12967);
            case 71:
                return StringTable.get(12981);
            case 72:
                return StringTable.get(12102);
        }

        // Display mode 1 has its own table. Ids missing from it, such as 22 and 65, fall through
        // to the general table below.
        if (displayMode == 1) {
            switch (idx) {
                case 0:
                    return StringTable.get(12991);
                case 1:
                    return StringTable.get(12999);
                case 2:
                    return StringTable.get(13005);
                case 4:
                    return StringTable.get(13020);
                case 6:
                    return StringTable.get(13031);
                case 7:
                    return StringTable.get(13070);
                case 8:
                    return StringTable.get(13074);
                case 9:
                    return StringTable.get(13070);
                case 10:
                    return StringTable.get(13088);
                case 11:
                    return StringTable.get(13098);
                case 12:
                    return StringTable.get(13108);
                case 13:
                    return StringTable.get(13137);
                case 14:
                    return StringTable.get(13140);
                case 15:
                    return StringTable.get(13150);
                case 16:
                    return StringTable.get(13172);
                case 17:
                    return StringTable.get(13224);
                case 18:
                    return StringTable.get(13254);
                case 19:
                    return StringTable.get(13302);
                case 20:
                    return StringTable.get(13321);
                case 21:
                    return StringTable.get(13361);
                case 23:
                    return StringTable.get(13367);
                case 24:
                    return StringTable.get(13377);
                case 25:
                    return StringTable.get(13382);
                case 26:
                    return StringTable.get(13393);
                case 48:
                    return StringTable.get(13450);
                case 50:
                    return StringTable.get(13466);
                case 51:
                    return StringTable.get(13499);
                case 52:
                    return StringTable.get(13523);
                case 53:
                    return StringTable.get(13558);
                case 54:
                    return StringTable.get(13569);
                case 55:
                    return StringTable.get(13586);
                case 56:
                    return StringTable.get(13598);
                case 57:
                    return StringTable.get(13609);
                case 58:
                    return StringTable.get(13618);
                case 59:
                    return StringTable.get(13627);
                case 60:
                    return StringTable.get(13700);
                case 61:
                    return StringTable.get(13713);
                case 62:
                    return StringTable.get(13727);
                case 63:
                    return StringTable.get(13879);
                case 64:
                    return StringTable.get(13915);
                case 66:
                    return StringTable.get(13954);
                case 67:
                    return StringTable.get(13964);
                case 68:
                    return StringTable.get(13985);
                case 69:
                    return StringTable.get(13999);
                case 70:
                    return StringTable.get(14025);
                case 73:
                    return StringTable.get(14034);
                case 74:
                    return StringTable.get(14039);
                case 75:
                    return StringTable.get(14055);
                case 76:
                    return StringTable.get(14065);
                case 77:
                    return StringTable.get(14081);
                case 78:
                    return StringTable.get(14087);
                case 79:
                    return StringTable.get(14112);
                case 80:
                    return StringTable.get(14175);
                case 81:
                    return StringTable.get(11379);
                case 82:
                    return StringTable.get(14208);
                case 83:
                    return StringTable.get(14236);
                case 84:
                    return StringTable.get(14252);
                case 85:
                    return StringTable.get(14262);
                case 86:
                    return StringTable.get(14279);
                case 87:
                    return StringTable.get(14290);
                case 88:
                    return StringTable.get(14301);
                case 89:
                    return StringTable.get(14318);
                case 90:
                    return StringTable.get(14325);
                case 91:
                    return StringTable.get(14335);
                case 92:
                    return StringTable.get(14346);
                case 93:
                    return StringTable.get(14359);
                case 99:
                    return StringTable.get(14370);
                case 100:
                    return StringTable.get(14607);
                case 101:
                    return StringTable.get(14631);
                case 102:
                    return StringTable.get(14663);
                case 103:
                    return StringTable.get(14672);
                case 104:
                    return StringTable.get(14696);
                case 105:
                    return StringTable.get(14717);
                case 106:
                    return StringTable.get(14749);
                case 107:
                    return StringTable.get(14780);
                case 108:
                    return StringTable.get(14799);
                case 109:
                    return StringTable.get(14835);
                case 110:
                    return StringTable.get(14850);
                case 111:
                    return StringTable.get(14862);
                case 112:
                    return StringTable.get(14875);
                case 113:
                    return StringTable.get(14887);
                case 114:
                    return StringTable.get(14910);
                case 115:
                    return StringTable.get(14931);
                case 116:
                    return StringTable.get(14950);
                case 117:
                    return StringTable.get(14957);
                case 118:
                    return StringTable.get(14969);
                case 119:
                    return StringTable.get(14977);
                case 120:
                    return StringTable.get(14998);
                case 121:
                    return StringTable.get(15023);
                case 122:
                    return StringTable.get(15049);
                case 123:
                    return StringTable.get(15081);
                case 124:
                    return StringTable.get(15104);
                case 125:
                    return StringTable.get(15131);
                case 126:
                    return StringTable.get(15148);
                case 127:
                    return StringTable.get(15157);
                case 128:
                    return StringTable.get(15167);
                case 129:
                    return StringTable.get(15172);
                case 130:
                    return StringTable.get(15262);
                case 131:
                    return StringTable.get(15277);

            }
        }
        // Ids with no entry here, such as 22 or 23 outside mode 1, get the default text.
        switch (idx) {
            case 0:
                return StringTable.get(15285);
            case 1:
                return StringTable.get(15293);
            case 2:
                return StringTable.get(15303);
            case 4:
                return StringTable.get(15315);
            case 6:
                return StringTable.get(15326);
            case 7:
                return StringTable.get(15365);
            case 8:
                return StringTable.get(15370);
            case 9:
                return StringTable.get(15383);
            case 10:
                return StringTable.get(15387);
            case 11:
                return StringTable.get(15396);
            case 12:
                return StringTable.get(15410);
            case 13:
                return StringTable.get(15435);
            case 14:
                return StringTable.get(15446);
            case 15:
                return StringTable.get(15466);
            case 16:
                return StringTable.get(15493);
            case 17:
                return StringTable.get(15562);
            case 18:
                return StringTable.get(15593);
            case 19:
                return StringTable.get(15651);
            case 20:
                return StringTable.get(15674);
            case 21:
                return StringTable.get(15720);
            case 24:
                return StringTable.get(15726);
            case 25:
                return StringTable.get(15731);
            case 26:
                return StringTable.get(15746);
            case 48:
                return StringTable.get(15822);
            case 50:
                return StringTable.get(15838);
            case 51:
                return StringTable.get(15884);
            case 52:
                return StringTable.get(15923);
            case 53:
                return StringTable.get(15970);
            case 54:
                return StringTable.get(15977);
            case 55:
                return StringTable.get(15996);
            case 56:
                return StringTable.get(16008);
            case 57:
                return StringTable.get(16022);
            case 58:
                return StringTable.get(16030);
            case 59:
                return StringTable.get(16038);
            case 60:
                return StringTable.get(16119);
            case 61:
                return StringTable.get(16132);
            case 62:
                return StringTable.get(16148);
            case 63:
                return StringTable.get(16314);
            case 64:
                return StringTable.get(16350);
            case 66:
                return StringTable.get(16401);
            case 67:
                return StringTable.get(16418);
            case 68:
                return StringTable.get(16454);
            case 69:
                return StringTable.get(16468);
            case 70:
                return StringTable.get(16497);
            case 73:
                return StringTable.get(16507);
            case 74:
                return StringTable.get(16513);
            case 75:
                return StringTable.get(16524);
            case 76:
                return StringTable.get(16533);
            case 77:
                return StringTable.get(14081);
            case 78:
                return StringTable.get(16557);
            case 79:
                return StringTable.get(16589);
            case 80:
                return StringTable.get(16668);
            case 81:
                return StringTable.get(16712);
            case 82:
                return StringTable.get(16721);
            case 83:
                return StringTable.get(16749);
            case 84:
                return StringTable.get(16762);
            case 85:
                return StringTable.get(16772);
            case 86:
                return StringTable.get(16787);
            case 87:
                return StringTable.get(16800);
            case 88:
                return StringTable.get(16819);
            case 89:
                return StringTable.get(14318);
            case 90:
                return StringTable.get(14325);
            case 91:
                return StringTable.get(16839);
            case 92:
                return StringTable.get(16850);
            case 93:
                return StringTable.get(16864);
            case 99:
                return StringTable.get(16873);
            case 100:
                return StringTable.get(17101);
            case 101:
                return StringTable.get(17127);
            case 102:
                return StringTable.get(17153);
            case 103:
                return StringTable.get(17163);
            case 104:
                return StringTable.get(17187);
            case 105:
                return StringTable.get(17215);
            case 106:
                return StringTable.get(17247);
            case 107:
                return StringTable.get(17278);
            case 108:
                return StringTable.get(17297);
            case 109:
                return StringTable.get(17340);
            case 110:
                return StringTable.get(17357);
            case 111:
                return StringTable.get(14862);
            case 112:
                return StringTable.get(17373);
            case 113:
                return StringTable.get(17384);
            case 114:
                return StringTable.get(17410);
            case 115:
                return StringTable.get(17433);
            case 116:
                return StringTable.get(17462);
            case 117:
                return StringTable.get(17468);
            case 118:
                return StringTable.get(17475);
            case 119:
                return StringTable.get(17489);
            case 120:
                return StringTable.get(17529);
            case 121:
                return StringTable.get(17547);
            case 122:
                return StringTable.get(17589);
            case 123:
                return StringTable.get(17648);
            case 124:
                return StringTable.get(17668);
            case 125:
                return StringTable.get(17691);
            case 126:
                return StringTable.get(17717);
            case 127:
                return StringTable.get(17731);
            case 128:
                return StringTable.get(15);
            case 129:
                return StringTable.get(17745);
            case 130:
                return StringTable.get(17828);
            case 131:
                return StringTable.get(17847);
            default:
                return StringTable.get(17855);
        }
    }

    /**
     * The first Throwable clears debugMenu, so after one failure the feature is never called
     * again.
     */
    public static void shutdownFeature() {
        if (debugMenu) {
            try {
                OptionalFeature.stop();
            } catch (Throwable e) {
                debugMenu = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * The graphics helpers all share the debugOverlay flag. One failure in any of them turns all
     * of them off for the rest of the run, and each then falls back to its default.
     */
    public static void setAntialiasing(Graphics g, boolean enabled) {
        if (debugOverlay) {
            try {
                GraphicsBridge.setAntialiasing(g, enabled);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
            }
        }
    }

    public static boolean isAntialiasing(Graphics g) {
        if (debugOverlay) {
            try {
                return GraphicsBridge.isAntialiasing(g);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void setRenderQuality(Graphics g, boolean enabled) {
        if (debugOverlay) {
            try {
                GraphicsBridge.setRenderQuality(g, enabled);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
            }
        }
    }

    /**
     * The fallback is a new origin point, so callers get (0, 0) when the bridge is off or fails.
     */
    public static Point getTranslation(Graphics g) {
        if (debugOverlay) {
            try {
                return GraphicsBridge.getTranslation(g);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
            }
        }
        return new Point(0, 0);
    }

    /**
     * Both null and "" count as empty.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Alpha is clamped to the range 0 to 1 before it reaches the bridge, so 1.5 becomes 1.0 and
     * -0.2 becomes 0.0. NaN fails both comparisons and is passed on unchanged.
     */
    public static void setGraphicsAlpha(Graphics g, float a) {
        if (debugOverlay) {
            try {
                if (a < 0.0F) {
                    a = 0.0F;
                } else if (a > 1.0F) {
                    a = 1.0F;
                }
                GraphicsBridge.setAlpha(g, a);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
            }
        }
    }

    /**
     * When the bridge is off or fails, the result is fully opaque (1.0). Unlike the other helpers,
     * this one does not print the failure.
     */
    public static float getGraphicsAlpha(Graphics g) {
        if (debugOverlay) {
            try {
                return GraphicsBridge.getAlpha(g);
            } catch (Throwable t) {
                debugOverlay = false;
                return 1.0F;
            }
        }
        return 1.0F;
    }

    public static void setGraphicsScale(Graphics g, float scaleX, float scaleY) {
        if (debugOverlay) {
            try {
                GraphicsBridge.setScale(g, scaleX, scaleY);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
            }
        }
    }

}
