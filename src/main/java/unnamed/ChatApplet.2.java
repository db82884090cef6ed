package unnamed;

import java.applet.Applet;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, ChatEventListener, ActionSupport.ActionHandler, PropertyChangeListener
{
	public static boolean verbose = false;

	public final static boolean appletMode;

	public static String serverHost;

	public static String appVersion;

	public static String appHome;

	public static String clientBuild;

	public static boolean chatVisible;

	public static final boolean debugMode;

	private String channelPrefix = StringTable.get(445);

	public static String userAgent;

	public final static String actionCommand;

	public final static String buildName;

	public final static String appName;

	public final ChatConnection settings2;

	public static StringBuffer logBuffer;

	public static String separator;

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

	public static String appVersion2 = StringTable.get(566);

	private String label;

	private int activeWindowId;

	protected int[] attemptCounts = new int[10];

	private int attemptLimit = 0;

	public Hashtable cache = new Hashtable();

	private static Vector livePages = new Vector();

	private static Vector pendingMessages = new Vector();

	private static Hashtable registry = new Hashtable();

	public static int instanceCount = 3;

	public PropertyListener propertyListener;

	public static PropertyChangeSupport changeSupport = new PropertyChangeSupport(new Object());

	public static boolean appletReady = false;

	private static boolean enabled = true;

	private static Font baseFont = FontFactory.getFont(true, false, 12);

	private static byte currentMode = 0;

	private static Integer unitValue = new Integer(1);

	private long bytesWritten;

	public ChatApplet(String label_, int windowId)
	{
		if (label_ == null)
			System.out.print(userAgent);

		label = label_;
		activeWindowId = windowId;
		attemptCounts[0] = activeWindowId;
		attemptLimit = 1;
		bytesWritten = System.currentTimeMillis();
		settings2 = ChatConnection.create(StringTable.valueOf("", 86));
		channelPrefix = readChannelPrefix();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(StringTable.get(21280), this);

		try
		{
			propertyListener = new PropertyListener(this);
			changeSupport.addPropertyChangeListener(propertyListener);
		} catch (Throwable t)
			{}

	}

	private static Hashtable fontCache = new Hashtable();

	private static Hashtable imageCache = new Hashtable();

	protected static Pattern urlPattern = Pattern.compile(StringTable.get(570));

	protected static Pattern auxPattern = Pattern.compile(StringTable.get(589));

	private static long lastSyncTime = 0L;

	private static long lastCount = 0L;

	private static Set keySet = new HashSet();

	protected static Pattern matchPattern = Pattern.compile(StringTable.get(614));

	public static Vector activeSessions = new Vector();

	public static Object defaultFont2 = new Object();

	public static Object fillerMarker = new Object();

	public static Object lockC = new Object();

	public static Object continuationMarker = new Object();

	private static Hashtable localTable = new Hashtable();

	private static Hashtable lookupTable = new Hashtable();

	public static Hashtable sharedTable = new Hashtable();

	static boolean debugOverlay = true;

	static boolean debugMenu = true;

	private static Hashtable exportTable = new Hashtable();

}
