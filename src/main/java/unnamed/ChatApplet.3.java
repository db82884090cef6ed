package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

public class ChatApplet extends Applet
  implements Runnable, ActionListener, MouseListener, ItemListener, ImageLoader, JsImageCache.ScriptableApplet,
  PropertyChangeListener
{
  public static boolean verbose = false;
  public static final boolean appletMode;
  public static String serverHost;
  public static String appVersion;
  public static String appHome;
  public static String clientBuild;
  private String baseUrlString = StringTable.get(445);
  public static final String actionCommand;
  public static volatile boolean running2;
  public static volatile int activeThreads;
  public static String separator;
  public static String appVersion2;
  private JSObject browserWindow = null;
  protected URL codeBase;
  private String cookieValue;
  public boolean connecting = false;
  private int currentPage = 0;
  private int activeChannel = 0;

  private String chatText = "";

  private String lastCommand = "";

  private String currentPanelName = "";

  private String encodedPassword = null;

  private String themeName;

  public Hashtable scriptCallbacks = new Hashtable();
  public Hashtable windows = new Hashtable();
  public Hashtable detachedWindows = new Hashtable();
  public Hashtable sharedValues = new Hashtable();
  private boolean connectedFlag = true;
  private static Vector livePages;
  private Vector blockedNames = new Vector();
  private Vector bannedList = new Vector();

  private long elapsedTime;
  public Settings settings = new Settings();
  public static int instanceCount;
  private static boolean enabled;
  private static Font defaultFont;
  private static byte mode;

  private static Integer cachedInteger;
  private static Hashtable fontCache;
  private static Hashtable imageCache;
  protected static Pattern urlPattern;
  protected static Pattern namePattern;
  private static long lastSyncTime;
  private static long lastCount;
  private static Set keySet;
  protected static Pattern pathPattern;
  private int retryLimit;
  public TaskQueue counters = new TaskQueue();
  JsImageCache connection2 = null;

  public Vector getBannedList()
  {
    return this.bannedList;
  }

  // Replaces the kip sign with 'K' where the default font cannot display it.
  public static String displayableText(String paramString)
  {
    if (paramString != null)
    {
      if (enabled)
      {
        try
        {
          // Any failure here, including a missing method, permanently switches to plain
          // replacement for all later calls.
          paramString = checkedDisplayableText(paramString);
        }
        catch (Throwable localThrowable)
        {
          enabled = false;
        }
      }
      else
      {
        paramString = withoutKipSign(paramString);
      }
    }
    return paramString;
  }

  private static String checkedDisplayableText(String paramString) throws Exception
  {
    if (mode == 0)
    {
      // The Font method is called reflectively, and mode caches its answer: 0 means not yet
      // tested, 1 means the kip sign displays, 2 means it is replaced.
      if ((Boolean)Font.class.getMethod(StringTable.get(-32203), Character.class).invoke(defaultFont, new Character('\u20ad')))
        mode = 1;
      else
        mode = 2;
    }
    if (mode == 2)
      paramString = withoutKipSign(paramString);
    return paramString;
  }

  public void scheduleClassLoad(final String className, long delayMillis, final Runnable callback)
  {
    // The delay is given in milliseconds and converted to nanoseconds for the task's due time.
    ScheduledTask localTask = new ScheduledTask(currentNanos() + delayMillis * 1000000L, null)
    {
      @Override
      public void execute()
      {
        try
        {
          ChatApplet.appendLog(StringTable.get(-26245));
          // The two try blocks are separate so the callback still runs when the class fails to
          // load.
          if (Class.forName(className) == null)
            throw new RuntimeException(className);
        }
        catch (Throwable localThrowable)
        {
          ChatApplet.this.logError(StringTable.get(-26241), localThrowable, "");
        }
        try
        {
          if (callback != null)
            callback.run();
        }
        catch (Throwable localThrowable)
        {
          ChatApplet.this.logError(StringTable.get(-26233), localThrowable, "");
        }
      }
    };
    this.counters.add(localTask);
  }

  private static String withoutKipSign(String paramString)
  {
    return paramString.replace('\u20ad', 'K');
  }

  // XORs the characters of both strings, cycling through the shorter one.
  public static String mix(String paramString1, String paramString2)
  {
    int i = paramString1.length();
    int j = paramString2.length();
    // The length-derived mask k is XORed into every output char, so the result depends on both
    // lengths; for lengths 3 and 2 it is 3 ^ 32 = 35.
    int k = i ^ j << 4;
    // An empty first string is returned unchanged and an empty second string is returned in its
    // place, so the modulo below never divides by zero.
    if (i < 1)
      return paramString1;
    if (j < 1)
      return paramString2;
    // The output is as long as the longer input; the shorter one repeats via the n % i and n % j
    // indexes.
    int m = i;
    if (j > m)
      m = j;
    StringBuffer localStringBuffer = new StringBuffer(m);
    for (int n = 0; n < m; n++)
      localStringBuffer.append((char)(paramString1.charAt(n % i) ^ paramString2.charAt(n % j) ^ k));
    return localStringBuffer.toString();
  }

  private final void disposeWindow(StringTokenizer paramStringTokenizer)
  {
    CommandFrame localCommandFrame = getPanel(nextPanelName(paramStringTokenizer));
    if (localCommandFrame != null)
      localCommandFrame.dispose();
  }

  // Short hash of a name; long names are sampled at about 19 positions.
  private static int hashName(String paramString)
  {
    int i = 0;
    int j = 0;
    int k = 0;
    int m = paramString.length();
    if (m < 19)
    {
      for (int n = m - 1; n >= 0; n--)
      {
        i = i * 3 + paramString.charAt(n);
        j = j * 5 + paramString.charAt(m - n - 1);
      }
    }
    else
    {
      // The step is m / 19, so a 40-character name is read every 2nd character from the end,
      // giving about 20 samples instead of all 40.
      int n = m / 19;
      for (int i1 = m - 1; i1 >= 0; i1 -= n)
      {
        i = i * 5 + paramString.charAt(i1);
        j = j * 3 + paramString.charAt(m - i1 - 1);
      }
    }
    int n = i ^ j;
    // Folds the top byte into the low 24 bits; the result keeps at most 24 bits of value from the
    // mix of both accumulators.
    return n & 0xffffff ^ n >> 24;
  }

  private final void dispatchSubCommand(StringTokenizer paramStringTokenizer, String paramString)
  {
    if (paramString.equals(StringTable.get(20013)))
      handleOpenCommand(paramStringTokenizer);
    else if (paramString.equals(StringTable.get(-32205)))
      handleUpdateCommand(paramStringTokenizer);
    else if (paramString.equals(StringTable.get(21376)))
      showMessageFromTokens(paramStringTokenizer);
  }

  private final void showMessageFromTokens(StringTokenizer paramStringTokenizer)
  {
    // The first token is consumed and its result discarded; the second token starts the message,
    // and later tokens are taken in pairs, so an odd count throws NoSuchElementException.
    paramStringTokenizer.nextToken().startsWith(StringTable.get(19939));
    StringBuffer localStringBuffer = new StringBuffer().append(paramStringTokenizer.nextToken());
    int i = 1;
    while (paramStringTokenizer.hasMoreTokens())
    {
      localStringBuffer.append(i != 0 ? StringTable.get(-32208) : StringTable.get(10364));
      localStringBuffer.append(paramStringTokenizer.nextToken()).append(StringTable.get(17911)).append(paramStringTokenizer.nextToken());
      i = 0;
    }
    showBrowserMessage(localStringBuffer.toString(), (String)null);
  }

  public void showBrowserMessage(String paramString1, String paramString2)
  {
    try
    {
      String str1 = escapeForScript(paramString1);
      String str2 = paramString2 == null ? "" : StringTable.get(-32431) + paramString2 + StringTable.get(-32423);
      this.browserWindow.eval(StringTable.get(-32419) + str1 + StringTable.get(32690) + StringTable.get(-32365) + StringTable.get(-32349)
        + StringTable.get(-32332) + str2 + StringTable.get(-32272) + StringTable.get(-32269) + StringTable.get(-32241));
    }
    catch (Exception localException)
    {
    }
  }

  private final String escapeForScript(String paramString)
  {
    // Backslashes, quotes, line breaks including U+2028/U+2029 and NUL become '_' because the text
    // is spliced into a script string passed to eval.
    return paramString.replace('\\', '_').replace('\n', '_').replace('\r', '_').replace('\u2028', '_').replace('\u2029', '_').replace('\'', '_').replace('\000', '_');
  }

  public boolean getConnectedFlag()
  {
    return this.connectedFlag;
  }

  public ImageHolder requestImage(String paramString, Component paramComponent)
  {
    // Paths with this ending yield the shared EMPTY holder and never touch the cache.
    if (paramString.endsWith(StringTable.get(453))) {
      return ImageHolder.EMPTY;
    }
    ImageHolder localImageHolder = (ImageHolder)imageCache.get(paramString);
    if (localImageHolder == null)
    {
      // A placeholder is cached before the load is started, so repeated requests for the same path
      // reuse it instead of starting another load.
      localImageHolder = ImageHolder.create((Image)null, paramString);
      cacheImage(paramString, localImageHolder, false, sharedKey(paramString));
      ThrottledTask.getOrCreate(this, paramString, paramComponent);
    }
    return localImageHolder;
  }

  private final ImageHolder resolveVariant(ImageHolder paramImageHolder)
  {
    if ((paramImageHolder != null) && (paramImageHolder.isLoaded()) && (((!paramImageHolder.hasAttribute(StringTable.get(2456))) && (paramImageHolder.hasVariant(StringTable.get(12879))))))
    {
      paramImageHolder = paramImageHolder.variant();
    }

    return paramImageHolder;
  }

  private static void applyAttributes(String paramString, ImageHolder paramImageHolder)
  {
    Hashtable localHashtable = parseAttributes(paramString);
    if (localHashtable != null)
    {
      fontCache.put(paramImageHolder, localHashtable);
      paramImageHolder.attributes().putAll(localHashtable);
    }
  }

  public static Hashtable parseAttributes(String paramString)
  {
    return parseAttributes(paramString, '.', '_');
  }

  public static Hashtable parseAttributes(String paramString, char paramChar1, char paramChar2)
  {
    Hashtable localHashtable = new Hashtable(2);
    // Only the text before the last occurrence of the first char is parsed, and its first segment
    // is skipped (j starts at 1); any failure returns whatever was parsed so far, never null.
    int i = paramString.lastIndexOf(paramChar1);
    if (i >= 0)
      try
      {
        String str1 = paramString.substring(0, i);
        if (str1.indexOf(paramChar1) >= 0)
        {
          String[] arrayOfString = split(str1, paramChar1, true);
          int j = 1;
          while (j < arrayOfString.length)
          {
            String str2 = BrowserPanel.wrapText(arrayOfString[(j++)]);
            int k = str2.indexOf(paramChar2);
            if (k < 0)
            {
              // A bare key with no value separator maps to the shared cachedInteger.
              localHashtable.put(str2, cachedInteger);
            }
            else
            {
              String str3 = str2.substring(0, k);
              String str4 = str2.substring(k + 1);
              try
              {
                // Values that parse as integers are stored as Integer, others as wrapped text.
                localHashtable.put(str3, new Integer(str4));
              }
              catch (NumberFormatException localNumberFormatException)
              {
                localHashtable.put(str3, BrowserPanel.wrapText(str4));
              }
            }
          }
        }
      }
      catch (Exception localException)
      {
      }
    return localHashtable;
  }

  public void reportError(String paramString1, String paramString2)
  {
    // The first 10 reports are sent in full; the 11th sends a single marker instead of its own
    // text, and later reports only go to updateTimer until the count reaches 200, after which they
    // are dropped.
    if (activeThreads < 11)
    {
      activeThreads += 1;
      if (activeThreads == 11)
        sendOrQueue(StringTable.get(11598) + separator + StringTable.get(-32452) + separator + StringTable.get(453));
      else
        sendOrQueue(StringTable.get(11598) + separator + sanitize(paramString1) + separator + sanitize(paramString2));
    }
    else
    {
      activeThreads += 1;
      if (activeThreads < 200)
        updateTimer(sanitize(paramString1) + StringTable.get(562) + sanitize(paramString2));
    }
  }

  // Draws random values for at least 5 ms per round, chaining the seed through the given number of rounds.
  private static long spinRandom(long paramLong, int paramInt)
  {
    Random localRandom = new Random(paramLong);
    // Each round keeps drawing values for at least 5 ms of wall time, so the result depends on
    // timing as well as the seed.
    long l = System.currentTimeMillis() + 5L;
    do
      paramLong = localRandom.nextLong();
    while (l > System.currentTimeMillis());
    // paramInt counts the remaining extra rounds; a value of n runs n + 1 rounds in total.
    if (paramInt <= 0)
      return paramLong;
    return spinRandom(paramLong, paramInt - 1);
  }

  private static int getInt(Hashtable paramHashtable, String paramString, int paramInt)
  {
    Integer localInteger = null;
    try
    {
      localInteger = (Integer)paramHashtable.get(paramString);
    }
    catch (Exception localException)
    {
    }
    return localInteger != null ? localInteger.intValue() : paramInt;
  }

  private static String getString(Hashtable paramHashtable, String paramString1, String paramString2)
  {
    String str = null;
    try
    {
      Object localObject = paramHashtable.get(paramString1);
      if (localObject != null)
      {
        str = localObject.toString();
        // The value is stored back as its string form, so later lookups of the key return a
        // String.
        paramHashtable.put(paramString1, str);
      }
    }
    catch (Exception localException)
    {
    }
    return str != null ? str : paramString2;
  }

  public static String join(String[] paramArrayOfString, char paramChar)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      if (i > 0)
        localStringBuilder.append(paramChar);
      localStringBuilder.append(paramArrayOfString[i]);
    }
    return localStringBuilder.toString();
  }

  public static String[] split(String paramString, char paramChar) {
    return split(paramString, paramChar, false);
  }

  // First pass counts the separators, second pass fills the array.
  public static String[] split(String paramString, char paramChar, boolean paramBoolean)
  {
    String[] arrayOfString = null;
    while (true)
    {
      // The loop runs exactly twice: the first pass only counts matching separators, then the
      // array is sized to count + 1 and the second pass fills it.
      int i = 0;
      int j = -1;
      int k = paramString.length();
      for (int m = 0; m < k; m++)
      {
        // When the escape flag is set, separators that BrowserPanel.isEscaped reports as escaped
        // do not split; "a.b.c" on '.' gives three parts, and an empty string gives one empty
        // part.
        if ((paramString.charAt(m) == paramChar) && ((!paramBoolean) || (!BrowserPanel.isEscaped(paramString, m))))
        {
          if (arrayOfString != null)
          {
            arrayOfString[i] = paramString.substring(j + 1, m);
            j = m;
          }
          i++;
        }
      }
      if (arrayOfString != null)
      {
        // The text after the last separator is always stored, so a trailing separator yields a
        // final empty element.
        arrayOfString[i] = paramString.substring(j + 1);
        return arrayOfString;
      }
      arrayOfString = new String[i + 1];
    }
  }

  private static long usedMemory() {
    Runtime localRuntime = Runtime.getRuntime();
    System.gc();
    localRuntime.gc();
    localRuntime.runFinalization();
    return totalMemory() - localRuntime.freeMemory();
  }

  private static long totalMemory() {
    return Runtime.getRuntime().totalMemory();
  }

  private static long maxMemory() {
    return Runtime.getRuntime().maxMemory();
  }

  public long clearImageCache()
  {
    long l = usedMemory();

    imageCache = new Hashtable();

    fontCache = new Hashtable();

    Background.reset();
    appendLog(StringTable.get(-32473));
    return l - usedMemory();
  }

  public void removeFailedImages()
  {
    try
    {
      ArrayList localArrayList = new ArrayList(imageCache.entrySet());
      int i = 0;
      while (i < localArrayList.size())
      {
        Map.Entry localEntry = (Map.Entry)localArrayList.get(i);
        if ((localEntry.getValue() instanceof ImageHolder))
        {
          ImageHolder localImageHolder = (ImageHolder)localEntry.getValue();
          int j = localImageHolder.getInt(StringTable.get(32718), 0);
          if (j > 0)
          {
            imageCache.remove(localEntry.getKey());
          }
        }
        i++;
      }
    }
    catch (Exception localException)
    {
    }
  }

  public long pruneBrokenImages()
  {
    long l = usedMemory();

    Enumeration localEnumeration = imageCache.keys();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      try
      {
        // Values that are not Image cause a ClassCastException, which is swallowed, leaving that
        // entry in place.
        Image localImage = (Image)imageCache.get(localObject);
        if ((localImage.getWidth(null) <= 0) || (localImage.getHeight(null) <= 0))
          imageCache.remove(localObject);
        // The font cache entry is removed for every image visited, not only the ones dropped from
        // the image cache.
        fontCache.remove(localImage);
      }
      catch (Exception localException)
      {
      }
    }
    appendLog(StringTable.get(-32506));
    return l - usedMemory();
  }

  public long flushUnusedImages()
  {
    Set localSet = collectImages();

    long l1 = System.currentTimeMillis();
    long l2 = usedMemory();
    int i = 0;
    Enumeration localEnumeration = imageCache.elements();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject1 = localEnumeration.nextElement();
      if ((localObject1 instanceof ImageHolder))
      {
        ImageHolder localImageHolder = (ImageHolder)localObject1;
        // An image counts as stale when unused for more than 10 seconds; stale images still
        // referenced in the collected set are kept.
        int j = localImageHolder.lastUsed() + 10000L < l1 ? 1 : 0;
        if (j == 0)
          i++;

        if ((j != 0) && (!localSet.contains(localImageHolder.image())))
        {
          int k = localImageHolder.width((ImageObserver)null) * localImageHolder.height((ImageObserver)null);
          // Only images over 10000 pixels, such as 101 x 100, are flushed, since flushing small
          // ones frees little.
          if (k > 10000)
            localImageHolder.image().flush();
        }
      }
    }
    long l3 = usedMemory();
    long l4 = l2 - l3;
    if (verbose)
    {
      // The before and after figures are logged in megabytes and the freed amount in kilobytes.
      appendLog(StringTable.get(-32616) + l2 / 1024L / 1024L + StringTable.get(-32585) + l3 / 1024L / 1024L + StringTable.get(-32578) + l4 / 1024L + StringTable.get(-32567) + i + StringTable.get(2336));
    }
    else
    {
      appendLog(StringTable.get(-32527));
    }

    return l4;
  }

  public ImageHolder loadImage(String paramString)
  {
    if (paramString.endsWith(StringTable.get(453)))
      return ImageHolder.EMPTY;
    long l1 = currentTime();
    ImageHolder localObject1 = (ImageHolder)imageCache.get(paramString);

    String str2;
    long l2;
    if ((localObject1 != null) && (localObject1.isLoaded()))
    {
      l2 = currentTime();
      str2 = StringTable.get(-32661);
    }
    else
    {
      String str1 = expandImagePath(paramString);
      boolean bool1 = str1.indexOf(StringTable.get(31961)) >= 0;
      boolean bool2 = (bool1) || (str1.indexOf(StringTable.get(32701)) >= 0);
      String str3 = sharedKey(paramString);

      // A loaded holder under the shared key lets different paths to the same image reuse one
      // decoded copy without fetching again.
      ImageHolder localImageHolder = (ImageHolder)imageCache.get(str3);
      if ((localImageHolder != null) && (localImageHolder.isLoaded()))
      {
        if (localObject1 != null)
        {
          localObject1.copyFrom(localImageHolder);
          l2 = currentTime();
          prepareImage(localObject1.image(), null);
          str2 = StringTable.get(-32739);
        }
        else
        {
          localObject1 = localImageHolder.copy(false, false);
          l2 = currentTime();
          str2 = StringTable.get(-32692);
        }
      }
      else
      {
        ImageHolder localObject2 = fetchImage(str1, bool2);
        l2 = currentTime();
        if (localObject2 == null)
        {
          localObject1 = ImageHolder.create((Image)null, paramString);
          // A failed fetch is cached as an empty holder flagged with this attribute, which
          // removeFailedImages later uses to drop it.
          localObject1.setInt(StringTable.get(32718), 1);
          str2 = StringTable.get(32725);
        }
        else if (localObject1 != null)
        {
          localObject1.copyFrom(localObject2);
          str2 = StringTable.get(32754);
          prepareImage(localObject1.image(), null);
        }
        else
        {
          localObject1 = localObject2;
          str2 = StringTable.get(-32757);
          prepareImage(localObject1.image(), null);
        }
        cacheImage(paramString, localObject1, bool1, str3);
      }
      // This runs for the shared-key branch too, so the holder is cached under its own path
      // whichever branch filled it.
      cacheImage(paramString, localObject1, bool1, str3);
    }
    if (ImageHolder.debug)
      System.out.println(StringTable.get(-32646) + str2 + StringTable.get(2623) + (l2 - l1) + StringTable.get(-32635)
        + paramString + StringTable.get(-32629) + localObject1.isLoaded());

    // The stored holder is returned through resolveVariant, so callers may receive its variant
    // instead.
    return resolveVariant(localObject1);
  }

  private static String sharedKey(String paramString)
  {
    Matcher localMatcher1 = urlPattern.matcher(paramString);
    Matcher localMatcher2 = namePattern.matcher(paramString);
    String str;
    if ((localMatcher1.matches()) && (localMatcher2.matches()))
      str = StringTable.get(32698) + localMatcher1.group(1) + StringTable.get(453) + localMatcher2.group(1);
    else
      str = StringTable.get(32698) + expandImagePath(paramString);

    return str;
  }

  private final void evalInBrowser(String paramString)
  {
    try
    {
      this.browserWindow.eval(StringTable.get(32599) + paramString + StringTable.get(32690));
    }
    catch (Exception localException)
    {
      logError(StringTable.get(32693), localException, null);
    }
  }

  final void requestScriptCallback(String paramString, Object paramObject, String paramString1, String paramString2)
  {
    // The random number becomes the key that the script must echo back to onScriptCallback.
    String str = String.valueOf(Math.random());
    String[] arrayOfString = { str, paramString };
    if (StringTable.get(21317).equals(callScript(StringTable.get(32564), arrayOfString)))
    {
      Object[] arrayOfObject = { paramObject, paramString1, paramString2 };
      // The pending table is cleared outright once it exceeds 10 entries, dropping any older
      // callbacks not yet answered.
      if (this.scriptCallbacks.size() > 10)
        this.scriptCallbacks.clear();
      this.scriptCallbacks.put(str, arrayOfObject);
    }
  }

  public void onScriptCallback(String paramString1, String paramString2)
  {
    Object[] arrayOfObject = (Object[])this.scriptCallbacks.get(paramString1);
    // Each key is removed on first use, so a callback fires at most once.
    this.scriptCallbacks.remove(paramString1);
    if ((arrayOfObject != null) && (paramString2 != null) && (paramString2.length() > 0))
    {
      // The reply must hold at least three '~'-separated fields, otherwise indexing throws.
      String[] arrayOfString = split(paramString2, '~');
      String str1 = arrayOfString[0];
      String str2 = arrayOfString[1];
      String str3 = arrayOfString[2];

      Object localObject1 = arrayOfObject[0];
      String str4 = buildCallbackMarkup(str1, str2, str3, (String)arrayOfObject[1], (String)arrayOfObject[2]);
      if ((localObject1 instanceof ChatApplet))
      {
        ((ChatApplet)localObject1).handleTokens(new StringTokenizer(str4, separator));
      }
      else if ((localObject1 instanceof BrowserPanel))
      {
        ((BrowserPanel)localObject1).renderMarkup(str4, true, true);
      }
    }
  }

  private final String buildCallbackMarkup(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    return paramString4 + StringTable.get(19760)
 + BrowserPanel.unwrapText(paramString1) + StringTable.get(6410)
 + BrowserPanel.unwrapText(paramString3) + StringTable.get(19151)
 + paramString5;
  }

  // Encodes each byte, XORed with its index, as two letters 'a'..'p'.
  private static String encodeBytes(byte[] paramArrayOfByte)
  {
    char[] arrayOfChar = new char[paramArrayOfByte.length << 1];
    int i = 0;
    int j = 0;
    while (i < paramArrayOfByte.length)
    {
      // XORing with the index makes equal bytes at different positions encode differently; a byte
      // 0x12 at index 1 becomes 0x13, written "bd".
      byte b = (byte)(paramArrayOfByte[i] ^ i);
      arrayOfChar[(j++)] = (char)(((b >>> 4 & 0xF) + 97));
      arrayOfChar[(j++)] = (char)(((b & 0xF) + 97));
      i++;
    }
    return new String(arrayOfChar);
  }

  private static void cacheImage(String paramString1, ImageHolder paramImageHolder, boolean paramBoolean, String paramString2)
  {
    if (paramBoolean)
      trackPage(paramImageHolder);
    // A loaded holder gets a copy stored under the shared key only if that key is still free, so
    // the first loaded copy wins.
    if ((paramImageHolder.isLoaded()) && (!imageCache.containsKey(paramString2)))
    {
      ImageHolder localImageHolder = paramImageHolder.copy(false, false);
      localImageHolder.setKey(paramString2);
      imageCache.put(paramString2, localImageHolder);
    }

    imageCache.put(paramString1, paramImageHolder);
    applyAttributes(paramString1, paramImageHolder);

    paramImageHolder.touch();
    if (verbose)
    {
      // In verbose mode these totals estimate cache size: 76 plus two bytes per key character, and
      // byte arrays counted once each via keySet.
      lastSyncTime += 76 + (paramImageHolder.getKey().length() << 1);
      byte[] arrayOfByte = paramImageHolder.getData();
      if ((arrayOfByte != null) && (keySet.add(arrayOfByte)))
        lastCount += 76 + arrayOfByte.length;
    }
  }

  public static String describeImage(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();

    localStringBuffer.append(StringTable.get(32388) + TextUtils.escape(paramString));
    ImageHolder localImageHolder1 = (ImageHolder)imageCache.get(paramString);

    localStringBuffer.append(StringTable.get(32405));
    if (localImageHolder1 == null)
      localStringBuffer.append(StringTable.get(32441));
    else
      appendHolderInfo(localStringBuffer, localImageHolder1);
    String str = sharedKey(paramString);
    ImageHolder localImageHolder2 = (ImageHolder)imageCache.get(str);

    localStringBuffer.append(StringTable.get(32446));
    if (localImageHolder2 == null)
      localStringBuffer.append(StringTable.get(32441));
    localStringBuffer.append(StringTable.get(32484)).append(TextUtils.escape(str));
    if (localImageHolder2 != null)
      appendHolderInfo(localStringBuffer, localImageHolder2);
    localStringBuffer.append(StringTable.get(32500)).append(imageCache.size());
    localStringBuffer.append(StringTable.get(32533)).append(livePages.size());
    return localStringBuffer.toString();
  }

  private static void appendHolderInfo(StringBuffer paramStringBuffer, ImageHolder paramImageHolder)
  {
    paramStringBuffer.append(StringTable.get(32260));
    paramStringBuffer.append(StringTable.get(32272)).append(TextUtils.escape(paramImageHolder.getKey()));
    paramStringBuffer.append(StringTable.get(32284)).append(paramImageHolder.getData() == null ? null : new StringBuilder().append(paramImageHolder.getData().length).append(StringTable.get(20195)).toString());
    paramStringBuffer.append(StringTable.get(32296)).append(paramImageHolder.getState());
    paramStringBuffer.append(StringTable.get(32310)).append(livePages.contains(paramImageHolder));
    paramStringBuffer.append(StringTable.get(32333)).append(paramImageHolder == ImageHolder.EMPTY);
    paramStringBuffer.append(StringTable.get(32354)).append(paramImageHolder.attributes());
    paramStringBuffer.append(StringTable.get(32372));
    appendImageInfo(paramStringBuffer, paramImageHolder.sourceImage(), true);
  }

  private static void appendImageInfo(StringBuffer paramStringBuffer, Image paramImage, boolean paramBoolean)
  {
    paramStringBuffer.append(TextUtils.escape(String.valueOf(paramImage)));
    if (paramImage != null)
    {
      paramStringBuffer.append(StringTable.get(32080));
      paramStringBuffer.append(StringTable.get(32091)).append(paramImage.getWidth(null)).append(StringTable.get(2325)).append(paramImage.getHeight(null));
      paramStringBuffer.append(StringTable.get(32103)).append(TextUtils.escape(paramImage.getClass().getName()));
      paramStringBuffer.append(StringTable.get(32115)).append(TextUtil.describeImageFlags(paramImage));
      paramStringBuffer.append(StringTable.get(32132)).append((paramImage == ImageHolder.BLANK_IMAGE) || (paramImage == ImageHolder.MISSING_IMAGE));

      ImageProducer localImageProducer = paramImage.getSource();
      paramStringBuffer.append(StringTable.get(32156)).append(localImageProducer == null ? null : TextUtils.escape(localImageProducer.getClass().getName()));
      if (paramBoolean)
      {
        boolean bool = localImageProducer instanceof ByteImageSource;
        if (bool)
        {
          ByteImageSource localByteImageSource = (ByteImageSource)localImageProducer;
          paramStringBuffer.append(StringTable.get(32177)).append(localByteImageSource.getData() == null ? null : new StringBuilder().append(localByteImageSource.getData().length).append(StringTable.get(20195)).toString());
          paramStringBuffer.append(StringTable.get(32190));
          appendImageInfo(paramStringBuffer, localByteImageSource.firstImage(), false);
          paramStringBuffer.append(StringTable.get(32209));
          appendImageInfo(paramStringBuffer, localByteImageSource.secondImage(), false);
        }
      }
      paramStringBuffer.append(StringTable.get(32228));
      synchronized (imageCache)
      {
        int i = 0;
        for (Map.Entry localEntry : (Set<Map.Entry>)imageCache.entrySet())
          if ((localEntry.getValue() != null) && (((ImageHolder)localEntry.getValue()).sourceImage() == paramImage))
          {
            i = 1;
            paramStringBuffer.append(StringTable.get(32248)).append(TextUtils.escape((String)localEntry.getKey()));
          }
        if (i == 0)
          paramStringBuffer.append(StringTable.get(32252));
      }
    }
  }

  protected ImageHolder fetchImage(String paramString, boolean paramBoolean)
  {
    String str = null;
    ImageHolder localObject1 = null;
    try
    {
      try
      {
        URL localURL = paramBoolean ? alternateCodeBase() : this.codeBase;
        Options localOptions = this.settings.options;

        Matcher localMatcher = pathPattern.matcher(paramString);
        String str2;
        // The group is used only when non-empty, and substring(0, 3) needs at least three
        // characters.
        if ((localMatcher.matches()) && (this.connection2 != null) && (this.connection2.isReady()) && (localOptions.hasValues()) && ((str2 = localMatcher.group(1)).length() > 0))
        {
          URL url1 = new URL(localOptions.pickRandom() + StringTable.get(2244)
 + localOptions.text + StringTable.get(2244)
 + str2.substring(0, 3) + StringTable.get(2244)
 + str2 + StringTable.get(6433));
          str = StringTable.get(31925) + url1;
          localObject1 = ImageHolder.create(this.connection2.getImage(url1, new ImageLoadCallback(this.counters, this.connection2, url1)), paramString);
        }
        else if (((!paramString.startsWith(StringTable.get(6438))) && (!paramString.startsWith(StringTable.get(31961)))) || (this.connection2 == null) || (!this.connection2.isReady()))
        {
          URL url2 = new URL(localURL + paramString);
          str = StringTable.get(32009) + url2;
          URLConnection localURLConnection = url2.openConnection();
          // Caches are bypassed so each fetch reads fresh bytes, which are kept on the holder for
          // later reuse.
          localURLConnection.setUseCaches(false);
          localURLConnection.connect();
          byte[] arrayOfByte = TextUtils.readAllBytes(localURLConnection.getInputStream());
          localObject1 = ImageHolder.create(Toolkit.getDefaultToolkit().createImage(arrayOfByte), paramString);
          localObject1.setData(arrayOfByte);
        }
        else
        {
          URL url3 = new URL(paramString.startsWith(StringTable.get(6438)) ? paramString : localURL + paramString);
          str = StringTable.get(31973) + url3;
          localObject1 = ImageHolder.create(this.connection2.getImage(url3, new ImageLoadCallback(this.counters, this.connection2, url3)), paramString);
        }
      }
      finally
      {
        if ((ImageHolder.debug) && (str != null))
          System.out.println(str);
      }
    }
    catch (Exception localException)
    {
      // Any failure returns null, which loadImage caches as a failed image.
      if (ImageHolder.debug)
        localException.printStackTrace();
      logStackTrace(localException);
      reportError(StringTable.get(32034), paramString);
      appendLog(StringTable.get(32049) + paramString + StringTable.get(21234) + localException);
    }
    return localObject1;
  }

  private static int getInstanceCount() {
    return instanceCount;
  }

  private static String expandImagePath(String paramString)
  {
    String str1 = StringTable.get(31917);
    if (paramString.indexOf(str1) > -1)
    {
      int i = paramString.indexOf(str1);
      String str2 = paramString.substring(0, i);
      String str3 = paramString.substring(i + str1.length());
      int j = getInstanceCount();
      // The marker is replaced by the current instance count, only at its first occurrence.
      paramString = str2 + j + str3;
    }
    int k = paramString.lastIndexOf(StringTable.get(8973));
    if (k >= 0) {
      // Everything from the last such marker up to the final '.' is removed, keeping the file
      // extension.
      paramString = paramString.substring(0, k) + paramString.substring(paramString.lastIndexOf('.'));
    }
    return paramString;
  }
}
