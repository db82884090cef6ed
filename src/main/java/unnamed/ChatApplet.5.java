package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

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
    public static final String buildName;
    public static final String appName;
    public static volatile boolean running2;
    public static volatile long lastPingTime;
    public static volatile int activeThreads;
    public final ConfigNode settings2;
    public static String separator;
    public static String sessionId;
    private byte[] imageData = null;
    private JSObject browserWindow = null;
    protected URL codeBase;
    private String label;
    private int activeWindowId;
    protected int[] attemptCounts = new int[10];
    private int attemptLimit = 0;
    private int delayMs = 250;
    private String localAddress;
    private int sessionCounter;
    private boolean autoScroll = true;
    private int currentPage = 0;
    private int activeChannel = 0;
    private String chatText = "";
    private String lastCommand = "";
    private String currentPanelName = "";
    private String encodedPassword = null;
    private boolean autoLogin = false;
    private int displayMode = 0;
    private int layoutMode = 0;
    private long lastRefresh = 0L;
    private String themeName;
    private boolean isReady;
    private boolean passwordFilled;
    private boolean hasLoaded;
    private boolean awaitingReply;
    private StringCache loginPanelState;
    private boolean hovering = false;
    public Hashtable npcTable = new Hashtable<>();
    public Hashtable cache = new Hashtable<>();
    public Hashtable channelModes = new Hashtable<>();
    private Hashtable cacheTable = null;
    private Hashtable cacheByIndex = new Hashtable<>();
    private Hashtable closedWindows = new Hashtable<>();
    private Vector optionList = null;
    private static Vector pendingMessages;
    private Color backgroundColor = Color.WHITE;
    private Color foregroundColor = Color.WHITE;
    private TextField commandField = new InputField(7, this);
    private TextField confirmField = new InputField(18, this);
    private DocumentContext captchaBox = null;
    private Choice channelChoice;
    AppletContext appletContext = null;
    private Color appletBackground;
    private Color appletForeground;
    private Color highlightColor;
    private Color defaultColor;
    private String configKey = StringTable.get(3361);
    private boolean loadingFlag = false;
    private boolean errorFlag = false;
    private long lastClickTime;
    private long lastLoadTime;
    private long elapsedTime;
    public Settings settings = new Settings();
    public static PropertyChangeSupport changeSupport;
    private int panelWidth = 275;
    private int panelHeight = 230;
    private Hashtable widgetTable = new Hashtable<>();
    private volatile boolean cancelled = false;
    private volatile boolean closing = false;
    public static Vector activeSessions;
    private Object sessionToken = new Object();
    private BrowserPanel networkHandler;
    private int[] sampleBuffer = null;
    private volatile int idleTimeout = 20000;
    private static AuthTokenStore authStore;
    private HttpFallbackStream connection;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private static AuthTokenCache authCache;
    private boolean usingHttpFallback;
    protected volatile boolean running;
    protected volatile long deadline2 = -1L;
    String currentChannel;
    public boolean alertsEnabled;
    public Subscriber actionHandler;
    protected ConnectionHandler channelManager;
    protected ConsoleWindow.ConsoleHandle dataHandler;
    protected ActionRouter errorReporter;
    private boolean enabledFlag = true;
    private String lastErrorText;

    private static boolean isLocalTarget(final ChatApplet chatApplet, String s) 
    {
        if (chatApplet.settings.options.restricted) 
        {
            if (s.trim().toLowerCase().equals(StringTable.get(30605))) s = StringTable.get(30608);
            if (s.trim().toLowerCase().equals(StringTable.get(11364))) s = StringTable.get(30608);
        }
        return s.toLowerCase().trim().equals(StringTable.get(30608))
        		|| s.toLowerCase().startsWith(StringTable.get(30613));
    }

    private static boolean isPrivateTarget(final ChatApplet chatApplet, String target)
    {
        if (chatApplet.settings.options.restricted) 
        {
            if (target.trim().toLowerCase().equals(StringTable.get(30562)) || target.trim().toLowerCase().equals(StringTable.get(30565))) 
            {
                target = StringTable.get(6913);
            } 
            else if (target.trim().toLowerCase().startsWith(StringTable.get(10322))) 
            {
                target = (StringTable.get(30572) + target.substring(StringTable.get(10322).length()));
            } 
            else if (target.trim().toLowerCase().equals(StringTable.get(30577))) 
            {
                target = StringTable.get(6913);
            } 
            else if (target.trim().toLowerCase().startsWith(StringTable.get(30581))) 
            {
                target = StringTable.get(30572) + target.substring(StringTable.get(30581).length());
            } 
            else if (target.trim().toLowerCase().startsWith(StringTable.get(30586))) 
            {
                target = (StringTable.get(30572) + target.substring(StringTable.get(30586).length()));
            }
        }
        
        return target.toLowerCase().startsWith(StringTable.get(30572)) 
        		|| (target.toLowerCase().startsWith(StringTable.get(30594)) 
        				|| target.toLowerCase().equals(StringTable.get(6913)))
                        || target.toLowerCase().equals(StringTable.get(30600));
    }

    private final void sendRouterMessage(final String s, final String s1) 
    {
        
    	if (errorReporter == null) 
    	{
            errorReporter = new ActionRouter();
            errorReporter.attach(this, settings2);
        }
        final String[] split = splitArgs(s1, ':');
        final String s2 = partText(split, 0, null);
        final int n = partInt(split, 0, -1);
        final int n2 = partInt(split, 1, -1);
        final int n3 = partInt(split, 2, 0);
        errorReporter.route(n, s2, n2, n3);
    }

    private final void openChannel(final Frame abstractFrame, final boolean chanInitiated, String[] array, String channel) 
    {
        if (channelManager == null) 
        {
            channelManager = new DefaultChannelManager(this, settings2);
        }
        String userDefinedChatUrl = null;
        // Strip the URL entries out of the argument list, keeping the first one found
        for (int i = 0; i < array.length; ++i) 
        {
            if (array[i].startsWith(StringTable.get(12754))) 
            {
                userDefinedChatUrl = (userDefinedChatUrl == null ? array[i].substring(4) : userDefinedChatUrl);
                final String[] array2 = new String[-1 + array.length];
                System.arraycopy(array, 0, array2, 0, i);
                if (array.length > 1 + i) 
                {
                    System.arraycopy(array, i + 1, array2, i, array2.length - i);
                }
                array = array2;
                --i;
            }
        }
        int tokenVectorIndex = -1;
        String catselectVal = array.length > 1 ? array[1].trim() : null;
        String content = array[0].trim();

        boolean b3 = content.startsWith(StringTable.get(21376));
        boolean fromChatFrame = abstractFrame instanceof ChatFrame;
        if (b3) 
        {
            content = content.substring(1).trim();
        }
        if (abstractFrame instanceof ScriptFrame) 
        {
            tokenVectorIndex = ((ScriptFrame)abstractFrame).getIndex();
            fromChatFrame = true;
        } 
        else if (catselectVal == null) 
        {
            catselectVal = (this.settings.options.defaultChannel == null) ? StringTable.get(888) : this.settings.options.defaultChannel;
        }
        if (content.length() == 0) 
        {
            content = this.currentChannel;
            channelManager.openTarget(this.currentChannel, catselectVal, 0, tokenVectorIndex, chanInitiated, false, fromChatFrame, false, userDefinedChatUrl);
        } 
        else 
        {
            
        	final boolean startsWith = content.startsWith(StringTable.get(30560));
            if (startsWith) content = content.substring(1).trim();
            final int partInt = partInt(array, 2, 0);
            channelManager.openTarget(content, catselectVal, partInt, tokenVectorIndex, startsWith || chanInitiated, false, fromChatFrame, b3, userDefinedChatUrl);
        }
        
        final Vector windows = channelManager.getWindows();
        for (int j = 0; j < windows.size(); ++j) 
        {
            final ScriptFrame scriptFrame = (ScriptFrame)windows.elementAt(j);
            if (scriptFrame != null && (scriptFrame.getChannel() != null && content.equals(scriptFrame.getChannel().title)) && (tokenVectorIndex == -1 || tokenVectorIndex == scriptFrame.slot)) 
            {
                releaseComponent(scriptFrame);
            }
        }
    }

    private final void showPanelCommand(final String s, final String[] array, final ChatApplet chatApplet, final Frame frame) 
    {
        
        final String s2 = (array.length > 0) ? array[0].trim() : null;
        final String s3 = (array.length > 1) ? array[1].trim() : null;
        final String s4 = (array.length > 2) ? array[2].trim() : "";
        
        ConsoleWindow console = (this.dataHandler == null) ? null : this.dataHandler.getConsole();
        
        if (frame instanceof ConsoleWindow || (console != null && frame instanceof ScriptFrame)) 
        {
            console = ((console == null) ? ((ConsoleWindow)frame) : console);
            
            if (s2 != null && !s2.trim().equals("")) console.setNick(s2);
            if (s3 != null && !s3.trim().equals("")) console.setChannel(s3);
            console.setVisible(true);
            
            releaseComponent(console);
        }
        else 
        {
            final ConfigNode childByPattern = settings2.child(StringTable.get(30523));
            final ConfigNode child = settings2.child(StringTable.get(30538));
            
            child.setString(StringTable.get(4328), s2);
            final ConfigNode child2 = settings2.child(StringTable.get(30550));
            
            child2.setString(StringTable.get(18065), s3);
            childByPattern.put(StringTable.get(30538), child);
            childByPattern.put(StringTable.get(30550), child2);
            childByPattern.setString(StringTable.get(27568), s4);
            chatApplet.isWaitingCommand(childByPattern);
        }
    }

    private static boolean tryDialogCommand(final ChatApplet chatApplet, final String text, final String targetName, final Frame frame) 
    {

        if (text.startsWith(StringTable.get(2244)) && text.length() > 2) 
        {
            final int index = text.indexOf(32);
            
            String s3 = "";
            String substring;
            
            if (index < 0) 
            {
                substring = text.substring(1);
            } 
            else 
            {
                substring = text.substring(1, index);
                s3 = text.substring(index + 1);
            }
            
            final DialogHandler dialogHandler = chatApplet.findDialogHandler(substring);
            
            if (dialogHandler != null) 
            {
                try 
                {
                    return dialogHandler.confirm(substring, s3, targetName, frame);
                } 
                catch (Exception ex) 
                {
                    chatApplet.logError(StringTable.get(30513), ex, text);
                }
            }
        }
        
        return false;
    }

    private final DialogHandler findDialogHandler(final String s) 
    {
        return (DialogHandler)this.widgetTable.get(s.toLowerCase());
    }

    public void registerDialog(final String s, final DialogHandler dialogHandler) 
    {
        this.widgetTable.put(s.toLowerCase(), dialogHandler);
    }

    public void unregisterDialog(final String s, final DialogHandler dialogHandler) 
    {
        final String lowerCase = s.toLowerCase();
        if (this.widgetTable.get(lowerCase) == dialogHandler) 
        {
            this.widgetTable.remove(lowerCase);
        }
    }

    private static String encodeForServer(final String inputString) 
    {
        try 
        {
            return encodeBytes(inputString.getBytes(StringTable.get(30508)));
        } 
        catch (UnsupportedEncodingException ex) 
        {
            return encodeBytes(inputString.getBytes());
        }
    }

    private static ChatWindow openChatWindow(final ChatApplet chatApplet, final ActionContext context, final String nickName, final String s2, final String s3) 
    {
        try 
        {
            if (nickName.length() <= 0) 
            {
                return null;
            }
            
            ChatWindow chatWindow = ChatWindow.findByName(nickName);
            
            chatApplet.clearFocus((Component) null);
            
            if (chatWindow == null) 
            {
                chatWindow = new ChatWindow(chatApplet, context, chatApplet.currentChannel, nickName);
                
                if (s2 != null && s2.length() > 0) 
                {
                	chatWindow.getChatView().setMessageText(s2);
                }
                
                chatApplet.registerWindow(chatWindow, true);
                chatApplet.replayHistory(chatWindow, nickName);
                
                if (s3 != null && s3.length() > 0) 
                {
                	chatWindow.getChatView().setMessageText(s3);
                }
            } 
            else 
            {
                chatWindow.show();
            }
            
            ChatApplet.changeSupport.firePropertyChange(new PropertyChangeEvent(chatWindow, StringTable.get(30440), Boolean.valueOf(false), Boolean.valueOf(true)));
            return chatWindow;
        } 
        catch (Exception ex) 
        {
            chatApplet.logError(StringTable.get(30459), ex, nickName);
            return null;
        }
    }

    public int subtract(final int n, final int n2) 
    {
        return n - n2;
    }

    /**
     * Opens the server connection, falling back to HTTP when a direct socket fails.
     * Returns 0 on success, 1 if no route to host, 2 if refused, 3 on other errors, 4 when sockets are disabled.
     */
    private final int connect() 
    {
        this.cancelled = true;
        int connectResult = -1;
        if (!this.running) 
        {
            initAuth(titleSuffix);
            this.disposeActionHandler();
            this.elapsedTime = 0L;
            this.lastLoadTime = 0L;
            this.lastClickTime = 0L;
            this.resetSession();
            this.usingHttpFallback = false;
            this.sessionCounter = 0;
            DocumentContext.activeCount = 0;
            
            try 
            {
                this.imageData = null;
                
                if (this.loadingFlag) 
                {
                    connectResult = 4;
                } 
                else 
                {
                    this.socket = new Socket(this.label, this.activeWindowId);
                    this.inputStream = this.socket.getInputStream();
                    this.outputStream = this.socket.getOutputStream();
                    this.sessionCounter = this.socket.getLocalPort();
                    this.localAddress = this.socket.getLocalAddress().getHostAddress();
                    connectResult = 0;
                }
            } 
            catch (NoRouteToHostException ex) 
            {
                this.appendLog(this.getMessage(63) + ex);
                connectResult = 1;
            } 
            catch (ConnectException ex2) 
            {
                this.appendLog(this.getMessage(64) + ex2);
                connectResult = 2;
            } 
            catch (IOException ex3) 
            {
            	ex3.printStackTrace();
                this.appendLog(this.getMessage(63) + ex3);
                connectResult = 3;
            } 
            catch (SecurityException ex4) 
            {
            	ex4.printStackTrace();
                this.appendLog(this.getMessage(63) + ex4);
                connectResult = 3;
            }
            
            if (connectResult > 0 && this.errorFlag) 
            {
                try 
                {
                    final URL serverUrl = this.getServerUrl();
                    this.connection = new HttpFallbackStream(serverUrl, StringTable.get(30432));
                    
                    if (this.connection.connect()) 
                    {
                        connectResult = 0;
                        this.inputStream = this.connection;
                        this.outputStream = null;
                        this.usingHttpFallback = true;
                    }
                } 
                catch (MalformedURLException ex5) 
                {
                } 
                catch (SecurityException ex6) 
                {
                	ex6.printStackTrace();
                }
            }
            
            if (connectResult == 0) 
            {
            	this.lastClickTime = this.lastLoadTime = System.currentTimeMillis();
                this.autoScroll = true;
                this.enabledFlag = false;
                this.running = true;
            }
            
            this.resetState();
        }
        
        if (connectResult < 0) 
        {
            if (this.running) 
            {
            	connectResult = 0;
            } 
            else 
            {
            	connectResult = 3;
            } 
        } 
        if (connectResult == 0) 
        {
            this.sendClientInfo();
            ++this.idleTimeout;
            this.flushPending();
            this.loginPanelState = new StringCache(this, this.settings2);
            this.registerMessageHandlers();
        }
        
        this.closing = false;
        this.cancelled = false;
        
        return connectResult;
    }

    private final void registerMessageHandlers() 
    {
        this.settings2.put(StringTable.get(8212), new CommandListener(this, new String[] { StringTable.get(4410), StringTable.get(1588) }));
        this.settings2.put(StringTable.get(23159), new CommandListener(this, new String[] { StringTable.get(23195) }));
    }

    private final void sendClientInfo() 
    {
        if (ChatApplet.serverHost == null || ChatApplet.serverHost.length() == 0) 
        {
        	ChatApplet.serverHost = StringTable.get(445);
        }
        if (ChatApplet.appHome == null || ChatApplet.appHome.length() == 0) 
        {
        	ChatApplet.appHome = StringTable.get(445);
        }
        if (this.chatText == null || this.chatText.trim().length() == 0) 
        {
            this.chatText = StringTable.get(453);
        }
        final long n = getFreeMemory() / 1024L / 1024L;
        this.sendHello(StringTable.get(17879) + ChatApplet.separator + StringTable.get(28843) + ChatApplet.separator + this.configKey + ChatApplet.separator + this.activeChannel + ChatApplet.separator + ChatApplet.serverHost + ChatApplet.separator + this.chatText + ChatApplet.separator + this.sessionCounter + ChatApplet.separator + ChatApplet.appHome + ChatApplet.separator + getSessionId() + ChatApplet.separator + n);
    }

    private final void disposeActionHandler() 
    {
        try 
        {
            if (this.actionHandler != null) 
            {
                ((DisposableFrame)this.actionHandler).dispose();
            }
        } 
        catch (Throwable t) 
        {
        	t.printStackTrace();
        }
    }

    private final void sendPingNode() 
    {
        final ConfigNode child = this.settings2.child(StringTable.get(30396));
        child.setLong(StringTable.get(30418), Long.parseLong(this.settings2.getTimestamp()));
        this.isWaitingCommand(child);
    }

    /**
     * Builds the HTTP fallback URL on the code base host; the default port is used when port 80 is configured.
     */
    private final URL getServerUrl() throws MalformedURLException 
    {
        URL url = null;
        try 
        {
            url = this.getCodeBase();
            int n = this.attemptCounts[0];
            for (int i = 1; i < this.attemptCounts.length; ++i) 
            {
                if (this.attemptCounts[i] == 80) 
                {
                    n = -1;
                }
            }
            url = new URL(url.getProtocol(), url.getHost(), n, StringTable.get(2244));
        } 
        catch (NullPointerException ex) 
        {
        }
        return url;
    }

    private final String decodePercent(final String source) 
    {
        final StringBuffer stringBuffer = new StringBuffer(source.length());
        int n = 0;
        
        while (n < source.length()) 
        {
            char c = source.charAt(n);
            if (c == '%') 
            {
                c = (char)Integer.parseInt(source.substring(n + 1, n + 3), 16);
                n += 3;
            } 
            else 
            {
                ++n;
            }
            stringBuffer.append(c);
        }
        
        return stringBuffer.toString();
    }

    private final String findValue(final String targetString, final String tag) 
    {
        final String lastValue = this.findLastValue(targetString, StringTable.get(10364) + tag);
        return (lastValue == null) ? this.findLastValue(targetString, StringTable.get(17881) + tag) : lastValue;
    }

    private final String findLastValue(final String targetString, final String tag) 
    {
        final int lastIndex = targetString.lastIndexOf(tag);
        if (lastIndex < 0) 
        {
            return null;
        }
        final int index = targetString.indexOf(StringTable.get(10364), lastIndex + 1);
        return targetString.substring(lastIndex + tag.length(), (index < 0) ? targetString.length() : index);
    }

    public static String validateNumber(final String inputString) throws NumberFormatException 
    {
        Integer.parseInt(inputString);
        return inputString;
    }

    public void initApplet() 
    {
        this.appendLog(userAgent);
        this.themeName = null;
        Tracker.register(this);
        this.attachWindow();
        this.evalScript(StringTable.get(29698));
        activeSessions.addElement(this.sessionToken);
        activeSessions.addElement(null);
        activeSessions.addElement(new Long(System.currentTimeMillis()));
        StringTokenizer tokenizer = null;
        try 
        {
            this.appletBackground = parseColor(StringTable.get(29804));
            this.appletContext = this.getAppletContext();
            this.codeBase = this.getCodeBase();
            this.configKey = this.getDocumentBase().toString();
            try 
            {
                this.activeChannel = Integer.parseInt(this.findValue(this.configKey, StringTable.get(29811))) + 3;
            } 
            catch (Exception ex2) 
            {
            }
            try 
            {
                this.chatText = validateNumber(this.findValue(this.configKey, StringTable.get(29814)));
            } 
            catch (Exception ex3) 
            {
            }
            try 
            {
                this.currentPanelName = this.decodePercent(this.findValue(this.configKey, StringTable.get(29817)));
            } 
            catch (Exception ex4) 
            {
            }
            this.passwordFilled = StringTable.get(4971).equals(this.getParameter(StringTable.get(29820)));
            this.appletBackground = parseColor(this.getParameter(StringTable.get(2282)));
            this.appletForeground = parseColor(this.getParameter(StringTable.get(7723)));
            this.highlightColor = parseColor(this.getParameter(StringTable.get(29835)));
            this.defaultColor = parseColor(this.getParameter(StringTable.get(29850)));
            final String parameter = this.getParameter(StringTable.get(29865));
            if (parameter.length() > 0) 
            {
                String text = parameter;
                if (text.startsWith(StringTable.get(29876))) 
                {
                    this.hovering = true;
                    text = text.substring(1);
                }
                this.confirmField.setText(text);
            }
            this.themeName = this.getParameter(StringTable.get(29878));
            this.errorFlag = this.getParameter(StringTable.get(29884)).equalsIgnoreCase(StringTable.get(2899));
            try 
            {
                this.loadingFlag = this.getParameter(StringTable.get(29891)).equalsIgnoreCase(StringTable.get(2899));
            } 
            catch (Exception ex5) 
            {
            }
        } 
        catch (Exception ex6) 
        {
            this.logException(ex6);
        }
        if (this.codeBase != null) 
        {
            this.startRetry(5);
        }
        try 
        {
            this.layoutMode = Integer.parseInt(this.getParameter(StringTable.get(29903)));
        } 
        catch (Exception ex7) 
        {
        }
        try 
        {
            this.backgroundColor = parseColor(this.getParameter(StringTable.get(29912)));
        } 
        catch (Exception ex8) 
        {
        }
        try 
        {
            this.foregroundColor = parseColor(this.getParameter(StringTable.get(29918)));
        } 
        catch (Exception ex9) 
        {
        }
        try 
        {
            this.panelWidth = Integer.parseInt(this.getParameter(StringTable.get(29929)));
        } 
        catch (Exception ex10) 
        {
        }
        try 
        {
            this.panelHeight = Integer.parseInt(this.getParameter(StringTable.get(29941)));
        }
        catch (Exception ex11) 
        {
        }
        try 
        {
            this.autoLogin = this.getParameter(StringTable.get(29954)).equals(StringTable.get(11598));
        } 
        catch (Exception ex12) 
        {
        }
        try 
        {
            this.delayMs = Integer.parseInt(this.getParameter(StringTable.get(29980)));
        } 
        catch (Exception ex13) 
        {
        }
        try 
        {
            if (this.activeChannel == 0) 
            {
                this.activeChannel = Integer.parseInt(this.getParameter(StringTable.get(29990)));
            }
        } 
        catch (Exception ex14) 
        {
        }
        try 
        {
            if (this.chatText.equals("")) 
            {
                this.chatText = validateNumber(this.getParameter(StringTable.get(29999)));
            }
        } 
        catch (Exception ex15) 
        {
        }
        try 
        {
            this.isReady = StringTable.get(4971).equals(this.getParameter(StringTable.get(30008)));
        } 
        catch (Exception ex16) 
        {
        }
        try 
        {
            this.lastCommand = StringTable.get(6410) + this.getParameter(StringTable.get(30017)) + StringTable.get(6410);
        } 
        catch (Exception ex17) 
        {
        }
        try 
        {
            this.lastRefresh = Long.parseLong(this.getParameter(StringTable.get(30031)));
            CommandFrame.markSeen(this, this.lastRefresh);
            return;
        } 
        catch (Exception ex18) 
        {
            try 
            {
                if (this.currentPanelName.length() == 0) 
                {
                    this.currentPanelName = this.decodePercent(this.getParameter(StringTable.get(4954)));
                }
            } 
            catch (Exception ex19) 
            {
            }
            try 
            {
                this.displayMode = Integer.parseInt(this.getParameter(StringTable.get(30041)));
            } 
            catch (Exception ex20) 
            {
            }
            try 
            {
                this.encodedPassword = this.getParameter(this.buildKey());
            } 
            catch (Exception ex21) 
            {
            }
            try 
            {
                this.lastRefresh = Long.parseLong(this.getParameter(StringTable.get(30052)));
                this.lastRefresh = Long.parseLong(this.findValue(this.configKey, StringTable.get(17881)));
                CommandFrame.markSeen(this, this.lastRefresh);
                return;
            } 
            catch (Exception ex22) 
            {
                try 
                {
                    tokenizer = new StringTokenizer(this.getParameter(StringTable.get(30063)), StringTable.get(6410));
                } 
                catch (Exception ex23) 
                {
                }
                try 
                {
                    this.loadArchive(this.getParameter(StringTable.get(30074)), this.getClass());
                } 
                catch (Exception ex24) 
                {
                }
                try 
                {
                    this.sampleBuffer = null;
                    final String parameter2 = this.getParameter(StringTable.get(30083));
                    
                    if (parameter2 != null) 
                    {
                        // First pass validates and counts the numbers, second pass stores them
                        final StringTokenizer tokenizer2 = new StringTokenizer(parameter2, StringTable.get(8537));
                        int n = 0;
                        
                        while (tokenizer2.hasMoreTokens()) 
                        {
                            Integer.parseInt(tokenizer2.nextToken());
                            ++n;
                        }
                        
                        this.sampleBuffer = new int[n];
                        final StringTokenizer tokenizer3 = new StringTokenizer(parameter2, StringTable.get(8537));
                        int n2 = 0;
                        
                        while (tokenizer3.hasMoreTokens()) 
                        {
                            this.sampleBuffer[n2++] = Integer.parseInt(tokenizer3.nextToken());
                        }
                    }
                } 
                catch (Exception ex25) 
                {
                }
                if (this.chatText.length() > 0) 
                {
                    this.commandField.setText(this.chatText);
                }
                if (ChatApplet.authStore == null || ChatApplet.authCache == null) 
                {
                    this.initAuth(titleSuffix);
                }
                this.currentPage = this.activeChannel;
                this.channelChoice = new Choice();
                if (tokenizer != null) 
                {
                    this.channelChoice.addItemListener(this);
                    this.optionList = new Vector<>(16);
                    this.cacheTable = new Hashtable<>(16);
                    while (tokenizer.hasMoreTokens()) 
                    {
                        String nextToken = tokenizer.nextToken();
                        final Integer channelNumber = new Integer(tokenizer.nextToken());
                        final int index = nextToken.indexOf(StringTable.get(2832));
                        if (index >= 0) 
                        {
                            this.cacheByIndex.put(channelNumber, nextToken.substring(index + 1));
                            nextToken = nextToken.substring(0, index);
                        }
                        this.optionList.addElement(nextToken);
                        this.channelChoice.add(nextToken);
                        if (channelNumber.intValue() == this.activeChannel) 
                        {
                            this.channelChoice.select(nextToken);
                        }
                        this.cacheTable.put(nextToken, channelNumber);
                        this.closedWindows.put(channelNumber, new Integer(0));
                    }
                }
                if (this.themeName == null) 
                {
                    this.themeName = StringTable.get(453);
                }
                if (this.label == null) 
                {
                    this.label = this.codeBase.getHost();
                    if (this.label.length() == 0) 
                    {
                        this.label = StringTable.get(30096);
                    }
                    try 
                    {
                        this.attemptLimit = 0;
                        final StringTokenizer tokenizer4 = new StringTokenizer(this.getParameter(StringTable.get(30106)), StringTable.get(18915));
                        while (tokenizer4.hasMoreTokens()) 
                        {
                            this.attemptCounts[this.attemptLimit++] = Integer.parseInt(tokenizer4.nextToken());
                        }
                        this.activeWindowId = this.attemptCounts[0];
                    } 
                    catch (Exception ex26) 
                    {
                        this.appendLog(StringTable.get(30111) + ex26);
                    }
                }
                if (this.appletBackground != null) 
                {
                    this.setBackground(this.appletBackground);
                }
                if (this.appletForeground != null) 
                {
                    this.setForeground(this.appletForeground);
                }
                this.buildLayout();
                this.deadline2 = -1L;
                this.baseUrlString = this.computeBaseUrl();
                Background.register(this);
                Tracker.setProperty(StringTable.get(30117), StringTable.get(11598));
                try 
                {
                    AppInitializer.initialize(this);
                }
                catch (Throwable t) 
                {
                    this.logError(StringTable.get(30131), t, "");
                }
                return;
            }
        }
    }

    public void startRetry(final int n) 
    {
        new Thread(new RetryTask(this, n)).start();
    }

    private final Object[] buildContext() 
    {
        if (this.networkHandler == null) 
        {
            this.networkHandler = new BrowserPanel(null, 1, 1, false, true, false);
        }
        
        return new Object[] { this, new ChatApplet(ChatApplet.separator, this.activeChannel).getClass(), this.captchaBox, this.networkHandler, new CommandFrame("", this, 0, 4, 1, 3, 2) };
    }

    private final void initAuth(final String s) 
    {
        final String resolveAuthKey = resolveAuthKey(s);
        ChatApplet.authStore = new AuthTokenStore(resolveAuthKey);
        ChatApplet.authCache = new AuthTokenCache(resolveAuthKey);
    }

    /**
     * Assembles a parameter name character by character.
     */
    private final String buildKey() 
    {
        final char c = (char)(97 + this.subtract(99, 97));
        final char c2 = (char)(98 + this.subtract(104, 98));
        final char c3 = (char)(99 + this.subtract(101, 99));
        final char c4 = (char)(98 + this.subtract(106, 97));
        final char c5 = (char)(98 + this.subtract(114, 97));
        final char c6 = (char)(99 + this.subtract(115, 97));
        final char c7 = (char)(100 + this.subtract(106, 97));
        return "" + c + c2 + c3 + c + c4 + c5 + c6 + c7;
    }

    private final void attachWindow() 
    {
        if (ChatApplet.appHome.contains(StringTable.get(29690))) 
        {
            return;
        }
        
        try 
        {
            this.browserWindow = JSObject.getWindow(this);
        }
        catch (Exception ex) 
        {
        }
    }

    private final void runEmptyCommand(final String s, final String s2) 
    {
        this.callScript(StringTable.get(29667), new String[0]);
    }

    private final String runCommandReturn(final String s) 
    {
        return this.callScript(StringTable.get(29645), new String[0]);
    }

    private final void flushPending() 
    {
        for (int n = 0; n < 100; ++n) 
        {
            if (ChatApplet.pendingMessages.size() > 0) 
            {
                final String string = ChatApplet.pendingMessages.elementAt(0).toString();
                ChatApplet.pendingMessages.removeElementAt(0);
                this.handleQueued(string, true);
            }
        }
    }

    private final void runSimpleCommand(final String replace, final boolean handleSelection) 
    {
        this.callScript(handleSelection ? StringTable.get(29590) : StringTable.get(29626), new String[0]);
    }
}
