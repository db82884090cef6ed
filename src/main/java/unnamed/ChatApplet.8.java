package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, AnimContext, Scripting.ScriptableApplet, PropertyChangeListener
{
    public static boolean verbose = false;
    public static final boolean appletMode;
    public static String serverHost;
    public static String appVersion;
    public static String appHome;
    public static String clientBuild;
    public static boolean chatVisible;
    public static final boolean debugMode;
    private String baseUrlString = StringTable.get(445);
    private String channelPrefix = StringTable.get(445);
    public static String userAgent;
    public static final String actionCommand;
    public static final String buildName;
    public static final String appName;
    public static volatile boolean running2;
    public static volatile long lastPingTime;
    public static volatile int activeThreads;
    public final ConfigNode settings2;
    public static StringBuffer logBuffer;
    public static String separator;
    public static String appVersion2;
    protected URL codeBase;
    private int activeWindowId;
    private String cookieValue;
    private int sessionCounter;
    private DocumentModel connectionState;
    private String currentPanelName = "";
    private String themeName;
    private boolean awaitingReply;
    private StringCache loginPanelState;
    private String hoverText = "";
    public Hashtable sessionsByName = new Hashtable<>();
    public Hashtable channelModes = new Hashtable<>();
    public Hashtable componentsByName = new Hashtable<>();
    public Hashtable clanTable = new Hashtable<>();
    public Hashtable bannedFlags = new Hashtable<>();
    public Hashtable cachedValues = new Hashtable<>();
    private Hashtable cacheTable = null;
    private Vector optionList = null;
    private long lastClickTime;
    private long elapsedTime;
    public Settings settings = new Settings();
    public ApplicationLogger propertyListener;
    private boolean isRefreshing;
    private final Set listeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Hashtable attributeTable = new Hashtable<>();
    public final EventBus eventBus = new EventBus();
    private boolean initialized;
    public Hashtable windows = new Hashtable<>();
    private Hashtable bindings = new Hashtable<>();
    public Subscriber actionHandler;
    private Subscriber previousLayer;
    private Subscriber nextLayer;
    protected ConnectionHandler canvas;
    protected ConsoleWindow.ConsoleHandle dataHandler;
    protected ActionRouter errorReporter;
    private String lastErrorText;

    private final String nextPanelName(StringTokenizer tokenizer) {
        String s = tokenizer.nextToken(); // read raw token from StringTokenizer
        if (s.equals(StringTable.get(453))) { // check if token equals StringTable.get(453)
            if (windows.size() == 1) { // check if collection size equals 1
                return windows.keys().nextElement().toString(); // return result of windows.keys().nextElement().toString()
            }
            if (actionHandler != null) { // check if actionHandler is non-null / present
                return actionHandler.toString(); // return result of actionHandler.toString()
            }
            return s; // return s
        }
        return s; // return s
    }

    private final String getSessionId() {
        String s = null; // assign s -- store local var s to hold decision for local var s
        try {
            s = readSetting(StringTable.get(28436)); // assign local var s to result of readSetting(StringTable.get(28436))
        }
        catch (Exception exception) { // begin catch handler; catch exception
        } // end catch handler
        if (s == null || s.length() < 9 || StringTable.get(28441).equalsIgnoreCase(s)) { // check if condition is true: s is missing, shorter than required, or equals StringTable.get(28441)
            Random rnd = new Random(); // create new Random rnd
            Random rnd1 = new Random(System.currentTimeMillis()); // create new Random rnd1
            Random rnd2 = new Random(((long)sessionCounter << 30) + (cookieValue == null ? 122343623 : cookieValue.hashCode())); // create new Random rnd2
            long l = ChatApplet.mixSeed(rnd.nextLong() ^ rnd1.nextLong(), 13); // assign local var l to result of ChatApplet.mixSeed(rnd.nextLong()^rnd1.nextLong(),13)
            Thread.yield(); // run Thread.yield() (static call)
            long l1 = ChatApplet.mixSeed(System.currentTimeMillis() ^ l ^ rnd.nextLong() ^ rnd1.nextLong() ^ rnd2.nextLong(), 11); // assign local var l1 to result of ChatApplet.mixSeed(System.currentTimeMillis()^l^rnd.nextLong()^rnd1.nextLong()^rnd2.nextLong(),11)
            s = Long.toString(rnd.nextLong() ^ rnd2.nextLong() ^ l, 36) // build the token from two base-36 random parts
                    + Long.toString(rnd1.nextLong() ^ rnd2.nextLong() ^ l1, 36);
            try {
            	writeSetting(StringTable.get(28436), s); // run writeSetting(StringTable.get(28436), s)
            }
            catch (Exception exception) { // begin catch handler; catch exception
            } // end catch handler
        }
        return s + StringTable.get(18915) + BrowserPanel.describe(s); // return result of s+StringTable.get(18915)+BrowserPanel.describe(s)
    }

    public static void restoreFrame(Frame frame) {
        try {
            Class[] arrclass = {Integer.TYPE};
            Frame.class.getMethod(StringTable.get(28427), arrclass).invoke(frame, new Integer(0));
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    final void runCommand(String s, int i) {
        lastClickTime = System.currentTimeMillis();
        ConfigNode ConfigNode2 = null;
        try {
            ConfigNode2 = settings2.load(s, i);
            if (ConfigNode2.isReady()) {
                dispatchCommand(ConfigNode2);
                processPendingCommands();
            }
        }
        catch (Exception exception) {
            logError(StringTable.get(28417) + (ConfigNode2 == null ? "" : ConfigNode2.describe()), exception, ConfigNode2 == null ? null : s);
        }
    }

    private final void processPendingCommands() throws Exception {
        Vector vector = settings2.children();
        if (vector != null && vector.size() > 0) {
            for (int i = 0; i < vector.size(); ++i) {
                dispatchCommand((ConfigNode)vector.elementAt(i));
            }
        }
    }

    private final void dispatchCommand(ConfigNode ConfigNode2) throws Exception {
        ActionContext actionContext = findTargetWindow(ConfigNode2);
        CommandFrame commandFrame = actionContext instanceof CommandFrame ? (CommandFrame)actionContext : null;
        String s = ConfigNode2.getString(StringTable.get(656));
        if (ConfigNode2.is(StringTable.get(342))) {
            System.out.println(StringTable.get(22434));
            appendLog(StringTable.get(22434));
            Tracker.track(StringTable.get(22444), StringTable.get(11598));
        } else if (ConfigNode2.is(StringTable.get(361))) {
            settings2.setSessionId(ConfigNode2.getString(StringTable.get(377)));
            System.out.println(StringTable.get(22454) + settings2.getTimestamp());
            appendLog(StringTable.get(22454) + settings2.getTimestamp());
            String string = StringTable.get(22464) + new SimpleDateFormat(StringTable.get(22470)).format(new Date());
            System.out.println(string);
            appendLog(string);
        } else if (ConfigNode2.is(StringTable.get(22484))) {
            if (commandFrame != null) {
                String string = ConfigNode2.getString(StringTable.get(1493));
                String string2 = ConfigNode2.getChild((Object)StringTable.get(22495)).getString(StringTable.get(4707));
                boolean bl = ConfigNode2.getBoolean(StringTable.get(22503));
                DocumentContext htmlEditPanel = commandFrame.panels[0];
                Hashtable hashtable = new Hashtable();
                hashtable.put((Object)StringTable.get(22517), (Object)htmlEditPanel);
                hashtable.put((Object)StringTable.get(22527), (Object)string);
                hashtable.put((Object)StringTable.get(22539), (Object)string2);
                hashtable.put((Object)StringTable.get(22544), (Object)(bl ? Boolean.TRUE : Boolean.FALSE));
                htmlEditPanel.request(getActiveWindowId(), new ChannelCallback(this, hashtable, commandFrame));
            }
        } else if (ConfigNode2.is(StringTable.get(22557))) {
            String string = ConfigNode2.getString(StringTable.get(22564));
            if (string != null && string.equals(StringTable.get(22576))) {
                Hashtable hashtable = HashtableParser.parse(ConfigNode2.getChild((Object)StringTable.get(22584)));
                if (hashtable.get((Object)StringTable.get(22591)) != null && commandFrame != null) {
                    commandFrame.getOutput().addDecoration(new ParticleEffect(this, hashtable));
                }
            }
        } else if (ConfigNode2.is(StringTable.get(22594))) {
            ConfigRouter.handle(this, ConfigNode2);
        } else if (ConfigNode2.is(StringTable.get(22603))) {
            if (commandFrame != null) {
                String string = ConfigNode2.getChild((Object)StringTable.get(22621)).getString(StringTable.get(4707));
                String string2 = ConfigNode2.getChild((Object)StringTable.get(22495)).getString(StringTable.get(4707));
                boolean bl = ConfigNode2.getBoolean(StringTable.get(22503));
                DocumentContext htmlEditPanel = commandFrame.panels[0];
                Hashtable hashtable = new Hashtable();
                hashtable.put((Object)StringTable.get(5169), (Object)new Integer(4));
                hashtable.put((Object)StringTable.get(5174), (Object)string);
                hashtable.put((Object)StringTable.get(5188), (Object)string2);
                hashtable.put((Object)StringTable.get(5201), (Object)new Integer(20));
                hashtable.put((Object)StringTable.get(5341), (Object)new Integer(bl ? 1 : 0));
                hashtable.put((Object)StringTable.get(5354), (Object)commandFrame.getTarget());
                htmlEditPanel.request(string, new DynamicItem(this, htmlEditPanel, hashtable));
            }
        } else if (ConfigNode2.is(StringTable.get(22631))) {
            if (commandFrame != null) {
                commandFrame.getOutput().setText(ConfigNode2.getString(StringTable.get(1588)));
            }
        } else if (ConfigNode2.is(StringTable.get(22656))) {
            logMessage(ConfigNode2.getString(StringTable.get(22676)), ConfigNode2.getBoolean(StringTable.get(22686)) ? StringTable.get(22704) : null);
        } else if (ConfigNode2.is(StringTable.get(22716))) {
            long l = (long)(Math.random() * (double)ConfigNode2.getInt(StringTable.get(3076)) * 1000.0);
            debugLog(StringTable.get(22732) + ConfigNode2.getString(StringTable.get(22753)) + StringTable.get(22764) + l / 1000L + StringTable.get(14025));
            scheduleAction(ConfigNode2.getString(StringTable.get(22753)), l, null);
        } else if (ConfigNode2.is(StringTable.get(22769))) {
            final Vector vector = ConfigNode2.getList(StringTable.get(22784));
            new Thread(){

                @Override
                public void run() {
                    Enumeration enumeration = vector.elements();
                    while (enumeration.hasMoreElements()) {
                        String string = (String)enumeration.nextElement();
                        loadAudioClip(string);
                    }
                }
            }.start();
        } else if (ConfigNode2.is(StringTable.get(22790))) {
            try {
                Enumeration enumeration = ConfigNode2.getList(StringTable.get(1903)).elements();
                while (enumeration.hasMoreElements()) {
                    loadImage((String)enumeration.nextElement(), (Component)this);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (ConfigNode2.is(StringTable.get(22805))) {
            MainWindow.openPanel(ConfigNode2, this);
        } else if (ConfigNode2.is(StringTable.get(22831))) {
            settings.load(ConfigNode2);
        } else if (ConfigNode2.is(StringTable.get(8185)) || ConfigNode2.is(StringTable.get(8234)) || ConfigNode2.is(StringTable.get(8289)) || ConfigNode2.is(StringTable.get(8145))) {
            propertyListener.handle(ConfigNode2);
        } else if (ConfigNode2.is(StringTable.get(5222)) || ConfigNode2.is(StringTable.get(5298)) || ConfigNode2.is(StringTable.get(5323))) {
            WindowListener.handle(this, ConfigNode2);
        } else if (ConfigNode2.is(StringTable.get(22848))) {
            MainWindow.openDialog(ConfigNode2, this);
        } else if (ConfigNode2.is(StringTable.get(22872))) {
            MainWindow.openBox(ConfigNode2, this);
        } else if (ConfigNode2.is(StringTable.get(22896))) {
            updateDetailPanel(ConfigNode2);
        } else if (ConfigNode2.is(StringTable.get(22904))) {
            if (commandFrame != null) {
                BrowserPanel browserPanel = commandFrame.getOutput();
                int n = ConfigNode2.getInt(StringTable.get(22921));
                int n2 = ConfigNode2.getInt(StringTable.get(3076)) * 1000;
                short s2 = ConfigNode2.getShort(StringTable.get(22929));
                short s3 = ConfigNode2.getShort(StringTable.get(22942));
                browserPanel.addDecoration(new BubbleGame(commandFrame, this, browserPanel, n, n2, s2, s3));
            }
        } else if (ConfigNode2.is(StringTable.get(22946))) {
            if (commandFrame != null) {
                commandFrame.getOutput().getDecorations();
                for (Decoration decoration : (List<Decoration>)commandFrame.getOutput().getDecorations()) {
                    if (decoration instanceof BubbleGame) {
                        decoration.reset();
                    }
                }
            }
        } else if (ConfigNode2.is(StringTable.get(8620))) {
            if (s != null) {
                attributeTable.put(s, new Vector());
            }
            new Thread(StringTable.get(22963) + ConfigNode2.getString(StringTable.get(22753))){

                @Override
                public void run() {
                    String string = null;
                    try {
                        string = ConfigNode2.getString(StringTable.get(22753));
                        Hashtable hashtable = settings2.toTable(ConfigNode2);
                        scheduleCheck(string, hashtable);
                        ChatModule attachable = Class.forName(string, false, ChatApplet.class.getClassLoader()).asSubclass(ChatModule.class).newInstance();
                        if (attachable.attach(s, ChatApplet.this, commandFrame, settings2, hashtable)) {
                            if (commandFrame != null) {
                                commandFrame.addPending(attachable);
                                StateListener[] arrstateListener = (StateListener[])listeners.toArray(new StateListener[0]);
                                for (StateListener stateListener : arrstateListener) {
                                    stateListener.onAttach(commandFrame, attachable);
                                }
                            } else {
                                registerModule(attachable);
                            }
                        }
                    }
                    catch (Throwable throwable) {
                        ChatApplet.appendLog(StringTable.get(-27088) + string);
                        ChatApplet.logException(throwable);
                        ChatApplet.this.logError(StringTable.get(-27064), throwable, null);
                    }
                    if (s != null) {
                        List list = (List)attributeTable.remove(s);
                        if (list != null) {
                            while (!list.isEmpty()) {
                                ConfigNode pendingNode = (ConfigNode)list.remove(0);
                                try {
                                    dispatchCommand(pendingNode);
                                }
                                catch (Exception exception) {
                                    logError(StringTable.get(-27043), exception, "");
                                }
                            }
                        }
                    }
                }

            }.start();
        } else if (actionContext == null && s != null && bindings.containsKey(s)) {
            if (!queueIfWaiting(s, ConfigNode2)) {
                ((ChatModule)bindings.get(s)).handleUpdate(ConfigNode2);
            }
        } else if (actionContext != null) {
            if (s != null) {
                if (!queueIfWaiting(s, ConfigNode2)) {
                    actionContext.handle(s, ConfigNode2);
                }
            } else if (ConfigNode2.is(StringTable.get(22977))) {
                commandFrame.setItems(ConfigNode2.getList(StringTable.get(3160)), ConfigNode2.getList(StringTable.get(22990)));
            } else if (ConfigNode2.is(StringTable.get(23004))) {
                commandFrame.refreshDetail();
            } else if (ConfigNode2.is(StringTable.get(23021)) || ConfigNode2.is(StringTable.get(12242)) || ConfigNode2.is(StringTable.get(12265)) || ConfigNode2.is(StringTable.get(12300)) || ConfigNode2.is(StringTable.get(12281))) {
                commandFrame.onNode(ConfigNode2);
            } else if (ConfigNode2.is(StringTable.get(23036))) {
                commandFrame.showDetail((ConfigNode)null);
            } else if (ConfigNode2.is(StringTable.get(23051))) {
                commandFrame.showDetail(ConfigNode2);
            } else if (ConfigNode2.is(StringTable.get(23064))) {
                commandFrame.panels[0].editor.append(ConfigNode2.getList(StringTable.get(4707)));
            } else if (ConfigNode2.is(StringTable.get(23087))) {
                Integer n = new Integer(Integer.MIN_VALUE);
                Vector vector = ConfigNode2.getList(StringTable.get(23104));
                for (int i = 0; i < vector.size(); ++i) {
                    ConfigNode ConfigNode3 = (ConfigNode)vector.elementAt(i);
                    String string = ConfigNode3.getString(StringTable.get(4707));
                    commandFrame.panels[0].editor.insert(false, string);
                    Vector vector2 = ConfigNode3.getList(StringTable.get(1903));
                    for (int j = 0; j < vector2.size(); ++j) {
                        String string3 = (String)vector2.elementAt(j);
                        commandFrame.addItem(string, imageFor(string3 == null ? StringTable.get(453) : StringTable.get(1740) + string3), n, 0, null);
                    }
                }
                if (ConfigNode2.getBoolean(StringTable.get(23109))) {
                    commandFrame.panels[0].editor.clear();
                }
            } else if (ConfigNode2.is(StringTable.get(23136))) {
                commandFrame.panels[0].editor.insert(true, null);
            } else if (ConfigNode2.is(StringTable.get(23159))) {
                sendLine(this, actionContext, ConfigNode2.getString(StringTable.get(23169)), ConfigNode2.getString(StringTable.get(23195)), ConfigNode2.hasChild((Object)StringTable.get(23208)) ? ConfigNode2.getString(StringTable.get(23208)) : null);
            } else if (ConfigNode2.is(StringTable.get(23226))) {
                commandFrame.addDetail(ConfigNode2);
            } else if (ConfigNode2.is(StringTable.get(23243))) {
                commandFrame.getOutput().setEntries(ConfigNode2.getList(StringTable.get(23253)));
            } else if (ConfigNode2.is(StringTable.get(23257))) {
                commandFrame.removeDetail(ConfigNode2);
            } else {
                actionContext.handle(s, ConfigNode2);
            }
        } else if (ConfigNode2.is(StringTable.get(23277))) {
            int n = ConfigNode2.getInt(StringTable.get(830));
            Enumeration enumeration = panels();
            while (enumeration.hasMoreElements()) {
                ((CommandFrame)enumeration.nextElement()).updateCounter(n);
            }
        } else if (ConfigNode2.is(StringTable.get(23296))) {
            Vector vector = ConfigNode2.getList(StringTable.get(23315));
            Vector vector3 = ConfigNode2.getList(StringTable.get(23325));
            for (int n = 0; n < vector.size(); ++n) {
                String string = (String)vector.get(n);
                String string4 = vector3.size() <= n ? null : (String)vector3.get(n);
                if (StringTable.get(23332).equals(string)) {
                    CommandFrame.setGlobalTitle(string4);
                    continue;
                }
                if (StringTable.get(23350).equals(string)) {
                    CommandFrame.setGlobalStatus(string4);
                    continue;
                }
                if (!StringTable.get(23369).equals(string)) continue;
                ChatWindow.setGlobalText(string4);
            }
        } else if (ConfigNode2.is(StringTable.get(23383))) {
            Vector vector = ConfigNode2.getList(StringTable.get(23315));
            for (int i = 0; i < vector.size(); ++i) {
                String string5 = (String)vector.get(i);
                if (StringTable.get(23332).equals(string5)) {
                    CommandFrame.setGlobalTitle(null);
                    continue;
                }
                if (StringTable.get(23350).equals(string5)) {
                    CommandFrame.setGlobalStatus(null);
                    continue;
                }
                if (!StringTable.get(23369).equals(string5)) continue;
                ChatWindow.setGlobalText((String)null);
            }
        } else if (ConfigNode2.is(StringTable.get(23404))) {
            applyFlag(ConfigNode2.getString(StringTable.get(23418)), false);
        } else {
            if (!handleSystemCommand(ConfigNode2) && !routeToHandler(ConfigNode2)) {
            }
        }
        if (eventBus != null) {
            eventBus.post(ConfigNode2);
        }
    }

    private final boolean queueIfWaiting(String s, ConfigNode ConfigNode2) {
        List list = (List)attributeTable.get(s);
        if (list != null) {
            list.add(ConfigNode2);
            return true;
        }
        return false;
    }

    public void registerModule(ChatModule attachable) {
        Object object = bindings.put(attachable.getName(), attachable);
        if (object instanceof ChatModule) {
            ((ChatModule)object).detach();
        }
    }

    private final void scheduleCheck(String string, Hashtable hashtable) {
        if (StringTable.get(22165).equals(string) || StringTable.get(22193).equals(string) || StringTable.get(22233).equals(string)) {
            new DelayedAction(this, hashtable).schedule(10000L);
        }
    }

    private final boolean routeToHandler(ConfigNode ConfigNode2) {
        try {
            if (canvas == null) {
                DefaultChannelManager connectionHandler = new DefaultChannelManager(this, settings2);
                canvas = connectionHandler;
            }
            if (dataHandler == null) {
                dataHandler = new ConsoleWindow.ConsoleHandle();
                dataHandler.init(this, settings2);
            }
            if (errorReporter == null) {
                errorReporter = new ActionRouter();
                errorReporter.init(this, settings2);
            }
            if (ConfigNode2.is(StringTable.get(22027)) || ConfigNode2.is(StringTable.get(4656)) || ConfigNode2.is(StringTable.get(4868))) {
                canvas.handle(ConfigNode2);
            } else if (ConfigNode2.is(StringTable.get(22036)) || ConfigNode2.is(StringTable.get(22048))) {
                dataHandler.handle(ConfigNode2);
            } else if (ConfigNode2.is(errorReporter.getRoute())) {
                errorReporter.route(ConfigNode2);
            }
            return true;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            appendLog(throwable.toString());
            return false;
        }
    }

    private final boolean handleSystemCommand(ConfigNode ConfigNode2) {
        try {
            if (ConfigNode2.is(StringTable.get(21941))) {
                setHoverText(formatValue(1));
                setChannel(ConfigNode2.getChild((Object)StringTable.get(21961)).getString(StringTable.get(4707)));
                showConfigDialog(ConfigNode2);
                return true;
            }
            if (actionHandler != null && actionHandler.handle(ConfigNode2)) {
                return true;
            }
            if (ConfigNode2.is(StringTable.get(21972)) || ConfigNode2.is(StringTable.get(21982)) || ConfigNode2.is(StringTable.get(21994))) {
                if (ensureSecondaryPanel()) {
                    return previousLayer.handle(ConfigNode2);
                }
                return true;
            }
            if (ConfigNode2.is(StringTable.get(22009))) {
                if (!ensureTertiaryPanel()) {
                    return true;
                }
                return nextLayer.handle(ConfigNode2);
            }
            if (previousLayer != null && previousLayer.handle(ConfigNode2)) {
                return true;
            }
            if (loginPanelState != null && loginPanelState.handle(ConfigNode2)) {
                return true;
            }
            return false;
        }
        catch (Throwable throwable) {
            appendLog(throwable.toString());
            return false;
        }
    }

    private final void showConfigDialog(ConfigNode ConfigNode2) {
        DisposableFrame disposableFrame = (DisposableFrame)actionHandler;
        if (disposableFrame == null) {
            disposableFrame = new DisposableFrame(this, ConfigNode2.getString(StringTable.get(1493)), ConfigNode2.getChild((Object)StringTable.get(21863)).getStringOr(StringTable.get(9667), StringTable.get(21879)), ConfigNode2.getNumber(StringTable.get(21886)) >= 18, ConfigNode2.getBoolean(StringTable.get(21899)), ConfigNode2.getBoolean(StringTable.get(21921)));
            actionHandler = disposableFrame;
        } else {
            disposableFrame.show();
        }
        disposableFrame.setConfig(ConfigNode2.getChild((Object)StringTable.get(10173)));
        disposableFrame.setActive(true);
    }

    private final boolean ensureSecondaryPanel() {
        previousLayer = openHandlerPanel(StringTable.get(21860), previousLayer);
        return previousLayer != null;
    }

    private final Subscriber openHandlerPanel(String string, Subscriber ConnectionHandle2) {
        if (ConnectionHandle2 == null) {
            try {
                ConnectionHandle2 = (Subscriber)Class.forName(string).newInstance();
                ConnectionHandle2.attach(this, null);
                return ConnectionHandle2;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
        ConnectionHandle2.show();
        return ConnectionHandle2;
    }

    private final boolean ensureTertiaryPanel() {
        nextLayer = openHandlerPanel(StringTable.get(21856), nextLayer);
        return nextLayer != null;
    }

    private final ActionContext findTargetWindow(ConfigNode ConfigNode2) {
        String string = ConfigNode2.getString(StringTable.get(1493));
        ActionContext windowListener2 = getPanel(string);
        if (windowListener2 == null && actionHandler != null && actionHandler.toString().equals(string)) {
            windowListener2 = (ActionContext)actionHandler;
        }
        return windowListener2;
    }

    private final int hashObject(Object object) {
        String string = object.toString();
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = string.length();
        for (int i = 0; i < n4; ++i) {
            n3 = n3 * ((n2 & 3) != 3 ? 5 : 3) + string.charAt(n4 - i - 1);
            n2 = n ^ n3;
            n = n * ((n2 & 4) == 0 ? 3 : 7) + string.charAt(i * 43973 % n4);
        }
        return n2 >>> 26 ^ (n3 ^ n) & 0x3ffffff;
    }

    public CommandFrame getPanel(String string) {
        return findWindow(string);
    }

    public Enumeration panels() {
        return windows.elements();
    }

    private final void handleAddComponent(StringTokenizer stringTokenizer) {
        String string = nextPanelName(stringTokenizer);
        String string2 = stringTokenizer.nextToken();
        int n = Integer.parseInt(stringTokenizer.nextToken());
        CommandFrame chatWindow = findWindow(string);
        if (chatWindow != null) {
            chatWindow.addComponent(chatWindow.output.applyColor(string2, loadImage(string2, (Component)chatWindow.output), n));
            chatWindow.updateFlags();
        }
    }

    private final void handleSetup(StringTokenizer stringTokenizer) {
        MainWindow.dismiss(stringTokenizer.nextToken());
    }

    private final void handleInvoke(StringTokenizer stringTokenizer) {
        openUrl(stringTokenizer.nextToken(), stringTokenizer.nextToken(), getCurrentWindow());
    }

    private final void refreshAll() {
        logoutSession();
    }

    private final void handleNavigate(StringTokenizer stringTokenizer) {
        playSound(stringTokenizer.nextToken());
    }

    private final void handleSelect(StringTokenizer stringTokenizer) {
        String string = stringTokenizer.nextToken();
        if (StringTable.get(453).equals(string)) {
            clearPendingReset();
        } else {
            isRefreshing = true;
            showPanel(string);
        }
    }

    private final void reloadPage() {
        showNotice(StringTable.get(17903) + separator + activeWindowId);
    }

    private final void createLayout(StringTokenizer stringTokenizer) {
        String string = stringTokenizer.nextToken();
        int n = Integer.parseInt(stringTokenizer.nextToken());
        int n2 = Integer.parseInt(stringTokenizer.nextToken());
        int n3 = Integer.parseInt(stringTokenizer.nextToken());
        int n4 = Integer.parseInt(stringTokenizer.nextToken());
        int n5 = Integer.parseInt(stringTokenizer.nextToken());
        ControlGrid controlGrid = new ControlGrid(n5, n, n2, n3, n4, string, this);
        for (int i = 0; i < n5; ++i) {
            controlGrid.add(stringTokenizer.nextToken(), stringTokenizer.nextToken());
        }
    }

    private final void handleDataSet(StringTokenizer stringTokenizer) {
        MainWindow.showMessage(stringTokenizer.nextToken(), Integer.parseInt(stringTokenizer.nextToken()), stringTokenizer.nextToken());
    }

    private final void handleTextInput(StringTokenizer stringTokenizer) {
        clearComponent((Component)null);
        setHoverText(formatValue(1));
        String string = stringTokenizer.nextToken();
        if (string.equals(separator)) {
            string = "";
        }
        while (stringTokenizer.hasMoreTokens()) {
            string = string + stringTokenizer.nextToken();
        }
        placeFrame(MainWindow.createMessageBox(string, this), true);
    }

    private final void handleEnable(StringTokenizer stringTokenizer) {
        CommandFrame chatWindow = findWindow(nextPanelName(stringTokenizer));
        if (chatWindow != null) {
            chatWindow.removeExtraPanel(true);
        }
    }

    private final void handleConfigure(StringTokenizer stringTokenizer) {
        String string = nextPanelName(stringTokenizer);
        Hashtable hashtable = null;
        if (stringTokenizer.hasMoreTokens()) {
            hashtable = new Hashtable();
            while (stringTokenizer.hasMoreTokens()) {
                hashtable.put(stringTokenizer.nextToken(), stringTokenizer.nextToken());
            }
        }
        CommandFrame chatWindow = findWindow(string);
        if (chatWindow != null) {
            chatWindow.addExtraPanel(hashtable);
            chatWindow.show();
        }
    }

    private final void handleMessage2(StringTokenizer stringTokenizer) {
        if (stringTokenizer.hasMoreElements()) {
            showNotice(StringTable.get(20084) + separator + stringTokenizer.nextElement());
        }
    }
}
