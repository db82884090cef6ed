package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.text.JTextComponent;

import netscape.javascript.JSObject;

/**
 * Applet that hosts the chat client and also serves as the shared command dispatcher. Most command
 * behaviour lives in the static dispatchCommand so that any panel or frame can route text through
 * the same table.
 */
public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener,
        AnimContext, JsImageCache.ScriptableApplet, PropertyChangeListener {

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
    public static volatile long bytesReceived;
    public static volatile int retryCount;
    public static volatile int errorReportCount;
    public final ConfigNode rootNode;

    public static StringBuffer logBuffer;
    /** Separator placed between the fields of a command. */
    public static String separator;
    public static String extraDelimiter = StringTable.get(566);
    private byte[] xorKey = null;
    private JSObject browserWindow = null;

    protected URL codeBase;
    private String hostName;
    private int port;
    protected int[] ports = new int[10];
    private int portCount = 0;
    private int roomListWidth = 250;
    private String localAddress;
    private int localPort;
    private DocumentModel mainTicker;
    private DocumentModel repaintTicker;
    private Object repaintSource = new Object();
    private boolean firstPacket = true;
    public boolean connecting = false;
    private int currentPage = 0;
    private int activeChannel = 0;
    private String code = "";
    private String codeFieldChannels = "";
    private String presetName = "";
    private String encodedPassword = null;
    private boolean autoLogin = false;
    private int displayMode = 0;
    private int layoutMode = 0;
    private long lastRefresh = 0L;
    private String themeName;
    private boolean callPageScripts;
    private boolean forceResize;
    private boolean hasLoaded;
    private boolean activeTimeReported;
    private StringCache loginPanelState;
    private boolean roomFieldFixed = false;
    private String suggestedRoom = "";
    public Hashtable npcTable = new Hashtable();
    public Hashtable cache = new Hashtable();
    public Hashtable sessionsByName = new Hashtable();
    public Hashtable channelModes = new Hashtable();
    public Hashtable componentsByName = new Hashtable();
    public Hashtable clanTable = new Hashtable();
    public Hashtable bannedFlags = new Hashtable();
    public Hashtable cachedValues = new Hashtable();
    public Hashtable pendingScriptCallbacks = new Hashtable();

    private Hashtable channelNumbers = null;
    private Hashtable channelButtons = new Hashtable();
    private Hashtable bufferByKey = new Hashtable();
    private Hashtable savedTabs = new Hashtable();
    private Vector channelNames = null;
    private Vector tickObservers = new Vector();
    private int activeTab = 0;
    private final int maxRetries = 10;
    private final int maxAttempts = 10000;
    // Triples of (name, text, extra) kept for replaying into chat windows
    private Vector messageHistory = new Vector();
    private Hashtable cycleState = new Hashtable();
    private long activeTime;
    private long activeSince = -1L;

    private boolean showTimestamps = true;

    private static Vector trackedImages = new Vector();
    private static Vector pendingMessages = new Vector();
    private static Hashtable registry = new Hashtable();
    private Vector blockedNames = new Vector();

    private Vector highlightWords = new Vector();
    private Color backgroundColor = Color.WHITE;
    private Color foregroundColor = Color.WHITE;
    private boolean codeFieldShown = false;
    private volatile boolean painting = false;
    private Container leftPanel;
    private Container rightPanel;
    private PanelWidget helpLink;
    private PanelWidget forgotLink;
    private Container altRightPanel;
    private TextField codeField = new InputField(7, this);
    TextField nameField = new InputField(18, this);
    private TextField passwordField = new InputField(18, this);
    private TextField roomField = new InputField(18, this);

    private Component focusComponent = nameField;
    private DocumentContext roomList = null;
    private Container centerPanel;
    private Container bottomContainer;
    private Vector roomLines = new Vector();

    private Block loginButton;
    private Choice channelChoice;
    private PanelWidget helpButton;
    AppletContext appletContext = null;

    private Color appletBackground;
    private Color appletForeground;
    private Color highlightColor;
    private Color defaultColor;
    private String documentBaseUrl = StringTable.get(3361);
    boolean wrapText = false;
    private boolean firstEvent = true;
    private boolean layoutBuilt = false;
    private boolean connected = false;
    private boolean socketDisabled = false;
    private boolean httpFallbackAllowed = false;
    private long lastReceiveTime;
    private long lastSendTime;
    private long pingSentTime;
    public Settings settings = new Settings();
    public static int instanceCount = 3;
    public ApplicationLogger propertyListener;
    public static PropertyChangeSupport changeSupport = new PropertyChangeSupport(new Object());
    private boolean isRefreshing;
    private int panelWidth = 275;
    private int panelHeight = 230;
    private Hashtable dialogHandlers = new Hashtable();
    private CommandField activeTextField;
    public static boolean appletReady = false;

    private final Set stateListeners = Collections.newSetFromMap(new WeakHashMap());
    private final Hashtable pendingModuleNodes = new Hashtable();
    private final CopyOnWriteArraySet chatListeners = new CopyOnWriteArraySet();
    private static boolean enabled = true;
    private static Font defaultFont = BrowserPanel.makeFont(true, false, 12);
    private static byte kipSignMode = 0;
    private static Integer cachedInteger = new Integer(1);
    private static Hashtable imageAttributes = new Hashtable();
    private static Hashtable imageCache = new Hashtable();
    protected static Pattern urlPattern = Pattern.compile(StringTable.get(570));
    protected static Pattern namePattern = Pattern.compile(StringTable.get(589));
    private static long imageKeyBytes = 0L;
    private static long imageDataBytes = 0L;
    private static Set countedImageData = new HashSet();
    protected static Pattern pathPattern = Pattern.compile(StringTable.get(614));
    private volatile boolean busy = false;
    private volatile boolean connectInProgress = false;
    private volatile boolean closing = false;
    public static Vector activeSessions = new Vector();
    private Object sessionToken = new Object();
    private BrowserPanel networkHandler;
    private PanelWidget tabButtons[] = new PanelWidget[10];
    private SplitPanel detailPanel;
    private Block buttonBar;
    private CaptchaHandler shortLoginForm = null;
    private ConnectHandler serverLine;
    private Vector pendingActions = new Vector();
    private Vector pendingEvents = new Vector(1);
    private Vector pendingUpdates = new Vector(1);
    private Vector pendingRedraws = new Vector(1);
    private String waitMessage;
    private long waitStart;
    private int focusTicks;
    private Component componentToFocus;
    private volatile int spinnerStep = 0;
    private volatile boolean completionPending = false;
    private ActionContext socketHandler;
    private boolean parametersLoaded = false;
    private Vector urlRequests = new Vector(2);
    private int relayoutTimes[] = null;
    private int lastRelayoutIndex = -1;
    private boolean memoryWarned = false;
    private long memoryBaseline = 0L;
    private long memoryLimit = 50000000L;
    private long startTime;
    private long pluginLoadDeadline = -1L;
    private Frame pluginWaitFrame = null;
    private boolean helpBlinkOn = false;
    private volatile int focusCountdown = 20000;
    private volatile boolean active;
    private String lastCodeFieldText = null;
    private long codeChangedAt = 0L;
    private int frameRate = 60;
    private boolean rememberChecked = false;
    private String authKeyName = StringTable.valueOf("",
            68);
    private static AuthTokenStore encoder;
    private HttpFallbackStream httpFallback;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private volatile Thread workerThread;
    private static AuthTokenCache decoder;
    private boolean usingHttpFallback;
    protected volatile boolean running;
    protected volatile boolean reconnectRequested = true;
    protected volatile boolean firstRun = true;
    protected volatile long nextReconnectTime = -1;

    public final EventBus eventBus = new EventBus();
    private volatile boolean suspended = false;
    private String commandPrefix = StringTable.get(28843);

    private volatile int retryAttempts;
    String ownName;
    private boolean initialized;
    public boolean alertsEnabled;
    public Hashtable windows = new Hashtable();
    private Hashtable hiddenWindows = new Hashtable();
    private Hashtable aliases = new Hashtable();
    private Hashtable chatModules = new Hashtable();
    private Hashtable hotkeys = new Hashtable();
    public Subscriber actionHandler;
    private Subscriber previousLayer;
    private Subscriber nextLayer;
    boolean pluginsEnabled = true;
    protected ConnectionHandler connectionHandler;
    protected ConsoleWindow.ConsoleHandle consoleHandle;
    protected ActionRouter actionRouter;
    private boolean outputClosed = true;

    private Hashtable lastEntryHeaders = new Hashtable();
    public static Object plainLineMarker = new Object();
    public static Object closedGroupMarker = new Object();
    public static Object openGroupMarker = new Object();
    public static Object continuationMarker = new Object();
    public int lineGroupCount = 0;
    private Vector targetHistory = new Vector();

    private String activeWindow = separator;
    static Hashtable fontResources;
    private static Hashtable audioBytes = new Hashtable();
    private static Hashtable audioClips = new Hashtable();
    private HashSet seenIds = new HashSet<>();
    public static Hashtable exportTable = new Hashtable();
    private long lastReportTime;
    private Integer boxedMinusOne = new Integer(-1);
    private Checkbox rememberCheckbox;
    private String rememberedPassword;
    public TaskQueue taskQueue = new TaskQueue();
    JsImageCache jsImageCache = null;
    static boolean debugOverlay = true;
    static boolean debugMenu = true;
    private static Hashtable throttleTimes = new Hashtable();
    public Object attachment;
    private Set knownUsers = new HashSet<>();
    private Set ignoredUsers = new HashSet<>();

	static
	{
		serverHost = StringTable.get(445);
		appVersion = StringTable.get(445);
		appHome = StringTable.get(445);
		clientBuild = StringTable.get(445);
		chatVisible = false;
		userAgent = StringTable.get(453);

		// read system properties; on failure the defaults above stay
		try
		{
			serverHost = System.getProperty(StringTable.get(455));
			chatVisible = (serverHost.indexOf(StringTable.get(468)) >= 0);
			appVersion = System.getProperty(StringTable.get(474)).toLowerCase();
			appHome = System.getProperty(StringTable.get(489));

			if (serverHost.indexOf(StringTable.get(502)) >= 0)
				appVersion = "";

			clientBuild = System.getProperty(StringTable.get(508));
		} catch (Exception exception)
			{}

		debugMode = (appVersion != null && appVersion.contains(StringTable.get(516))) || (clientBuild != null && clientBuild.contains(StringTable.get(522)));
		appletMode = false;
		userAgent = StringTable.get(526) + appVersion + serverHost + StringTable.get(562);
		actionCommand = new String("");
		buildName = new String("");
		appName = new String("");
		logBuffer = new StringBuffer(30000);
		separator = StringTable.get(564);
	}

	/** The applet host's constructor: the host, ports and the rest come from the parameters in init(). */
	public ChatApplet()
	{
		this(null, 0);
	}

	public void init()
	{
		initApplet();
	}

	public void start()
	{
		startSession();
	}

	public void stop()
	{
		stopSession();
		shutdownFeature();
	}

	/** Ends init's work too: with no applet context left, a pending RetryTask tries no more. */
	public void destroy()
	{
		removePropertyListener();
		appletContext = null;
	}

	public ChatApplet(String host, int portNumber)
	{
		if (host == null)
			System.out.print(userAgent);

		hostName = host;
		port = portNumber;
		ports[0] = port;
		portCount = 1;
		startTime = System.currentTimeMillis();
		rootNode = new ConfigNode(StringTable.valueOf("", 86));
		channelPrefix = readChannelPrefix();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(StringTable.get(21280), this);

		try
		{
			propertyListener = new ApplicationLogger(this);
			changeSupport.addPropertyChangeListener(propertyListener);
		} catch (Throwable t)
			{}

	}

  public Vector getBannedList()
  {
    return this.highlightWords;
  }

  // Replaces the kip sign with 'K' where the default font cannot display it.
  public static String displayableText(String text)
  {
    if (text != null)
    {
      if (enabled)
      {
        try
        {
          // Any failure here, including a missing method, permanently switches to plain
          // replacement for all later calls.
          text = checkedDisplayableText(text);
        }
        catch (Throwable t)
        {
          enabled = false;
        }
      }
      else
      {
        text = withoutKipSign(text);
      }
    }
    return text;
  }

  private static String checkedDisplayableText(String text) throws Exception
  {
    if (kipSignMode == 0)
    {
      // The Font method is called reflectively, and kipSignMode caches its answer: 0 means not yet
      // tested, 1 means the kip sign displays, 2 means it is replaced.
      if ((Boolean)Font.class.getMethod(StringTable.get(-32203), Character.class).invoke(defaultFont, new Character('\u20ad')))
        kipSignMode = 1;
      else
        kipSignMode = 2;
    }
    if (kipSignMode == 2)
      text = withoutKipSign(text);
    return text;
  }

  public void scheduleClassLoad(final String className, long delayMillis, final Runnable callback)
  {
    // The delay is given in milliseconds and converted to nanoseconds for the task's due time.
    ScheduledTask task = new ScheduledTask(nanoTime() + delayMillis * 1000000L, null)
    {
      @Override
      public void fire()
      {
        try
        {
          ChatApplet.appendLog(StringTable.get(-26245));
          // The two try blocks are separate so the callback still runs when the class fails to
          // load.
          if (Class.forName(className) == null)
            throw new RuntimeException(className);
        }
        catch (Throwable t)
        {
          ChatApplet.this.logError(StringTable.get(-26241), t, "");
        }
        try
        {
          if (callback != null)
            callback.run();
        }
        catch (Throwable t)
        {
          ChatApplet.this.logError(StringTable.get(-26233), t, "");
        }
      }
    };
    this.taskQueue.add(task);
  }

  private static String withoutKipSign(String text)
  {
    return text.replace('\u20ad', 'K');
  }

  // XORs the characters of both strings, cycling through the shorter one.
  public static String combineKeys(String first, String second)
  {
    int firstLength = first.length();
    int secondLength = second.length();
    // The length-derived mask is XORed into every output char, so the result depends on both
    // lengths; for lengths 3 and 2 it is 3 ^ 32 = 35.
    int mask = firstLength ^ secondLength << 4;
    // An empty first string is returned unchanged and an empty second string is returned in its
    // place, so the modulo below never divides by zero.
    if (firstLength < 1)
      return first;
    if (secondLength < 1)
      return second;
    // The output is as long as the longer input; the shorter one repeats via the pos % firstLength and
    // pos % secondLength indexes.
    int length = firstLength;
    if (secondLength > length)
      length = secondLength;
    StringBuffer buffer = new StringBuffer(length);
    for (int pos = 0; pos < length; pos++)
      buffer.append((char)(first.charAt(pos % firstLength) ^ second.charAt(pos % secondLength) ^ mask));
    return buffer.toString();
  }

  private final void handleDisposeWindow(StringTokenizer tokenizer)
  {
    CommandFrame window = getPanel(nextPanelName(tokenizer));
    if (window != null)
      window.dispose();
  }

  // Short hash of a name; long names are sampled at about 19 positions.
  private static int hashKey(String name)
  {
    int fromEnd = 0;
    int fromStart = 0;
    int length = name.length();
    if (length < 19)
    {
      for (int pos = length - 1; pos >= 0; pos--)
      {
        fromEnd = fromEnd * 3 + name.charAt(pos);
        fromStart = fromStart * 5 + name.charAt(length - pos - 1);
      }
    }
    else
    {
      // The step is length / 19, so a 40-character name is read every 2nd character from the end,
      // giving about 20 samples instead of all 40.
      int step = length / 19;
      for (int pos = length - 1; pos >= 0; pos -= step)
      {
        fromEnd = fromEnd * 5 + name.charAt(pos);
        fromStart = fromStart * 3 + name.charAt(length - pos - 1);
      }
    }
    int mixed = fromEnd ^ fromStart;
    // Folds the top byte into the low 24 bits; the result keeps at most 24 bits of value from the
    // mix of both accumulators.
    return mixed & 0xffffff ^ mixed >> 24;
  }

  private final void dispatchSubCommand(StringTokenizer tokenizer, String verb)
  {
    if (verb.equals(StringTable.get(20013)))
      handleControlGrid(tokenizer);
    else if (verb.equals(StringTable.get(-32205)))
      handleWindowBackground(tokenizer);
    else if (verb.equals(StringTable.get(21376)))
      showMessageFromTokens(tokenizer);
  }

  private final void showMessageFromTokens(StringTokenizer tokenizer)
  {
    // The first token is consumed and its result discarded; the second token starts the message,
    // and later tokens are taken in pairs, so an odd count throws NoSuchElementException.
    tokenizer.nextToken().startsWith(StringTable.get(19939));
    StringBuffer buffer = new StringBuffer().append(tokenizer.nextToken());
    int first = 1;
    while (tokenizer.hasMoreTokens())
    {
      buffer.append(first != 0 ? StringTable.get(-32208) : StringTable.get(10364));
      buffer.append(tokenizer.nextToken()).append(StringTable.get(17911)).append(tokenizer.nextToken());
      first = 0;
    }
    showBrowserMessage(buffer.toString(), null);
  }

  public void showBrowserMessage(String message, String detail)
  {
    try
    {
      String escaped = escapeForScript(message);
      String detailPart = detail == null ? "" : StringTable.get(-32431) + detail + StringTable.get(-32423);
      this.browserWindow.eval(StringTable.get(-32419) + escaped + StringTable.get(32690) + StringTable.get(-32365) + StringTable.get(-32349)
        + StringTable.get(-32332) + detailPart + StringTable.get(-32272) + StringTable.get(-32269) + StringTable.get(-32241));
    }
    catch (Exception e)
    {
    }
  }

  private final String escapeForScript(String text)
  {
    // Backslashes, quotes, line breaks including U+2028/U+2029 and NUL become '_' because the text
    // is spliced into a script string passed to eval.
    return text.replace('\\', '_').replace('\n', '_').replace('\r', '_').replace('\u2028', '_').replace('\u2029', '_').replace('\'', '_').replace('\000', '_');
  }

  public boolean getConnectedFlag()
  {
    return this.showTimestamps;
  }

  public ImageHolder loadImage(String path, Component component)
  {
    // Paths with this ending yield the shared EMPTY holder and never touch the cache.
    if (path.endsWith(StringTable.get(453))) {
      return ImageHolder.EMPTY;
    }
    ImageHolder holder = (ImageHolder)imageCache.get(path);
    if (holder == null)
    {
      // A placeholder is cached before the load is started, so repeated requests for the same path
      // reuse it instead of starting another load.
      holder = ImageHolder.create(null, path);
      cacheImage(path, holder, false, sharedKey(path));
      ThrottledTask.getOrCreate(this, path, component);
    }
    return holder;
  }

  private final ImageHolder resolveVariant(ImageHolder holder)
  {
    if ((holder != null) && (holder.hasImage()) && (((!holder.hasProperty(StringTable.get(2456))) && (holder.hasProperty(StringTable.get(12879))))))
    {
      holder = holder.copy();
    }

    return holder;
  }

  private static void applyAttributes(String name, ImageHolder holder)
  {
    Hashtable attributes = parseAttributes(name);
    if (attributes != null)
    {
      imageAttributes.put(holder, attributes);
      holder.getProperties().putAll(attributes);
    }
  }

  // Drops the attribute segments that parseAttributes reads: "a.k_v.k_v.ext" gives "a.ext".
  private static String stripAttributes(String name)
  {
    int firstDot = name.indexOf('.');
    int lastDot = name.lastIndexOf('.');
    return firstDot < lastDot ? name.substring(0, firstDot) + name.substring(lastDot) : name;
  }

  public static Hashtable parseAttributes(String name)
  {
    return parseAttributes(name, '.', '_');
  }

  public static Hashtable parseAttributes(String name, char segmentSeparator, char valueSeparator)
  {
    Hashtable attributes = new Hashtable(2);
    // Only the text before the last occurrence of the first char is parsed, and its first segment
    // is skipped (index starts at 1); any failure returns whatever was parsed so far, never null.
    int end = name.lastIndexOf(segmentSeparator);
    if (end >= 0)
      try
      {
        String head = name.substring(0, end);
        if (head.indexOf(segmentSeparator) >= 0)
        {
          String[] segments = split(head, segmentSeparator, true);
          int index = 1;
          while (index < segments.length)
          {
            String segment = BrowserPanel.wrapText(segments[(index++)]);
            int separatorAt = segment.indexOf(valueSeparator);
            if (separatorAt < 0)
            {
              // A bare key with no value separator maps to the shared cachedInteger.
              attributes.put(segment, cachedInteger);
            }
            else
            {
              String key = segment.substring(0, separatorAt);
              String value = segment.substring(separatorAt + 1);
              try
              {
                // Values that parse as integers are stored as Integer, others as wrapped text.
                attributes.put(key, new Integer(value));
              }
              catch (NumberFormatException e)
              {
                attributes.put(key, BrowserPanel.wrapText(value));
              }
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    return attributes;
  }

  public void reportError(String title, String details)
  {
    // The first 10 reports are sent in full; the 11th sends a single marker instead of its own
    // text, and later reports only go to updateTimer until the count reaches 200, after which they
    // are dropped.
    if (errorReportCount < 11)
    {
      errorReportCount += 1;
      if (errorReportCount == 11)
        sendOrQueue(StringTable.get(11598) + separator + StringTable.get(-32452) + separator + StringTable.get(453));
      else
        sendOrQueue(StringTable.get(11598) + separator + sanitize(title) + separator + sanitize(details));
    }
    else
    {
      errorReportCount += 1;
      if (errorReportCount < 200)
        updateTimer(sanitize(title) + StringTable.get(562) + sanitize(details));
    }
  }

  // Draws random values for at least 5 ms per round, chaining the seed through the given number of rounds.
  private static long spinRandom(long seed, int rounds)
  {
    Random random = new Random(seed);
    // Each round keeps drawing values for at least 5 ms of wall time, so the result depends on
    // timing as well as the seed.
    long until = System.currentTimeMillis() + 5L;
    do
      seed = random.nextLong();
    while (until > System.currentTimeMillis());
    // rounds counts the remaining extra rounds; a value of n runs n + 1 rounds in total.
    if (rounds <= 0)
      return seed;
    return spinRandom(seed, rounds - 1);
  }

  private static int getIntParam(Hashtable table, String key, int fallback)
  {
    Integer value = null;
    try
    {
      value = (Integer)table.get(key);
    }
    catch (Exception e)
    {
    }
    return value != null ? value.intValue() : fallback;
  }

  private static String getStringParam(Hashtable table, String key, String fallback)
  {
    String value = null;
    try
    {
      Object stored = table.get(key);
      if (stored != null)
      {
        value = stored.toString();
        // The value is stored back as its string form, so later lookups of the key return a
        // String.
        table.put(key, value);
      }
    }
    catch (Exception e)
    {
    }
    return value != null ? value : fallback;
  }

  public static String joinLines(String[] lines, char delimiter)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < lines.length; i++)
    {
      if (i > 0)
        builder.append(delimiter);
      builder.append(lines[i]);
    }
    return builder.toString();
  }

  public static String[] split(String text, char delimiter) {
    return split(text, delimiter, false);
  }

  // First pass counts the separators, second pass fills the array.
  public static String[] split(String text, char delimiter, boolean honourEscapes)
  {
    String[] parts = null;
    while (true)
    {
      // The loop runs exactly twice: the first pass only counts matching separators, then the
      // array is sized to count + 1 and the second pass fills it.
      int count = 0;
      int lastSeparator = -1;
      int length = text.length();
      for (int pos = 0; pos < length; pos++)
      {
        // When the escape flag is set, separators that BrowserPanel.isEscaped reports as escaped
        // do not split; "a.b.c" on '.' gives three parts, and an empty string gives one empty
        // part.
        if ((text.charAt(pos) == delimiter) && ((!honourEscapes) || (!BrowserPanel.isEscaped(text, pos))))
        {
          if (parts != null)
          {
            parts[count] = text.substring(lastSeparator + 1, pos);
            lastSeparator = pos;
          }
          count++;
        }
      }
      if (parts != null)
      {
        // The text after the last separator is always stored, so a trailing separator yields a
        // final empty element.
        parts[count] = text.substring(lastSeparator + 1);
        return parts;
      }
      parts = new String[count + 1];
    }
  }

  private static long usedMemory() {
    Runtime runtime = Runtime.getRuntime();
    System.gc();
    runtime.gc();
    runtime.runFinalization();
    return totalMemory() - runtime.freeMemory();
  }

  private static long totalMemory() {
    return Runtime.getRuntime().totalMemory();
  }

  private static long maxMemory() {
    return Runtime.getRuntime().maxMemory();
  }

  private static long freeMemory() {
    return Runtime.getRuntime().freeMemory();
  }

  public long clearImageCache()
  {
    long before = usedMemory();

    imageCache = new Hashtable();

    imageAttributes = new Hashtable();

    Background.reset();
    appendLog(StringTable.get(-32473));
    return before - usedMemory();
  }

  public void removeFailedImages()
  {
    try
    {
      ArrayList entries = new ArrayList(imageCache.entrySet());
      int i = 0;
      while (i < entries.size())
      {
        Map.Entry entry = (Map.Entry)entries.get(i);
        if ((entry.getValue() instanceof ImageHolder))
        {
          ImageHolder holder = (ImageHolder)entry.getValue();
          int failed = holder.getInt(StringTable.get(32718), 0);
          if (failed > 0)
          {
            imageCache.remove(entry.getKey());
          }
        }
        i++;
      }
    }
    catch (Exception e)
    {
    }
  }

  public long pruneBrokenImages()
  {
    long before = usedMemory();

    Enumeration keys = imageCache.keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      try
      {
        // Values that are not Image cause a ClassCastException, which is swallowed, leaving that
        // entry in place.
        Image image = (Image)imageCache.get(key);
        if ((image.getWidth(null) <= 0) || (image.getHeight(null) <= 0))
          imageCache.remove(key);
        // The attributes entry is removed for every image visited, not only the ones dropped from
        // the image cache.
        imageAttributes.remove(image);
      }
      catch (Exception e)
      {
      }
    }
    appendLog(StringTable.get(-32506));
    return before - usedMemory();
  }

  public long flushUnusedImages()
  {
    Set inUse = collectImages();

    long now = System.currentTimeMillis();
    long before = usedMemory();
    int recent = 0;
    Enumeration values = imageCache.elements();
    while (values.hasMoreElements())
    {
      Object value = values.nextElement();
      if ((value instanceof ImageHolder))
      {
        ImageHolder holder = (ImageHolder)value;
        // An image counts as stale when unused for more than 10 seconds; stale images still
        // referenced in the collected set are kept.
        int stale = holder.lastUsed() + 10000L < now ? 1 : 0;
        if (stale == 0)
          recent++;

        if ((stale != 0) && (!inUse.contains(holder.getImage())))
        {
          int pixels = holder.getWidth(null) * holder.getHeight(null);
          // Only images over 10000 pixels, such as 101 x 100, are flushed, since flushing small
          // ones frees little.
          if (pixels > 10000)
            holder.getImage().flush();
        }
      }
    }
    long after = usedMemory();
    long freed = before - after;
    if (verbose)
    {
      // The before and after figures are logged in megabytes and the freed amount in kilobytes.
      appendLog(StringTable.get(-32616) + before / 1024L / 1024L + StringTable.get(-32585) + after / 1024L / 1024L + StringTable.get(-32578) + freed / 1024L + StringTable.get(-32567) + recent + StringTable.get(2336));
    }
    else
    {
      appendLog(StringTable.get(-32527));
    }

    return freed;
  }

  public ImageHolder loadImage(String path)
  {
    if (path.endsWith(StringTable.get(453)))
      return ImageHolder.EMPTY;
    long started = currentTime();
    ImageHolder holder = (ImageHolder)imageCache.get(path);

    String outcome;
    long finished;
    if ((holder != null) && (holder.hasImage()))
    {
      finished = currentTime();
      outcome = StringTable.get(-32661);
    }
    else
    {
      String expandedPath = expandImagePath(path);
      boolean track = expandedPath.indexOf(StringTable.get(31961)) >= 0;
      boolean fromPageFolder = (track) || (expandedPath.indexOf(StringTable.get(32701)) >= 0);
      String commonKey = sharedKey(path);

      // A loaded holder under the shared key lets different paths to the same image reuse one
      // decoded copy without fetching again.
      ImageHolder shared = (ImageHolder)imageCache.get(commonKey);
      if ((shared != null) && (shared.hasImage()))
      {
        if (holder != null)
        {
          holder.copyFrom(shared);
          finished = currentTime();
          prepareImage(holder.getImage(), null);
          outcome = StringTable.get(-32739);
        }
        else
        {
          holder = shared.copyWith(false, false);
          finished = currentTime();
          outcome = StringTable.get(-32692);
        }
      }
      else
      {
        ImageHolder fetched = fetchImage(expandedPath, fromPageFolder);
        finished = currentTime();
        if (fetched == null)
        {
          holder = ImageHolder.create(null, path);
          // A failed fetch is cached as an empty holder flagged with this attribute, which
          // removeFailedImages later uses to drop it.
          holder.setInt(StringTable.get(32718), 1);
          outcome = StringTable.get(32725);
        }
        else if (holder != null)
        {
          holder.copyFrom(fetched);
          outcome = StringTable.get(32754);
          prepareImage(holder.getImage(), null);
        }
        else
        {
          holder = fetched;
          outcome = StringTable.get(-32757);
          prepareImage(holder.getImage(), null);
        }
        cacheImage(path, holder, track, commonKey);
      }
      // This runs for the shared-key branch too, so the holder is cached under its own path
      // whichever branch filled it.
      cacheImage(path, holder, track, commonKey);
    }
    if (ImageHolder.debug)
      System.out.println(StringTable.get(-32646) + outcome + StringTable.get(2623) + (finished - started) + StringTable.get(-32635)
        + path + StringTable.get(-32629) + holder.hasImage());

    // The stored holder is returned through resolveVariant, so callers may receive its variant
    // instead.
    return resolveVariant(holder);
  }

  private static String sharedKey(String path)
  {
    Matcher urlMatcher = urlPattern.matcher(path);
    Matcher nameMatcher = namePattern.matcher(path);
    String key;
    if ((urlMatcher.matches()) && (nameMatcher.matches()))
      key = StringTable.get(32698) + urlMatcher.group(1) + StringTable.get(453) + nameMatcher.group(1);
    else
      key = StringTable.get(32698) + expandImagePath(path);

    return key;
  }

  private final void evalInBrowser(String script)
  {
    try
    {
      this.browserWindow.eval(StringTable.get(32599) + script + StringTable.get(32690));
    }
    catch (Exception e)
    {
      logError(StringTable.get(32693), e, null);
    }
  }

  final void requestScriptCallback(String argument, Object target, String prefix, String suffix)
  {
    // The random number becomes the key that the script must echo back to onScriptCallback.
    String key = String.valueOf(Math.random());
    String[] arguments = { key, argument };
    if (StringTable.get(21317).equals(callScript(StringTable.get(32564), arguments)))
    {
      Object[] pending = { target, prefix, suffix };
      // The pending table is cleared outright once it exceeds 10 entries, dropping any older
      // callbacks not yet answered.
      if (this.pendingScriptCallbacks.size() > 10)
        this.pendingScriptCallbacks.clear();
      this.pendingScriptCallbacks.put(key, pending);
    }
  }

  public void onScriptCallback(String key, String reply)
  {
    Object[] pending = (Object[])this.pendingScriptCallbacks.get(key);
    // Each key is removed on first use, so a callback fires at most once.
    this.pendingScriptCallbacks.remove(key);
    if ((pending != null) && (reply != null) && (reply.length() > 0))
    {
      // The reply must hold at least three '~'-separated fields, otherwise indexing throws.
      String[] fields = split(reply, '~');
      String first = fields[0];
      String second = fields[1];
      String third = fields[2];

      Object target = pending[0];
      String markup = buildCallbackMarkup(first, second, third, (String)pending[1], (String)pending[2]);
      if ((target instanceof ChatApplet))
      {
        ((ChatApplet)target).processToken(new StringTokenizer(markup.replace(separator, "\0"), "\0"));
      }
      else if ((target instanceof BrowserPanel))
      {
        ((BrowserPanel)target).renderMarkup(markup, true, true);
      }
    }
  }

  private final String buildCallbackMarkup(String first, String second, String third, String prefix, String suffix)
  {
    return prefix + StringTable.get(19760)
 + BrowserPanel.unwrapText(first) + StringTable.get(6410)
 + BrowserPanel.unwrapText(third) + StringTable.get(19151)
 + suffix;
  }

  // Encodes each byte, XORed with its index, as two letters 'a'..'p'.
  private static String encodeBytes(byte[] bytes)
  {
    char[] chars = new char[bytes.length << 1];
    int i = 0;
    int j = 0;
    while (i < bytes.length)
    {
      // XORing with the index makes equal bytes at different positions encode differently; a byte
      // 0x12 at index 1 becomes 0x13, written "bd".
      byte b = (byte)(bytes[i] ^ i);
      chars[(j++)] = (char)(((b >>> 4 & 0xF) + 97));
      chars[(j++)] = (char)(((b & 0xF) + 97));
      i++;
    }
    return new String(chars);
  }

  private static void cacheImage(String path, ImageHolder holder, boolean track, String commonKey)
  {
    if (track)
      trackImage(holder);
    // A loaded holder gets a copy stored under the shared key only if that key is still free, so
    // the first loaded copy wins.
    if ((holder.hasImage()) && (!imageCache.containsKey(commonKey)))
    {
      ImageHolder copy = holder.copyWith(false, false);
      copy.setSource(commonKey);
      imageCache.put(commonKey, copy);
    }

    imageCache.put(path, holder);
    applyAttributes(path, holder);

    holder.touch();
    if (verbose)
    {
      // In verbose mode these totals estimate cache size: 76 plus two bytes per key character, and
      // byte arrays counted once each via countedImageData.
      imageKeyBytes += 76 + (holder.getSource().length() << 1);
      byte[] data = holder.getData();
      if ((data != null) && (countedImageData.add(data)))
        imageDataBytes += 76 + data.length;
    }
  }

  public static String describeImage(String path)
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append(StringTable.get(32388) + TextUtils.escape(path));
    ImageHolder holder = (ImageHolder)imageCache.get(path);

    buffer.append(StringTable.get(32405));
    if (holder == null)
      buffer.append(StringTable.get(32441));
    else
      appendHolderInfo(buffer, holder);
    String commonKey = sharedKey(path);
    ImageHolder shared = (ImageHolder)imageCache.get(commonKey);

    buffer.append(StringTable.get(32446));
    if (shared == null)
      buffer.append(StringTable.get(32441));
    buffer.append(StringTable.get(32484)).append(TextUtils.escape(commonKey));
    if (shared != null)
      appendHolderInfo(buffer, shared);
    buffer.append(StringTable.get(32500)).append(imageCache.size());
    buffer.append(StringTable.get(32533)).append(trackedImages.size());
    return buffer.toString();
  }

  private static void appendHolderInfo(StringBuffer buffer, ImageHolder holder)
  {
    buffer.append(StringTable.get(32260));
    buffer.append(StringTable.get(32272)).append(TextUtils.escape(holder.getSource()));
    buffer.append(StringTable.get(32284)).append(holder.getData() == null ? null : new StringBuilder().append(holder.getData().length).append(StringTable.get(20195)).toString());
    buffer.append(StringTable.get(32296)).append(holder.isLoaded());
    buffer.append(StringTable.get(32310)).append(trackedImages.contains(holder));
    buffer.append(StringTable.get(32333)).append(holder == ImageHolder.EMPTY);
    buffer.append(StringTable.get(32354)).append(holder.getProperties());
    buffer.append(StringTable.get(32372));
    appendImageInfo(buffer, holder.getRawImage(), true);
  }

  private static void appendImageInfo(StringBuffer buffer, Image image, boolean deep)
  {
    buffer.append(TextUtils.escape(String.valueOf(image)));
    if (image != null)
    {
      buffer.append(StringTable.get(32080));
      buffer.append(StringTable.get(32091)).append(image.getWidth(null)).append(StringTable.get(2325)).append(image.getHeight(null));
      buffer.append(StringTable.get(32103)).append(TextUtils.escape(image.getClass().getName()));
      buffer.append(StringTable.get(32115)).append(TextUtil.describeImageFlags(image));
      buffer.append(StringTable.get(32132)).append((image == ImageHolder.BLANK_IMAGE) || (image == ImageHolder.MISSING_IMAGE));

      ImageProducer producer = image.getSource();
      buffer.append(StringTable.get(32156)).append(producer == null ? null : TextUtils.escape(producer.getClass().getName()));
      if (deep)
      {
        boolean byteSource = producer instanceof ByteImageSource;
        if (byteSource)
        {
          ByteImageSource source = (ByteImageSource)producer;
          buffer.append(StringTable.get(32177)).append(source.getData() == null ? null : new StringBuilder().append(source.getData().length).append(StringTable.get(20195)).toString());
          buffer.append(StringTable.get(32190));
          appendImageInfo(buffer, source.firstImage(), false);
          buffer.append(StringTable.get(32209));
          appendImageInfo(buffer, source.secondImage(), false);
        }
      }
      buffer.append(StringTable.get(32228));
      synchronized (imageCache)
      {
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>)imageCache.entrySet())
          if ((entry.getValue() != null) && (((ImageHolder)entry.getValue()).getRawImage() == image))
          {
            i = 1;
            buffer.append(StringTable.get(32248)).append(TextUtils.escape((String)entry.getKey()));
          }
        if (i == 0)
          buffer.append(StringTable.get(32252));
      }
    }
  }

  // The folder of the page's address, the base for images kept beside the page.
  private final URL alternateCodeBase() throws MalformedURLException
  {
    String base = getDocumentBase().toString();
    return new URL(base.substring(0, base.lastIndexOf('/') + 1));
  }

  protected ImageHolder fetchImage(String path, boolean fromPageFolder)
  {
    String trace = null;
    ImageHolder holder = null;
    try
    {
      try
      {
        URL base = fromPageFolder ? alternateCodeBase() : this.codeBase;
        Options options = this.settings.options;

        Matcher matcher = pathPattern.matcher(path);
        String name;
        // The group is used only when non-empty, and substring(0, 3) needs at least three
        // characters.
        if ((matcher.matches()) && (this.jsImageCache != null) && (this.jsImageCache.isReady()) && (options.hasValues()) && ((name = matcher.group(1)).length() > 0))
        {
          URL mirrorUrl = new URL(options.pickRandom() + StringTable.get(2244)
 + options.text + StringTable.get(2244)
 + name.substring(0, 3) + StringTable.get(2244)
 + name + StringTable.get(6433));
          trace = StringTable.get(31925) + mirrorUrl;
          holder = ImageHolder.create(this.jsImageCache.getImage(mirrorUrl, new ImageLoadCallback(this.taskQueue, this.jsImageCache, mirrorUrl)), path);
        }
        else if (((!path.startsWith(StringTable.get(6438))) && (!path.startsWith(StringTable.get(31961)))) || (this.jsImageCache == null) || (!this.jsImageCache.isReady()))
        {
          URL url = new URL(base + path);
          trace = StringTable.get(32009) + url;
          URLConnection connection = url.openConnection();
          // Caches are bypassed so each fetch reads fresh bytes, which are kept on the holder for
          // later reuse.
          connection.setUseCaches(false);
          connection.connect();
          byte[] bytes = TextUtils.readAllBytes(connection.getInputStream());
          holder = ImageHolder.create(Toolkit.getDefaultToolkit().createImage(bytes), path);
          holder.setData(bytes);
        }
        else
        {
          URL url = new URL(path.startsWith(StringTable.get(6438)) ? path : base + path);
          trace = StringTable.get(31973) + url;
          holder = ImageHolder.create(this.jsImageCache.getImage(url, new ImageLoadCallback(this.taskQueue, this.jsImageCache, url)), path);
        }
      }
      finally
      {
        if ((ImageHolder.debug) && (trace != null))
          System.out.println(trace);
      }
    }
    catch (Exception e)
    {
      // Any failure returns null, which loadImage caches as a failed image.
      if (ImageHolder.debug)
        e.printStackTrace();
      logStackTrace(e);
      reportError(StringTable.get(32034), path);
      appendLog(StringTable.get(32049) + path + StringTable.get(21234) + e);
    }
    return holder;
  }

  private static int getInstanceCount() {
    return instanceCount;
  }

  private static String expandImagePath(String path)
  {
    String marker = StringTable.get(31917);
    if (path.indexOf(marker) > -1)
    {
      int markerAt = path.indexOf(marker);
      String head = path.substring(0, markerAt);
      String tail = path.substring(markerAt + marker.length());
      int instances = getInstanceCount();
      // The marker is replaced by the current instance count, only at its first occurrence.
      path = head + instances + tail;
    }
    int suffixAt = path.lastIndexOf(StringTable.get(8973));
    if (suffixAt >= 0) {
      // Everything from the last such marker up to the final '.' is removed, keeping the file
      // extension.
      path = path.substring(0, suffixAt) + path.substring(path.lastIndexOf('.'));
    }
    return path;
  }

    /**
     * Keeps at most 400 holders in trackedImages in first-seen order. When the 401st arrives, the
     * oldest is flushed and evicted, so memory held by decoded images stays bounded.
     */
    private static void trackImage(ImageHolder holder) {
        // A contains check on a Vector is linear in its size, bounded here by the 400 cap. A
        // holder already present is never moved, so eviction follows first insertion, not most
        // recent use.
        if (!trackedImages.contains(holder)) {
            trackedImages.addElement(holder);
            if (trackedImages.size() > 400) {
                ImageHolder oldest = (ImageHolder) trackedImages.elementAt(0);
                // The oldest image is flushed before its cache entries are removed, so pixel data
                // is released even if something else still holds the holder.
                oldest.getImage().flush();
                trackedImages.removeElementAt(0);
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
                            // The holder itself is the key in imageAttributes, so the same object is
                            // cleared from both tables.
                            imageAttributes.remove(value);
                            appendLog(StringTable.get(31899) + imageCache.size());
                        }
                    }
                }
            }
        }
    }

    // parses up to six hex digits; anything else yields black
    public static Color parseColor(String hex) {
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
            ConfigNode request = applet.getRootNode().child(StringTable.get(644));
            request.put(StringTable.get(656), StringTable.get(666));
            ConfigNode arg = request.child(StringTable.get(677));
            arg.put(StringTable.get(682), StringTable.get(30619) + id);
            arg.setInt(StringTable.get(706), 1);
            request.put(StringTable.get(677), arg);
            // The request node is built with one child argument, which is both created under it
            // and stored by name, before being handed off.
            applet.isWaitingCommand(request);
        }

        if (applet != null
                && applet.handleCustomCommand(applet, host, ownerFrame,
                browserPanel, command, echo, silent, quiet, raw)) {
            // handled by subclass
        } else if (lower.startsWith(StringTable.get(30626))) {
            String[] parts = split(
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
            browserPanel.write(displayableText(command.substring(StringTable.get(30705).length())));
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
                    + applet.getString(62)
                    + browserPanel.describeTitle(false));
        } else if (lower.startsWith(StringTable.get(30833))) {
            try {
                // The arguments start one separator character past the matched prefix.
                // Any parse failure, such as a missing separator or a non-number, is swallowed and
                // the frame is left unchanged.
                String line = lower.trim().substring(StringTable.get(30833).length() + 1);
                int sep = line.indexOf(StringTable.get(2325));
                ownerFrame.resize(Integer.parseInt(line.substring(0, sep)),
                        Integer.parseInt(line.substring(sep + StringTable.get(2325).length())));
                refreshLayout(ownerFrame);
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
            // jsImageCache may be absent, and failures while clearing are only printed, so the
            // count is still reported.
            if (applet.jsImageCache != null) {
                try {
                    applet.jsImageCache.clearCache();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            browserPanel.writeWrapped(StringTable.get(30950)
                    + applet.clearImageCache());
        } else if (lower.equals(StringTable.get(30965))) {
            browserPanel.writeWrapped(StringTable.get(30950)
                    + applet.pruneBrokenImages());
        } else if (lower.equals(StringTable.get(30988))) {
            browserPanel.writeWrapped(StringTable.get(30950)
                    + applet.flushUnusedImages());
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
            String[] status = BrowserPanel.splitOnChar(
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
            browserPanel.canvas.selectView(command.substring(StringTable.get(31093).length()));
        } else if (lower.startsWith(StringTable.get(31106))) {
            if (host != null) {
                host.writeText(command.substring(StringTable.get(31106).length()));
            }
        } else if (lower.startsWith(StringTable.get(31117))) {
            // The four prefixes from here down map to the same flag combinations for insertText on
            // a host, or for insertIntoInput when there is no host. The last insertIntoInput flag
            // is true on this path, and the four that follow pass false.
            if (host != null) {
                host.insertText(command.substring(StringTable.get(31117).length()),
                        false, false, false);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31117).length()),
                        false, false, true);
            }
        } else if (lower.startsWith(StringTable.get(31130))) {
            if (host != null) {
                host.insertText(command.substring(StringTable.get(31130).length()),
                        false, false, true);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31130).length()),
                        false, true, true);
            }
        } else if (lower.startsWith(StringTable.get(31144))) {
            if (host != null) {
                host.insertText(command.substring(StringTable.get(31144).length()),
                        true, true, false);
            } else {
                applet.insertIntoInput(command.substring(StringTable.get(31144).length()),
                        true, false, true);
            }
        } else if (lower.startsWith(StringTable.get(31159))) {
            if (host != null) {
                host.insertText(command.substring(StringTable.get(31159).length()),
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
                        + applet.getString(62) + visible);
            }
        } else if (lower.equals(StringTable.get(31245))) {
            Vector msgs = applet.messageHistory;
            StringBuffer sb = new StringBuffer(20000);
            // messageHistory is read as flat triples of (time, tag, text). The middle element has two
            // leading characters and one trailing character removed, so it must be at least three
            // characters long.
            for (int i = 0; i < msgs.size(); i += 3) {
                String recipient = (String) msgs.elementAt(i + 1);
                sb.append(msgs.elementAt(i)).append(
                        applet.getString(24)).append(
                        recipient.substring(2, recipient.length() - 1)).append(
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
                        + applet.getString(62) + content.substring(i, end));
            }
        } else if (lower.equals(StringTable.get(31290))) {
            String[] chunks = browserPanel.chunkText();
            for (int i = 0; i < chunks.length; ++i) {
                applet.showMessageBox(StringTable.get(31299)
                        + (i + 1) + StringTable.get(2244) + chunks.length
                        + StringTable.get(2336),
                        new Date(System.currentTimeMillis()).toString()
                        + StringTable.get(30830)
                        + applet.getString(62) + chunks[i]);
            }
        } else if (lower.startsWith(StringTable.get(31323))) {
            String[] parts = BrowserPanel.splitOnChar(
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
        } else if (tryDialogCommand(applet, command,
                (host != null) ? host.getId() : "", ownerFrame)) {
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
                    + (bytesReceived / Math.max(1, retryCount)) / 1e6f
                    + StringTable.get(31460)
                    + (lastPingTime) / 1e6f
                    + StringTable.get(31472) + retryCount
                    + StringTable.get(2336));
            retryCount = 0;
            bytesReceived = 0L;
        } else if (lower.equals(StringTable.get(31486))) {
            browserPanel.toggleBlink(false);
        } else if (lower.equals(StringTable.get(31492))) {
            browserPanel.writeWrapped(applet.getString(49) + browserPanel.getAnimationSteps());
        } else if (lower.startsWith(StringTable.get(31505))) {
            try {
                int steps = Integer.parseInt(lower.substring(lower.indexOf(StringTable.get(3361)) + StringTable.get(3361).length(), lower.length()));
                // Values outside 0 to 25, or unparsable ones, are ignored. The current step count is
                // printed either way.
                if ((steps <= 25) && (steps >= 0)) {
                    browserPanel.setAnimationSteps(steps);
                }
            } catch (Exception ignored) {
            }
            browserPanel.writeWrapped(applet.getString(49) + browserPanel.getAnimationSteps());
        } else if (lower.startsWith(StringTable.get(31519))) {
            try {
                String token = command.substring(command.indexOf(StringTable.get(3361)) + StringTable.get(3361).length(), command.length()).trim();
                if ((token.length() > 0) && (host != null)) {
                    host.appendToPanel(token);
                }
            } catch (Exception ignored) {
            }
        } else if (lower.startsWith(StringTable.get(31530))) {
            try {
                if (ownerFrame instanceof MainWindow) {
                    MainWindow main = (MainWindow) ownerFrame;
                    String items = command.substring(command.indexOf(StringTable.get(3361)) + StringTable.get(3361).length(), command.length()).trim();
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
                    String token = command.substring(command.indexOf(StringTable.get(3361)) + StringTable.get(3361).length(), command.length()).trim();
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
                String arg = command.substring((lower.startsWith(StringTable.get(31568)) ? StringTable.get(31568) : StringTable.get(31574)).length()).trim();
                if (lower.startsWith(StringTable.get(31568))) {
                    ((ChatWindow) ownerFrame).addNameList(arg);
                } else {
                    ((ChatWindow) ownerFrame).removeNameList(arg);
                }
            } else {
                browserPanel.writeWrapped(applet.getString(26));
            }
        } else if (lower.startsWith(StringTable.get(10317))) {
            String code = command.substring(command.indexOf(StringTable.get(3361)) + StringTable.get(3361).length(), command.length()).trim();
            if ((applet != null) && (host != null) && (code.length() > 0)) {
                applet.evalScript(code);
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
            // These prefixes succeed only if a host exists and a private window opens for the
            // name; otherwise the dispatcher reports the command as unhandled.
            if (!(host != null && openChatWindow(applet, host, sub, null, null) != null)) {
                return false;
            }
        } else if (lower.equalsIgnoreCase(StringTable.get(31620))) {
            applet.propertyListener.flush();
        } else if (lower.startsWith(StringTable.get(31637))) {
            String spec = lower.substring(StringTable.get(31637).length()).trim();
            // The spec is wrapped into tag form so the shared parameter parser can read it. Width
            // and height default to 100, and the popup is frozen unless the noFreeze parameter is
            // nonzero.
            Hashtable params = parseAttributes(StringTable.get(31652) + spec + StringTable.get(2834));
            int w = getIntParam(params, StringTable.get(2672), 100);
            int h = getIntParam(params, StringTable.get(20084), 100);
            int noFreeze = getIntParam(params, StringTable.get(31655), 0);
            String id = getStringParam(params, StringTable.get(27951), StringTable.get(453));
            String tipsource = browserPanel.getProperty(id);
            LayoutContainer layout = browserPanel.getMenuModel();

            if ((layout != null) && (tipsource != null) && (browserPanel.canvas != null)) {
                Rectangle frame = browserPanel.canvas.getHitRect();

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
                        1000, false, false, false, browserPanel.getHoverText(),
                        browserPanel.getPrimaryHandler(), browserPanel.getMenuModel());

                browser.setOwnerFrameAndMain(
                        browserPanel.getParentFrame(), browserPanel.getToolHost());
                browser.renderMarkup(tipsource, true, false);
                browser.textColor = Color.red;
                if (noFreeze == 0) {
                    browser.markFrozen();
                }
                browser.changeSupport.addPropertyChangeListener(browserPanel);
                // The popup's identity hash is passed through setLastRequestId as a plain int.
                browserPanel.setLastRequestId(System.identityHashCode(browser));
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
                // A synthetic mouse-moved event at (-1, -1) initialises
                // the new panel's hover state before it is shown.
                browser.mouseMoved(new MouseEvent(browserPanel, MouseEvent.MOUSE_MOVED,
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
            applet.setMessageText(command.substring(StringTable.get(31679).length()).trim());
        } else if (applet.pluginsEnabled
                && isLocalTarget(applet, command)) {
            int space = command.indexOf(' ');
            // Arguments follow the first space and are split on a separator. With no space, a
            // single empty token is passed, so handlers always receive at least one element.
            String[] tokens = space < 0 ? new String[]{""}
                    : command.substring(space).trim().split(StringTable.get(2843));
            applet.showPanelCommand(command, tokens, applet, ownerFrame);
        } else if (lower.trim().equalsIgnoreCase(StringTable.get(17933))) {
            String text = applet.getString(131);
            // Re-dispatches as a channel command built from the current channel and a stock
            // message, keeping the same flags. The inner call does its own echo recording.
            runCommandFlags(applet, host, ownerFrame, browserPanel,
                    StringTable.get(30572) + applet.ownName + StringTable.get(2843) + text, echo, silent, quiet, raw);
        } else if (applet.pluginsEnabled && isPrivateTarget(applet, command)) {
            int equals = command.indexOf(StringTable.get(3361));
            String args = "";
            String[] tokens;

            // Only an '=' after position 0 introduces arguments, so a command that starts with '='
            // keeps its whole text as the name.
            if (equals > 0) {
                args = command.substring(equals + StringTable.get(3361).length());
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
            applet.openChannel(ownerFrame, raw, tokens,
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
            host.recordHistory(command);
        }
        return true;
    }

    private static boolean isLocalTarget(final ChatApplet chatApplet, String target) 
    {
        if (chatApplet.settings.options.restricted) 
        {
            if (target.trim().toLowerCase().equals(StringTable.get(30605))) target = StringTable.get(30608);
            if (target.trim().toLowerCase().equals(StringTable.get(11364))) target = StringTable.get(30608);
        }
        return target.toLowerCase().trim().equals(StringTable.get(30608))
        		|| target.toLowerCase().startsWith(StringTable.get(30613));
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

    private final void sendRouterMessage(final String s, final String spec) 
    {
        
    	if (actionRouter == null) 
    	{
            actionRouter = new ActionRouter();
            actionRouter.init(this, rootNode);
        }
        final String[] parts = split(spec, ':');
        final String name = getStringAt(parts, 0, null);
        final int id = partInt(parts, 0, -1);
        final int x = partInt(parts, 1, -1);
        final int y = partInt(parts, 2, 0);
        actionRouter.route(id, name, x, y);
    }

    private final void openChannel(final Frame frame, final boolean chanInitiated, String[] args, String channel) 
    {
        if (connectionHandler == null) 
        {
            connectionHandler = new ConnectionHandler(this, rootNode);
        }
        String userDefinedChatUrl = null;
        // Strip the URL entries out of the argument list, keeping the first one found
        for (int i = 0; i < args.length; ++i) 
        {
            if (args[i].startsWith(StringTable.get(12754))) 
            {
                userDefinedChatUrl = (userDefinedChatUrl == null ? args[i].substring(StringTable.get(12754).length()) : userDefinedChatUrl);
                final String[] remaining = new String[-1 + args.length];
                System.arraycopy(args, 0, remaining, 0, i);
                if (args.length > 1 + i) 
                {
                    System.arraycopy(args, i + 1, remaining, i, remaining.length - i);
                }
                args = remaining;
                --i;
            }
        }
        int slot = -1;
        String category = args.length > 1 ? args[1].trim() : null;
        String content = args[0].trim();

        boolean silent = content.startsWith(StringTable.get(21376));
        boolean fromChatFrame = frame instanceof ChatFrame;
        if (silent) 
        {
            content = content.substring(StringTable.get(21376).length()).trim();
        }
        if (frame instanceof ScriptFrame) 
        {
            slot = ((ScriptFrame)frame).getIndex();
            fromChatFrame = true;
        } 
        else if (category == null) 
        {
            category = (this.settings.options.defaultChannel == null) ? StringTable.get(888) : this.settings.options.defaultChannel;
        }
        if (content.length() == 0) 
        {
            content = this.ownName;
            connectionHandler.openTarget(this.ownName, category, 0, slot, chanInitiated, false, fromChatFrame, false, userDefinedChatUrl);
        } 
        else 
        {
            
        	final boolean initiatedByPrefix = content.startsWith(StringTable.get(30560));
            if (initiatedByPrefix) content = content.substring(StringTable.get(30560).length()).trim();
            final int count = partInt(args, 2, 0);
            connectionHandler.openTarget(content, category, count, slot, initiatedByPrefix || chanInitiated, false, fromChatFrame, silent, userDefinedChatUrl);
        }
        
        final Vector windows = connectionHandler.getWindows();
        for (int j = 0; j < windows.size(); ++j) 
        {
            final ScriptFrame scriptFrame = (ScriptFrame)windows.elementAt(j);
            if (scriptFrame != null && (scriptFrame.getChannel() != null && content.equals(scriptFrame.getChannel().title)) && (slot == -1 || slot == scriptFrame.slot)) 
            {
                releaseComponent(scriptFrame);
            }
        }
    }

    private final void showPanelCommand(final String command, final String[] tokens, final ChatApplet chatApplet, final Frame frame) 
    {
        
        final String nick = (tokens.length > 0) ? tokens[0].trim() : null;
        final String channel = (tokens.length > 1) ? tokens[1].trim() : null;
        final String extra = (tokens.length > 2) ? tokens[2].trim() : "";
        
        ConsoleWindow console = (this.consoleHandle == null) ? null : this.consoleHandle.getConsole();
        
        if (frame instanceof ConsoleWindow || (console != null && frame instanceof ScriptFrame)) 
        {
            console = ((console == null) ? ((ConsoleWindow)frame) : console);
            
            if (nick != null && !nick.trim().equals("")) console.setNick(nick);
            if (channel != null && !channel.trim().equals("")) console.setChannel(channel);
            console.setVisible(true);
            
            releaseComponent(console);
        }
        else 
        {
            final ConfigNode request = rootNode.child(StringTable.get(30523));
            final ConfigNode nickNode = rootNode.child(StringTable.get(30538));
            
            nickNode.put(StringTable.get(4328), nick);
            final ConfigNode channelNode = rootNode.child(StringTable.get(30550));
            
            channelNode.put(StringTable.get(18065), channel);
            request.put(StringTable.get(30538), nickNode);
            request.put(StringTable.get(30550), channelNode);
            request.put(StringTable.get(27568), extra);
            chatApplet.isWaitingCommand(request);
        }
    }

    private static boolean tryDialogCommand(final ChatApplet chatApplet, final String text, final String targetName, final Frame frame) 
    {

        if (text.startsWith(StringTable.get(2244)) && text.length() > 2) 
        {
            final int index = text.indexOf(32);
            
            String arguments = "";
            String dialogName;
            
            if (index < 0) 
            {
                dialogName = text.substring(StringTable.get(2244).length());
            } 
            else 
            {
                dialogName = text.substring(StringTable.get(2244).length(), index);
                arguments = text.substring(index + 1);
            }
            
            final DialogHandler dialogHandler = chatApplet.findDialogHandler(dialogName);
            
            if (dialogHandler != null) 
            {
                try 
                {
                    return dialogHandler.confirm(dialogName, arguments, targetName, frame);
                } 
                catch (Exception ex) 
                {
                    chatApplet.logError(StringTable.get(30513), ex, text);
                }
            }
        }
        
        return false;
    }

    private final DialogHandler findDialogHandler(final String name) 
    {
        return (DialogHandler)this.dialogHandlers.get(name.toLowerCase());
    }

    public void registerDialog(final String name, final DialogHandler dialogHandler) 
    {
        this.dialogHandlers.put(name.toLowerCase(), dialogHandler);
    }

    public void unregisterDialog(final String name, final DialogHandler dialogHandler) 
    {
        final String lowerCase = name.toLowerCase();
        if (this.dialogHandlers.get(lowerCase) == dialogHandler) 
        {
            this.dialogHandlers.remove(lowerCase);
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

    private static ChatWindow openChatWindow(final ChatApplet chatApplet, final ActionContext context, final String nickName, final String textBefore, final String textAfter) 
    {
        try 
        {
            if (nickName.length() <= 0) 
            {
                return null;
            }
            
            ChatWindow chatWindow = ChatWindow.findByName(nickName);
            
            chatApplet.releaseComponent(null);
            
            if (chatWindow == null) 
            {
                chatWindow = new ChatWindow(chatApplet, context, chatApplet.ownName, nickName);
                
                if (textBefore != null && textBefore.length() > 0) 
                {
                	chatWindow.getChatView().write(textBefore);
                }
                
                chatApplet.placeFrame(chatWindow, true);
                chatApplet.replayHistory(chatWindow, nickName);
                
                if (textAfter != null && textAfter.length() > 0) 
                {
                	chatWindow.getChatView().write(textAfter);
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

    public int subtract(final int a, final int b) 
    {
        return a - b;
    }

    /**
     * Opens the server connection, falling back to HTTP when a direct socket fails.
     * Returns 0 on success, 1 if no route to host, 2 if refused, 3 on other errors, 4 when sockets are disabled.
     */
    private final int connect() 
    {
        this.connectInProgress = true;
        int connectResult = -1;
        if (!this.running) 
        {
            initAuth(authKeyName);
            this.disposeActionHandler();
            this.pingSentTime = 0L;
            this.lastSendTime = 0L;
            this.lastReceiveTime = 0L;
            this.resetSession();
            this.usingHttpFallback = false;
            this.localPort = 0;
            DocumentContext.activeCount = 0;
            
            try 
            {
                this.xorKey = null;
                
                if (this.socketDisabled) 
                {
                    connectResult = 4;
                } 
                else 
                {
                    this.socket = new Socket(this.hostName, this.port);
                    this.inputStream = this.socket.getInputStream();
                    this.outputStream = this.socket.getOutputStream();
                    this.localPort = this.socket.getLocalPort();
                    this.localAddress = this.socket.getLocalAddress().getHostAddress();
                    connectResult = 0;
                }
            } 
            catch (NoRouteToHostException ex) 
            {
                this.appendLog(this.getString(63) + ex);
                connectResult = 1;
            } 
            catch (ConnectException ex) 
            {
                this.appendLog(this.getString(64) + ex);
                connectResult = 2;
            } 
            catch (IOException ex) 
            {
            	ex.printStackTrace();
                this.appendLog(this.getString(63) + ex);
                connectResult = 3;
            } 
            catch (SecurityException ex) 
            {
            	ex.printStackTrace();
                this.appendLog(this.getString(63) + ex);
                connectResult = 3;
            }
            
            if (connectResult > 0 && this.httpFallbackAllowed) 
            {
                try 
                {
                    final URL serverUrl = this.getServerUrl();
                    this.httpFallback = new HttpFallbackStream(serverUrl, StringTable.get(30432));
                    
                    if (this.httpFallback.connect()) 
                    {
                        connectResult = 0;
                        this.inputStream = this.httpFallback;
                        this.outputStream = null;
                        this.usingHttpFallback = true;
                    }
                } 
                catch (MalformedURLException ex) 
                {
                } 
                catch (SecurityException ex) 
                {
                	ex.printStackTrace();
                }
            }
            
            if (connectResult == 0) 
            {
            	this.lastReceiveTime = this.lastSendTime = System.currentTimeMillis();
                this.firstPacket = true;
                this.outputClosed = false;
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
            ++this.focusCountdown;
            this.flushPending();
            this.loginPanelState = new StringCache(this, this.rootNode);
            this.registerMessageHandlers();
        }
        
        this.closing = false;
        this.connectInProgress = false;
        
        return connectResult;
    }

    private final void registerMessageHandlers() 
    {
        this.rootNode.put(StringTable.get(8212), new CommandListener(this, new String[] { StringTable.get(4410), StringTable.get(1588) }));
        this.rootNode.put(StringTable.get(23159), new CommandListener(this, new String[] { StringTable.get(23195) }));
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
        if (this.code == null || this.code.trim().length() == 0) 
        {
            this.code = StringTable.get(453);
        }
        final long freeMb = freeMemory() / 1024L / 1024L;
        this.sendLine(StringTable.get(17879) + ChatApplet.separator + StringTable.get(28843) + ChatApplet.separator + this.documentBaseUrl + ChatApplet.separator + this.activeChannel + ChatApplet.separator + ChatApplet.serverHost + ChatApplet.separator + this.code + ChatApplet.separator + this.localPort + ChatApplet.separator + ChatApplet.appHome + ChatApplet.separator + getSessionId() + ChatApplet.separator + freeMb);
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
        final ConfigNode child = this.rootNode.child(StringTable.get(30396));
        child.setLong(StringTable.get(30418), Long.parseLong(this.rootNode.getTimestamp()));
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
            int httpPort = this.ports[0];
            for (int i = 1; i < this.ports.length; ++i) 
            {
                if (this.ports[i] == 80) 
                {
                    httpPort = -1;
                }
            }
            url = new URL(url.getProtocol(), url.getHost(), httpPort, StringTable.get(2244));
        } 
        catch (NullPointerException ex) 
        {
        }
        return url;
    }

    private final String decodePercent(final String source) 
    {
        final StringBuffer stringBuffer = new StringBuffer(source.length());
        int pos = 0;
        
        while (pos < source.length()) 
        {
            char c = source.charAt(pos);
            if (c == '%') 
            {
                c = (char)Integer.parseInt(source.substring(pos + 1, pos + 3), 16);
                pos += 3;
            } 
            else 
            {
                ++pos;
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
        MainWindow.show(this);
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
            this.documentBaseUrl = this.getDocumentBase().toString();
            try 
            {
                this.activeChannel = Integer.parseInt(this.findValue(this.documentBaseUrl, StringTable.get(29811))) + 3;
            } 
            catch (Exception ex) 
            {
            }
            try 
            {
                this.code = validateNumber(this.findValue(this.documentBaseUrl, StringTable.get(29814)));
            } 
            catch (Exception ex) 
            {
            }
            try 
            {
                this.presetName = this.decodePercent(this.findValue(this.documentBaseUrl, StringTable.get(29817)));
            } 
            catch (Exception ex) 
            {
            }
            this.forceResize = StringTable.get(4971).equals(this.getParameter(StringTable.get(29820)));
            this.appletBackground = parseColor(this.getParameter(StringTable.get(2282)));
            this.appletForeground = parseColor(this.getParameter(StringTable.get(7723)));
            this.highlightColor = parseColor(this.getParameter(StringTable.get(29835)));
            this.defaultColor = parseColor(this.getParameter(StringTable.get(29850)));
            final String roomParameter = this.getParameter(StringTable.get(29865));
            if (roomParameter.length() > 0) 
            {
                String text = roomParameter;
                if (text.startsWith(StringTable.get(29876))) 
                {
                    this.roomFieldFixed = true;
                    text = text.substring(StringTable.get(29876).length());
                }
                this.roomField.setText(text);
            }
            this.themeName = this.getParameter(StringTable.get(29878));
            this.httpFallbackAllowed = this.getParameter(StringTable.get(29884)).equalsIgnoreCase(StringTable.get(2899));
            try 
            {
                this.socketDisabled = this.getParameter(StringTable.get(29891)).equalsIgnoreCase(StringTable.get(2899));
            } 
            catch (Exception ex) 
            {
            }
        } 
        catch (Exception ex) 
        {
            this.logException(ex);
        }
        if (this.codeBase != null) 
        {
            this.startRetry(5);
        }
        try 
        {
            this.layoutMode = Integer.parseInt(this.getParameter(StringTable.get(29903)));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.backgroundColor = parseColor(this.getParameter(StringTable.get(29912)));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.foregroundColor = parseColor(this.getParameter(StringTable.get(29918)));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.panelWidth = Integer.parseInt(this.getParameter(StringTable.get(29929)));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.panelHeight = Integer.parseInt(this.getParameter(StringTable.get(29941)));
        }
        catch (Exception ex) 
        {
        }
        try 
        {
            this.autoLogin = this.getParameter(StringTable.get(29954)).equals(StringTable.get(11598));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.roomListWidth = Integer.parseInt(this.getParameter(StringTable.get(29980)));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            if (this.activeChannel == 0) 
            {
                this.activeChannel = Integer.parseInt(this.getParameter(StringTable.get(29990)));
            }
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            if (this.code.equals("")) 
            {
                this.code = validateNumber(this.getParameter(StringTable.get(29999)));
            }
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.callPageScripts = StringTable.get(4971).equals(this.getParameter(StringTable.get(30008)));
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.codeFieldChannels = StringTable.get(6410) + this.getParameter(StringTable.get(30017)) + StringTable.get(6410);
        } 
        catch (Exception ex) 
        {
        }
        try 
        {
            this.lastRefresh = Long.parseLong(this.getParameter(StringTable.get(30031)));
            CommandFrame.markSeen(this, this.lastRefresh);
            return;
        } 
        catch (Exception refreshError) 
        {
            try 
            {
                if (this.presetName.length() == 0) 
                {
                    this.presetName = this.decodePercent(this.getParameter(StringTable.get(4954)));
                }
            } 
            catch (Exception ex) 
            {
            }
            try 
            {
                this.displayMode = Integer.parseInt(this.getParameter(StringTable.get(30041)));
            } 
            catch (Exception ex) 
            {
            }
            try 
            {
                this.encodedPassword = this.getParameter(this.buildKey());
            } 
            catch (Exception ex) 
            {
            }
            try 
            {
                this.lastRefresh = Long.parseLong(this.getParameter(StringTable.get(30052)));
                this.lastRefresh = Long.parseLong(this.findValue(this.documentBaseUrl, StringTable.get(17881)));
                CommandFrame.markSeen(this, this.lastRefresh);
                return;
            } 
            catch (Exception pageRefreshError) 
            {
                try 
                {
                    tokenizer = new StringTokenizer(this.getParameter(StringTable.get(30063)), StringTable.get(6410));
                } 
                catch (Exception ex) 
                {
                }
                try 
                {
                    this.loadArchive(this.getParameter(StringTable.get(30074)), this.getClass());
                } 
                catch (Exception ex) 
                {
                }
                try 
                {
                    this.relayoutTimes = null;
                    final String relayoutSpec = this.getParameter(StringTable.get(30083));
                    
                    if (relayoutSpec != null) 
                    {
                        // First pass validates and counts the numbers, second pass stores them
                        final StringTokenizer counter = new StringTokenizer(relayoutSpec, StringTable.get(8537));
                        int count = 0;
                        
                        while (counter.hasMoreTokens()) 
                        {
                            Integer.parseInt(counter.nextToken());
                            ++count;
                        }
                        
                        this.relayoutTimes = new int[count];
                        final StringTokenizer reader = new StringTokenizer(relayoutSpec, StringTable.get(8537));
                        int index = 0;
                        
                        while (reader.hasMoreTokens()) 
                        {
                            this.relayoutTimes[index++] = Integer.parseInt(reader.nextToken());
                        }
                    }
                } 
                catch (Exception ex) 
                {
                }
                if (this.code.length() > 0) 
                {
                    this.codeField.setText(this.code);
                }
                if (ChatApplet.encoder == null || ChatApplet.decoder == null) 
                {
                    this.initAuth(authKeyName);
                }
                this.currentPage = this.activeChannel;
                this.channelChoice = new Choice();
                if (tokenizer != null) 
                {
                    this.channelChoice.addItemListener(this);
                    this.channelNames = new Vector<>(16);
                    this.channelNumbers = new Hashtable<>(16);
                    while (tokenizer.hasMoreTokens()) 
                    {
                        String nextToken = tokenizer.nextToken();
                        final Integer channelNumber = new Integer(tokenizer.nextToken());
                        final int index = nextToken.indexOf(StringTable.get(2832));
                        if (index >= 0) 
                        {
                            this.channelButtons.put(channelNumber, nextToken.substring(index + 1));
                            nextToken = nextToken.substring(0, index);
                        }
                        this.channelNames.addElement(nextToken);
                        this.channelChoice.add(nextToken);
                        if (channelNumber.intValue() == this.activeChannel) 
                        {
                            this.channelChoice.select(nextToken);
                        }
                        this.channelNumbers.put(nextToken, channelNumber);
                        this.savedTabs.put(channelNumber, new Integer(0));
                    }
                }
                if (this.themeName == null) 
                {
                    this.themeName = StringTable.get(453);
                }
                if (this.hostName == null) 
                {
                    this.hostName = this.codeBase.getHost();
                    if (this.hostName.length() == 0) 
                    {
                        this.hostName = StringTable.get(30096);
                    }
                    try 
                    {
                        this.portCount = 0;
                        final StringTokenizer portTokens = new StringTokenizer(this.getParameter(StringTable.get(30106)), StringTable.get(18915));
                        while (portTokens.hasMoreTokens()) 
                        {
                            this.ports[this.portCount++] = Integer.parseInt(portTokens.nextToken());
                        }
                        this.port = this.ports[0];
                    } 
                    catch (Exception ex) 
                    {
                        this.appendLog(StringTable.get(30111) + ex);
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
                this.nextReconnectTime = -1L;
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

    public void startRetry(final int attemptsLeft) 
    {
        new Thread(new RetryTask(this, attemptsLeft)).start();
    }

    private final Object[] buildContext() 
    {
        if (this.networkHandler == null) 
        {
            this.networkHandler = new BrowserPanel(null, 1, 1, false, true, false);
        }
        
        return new Object[] { this, new ChatApplet(ChatApplet.separator, this.activeChannel).getClass(), this.roomList, this.networkHandler, new CommandFrame("", this, 0, 4, 1, 3, 2) };
    }

    private final void initAuth(final String keyName) 
    {
        final String key = resolveAuthKey(keyName);
        ChatApplet.encoder = new AuthTokenStore(key);
        ChatApplet.decoder = new AuthTokenCache(key);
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
                final String message = ChatApplet.pendingMessages.elementAt(0).toString();
                ChatApplet.pendingMessages.removeElementAt(0);
                this.sendText(message, true);
            }
        }
    }

    private final void runSimpleCommand(final String replace, final boolean handleSelection) 
    {
        this.callScript(handleSelection ? StringTable.get(29590) : StringTable.get(29626), new String[0]);
    }

    final String callScript(String name, String[] args) {
        if (browserWindow != null) {
            try {
                JSObject target = browserWindow;
                if (name.indexOf(46) > -1) {
                    StringTokenizer tokenizer = new StringTokenizer(name, StringTable.lookup(2834));
                    String lastToken = name;
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        lastToken = token;
                        if (tokenizer.hasMoreTokens()) {
                            Object member = target.getMember(token);
                            if (!(member instanceof JSObject))
                                return null;
                            target = (JSObject) member;
                        }
                    }
                    name = lastToken;
                }
                Object result = target.call(name, args);
                if (result == null)
                    return null;
                return result.toString();
            } catch (Exception exception) {
                return null;
            }
        }
        return null;
    }

    public String evalScript(String script) {
        if (browserWindow != null) {
            try {
                Object result = browserWindow.eval(script);
                if (result == null)
                    return null;
                return result.toString();
            } catch (Exception exception) {
                return null;
            }
        }
        return null;
    }

    private final void buildLayout() {
        passwordField.setEchoCharacter('*');
        loginButton = new Block(this, getString(2));
        Block.prepare(loginButton);
        loginButton.setAction(this);
        loginButton.setStyleKey(StringTable.lookup(29574));
        loginButton.setBackground(appletBackground);
        loginButton.setActive(false);
        roomList = new DocumentContext(this, this, 1, highlightColor, true, true, true);
        roomList.setPreferredDimensions(roomListWidth, 80);
        roomList.wrapLines = false;
        SplitPanel splitpanel = new SplitPanel(new StackedBorderLayout(), StringTable.lookup(453).equals(themeName) ? null : loadImage(StringTable.lookup(29582) + themeName + StringTable.lookup(5530)));
        setLayout(new StackedBorderLayout());
        add(StringTable.lookup(3044), splitpanel);
        splitpanel.add(StringTable.lookup(3044), buildPanels(appletBackground));
        SplitPanel southPanel = new SplitPanel(new StackedBorderLayout());
        splitpanel.add(StringTable.lookup(3056), southPanel);
        updateLayout();
        show();
        refreshLayout(this);
        focusCountdown = 6;
        layoutBuilt = true;
    }

    private final void runAttemptLoop() {
        busy = true;
        loginButton.setLabelText(getString(2));
        spinnerStep = 0;
        int result = -1;
        int attempt = -1;
        while (result != 0 && ++attempt < portCount) {
            port = ports[attempt];
            result = connect();
        }
        if (result != 0) {
            clearMessage();
            switch (result) {
                case 2:
                    reconnectRequested = true;
                    break;
                default:
                    showMessage(getString(63));
                    break;
            }
            loginButton.setLabelText(getString(66));
        }
    }

    private final Component styleComponent(Component component, Color color, Font font) {
        if (font != null)
            component.setFont(font);
        if (color != null)
            component.setForeground(color);
        if (component instanceof PanelWidget)
            ((PanelWidget) component).setStyleFlags(PanelWidget.RIGHT);
        return component;
    }

    private final Container buildButtonRow(StringTokenizer labels, int selected) {
        if (labels == null)
            labels = new StringTokenizer(StringTable.lookup(29565));
        Color color = highlightColor;
        Container row = new SplitPanel(new StackedBorderLayout());
        Container previousRow = null;
        SplitPanel firstRow = (SplitPanel) row;
        int count = 0;
        while (labels.hasMoreTokens()) {
            String label = labels.nextToken();
            PanelWidget button = new PanelWidget(label);
            button.setForeground(defaultColor);
            button.attach(this);
            button.highlight = color == null ? Color.white : color;
            tabButtons[count] = button;
            if (count > 0) {
                button.previous = tabButtons[count - 1];
                tabButtons[count - 1].next = button;
            }
            row.add(StringTable.lookup(3039), button);
            if (previousRow != null)
                previousRow.add(StringTable.lookup(3044), row);
            previousRow = row;
            row = new SplitPanel(new StackedBorderLayout());
            count++;
        }
        PanelWidget filler = new PanelWidget();
        filler.filler = true;
        previousRow.add(StringTable.lookup(3044), filler);
        if (selected < count)
            tabButtons[selected].activate();
        for (int index = count; index < 10; index++)
            tabButtons[index] = null;
        return firstRow;
    }

    private final String submitEncodedPassword(String room, String encoded) {
        if (encoded == null && encodedPassword != null && encodedPassword.length() >= 3)
            encoded = encodedPassword;
        String result;
        if (encoded != null) {
            // each char is rebuilt from the low nibbles of two characters in every group of three
            StringBuffer buffer = new StringBuffer();
            for (int i = 2; i < encoded.length(); i += 3)
                buffer.append((char) (encoded.charAt(i) & 0xf
                        ^ (encoded.charAt(i - 1) & 0xf) << 4));
            String decoded = buffer.toString();
            encodedPassword = null;
            forceResize = true;
            passwordField.setText(decoded);
            result = submit(nameField.getText(), decoded, room, false);
        } else
            result = StringTable.lookup(29558);
        return result;
    }

    private final void updateDetailPanel(ConfigNode confignode) {
        if (confignode != null) {
            detailPanel.removeAll();
            detailPanel.add(StringTable.lookup(3039), (new PanelWidget(
                    getString(25) + confignode.getString(StringTable.lookup(28852)))));
            detailPanel.add(StringTable.lookup(3044), helpLink);
            codeField.setText(confignode.getString(StringTable.lookup(28852)));
        } else {
            detailPanel.remove(helpLink);
            SplitPanel buttonHolder = new SplitPanel(null);
            buttonBar.setMargins(5, 5);
            buttonBar.setSize(31, 17);
            buttonHolder.add(buttonBar);
            detailPanel.add(StringTable.lookup(3044), buttonHolder);
            SplitPanel inputRow = new SplitPanel(new StackedBorderLayout());
            inputRow.add(StringTable.lookup(3039), (new PanelWidget(getString(25))));
            codeField.setColumns(5);
            inputRow.add(StringTable.lookup(3044), codeField);
            inputRow.add(StringTable.lookup(3051), (new PanelWidget(StringTable.lookup(3361))));
            detailPanel.add(StringTable.lookup(3039), inputRow);
        }
        detailPanel.repaint();
        refreshLayout(detailPanel);
    }

    private final Container buildPanels(Color color) {
        styleComponent(forgotLink = new PanelWidget(getString(25)), appletForeground, null);
        PanelWidget choiceLabel;
        styleComponent(choiceLabel = new PanelWidget(getString(68)), appletForeground, null);
        PanelWidget nameLabel;
        styleComponent(nameLabel = new PanelWidget(getString(3)), appletForeground, null);
        PanelWidget passwordLabel;
        styleComponent(passwordLabel = new PanelWidget(getString(4)), appletForeground, null);
        PanelWidget confirmLabel;
        styleComponent(confirmLabel = new PanelWidget(getString(5)), appletForeground, null);
        rememberCheckbox = new Checkbox(getString(117));
        rememberCheckbox.setBackground(appletBackground);
        rememberCheckbox.setForeground(DocumentContext.contrast((appletForeground == null ? Color.black
                : appletForeground),
                appletBackground, 50, 50));
        rememberCheckbox.setFont(BrowserPanel.makeFont(0, 0, 12));
        try {
            GraphicsBridge.apply(rememberCheckbox);
        } catch (Throwable throwable) {
        }
        Container container = new SplitPanel(new StackedBorderLayout());
        Font font = BrowserPanel.makeFont(0, 0, 16);
        Font boldFont = BrowserPanel.makeFont(1, 0, 16);
        String savedUser = loadPrimary();
        String handlerSpec = null;
        try {
            handlerSpec = decodePercent(findValue(documentBaseUrl, StringTable.lookup(28986)));
        } catch (Exception exception) {
        }
        if (handlerSpec != null && handlerSpec.length() >= 1 && layoutMode != 4 && layoutMode != 5)
            serverLine = new ConnectHandler(this, container, handlerSpec, nameField, passwordField, this);
        if (layoutMode == 4 || layoutMode == 5)
            shortLoginForm = new CaptchaHandler(this, container);
        else if (layoutMode == 3) {
            styleComponent(codeField, appletForeground, font);
            styleComponent(roomList, appletForeground, font);
            roomList.setEmphasized(true);
            BrowserPanel.makeFont(0, 0, 18);
            codeField.addTextListener(new TextListener() {
                public void textValueChanged(TextEvent textevent) {
                    if (codeField.getText().length() > 5)
                        codeField.setText(codeField.getText().substring(0, 5));
                }
            });
            Container inputPanel = new SplitPanel(new StackedBorderLayout());
            inputPanel.add(StringTable.lookup(3062), channelChoice);
            inputPanel.add(StringTable.lookup(3044), roomList);
            container.add(StringTable.lookup(3044), inputPanel);
            buttonBar = new Block(this, StringTable.lookup(21317));
            buttonBar.setBorderStyle(Block.makeBorder(Color.WHITE,
                    BrowserPanel.parseColor(StringTable.lookup(28991)),
                    BrowserPanel.parseColor(StringTable.lookup(29003))));
            buttonBar.setAction(this);
            detailPanel = new SplitPanel(new StackedBorderLayout());
            detailPanel.setColors(new Color[] { backgroundColor, backgroundColor });
            helpLink = new PanelWidget(StringTable.lookup(29015), Label.CENTER, false);
            helpLink.setForeground(BrowserPanel
                    .parseColor(StringTable.lookup(29022)));
            helpLink.addMouseListener(this);
            detailPanel.add(StringTable.lookup(3044), new PanelWidget());
            detailPanel.add(StringTable.lookup(3039), new PanelWidget());
            detailPanel.add(StringTable.lookup(3051), new PanelWidget());
            container.add(StringTable.lookup(3062), detailPanel);
            Container buttonPanel = new SplitPanel(null);
            ((SplitPanel) buttonPanel)
                    .setColors(new Color[] { foregroundColor, foregroundColor });
            buttonPanel.setSize(getWidth(), 50);
            container.add(StringTable.lookup(3056), buttonPanel);
            loginButton.setSize(135, 27);
            int width = getWidth() == 0 ? panelWidth : getWidth();
            loginButton.setLocation(width / 2 - loginButton.getWidth() / 2, 13);
            buttonPanel.add(loginButton);
        } else if (layoutMode == 2) {
            styleComponent(codeField, appletForeground, font);
            styleComponent(nameField, appletForeground, font);
            styleComponent(passwordField, appletForeground, font);
            styleComponent(roomField, appletForeground, font);
            loginButton.setFont(font);
            BrowserPanel.makeFont(0, 0, 18);
            Container header = new SplitPanel(new StackedBorderLayout());
            container.add(StringTable.lookup(3051), header);
            Container titleRow = new SplitPanel(new StackedBorderLayout());
            header.add(StringTable.lookup(3039), titleRow);
            PanelWidget titleWidget = new PanelWidget(StringTable.lookup(29031));
            titleWidget.setForeground(appletForeground);
            titleWidget.setStyleFlags(PanelWidget.CENTER | PanelWidget.UNDERLINE);
            titleWidget.setFont(BrowserPanel.makeFont(1, 0, 22));
            titleWidget.addMouseListener(this);
            titleWidget.setCursor(new Cursor(Cursor.HAND_CURSOR));
            helpButton = titleWidget;
            titleRow.add(StringTable.lookup(3062), titleWidget);
            bottomContainer = new SplitPanel(new StackedBorderLayout());
            header.add(StringTable.lookup(3044), bottomContainer);
            bottomContainer.add(StringTable.lookup(3044), roomList);
            bottomContainer.add(StringTable.lookup(3062), centerPanel = buildButtonRow(null, 0));
            Container formPanel = new SplitPanel(new StackedBorderLayout());
            container.add(StringTable.lookup(3044), formPanel);
            Container formRow = new SplitPanel(new StackedBorderLayout());
            formPanel.add(StringTable.lookup(3062), formRow);
            Container labelColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            Container fieldColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            leftPanel = labelColumn;
            rightPanel = fieldColumn;
            formRow.add(StringTable.lookup(3039), labelColumn);
            formRow.add(StringTable.lookup(3044), fieldColumn);
            labelColumn.add(new PanelWidget());
            labelColumn.add(nameLabel);
            labelColumn.add(passwordLabel);
            labelColumn.add(confirmLabel);
            labelColumn.add(new PanelWidget());
            fieldColumn.add(new PanelWidget());
            fieldColumn.add(nameField);
            fieldColumn.add(passwordField);
            fieldColumn.add(roomField);
            fieldColumn.add(loginButton);
            altRightPanel = new SplitPanel(new StackedBorderLayout(3, 3));
            altRightPanel.add(StringTable.lookup(3044), codeField);
        } else {
            styleComponent(codeField, appletForeground, font);
            styleComponent(nameField, appletForeground, font);
            styleComponent(passwordField, appletForeground, font);
            styleComponent(roomField, appletForeground, font);
            styleComponent(channelChoice, appletForeground, font);
            loginButton.setFont(boldFont);
            BrowserPanel.makeFont(0, 0, 18);
            Container header = new SplitPanel(new StackedBorderLayout());
            container.add(StringTable.lookup(3051), header);
            Container titleRow = new SplitPanel(new StackedBorderLayout());
            header.add(StringTable.lookup(3039), titleRow);
            PanelWidget titleWidget = new PanelWidget(StringTable.lookup(29031));
            titleWidget.setForeground(appletForeground);
            titleWidget.setStyleFlags(PanelWidget.CENTER | PanelWidget.UNDERLINE);
            titleWidget.setFont(BrowserPanel.makeFont(1, 0, 22));
            titleWidget.addMouseListener(this);
            titleWidget.setCursor(new Cursor(Cursor.HAND_CURSOR));
            helpButton = titleWidget;
            titleRow.add(StringTable.lookup(3062), titleWidget);
            bottomContainer = new SplitPanel(new StackedBorderLayout());
            header.add(StringTable.lookup(3044), bottomContainer);
            bottomContainer.add(StringTable.lookup(3044), roomList);
            bottomContainer.add(StringTable.lookup(3062), centerPanel = buildButtonRow(null, 0));
            Container formPanel = new SplitPanel(new StackedBorderLayout());
            container.add(StringTable.lookup(3044), formPanel);
            Container formRow = new SplitPanel(new StackedBorderLayout());
            formPanel.add(StringTable.lookup(3062), formRow);
            Container labelColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            Container fieldColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            leftPanel = labelColumn;
            rightPanel = fieldColumn;
            formRow.add(StringTable.lookup(3039), labelColumn);
            formRow.add(StringTable.lookup(3044), fieldColumn);
            boolean showRemember = (!chatVisible
                    && StringTable.lookup(4971).equals(getParameter(StringTable.lookup(4964))));
            if (channelNames != null && channelNames.size() > 1)
                labelColumn.add(choiceLabel);
            else
                labelColumn.add(new PanelWidget());
            labelColumn.add(new PanelWidget());
            labelColumn.add(new PanelWidget());
            labelColumn.add(nameLabel);
            labelColumn.add(passwordLabel);
            labelColumn.add(confirmLabel);
            if (showRemember)
                labelColumn.add(new PanelWidget());
            if (channelNames != null && channelNames.size() > 1)
                fieldColumn.add(channelChoice);
            else
                fieldColumn.add(new PanelWidget());
            fieldColumn.add(new PanelWidget());
            fieldColumn.add(new PanelWidget());
            fieldColumn.add(nameField);
            fieldColumn.add(passwordField);
            fieldColumn.add(roomField);
            if (showRemember) {
                fieldColumn.add(rememberCheckbox);
                applyStoredPassword(savedUser);
            }
            formPanel.add(StringTable.lookup(3056), loginButton);
            altRightPanel = new SplitPanel(new StackedBorderLayout(3, 3));
            altRightPanel.add(StringTable.lookup(3044), codeField);
            container.add(StringTable.lookup(3044),
                gridPanel(leftPanel, rightPanel, PanelWidget.create(1, 1), loginButton));
        }
        return container;
    }

    @Override
    public String getParameter(String name) {
        try {
            return super.getParameter(name);
        } catch (Exception exception) {
            return null;
        }
    }

    private final void applyStoredPassword(String userName) {
        String shownName = presetName.length() == 0 ? userName : presetName;
        nameField.setText(shownName);
        if (shownName.length() > 0 && focusCountdown > 0)
            focusComponent = passwordField;
        if ((shownName.length() == 0 || shownName.equals(userName))
                && (userName.length() > 0 && passwordField.getText().length() == 0)) {
            String savedPassword = loadPrimaryIfMatch(userName);
            if (savedPassword.length() > 0) {
                nameField.setText(userName);
                passwordField.setText(savedPassword);
                if (focusCountdown > 0)
                    focusComponent = roomField;
                ownName = userName;
                rememberedPassword = savedPassword;
                rememberCheckbox.setState(true);
            }
        }
    }

    private final void applyCachedPassword(String userName) {
        String shownName = presetName.length() == 0 ? userName : presetName;
        nameField.setText(shownName);
        if (shownName.length() > 0 && focusCountdown > 0)
            focusComponent = passwordField;
        if ((shownName.length() == 0 || shownName.equals(userName))
                && (userName.length() > 0 && passwordField.getText().length() == 0)) {
            String encoded = loadSecondaryIfMatch(userName);
            if (encoded.length() > 0) {
                nameField.setText(userName);
                StringBuffer stringbuffer = new StringBuffer();
                for (int i = 2; i < encoded.length(); i += 3)
                    stringbuffer.append((char) (encoded.charAt(i) & 0xf
                            ^ (encoded.charAt(i - 1) & 0xf) << 4));
                String decoded = stringbuffer.toString();
                passwordField.setText(decoded);
                if (focusCountdown > 0)
                    focusComponent = roomField;
                ownName = userName;
            }
        }
    }

    private final void reportStart(String first, String second) {
        if (first == null || second == null || first.length() == 0
                || second.length() == 0)
            first = second = "";
        String[] strings = new String[] { first, second };
        try {
            callScript(StringTable.lookup(18016), strings);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private final void reportFinish(String first, String second) {
        if (first == null || second == null || first.length() == 0
                || second.length() == 0)
            first = second = "";
        String[] strings = new String[] { first, second };
        try {
            callScript(StringTable.lookup(18008), strings);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean action(Event event, Object object) {
        firstEvent = false;
        changeSupport.firePropertyChange(StringTable.lookup(8507), null, event);
        if (event.target == codeField && event.key == Event.ENTER && event.id == Event.KEY_PRESS) {
            lastCodeFieldText = codeField.getText();
            codeChangedAt = 0L;
            code = "";
            try {
                code = validateNumber(lastCodeFieldText);
                painting = true;
            } catch (Exception exception) {
            }
            sendActiveChannel();
        } else if (event.target == loginButton
                || (event.target == roomField
                    && (event.key == Event.ENTER && event.id == Event.KEY_PRESS))
                || (event.target == passwordField
                    && (event.key == Event.ENTER && event.id == Event.KEY_PRESS))
                || (event.target == roomList
                    && (event.key == Event.ENTER && event.id == Event.KEY_PRESS))) {
            if (!running && !connectInProgress) {
                if (!firstRun) {
                    storeBuffer(currentPage, activeTab, -1);
                    firstRun = true;
                }
                nextReconnectTime = -1L;
                reconnectRequested = true;
            }
            if (connected) {
                String room = roomField.getText().trim();
                String selectedRoom = "";
                try {
                    selectedRoom = roomList.getValues()[0].trim();
                } catch (Exception exception) {
                }
                if (room.length() == 0 || event.target == roomList)
                    room = selectedRoom;
                if (room.length() > 0)
                    submit(nameField.getText(), passwordField.getText(), room,
                            event.target == roomList);
                return super.action(event, object);
            }
        }
        if (event.target == nameField && event.key == Event.ENTER && event.id == Event.KEY_PRESS)
            nameField.nextFocus();
        return super.action(event, object);
    }

    public void retryWith(String room) {
        if (!running) {
            nextReconnectTime = -1L;
            reconnectRequested = true;
            for (int i = 0; i < 12 && !connected; i++)
                sleepMillis(120);
        }
        if (connected) {
            if (eventBus == null
                    || !eventBus.dispatch(new LiteralValue(room)))
                submit(nameField.getText(), passwordField.getText(), room,
                        false);
        }
    }

    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception exception) {
        }
    }

    public String submit(String name, String password, String channel,
            boolean fromRoomList) {
        String result = null;
        CommandFrame chatwindow = findWindow(channel);
        if (chatwindow != null || isLoggedIn())
            result = StringTable.lookup(28946);
        if (chatwindow == null) {
            if (!isLoggedIn()) {
                markActive(channel);
                String trimmedName = name.trim();
                String trimmedPassword = password.trim();
                if (trimmedName.length() == 0)
                    trimmedName = StringTable.lookup(3361);
                if (trimmedPassword.length() == 0)
                    trimmedPassword = StringTable.lookup(3361);
                String prefix = commandPrefix;
                int flags = 0;
                String suffix = StringTable.lookup(28953);
                // derive the key used to hash and scramble the password
                String keyPart1 = combineKeys(prefix, StringTable.lookup(28957));
                String keyPart2 = combineKeys((hashObject(keyPart1) ^ 0x27c472d0) + "", keyPart1);
                if ((flags & 7) != 0)
                    suffix = StringTable.lookup(28969);
                String keyPart3 = keyPart2.toLowerCase() + suffix.toUpperCase();
                int lastIndex = keyPart3.length() > 0 ? keyPart3.length() - 1 : 0;
                String keyPart4 = keyPart3.charAt(lastIndex) + combineKeys(keyPart3, StringTable.lookup(28973));
                int pickIndex = (((keyPart4.length() > 0 ? keyPart4.length() - 1 : 0) ^ keyPart4.length()) + 16) % keyPart4.length();
                String keyPart5 = keyPart4.charAt(pickIndex) + combineKeys(keyPart4, StringTable.lookup(28976));
                String key = keyPart5 + (hashObject(keyPart5) + 341832347);
                int passwordHash = hashKey(xorStrings(trimmedPassword, key));
                int includeScrambled = 1;
                String scrambled = null;
                if (includeScrambled != 0)
                    scrambled = escapeControlChars(decryptString(trimmedPassword, key));
                boolean notAllowed;
                if (fromRoomList)
                    notAllowed = !roomList.selection.hasChoice();
                else
                    notAllowed = !checkAllowed(channel);
                if (sendLine(StringTable.lookup(20006) + separator
                        + channel + separator + trimmedName + separator
                        + passwordHash + (includeScrambled != 0 ? '~' + scrambled : "") + separator
                        + (notAllowed ? StringTable.lookup(19939) : StringTable.lookup(21226)))) {
                    MainWindow.show(this);
                } else
                    result = StringTable.lookup(28979);
            }
        } else if (chatwindow.isShown()) {
            restoreFrame((Frame) chatwindow);
            chatwindow.show();
        }
        return result;
    }

    public static String decryptString(String text, String key) {
        StringBuffer buffer = new StringBuffer();
        int seed = hashKey(key);
        for (int i = 0; i < text.length(); i++) {
            seed = scrambleSeed(seed);
            buffer.append((char) (text.charAt(i) ^ seed & 127));
        }
        return buffer.toString();
    }

    public static int scrambleSeed(int seed) {
        int offset = (seed + 7) * 3;
        int rotated = seed >>> 8 | seed << 24;
        return rotated ^ (rotated >>> 7 & 1023) * (rotated >>> 22 & 1023) + 5 * (offset + 3);
    }

    private static String escapeControlChars(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 0)
                buffer.append(StringTable.lookup(17866));
            else if (c == 1)
                buffer.append(StringTable.lookup(17863));
            else
                buffer.append(c);
        }
        return buffer.toString();
    }

    private final CommandFrame findWindow(String name) {
        if (name == null)
            return null;
        CommandFrame window = (CommandFrame) windows.get(name);
        if (window != null)
            return window;
        for (String key : (Set<String>) windows.keySet()) {
            if (key.equalsIgnoreCase(name))
                return (CommandFrame) windows.get(key);
        }
        return null;
    }

	private final boolean isNumericSuffix(String text) {
		int space;
		if ((space = text.lastIndexOf(' ')) > 0) {
			for (int j = space + 1; j < text.length(); j++) {
				char c = text.charAt(j);
				if (c < '0' || '9' < c) return false;
			}
			return true;
		}
		return false;
	}

	public boolean hasMatchingWindow(String name) {
		Enumeration<?> enumeration = this.windows.elements();
		while (enumeration.hasMoreElements()) {
			if (((CommandFrame)enumeration.nextElement()).panels[0].matches(name)) return true;
		}
		return false;
	}

	public void clearCaches() {
		this.cache.clear();
		this.npcTable.clear();
		this.channelModes.clear();
		this.componentsByName.clear();
		this.clanTable.clear();
		this.sessionsByName.clear();
		this.bannedFlags.clear();
		this.cachedValues.clear();
	}

	public void removeStaleEntries(Enumeration<?> keys) {
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if (!hasMatchingWindow(key)) {
				this.cache.remove(key);
				this.npcTable.remove(key);
				this.channelModes.remove(key);
				this.componentsByName.remove(key);
				this.clanTable.remove(key);
				this.sessionsByName.remove(key);
				this.bannedFlags.remove(key);
				this.cachedValues.remove(key);
			}
		}
	}

	public void pruneCaches() {
		removeStaleEntries(this.npcTable.keys());
		removeStaleEntries(this.cache.keys());
		removeStaleEntries(this.channelModes.keys());
		removeStaleEntries(this.componentsByName.keys());
		removeStaleEntries(this.clanTable.keys());
		removeStaleEntries(this.sessionsByName.keys());
		removeStaleEntries(this.bannedFlags.keys());
		removeStaleEntries(this.cachedValues.keys());
	}

	private final void refreshLayout() {
		Enumeration<?> enumeration = this.windows.elements();
		while (enumeration.hasMoreElements())
			((CommandFrame)enumeration.nextElement()).panels[0].repaint();
	}

	public void queueWindowUpdate(ChatWindow window) {
		if (!this.pendingActions.contains(window)) this.pendingActions.addElement(window);
	}

	public void queueFactoryEvent(BrowserPanel factory) {
		if (!this.pendingEvents.contains(factory)) this.pendingEvents.addElement(factory);
	}

	public void queueUpdate(Component component, float rate) {
		if (!this.pendingUpdates.contains(component)) this.pendingUpdates.addElement(component);
		if (rate >= 0.0F) {
			int newRate = (int)(3.0F * rate);
			if (newRate < this.frameRate && newRate < this.frameRate * 9 / 10) newRate = this.frameRate * 9 / 10;
			if (newRate < 40) newRate = 40;
			this.frameRate = newRate;
		}
	}

	public void queueRedraw(ChoiceBox choiceBox) {
		if (!this.pendingRedraws.contains(choiceBox)) this.pendingRedraws.addElement(choiceBox);
	}

	static void repaintAndClear(Vector components) {
		for (int i = components.size() - 1; i >= 0; i--) {
			Component component = (Component)components.elementAt(i);
			components.removeElementAt(i);
			if (component != null) component.repaint();
		}
	}

	private final String buildSpinnerText(int step, int width) {
		int period = width << 1;
		StringBuffer stringBuffer = new StringBuffer(20);
		for (int j = 0; j < width; j++)
			stringBuffer.append(((period - step + j) % period < width) ? StringTable.get(8528) : StringTable.get(28943)); 
		return stringBuffer.toString();
	}

	private final void beginWait(String message) {
		this.waitStart = System.currentTimeMillis();
		this.waitMessage = message;
	}

	private final boolean isWaitingForRetry() {
		return (this.waitStart > 0L);
	}

	private final void cancelWait() {
		endWait(null);
	}

	private final void endWait(String text) {
		this.waitStart = 0L;
		if (text != null && this.loginButton != null) this.loginButton.setLabelText(text); 
	}

	public void releaseComponent(Component component) {
		this.componentToFocus = component;
		this.focusTicks = 2;
	}

	public void onTick(Object source, Object result) {
		if (source == this.repaintSource) {
			repaintAndClear(this.pendingUpdates);
			if (this.socketHandler != null && this.socketHandler.isClosed()) this.socketHandler = null;
			RepaintQueue.SHORT_PERIOD.flush();
			RepaintQueue.MEDIUM_PERIOD.flush();
			((long[])result)[0] = this.frameRate;
		} else {
			long now = System.currentTimeMillis();
			if (running && (now - this.lastReceiveTime > 42001L || (this.lastSendTime > this.lastReceiveTime && now - this.lastSendTime > 11203L))) {
				if (this.pingSentTime < this.lastReceiveTime) {
					this.pingSentTime = now;
					sendLine(StringTable.get(20084) + separator + StringTable.get(453));
				} else if (now - this.pingSentTime > 25030L) {
					appendLog(StringTable.get(28912));
					logoutSession();
				}
			}
			if (this.rememberChecked != this.rememberCheckbox.getState()) {
				this.rememberChecked = !this.rememberChecked;
				if (this.rememberChecked) {
					reportStart(this.ownName, this.rememberedPassword);
				} else {
					reportStart("", "");
				}
			}
			if (!this.parametersLoaded) {
				this.parametersLoaded = true;
				loadAppletParameters();
			}
			if (this.pendingActions.size() > 0) {
				Vector<ChatWindow> pending = this.pendingActions;
				this.pendingActions = new Vector<ChatWindow>();
				for (int i = 0; i < pending.size(); i++)
					pending.elementAt(i).onChange(); 
			}
			if (this.componentToFocus != null && --this.focusTicks == 0)
				try {
					if (this.componentToFocus instanceof CommandFrame) {
						((CommandFrame)this.componentToFocus).focusInput();
					} else if (this.componentToFocus instanceof ChatWindow) {
						((ChatWindow)this.componentToFocus).focusInput();
					} else {
						this.componentToFocus.requestFocus();
					} 
					this.componentToFocus = null;
				} catch (NullPointerException nullPointerException) {} 
			if (this.completionPending) {
				this.completionPending = false;
				String typed = this.roomField.getText();
				String completion = this.roomList.completer.complete(typed);
				if (completion != null) {
					this.roomField.setText(completion);
					this.roomField.setCaretPosition(typed.length());
					this.roomField.select(typed.length(), completion.length());
					this.roomList.applyCompletion(completion);
				} 
			} 
			while (this.urlRequests.size() > 0) {
				String[] request = (String[])this.urlRequests.firstElement();
				this.urlRequests.removeElementAt(0);
				openUrlIfAllowed(request[0], request[1], request[2], getCurrentWindow());
			} 
			if (this.reconnectRequested && this.nextReconnectTime > now) showMessage(getString(64) + (this.nextReconnectTime - now) / 1000L + getString(70)); 
			if (this.busy) {
				showMessage(buildSpinnerText(this.spinnerStep, 10));
				this.spinnerStep = (this.spinnerStep + 1) % 20;
			} 
			if (this.waitStart > 0L) {
				if (now - this.waitStart > 17000L) {
					endWait(getString(1));
				} else {
					int shown = (this.waitMessage.length() > 15) ? 15 : this.waitMessage.length();
					String label = BrowserPanel.truncateText(getString(75) + this.waitMessage.substring(0, shown) + StringTable.get(3361) + 
							buildSpinnerText(this.spinnerStep, 4), this.loginButton
							.getWidth(), this.loginButton.getFont(), StringTable.get(2834));
					this.loginButton.setLabelText(label);
					this.spinnerStep = (this.spinnerStep + 1) % 8;
				} 
			} 
			if (!this.codeField.getText().equals(this.lastCodeFieldText)) {
				this.lastCodeFieldText = this.codeField.getText();
				try {
					this.code = validateNumber(this.lastCodeFieldText);
					this.codeChangedAt = now;
				} catch (NumberFormatException numberFormatException) {
					this.code = "";
				} 
			} 
			if (this.codeChangedAt > 0L && now > this.codeChangedAt + 500L) {
				this.codeChangedAt = 0L;
				this.painting = true;
				sendActiveChannel();
			} 
			if (this.focusCountdown > 0) {
				this.focusCountdown--;
				if (this.focusCountdown == 0)
					runOnEdt(new Runnable() {
								public void run() {
									if (ChatApplet.this.focusComponent != null && ChatApplet.this.focusComponent.isVisible()) {
										ChatApplet.this.focusComponent.requestFocus();
										if (ChatApplet.this.focusComponent == ChatApplet.this.roomField)
											if (ChatApplet.this.roomField.getText().length() > 0) {
												ChatApplet.this.roomField.selectAll();
											} else {
												ChatApplet.this.active = true;
											}  
									} 
								}
							}); 
			} else if (this.focusCountdown > -1) {
				this.focusCountdown--;
			} 
			if (this.relayoutTimes != null) {
				long sinceStart = now - this.startTime;
				if (sinceStart < 30500L) {
					int index;
					for (index = 0; index < this.relayoutTimes.length && this.relayoutTimes[index] <= sinceStart; index++);
					index--;
					if (index > this.lastRelayoutIndex) {
						this.lastRelayoutIndex = index;
						// nudge the size by one pixel to force a relayout
						Dimension dimension = getSize();
						int nudge = ((dimension.width & 0x1) == 0) ? -1 : 1;
						dimension.width += nudge;
						dimension.height += nudge;
						resize(dimension.width, dimension.height);
					} 
				} 
			} 
			if (this.pluginLoadDeadline > 0L) {
				if (now > this.pluginLoadDeadline) {
					if (this.pluginWaitFrame != null) {
						this.pluginLoadDeadline = -1L;
					} else {
						releaseComponent(null);
						Frame frame = new Frame(getString(109));
						try {
							frame.addWindowListener(WindowClosers.CLOSE);
						} catch (Exception exception) {}
						frame.setLayout(new StackedBorderLayout());
						frame.setBackground(new Color(200, 200, 255));
						frame.add(StringTable.get(3062), new Label(""));
						frame.add(StringTable.get(3056), new Label(""));
						frame.add(StringTable.get(3051), new Label(""));
						frame.add(StringTable.get(3039), new Label(StringTable.get(9155)));
						frame.add(StringTable.get(3044), new Label(getString(108)));
						frame.move(100, 200);
						frame.pack();
						frame.show();
						this.pluginLoadDeadline = now + 60000L;
						this.pluginWaitFrame = frame;
					} 
				} 
			} else if (this.pluginWaitFrame != null) {
				this.pluginWaitFrame.dispose();
				this.pluginWaitFrame = null;
			} 
			long sinceStart = now - this.startTime;
			if (this.helpButton != null) {
				if (this.firstEvent && sinceStart > 20000L) {
					boolean bool = ((sinceStart / 800L & 0x1L) == 0L);
					if (bool && !this.helpBlinkOn) {
						this.helpButton.setForeground(Color.red);
					} else if (!bool && this.helpBlinkOn) {
						this.helpButton.setForeground(this.appletForeground);
					} 
					this.helpBlinkOn = bool;
				} else if (this.helpBlinkOn) {
					this.helpBlinkOn = false;
					this.helpButton.setForeground(this.appletForeground);
				} 
			}
			for (int i = 0; i < this.pendingEvents.size(); i++) {
				try {
					BrowserPanel factory = (BrowserPanel)this.pendingEvents.elementAt(i);
					if (now > factory.fadeTime) {
						if (factory.bannerPhase == 2) {
							factory.bannerPhase = 3;
							factory.startFade(factory.bannerFadeColor, true);
						} else if (factory.bannerPhase == 3 && !factory.fading) {
							factory.resetState();
							factory.startFade(factory.bannerFadeColor, false);
							this.pendingEvents.removeElementAt(i);
							i--;
						} 
					} else if (now > factory.expireTime) {
						if (factory.bannerPhase == 0) {
							factory.bannerPhase = 1;
							factory.startFade(factory.bannerFadeColor, true);
						} else if (factory.bannerPhase == 1 && !factory.fading) {
							factory.bannerPhase = 2;
							factory.load();
							factory.startFade(factory.bannerFadeColor, false);
						} 
					} else if (!factory.hasPageImage() && !factory.loadImages()) {
						factory.resetState();
						throw new Exception();
					} 
				} catch (Exception exception) {
					this.pendingEvents.removeElementAt(i);
					i--;
				} 
			} 
			if (!this.pendingRedraws.isEmpty()) {
				Object box = this.pendingRedraws.elementAt(0);
				this.pendingRedraws.removeElementAt(0);
				if (((ChoiceBox)box).tick()) this.pendingRedraws.addElement(box);
			} 
			// memory watchdog: release buffers when usage passes the threshold, then recompute it
			Runtime runtime = Runtime.getRuntime();
			long total = runtime.totalMemory();
			long used = total - runtime.freeMemory();
			if (used > this.memoryLimit) {
				if (!this.memoryWarned) {
					this.memoryWarned = true;
				} else {
					clearImageCache();
					this.memoryBaseline = used + 1L;
				} 
				flushUnusedImages();
			} 
			if (total < 65000000L) total = 65000000L;
			if (used < this.memoryBaseline) {
				this.memoryBaseline = used;
				this.memoryLimit = this.memoryBaseline + (total - this.memoryBaseline) * 2L / 3L;
				if (this.memoryLimit <= this.memoryBaseline) this.memoryLimit = this.memoryBaseline + 524288L; 
				this.memoryWarned = false;
			} 
			Enumeration<?> enumeration = ((Vector)this.tickObservers.clone()).elements();
			this.tickObservers.removeAllElements();
			while (enumeration.hasMoreElements())
				((Observer)enumeration.nextElement()).update(null, new Long(now));
			TimeoutWatcher.replaceScheduler();
			((long[])result)[0] = 205L;
		} 
	}

	public void loadAppletParameters() {
		try {
			String imageList;
			if ((imageList = getParameter(StringTable.get(28898))) != null) {
				StringTokenizer stringTokenizer = new StringTokenizer(imageList, StringTable.get(18915));
				while (stringTokenizer.hasMoreTokens())
					loadImage(stringTokenizer.nextToken(), null); 
			} 
		} catch (Exception exception) {}
	}

	@Override
	public boolean handleEvent(Event event) {
		if (event.shiftDown() && event.controlDown() && event.id == Event.KEY_PRESS && event.key == 17)
			showMessageBox(StringTable.get(28890), logBuffer.toString()); 
		if (event.id == Event.KEY_ACTION || event.id == Event.KEY_PRESS) {
			this.firstEvent = false;
			if (event.id == Event.KEY_PRESS && event.target == this.roomField && ((event.key >= 65 && event.key <= 90) || (event.key >= 97 && event.key <= 122) || (event.key >= 48 && event.key <= 57) || event.key == 32))
				this.completionPending = true; 
		} 
		return super.handleEvent(event);
	}

	public void itemStateChanged(ItemEvent event) {
		selectChannel(this.channelChoice.getSelectedItem());
	}

	private final String stackTraceText() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		(new NullPointerException()).printStackTrace(printWriter);
		printWriter.flush();
		String trace = stringWriter.toString();
		return "" + hashObject(trace);
	}

	public void selectChannel(String name) {
		int channel = ((Integer)this.channelNumbers.get(name)).intValue();
		this.firstEvent = false;
		if (this.activeChannel != channel) {
			this.channelChoice.select(name);
			this.activeChannel = channel;
			updateLayout();
			sendActiveChannel();
			callScript(StringTable.get(28856), new String[] { });
		} 
	}

	private final void sendActiveChannel() {
		sendLine(StringTable.get(19955) + separator + this.activeChannel + separator + ((this.codeFieldShown && this.code.length() > 0) ? this.code : StringTable.get(9091)));
	}

	private final void selectIndex(int index) {
		this.roomList.clear();
		this.activeTab = index;
		Hashtable snapshot = currentBuffer();
		for (int i = 0; i < this.roomLines.size(); i++) {
			Object marker = null;
			Object[] line = (Object[])this.roomLines.elementAt(i);
			if (line[6] == closedGroupMarker && snapshot != null && snapshot
				.get(line[0]) != null)
				marker = openGroupMarker; 
			applyLineStyle(line, marker);
		} 
	}

	public void actionPerformed(ActionEvent event) {
		this.firstEvent = false;
		String command = event.getActionCommand();
		Object source = event.getSource();
		if (source == this.buttonBar) {
			ConfigNode channelSettings = this.rootNode.child(StringTable.get(22896));
			channelSettings.put(StringTable.get(28852), this.codeField.getText());
			isWaitingCommand(channelSettings);
			updateDetailPanel(channelSettings);
		} 
		if (source == this.loginButton) {
			action(new Event(source, 0, command), command);
		} else if (command.equals(StringTable.get(1649))) {
			int index;
			for (index = 0; index < 10 && 
				source != this.tabButtons[index]; index++);
			this.roomList.batchUpdate = true;
			if (index < 10) {
				storeBuffer(this.currentPage, this.activeTab, -1);
				selectIndex(index);
				restoreBuffer(this.currentPage, index);
				updateLayout();
			} 
			this.roomList.batchUpdate = false;
			this.roomList.repaint();
		} else {
			char c = command.charAt(0);
			String argument = command.substring(1);
			if (c == 'l') {
				this.roomField.setText(argument);
				action(new Event(source, 0, argument), argument);
			} else if (c == 'L') {
				this.roomField.setText(argument);
			} else if (c == 'c') {
				this.roomField.setText(argument);
			} else if (c == 'r' || c == 'R' || c == 'm' || c == 'M') {
				int markerAt;
				if ((markerAt = argument.indexOf(StringTable.get(3068))) != -1)
					argument = argument.substring(0, markerAt - 1); 
				if (argument.length() == 0)
					return; 
				sendLine(StringTable.get(12748) + separator + argument);
			} 
		} 
	}

	private final int checksumResources(String names) {
		String[] resourceNames = split(names, ',');
		int i = 1;
		int j = resourceNames.length;
		for (int k = 0; k < j; k++) {
			InputStream stream = getClass().getResourceAsStream(resourceNames[k]);
			try {
				byte[] data = readAll(stream);
				for (int m = 0; m < data.length; m++)
					i = i * 31 + data[m]; 
			} catch (IOException iOException) {
				i = hashObject(xorStrings(resourceNames[k], StringTable.get(28843)));
			}
		}
		return i;
	}

	public ConnectionHandler getCanvas() {
		return this.connectionHandler;
	}

	public void awaitRetry() {
		try {
			if (running == false) {
				this.reconnectRequested = true;
				int attempts = this.retryAttempts;
				int waitLeft;
				// wait up to ten seconds for a new connection attempt to succeed
				for (waitLeft = 10000; !(running && attempts != this.retryAttempts) && waitLeft > 0; waitLeft -= 100)
					Thread.sleep(100L); 
				Thread.sleep(200L);
			} 
		} catch (Exception exception) {
			logError(StringTable.get(28838), exception, "");
		} 
	}

	// The thread ends once it is no longer the applet's worker thread (Thread.stop could kill it
	// inside AWT's event queue lock and hang every window).
	public void run() {
		reportStatus(StringTable.get(28551), true);
		runScript();
		while (Thread.currentThread() == workerThread) {
			try {
				while (Thread.currentThread() == workerThread) {
					if (!running && this.nextReconnectTime < System.currentTimeMillis() && this.reconnectRequested) {
						this.reconnectRequested = false;
						runAttemptLoop();
						this.nextReconnectTime = System.currentTimeMillis() + 30000L;
					} 
					if (running) reportStatus(StringTable.get(28567), true); 
					String line = null;
					while (running) {
						try {
							while (!this.layoutBuilt) {
								appendLog(StringTable.get(28586));
								Thread.sleep(300L);
							} 
						} catch (InterruptedException e) {}
						if ((line = decoder.decode(readXorBlock(this.inputStream))) == null) {
							throw new RuntimeException(StringTable.get(28599));
						} 
						if (line.startsWith(StringTable.get(2843) + separator)) {
							int offset = (StringTable.get(2843) + separator).length();
							runServerCommand(line, offset);
						} else {
							// the separator may be longer than one character: each one becomes a NUL, the tokenizer's single delimiter
							StringTokenizer stringTokenizer = new StringTokenizer(line.replace(separator, "\0"), "\0", line.startsWith(StringTable.get(19955) + separator));
							processToken(stringTokenizer);
						} 
						if (this.callPageScripts && this.activeTimeReported == false) {
							long now = System.currentTimeMillis();
							if (this.activeSince > 0L && this.windows.size() > 0)
								this.activeTime += now - this.activeSince; 
							if (this.activeTime > 900000L) {
								this.activeTimeReported = true;
								callScript(StringTable.get(28616), new String[0]);
							} 
							this.activeSince = (this.windows.size() > 0 && running) ? now : -1L;
						} 
					} 
					if (busy) clearMessage(); 
					Thread.sleep(60L);
				} 
			} catch (Exception exception) {
				exception.printStackTrace();
				appendLog(StringTable.get(28624) + exception);
				handleLogout();
			} 
		} 
	}

	public synchronized boolean isWaitingCommand(ConfigNode command) {
		return sendText(StringTable.get(28549) + separator + this.rootNode.format(command), false);
	}

	public synchronized boolean sendLine(String line) {
		return sendText(line, false);
	}

	public boolean sendText(String text, boolean quiet) {
		return sendOutput(text, quiet, 0);
	}

	public synchronized boolean sendOutput(String text, boolean quiet, int mode) {
		if (running && !this.outputClosed) {
			try {
				if (!quiet) {
					appendLog(getString(27));
					DocumentContext.countSentLine(this);
				} 
				this.lastSendTime = System.currentTimeMillis();
				// the very first packet is preceded by one extra byte
				int offset = this.firstPacket ? 1 : 0;
				byte[] payload = encoder.encode(text, mode);
				byte[] header = encodeLength(payload.length);
				byte[] packet = new byte[header.length + payload.length + offset];
				System.arraycopy(header, 0, packet, offset, header.length);
				System.arraycopy(payload, 0, packet, header.length + offset, payload.length);
				if (packet.length == 0) throw new IOException(StringTable.get(28451)); 
				if (this.usingHttpFallback) {
					this.httpFallback.send(packet);
				} else {
					this.outputStream.write(packet);
				} 
				this.firstPacket = false;
				return true;
			} catch (IOException iOException) {
				this.outputClosed = true;
				appendLog(StringTable.get(409) + iOException);
				handleLogout();
			} 
			return false;
		} 
		return false;
	}

	public static class RepaintQueue {
		public static final RepaintQueue SHORT_PERIOD = new RepaintQueue(500L);

		public static final RepaintQueue MEDIUM_PERIOD = new RepaintQueue(1000L);

		public static final RepaintQueue LONG_PERIOD = new RepaintQueue(60000L);

		private Vector components = new Vector();

		private long lastTick;

		private final long period;

		public RepaintQueue(long period) {
			this.period = period;
		}

		public void schedule(Component component) {
			if (component != null)
				synchronized (this.components) {
					if (!this.components.contains(component)) this.components.addElement(component);

				}  
		}

		public void flush() {
			// Repaints at most once per period bucket; with period 1000, times 4999 and 5001 fall
			// in buckets 4 and 5, so the second call flushes.
			long tick = System.currentTimeMillis() / this.period;
			if (tick != this.lastTick) {
				this.lastTick = tick;
				// Counts down a snapshot of the size so components scheduled during the loop wait
				// for the next tick instead of being repainted at once.
				for (int i = this.components.size(); i > 0; i--) {
					Component component;
					// Only the removal is locked; repaint runs outside the lock so schedule()
					// callers are not blocked by painting.
					synchronized (this.components) {
						component = (Component)this.components.elementAt(0);
						this.components.removeElementAt(0);
					} 
					component.repaint();
				} 
			} 
		}
	}

    private final String nextPanelName(StringTokenizer tokenizer) {
        String name = tokenizer.nextToken(); // read raw token from StringTokenizer
        if (name.equals(StringTable.get(453))) { // check if token equals StringTable.get(453)
            if (windows.size() == 1) { // check if collection size equals 1
                return windows.keys().nextElement().toString(); // return result of windows.keys().nextElement().toString()
            }
            if (actionHandler != null) { // check if actionHandler is non-null / present
                return actionHandler.toString(); // return result of actionHandler.toString()
            }
            return name; // return name
        }
        return name; // return name
    }

    private final String getSessionId() {
        String sessionId = null; // assign sessionId -- store local var sessionId to hold decision for local var sessionId
        try {
            sessionId = readSetting(StringTable.get(28436)); // assign local var sessionId to result of readSetting(StringTable.get(28436))
        }
        catch (Exception exception) { // begin catch handler; catch exception
        } // end catch handler
        if (sessionId == null || sessionId.length() < 9 || StringTable.get(28441).equalsIgnoreCase(sessionId)) { // check if condition is true: sessionId is missing, shorter than required, or equals StringTable.get(28441)
            Random random = new Random(); // create new Random random
            Random timeRandom = new Random(System.currentTimeMillis()); // create new Random timeRandom
            Random connectionRandom = new Random(((long)localPort << 30) + (localAddress == null ? 122343623 : localAddress.hashCode())); // create new Random connectionRandom
            long firstSpin = ChatApplet.spinRandom(random.nextLong() ^ timeRandom.nextLong(), 13); // assign local var firstSpin to result of ChatApplet.spinRandom(random.nextLong()^timeRandom.nextLong(),13)
            Thread.yield(); // run Thread.yield() (static call)
            long secondSpin = ChatApplet.spinRandom(System.currentTimeMillis() ^ firstSpin ^ random.nextLong() ^ timeRandom.nextLong() ^ connectionRandom.nextLong(), 11); // assign local var secondSpin to result of ChatApplet.spinRandom(System.currentTimeMillis()^firstSpin^random.nextLong()^timeRandom.nextLong()^connectionRandom.nextLong(),11)
            sessionId = Long.toString(random.nextLong() ^ connectionRandom.nextLong() ^ firstSpin, 36) // build the token from two base-36 random parts
                    + Long.toString(timeRandom.nextLong() ^ connectionRandom.nextLong() ^ secondSpin, 36);
            try {
            	writeSetting(StringTable.get(28436), sessionId); // run writeSetting(StringTable.get(28436), sessionId)
            }
            catch (Exception exception) { // begin catch handler; catch exception
            } // end catch handler
        }
        return sessionId + StringTable.get(18915) + hashObject(sessionId); // the id and its checksum
    }

    public static void restoreFrame(Frame frame) {
        try {
            Class[] paramTypes = {Integer.TYPE};
            Frame.class.getMethod(StringTable.get(28427), paramTypes).invoke(frame, new Integer(0));
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    final void runServerCommand(String line, int offset) {
        lastReceiveTime = System.currentTimeMillis();
        ConfigNode node = null;
        try {
            node = rootNode.load(line, offset);
            if (node.isReady()) {
                dispatchServerCommand(node);
                processPendingCommands();
            }
        }
        catch (Exception exception) {
            logError(StringTable.get(28417) + (node == null ? "" : node.describe()), exception, node == null ? null : line);
        }
    }

    private final void processPendingCommands() throws Exception {
        Vector children = rootNode.children();
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); ++i) {
                dispatchServerCommand((ConfigNode)children.elementAt(i));
            }
        }
    }

    private final void dispatchServerCommand(ConfigNode node) throws Exception {
        ActionContext actionContext = findTargetWindow(node);
        CommandFrame commandFrame = actionContext instanceof CommandFrame ? (CommandFrame)actionContext : null;
        String moduleName = node.getString(StringTable.get(656));
        if (node.is(StringTable.get(342))) {
            System.out.println(StringTable.get(22434));
            appendLog(StringTable.get(22434));
            Tracker.track(StringTable.get(22444), StringTable.get(11598));
        } else if (node.is(StringTable.get(361))) {
            rootNode.setSessionId(node.getString(StringTable.get(377)));
            System.out.println(StringTable.get(22454) + rootNode.getTimestamp());
            appendLog(StringTable.get(22454) + rootNode.getTimestamp());
            String timeLine = StringTable.get(22464) + new SimpleDateFormat(StringTable.get(22470)).format(new Date());
            System.out.println(timeLine);
            appendLog(timeLine);
        } else if (node.is(StringTable.get(22484))) {
            if (commandFrame != null) {
                String name = node.getString(StringTable.get(1493));
                String imageName = node.get(StringTable.get(22495)).getString(StringTable.get(4707));
                boolean bl = node.getBoolean(StringTable.get(22503));
                DocumentContext htmlEditPanel = commandFrame.panels[0];
                Hashtable params = new Hashtable();
                params.put(StringTable.get(22517), htmlEditPanel);
                params.put(StringTable.get(22527), name);
                params.put(StringTable.get(22539), imageName);
                params.put(StringTable.get(22544), (bl ? Boolean.TRUE : Boolean.FALSE));
                htmlEditPanel.request(getActiveWindowId(), new ChannelCallback(this, params, commandFrame));
            }
        } else if (node.is(StringTable.get(22557))) {
            String string = node.getString(StringTable.get(22564));
            if (string != null && string.equals(StringTable.get(22576))) {
                Hashtable contents = rootNode.toTable(node.get(StringTable.get(22584)));
                if (contents.get(StringTable.get(22591)) != null && commandFrame != null) {
                    commandFrame.getOutput().addDecoration(new ParticleEffect(this, contents));
                }
            }
        } else if (node.is(StringTable.get(22594))) {
            settings.load(node);
        } else if (node.is(StringTable.get(22603))) {
            if (commandFrame != null) {
                String id = node.get(StringTable.get(22621)).getString(StringTable.get(4707));
                String imageName = node.get(StringTable.get(22495)).getString(StringTable.get(4707));
                boolean bl = node.getBoolean(StringTable.get(22503));
                DocumentContext htmlEditPanel = commandFrame.panels[0];
                Hashtable params = new Hashtable();
                params.put(StringTable.get(5169), new Integer(4));
                params.put(StringTable.get(5174), id);
                params.put(StringTable.get(5188), imageName);
                params.put(StringTable.get(5201), new Integer(20));
                params.put(StringTable.get(5341), new Integer(bl ? 1 : 0));
                params.put(StringTable.get(5354), commandFrame.getId());
                htmlEditPanel.request(id, new DynamicItem(this, htmlEditPanel, params));
            }
        } else if (node.is(StringTable.get(22631))) {
            if (commandFrame != null) {
                commandFrame.getOutput().setText(node.getString(StringTable.get(1588)));
            }
        } else if (node.is(StringTable.get(22656))) {
            showBrowserMessage(node.getString(StringTable.get(22676)), node.getBoolean(StringTable.get(22686)) ? StringTable.get(22704) : null);
        } else if (node.is(StringTable.get(22716))) {
            long delay = (long)(Math.random() * node.getInt(StringTable.get(3076)) * 1000.0);
            debugLog(StringTable.get(22732) + node.getString(StringTable.get(22753)) + StringTable.get(22764) + delay / 1000L + StringTable.get(14025));
            scheduleClassLoad(node.getString(StringTable.get(22753)), delay, null);
        } else if (node.is(StringTable.get(22769))) {
            final Vector clips = node.getList(StringTable.get(22784));
            new Thread(){

                @Override
                public void run() {
                    Enumeration enumeration = clips.elements();
                    while (enumeration.hasMoreElements()) {
                        String clip = (String)enumeration.nextElement();
                        loadAudioClip(clip);
                    }
                }
            }.start();
        } else if (node.is(StringTable.get(22790))) {
            try {
                Enumeration enumeration = node.getList(StringTable.get(1903)).elements();
                while (enumeration.hasMoreElements()) {
                    loadImage((String)enumeration.nextElement(), this);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (node.is(StringTable.get(22805))) {
            MainWindow.openPanel(node, this);
        } else if (node.is(StringTable.get(22831))) {
            settings.load(node);
        } else if (node.is(StringTable.get(8185)) || node.is(StringTable.get(8234)) || node.is(StringTable.get(8289)) || node.is(StringTable.get(8145))) {
            propertyListener.handle(node);
        } else if (node.is(StringTable.get(5222)) || node.is(StringTable.get(5298)) || node.is(StringTable.get(5323))) {
            WindowListener.handle(this, node);
        } else if (node.is(StringTable.get(22848))) {
            MainWindow.openDialog(node, this);
        } else if (node.is(StringTable.get(22872))) {
            MainWindow.openBox(node, this);
        } else if (node.is(StringTable.get(22896))) {
            updateDetailPanel(node);
        } else if (node.is(StringTable.get(22904))) {
            if (commandFrame != null) {
                BrowserPanel browserPanel = commandFrame.getOutput();
                int seed = node.getInt(StringTable.get(22921));
                int duration = node.getInt(StringTable.get(3076)) * 1000;
                short count = node.getShort(StringTable.get(22929));
                short rate = node.getShort(StringTable.get(22942));
                browserPanel.addDecoration(new BubbleGame(commandFrame, this, browserPanel, seed, duration, count, rate));
            }
        } else if (node.is(StringTable.get(22946))) {
            if (commandFrame != null) {
                for (ImageElement decoration : (List<ImageElement>)commandFrame.getOutput().getDecorations()) {
                    if (decoration instanceof BubbleGame) {
                        decoration.reset();
                    }
                }
            }
        } else if (node.is(StringTable.get(8620))) {
            if (moduleName != null) {
                pendingModuleNodes.put(moduleName, new Vector());
            }
            new Thread(StringTable.get(22963) + node.getString(StringTable.get(22753))){

                @Override
                public void run() {
                    String className = null;
                    try {
                        className = node.getString(StringTable.get(22753));
                        Hashtable params = rootNode.toTable(node);
                        scheduleCheck(className, params);
                        ChatModule attachable = Class.forName(className, false, ChatApplet.class.getClassLoader()).asSubclass(ChatModule.class).newInstance();
                        if (attachable.attach(moduleName, ChatApplet.this, commandFrame, rootNode, params)) {
                            if (commandFrame != null) {
                                commandFrame.addPending(attachable);
                                StateListener[] snapshot = (StateListener[])stateListeners.toArray(new StateListener[0]);
                                for (StateListener stateListener : snapshot) {
                                    stateListener.onAttach(commandFrame, attachable);
                                }
                            } else {
                                registerModule(attachable);
                            }
                        }
                    }
                    catch (Throwable throwable) {
                        ChatApplet.appendLog(StringTable.get(-27088) + className);
                        ChatApplet.logException(throwable);
                        ChatApplet.this.logError(StringTable.get(-27064), throwable, null);
                    }
                    if (moduleName != null) {
                        List list = (List)pendingModuleNodes.remove(moduleName);
                        if (list != null) {
                            while (!list.isEmpty()) {
                                ConfigNode pendingNode = (ConfigNode)list.remove(0);
                                try {
                                    dispatchServerCommand(pendingNode);
                                }
                                catch (Exception exception) {
                                    logError(StringTable.get(-27043), exception, "");
                                }
                            }
                        }
                    }
                }

            }.start();
        } else if (actionContext == null && moduleName != null && chatModules.containsKey(moduleName)) {
            if (!queueIfWaiting(moduleName, node)) {
                ((ChatModule)chatModules.get(moduleName)).handleUpdate(node);
            }
        } else if (actionContext != null) {
            if (moduleName != null) {
                if (!queueIfWaiting(moduleName, node)) {
                    actionContext.showTab(moduleName, node);
                }
            } else if (node.is(StringTable.get(22977))) {
                commandFrame.setItems(node.getList(StringTable.get(3160)), node.getList(StringTable.get(22990)));
            } else if (node.is(StringTable.get(23004))) {
                commandFrame.refreshDetail();
            } else if (node.is(StringTable.get(23021)) || node.is(StringTable.get(12242)) || node.is(StringTable.get(12265)) || node.is(StringTable.get(12300)) || node.is(StringTable.get(12281))) {
                commandFrame.onNode(node);
            } else if (node.is(StringTable.get(23036))) {
                commandFrame.showDetail((ConfigNode)null);
            } else if (node.is(StringTable.get(23051))) {
                commandFrame.showDetail(node);
            } else if (node.is(StringTable.get(23064))) {
                commandFrame.panels[0].editor.append(node.getList(StringTable.get(4707)));
            } else if (node.is(StringTable.get(23087))) {
                Integer rangeStart = new Integer(Integer.MIN_VALUE);
                Vector entries = node.getList(StringTable.get(23104));
                for (int i = 0; i < entries.size(); ++i) {
                    ConfigNode entry = (ConfigNode)entries.elementAt(i);
                    String text = entry.getString(StringTable.get(4707));
                    commandFrame.panels[0].editor.insert(false, text);
                    Vector images = entry.getList(StringTable.get(1903));
                    for (int j = 0; j < images.size(); ++j) {
                        String image = (String)images.elementAt(j);
                        commandFrame.setPanelImageRange(text, loadImage(image == null ? StringTable.get(453) : StringTable.get(1740) + image), rangeStart, 0, null);
                    }
                }
                if (node.getBoolean(StringTable.get(23109))) {
                    commandFrame.panels[0].editor.clear();
                }
            } else if (node.is(StringTable.get(23136))) {
                commandFrame.panels[0].editor.insert(true, null);
            } else if (node.is(StringTable.get(23159))) {
                sendLine(this, actionContext, node.getString(StringTable.get(23169)), node.getString(StringTable.get(23195)), node.hasKey(StringTable.get(23208)) ? node.getString(StringTable.get(23208)) : null);
            } else if (node.is(StringTable.get(23226))) {
                commandFrame.addDetail(node);
            } else if (node.is(StringTable.get(23243))) {
                commandFrame.getOutput().setEntries(node.getList(StringTable.get(23253)));
            } else if (node.is(StringTable.get(23257))) {
                commandFrame.removeDetail(node);
            } else {
                actionContext.showTab(moduleName, node);
            }
        } else if (node.is(StringTable.get(23277))) {
            int count = node.getInt(StringTable.get(830));
            Enumeration enumeration = panels();
            while (enumeration.hasMoreElements()) {
                ((CommandFrame)enumeration.nextElement()).updateCounter(count);
            }
        } else if (node.is(StringTable.get(23296))) {
            Vector names = node.getList(StringTable.get(23315));
            Vector values = node.getList(StringTable.get(23325));
            for (int n = 0; n < names.size(); ++n) {
                String name = (String)names.get(n);
                String value = values.size() <= n ? null : (String)values.get(n);
                if (StringTable.get(23332).equals(name)) {
                    CommandFrame.setGlobalTitle(value);
                    continue;
                }
                if (StringTable.get(23350).equals(name)) {
                    CommandFrame.setGlobalStatus(value);
                    continue;
                }
                if (!StringTable.get(23369).equals(name)) continue;
                ChatWindow.setGlobalText(value);
            }
        } else if (node.is(StringTable.get(23383))) {
            Vector names = node.getList(StringTable.get(23315));
            for (int i = 0; i < names.size(); ++i) {
                String name = (String)names.get(i);
                if (StringTable.get(23332).equals(name)) {
                    CommandFrame.setGlobalTitle(null);
                    continue;
                }
                if (StringTable.get(23350).equals(name)) {
                    CommandFrame.setGlobalStatus(null);
                    continue;
                }
                if (!StringTable.get(23369).equals(name)) continue;
                ChatWindow.setGlobalText(null);
            }
        } else if (node.is(StringTable.get(23404))) {
            setWindowOpen(node.getString(StringTable.get(23418)), false);
        } else {
            if (!handleSystemCommand(node) && !routeToHandler(node)) {
            }
        }
        if (eventBus != null) {
            eventBus.post(node);
        }
    }

    private final boolean queueIfWaiting(String moduleName, ConfigNode node) {
        List list = (List)pendingModuleNodes.get(moduleName);
        if (list != null) {
            list.add(node);
            return true;
        }
        return false;
    }

    public void registerModule(ChatModule attachable) {
        Object previous = chatModules.put(attachable.getName(), attachable);
        if (previous instanceof ChatModule) {
            ((ChatModule)previous).detach();
        }
    }

    private final void scheduleCheck(String className, Hashtable params) {
        if (StringTable.get(22165).equals(className) || StringTable.get(22193).equals(className) || StringTable.get(22233).equals(className)) {
            new DelayedAction(this, params).schedule(10000L);
        }
    }

    private final boolean routeToHandler(ConfigNode node) {
        try {
            if (connectionHandler == null) {
                connectionHandler = new ConnectionHandler(this, rootNode);
            }
            if (consoleHandle == null) {
                consoleHandle = new ConsoleWindow.ConsoleHandle();
                consoleHandle.init(this, rootNode);
            }
            if (actionRouter == null) {
                actionRouter = new ActionRouter();
                actionRouter.init(this, rootNode);
            }
            if (node.is(StringTable.get(22027)) || node.is(StringTable.get(4656)) || node.is(StringTable.get(4868))) {
                connectionHandler.handle(node);
            } else if (node.is(StringTable.get(22036)) || node.is(StringTable.get(22048))) {
                consoleHandle.handle(node);
            } else if (node.is(actionRouter.getRoute())) {
                actionRouter.route(node);
            }
            return true;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            appendLog(throwable.toString());
            return false;
        }
    }

    final boolean handleSystemCommand(ConfigNode node) {
        try {
            if (node.is(StringTable.get(21941))) {
                endWait(getString(1));
                setOwnName(node.get(StringTable.get(21961)).getString(StringTable.get(4707)));
                showConfigDialog(node);
                return true;
            }
            if (actionHandler != null && actionHandler.handle(node)) {
                return true;
            }
            if (node.is(StringTable.get(21972)) || node.is(StringTable.get(21982)) || node.is(StringTable.get(21994))) {
                if (ensureSecondaryPanel()) {
                    return previousLayer.handle(node);
                }
                return true;
            }
            if (node.is(StringTable.get(22009))) {
                if (!ensureTertiaryPanel()) {
                    return true;
                }
                return nextLayer.handle(node);
            }
            if (previousLayer != null && previousLayer.handle(node)) {
                return true;
            }
            if (loginPanelState != null && loginPanelState.handle(node)) {
                return true;
            }
            return false;
        }
        catch (Throwable throwable) {
            appendLog(throwable.toString());
            return false;
        }
    }

    private final void showConfigDialog(ConfigNode node) {
        DisposableFrame disposableFrame = (DisposableFrame)actionHandler;
        if (disposableFrame == null) {
            disposableFrame = new DisposableFrame(this, node.getString(StringTable.get(1493)), node.get(StringTable.get(21863)).getStringOr(StringTable.get(9667), StringTable.get(21879)), node.getInt(StringTable.get(21886)) >= 18, node.getBoolean(StringTable.get(21899)), node.getBoolean(StringTable.get(21921)));
            actionHandler = disposableFrame;
        } else {
            disposableFrame.show();
        }
        disposableFrame.setConfig(node.get(StringTable.get(10173)));
        disposableFrame.setActive(true);
    }

    private final boolean ensureSecondaryPanel() {
        previousLayer = openHandlerPanel(StringTable.get(21860), previousLayer);
        return previousLayer != null;
    }

    private final Subscriber openHandlerPanel(String className, Subscriber subscriber) {
        if (subscriber == null) {
            try {
                subscriber = (Subscriber)Class.forName(className).newInstance();
                subscriber.attach(this, null);
                return subscriber;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
        subscriber.show();
        return subscriber;
    }

    private final boolean ensureTertiaryPanel() {
        nextLayer = openHandlerPanel(StringTable.get(21856), nextLayer);
        return nextLayer != null;
    }

    private final ActionContext findTargetWindow(ConfigNode node) {
        String windowName = node.getString(StringTable.get(1493));
        ActionContext target = getPanel(windowName);
        if (target == null && actionHandler != null && actionHandler.toString().equals(windowName)) {
            target = (ActionContext)actionHandler;
        }
        return target;
    }

    private final int hashObject(Object object) {
        String text = object.toString();
        int spread = 0;
        int mix = 0;
        int fromEnd = 0;
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            fromEnd = fromEnd * ((mix & 3) != 3 ? 5 : 3) + text.charAt(length - i - 1);
            mix = spread ^ fromEnd;
            spread = spread * ((mix & 4) == 0 ? 3 : 7) + text.charAt(i * 43973 % length);
        }
        return mix >>> 26 ^ (fromEnd ^ spread) & 0x3ffffff;
    }

    public CommandFrame getPanel(String name) {
        return findWindow(name);
    }

    public Enumeration panels() {
        return windows.elements();
    }

    private final void handleWindowBackground(StringTokenizer tokenizer) {
        String windowName = nextPanelName(tokenizer);
        String backgroundName = tokenizer.nextToken();
        int colorMode = Integer.parseInt(tokenizer.nextToken());
        CommandFrame window = findWindow(windowName);
        if (window != null) {
            window.setAllColors(window.output.applyColor(backgroundName, loadImage(backgroundName, window.output), colorMode));
            window.updateFlags();
        }
    }

    private final void handleDismiss(StringTokenizer tokenizer) {
        MainWindow.dismiss(tokenizer.nextToken());
    }

    private final void handleOpenUrl(StringTokenizer tokenizer) {
        openUrl(tokenizer.nextToken(), tokenizer.nextToken(), getCurrentWindow());
    }

    private final void handleLogout() {
        logoutSession();
    }

    private final void handlePlaySound(StringTokenizer tokenizer) {
        playSound(tokenizer.nextToken());
    }

    private final void handleSelect(StringTokenizer tokenizer) {
        String token = tokenizer.nextToken();
        if (StringTable.get(453).equals(token)) {
            clearPendingReset();
        } else {
            isRefreshing = true;
            showMessage(token);
        }
    }

    private final void reloadPage() {
        sendLine(StringTable.get(17903) + separator + port);
    }

    private final void handleControlGrid(StringTokenizer tokenizer) {
        String title = tokenizer.nextToken();
        int x = Integer.parseInt(tokenizer.nextToken());
        int width = Integer.parseInt(tokenizer.nextToken());
        int height = Integer.parseInt(tokenizer.nextToken());
        int y = Integer.parseInt(tokenizer.nextToken());
        int count = Integer.parseInt(tokenizer.nextToken());
        ControlGrid controlGrid = new ControlGrid(count, x, width, height, y, title, this);
        for (int i = 0; i < count; ++i) {
            controlGrid.add(tokenizer.nextToken(), tokenizer.nextToken());
        }
    }

    private final void handleShowMessage(StringTokenizer tokenizer) {
        MainWindow.showMessage(tokenizer.nextToken(), Integer.parseInt(tokenizer.nextToken()), tokenizer.nextToken());
    }

    private final void handleMessageBox(StringTokenizer tokenizer) {
        releaseComponent(null);
        endWait(getString(1));
        String text = tokenizer.nextToken();
        if (text.equals(separator)) {
            text = "";
        }
        while (tokenizer.hasMoreTokens()) {
            text = text + tokenizer.nextToken();
        }
        placeFrame(MainWindow.createMessageBox(text, this), true);
    }

    private final void handleRemoveExtraPanel(StringTokenizer tokenizer) {
        CommandFrame window = findWindow(nextPanelName(tokenizer));
        if (window != null) {
            window.removeExtraPanel(true);
        }
    }

    private final void handleAddExtraPanel(StringTokenizer tokenizer) {
        String windowName = nextPanelName(tokenizer);
        Hashtable panelValues = null;
        if (tokenizer.hasMoreTokens()) {
            panelValues = new Hashtable();
            while (tokenizer.hasMoreTokens()) {
                panelValues.put(tokenizer.nextToken(), tokenizer.nextToken());
            }
        }
        CommandFrame window = findWindow(windowName);
        if (window != null) {
            window.addExtraPanel(panelValues);
            window.show();
        }
    }

    private final void handlePing(StringTokenizer tokenizer) {
        if (tokenizer.hasMoreElements()) {
            sendLine(StringTable.get(20084) + separator + tokenizer.nextElement());
        }
    }

    private final void handleWelcome(StringTokenizer tokenizer) {
        commandPrefix = tokenizer.nextToken();
        String text = tokenizer.nextToken();
        String current = roomField.getText().trim();
        if (!roomFieldFixed && (current.length() == 0 || current.toLowerCase().equals(suggestedRoom.toLowerCase()))) {
            suggestedRoom = text;
            roomField.setText(text);
            if (active) {
                active = false;
                roomField.selectAll();
            }
        }
        connected = true;
        loginButton.setLabelText(getString(1));
        if (tokenizer.hasMoreTokens()) {
            String data = tokenizer.nextToken().trim();
            if (data.length() > 0) {
                xorKey = new byte[data.length()];
                data.getBytes(0, data.length(), xorKey, 0);
                setPrefix(data);
                submitEncodedPassword(roomField.getText(), null);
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
        handleLogout();
    }

    private final void handleWindowHide(StringTokenizer tokenizer) {
        String name = nextPanelName(tokenizer);
        CommandFrame window = findWindow(name);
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
        CommandHandler plugin = (CommandHandler) aliases.get(name);
        if (plugin != null) {
            plugin.parseArgs(tokenizer);
            tokenizer = null;
        }
        pluginLoadDeadline = -1;
        return tokenizer;
    }

    private final void setHighlightWords(StringTokenizer tokenizer) {
        highlightWords = new Vector();
        while (tokenizer.hasMoreTokens()) {
            highlightWords.addElement(tokenizer.nextToken().replace('\u00b0', ' ').replace('\\', ' '));
        }
    }

    private final void setShowTimestamps(StringTokenizer tokenizer) {
        if (tokenizer.hasMoreTokens()) {
            showTimestamps = tokenizer.nextToken().equals(StringTable.get(17879));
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
        sendText(StringTable.get(2325) + separator + tokenizer.nextToken() + separator + channelPrefix
                + separator + encodeForServer(encodeSpecialChars(getCurrentWindowName())) + separator + baseUrlString, true);
    }

    private final void setUserFlag(StringTokenizer tokenizer) {
        int adding = tokenizer.nextToken().charAt(0) == 'a' ? 1 : 0;
        String name = tokenizer.nextToken();
        String kind = tokenizer.nextToken();
        Hashtable table = kind.equals(StringTable.get(21755)) ? sessionsByName
                : kind.equals(StringTable.get(21763)) ? cache
                : kind.equals(StringTable.get(21769)) ? channelModes
                : kind.equals(StringTable.get(21773)) ? componentsByName
                : kind.equals(StringTable.get(21781)) ? clanTable : kind.equals(StringTable.get(21786)) ? bannedFlags : kind.equals(StringTable.get(21795)) ? cachedValues : npcTable;
        if (adding != 0) {
            table.put(name, Boolean.TRUE);
            refreshLayout();
        } else {
            table.remove(name);
        }
    }

    private final void switchPage(StringTokenizer tokenizer) {
        clearMessage();
        if (firstRun) {
            firstRun = false;
        } else {
            storeBuffer(currentPage, activeTab, -1);
        }
        savedTabs.put(new Integer(currentPage), new Integer(activeTab));
        currentPage = activeChannel;
        Integer savedIndex = (Integer) savedTabs.get(new Integer(activeChannel));
        activeTab = savedIndex == null ? 0 : savedIndex.intValue();
        String savedText = (String) channelButtons.get(new Integer(activeChannel));
        if (centerPanel != null) {
            bottomContainer.remove(centerPanel);
            bottomContainer.add(StringTable.get(3062), centerPanel = buildButtonRow(savedText != null ? new StringTokenizer(savedText, StringTable.get(2832)) : null, activeTab));
            refreshLayout(bottomContainer);
        }
        roomList.batchUpdate = true;
        if (roomList.itemCount() > 0) {
            roomList.clear();
        }
        roomLines = new Vector();
        Object[] styled = null;
        while (tokenizer.hasMoreTokens()) {
            styled = parseStyledLine(tokenizer, styled);
        }
        resolveLineGroups();
        recordInput(null);
        selectIndex(activeTab);
        roomList.batchUpdate = false;
        if (painting) {
            painting = false;
            storeBuffer(currentPage, activeTab, 0);
        }
        restoreBuffer(currentPage, activeTab);
        updateLayout();
    }

    private final void renameWindow(StringTokenizer tokenizer) {
        try {
            String oldName = nextPanelName(tokenizer);
            String newName = tokenizer.nextToken();
            boolean resetView = tokenizer.hasMoreTokens() ? StringTable.get(11598).equals(tokenizer.nextToken()) : true;
            lastEntryHeaders.remove(oldName);
            lastEntryHeaders.remove(newName);
            if (!oldName.equals(newName)) {
                CommandFrame target = (CommandFrame) windows.get(newName);
                if (target != null) {
                    target.showResultText(getString(18));
                }
                CommandFrame source = (CommandFrame) windows.get(oldName);
                if (source != null) {
                    source.flushPending();
                    source.resetState();
                    if (resetView) {
                        source.output.reset();
                    }
                    removeWindow(oldName);
                    source.setTitle(getString(5) + newName);
                    windows.put(newName, source);
                    source.appName = newName;
                    source.updateFlags();
                    source.refreshDetail();
                    source.commandSwitch = false;
                    source.commandMode = false;
                    setWindowOpen(oldName, false);
                    recordInput(newName);
                    notifyFrame(source);
                    changeSupport.fireIndexedPropertyChange(StringTable.get(21744), 0, null, source);
                }
            }
        } catch (Exception e) {
            logError(null, e, null);
        }
    }

    private final void openWindow(StringTokenizer tokenizer) {
        endWait(getString(1));
        lastRelayoutIndex = 100;
        String name = tokenizer.nextToken();
        setWindowOpen(name, StringTable.get(17879).equals(tokenizer.nextToken()));
        lastEntryHeaders.remove(name);
        releaseComponent(null);
        CommandFrame existing = findWindow(name);
        if (existing != null) {
            if (!existing.isClosed()) {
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
            CommandFrame window = (CommandFrame) hiddenWindows.remove(name);
            if (window != null && !window.isClosed()) {
                window.show();
                restoreFrame(window);
                window.resetInput();
                window.requestFocus();
            } else {
                window = new CommandFrame(name, this, x, width, height, y, extra, fontSize, title, visible);
                placeFrame(window, false);
                changeSupport.firePropertyChange(StringTable.get(21692), null, window);
            }
            if (visible) {
                String text = tokenizer.nextToken();
                window.banner.applyColor(StringTable.get(453).equals(text) ? "" : text, (ImageHolder) null, 4);
                String url = tokenizer.nextToken();
                if (url.equals(StringTable.get(2847))) {
                    url = null;
                }
                window.banner.clickUrl = url;
                window.banner.setPreferredDimensions(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()));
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
            window.applyEmbedded(embedded, flagTwo);
            Color color = BrowserPanel.parseColor(colorSpec);
            window.output.setBaseColor(color);
            window.output.setBackgroundColor(BrowserPanel.parseColor(tokenizer.nextToken()));
            window.setPrompts(tokenizer.nextToken(), StringTable.get(12415), tokenizer.nextToken());
            window.output.currentSize = Integer.parseInt(tokenizer.nextToken());
            window.output.baseFont = BrowserPanel.makeFont(0, 0, Integer.parseInt(tokenizer.nextToken()));
            window.panels[0].fontSize = Integer.parseInt(tokenizer.nextToken());
            applyWindowColors(window, color, BrowserPanel.parseColor(tokenizer.nextToken()));
            notifyFrame(window);
            window.active = tokenizer.nextToken().toLowerCase().charAt(0) == 'f';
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
                    String[] parts = split(tokenizer.nextToken(), ',');
                    flagFour = StringTable.get(19939).equals(parts[0]);
                    if (parts.length > 1) {
                        String[] sub = split(parts[1], ':');
                        flagFive = StringTable.get(19939).equals(sub[0]);
                        if (sub.length > 1) {
                            count = Integer.parseInt(sub[1]);
                        }
                    }
                }
                window.setButtons(firstOption, secondOption, thirdOption, flagFour, flagFive, count);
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
            if (callPageScripts) {
                callScript(StringTable.get(21736), new String[0]);
            }
            if (visible) {
                window.banner.applyFont(window.output.getDisplayFont());
                window.banner.repaint();
            }
            if (windows.size() == 0) {
                showFrame(window);
            }
            windows.put(name, window);
            // a window opened after the page-switch line gets the rooms in its list too
            fillWindowList(window);
            if (!tabs.equals(StringTable.get(453)) && targetHistory.size() == 0) {
                StringTokenizer tabTokens = new StringTokenizer(tabs, StringTable.get(18915));
                while (tabTokens.hasMoreTokens()) {
                    recordInput(tabTokens.nextToken());
                }
            }
            if (tokenizer.hasMoreTokens()) {
                String errorText = tokenizer.nextToken();
                if (!errorText.endsWith(StringTable.get(453))) {
                    rememberedPassword = errorText;
                    if (rememberCheckbox != null && rememberCheckbox.getState()) {
                        try {
                            reportStart(ownName, rememberedPassword);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (eventBus != null) {
                eventBus.post(new ChatEvent(window, ownName, status));
            }
            alertsEnabled = readBoolean(tokenizer, false);
        }
        activeWindow = name;
        CommandFrame shown = findWindow(name);
        changeSupport.fireIndexedPropertyChange(StringTable.get(21744), 0, null, shown);
    }

    private static boolean readBoolean(StringTokenizer tokenizer, boolean fallback) {
        return !tokenizer.hasMoreTokens() ? fallback : StringTable.get(19939).equals(tokenizer.nextToken());
    }

    private final void applyWindowColors(CommandFrame window, Color foreground, Color background) {
        window.panels[0].background = background;
        window.panels[0].view.setBackground(background);
        window.choice.setBackground(background);
        window.firstButton.setBackground(background);
        window.choice.setForeground(foreground);
        window.firstButton.setForeground(foreground);
        window.getCenterPanel().setBackground(background);
        window.rightPanel.setBackground(background);
        window.buttonRow.setBackground(background);
        window.buttonGrid.setBackground(background);
        window.inputPanel.setBackground(background);
        window.choicePanel.setBackground(background);
        window.getBottomPanel().setBackground(background);
        window.dataPanel.setBackground(background);
        window.output.canvas.setFont(window.output.getDisplayFont());
        window.clearButton.setForeground(foreground);
        window.clearButton.setBackground(background);
        window.output.repaint();
        window.output.canvas.refresh();
        window.panels[0].repaint();
        window.panels[0].view.repaint();
    }

    private final void loadPlugin(StringTokenizer tokenizer) throws ClassNotFoundException {
        String alias = tokenizer.nextToken();
        String className = tokenizer.nextToken();
        String windowName = nextPanelName(tokenizer);
        CommandFrame window = findWindow(windowName);
        if (window == null) {
            appendLog(StringTable.get(21612) + windowName + StringTable.get(2336));
        }
        pluginLoadDeadline = System.currentTimeMillis() + 1500L;
        Class pluginClass = Class.forName(className, false, ChatApplet.class.getClassLoader());
        if (pluginClass != null) {
            try {
                CommandHandler plugin = (CommandHandler) pluginClass.asSubclass(CommandHandler.class).newInstance();
                aliases.put(alias, plugin);
                plugin.execute(this, window, alias);
                window.output.setActive(true);
                pluginLoadDeadline = -1;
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
        CommandFrame window = findWindow(target);
        if (window != null) {
            boolean mine = lastEntryHeaders.get(StringTable.get(21546) + target) == Boolean.FALSE;
            String formatted = formatEntry(window.output, target, tokenizer, true, true, mine);
            String style = formatted.length() == 0 ? "" : mine ? StringTable.get(21599) : StringTable.get(12831);
            if (sender.equals(StringTable.get(453))) {
                sender = ownName;
            }
            int mentions = text.toLowerCase().indexOf(window.shortId) != -1 ? 1 : 0;
            int ownMention = mentions != 0 && text.toLowerCase().indexOf(ownName.toLowerCase()) != -1 ? 1 : 0;
            if (!window.commandMode && !window.commandSwitch || (sender.equals(ownName) || sender.startsWith(StringTable.get(2832)) && ownMention != 0) || window.commandSwitch && mentions != 0) {
                boolean known = blockedNames.contains(sender);
                boolean highlight = !window.active || !known;
                String prefix = "";
                String body;
                if (!sender.startsWith(StringTable.get(2832)) && !sender.startsWith(StringTable.get(12750))) {
                    body = StringTable.get(21609) + buildLink(sender, false, StringTable.get(19701), StringTable.get(2672)) + StringTable.get(8531) + text;
                } else {
                    body = sender + StringTable.get(3361) + text;
                }
                if (window.getIoHandler() != null) {
                    String replaced = window.getIoHandler().format(sender, text, body, 1);
                    body = replaced != null ? replaced : body;
                }
                window.writeLine(body, formatted, style, false, highlight, known);
                if (sender.charAt(0) != '>' && (text.toLowerCase().indexOf(window.shortId) >= 0 && !sender.equals(ownName))) {
                    ChatWindow.broadcastMatch(true, sender, window.shortId, text);
                    if (!blockedNames.contains(sender)) {
                        window.rememberRecent(StringTable.get(2832) + sender + StringTable.get(2843));
                    }
                }
            }
        }
    }

    public void addEventListener(ChatListener listener) {
        chatListeners.add(listener);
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
        CommandFrame window = findWindow(windowName);
        String formattedLeft = "";
        String formattedRight = "";
        if (window != null) {
            formattedLeft = formatEntry(window.output, windowName, tokenizer, true, false, false);
            formattedRight = formattedLeft.length() == 0 ? "" : StringTable.get(12831);
        }
        int hasPrefix = tokenizer.hasMoreTokens() && tokenizer.nextToken().startsWith(StringTable.get(19939)) ? 1 : 0;
        if (sender.equals(StringTable.get(453))) {
            sender = ownName;
        }
        if (channel.equals(StringTable.get(453))) {
            channel = ownName;
        }
        String extra = BrowserPanel.extractBetween(kind, extraDelimiter);
        boolean known = blockedNames.contains(sender);
        boolean highlight = hasPrefix == 0 && (window != null && (!window.active || !known));
        if (window != null && extra != null) {
            window.rememberRecent(StringTable.get(9211) + extra + StringTable.get(2843));
        }
        int hasChannel = channel.indexOf(StringTable.get(18915)) != -1 ? 1 : 0;
        String channelKey = StringTable.get(8537) + channel + StringTable.get(18915);
        if (highlight) {
            addHistory(sender, channelKey, kind);
        }
        boolean handled = false;
        Vector windowList = ChatWindow.windows;
        for (int i = windowList.size() - 1; i >= 0; i--) {
            handled |= ((ChatWindow) windowList.elementAt(i)).handleMessage(highlight, sender, channelKey, kind);
        }
        if (!handled && actionHandler != null) {
            String[] args = {sender, channelKey, kind, windowName};
            actionHandler.actionPerformed(new ActionEvent(args, 0, buildName));
        }
        for (ChatListener listener : (CopyOnWriteArraySet<ChatListener>) chatListeners) {
            if (listener.onMessage(sender, channelKey, kind, windowName, true)) {
                return;
            }
        }
        if (!handled) {
            StringTokenizer channelTokens = new StringTokenizer(channelKey, StringTable.get(18915));
            String joined = "";
            while (channelTokens.hasMoreTokens()) {
                String part = channelTokens.nextToken().trim();
                if (part.equalsIgnoreCase(ownName)) {
                    joined = joined + getString(7) + StringTable.get(8537);
                    continue;
                }
                joined = joined + buildLink(part, false, StringTable.get(19701), settings.display.altLinkStyle ? StringTable.get(21581) : StringTable.get(2672)) + StringTable.get(8537);
            }
            String names = joined.substring(0, joined.length() - 2).trim();
            if (window != null) {
                if (!sender.equals(ownName) && !known) {
                    showUserJoin(window, sender, channelKey);
                }
                String senderLink = buildLink(sender, true, StringTable.get(19668), settings.display.altLinkStyle ? StringTable.get(21581) : StringTable.get(2672));
                if (!known && !sender.toLowerCase().equals(ownName.toLowerCase())) {
                    window.storeCached(sender, 1);
                }
                if (flagNotice && isAction) {
                    kind = wrapInElement(joinNames(sender, names), kind);
                }
                String line;
                if (!sender.equals(ownName) && hasChannel == 0) {
                    line = senderLink + getString(10) + suffix + StringTable.get(2540) + kind;
                } else {
                    line = (sender.equals(ownName) ? sender : senderLink) + getString(8) + names + suffix + StringTable.get(2540) + kind;
                }
                if (window.getIoHandler() != null) {
                    String replaced = window.getIoHandler().format(sender, kind, line, 3);
                    line = replaced == null ? line : replaced;
                }
                window.writeLine(line, formattedLeft, formattedRight, true, highlight, known);
            }
        }
    }

    public void showUserJoin(CommandFrame window, String name, String channelKey) {
        window.rememberRecent(StringTable.get(8524) + joinNames(name, channelKey) + StringTable.get(2843));
        window.panels[0].matches(name);
        window.storeCached(name, 0);
    }

    private final void handleMessage(StringTokenizer tokenizer) {
        String name = tokenizer.nextToken();
        String target = nextPanelName(tokenizer);
        String text = tokenizer.nextToken();
        // A listener returning true consumes the message, and no window receives it.
        // CopyOnWriteArraySet lets listeners be added or removed during this loop without a
        // concurrent modification error.
        Iterator it = chatListeners.iterator();
        while (it.hasNext()) {
            ChatListener listener = (ChatListener) it.next();
            if (listener.onMessage(name, null, text, target, false)) {
                return;
            }
        }
        CommandFrame window = findWindow(target);
        if (window != null) {
            String formatted = formatEntry(window.output, target, tokenizer, true, false, false);
            String separator = (formatted.length() == 0) ? "" : StringTable.get(12831);
            String lead = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            if (name.equals(StringTable.get(453))) {
                name = ownName;
            }
            boolean unseen = window.isUnseen(name);
            boolean known = blockedNames.contains(name);
            // A message is treated as notifying unless the window is active and the sender is in
            // blockedNames.
            boolean notifyFlag = !window.active || !known;
            Vector chatWindows = ChatWindow.windows;
            // Windows are visited from the end, so a window that removes itself during handleMatch
            // does not shift the ones not yet visited.
            for (int i = chatWindows.size() - 1; i >= 0; i--) {
                ((ChatWindow) chatWindows.elementAt(i)).handleMatch(notifyFlag, name, text);
            }
            // Restricted windows still show lines from the current channel name and, with
            // commandSwitch, lines mentioning the window's shortId. The shortId check uses
            // lower-cased text, so shortId must itself be lower case to match.
            if ((!window.commandMode && !window.commandSwitch) || (name.equals(ownName)) || (window.commandSwitch && (text.toLowerCase().indexOf(window.shortId) != -1))) {
                if (!(name.equals(ownName))) {
                    if (!known) {
                        window.storeCached(name, 1);
                    }
                }
                String decorated = unseen ? this.buildLink(name, false, StringTable.get(19701), (settings.display.useAlternateStyle ? StringTable.get(21564) : StringTable.get(2672))) : name;
                String line = (lead + decorated + StringTable.get(2795)) + text;
                if (window.getIoHandler() != null) {
                    String reformatted = window.getIoHandler().format(name, text, line, 2);
                    line = (reformatted != null) ? reformatted : line;
                }
                window.writeLine(line, formatted, separator, false, notifyFlag, known);
                if (notifyFlag) {
                    addHistory(name, null, text);
                }
                if (text.toLowerCase().indexOf(window.shortId) >= 0) {
                    if (!(name.equals(ownName))) {
                        String shown = unseen ? this.buildLink(name, false, StringTable.get(19668), StringTable.get(2672)) : name;
                        ChatWindow.broadcastMatch(notifyFlag, (shown + StringTable.get(2843)), window.shortId, text);
                        if (!(blockedNames.contains(name))) {
                            window.rememberRecent((StringTable.get(2832) + name + StringTable.get(2843)));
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
            window.setPrompts(tokenizer.nextToken(), StringTable.get(12415), tokenizer.nextToken());
            window.output.currentSize = Integer.parseInt(tokenizer.nextToken());
            window.output.baseFont = BrowserPanel.makeFont(0, 0, Integer.parseInt(tokenizer.nextToken()));
            window.panels[0].fontSize = Integer.parseInt(tokenizer.nextToken());
            applyWindowColors(window, color, BrowserPanel.parseColor(tokenizer.nextToken()));
            if (window.banner != null) {
                window.banner.setBackgroundColor(window.output.getCurrentBackground());
                window.banner.dirty = true;
                window.banner.repaint();
            }
            if (tokenizer.hasMoreTokens()) {
                window.active = (tokenizer.nextToken().toLowerCase().charAt(0) == 'f');
            }
            changeSupport.firePropertyChange(new PropertyChangeEvent(window, StringTable.get(21549), null, null));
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
            Object previous = store ? lastEntryHeaders.put(key, first) : lastEntryHeaders.get(key);
            if (first.length() > 0) {
                // A non-empty first token requires two more tokens, or nextToken throws. The
                // numeric fourth token is optional and defaults to 0.
                String second = tokenizer.nextToken().trim();
                String third = tokenizer.nextToken().trim();
                int index = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : 0;
                String combined = first + second;
                if (store) {
                    lastEntryHeaders.put(key, combined);
                }
                // an entry repeating the previous one for this key is shown without its header
                if (StringTable.get(9091).equals(third) && combined.equals(previous)) {
                    first = StringTable.get(453);
                }
                if (panel != null) {
                    panel.setOpacity(index);
                }
                String prefixText = "";
                String suffixText = "";
                if (!(first.equals(StringTable.get(453)))) {
                    prefixText = (StringTable.get(2832) + first + StringTable.get(7756));
                    if (second.length() > 0) {
                        suffixText = this.buildAnchor(second, "", false, StringTable.get(21431), (settings.display.useAlternateStyle ? StringTable.get(21436) : StringTable.get(2672)));
                    }
                }
                boolean empty = prefixText.length() == 0;
                if (wrap) {
                    // Drops the last five characters of prefixText before appending the closing
                    // part. An empty prefixText is used as it is.
                    String tail = empty ? prefixText : prefixText.substring(0, prefixText.length() - 5) + StringTable.get(21454);
                    result = (StringTable.get(6422) + tail + StringTable.get(21467));
                } else {
                    result = ((empty ? StringTable.get(21474) : "") + StringTable.get(21487) + (empty ? "" : StringTable.get(21510)) + StringTable.get(7756) + prefixText + StringTable.get(6422)
                            + suffixText + StringTable.get(21518) + StringTable.get(21526));
                }
            }
        }
        // Records under a prefixed key whether this key produced any visible header. An empty
        // result is stored as FALSE, not removed.
        if (!skipCache) {
            lastEntryHeaders.put((StringTable.get(21546) + key), ((result.length() > 0) ? Boolean.TRUE : Boolean.FALSE));
        }
        return result;
    }

    /**
     * messageHistory holds entries in groups of three with the name first, so only every third element
     * is compared. Returns true for an empty queue.
     */
    private final boolean notInHistory(String name) {
        for (int i = 0; i < messageHistory.size(); i += 3) {
            if (name.equals(messageHistory.elementAt(i))) {
                return false;
            }
        }
        return true;
    }

    private final void setOwnName(String name) {
        // Switching to a different name discards all per-name lists and sets and clears the
        // connection handler. Re-entering the same name only reloads it and keeps that state.
        if (!(name.equals(ownName))) {
            targetHistory = new Vector();
            messageHistory = new Vector();
            highlightWords = new Vector();
            codeField.setText("");
            if (connectionHandler != null) {
                connectionHandler.clear();
            }
            knownUsers = new HashSet();
            ignoredUsers = new HashSet();
            closing = false;
        } else if (connectionHandler != null) {
            connectionHandler.reload();
        }
        ownName = name;
        // The recent-entry list gets only the first name ever set, not later switches.
        if (!(initialized)) {
            addRecentEntry(ownName);
            initialized = true;
        }
    }

    private final String describeTypes(Object[] types) {
        String result = "";
        for (Object type : types) {
            Object typeClass = (type instanceof Class) ? type : type.getClass();
            if (result.length() > 0) {
                result += StringTable.get(18915);
            }
            result += (StringTable.get(2244) + BrowserPanel.replaceAllReverse(((Class) typeClass).getName(), StringTable.get(2834), StringTable.get(2244)) + StringTable.get(21424));
        }
        return result;
    }

    public boolean hasWindows() {
        return windows.size() > 0;
    }

    public void showPrompt(String text, String label) {
        awaitRetry();
        nameField.setText(text);
        // With a positive idle timeout, focus moves to the confirm field. A login that fails
        // (submit returned a message) is reported with the name and the encoded value.
        if (focusCountdown > 0) {
            focusComponent = roomField;
        }
        String encoded = submitEncodedPassword(roomField.getText(), label);
        if (encoded != null) {
            reportError(encoded, (text + StringTable.get(2244) + label));
        }
    }

    public void showSecret(String name, String encoded) {
        awaitRetry();
        setOwnName(name);
        nameField.setText(name);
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
        roomFieldFixed = true;
        roomField.setText(text);
        return true;
    }

    public String joinNames(String name, String names) {
        Object result = splitNames(name, names);
        // A single result is returned as it is, and a list is joined with the separator.
        return (result instanceof String) ? result.toString() : joinWith((Vector) result, StringTable.get(8537));
    }

    /**
     * Returns a String when names has no separator, otherwise a sorted Vector. A name equal to the
     * current channel counts as empty, so names is returned whole. In the list case, entries
     * matching the channel are dropped case-insensitively, while the leading name is matched
     * exactly.
     */
    public Object splitNames(String name, String names) {
        String trimmed = name.trim();
        String current = trimmed.equals(ownName) ? "" : trimmed;
        if (names.indexOf(StringTable.get(18915)) < 0) {
            return ((current.length() == 0) ? names : current);
        }
        Vector list = new Vector(3);
        if (current.length() > 0) {
            list.addElement(current);
        }
        StringTokenizer tokenizer = new StringTokenizer(names, StringTable.get(18915));
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (!token.equalsIgnoreCase(ownName)) {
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
        int delay = attributes.containsKey(StringTable.get(21419)) ? ((Integer) attributes.get(StringTable.get(21419))).intValue() : -1;
        String resolved = stripAttributes(name);
        try {
            final AudioClip clip = loadAudioClip(resolved);
            if (delay > -1) {
                SoundPlayer.instance.start(clip);
                if (delay > 0) {
                    // stop the clip after the given number of seconds
                    ScheduledTask task = new ScheduledTask(nanoTime() + (delay * 1000 * 1000000L), null) {
                        @Override
                        public void fire() {
                            SoundPlayer.instance.stop(clip);
                        }
                    };
                    taskQueue.add(task);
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
            value = roomList.getPosition();
        }
        int key = (row * 20) + (col << 1);
        bufferByKey.put(new Integer(key), new Integer(value));
        bufferByKey.put(new Integer(key + 1), roomList.state.snapshot());
    }

    private final Hashtable currentBuffer() {
        // Reads the odd, snapshot half of the pair for the current page and active index. The
        // result is null if nothing has been stored there yet.
        int key = ((currentPage * 20) + (activeTab << 1)) + 1;
        return (Hashtable) bufferByKey.get(new Integer(key));
    }

    private final void restoreBuffer(int row, int col) {
        Integer stored = (Integer) bufferByKey.get(new Integer((row * 20) + (col << 1)));
        // A pair that was never stored restores position 0.
        int value = (stored == null) ? 0 : stored.intValue();
        roomList.setPosition(value);
    }

    public void handleCommand(String command, StringTokenizer tokenizer, int mode) {
        if (command.equals(StringTable.get(19951))) {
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
                window.setPanelImageRange(text, loadImage(value), first, mode, second);
            }
        } else if (command.equals(StringTable.get(17903))) {
            String channel = nextPanelName(tokenizer);
            String text = tokenizer.nextToken();
            String flag = tokenizer.nextToken();
            CommandFrame window = findWindow(channel);
            if (window != null) {
                window.setPanelFlag(text, flag.equals(StringTable.get(10338)), mode);
            }
        } else if (command.equals(StringTable.get(2672))) {
            String text = tokenizer.nextToken();
            String channel = nextPanelName(tokenizer);
            String extra = null;
            boolean announce = true;
            if (tokenizer.hasMoreTokens()) {
                extra = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    announce = !(tokenizer.nextToken().equals(StringTable.get(453)));
                }
            }
            // An entry matching history is always announced, whatever the flag token said.
            if (matchesHistory(text)) {
                announce = true;
            }
            CommandFrame window = findWindow(channel);
            if (window != null) {
                String formatted = formatEntry(window.output, channel, tokenizer, announce, false, false);
                String separator = (formatted.length() == 0) ? "" : StringTable.get(12831);
                window.setPanelText(text, mode);
                if (mode == 0 && announce) {
                    String link = buildLink(text, false, StringTable.get(19951), StringTable.get(2672));
                    String message;
                    if (extra != null && !extra.equals(StringTable.get(453))) {
                        message = (StringTable.get(21378) + link + getString(15) + buildLink(extra, false, StringTable.get(21383), StringTable.get(21386)) + StringTable.get(13137));
                    } else {
                        message = (StringTable.get(21378) + link + getString(14));
                    }
                    ChatWindow.broadcastMessage(text, message);
                    if (announce) {
                        window.writeLine(message, formatted, separator, false, true, false);
                    }
                }
                pruneCaches();
            }
        } else if (command.equals(StringTable.get(19957))) {
            String channel = nextPanelName(tokenizer);
            CommandFrame window = findWindow(channel);
            String name = tokenizer.nextToken();
            String style = tokenizer.nextToken();
            Color color = BrowserPanel.parseColor(tokenizer.nextToken());
            if (window != null) {
                boolean bold = style.charAt(0) == 'b';
                boolean italic = style.charAt(0) == 'i';
                int index = window.panels[mode].addLabel(name, color, BrowserPanel.makeFont(bold, italic, window.panels[0].fontSize), plainLineMarker);
                String key = window.panels[mode].itemAt(index);
                String option = tokenizer.nextToken();
                Integer number = null;
                // Options are read until the sentinel token. Each option may be followed by a
                // number. If the next token parses, it is that number and the token after it
                // becomes the next option. Otherwise it is the next option itself, with no number.
                while (!(option.equals(StringTable.get(453)))) {
                    String token = tokenizer.nextToken();
                    try {
                        number = null;
                        number = new Integer(token);
                        token = tokenizer.nextToken();
                    } catch (Exception e) {
                    }
                    window.setPanelImageRange(key, loadImage(option), number, mode, null);
                    option = token;
                }
                String extra = null;
                boolean announce = true;
                if (tokenizer.hasMoreTokens()) {
                    extra = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) {
                        announce = !(tokenizer.nextToken().equals(StringTable.get(453)));
                    }
                }
                String formatted = formatEntry(window.output, channel, tokenizer, announce, false, false);
                String separator = (formatted.length() == 0) ? "" : StringTable.get(12831);
                String link = buildLink(key, false, StringTable.get(19701), StringTable.get(2672));
                if (mode == 0) {
                    window.alert(0, key);
                    String message;
                    if (extra != null && !extra.equals(StringTable.get(453))) {
                        message = (StringTable.get(21378) + link + getString(12) + buildLink(extra, false, StringTable.get(21383), StringTable.get(21386)) + getString(13));
                    } else {
                        message = (StringTable.get(21378) + link + getString(11));
                    }
                    ChatWindow.broadcastMessage(key, message);
                    if (announce) {
                        window.writeLine(message, formatted, separator, false, true, false);
                    }
                }
            }
        } else if (command.equals(StringTable.get(17905))) {
            try {
                String channel = nextPanelName(tokenizer);
                int count = 0;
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
                                window.extraButton.setLabel(name);
                                while (!(option.equals(StringTable.get(453)))) {
                                    option = tokenizer.nextToken();
                                }
                            } else {
                                boolean bold = style.charAt(0) == 'b';
                                boolean italic = style.charAt(0) == 'i';
                                String key = window.panels[mode].itemAt(window.panels[mode].addLabel(name, color, BrowserPanel.makeFont(bold, italic, window.panels[mode].fontSize), plainLineMarker));
                                Integer number = null;
                                while (!(option.equals(StringTable.get(453)))) {
                                    String token = tokenizer.nextToken();
                                    try {
                                        number = null;
                                        number = new Integer(token);
                                        token = tokenizer.nextToken();
                                    } catch (Exception e) {
                                    }
                                    window.setPanelImageRange(key, loadImage(option), number, mode, null);
                                    option = token;
                                }
                            }
                            count++;
                        }
                        window.resetInput();
                    }
                } else {
                    appendLog(StringTable.get(21391));
                }
            } catch (Exception e) {
                logError(StringTable.get(17905), e, null);
            }
        } else if (command.equals(StringTable.get(17901))) {
            String channel = nextPanelName(tokenizer);
            String text = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            CommandFrame window = findWindow(channel);
            if (window != null) {
                window.setPanelImage(text, loadImage(value), mode);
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
                result[index] = (byte) ((byte) stream.read() ^ ((xorKey == null) || (index >= xorKey.length) ?
                        (byte) 0 : xorKey[index]));
            }
        }
        return result;
    }
	
	/** Parses one styled line definition, adds it to roomLines and returns the
	 * line group state to pass to the next call. */
	public Object[] parseStyledLine(StringTokenizer tokenizer, Object[] previousState) {
		String text = tokenizer.nextToken();
		Object[] state = previousState == null ? new Object[2] : previousState;
		if (state != null && text.startsWith(StringTable.get(7754))) {
			String groupName = (String)state[0];
			Integer num = (Integer)state[1];
			if (text.length() > StringTable.get(7754).length() && text.charAt(StringTable.get(7754).length()) != '\n') {
				text = groupName + StringTable.get(3361) + text.substring(StringTable.get(7754).length());
				String key = DocumentContext.normalize(text);
				int i = key.lastIndexOf(StringTable.get(3361));
				try { state[1] = new Integer(Integer.parseInt(key.substring(i+1)) + 1); }
				catch(Exception e) { state[1] = new Integer(2); }
			} else {
				text = groupName + StringTable.get(3361) + num + text.substring(StringTable.get(7754).length());
				state[1] = new Integer(num.intValue() + 1);
			}
		} else {
			state[0] = DocumentContext.normalize(text);
			state[1] = new Integer(2);
		}
		String style = tokenizer.nextToken().toLowerCase();
		Color color = BrowserPanel.parseColor(tokenizer.nextToken());
		if (color == null) color = defaultColor;
		boolean bold = false;
		boolean italic = false;
		for (int i = 0; i < style.length(); i++) {
			if (style.charAt(i) == 'b') bold = true;
			if (style.charAt(i) == 'i') italic = true;
		}
		String key = DocumentContext.normalize(text);
		Object[] line = new Object[] { key, text, color, 
							BrowserPanel.makeFont(bold, italic, roomList.fontSize), 
							null, null, plainLineMarker }; // Linegroup, Text, Color, Font, Links, Required mask, Marker
		String option = tokenizer.nextToken();
		Integer num = null;
		Vector links = null;
		while(!option.equals(StringTable.get(453))) {
			String next = tokenizer.nextToken();
			try {
				num = null;
				num = new Integer(next);
				next = tokenizer.nextToken();
			} catch(Exception e) {
			}
			if (option.equals(StringTable.get(21376))) {
				line[5] = num;
			} else {
				if (links == null) line[4] = links = new Vector();
				links.addElement(option);
				links.addElement(num);
			}
			option = next;
		}
		roomLines.addElement(line);
		return state;
	}
	
	/** Adds the line and its links to the document if its required mask contains activeTab. */
	private final void applyLineStyle(Object line[], Object marker) {
		int req = 1;
		if (line[5] != null) req = ((Integer)line[5]).intValue();
		if ((req & 1 << activeTab) > 0) {
			roomList.addLabel((String)line[1], (Color)line[2], (Font)line[3], marker == null ? line[6] : marker);
			Vector links = (Vector)line[4];
			if (links != null) for (int k = 0; k < links.size(); k += 2) {
				roomList.setIcon(roomList.itemCount() - 1, loadImage((String)links.elementAt(k)), (Integer)links.elementAt(k + 1), null);
			}
		}
	}
	
	/** Marks every line as the start or the continuation of a line group and inserts
	 * a copy after each group start that carries the counts of its continuation lines. */
	private final void resolveLineGroups() {
		int size = roomLines.size();
		Object[] lastLine = new Object[] { null };

		for (int i = 0; i < size; i++) {
			Object[] entry = (Object[])roomLines.elementAt(i);
			String key = (String)entry[0];
			boolean repeats = true;
			int separatorIndex = key.lastIndexOf(StringTable.get(3361));
			if (separatorIndex >= 0) {
				try {
					Integer.parseInt(key.substring(separatorIndex+1));
					repeats = !key.substring(0, separatorIndex).equals(lastLine[0]);
				} catch(NumberFormatException e) {
				}
			}
			Object marker;
			if (repeats) { marker = plainLineMarker;      lastLine = entry; }
			else         { marker = continuationMarker; lastLine[6] = closedGroupMarker; }
			entry[6] = marker;
		}
		
		int nextGroup = 0;
		for (int i = roomLines.size() - 1; i >= 0; i--) {
			Object[] entry = (Object[])roomLines.elementAt(i);
			Object marker = entry[6];
			
			if (marker == continuationMarker) nextGroup += parseGroupIndex(entry);
			else if (marker != plainLineMarker) {
				insertSplitLine(entry, nextGroup + parseGroupIndex(entry), i + 1);
				nextGroup = 0;
			} else nextGroup = 0;
		}
	}
	
	private final int parseGroupIndex(Object[] line) {
		String text = (String)line[1];
		int i = text.indexOf(StringTable.get(562));
		if (i >= 0) try { return Integer.parseInt(text.substring(i+1)); } 
		catch(NumberFormatException e) {}
		return 0;
	}
	
	/** Inserts a copy of the line into roomLines and gives the original line the new count. */
	private final void insertSplitLine(Object line[], int amount, int pos) {
		Object copy[] = new Object[line.length];
		for (int j = 0; j < copy.length; j++) copy[j] = line[j];
		copy[6] = continuationMarker;
		// Set new count to old line
		String text = (String)line[1];
		int i = text.indexOf(StringTable.get(562));
		if (i >= 0) text = text.substring(0, i);
		line[1] = text + StringTable.get(562) + amount;
		line[4] = null; // Links stay with the copy
		roomLines.insertElementAt(copy, pos);
	}

	/** Adds the text to the input history and refreshes all windows. */
	public void recordInput(String text) {
		addTargetHistory(text, true);
	}
	
	/** Moves the text to the end of the input history, keeping it at most about 30 entries long.
	 * @param updateWindows refreshes the choice lists of all windows. */
	public void addTargetHistory(String text, boolean updateWindows) {
		if (text != null) {
			for (int i = targetHistory.size()-1; i >= 0; i--)
				if (targetHistory.elementAt(i).toString().equals(text))
				     targetHistory.removeElementAt(i);
			if (targetHistory.size() > 30) targetHistory.removeElementAt(0);
			targetHistory.addElement(text);
		}
		if (updateWindows) {
			Enumeration enumeration = windows.keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				CommandFrame window = (CommandFrame)windows.get(key);
				fillWindowList(window);
			}
		}
	}
	
	public void fillWindowList(CommandFrame window) {
		ChoiceBox menu = new ChoiceBox();
		
		// Populate history part
		int historyCount = targetHistory.size();
		if (historyCount > 0) {
			for (int i = historyCount-1; i >= 0; i--) menu.addItem((String)targetHistory.elementAt(i));
			menu.addItem (StringTable.get(21357));
		}
		
		// Populate line group part
		int size = roomLines.size();
		lineGroupCount = 0;
		for (int i = 0; i < size; i++) {
			Object[] line = (Object[])roomLines.elementAt(i);
			if (line[6] == plainLineMarker || line[6] == continuationMarker) {
				menu.addEntry((String)line[0]);
				lineGroupCount++;
			}
		}
		
		// Populate channel part
		int channelCount = channelChoice == null ? 0 : channelChoice.getItemCount();
		if (channelCount > 1) {
			menu.addItem (getString(107));
			for (int i = 0; i < channelCount; i++) menu.addEntry(channelChoice.getItem(i));
		}
		
		// Finally, apply the complete choicelist
		window.setChoice(menu);
		queueRedraw(menu);
	}
	
	/** Opens the given address in the browser. */
	public void openUrl(String url, String target, Window from) {
		openUrlTarget(url, target, StringTable.get(453), from);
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
		
		String answer = StringTable.get(9638);
		try { answer = callScript(StringTable.get(21300), new String[] { }); }
		catch(Exception exception) { }
		if (answer != null && (StringTable.get(21317).equals(answer) || StringTable.get(21320).equals(answer))) sendServerMessage(StringTable.get(21328), StringTable.get(21317).equals(answer) ? StringTable.get(21334) : StringTable.get(21320), 1);
		else {
			showDocumentUrl(url, target);
			sendServerMessage(StringTable.get(21328), StringTable.get(21342), 1);
		}
	}
	
	private final void showDocumentUrl(String address, String target) {
		URL url = null;
		try { url = new URL(address); } 
		catch(Exception e) { }
		if (url != null) appletContext.showDocument(url, target);
	}
	
	private final void sendServerMessage(String type, String value, int count) {
		ConfigNode request = getRootNode().child(StringTable.get(644));
		request.put(StringTable.get(656),  type);
		ConfigNode argument = request.child(StringTable.get(677));
		argument.put(StringTable.get(682), value);
		argument.setInt(StringTable.get(706), count);
		request.put(StringTable.get(677), argument);
		isWaitingCommand(request);
	}

	/** Sends text to active window, if any. */
	public void forwardToWindow(String text) {
		String windowName = ensureCurrentWindowName();
		if (windowName != null) {
			CommandFrame window = findWindow(windowName);
			if (window != null) window.runCommand(text);
		}
	}

	/** Inserts text at the caret of the given field, or replaces its text.
	 * With brackets, the first [ ] pair is removed and the text between it is selected. */
	public static void insertTextIntoField(CommandField input_field, String text, boolean append, boolean brackets) {
		if (!input_field.isEditable()) return;

		SelectionModel selection = input_field.getSelectionModel();
		if (selection != null) {
			if (append) selection.replaceText(text);
			else        selection.insertText(text);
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
		char before = pos > 0 ? oldinput.charAt(pos-1) : ' ';
		if (Character.isLetterOrDigit(before)) {
			if (!hasdash) text = ' ' + text;
		} else {
			if (hasdash && before == ' ') text = text.substring(StringTable.get(3361).length());
		}
		
		String newText = oldinput.substring(0, pos) + text + oldinput.substring(pos);
		input_field.requestFocus();
		
		int list_start = -1;
		int list_end = -1;
		boolean protect_next_char = false;
		for (int i = 0; i < newText.length(); i++) {
			char c = newText.charAt(i);
			if (protect_next_char) {
				// Keep characters escaped with \ as they are
				protect_next_char = false;
			} else {
				if (c == '\\') {
					// Backslash escapes the next character and is removed
					protect_next_char = true;
					newText = newText.substring(0, i) + newText.substring(i+1);
					i--;
				} else {
					if (brackets && c == '[' && list_start == -1)
						{ list_start = i; newText = newText.substring(0, i) + newText.substring(i+1); i--; }
					else if (brackets && c == ']' && list_end == -1 && list_start != -1)
						{  list_end = i+1; newText = newText.substring(0, i) + newText.substring(i+1); i--; }
				}
			}
		}
		if (brackets && list_start > -1 && list_end > list_start) {
			input_field.setText(newText);
			input_field.select(list_start, list_end-1); // List_end points to the character AFTER selection area
		} else {
			input_field.setText(newText);
			String shown = input_field.getText();
			if (pos+text.length() > shown.length()) input_field.setCaretPosition(shown.length());
			else input_field.setCaretPosition(pos + text.length());
		}
	}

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
		if (activeTextField != null) {
			insertTextIntoField(activeTextField, textToPaste, append, developer);
			if (acceptedIM) activeTextField.commit();
		}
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
		String name = ensureCurrentWindowName();
		if (name != null) return (CommandFrame)windows.get(name);
		return null;
	}
	
	/** Returns the name of the last selected window. */
	public String getCurrentWindowName() {
		return activeWindow;
	}
	
	/** Returns the name of the active window, choosing another one if it is gone,
	 * and null if there are none. */
	private final String ensureCurrentWindowName() {
		String windowName = null;
		if (windows.size() > 0 || 
			   actionHandler != null) {
			if (windows.get(activeWindow) == null) {
				if (actionHandler != null && (actionHandler.toString().equals(activeWindow) || windows.size() == 0))
					activeWindow = actionHandler.toString();
				else
					activeWindow = (String)windows.keys().nextElement();
			}
			windowName = activeWindow;
		}
		return windowName;
	}
	
	public void updateLayout() {
		if (codeFieldChannels != null) {
			String channelEntry = StringTable.get(6410) + activeChannel + StringTable.get(6410);
			String pageEntry = StringTable.get(6410) + activeChannel + ',' + activeTab + StringTable.get(6410);
			if (codeFieldChannels.indexOf(channelEntry) >= 0 || codeFieldChannels.indexOf(pageEntry) >= 0) {
				if (!codeFieldShown) {
					leftPanel. remove(1);
					rightPanel.remove(1);
					leftPanel.add(forgotLink, 1);
					rightPanel.add(altRightPanel, 1);
					codeFieldShown = true;
				}
			} else if (codeFieldShown) {
				leftPanel.remove(1);
				rightPanel.remove(1);
				leftPanel.add(new PanelWidget(), 1);
				rightPanel.add(new PanelWidget(), 1);
				codeFieldShown = false;
			}
			refreshLayout(this);
			forgotLink.repaint();
		}
	}
	
	/** Runs a command typed in a window, or sends it to the active window. */
	public void handleWindowCommand(String text, Container container) {
		Frame frame = container instanceof Frame ? (Frame)container : null;
		if (text.startsWith(StringTable.get(21277))) {
			text = text.substring(StringTable.get(21277).length());
			if (frame instanceof MainWindow) MainWindow.activate((MainWindow)frame);
		}
		if (!runCommand(this, null, frame, frame instanceof MainWindow ? ((MainWindow) frame).getPanel() : null, text, false))
			sendInput(null, text);
	}
    
	public void sendInput(String window, String text) {
		
		if (window == null) window = ensureCurrentWindowName();
		else activeWindow = window;
		sendLine(StringTable.get(19945) + separator + window + separator + text);
	}
	
	public void sendStateRequest(String line, String names[], int values[]) {
		line = StringTable.get(6428) + separator + line;
		for (int i = 0; i < values.length; i++)
			if (values[i] != 0) line = line + separator + names[i] + separator + values[i];
		sendLine(line); 
	}
	
	public void removeTimer(Object alias) {
		CommandHandler timer = ((CommandHandler)(aliases.remove(alias)));
		if (timer != null) timer.reset();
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
			sendLine(stringbuffer.toString());
			recordInput(window);
		}
		if (windows.size() == 0) clearPendingReset();
	}

	/** Closes the connection and resets the connection state. */
	protected void disconnectSession() {
		running = false;
		connected = false;
		try { socket.close(); } catch(Exception e) { }
		try { httpFallback.close(); } catch(Exception e) { }
		resetState();
		if (loginButton  != null) loginButton.setLabelText(getString(66));
		if (consoleHandle  != null)       consoleHandle.setActive(false);
	}

	/** Starts the worker thread and fills in stored login data. */
	public void startSession() {
		if (!connecting) {
			if (mainTicker != null) mainTicker.cancelled = true;
			if (repaintTicker  != null) repaintTicker .cancelled = true;
			mainTicker = new DocumentModel(this, null);
			repaintTicker  = new DocumentModel(this, repaintSource);
			workerThread = new Thread(this);
			workerThread.setDaemon(true);
			workerThread.start();
		}
		
		startTime = System.currentTimeMillis();
		lastRelayoutIndex = -1;
		if (layoutMode == 3 && autoLogin) {
			String storedName = loadPrimary();
			nameField.setText(storedName);
			applyStoredPassword(storedName);
			if (nameField.getText().length() <= 0 || passwordField.getText().length() <= 0) {
				String cachedName = loadSecondary();
				nameField.setText(cachedName);
				applyCachedPassword(cachedName);
			}
			rememberCheckbox.setState(true);
		}
	}

	/** Stops the worker thread and unregisters this session. */
	public void stopSession() {
		if (mainTicker != null) mainTicker.cancelled = true;
		if (repaintTicker  != null) repaintTicker .cancelled = true;
		try {
			try { if (running) logoutSession(); } catch(Exception e) { }
		} catch(Error e) { }
		running = false;
		workerThread = null;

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
		sendLine(StringTable.get(6424));

		String id = getString(16);

		// Keep the windows that should be reopened later in hiddenWindows
		Enumeration enumeration = windows.keys();
		while (enumeration.hasMoreElements()) {
			Object remkey = enumeration.nextElement();
			CommandFrame curitem = (CommandFrame)windows.get(remkey);
			boolean shouldRemember = curitem.showResultText(id);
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
			showMessage("");
		}
	}
	
	/** Sends the logout command. */
	@Override
	public void finalize() {
		sendLine(StringTable.get(6424));
	}

	/** Handles clicks on the link labels. */
	public void mouseClicked(MouseEvent mouseevent) {
		if (mouseevent.getSource() == helpButton) {
			sendLine(StringTable.get(17905) + separator + StringTable.get(19823));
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
	public String encodeSpecialChars(String text) {
		return displayMode == 1 ? replaceChar(text, '`', '\260') : text;
	}
	
	public String decodeSpecialChars(String text) {
		return displayMode == 1 ? replaceChar(text, '\260', '`') : text;
	}
	
	/** Replaces every occurence of which in string with replacement, skipping characters escaped with a backslash.
	 * @param s      source string.
	 * @param which  search for this character.
	 * @param replacement  replace it with that char. */
	public String replaceChar(String text, char which, char replacement) {
		char chars[] = text.toCharArray();
		for (int i = 0; i < text.length(); i++)
			if (chars[i] == which) chars[i] = replacement;
			else if(chars[i] == '\\') i++;
		return new String(chars);
	}

	public void showMessageBox(String text, String title) {
		MainWindow.showMessage(text, title, this);
	}
	
	/** Loads a clip from the bundled bytes or the code base and caches it. */
	public  AudioClip loadAudioClip(String path) {
		AudioClip audioclip = (AudioClip)audioClips.get(path);
		if (audioclip == null && !path.endsWith(StringTable.get(453))) {
			appendLog(StringTable.get(6619) + path);
			try {
				byte bytes[] = (byte[])audioBytes.get(path);
				if (bytes != null) audioclip = newAudioClip(bytes);
				else               audioclip = getAudioClip(codeBase, path);

			} catch(Exception e) { appendLog(StringTable.get(6700) + e); }
			if (audioclip != null) audioClips.put(path, audioclip);
		}
		return audioclip;
	}
	
	/** Loads a clip without caching it. */
	public AudioClip loadAudioNoCache(String path) {
		AudioClip audioclip = null;
		if (!path.endsWith(StringTable.get(453))) {
			appendLog(StringTable.get(19792) + path);
			try {
				byte bytes[] = (byte[])audioBytes.get(path);
				if (bytes != null) audioclip = newAudioClip(bytes);
				else               audioclip = getAudioClip(codeBase, path);

			} catch(Exception e) { appendLog(StringTable.get(6700) + e); }
		}
		return audioclip;
	}

	/** A clip over bundled sound bytes, played through javax.sound; silent where no sound line can be had. */
	private static AudioClip newAudioClip(byte[] bytes) throws Exception {
		final Clip clip;
		try {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes)));
		} catch (LineUnavailableException | IllegalArgumentException e) {
			return new AudioClip() {
				public void play() { }
				public void loop() { }
				public void stop() { }
			};
		}
		return new AudioClip() {
			public void play() {
				clip.stop();
				clip.setFramePosition(0);
				clip.start();
			}

			public void loop() {
				clip.loop(Clip.LOOP_CONTINUOUSLY);
			}

			public void stop() {
				clip.stop();
			}
		};
	}
	public void stopAllAudio() {
		Enumeration sounds = audioClips.elements();
		while(sounds.hasMoreElements()) {
			Object audio = sounds.nextElement();
			if (audio instanceof AudioClip) ((AudioClip)audio).stop();
		}
	}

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
						cacheImage(entryName, imgSrc, false, sharedKey(entryName));

					} else {
						if (entryLower.endsWith(StringTable.lookup(19769))) {
							// Keep the raw bytes
							audioBytes.put(entryName, entryData);
						} else if (entryLower.endsWith(StringTable.lookup(19773))) {
							// Load as ByteResource under the file name without folder and extension
							String resName = entryLower.substring(entryLower.indexOf('/') + 1, entryLower.length() - 4);
							try {
								fontResources.put(resName, new ByteResource(entryData));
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

	private final boolean matchesHistory(String name) {
		
		boolean found = false;
		boolean matched = false;

		for (int i = 0; i < messageHistory.size(); i += 3) {
			
			found |= name.equalsIgnoreCase((String) messageHistory.elementAt(i));
			
			String recipient = ((String) messageHistory.elementAt(i + 1));
			if (recipient != null) {
				matched |= recipient.indexOf(name) != -1;
			}
		}
		
		return found && matched;
	}
	
	private final void addHistory(String sender, String recipient, String text) {
		
		messageHistory.addElement(sender);
		messageHistory.addElement(recipient);
		messageHistory.addElement(text);
		
		if (blockedNames.contains(sender)) {
			
			int alreadyShown = 0;
			for (int i = messageHistory.size() - 3; i >= 0; i -= 3) {
				if (sender.equals(messageHistory.elementAt(i))) {
					if (++alreadyShown > 10) {
						messageHistory.removeElementAt(i);
						messageHistory.removeElementAt(i);
						messageHistory.removeElementAt(i);
					}
				}
			}
		}
		
		while (messageHistory.size() > 3 * 10000) {
			messageHistory.removeElementAt(0);
			messageHistory.removeElementAt(0);
			messageHistory.removeElementAt(0);
		}
	}
	
	private final void replayHistory(ChatWindow window, String name) {
		for (int i = 0; i < messageHistory.size(); i += 3) {
			window.handleMessage(true, (String) messageHistory.elementAt(i), (String) messageHistory.elementAt(i + 1), (String) messageHistory.elementAt(i + 2));
		}
	}
	
	public String buildScriptCall(String sender, String recipients, String text, boolean fromAlert, String bgColor, ChatWindow active, boolean forImmediateSend, boolean includePrefix) {
		
		String recipientText = "";
		
		if (forImmediateSend || recipients.indexOf(',', 1) < recipients.length() - 1) {
			StringBuffer sb = new StringBuffer(recipients.length() << 1);
			sb.append(getString(includePrefix ? 112 : 21));
			if (!appendTokens(recipients, active, sb) || includePrefix) {
				if (!includePrefix) {
					sb.append(')');
				}

				recipientText = sb.toString();
			}
		}
		
		if (fromAlert) {
			recipientText = getString(110);
		}

		return StringTable.lookup(3555) + (fromAlert ? StringTable.lookup(19710) : bgColor) + (!fromAlert && includePrefix ? "" : buildLink(sender, false, StringTable.lookup(19668), settings.options.enabled ? fromAlert ? StringTable.lookup(19715) : StringTable.lookup(19734) : StringTable.lookup(2672))) + recipientText + StringTable.lookup(19754) + text;
	}
	
	public String wrapInElement(String names, String text) {
		return text + StringTable.lookup(19677) + buildAnchor(names, getString(114), false, StringTable.lookup(19701), StringTable.lookup(19701)) + StringTable.lookup(19704);
	}

	private final boolean appendTokens(String recipients, ChatWindow active, StringBuffer sb) {
		boolean allAlreadyClosed = true;
		StringTokenizer st = new StringTokenizer(recipients, StringTable.lookup(18915));
		boolean firstUser = true;
		
		while (st.hasMoreTokens()) {
			String user = st.nextToken().trim();

			
			if (!firstUser) {
				sb.append(st.hasMoreTokens() ? StringTable.lookup(8537) : StringTable.lookup(19664));
			}
			
			if (user.length() > 0) {
				
				boolean isSelfProfile = ownName.equalsIgnoreCase(user);
				

				sb.append(buildAnchor(user, isSelfProfile ? getString(7) : user, false, StringTable.lookup(19668), StringTable.lookup(2672)));
				firstUser = false;
				
				if (active == null) {
					if (!isSelfProfile) {
						allAlreadyClosed = false;
					}
				} else {
					if (!active.matchesName(user) && !user.toLowerCase().equals(ownName.toLowerCase())) {
						allAlreadyClosed = false;
					}
				}
			}
		}
		
		return allAlreadyClosed;
	}
	
	
	public void logError(String label, Throwable e, String context) {
		String[] exceptionInfo = TextUtils.stackTraceLines(e);
		reportError(label + ' ' + exceptionInfo[1], exceptionInfo[0] + (context == null ? "" : StringTable.lookup(2623) + context + StringTable.lookup(2336)));
	}

	private final boolean sendOrQueue(String report) {

		long now = nanoTime();
		boolean recent = now - lastReportTime < 3000 * 1000000L;// Check if last request was within 3 seconds

		if (!running) {
			reconnectRequested = true;
			pendingMessages.addElement(report);
			return true;
		}
		
		if (!recent || Math.random() < 0.05) {
			lastReportTime = now;
			
			sendText(report, true);
			return true;
		}
		
		return false;
	}
	
	private final void updateTimer(String report) {
		long now = nanoTime();
		boolean first = now - lastReportTime >= 10000 * 1000000L;// Check if 10 seconds have passed
		if (!first) {// Don't update if already sent recently
		} else {
			lastReportTime = now;// Update last request time
		}
	}
	
	private final String sanitize(String text) {
		return isBlank(text) ? StringTable.lookup(453) : text.replace('\u0000', ' ');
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
		roomList.messageArea.setMessage(null);
	}
	
	public void showMessage(String text) {
		roomList.reset();
		roomList.messageArea.setMessage(text);
	}

	/**
	 * Draws the text one word per line, shrinking the font until the widest line fits the given width.
	 */
	public static void drawWrappedText(Graphics graphics, int x, int y, int alignment, int verticalAlign, String text, int style, int fontSize, int fitWidth) {
		
		while (true) {
			Vector words = new Vector(2);

			Font plainFont = BrowserPanel.makeFont(Font.PLAIN, 0, 1);
			Font font = BrowserPanel.makeFont(Font.BOLD, 0, fontSize);
			
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			FontMetrics fontMetrics = toolkit.getFontMetrics(plainFont);
			fontMetrics = toolkit.getFontMetrics(font);
			
			int lineHeight = fontMetrics.getHeight();
			StringTokenizer wordTokenizer = new StringTokenizer(text, StringTable.lookup(562));

			int maxWidth = 1;
			while (wordTokenizer.hasMoreTokens()) {
				String word = wordTokenizer.nextToken();
				int width = fontMetrics.stringWidth(word);
				
				if (width > maxWidth) {
					maxWidth = width;
				}

				words.addElement(word);
			}

			if (fitWidth <= 0 || fontSize <= 1 || maxWidth <= fitWidth) {
				drawLines(graphics, font, x, y, maxWidth, lineHeight, alignment, verticalAlign, words, style);
				break;
			}

			fontSize--;
		}

	}

	public void placeFrame(Frame frame, boolean requestFocus) {
		
		Point p = frame.getLocation();
		while (avoidOverlap(frame, p, windows.elements()) || avoidOverlap(frame, p, hiddenWindows.elements()) || avoidOverlap(frame, p, MainWindow.windows.elements()) || avoidOverlap(frame, p, ChatWindow.windows.elements())) {
			// empty loop
		}

		frame.move(p.x, p.y);
		
		if (requestFocus) {
			releaseComponent(null);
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
						((DocumentEvents) components[i]).collectKeys(result);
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
					browserPanel.canvas.releaseResources();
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
	
	private final void addRecentEntry(String entry) {
		
		try {
			String trimmed = entry.trim();
			
			if (trimmed.length() > 0) {
				Vector previous = (Vector) loadObject(StringTable.lookup(18006));
				if (previous == null) {
					previous = new Vector();
				}
				
				previous.addElement(trimmed.trim());
				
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
			return ((String[]) loadObject(StringTable.lookup(18016)))[0];
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final String loadSecondary() {
		try {
			return ((String[]) loadObject(StringTable.lookup(18008)))[0];
		} catch (Throwable throwable) {
			return "";
		}
	}

	private final String loadPrimaryIfMatch(String userName) {
		
		try {
			String[] previousPairs = (String[]) loadObject(StringTable.lookup(18016));
			if (!userName.equals(previousPairs[0])) {
				return "";
			}
			
			return previousPairs[1];
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final String loadSecondaryIfMatch(String userName) {
		
		try {
			String[] previousPairs = (String[]) loadObject(StringTable.lookup(18008));
			if (!userName.equals(previousPairs[0])) {
				return "";
			}
			
			return previousPairs[1];
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final String pickRecent() {
		
		try {
			String storedName = loadPrimary();
			if (!"".equals(storedName)) {
				return storedName;
			}
			
			Vector previousList = (Vector) loadObject(StringTable.lookup(18006));

			if (previousList == null || previousList.isEmpty()) {
				return "";
			}
			String latest = (String) previousList.elementAt(previousList.size() - 1);
			
			int otherCount = 0;
			for (int i = 0; i < previousList.size() - 1; i++) {
				if (!latest.equalsIgnoreCase((String) previousList.elementAt(i))) {
					otherCount++;
				}
			}

			if (otherCount != 0) {
				if (otherCount != 1 || previousList.size() < 3) {
					return "";
				}
			}
			

			return latest;
		} catch (Throwable throwable) {
			return "";
		}
	}
	
	private final Object loadObject(String key) throws Exception {
		InputStream stream = openStream(key + ports[0]);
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
		String value = readSetting(key);
		return value != null ? new ByteArrayInputStream(decodeBytes(value)) : null;
	}

	private final void saveObject(String key, Object value) throws Exception {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut);
		objectOut.writeObject(value);
		objectOut.flush();
		writeSetting(key + ports[0], encodeBytes(bytesOut.toByteArray()));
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
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				for (int offsetY = -1; offsetY <= 1; offsetY++) {
					if (offsetX != 0 || offsetY != 0) {
						int dy = drawY + lineHeight * 5 / 6;
						for (int i = 0; i < lines.size(); i++) {
							g.drawString((String) lines.elementAt(i), drawX + offsetX, dy + offsetY);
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

	public String cycleHistory(Object key, boolean forward, boolean clear, String value) {
		Object[] state = (Object[]) cycleState.get(key);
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
		tickObservers.addElement(observer);
	}

    // Mixes both strings character by character with XOR
    public String xorStrings(Object first, Serializable second) {
        String firstText = first.toString();
        int firstLength = firstText.length();
        String secondText = second.toString();
        int secondLength = secondText.length();
        // The mask depends only on the two lengths, so inputs of the same lengths share a mask.
        int xorMask = secondLength ^ (firstLength << 3);
        int maxLen = firstLength;
        // When either string is empty, the other one comes back unchanged, with no mask applied.
        if (secondLength < 1) {
            return firstText;
        }
        if (firstLength < 1) {
            return secondText;
        }
        if (secondLength > maxLen) {
            maxLen = secondLength;
        }
        // The result is as long as the longer input. The shorter input is reused from its start as
        // many times as needed.
        StringBuffer result = new StringBuffer(maxLen);
        int firstIndex = secondText.charAt(0);
        int secondIndex = firstText.charAt(0);
        for (int i = 0; i < maxLen; i++) {
            if (firstIndex >= firstLength) {
                firstIndex = 0;
            }
            if (secondIndex >= secondLength) {
                secondIndex = 0;
            }
            // A character whose index fell out of range was already reset, so charAt stays within
            // bounds here.
            result.append((char)(xorMask ^ firstText.charAt(firstIndex) ^ secondText.charAt(secondIndex)));
            firstIndex++;
            secondIndex++;
        }
        return result.toString();
    }

    /**
     * Only KEY_ACTION is handled; any other event id returns false. When shouldDispatch is false,
     * the command goes straight to the current window. Otherwise runCommand is tried first, then
     * runAction, and false is returned if neither accepts the command.
     */
    public boolean handleMenuAction(ActionContext ctx, int eventId, int key, int modifiers) {
        String command = null;
        boolean shouldDispatch = true;

        // Modifiers other than 0 or SHIFT_MASK leave command null, so the method returns false.
        if (eventId == Event.KEY_ACTION) {
            if (modifiers == 0) {
                switch (key) {
                    case Event.F1:
                        command = StringTable.get(17923);
                        shouldDispatch = false;
                        break;
                    case Event.F2:
                        command = StringTable.get(11364);
                        break;
                    case Event.F3:
                        command = StringTable.get(17933);
                        break;
                    case Event.F4:
                        command = StringTable.get(12465);
                        shouldDispatch = false;
                        break;
                    case Event.F5:
                        command = StringTable.get(17942);
                        shouldDispatch = false;
                        break;
                    // This case runs its command itself and reports it as handled, even when the
                    // input is null and nothing was sent.
                    case Event.F6:
                        String newcomer = ctx.readInput(0, 700L);
                        if (newcomer != null) {
                            runCommand(this, ctx, null, ctx.getOutput(), StringTable.get(12482) + newcomer, false);
                        }
                        return true;
                    case Event.F7:
                        String joinedUser = ctx.readInput(0, 700L);
                        // A null input ends the action as handled, without building or sending a
                        // command.
                        if (joinedUser == null) {
                            return true;
                        }
                        command = StringTable.get(10322) + joinedUser;
                        shouldDispatch = false;
                        break;
                    case Event.F8:
                        String recentUser = ctx.readInput(1, 700L);
                        if (recentUser == null) {
                            return true;
                        }
                        // The input is stored in slot 3 before the command is dispatched, so it is
                        // kept even when neither dispatcher accepts the command.
                        ctx.storeCached(recentUser, 3);
                        command = StringTable.get(17947) + recentUser;
                        break;
                    case Event.F9:
                        command = StringTable.get(17952);
                        break;
                    case Event.F10:
                        command = StringTable.get(17958);
                        break;
                    case Event.F11:
                        command = StringTable.get(17964);
                        break;
                    case Event.F12:
                        command = StringTable.get(17978);
                        break;
                    default:
                        return false;
                }
            } else if (modifiers == Event.SHIFT_MASK) {
                switch (key) {
                    case Event.F3:
                        command = StringTable.get(17985);
                        break;
                    case Event.F4:
                        command = StringTable.get(17993);
                        shouldDispatch = false;
                        break;
                    case Event.F8:
                        // Here a null input leaves command null, so the method returns false
                        // instead of true.
                        String savedUser = ctx.readInput(3, 0L);
                        if (savedUser != null) {
                            command = StringTable.get(18000) + savedUser;
                        }
                        break;
                    default:
                        return false;
                }
            }

            if (command != null) {
                if (shouldDispatch) {
                    if (runCommand(this, ctx, null, ctx.getOutput(), command, false)) {
                        return true;
                    }
                    if (ctx.submitInput(command, false, false)) {
                        return true;
                    }
                } else {
                    // Sending to a window counts as handled, whatever the send does.
                    sendInput(ctx.getId(), command);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The receive time is recorded before parsing, so even a malformed line updates it. Any
     * exception, including an empty tokenizer, is logged with the verb read so far; that verb is
     * empty if no token could be read.
     */
    private final void processToken(StringTokenizer tok) {
        lastReceiveTime = System.currentTimeMillis();
        String verb = "";
        try {
            verb = tok.nextToken();
            // The keyword table is checked first, so a verb that is listed there is never reached
            // by the checks below.
            if (!handleKeyword(tok, verb)) {
                // These seven verbs share handleCommand in mode 0. The verb below instead takes its
                // sub-verb from the next token and uses mode 1.
                if (verb.equals(StringTable.get(6426)) || verb.equals(StringTable.get(17901)) || verb.equals(StringTable.get(12736)) ||
                        verb.equals(StringTable.get(2672)) || verb.equals(StringTable.get(17903)) || verb.equals(StringTable.get(17905)) || verb.equals(StringTable.get(19957))) {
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
                    // dispatchSubCommand.
                    dispatchWord(tok, verb);
                }
            }
        } catch (Exception e) {
            logError(StringTable.get(17913) + verb, e, null);
        }
    }

    // Each byte comes from two letters counted from 'a', XORed with its index
    private static byte[] decodeBytes(String letters) {
        byte[] result = new byte[letters.length() / 2];
        for (int i = 0, letterIndex = 0; i < result.length; i++, letterIndex += 2) {
            result[i] = (byte)(((letters.charAt(letterIndex) - 97) << 4 | letters.charAt(letterIndex + 1) - 97) ^ i);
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
            if (timeVectors[vecIdx].size() > 1 && time - (Long)timeVectors[vecIdx].elementAt(0) > 2000L) {
                synchronized (timeVectors[vecIdx]) {
                    timeVectors[vecIdx].removeElementAt(0);
                    contentVectors[vecIdx].removeElementAt(0);
                }
            }
        }
    }

    /**
     * This is the last dispatch stage. A verb that matches nothing here is passed on to
     * dispatchSubCommand with its tokenizer.
     */
    private final void dispatchWord(StringTokenizer tok, String verb) {
        if (verb.equals(StringTable.get(17885))) {
            handlePlaySound(tok);
        } else if (verb.equals(StringTable.get(17887)) || verb.equals(StringTable.get(11602))) {
            handleLogout();
        } else if (verb.equals(StringTable.get(3068))) {
            handleWelcome(tok);
        } else if (verb.equals(StringTable.get(17889))) {
            switchPage(tok);
        } else if (verb.equals(StringTable.get(853))) {
            handlePing(tok);
        } else if (verb.equals(StringTable.get(17891))) {
            handleAddExtraPanel(tok);
        } else if (verb.equals(StringTable.get(17893))) {
            handleRemoveExtraPanel(tok);
        } else if (verb.equals(StringTable.get(2325))) {
            handleOpenUrl(tok);
        } else if (verb.equals(StringTable.get(17895))) {
            handleMessageBox(tok);
        } else if (verb.equals(StringTable.get(17897))) {
            handleShowMessage(tok);
        } else if (verb.equals(StringTable.get(2270))) {
            handleSelect(tok);
        } else if (verb.equals(StringTable.get(17899))) {
            handleDismiss(tok);
        } else {
            dispatchSubCommand(tok, verb);
        }

    }

    // Returns the newest entry that is older than timeLimit milliseconds
    public static String pollTimedEntry(Vector[] contentVectors, Vector[] timeVectors, int vecIdx, long timeLimit) {
        String result = null;
        if (vecIdx >= 0 && vecIdx <= 3) {
            synchronized (timeVectors[vecIdx]) {
                int size = contentVectors[vecIdx].size();
                if (size > 0) {
                    long time = System.currentTimeMillis();
                    // Ages are measured against a single timestamp taken before the scan, so every
                    // entry is compared to the same moment.
                    do {
                        size--;
                        if (time - (Long)timeVectors[vecIdx].elementAt(size) > timeLimit) {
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
            handleDisposeWindow(tok);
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
        return getString(116);
    }

    public String getLabel() {
        return hostName;
    }

    public String getCurrentChannel() {
        return ownName;
    }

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
    public static String unescapeNulls(String text) {
        StringBuffer result = new StringBuffer();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (ch == '\001') {
                i++;
                ch = text.charAt(i);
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

    public void setLevel(int mode) {
        displayMode = mode;
    }

    /** The figures of a document canvas's status, one after another. */
    static String formatStatus(int[] info) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < info.length; i++) {
            text.append(' ').append(info[i]);
        }
        return text.toString();
    }

    /** The document canvas the pointer last entered. */
    static final PointerState pointerState = new PointerState();

    static final class PointerState {
        final PointerTracker tracker = new PointerTracker();
    }

    static final class PointerTracker {
        Component entered;

        void enter(Component component) {
            entered = component;
        }
    }

    /**
     * These ids give the same text in every display mode and are checked before the mode tables.
     */
    public String getString(int idx) {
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
    public static boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Alpha is clamped to the range 0 to 1 before it reaches the bridge, so 1.5 becomes 1.0 and
     * -0.2 becomes 0.0. NaN fails both comparisons and is passed on unchanged.
     */
    public static void setAlpha(Graphics g, float a) {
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
    public static float getAlpha(Graphics g) {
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

    public static void scale(Graphics g, float scaleX, float scaleY) {
        if (debugOverlay) {
            try {
                GraphicsBridge.setScale(g, scaleX, scaleY);
            } catch (Throwable t) {
                debugOverlay = false;
                t.printStackTrace();
            }
        }
    }

	public static Component gridPanel(Component left, Component main,
			Component topRight, Component bottom) {
		Panel panel = new Panel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Layout: left and main share row 0, an empty spacer in row 1 takes all spare height, and
		// topRight and bottom share row 2; only column 1 grows horizontally.
		gbc.fill = GridBagConstraints.BOTH;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0D;
		panel.add(left, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0D;
		panel.add(main, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weighty = 1.0D;
		panel.add(PanelWidget.create(1, 1), gbc);

		// Reset so only the spacer row stretches vertically.
		gbc.weighty = 0.0D;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0D;
		panel.add(topRight, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1.0D;
		panel.add(bottom, gbc);

		return panel;
	}

	public static void runOnEdt(Runnable runnable) {
		// When chatVisible is set the runnable goes to a new thread rather than the AWT event
		// queue, so it must not assume it runs on the dispatch thread.
		if (chatVisible) {
			new Thread(runnable).start();
		} else {
			try {
				EventQueue.invokeLater(runnable);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void refreshLayout(Component component) {
		setValidated(component, true);
	}

	public static void invalidateComponent(Component component) {
		setValidated(component, false);
	}

	public static void setValidated(Component component, boolean validate) {
		LayoutTask runnable = new LayoutTask(component, validate);
		// Runs synchronously when chatVisible is set or already on the dispatch thread; otherwise
		// queued, and run inline if queuing throws.
		if (chatVisible) {
			runnable.run();
		} else if (EventQueue.isDispatchThread()) {
			runnable.run();
		} else {
			try {
				EventQueue.invokeLater(runnable);
			} catch (Exception exception) {
				exception.printStackTrace();
				runnable.run();
			}
		}
	}

	public static long currentTime() {
		return nanoTime() / 1000000L;
	}

	public static long nanoTime() {
		try {
			if (debugOverlay) {
				return GraphicsBridge.nanoTime();
			}
		} catch (Throwable throwable) {
			// A failure disables the bridge so later calls go straight to the wall clock.
			logException(throwable);
			debugOverlay = false;
		}
		// The fallback has only millisecond resolution, e.g. 1234 ms becomes 1234000000 ns.
		return System.currentTimeMillis() * 1000000L;
	}

	public static void notifyFrame(Frame frame) {
		changeSupport
				.firePropertyChange(StringTable.get(1634), null, frame);
	}

	public static Object[] getNativeHandles(Component component) {
		// With chatVisible set the graphics bridge is skipped and no handles are returned.
		if (chatVisible) {
			return new Object[0];
		} else {
			return GraphicsBridge.getNative(component);
		}
	}

	public static void setNativeHandle(Component component, Object handle) {
		if (!chatVisible) {
			GraphicsBridge.setNative(component, handle);
		}
	}

	public static void setGraphicsMode(Graphics graphics, boolean xor) {
		if (!chatVisible) {
			GraphicsBridge.setGraphicsMode(graphics, xor);
		}
	}

	public static boolean isHashThrottled(Object object, int interval) {
		return checkThrottle(object.hashCode(), interval);
	}

	// Returns true if the key was last seen no more than interval milliseconds ago;
	// otherwise records the current time for the key and returns false.
	public static boolean checkThrottle(int key, int interval) {
		Integer boxedKey = new Integer(key);
		long now = System.currentTimeMillis();
		Long stored;
		if ((stored = (Long) throttleTimes.get(boxedKey)) == null) {
			throttleTimes.put(boxedKey, new Long(now));
			return false;
		}
		long last = stored.longValue();
		// A gap longer than interval, or a stored time later than now (clock moved backwards),
		// resets the key and reports not throttled.
		if (now - last > interval || last > now) {
			throttleTimes.put(boxedKey, new Long(now));
			return false;
		} else {
			return true;
		}
	}

	@Override
	public URL getDocumentBase() {
		// Asks the browser for the page address; any failure, including no browser window, falls
		// back to the applet's own document base.
		try {
			String urlString = browserWindow.eval(StringTable.get(1610))
					.toString();
			return new URL(urlString);
		} catch (Exception ex) {
		}
		return super.getDocumentBase();
	}

	public static void showFrame(Frame frame) {
		frame.setVisible(true);
		restoreFrame(frame);
		frame.requestFocus();
	}

	public StringCache getLoginPanelState() {
		return loginPanelState;
	}

	public void addCommand(ScheduledTask q) {
		if (q == null) {
			return;
		}
		taskQueue.add(q);
	}

	public void addCounter(String name) {
		taskQueue.add(name);
	}

	public static ByteResource getFont(String name) {
		// The table is built lazily on first call, keyed by lower-cased family name, each at size
		// 50.
		if (fontResources == null) {
			fontResources = new Hashtable();
			String fontNames[] = GraphicsEnvironment
					.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames();
			for (int index = 0; index < fontNames.length; index++)
				fontResources
						.put(fontNames[index].toLowerCase(),
								new ByteResource(new Font(
										fontNames[index], Font.PLAIN, 50)));

		}
		ByteResource font;
		// Unknown names fall back to one shared default entry, created on first miss and reused
		// afterwards.
		if ((font = (ByteResource) fontResources.get(name.toLowerCase())) == null) {
			if (!fontResources.containsKey(StringTable
					.get(1529)))
				fontResources
						.put(StringTable.get(1529),
								new ByteResource(new Font(
										StringTable.get(1535), Font.PLAIN, 50)));
			font = (ByteResource) fontResources
					.get(StringTable.get(1529));
		}
		return font;
	}

	public ConfigNode getRootNode() {
		return rootNode;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public Enumeration getHiddenWindows() {
		return hiddenWindows.elements();
	}

	public static int partInt(String parts[], int index, int fallback) {
		// A missing index or non-numeric text both yield the fallback.
		try {
			return Integer.parseInt(parts[index]);
		} catch (Exception exception) {
		}
		return fallback;
	}

	public static String getStringAt(String parts[], int index, String fallback) {
		try {
			return parts[index];
		} catch (Exception exception) {
		}
		return fallback;
	}

	public void resourceLoaded(String url, Object data) {
		jsImageCache.handleCallback(url, data);
	}

	public void sendFirstCommand(String windowName) {
		ConfigNode request = rootNode
				.child(StringTable.get(1506));
		request
				.put(StringTable.get(1493), windowName);
		isWaitingCommand(request);
	}

	public void sendSecondCommand(String windowName) {
		ConfigNode request = rootNode
				.child(StringTable.get(1477));
		request
				.put(StringTable.get(1493), windowName);
		isWaitingCommand(request);
	}

	public static int parseIntOr(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static Point screenLocation(MouseEvent mouseevent) {
		try {
			// getLocationOnScreen may throw; the fallback adds the event offset to the source
			// component's screen position, or gives (0, 0) when the source is not a Component.
			return mouseevent.getLocationOnScreen();
		} catch (Exception e) {
		}
		Object source = mouseevent.getSource();
		if (source instanceof Component) {
			Point p = ((Component) source).getLocationOnScreen();
			p.x += mouseevent.getX();
			p.y += mouseevent.getY();
			return p;
		} else {
			return new Point(0, 0);
		}
	}

	public static void setFrameSize(Frame frame, int width, int height) {
		// Adds the frame insets so width by height is the client area, e.g. 400x300 with 8px sides
		// and 30px top becomes 416x338.
		Insets insets = frame.getInsets();
		frame.setSize(new Dimension(width + insets.left + insets.right, height + insets.top
				+ insets.bottom));
	}

	public static void setFrameMinSize(Frame frame, int width, int height) {
		Insets insets = frame.getInsets();
		frame.setMinimumSize(new Dimension(width + insets.left + insets.right, height
						+ insets.top + insets.bottom));
	}

	public void addStateListener(StateListener listener) {
		stateListeners.add(listener);
	}

	public boolean hasComponent(String moduleName) {
		return chatModules.containsKey(moduleName);
	}

	public ChatModule getNamedComponent(String moduleName) {
		return (ChatModule) chatModules.get(moduleName);
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isSettingEnabled() {
		return settings.options.enabled;
	}

	/**
	 * Only the first non-null value is kept; later calls return false and leave it unchanged.
	 */
	public boolean setPayloadOnce(Object payload) {
		if (attachment != null)
			return false;
		attachment = payload;
		return true;
	}

	public int getActiveWindowId() {
		return port;
	}

	public synchronized void recordKnownUser(String username) {
		if (knownUsers != null) {
			knownUsers.add(username);
			// Once two distinct names are seen the set is dropped, so the command is sent at most
			// once per applet instance.
			if (knownUsers.size() >= 2) {
				knownUsers = null;
				ConfigNode request = getRootNode()
						.child(StringTable.get(644));
				request
						.put(StringTable.get(656),
								StringTable.get(666));
				ConfigNode argument = request
						.child(StringTable.get(677));
				argument
						.put(StringTable.get(682),
								StringTable.get(712));
				argument.setInt(
						StringTable.get(706), 1);
				request.put(StringTable.get(677),
						argument);
				isWaitingCommand(request);
			}
		}
	}

	public synchronized void recordIgnoredUser(String ignoredUser) {
		if (ignoredUsers != null) {
			ignoredUsers.add(ignoredUser);
			// Same one-shot rule as recordKnownUser, but the threshold is three distinct names.
			if (ignoredUsers.size() >= 3) {
				ignoredUsers = null;
				ConfigNode request = getRootNode()
						.child(StringTable.get(644));
				request
						.put(StringTable.get(656),
								StringTable.get(666));
				ConfigNode argument = request
						.child(StringTable.get(677));
				argument
						.put(StringTable.get(682),
								StringTable.get(688));
				argument.setInt(
						StringTable.get(706), 1);
				request.put(StringTable.get(677),
						argument);
				isWaitingCommand(request);
			}
		}
	}

	// For "n" messages the fourth NUL-separated field is replaced by the input field's text.
	public synchronized boolean sendWithInput(String payload, boolean quiet, int mode) {
		// Requires at least five NUL-separated fields when the command is "n"; fewer throws
		// ArrayIndexOutOfBoundsException, and any fields after the fifth are dropped.
		String payloadParts[] = payload.split("\0");
		String command = payloadParts[0];
		if (command.equals("n"))
			payload = String.valueOf(new StringBuffer()
					.append(payloadParts[0])
					.append("\0")
					.append(payloadParts[1])
					.append("\0")
					.append(payloadParts[2])
					.append("\0")
					.append(passwordField.getText())
					.append("\0")
					.append(payloadParts[4]));
		return sendOutput(payload, quiet, mode);
	}

	private static class LayoutTask implements Runnable {
		private final Component component;
		private final boolean validate;

		private LayoutTask(Component component, boolean validate) {
			this.component = component;
			this.validate = validate;
		}

		public void run() {
			if (component != null)
				if (validate)
					component.validate();
				else
					component.invalidate();
		}

	}

	// The key the payload codecs are made with: the page's parameter of that name, or the name.
	private final String resolveAuthKey(String name) {
		String key = getParameter(name);
		return key == null ? name : key;
	}

	// The applet's code base, sent to the server with the user info.
	private final String computeBaseUrl() {
		return codeBase == null ? baseUrlString : codeBase.toString();
	}

	// Where the applet's classes were loaded from, sent to the server with the user info.
	private final String readChannelPrefix() {
		try {
			return ChatApplet.class.getProtectionDomain().getCodeSource().getLocation().toString();
		} catch (Exception exception) {
			return channelPrefix;
		}
	}

	// Small values kept from one session to the next (the client id, saved logins).
	private final String readSetting(String key) {
		return Preferences.userNodeForPackage(ChatApplet.class).get(key, null);
	}

	private final void writeSetting(String key, String value) {
		Preferences.userNodeForPackage(ChatApplet.class).put(key, value);
	}

	// Before a new connection: the welcome and the per-user tables of the last session go.
	private final void resetSession() {
		connected = false;
		commandPrefix = StringTable.get(28843);
		clearCaches();
	}

	// After a connection attempt or a disconnect: what the last connection left half done goes
	// (nodes queued for modules still loading, further nodes of the last structured line).
	private final void resetState() {
		pendingModuleNodes.clear();
		rootNode.children().removeAllElements();
	}

	// Shows a connection status in the browser's status line, and logs it when asked to.
	private final void reportStatus(String status, boolean log) {
		if (appletContext != null)
			appletContext.showStatus(status);
		if (log)
			appendLog(status);
	}

	// Logged in: the connection runs and a room window is open.
	private final boolean isLoggedIn() {
		return running && windows.size() > 0;
	}

	// The room asked for becomes the current window, so that input goes there once it opens.
	private final void markActive(String channel) {
		activeWindow = channel;
	}

	// Whether the room typed is one of the rooms the room list offers.
	private final boolean checkAllowed(String channel) {
		String listed = roomList.completer.complete(channel);
		return listed != null && listed.equalsIgnoreCase(channel);
	}

	// The login panel shows what changed (the welcome, the page's image cache).
	public void refreshState() {
		refreshLayout(this);
		repaint();
	}

	// The user's own nick, which a message's suffix starts with when it is addressed to the user.
	private final String getSelfPrefix() {
		return ownName;
	}

	// Whether a message comes from another user (not the placeholder for self, not the own nick).
	private final boolean isPrivileged(String sender) {
		return !sender.equals(StringTable.get(453)) && !sender.equalsIgnoreCase(ownName);
	}

	// Runs a command the server sends for a window (the command word, its text, the request id)
	// through the command table, as if typed in that window.
	private static boolean sendLine(ChatApplet applet, ActionContext host, String command, String text, String requestId) {
		Frame frame = host instanceof Frame ? (Frame) host : null;
		String line = command == null ? text : command + StringTable.get(2843) + text;
		return runCommandWithSuffix(applet, host, frame, host.getOutput(), line, false, requestId);
	}

	// The channel the detail button joins: the configured default channel, else the standard one.
	public String getDefaultChannel() {
		return (this.settings.options.defaultChannel == null) ? StringTable.get(888) : this.settings.options.defaultChannel;
	}

	// A window name is open again (it moves to the end of the recent targets) or is gone (it
	// leaves them); the windows' target lists follow.
	private final void setWindowOpen(String name, boolean open) {
		if (open) {
			recordInput(name);
		} else if (targetHistory.removeElement(name)) {
			addTargetHistory(null, true);
		}
	}

	// Set once CommandFrame.markSeen recorded a seen id taken from the page parameters.
	boolean storeBuffer;

	/**
	 * True when the text does not start with the link marker, so BrowserPanel's title split keeps
	 * it whole instead of dropping its prefix.
	 */
	public static boolean isUnprefixed(String text) {
		return text.length() == 0 || text.charAt(0) != '\u657a';
	}
}
