package unnamed;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scrollable panel that hosts the document canvas and routes input to it.
 */
public class BrowserPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, DocumentEvents, PropertyChangeListener
{
    /** Updates the progress of canvas items when an indexed property of the panel changes. */
    private static class PropertyUpdater implements PropertyChangeListener
    {
        private final BrowserPanel panel;
        private DocumentCanvas canvas;

        public PropertyUpdater(BrowserPanel panel)
        {
            this.panel = panel;
            // Registering here ties the updater's lifetime to the panel's PropertyChangeSupport;
            // there is no matching removal, so it receives every change fired on the panel.
            panel.changeSupport.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent event)
        {
            // The canvas is read again on every event so that a canvas replaced through the public
            // field is picked up.
            canvas = panel.canvas;
            String propertyName = event.getPropertyName();
            if(propertyName.startsWith(StringTable.get(18906)))
            {
                // The part of the property name after the prefix must be a decimal index; any
                // other suffix makes parseInt throw NumberFormatException out of the listener.
                int index = Integer.parseInt(propertyName.substring(StringTable.get(18906).length()));
                Annotation entry = canvas.getJwItem(index);
                int percent = entry.getPercent();
                // A negative percent leaves the item's progress untouched, so only known progress
                // values are shown.
                if(percent >= 0)
                {
                    Integer position = canvas.getColumnId(entry.getKey());
                    if(position != null)
                    {
                        Cell item = canvas.getCgItem(position.intValue());
                        if(item != null)
                        {
                            // The percent is scaled to a fraction, e.g. 45 becomes 0.45F; when the
                            // entry's owner is not active, -1.0F is stored instead.
                            item.alpha = canvas.isOptionSet(entry.getOwner()) ? percent / 100.0F : -1.0F;
                            canvas.repaint();
                        }
                    }
                }
            }
        }
    }

    private static final Object resourceKey = StringTable.get(-30681);
    public DocumentModel2 dataModel = null;
    public DocumentCanvas canvas = null;
    private ImageHolder image = null;
    private FireEffect painter;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int mode = 0;
    private ImageHolder anchor = null;
    private ImageHolder anchorSelection = null;
    private String baseUrl = null;
    private String caption3 = null;
    private boolean dirty2 = false;
    private Rectangle bounds = null;
    private Rectangle clipBounds = null;
    private boolean dragging = false;
    private boolean focused = false;
    private String selectedText = null;
    private short mode2 = -1;
    public Color highlightColor = null;
    public int textStyle = 0;
    private String altText;
    private Color textColor2;
    private int pageWidth;
    private int offsetX;
    private int offsetY;
    private Color backgroundColor3 = new Color(0xC0, 0xC0, 0xC0);
    private Color defaultColor = backgroundColor3;
    private Color backgroundColor;
    private Color backgroundColor2;
    public Color borderColor = null;
    public Color textColor = Color.white;
    private Color selectionColor = new Color(0x31, 0x6A, 0xC5);
    private Color selectionColor2 = Color.white;
    private Color accentColor = new Color(0x1C, 0x51, 0x80);
    private Color successColor = new Color(0x21, 0xA1, 0x21);
    private Color disabledColor = new Color(210, 210, 210);
    private Color lightColor = new Color(255, 255, 255);
    private int caretPos = -1;
    public String captionLeft = StringTable.get(12413);
    public String captionTitle = StringTable.get(12415);
    public String blankUrl = StringTable.get(12417);
    private int indent = 0;
    private Color caretColor = null;
    private int lastRow = -1;
    private int anchorIndex = 0;
    private int zoom = 1;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    public static int maxCacheSize = 20000;
    public int cacheLimit = 20000;
    private static final Color blackColor = new Color(0, 0, 0);
    private static final String emptyLabel = emptyString();
    private static final Color blackColorAlt = new Color(0, 0, 0);
    private static final String emptyLabel2 = emptyString();
    private static final String smileIcon = emptyString();
    private static final String sadIcon = emptyString();
    private static final String tagHeader = emptyString();
    private static final String grinIcon = emptyString();
    private static final String TEXT_TAG = emptyString();
    private static final String BUTTON_TAG = emptyString();
    private static final String listIcon = emptyString();
    public static final String INPUT_TAG = emptyString();
    private static final String fontIcon = emptyString();
    private static final String propertyIcon = emptyString();
    private static final String chartIcon = emptyString();
    private static final String blinkIcon = emptyString();
    private static final String sunIcon = emptyString();
    private static final String moonIcon = emptyString();
    private static final String starIcon = emptyString();
    private static final String heartIcon = emptyString();
    private static final String lineBreakIcon = emptyString();
    private static final String gradientIcon = emptyString();
    private static final String spinIcon = emptyString();
    private static final String hugIcon = emptyString();
    private static final String circleIcon = emptyString();
    private static final String squareIcon = emptyString();
    private static final String lowIcon = emptyString();
    private static final String midIcon = emptyString();
    private static final String highIcon = emptyString();
    private static final String keyOne = emptyString();
    private static final String keyTwo = emptyString();
    /**
     * These markers start with a NUL character, followed by a private-use character that tells
     * them apart.
     */
    public static final String markerSpan = new StringBuilder().append('\0').append('\ue100').toString();
    public static final String markerEnd = new StringBuilder().append('\0').append('\ue199').toString();
    public static final String DELIMITER = new StringBuilder().append('\0').append('\ue150').toString();
    public static final String pageBreakIcon = emptyString();
    public static final String resizeIcon = emptyString();
    private Color blueColor = Color.blue;
    private ChatApplet app = null;
    private Frame frame = null;
    private ActionContext formHandler;
    public Component focusComponent = null;
    private Object eventSource = this;
    private ActionListener actionListener;
    private ActionListener actionListener2;
    private ActionEvent firstEvent;
    private ActionEvent closeEvent;
    private Object monitor = new Object();
    public boolean cursorEnabled = false;
    private int hoverIndex = -1;
    private int anchorIndex2 = -1;
    private boolean compactMode = false;
    private boolean wrapEnabled = false;
    private boolean autoScroll = false;
    private long animationStart;
    private boolean active = true;
    private boolean locked = false;
    private boolean clipText = false;
    private int animationSteps = 40;
    private boolean enabledFlag = false;
    public volatile boolean dirty = true;
    private boolean headless;
    private volatile boolean active2 = true;
    private volatile TimeoutWatcher listener;
    private int cursorPos = 0;
    private int cursorScale = 1;
    private final int bufferLimit = 65536;
    private int colorMode = 0;
    public String cursorName = null;
    public Font baseFont = new Font(StringTable.get(18533), Font.PLAIN, 12);
    private List decorations = new CopyOnWriteArrayList();
    private Hashtable currentImages;
    private Hashtable blockTable;
    private Vector currentHits;
    private Vector blockList;
    private Hashtable colorCache;
    private int[] currentHitIndex;
    private int[] endOffsets;
    private boolean boldEnabled = false;
    private boolean disabled;
    private boolean autoWrap = false;
    private boolean dirtyFlag;
    private String caption;
    private LayoutContainer dataSource;
    private LayoutContainer menuModel;
    private String separatorLabel = StringTable.get(-29440);
    public String caption2;
    private String blockedChars;
    private Hashtable pendingMarkers = new Hashtable();
    private EditorListener dataSource2;
    private Background model;
    private String documentPath = null;
    private int scrollCounter = 0;
    private boolean antialias = true;
    private boolean debugBounds = false;
    private boolean closing = false;
    private int minX;
    private int minY;
    private static boolean nativeHooksEnabled = true;
    private boolean ctrlDown;
    private boolean printMode;
    private static long lastCheckTime = -1L;
    private static String lastCheckText = "";
    private static int lastCheckIndex = -1;
    private int lineNumber;
    private int columnNumber;
    public long expireTime;
    public long fadeTime;
    private String pendingKey;
    int leftMargin;
    int rightMargin;
    int mouseX;
    int mouseY;
    int padLeft;
    int padRight;
    boolean refreshPending;
    private boolean hasMarkers;
    private volatile boolean armed;
    private volatile boolean busy;
    private volatile boolean disposed;
    private boolean clickHit;
    private boolean altClick;
    private String encodingName;
    private boolean adjusting;
    public static final Font defaultFont = new Font(StringTable.get(18533), Font.PLAIN, 1);
    private Color background;
    private Color accentColor2;
    public int currentSize;
    public int cellPadding;
    public int fontHeight;
    public int bottomMargin;
    private static Hashtable colorCache2 = new Hashtable();
    private short currentShade;
    private short maxHeight;
    private String languageName;
    private String fileExtension;
    private Vector history;
    private boolean caseSensitive;
    private Marker2 searchState;
    private Boolean enabledValue;
    private Cursor handCursor;
    private Validator activeTool;
    private static final byte[] keyCodes = {41, 51, 61, 67, 72, 77, 82, 87};
    public static Vector sharedHistory = new Vector();
    private long fadeStart;
    public boolean fading;
    private Color fadeColor;
    private boolean busy2;
    private Hashtable bindings;
    private int lastRequestId;
    private Background activeSegment;
    private String headerText;

    private static final String emptyString()
    {
        // A new String is made on each call, so every constant initialised this way is a distinct
        // object and none of them is == to another, even though all are equal().
        return new String("");
    }

    public BrowserPanel()
    {
        this(null, 150, 1500, false, false, false, true);
    }

    public BrowserPanel(ChatApplet app, int width, int height, boolean locked, boolean clipText, boolean compactMode)
    {
        this(app, width, height, locked, clipText, compactMode, true);
    }

    public BrowserPanel(ChatApplet app, int width, int height, boolean locked, boolean clipText, boolean compactMode, boolean printMode)
    {
        this(app, width, height, locked, clipText, compactMode, null, printMode);
    }

    public BrowserPanel(ChatApplet app, int width, int height, boolean locked, boolean clipText, boolean compactMode, String caption)
    {
        this(app, width, height, locked, clipText, compactMode, caption, null, null);
    }

    public BrowserPanel(ChatApplet app, int width, int height, boolean locked, boolean clipText, boolean compactMode, String caption, boolean printMode)
    {
        this(app, width, height, locked, clipText, compactMode, caption, null, null, printMode);
    }

    public BrowserPanel(ChatApplet app, int width, int height, boolean locked, boolean clipText, boolean compactMode, String caption, LayoutContainer dataSource, LayoutContainer menuModel)
    {
        this(app, width, height, locked, clipText, compactMode, caption, dataSource, menuModel, true);
    }

    public BrowserPanel(ChatApplet app, int width, int height, boolean locked, boolean clipText, boolean compactMode, String caption, LayoutContainer dataSource, LayoutContainer menuModel, boolean printMode)
    {
        super(new BorderLayout());
        // The instance is not kept in a field; it stays reachable only because its constructor
        // registers it with changeSupport, so this line must stay even though its result is
        // discarded.
        new PropertyUpdater(this);
        lineNumber = 0;
        columnNumber = 0;
        expireTime = -1L;
        fadeTime = -1L;
        pendingKey = null;
        leftMargin = 0;
        rightMargin = 0;
        mouseX = 0;
        mouseY = 0;
        padLeft = 0;
        padRight = 0;
        refreshPending = false;
        armed = false;
        busy = false;
        disposed = false;
        clickHit = false;
        altClick = true;
        adjusting = true;
        background = Color.black;
        accentColor2 = background;
        currentSize = 16;
        cellPadding = 4;
        fontHeight = 0;
        bottomMargin = 0;
        currentShade = 0;
        maxHeight = 10000;
        history = new Vector();
        caseSensitive = false;
        searchState = null;
        enabledValue = null;
        handCursor = new Cursor(12);
        fadeStart = -1L;
        fading = false;
        fadeColor = null;
        busy2 = false;
        this.caption = caption;
        this.locked = locked;
        // A locked panel starts out inactive.
        active = !locked;
        this.clipText = clipText;
        this.app = app;
        this.dataSource = dataSource;
        this.menuModel = menuModel;
        canvas = new DocumentCanvas(width, height);
        // The watcher needs the canvas, so the canvas must be created first.
        listener = new TimeoutWatcher(canvas, 30L);
        currentImages = new Hashtable(20);
        blockTable = new Hashtable(20);
        currentHits = new Vector(4, 4);
        blockList = new Vector(4, 4);
        currentHitIndex = new int[2000];
        endOffsets = new int[2000];
        add(StringTable.get(3044), canvas);
        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        setPrintMode(printMode);
        dataModel = printMode ? new WrappingLayout() : new PlainLayout();
        dataModel.setUnitIncrement(15);
        dataModel.setBlockIncrement(1);
        dataModel.setOwner(this);
        // compactMode is stored before setWrapEnabled runs, because from then on wrapping can no
        // longer be turned off. This has to come after dataModel is assigned, since setWrapEnabled
        // reads its component.
        if(compactMode)
        {
            this.compactMode = true;
            setWrapEnabled(true);
        }
        addComponentListener(this);
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        // The flag is static. One failure of any kind, including linkage errors, disables the
        // native hooks for every panel created afterwards in this JVM.
        if(nativeHooksEnabled)
            try
            {
                EditorHelper.register(canvas, this);
            }
            catch (Throwable e)
            {
                nativeHooksEnabled = false;
            }
        canvas.addKeyListener(this);
    }

    public LayoutContainer getPrimaryHandler()
    {
        return dataSource;
    }

    public void setPrimaryHandler(LayoutContainer userLoginHandler)
    {
        dataSource = userLoginHandler;
    }

    public void setAutoWrap(boolean autoWrap)
    {
        this.autoWrap = autoWrap;
    }

    public void markFrozen()
    {
        disabled = true;
    }

    public void setUseAltBackground(boolean dirtyFlag)
    {
        this.dirtyFlag = dirtyFlag;
        dirty = true;
        canvas.repaint();
    }

    public void updateSelectionState(Object currentHover)
    {
        // This compares by reference, so only the exact event objects passed to setActionHandlers
        // switch on the alternate background.
        setUseAltBackground(currentHover == firstEvent || currentHover == closeEvent);
    }

    public void resetFlags()
    {
        anchorIndex = 0;
    }

    public void addDecoration(ImageElement decoration)
    {
        // Duplicates are ignored. Otherwise the list is sorted and replaced by a new
        // CopyOnWriteArrayList, so a caller still iterating the old list from getDecorations keeps
        // seeing a stable snapshot.
        if(!this.decorations.contains(decoration))
        {
            this.decorations.add(decoration);
            List decorations = this.decorations;
            ImageElement decorationsArray[] = (ImageElement[]) decorations.toArray(new ImageElement[decorations.size()]);
            Arrays.sort(decorationsArray, new DecorationOrder());
            this.decorations = new CopyOnWriteArrayList(decorationsArray);
            canvas.repaint();
        }
    }

    public List getDecorations()
    {
        return decorations;
    }

    public void setRenderFlags(boolean drawBackground, boolean clipBgAfterBorder, boolean reverseBorder, boolean drawStepInBack)
    {
        // The four flags are packed as bits 1, 2, 4 and 8. For example, drawBackground together
        // with reverseBorder gives 5, and all four give 15; resetFlags clears them all back to 0.
        anchorIndex = (drawBackground ? 1 : 0) | (clipBgAfterBorder ? 2 : 0) | (reverseBorder ? 4 : 0) | (drawStepInBack ? 8 : 0);
    }

    public void updateEffect(boolean enabled, boolean showIntermediate)
    {
        // The XOR is true only when the requested state differs from the current one (painter
        // present means on), so repeated calls with the same value do nothing.
        if(enabled ^ painter != null)
            toggleBlink(showIntermediate);
    }

    public void toggleBlink(boolean showIntermediate)
    {
        if(painter == null)
            painter = new FireEffect(300, showIntermediate);
        else
            painter = null;
        canvas.repaint();
    }

    public void collectKeys(Set keysSet)
    {
        // Images are added as keys; because the target is a Set, a key that is present in both
        // tables is held only once.
        if(image != null && image.getImage() != null)
            keysSet.add(image.getImage());
        Enumeration keys = currentImages.keys();
        while(keys.hasMoreElements())
            keysSet.add(keys.nextElement());
        Enumeration blockKeys = blockTable.keys();
        while(blockKeys.hasMoreElements())
            keysSet.add(blockKeys.nextElement());
    }

    public void setEditorListener(EditorListener dataSource2)
    {
        this.dataSource2 = dataSource2;
    }

    public void setModel(Background model)
    {
        this.model = model;
    }

    public void lockWrapState()
    {
        boldEnabled = true;
    }

    /// <summary>
    /// Přepne stav <see cref="wrapEnabled"/>. Operace je ignorována, pokud je
    /// změna zablokována (<see cref="boldEnabled"/>), panel už je v požadovaném
    /// stavu, nebo by se v <see cref="compactMode"/> stav vypínal. Jinak se
    /// komponenta z <see cref="dataModel"/> přidá nebo odebere a obnoví se rozvržení.
    /// </summary>
    private final void setWrapEnabled(boolean wrap)
    {
        if(boldEnabled)
            return;
        if(wrapEnabled == wrap)
            return;
        if(compactMode && !wrap)
            return;
        wrapEnabled = wrap;
        Component component = dataModel.getComponent();
        if(component != null)
        {
            if(wrap)
                add(StringTable.get(3051), component);
            else
                remove(component);
        }
        // setShown and the relayout run even when the model has no component to add or remove.
        dataModel.setShown(wrap);
        ChatApplet.relayout(this);
    }

    /// <summary>
    /// Nastaví, zda je potřeba posuvník, podle porovnání výšky obsahu
    /// s výškou panelu.
    /// </summary>
    public void refreshScrollbars()
    {
        // The result is true only when the content is strictly taller than the panel; equal
        // heights need no scrollbar.
        boolean isScrollbar = getCurrentHeight() > getHeight();
        dataModel.setScrollNeeded(isScrollbar);
    }

    public void setActionHandlers(ActionListener actionListener, ActionEvent firstEvent, ActionEvent closeEvent)
    {
        actionListener2 = actionListener;
        this.firstEvent = firstEvent;
        this.closeEvent = closeEvent;
    }

    public void setBackgrounds(Color backgroundColor, Color backgroundColor2)
    {
        this.backgroundColor = backgroundColor;
        this.backgroundColor2 = backgroundColor2;
    }

    public void setBorderFlags(boolean headless, boolean draw3d)
    {
        this.headless = headless;
        ctrlDown = draw3d;
    }

    /// <summary>
    /// Nastaví novou výchozí barvu pozadí panelu i komponenty
    /// <see cref="dataModel"/>.
    /// </summary>
    /// <param name="backgroundColor">cílová barva pozadí</param>
    public void setBackgroundColor(Color backgroundColor)
    {
        defaultColor = backgroundColor;
        dataModel.setBackground(backgroundColor);
        setBackground(backgroundColor);
    }

    public Color getCurrentBackground()
    {
        return defaultColor;
    }

    /// <summary>
    /// Vyhodnotí, kterou barvu pozadí použít podle aktuálních příznaků.
    /// </summary>
    /// <returns>Barva dle priorit (marker → <see cref="backgroundColor"/>, alt → <see cref="backgroundColor2"/>, jinak <see cref="defaultColor"/>).</returns>
    public Color getBackgroundColor()
    {
        // 1) barva při nastaveném hasMarkers
        Color color = null;
        if(hasMarkers)
            color = backgroundColor;
        // 2) alternativní barva
        if(color == null && dirtyFlag)
            color = backgroundColor2;
        // 3) výchozí barva panelu
        if(color == null)
            color = defaultColor;
        return color;
    }

    public void setOwnerFrame(Frame frame)
    {
        setOwnerFrameAndMain(frame, frame instanceof ActionContext ? (ActionContext) frame : null);
    }

    public void setOwnerFrameAndMain(Frame frame, ActionContext formHandler)
    {
        this.frame = frame;
        this.formHandler = formHandler;
        // The frame takes precedence as action listener; formHandler is used only when the frame
        // does not implement ActionListener. If neither does, the previous listener is kept.
        if(!attachActionListener(frame))
            attachActionListener(formHandler);
    }

    /// <summary>
    /// Uses the given object as the action listener if it is one.
    /// </summary>
    private final boolean attachActionListener(Object obj)
    {
        if(obj instanceof ActionListener)
        {
            actionListener = (ActionListener) obj;
            return true;
        }
        return false;
    }

    public static boolean isSameCheck(String checkString, int checkStringIndex)
    {
        long cTime = System.currentTimeMillis();
        // This acts as a repeat filter shared by all panels, since the fields are static: it
        // returns true when the same text and index were seen less than 2000 ms ago. A null text
        // always returns true and does not update the stored state.
        if(checkString != null && (!checkString.equals(lastCheckText) || checkStringIndex != lastCheckIndex || (lastCheckTime) < cTime - 2000L))
        {
            lastCheckText = checkString;
            lastCheckTime = cTime;
            lastCheckIndex = checkStringIndex;
            // New or expired input is recorded and reported as not being a repeat; only a call
            // within 2000 ms with equal text and index returns true.
            return false;
        }
        return true;
    }

    public static void clearCheckText()
    {
        // Clearing only the text makes the next non-empty check count as new, whatever the stored
        // index and time are.
        lastCheckText = "";
    }

    /**
     * Replaces all occurrences of <code>target</code> in <code>text</code> with <code>replacement</code>.
     * The text is returned unchanged if <code>replacement</code> contains <code>target</code>.
     * @param text the text to process
     * @param target the text which will be replaced
     * @param replacement the text which substitutes the original text
     * @return the resulting text
     */
    public static String replaceAll(String text, String target, String replacement)
    {
        // This check prevents an endless loop, because each pass searches again from the start of
        // the text. It also means an empty target is never replaced, since every string contains
        // the empty string.
        if(replacement.indexOf(target) != -1)
            return text;
        int count = 0;
        int index;
        // Each pass rescans the whole text, e.g. ("a-b-c", "-", "+") takes two passes and gives
        // "a+b+c".
        while((index = text.indexOf(target)) != -1)
        {
            String left = "";
            String right = "";
            if(index != 0)
                left = text.substring(0, index);
            if(index != text.length() - 1)
                right = text.substring(index + target.length());
            text = left + replacement + right;
        }
        return text;
    }

    /**
     *  Replaces occurrences of <code>target</code> in <code>text</code> with <code>replacement</code>,
     *  continuing each search behind the previously inserted replacement.
     *  The text is returned unchanged if <code>replacement</code> contains <code>target</code>.
     *  @param text the text to process
     *  @param target the text to be replaced
     *  @param replacement the text which substitutes the old text
     *  @return Result String
     */
    public static String replaceAllReverse(String text, String target, String replacement)
    {
        if(replacement.indexOf(target) != -1)
            return text;
        // Starting at minus the replacement length makes the first search begin at 0; every later
        // search starts just after the replacement inserted before it.
        int index = -replacement.length();
        // For ("a-b-c", "-", "+"), the searches start at 0 and then at 2, giving "a+b+c".
        while((index = text.indexOf(target, index + replacement.length())) != -1)
        {
            String left = "";
            String right = "";
            if(index != 0)
                left = text.substring(0, index);
            if(index != text.length() - 1)
                right = text.substring(index + target.length());
            text = left + replacement + right;
        }
        return text;
    }

    public static String unwrapText(String text)
    {
        return TextUtils.escape(text);
    }

    public static String wrapText(String text)
    {
        return TextUtils.unescape(text);
    }


    public static boolean isEscaped(String line, int index)
    {
        // Position 0 and positions outside the line are never escaped.
        if(index <= 0 || index >= line.length())
            return false;
        if(line.charAt(index - 1) != '\\')
            return false;
        // The recursion counts the backslashes in front of the index. An odd run escapes the
        // character and an even run does not: one backslash before ',' escapes it, two do not.
        return !isEscaped(line, index - 1);
    }

    /**
     * <p> Splits the text into two parts at the first occurrence of the delimiter.</p>
     *
     * @param text text which is supposed to be separated
     * @param delimiter the character which splits
     * @param keepDelimiter whether delimiters escaped with a backslash are skipped
     * @return string array with two items, the second one is null if no delimiter was found
     */
    public static String[] splitOnChar(String text, char delimiter, boolean keepDelimiter)
    {
        return splitOnCharInto(text, delimiter, keepDelimiter, new String[2]);
    }

    /**
     * The caller's array is filled in place and returned; it needs at least two slots, and slot 1
     * is null when no delimiter is found.
     */
    public static String[] splitOnCharInto(String text, char delimiter, boolean keepDelimiter, String[] result)
    {
        int index = -1;
        // With keepDelimiter set, occurrences preceded by an odd run of backslashes are skipped.
        // When no occurrence is left, the index becomes -1, which isEscaped treats as unescaped,
        // and that ends the loop.
        do
            index = text.indexOf(delimiter, index + 1);
        while(keepDelimiter && isEscaped(text, index));
        if(index < 0)
        {
            result[0] = text;
            result[1] = null;
        }
        else
        {
            result[0] = text.substring(0, index);
            result[1] = text.substring(index + 1);
        }
        return result;
    }


    /// <summary>Vrátí "kód" (třetí znak), pokud je druhý znak '_', jinak '_'.</summary>
    private final char codeAt(String tag)
    {
        // Tags shorter than three characters, or without '_' as their second character, all map to
        // '_', so every tag check below treats them as the default case.
        return (tag.length() < 3 || tag.charAt(1) != '_') ? '_' : tag.charAt(2);
    }

    public boolean isBlockCode(String tag)
    {
        switch (codeAt(tag))
        {
            case 'c':
            case 'b': return true;
            default : return false;
        }
    }

    public boolean isPCode(String tag)
    {
        switch (codeAt(tag))
        {
            case 'p': return true;
            default : return false;
        }
    }

    public boolean isRCode(String tag)
    {
        switch (codeAt(tag))
        {
            case 'r': return true;
            default : return false;
        }
    }

    public boolean needsPrefix(String tag, boolean caseSensitive)
    {
        switch (codeAt(tag))
        {
            case 'r':
            case 'b':
            case 'h': return caseSensitive;
            case 'n': return false;
            default : return true;
        }
    }

    public static String prefixOf(String text)
    {
        // The prefix is the first two characters of the text; texts of one character or without
        // the leading marker give "".
        if(text.startsWith(StringTable.get(3555)) && text.length() >= 2)
            return text.substring(0, 2);
        return "";
    }

    public static String[] splitTitle(String text)
    {
        return splitTitleWithOptions(text, false);
    }

    /**
     *  Strips the leading prefix (one character, or three when the second character is '_')
     *  unless {@link ChatApplet#isUnprefixed} accepts the text, then splits it at the first
     *  title separator character.
     *  If no separator is found, the first value is a default text and the second holds the whole text.
     *  If <code>extended</code> is set, the second part is split again at the first unescaped '|'
     *  and a three item array is returned.
     *
     * @return Result with the two or three split values.
     */
    public static String[] splitTitleWithOptions(String text, boolean extended)
    {
        if(!ChatApplet.isUnprefixed(text))
        {
            int index = 1;
            if(text.length() >= 3 && text.charAt(1) == '_')
                index = 3;
            // The leading prefix is removed from texts that isUnprefixed rejects: one character,
            // or three when the second character is '_', so "x_ytext" becomes "text".
            text = text.substring(index);
        }
        String[] result = splitOnChar(text, '\u657a', false);
        // When there is no separator, the whole text moves to slot 1 and slot 0 gets a default, so
        // the array still has only two entries even when extended is requested.
        if(result[1] == null)
        {
            result[1] = result[0];
            result[0] = StringTable.get(-29668);
        }
        else if(extended)
        {
            String[] temp = splitOnChar(result[1], '|', true);
            String[] tmpResult = new String[3];
            tmpResult[0] = result[0];
            // When the second part has no unescaped '|', slot 2 of the three-item result stays
            // null.
            if(temp[1] == null)
                tmpResult[1] = result[1];
            else
            {
                tmpResult[1] = temp[0];
                tmpResult[2] = temp[1];
            }
            result = tmpResult;
        }

        return result;
    }

    public static String extractBetween(String text, String delim)
    {
        int start = text.indexOf(delim);
        if(start >= 0)
        {
            start += delim.length();
            int end = text.indexOf(delim, start);
            // Requiring end > start means that two adjacent delimiters, or a missing closing
            // delimiter, both yield null.
            if(end > start)
            {
                String value = text.substring(start, end);
                if(value.startsWith(StringTable.get(19760)) && value.endsWith(StringTable.get(19151)))
                {
                    String arr[] = splitOnChar(value, '|', true);
                    String joined;
                    if(arr[1] == null)
                        joined = arr[0];
                    else
                        joined = arr[0] + '\u657a' + arr[1];
                    // One leading and two trailing characters are stripped before the title split.
                    // For a joined value of "[abc]]" this leaves "abc".
                    value = splitTitle(joined.substring(1, joined.length() - 2))[0];
                }
                return wrapText(value);
            }
        }
        return null;
    }

    /**
     * Inserts <code>text</code> into <code>line</code> at position <code>index</code>.
     * @param line the text to insert into
     * @param text the text to be inserted
     * @param index position at which <code>text</code> is inserted
     */

    public static String insertAt(String line, String text, int index)
    {
        // The index must lie between 0 and line.length(); anything else makes substring throw.
        return line.substring(0, index) + text + line.substring(index);
    }

    public static int countBreaks(String content)
    {
        int result = 0;
        int i = content.length() - 1;
        int sequentialCharCount = 0;
        // This scans backwards and counts a break at every '#' or newline, and at every 21st
        // character in a run without one. For example, 45 plain characters give 2 breaks, so 52 is
        // returned. The constant 50 is always added, so an empty text gives 50.
        for(; i >= 0; i--)
        {
            char c = content.charAt(i);
            if(c == '#' ||
                c == '\n' ||
                ++sequentialCharCount > 20)
            {
                sequentialCharCount = 0;
                result++;
            }
        }

        return result + 50;
    }

    public static int estimateHeight(String content)
    {
        char c;
        int result = 0, multiplier = 0, runLength = 0;
        int charWidth = 32;

        // This scans backwards; a run of ordinary characters is counted once, when the separator
        // in front of it is reached. A run at the very start of the text has no separator in front
        // of it and is not counted.
        for(int i = content.length() - 1; i >= 0; i--)
        {
            c = content.charAt(i);
            if(c != '_' &&
                c != '"' &&
                c != '\u00a7' &&
                c != '\u00b0' &&
                c != ' ' &&
                c != '#' &&
                c != '\n'
            )
                runLength++;
            else if(runLength != 0 || c == ' ')
            {
                multiplier++;
                runLength = 0;

                if(c == '#')
                    result++;
                result++;
            }
        }

        // For example, "ab cd" counts one run, so the result is (int)(1 * 1.2) + 50 + 1/4 = 51.
        return (int) (result * 1.2f) + 50 + multiplier / 4;
    }

    public void setLineHeight(int lineHeight)
    {
        animationSteps = lineHeight;
    }

    public int getLineHeight()
    {
        return animationSteps;
    }

    private final String frameTitle()
    {
        Component comp = this;
        // The method climbs the parent chain to the nearest Frame. Only when none is an ancestor
        // does it fall back to getParentFrame and then to a fixed default title.
        do
        {
            if(comp instanceof Frame)
                return ((Frame) comp).getTitle();
            comp = comp.getParent();
        }
        while(comp != null);
        Frame topFrame = getParentFrame();
        return topFrame == null ? StringTable.get(17881) : topFrame.getTitle();
    }

    public synchronized String describeTitle(boolean simplified)
    {
        String title = replaceAll(canvas.getViewName(), StringTable.get(20008), StringTable.get(3361));

        if(simplified)
            return frameTitle() + title;
        else if(title.length() > maxCacheSize)
            title = StringTable.get(-29462) + title.substring(title.length() - maxCacheSize);

        return StringTable.get(-29449) + frameTitle() + StringTable.get(30830) + title;
    }

  /**
   * Returns the text of the current line range, keeping at most
   * maxCacheSize characters from its end.
   */
  public synchronized String visibleText() {
    StringBuffer results = new StringBuffer(4000);
    // Reads rows from lineNumber up to but not including columnNumber; an empty range yields an
    // empty string before replacement.
    for (int i = lineNumber; i < this.columnNumber; i++) {
      results.append(canvas.getViewText(i));
    }
    String text = replaceAll(results.toString(),
            StringTable.get(20008),
            StringTable.get(3361));
    // Only the end of the text is kept; the prefix is added on top, so the result can exceed
    // maxCacheSize by the prefix length.
    if (text.length() > maxCacheSize) {
      text = StringTable.get(-29462) + text.substring(text.length() - maxCacheSize);
    }
    return text;
  }

  public synchronized String[] chunkText() {
    String text = replaceAll(canvas.getViewName(),
            StringTable.get(20008),
            StringTable.get(3361));
    // One slot per full maxCacheSize block plus one; e.g. 45000 characters with a limit of 20000
    // gives 3 segments.
    String[] segments = new String[text.length() / maxCacheSize + 1];
    // Filled from the last slot backwards, so each slot takes the trailing maxCacheSize characters
    // of what remains and the first slot gets the shorter leftover.
    for (int i = segments.length - 1; i >= 0; i--) {
      if (text.length() > maxCacheSize) {
        // Every segment cut at the limit gets the same prefix as visibleText, so such a segment is
        // longer than maxCacheSize.
        segments[i] = StringTable.get(-29462) + text.substring(text.length() - maxCacheSize);
        text = text.substring(0, text.length() - maxCacheSize);
      } else {
        segments[i] = text;
        text = "";
      }
    }
    return segments;
  }

  public void reset() {
    history.removeAllElements();
    canvas.resetViews();
    dataModel.setPosition(0);
    activeSegment = null;
  }


  /**
   * Cuts the text so that it fits maxWidth, appending the truncation string
   */
  public static String truncateTextWith(String text, int maxWidth, Font font,
                                        String truncationString, FontMetrics fm) {
    String visibleString;
    if (fm.stringWidth(text) <= maxWidth) {
      visibleString = text;
    } else {
      // The truncation string's width is counted first, so characters are added only while the
      // running total stays below maxWidth.
      int width = fm.stringWidth(truncationString);
      int i2 = 0;
      // The loop adds the character that crosses maxWidth, so the result can be one character
      // wider than the limit.
      while (width < maxWidth &&
              i2 < text.length()) {
        width += fm.charWidth(text.charAt(i2));
        i2++;
      }
      visibleString = text.substring(0, i2) +
              truncationString;
    }
    return visibleString;
  }


  /**
   * Forwards focus requests to the canvas
   */
  @Override
  public void requestFocus() {
    this.canvas.requestFocus();
  }


  public void clearSelection() {
    if (this.canvas != null) {
      currentHits.removeAllElements();
      mouseX = -1;
      mouseY = -1;
      this.canvas.dirtyRows.clear();
      this.canvas.clickTarget.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      this.canvas.repaint();
    }
  }


  public boolean hasPageImage() {
    return this.anchor != null;
  }

  public boolean loadImages() {
    if (baseUrl != null) {
      this.anchor = this.app.loadImage(
              StringTable.get(1740) + baseUrl);
      this.anchorSelection = this.app.loadImage(
              StringTable.get(1740) + caption3);
      if (this.anchor != null && this.anchorSelection != null) {
        ImageObserver observer =
                (ImageObserver) null;
        int width = this.anchor.getWidth(observer) +
                this.anchorSelection.getWidth(observer);
        // Width from a null observer can be -1 while loading; only a sum of -1234 is treated as
        // failure.
        return -1234 != width;
      }
    }

    return false;
  }

  public void load() {
    // Runs once until resetState clears dirty2, and only with an image name set.
    if (!this.dirty2 && baseUrl != null) {

      dirty2 = true;
      this.dirty = true;
      this.startFade(this.highlightColor, false);
      this.canvas.repaint();
    }
  }

  public void collectHotRects(java.util.Vector vector, int[] ints) {
    if (dirty2 && clipBounds != null) {
      // The id goes into ints at the index the rectangle will take in vector, keeping the two
      // aligned; ints must be longer than vector.
      ints[vector.size()] =
              mode2 & 0xFFFF;
      vector.addElement(clipBounds);
    }
  }

  public void resetState() {
    this.dirty2 = false;
    this.baseUrl = null;
    this.caption3 = null;
    this.anchor = null;
    this.anchorSelection = null;
    this.mode2 = -1;
    this.altText = null;
    this.mode = 0;
    this.dirty = true;
    if (canvas != null) {
      this.canvas.repaint();
    }
  }

  public void initialize(String bgUrl, String imageURL,
                         String caption, String caption2,
                         int width, int height, int bounds,
                         int y, int lifetime, int cacheTime,
                         String selectedText, String altText,
                         Color bgColor, Color textColor,
                         int pageWidth, int offsetX, int offsetY) {

    // Only the first call after resetState takes effect; later calls are ignored until baseUrl is
    // cleared again.
    if (this.baseUrl == null) {
      // Brightness below 200 counts as a dark background and picks the first image, caption and
      // text colour of each pair plus a white highlight.
      boolean useAltImage =
              TextUtil.brightness(this.background) < 200;

      this.baseUrl = useAltImage ? bgUrl : imageURL;
      this.caption3 = useAltImage ? caption : caption2;
      this.highlightColor = useAltImage ? Color.white : Color.black;
      this.selectedText = selectedText;
      this.textStyle = 0;
      this.dragging = false;
      this.focused = false;
      // The int parameters width, height, bounds and y fill the rectangle's x, y, width and height
      // in that order.
      this.bounds = new java.awt.Rectangle(width, height,
              bounds, y);

      this.mode2 = this.canvas.acquireRef();

      // Lifetime and cacheTime are in seconds; e.g. lifetime 10 and cacheTime 5 give expireTime
      // now+10000 ms and fadeTime now+15750 ms.
      this.expireTime =
              System.currentTimeMillis() +
                      lifetime * 1000;
      this.fadeTime =
              this.expireTime + 750 +
                      cacheTime * 1000;

      this.altText = altText;
      this.textColor2 = useAltImage ? bgColor : textColor;
      this.pageWidth = pageWidth;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      // Mode 1 only when altText is non-empty.
      this.mode = (altText != null &&
              altText.length() != 0) ? 1 : 0;

      this.app.queueFactoryEvent(this);
    }
  }

  public Color resolveColor(ImageHolder image, int idx) {
    return applyColor2(null, image, idx);
  }

  public String getText2() {
    return pendingKey == null ? StringTable.get(453) : pendingKey;
  }

  public void setColors(Color borderColor, Color bgColor) {
    this.borderColor = borderColor;
    this.setBackgroundColor(bgColor);
    colorMode = 9;
  }

  /**
   * Sets the background image, its name and the colour mode (a negative mode
   * keeps the current one). In modes 9 and 10 a six-character colour code at
   * the end of the name becomes the border colour, which is then returned.
   */
  public Color applyColor2(String url, ImageHolder image, int idx) {
    Color fontColor = null;
    if (idx < 0) {
      idx = this.colorMode;
    }
    this.image = image;
    this.pendingKey = url;
    this.colorMode = idx;
    this.cursorPos = 0;
    this.cursorScale = 1;
    // Only the low four bits select the mode, so higher bits in idx do not stop 9 or 10 from
    // matching.
    if ((this.colorMode & 0xF) == 9 ||
            (this.colorMode & 0xF) == 10) {
      if (url != null) {
        url = url.toLowerCase();
        if (url.endsWith(StringTable.get(453))) {
          url = url.substring(0, url.length() - 1);
        }
        if (url.endsWith(StringTable.get(5530)) ||
                url.endsWith(StringTable.get(6412)) ||
                url.endsWith(StringTable.get(6417)) ||
                url.endsWith(StringTable.get(6433))) {
          // The four matched suffixes are stripped as four characters each, so the six-character
          // colour code is read before them.
          url = url.substring(0, url.length() - 4);
        }
        // Names shorter than six characters leave the border colour as it was; a code that fails
        // to parse sets it to null and returns null.
        if (url.length() >= 6) {
          String hexColor = url.substring(url.length() - 6);
          this.borderColor = ChatApplet.parseColor(hexColor);
          if (this.borderColor != null) {
            fontColor = this.borderColor;
          }
        }
      }
    }
    this.dirty = true;
    canvas.repaint();
    return fontColor;
  }

  public void componentHidden(ComponentEvent componentEvent) {
  }

  public void componentMoved(ComponentEvent componentEvent) {
  }

  public void componentShown(ComponentEvent componentEvent) {
    ChatApplet.RepaintQueue.SHORT_PERIOD.schedule(canvas);
  }

  public void mouseExited(MouseEvent event) {
    setHovered(false);
    clearSelection();
    if (this.caption != null) {
      this.app.propertyListener.fire(this.caption);
    }
    if (this.currentHits != null) {
      updateHoverState(false);
    }
  }


  /**
   * Once the canvas exists, moves and resizes this component, sizes the
   * canvas to match and fires a property change with the old and new bounds.
   *
   * @param r the new bounding rectangle for this component
   */
  @Override
  public void setBounds(java.awt.Rectangle r) {
    // Before the canvas exists the call does nothing at all, not even the move of this panel.
    if (canvas != null) {
      java.awt.Rectangle oldBounds = getBounds();
      super.setBounds(r);
      // The canvas gets the new size at origin 0,0 inside this panel.
      this.canvas.setBounds(new java.awt.Rectangle(r.getSize()));
      changeSupport.firePropertyChange(StringTable.get(3847), oldBounds, r);
    }
  }

  public void mouseClicked(MouseEvent event) {
    if (this.cursorEnabled &&
            cursorName != null &&
            this.app != null) {
      app.openUrl(cursorName,
              StringTable.get(-29469),
              getParentFrame());
    }
  }

  public void mousePressed(MouseEvent event) {
    refreshPending = true;
    padLeft = event.getX();
    padRight = event.getY();
    clickHit = false;
    int idx = event.getModifiers();
    boolean isShiftPressed =
            (idx &
                    InputEvent.SHIFT_MASK) != 0;
    boolean isAltPressed =
            (idx &
                    InputEvent.ALT_MASK) != 0;
    boolean isCtrlPressed =
            (idx &
                    InputEvent.CTRL_MASK) != 0;
    boolean isLeftButton =
            (idx &
                    InputEvent.BUTTON1_MASK) != 0;
    // Alt or Shift with the left button sends a command instead of passing the click to the
    // canvas; Alt takes priority over a double click.
    if ((isAltPressed || isShiftPressed) &&
            isLeftButton == true) {
      if (this.app != null) {
        String s = StringTable.get(30817);
        if (isAltPressed) {
          s = StringTable.get(31229);
        } else if (event.getClickCount() >= 2) {
          s = StringTable.get(31290);
        }
        ChatApplet.dispatchCommand(app, null,
                null, this, s, false, isAltPressed, isShiftPressed,
                isCtrlPressed, getDocumentPath());
      }
    } else {
      int x = event.getX();
      // Press and release add the view offset to y, giving canvas coordinates.
      int y = event.getY() +
              this.canvas.getViewMode();
      altClick = isLeftButton;
      this.canvas.repaint();
      if (!this.canvas.dispatchInput(x, y, isLeftButton,
              isShiftPressed, isCtrlPressed,
              isAltPressed, true)) {
        // A press the canvas does not consume marks a possible background click, which
        // mouseReleased acts on.
        this.clickHit = true;
      }
    }
  }

  public void mouseReleased(MouseEvent event) {
    this.refreshPending = false;
    busy = false;
    armed = false;
    int j = event.getX();
    int k = event.getY() +
            this.canvas.getViewMode();
    int i = event.getModifiers();
    boolean isLeftButton =
            ((i &
                    InputEvent.BUTTON1_MASK) != 0);
    boolean isShiftPressed =
            ((i &
                    InputEvent.SHIFT_MASK) != 0);
    boolean isCtrlPressed =
            ((i &
                    InputEvent.CTRL_MASK) != 0);
    boolean isAltPressed =
            ((i &
                    InputEvent.ALT_MASK) != 0);
    // Release recomputes clickHit on its own, so a consumed press followed by an unconsumed
    // release still counts.
    this.clickHit = !this.canvas.dispatchInput(j, k, isLeftButton,
            isShiftPressed, isCtrlPressed, isAltPressed,
            false);
    this.canvas.repaint();
    if (clickHit) {
      if (altClick) {
        canvas.requestFocus();
      } else if (formHandler != null) {
        formHandler.activate();
      } else if (this.frame != null &&
              this.app != null) {
        this.app.bringFrameToFront((Component) this.frame);
      }
      // Cleared after use so a second release does not act again.
      this.clickHit = false;
    }
  }

  public void mouseDragged(MouseEvent event) {
    clickHit = false;
    if (armed) {
      // While armed, dragging scrolls by the vertical distance since the last event; padRight
      // holds the previous y.
      this.scrollBy(this.padRight - event.getY());
    }
    padLeft = event.getX();
    padRight = event.getY();
    updateHover(event);
  }

  private final void updateHover(MouseEvent e) {
    mouseX = e.getX();
    mouseY = e.getY();
    updateHoverState(false);
  }

  public void refreshHover() {
    updateHoverState(true);
  }

  private final void updateHoverState(boolean force) {
    Set hitIds = new HashSet();
    int hoveredId = 0;
    int cursorId = 0;
    Rectangle hoveredRect = null;
    try {
      // The index table may be shorter than the hit list; the catch ends the scan early instead of
      // failing.
      for (int idx = 0; idx < currentHits.size(); idx++) {
        Rectangle rect = (Rectangle) currentHits.elementAt(idx);
        if (rect.inside(this.mouseX, this.mouseY)) {
          int id = currentHitIndex[idx];
          boolean select = false;
          int mode = -1;
          if (rect instanceof Hotspot) {
            Hotspot hotspot = (Hotspot) rect;
            select = (hotspot.getTarget() != null &&
                    hotspot.getTarget().endsWith(StringTable.get(-29479)));
            // A hotspot whose target ends with the marker string clears every earlier hit and uses
            // cursor 0; hits found after it still count.
            if (select) {
              mode = 0;
            } else {
              mode = hotspot.getCursor();
            }
          }
          if (mode != -1) {
            cursorId = mode;
          } else {
            // Plain rectangles and hotspots without a cursor get cursor 12.
            cursorId = 12;
          }

          if (select) {
            hitIds.clear();
            hoveredRect = null;
            hoveredId = 0;
          } else {
            hitIds.add(new Integer(id));
            hoveredRect = rect;
            hoveredId = id;
          }
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
    }

    // Status and cursor change only when the hovered id set differs from the one stored on the
    // canvas.
    boolean updated = canvas != null && !sameSet(canvas.dirtyRows, hitIds);

    // Fire status text event if the currently hovered hotspot has changed
    // or if nothing is hovered but there is still status text to dismiss
    if (updated || (hitIds.isEmpty() && encodingName != null)) {

      // Dismiss the previous hotspot's status text
      if (encodingName != null) {
        app.propertyListener.fire(this.encodingName);
        encodingName = null;
      }

      if (!hitIds.isEmpty() && hoveredRect instanceof Hotspot) {

        Hotspot hotspot = (Hotspot) hoveredRect;
        if (hotspot.isActive()) {

          String target = this.extractTarget(hotspot.getTarget());
          if (target != null) {

            // The key joins target, panel hash and hotspot id so the same status text can be
            // dismissed later by firing this key.
            this.encodingName = target + '|' + hashCode() + '|' + hoveredId;

            Rectangle hotRect = unionRect(hoveredRect, hoveredId);

            LayoutContainer container
                    = dataSource != null ? dataSource :
                    (frame instanceof LayoutContainer ? (LayoutContainer) frame : null);

            if (container != null) {
              int rowId = hotspot.getRowId();
              int cellId = 0;
              if (rowId >= 0) {
                this.canvas.layout.markCell(rowId, 2);
              }
              this.app.propertyListener.fire(target, encodingName, this, container, hotRect, getStyleName());
            }
          }
        }
      }
    }

    if (updated || force) {
      try {
        this.canvas.clickTarget.setCursor(Cursor.getPredefinedCursor(cursorId));
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The stored ref counts as affected if it was hovered before or is hovered now, which marks
      // the panel dirty.
      if (isSelected(this.mode2) ||
              hoveredId == this.mode2) {
        this.dirty = true;
      }
      // The new set replaces the old only after the comparison above, so the next call compares
      // against it.
      this.canvas.dirtyRows = hitIds;
      this.canvas.repaint();
    }
  }

  private final boolean isSelected(int id) {
    return this.canvas.dirtyRows.contains(id);
  }

  private final boolean sameSet(Set a, Set b) {
    return a.size() == b.size() && a.containsAll(b);
  }

  private final Rectangle unionRect(Rectangle hoveredRect, int hoveredId) {
    Rectangle hotRect = new Rectangle(hoveredRect);
    try {
      for (int idx = currentHits.size() - 1; idx >= 0; idx--) {
        Rectangle cell = (Rectangle) currentHits.elementAt(idx);
        // Adds every cell with the same id lying in the same row band, so a hotspot wrapped over
        // several cells yields one rectangle.
        if (currentHitIndex[idx] == hoveredId && overlapsRows(hotRect, cell)) {
          hotRect.add(cell);
        }
      }
    } catch (Exception e) {
    }
    hotRect = toScreenRect(hotRect);
    return hotRect;
  }

  // same row, or one rectangle spans the other vertically
  private final boolean overlapsRows(Rectangle rect, Rectangle cell) {
    // Equal rows, or one cell strictly containing the other vertically; partly overlapping cells
    // do not count.
    return rect.y == cell.y && rect.height == cell.height ||
            rect.y < cell.y && (rect.y + rect.height) > (cell.y + cell.height) ||
            rect.y > cell.y && (rect.y + rect.height) < (cell.y + cell.height);
  }

  private final String extractTarget(String rawTarget) {
    String target = null;
    if (rawTarget != null) {
      String[] tokens = splitTitleWithOptions(rawTarget, true);
      // The target comes from the second token, else the third; fewer than two tokens gives null.
      if (tokens != null && tokens.length >= 2) {
        target = this.parseTarget(tokens[1]);
        if (target == null && tokens.length >= 3) {
          target = this.parseTarget(tokens[2]);
        }
      }
    }
    return target;
  }

  private final String parseTarget(String rawTarget) {

    if (rawTarget != null &&
            rawTarget.startsWith(StringTable.get(10322))) {
      // The substring offsets 3, 4 and 6 are the prefix lengths this code assumes; a different
      // prefix length cuts the target wrongly.
      return wrapText(rawTarget.substring(3));
    } else if (rawTarget != null &&
            rawTarget.startsWith(StringTable.get(30572))) {
      String target = rawTarget.substring(4);
      // For the second form, anything from the first colon on is dropped.
      int idx = target.indexOf(':');
      if (idx > -1) {
        target = target.substring(0, idx);
      }
      return wrapText(target);
    } else if (rawTarget != null &&
            rawTarget.startsWith(StringTable.get(-29486))) {
      return wrapText(rawTarget.substring(6));
    }

    return null;
  }

  private final Rectangle toScreenRect(Rectangle hotRect) {
    Rectangle screen = this.getBounds();
    Rectangle rect = new Rectangle();
    rect.x = (hotRect.x + screen.x);
    rect.y = (hotRect.y + screen.y);
    rect.width = (hotRect.width);
    rect.height = (hotRect.height);
    return rect;
  }

  public void mouseMoved(MouseEvent event) {
    updateHover(event);
    if (this.caption != null) {
      this.app.propertyListener.fire(
              null, this.caption, this, null, null, null);
    }
  }

  public void keyTyped(KeyEvent event) {
    dispatchKey(event);
  }

  public void keyReleased(KeyEvent event) {
    dispatchKey(event);
    this.canvas.layout.scrollToCaret();
  }

  public void keyPressed(KeyEvent event) {
    // Keys taken by a focused input field do not scroll.
    if (!dispatchKey(event)) {
      int i = this.canvas.getViewMode();
      int j = dataModel.getPageSize();
      int k = dataModel.getTotalSize();
      switch (event.getKeyCode()) {
        case 33:
          i -= j;
          autoScroll = false;
          break;
        case 38:
          // Arrow keys move 18 units per press; page keys move one page.
          i -= 18;
          autoScroll = false;
          break;
        case 40:
          i += 18;
          autoScroll = false;
          break;
        case 34:
          i += j;
          autoScroll = false;
          break;
        default:
          break;
      }
      if (i < 0)
        i = 0;
      // Clamp to 0 first, then to the last full page; when total is less than page size the
      // position becomes negative.
      if (i > k - j)
        i = k - j;
      dataModel.setPosition(i);
      canvas.setViewMode(i);
      // Reaching the last page turns auto-follow back on.
      if (i == k - j) {
        setActive(true);
      } else {
        setActive(false);
      }
      canvas.repaint();
    }
  }

  private final boolean dispatchKey(KeyEvent event) {
    handleTab(event);
    if (caretPos >= 0) {
      Widget field = canvas.getTuItem(caretPos);
      if (field != null) {
        switch (event.getID()) {
          case KeyEvent.KEY_TYPED:
            field.keyTyped(event);
            break;
          case KeyEvent.KEY_PRESSED:
            field.keyPressed(event);
            break;
          case KeyEvent.KEY_RELEASED:
            field.keyReleased(event);
            break;
          default:
            return false;
        }
        return true;
      }
    }
    return false;
  }

  private final void handleTab(KeyEvent event) {
    if (event.getID() == KeyEvent.KEY_PRESSED
            && event.getKeyCode() == KeyEvent.VK_TAB
            && !event.isAltDown()
            && !event.isControlDown()) {
      // Tab without Alt or Ctrl suspends the view on Shift+Tab and resumes it on plain Tab.
      canvas.setViewSuspended(event.isShiftDown());
    }
  }


  public void componentResized(ComponentEvent componentEvent) {
    updateScroll();
    this.canvas.repaint();
  }

  public void updateScroll() {
    int i = dataModel.getTotalSize();
    int j = dataModel.getPageSize();
    int k = dataModel.getPosition();
    int l = canvas.getCurrentY();
    int i1 = this.getSize().height;
    int j1 = 0;
    // Scroll offset is the model position scaled into the canvas range; when total equals page
    // size the ratio has no denominator, so the offset stays 0.
    if (i != j)
      j1 = k * (l - i1) / (i - j);
    // While active (pinned to the end), the computed offset is replaced by the bottom of the
    // content, clamped to 0 when the content is shorter than the panel.
    if (active) {
      j1 = l - i1;
      if (j1 < 0)
        j1 = 0;
    }
    canvas.setViewMode(j1);
    dataModel.setExtent(j1, i1, 0, l);
    dataModel.applyPosition(dataModel.getPageSize());
    // Becomes active again when the view sits exactly at the bottom or the content fits inside the
    // panel height.
    if (j1 == l - i1 || i1 > l) {
      setActive(true);
    } else {
      setActive(false);
    }
  }

  public void adjustmentValueChanged(
          AdjustmentEvent adjustmentEvent) {
    // Flag set here is not cleared in this method.
    adjusting = true;
    this.scrollTo(dataModel.getPosition());
  }

  public void scrollBy(int i) {
    if (i != 0) {
      scrollTo(canvas.getViewMode() + i);
    }
  }

  public void refreshLines() {
    Enumeration enum2 = canvas.cache.elements();
    while (enum2.hasMoreElements()) {
      DocumentCanvas.LineLayout lineLayout =
              (DocumentCanvas.LineLayout)
                      enum2.nextElement();
      // Large scroll value puts every cached line at its end before the offset is set to its full
      // height.
      lineLayout.setScrollPosition(1000000000);
      lineLayout.textOffset = lineLayout.totalHeight();
    }
    this.canvas.repaint();
  }

  public void scrollTo(int i) {
    autoScroll = false;
    canvas.setViewMode(i);
    if (i >= dataModel.getTotalSize() -
            dataModel.getPageSize())
      setActive(true);
    else
      setActive(false);
    this.canvas.repaint();
  }

  public void markDisposed() {
    this.disposed = true;
  }

  public void setFontWidth(int i) {
    bottomMargin = i;
    canvas.markLayoutPending();
  }

  public void setFontHeight(int i) {
    fontHeight = i;
    canvas.markLayoutPending();
  }

  public static Object[] cachedMetrics(Font font) {
    Object[] aobj = (Object[]) colorCache2.get(font);
    // Entries are made once per font and never evicted; the default font's metrics are fetched but
    // not stored.
    if (aobj == null) {
      FontMetrics fontmetrics = toolkit.getFontMetrics(defaultFont);
      FontMetrics fontmetrics1 =
              toolkit.getFontMetrics(font);
      int i = fontmetrics1.getHeight();
      int j = fontmetrics1.getDescent();
      // Layout of each entry: index 0 the metrics, 1 the line height, 2 the descent.
      aobj = new Object[3];
      aobj[0] = fontmetrics1;
      aobj[1] = new Integer(i);
      aobj[2] = new Integer(j);
      colorCache2.put(font, aobj);
    }
    return aobj;
  }

  public static FontMetrics getFontMetrics2(Font font) {
    return (FontMetrics) cachedMetrics(font)[0];
  }

  public static int stringWidth2(String s, Font font) {
    return ((FontMetrics) cachedMetrics(font)[0]).stringWidth(s);
  }

  public static String truncateText(String s, int i, Font font, String s1) {
    return truncateTextWith(s, i, font, s1,
            (FontMetrics) cachedMetrics(font)[0]);
  }

  /**
   * Splits the text into lines of at most maxWidth; beyond maxLines the
   * rest is dropped and the last kept line is truncated.
   */
  public static String[] truncateLines(String text, int maxWidth, Font font,
                                       FontMetrics fm, int maxLines, String truncationString) {
    String[] lines = wrapText(text, maxWidth, fm);
    // When the text fits in maxLines, the lines from wrapText are returned unchanged.
    if (lines.length > maxLines) {
      String[] kept = new String[maxLines];
      for (int i = 0; i < maxLines; i++) {
        kept[i] = lines[i];
        if (i == maxLines - 1) {
          // Only the last kept line is truncated, with 5 pixels less room than maxWidth.
          kept[i] = truncateText(kept[i], maxWidth - 5, font, truncationString);
        }
      }
      lines = kept;
    }
    return lines;
  }

	private static class NameTable {
		final String[] names;
		final Hashtable attributes;

		public NameTable(final String[] names,
						 final Hashtable attributes) {
			this.names = names;
			this.attributes = attributes;
		}
	}

	public void renderMarkup(String markup, boolean showText, boolean b2) {
		if (this.canvas == null) return;
		synchronized (this.monitor) {
			this.minX = 0;
			this.caseSensitive = true;
			this.canvas.refreshAllViews();
			final int[] array = {1};
			if (this.canvas.dirty || this.canvas.getSize().width > 10) {
				if (this.searchState != null) markup = this.searchState.filter(markup);
				this.enabledFlag = true;
				markup = replaceAllReverse(replaceAll(replaceAll(replaceAll(markup, StringTable.get(-30560), StringTable.get(2270)), StringTable.get(562), StringTable.get(2270)), StringTable.get(18205), StringTable.get(2270)), "\u657a", StringTable.get(3361));
				try {
					Color curColor = this.background;
					StringBuffer buffer = new StringBuffer(20);
					String fontName = StringTable.get(1529);
					int bold = 0;
					int italic = 0;
					int n7 = this.currentSize;
					int colorOpen = 0;
					final int length = markup.length();
					Font textFont = null;
					for (int i = 0; i < length; ++i) {
						final char char1 = markup.charAt(i);
						switch (char1) {
							case ' ':
								buffer.append(' ');
								// flush once a word ends or the buffer grows long
								if (buffer.length() > 1 && buffer.charAt(buffer.length() - 2) != ' ' || buffer.length() > 10) {
									textFont = makeFont(fontName, bold, italic, n7);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
									buffer = new StringBuffer(20);
								}
								break;
							case '\\':
								if (++i < length) {
									buffer.append(markup.charAt(i));
								}
								break;
							case '_':
							case '"':
								// a doubled marker stands for the literal character
								if (i + 1 < length && char1 == markup.charAt(i + 1)) {
									++i;
									buffer.append(char1);
									break;
								}
							case '°':
							case '§':
								if (buffer.length() > 0) {
									textFont = makeFont(fontName, bold, italic, n7);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
									buffer = new StringBuffer(20);
								}
								if (char1 == '"') {
									italic = 1 - italic;
								} else if (char1 == '_') {
									bold = 1 - bold;
								} else if (char1 == '§') {
									curColor = this.background;
									fontName = StringTable.get(1529);
									n7 = this.currentSize;
									bold = 0;
									italic = 0;
									this.minX = 0;
									if (colorOpen != 0) {
										this.canvas.renderText(StringTable.get(-30557), null, this.background, array);
										colorOpen = 0;
									}
								} else if (char1 == '°') {
									if (i + 1 >= length) {
										i = length;
										break;
									}
									int closeIndex;
									// skip escaped closing markers
									for (closeIndex = markup.indexOf('°', i + 1); closeIndex >= 0 && isEscaped(markup, closeIndex); closeIndex = markup.indexOf('°', closeIndex + 1)) {
									}
									final int altCloseIndex = markup.indexOf('§', i + 1);
									boolean altDelim = false;
									if (altCloseIndex >= 0 && (altCloseIndex < closeIndex || closeIndex < 0)) {
										closeIndex = altCloseIndex;
										altDelim = true;
									}
									if (closeIndex < 0) {
										i = length;
										break;
									}
									int pos = i + 1;
									if (markup.charAt(pos) == '°') {
										curColor = this.background;
										i = pos;
										break;
									}
									int ok = 1;
									for (; pos < closeIndex && ok != 0; ++pos) {
										final char code = markup.charAt(pos);
										switch (code) {
											case '!':
												this.canvas.renderText(StringTable.get(-29663), makeFont(fontName, 0, 0, this.currentSize), this.background, array);
												break;
											case '-':
												this.canvas.renderText(null, null, curColor, array);
											case '#':
												this.canvas.renderDefault();
												break;
											case '+':
											case '%': {
												if (pos + 2 < closeIndex) {
													try {
														final boolean plus = code == '+';
														final int parsed = Integer.parseInt(markup.substring(pos + 1, pos + (plus ? 5 : 3)));
														final String numText = (plus ? StringTable.get(21376) : "") + parsed;
														pos += (plus ? 4 : 2);
														if (this.disabled && plus) {
															break;
														}
														colorOpen = (parsed == 0 ? 0 : 1);
														this.canvas.renderText(numText, null, curColor, array);
														break;
													} catch (final Exception ex) {
													}
												}
												ok = 0;
												break;
											}
											case '0':
											case '1':
											case '2':
											case '3':
											case '4':
											case '5':
											case '6':
											case '7':
											case '8':
											case '9': {
												int num = 0;
												int idx = pos;
												for (char digit = markup.charAt(idx); digit >= 48 && digit <= 57; digit = markup.charAt(idx)) {
													num = num * 10 + (digit - 48);
													++idx;
												}
												if (num >= 1 && num <= (this.disabled ? 30 : 300)) {
													n7 = num;
													pos = idx - 1;
													break;
												}
												ok = 0;
												break;
											}
											case '>': {
												int end2 = pos;
												do {
													end2 = markup.indexOf('<', end2 + 1);
												} while (isEscaped(markup, end2));
												if (end2 >= 0 && end2 < closeIndex) {
													String tagBody = markup.substring(pos + 1, end2);
													if (this.app != null) {
														String end3 = tagBody.toLowerCase();
														if (end3.equals(StringTable.get(-30554))) {
															this.canvas.releaseRef();
														} else if (!end3.startsWith(StringTable.get(-30551)) && (end3.endsWith(StringTable.get(5530)) || end3.endsWith(StringTable.get(6412)) || end3.endsWith(StringTable.get(6417)) || end3.endsWith(StringTable.get(6433)))) {
															final String[] parts = splitOnChar(tagBody, '|', false);
															String value = StringTable.get(1740);
															if (parts[0].startsWith(StringTable.get(6438)))
																value = "";
															String full = value + parts[0];
															if (parts[1] != null) {
																full = full + StringTable.get(6410) + value + parts[1];
																if (parts[1].indexOf(StringTable.get(-30549)) >= 0) {
																	this.app.preloadImage(value + parts[1], (Component) this.canvas);
																}
															}
															this.canvas.renderTextStyled(full, BrowserPanel.defaultFont, null, this.canvas.acquireRef(), array);
														} else if (!end3.endsWith(StringTable.get(-30538)) && !end3.endsWith(StringTable.get(-30534))) {
															if (end3.equals(StringTable.get(27344))) {
																this.canvas.renderText(BrowserPanel.smileIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(27352))) {
																this.canvas.renderText(BrowserPanel.sadIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(2646))) {
																this.canvas.renderText(BrowserPanel.tagHeader, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(-30493))) {
																this.canvas.renderText(BrowserPanel.grinIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(-30485))) {
																if (!this.disabled) {
																	showText = false;
																}
															} else if ((end3.startsWith(StringTable.get(-30477)) || end3.startsWith(StringTable.get(-30462))) && !this.disabled) {
																final StringTokenizer stringTokenizer = new StringTokenizer(tagBody.substring(1), StringTable.get(6410));
																try {
																	stringTokenizer.nextToken();
																	final String nextToken = stringTokenizer.nextToken();
																	final String nextToken2 = stringTokenizer.nextToken();
																	final String nextToken3 = stringTokenizer.nextToken();
																	final String nextToken4 = stringTokenizer.nextToken();
																	final int parseInt = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt2 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt3 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt4 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt5 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt6 = Integer.parseInt(stringTokenizer.nextToken());
																	final String nextToken5 = stringTokenizer.nextToken();
																	String extraName = null;
																	Color color = null;
																	Color color2 = null;
																	int int1 = 0;
																	int int2 = 0;
																	int int3 = 0;
																	if (stringTokenizer.hasMoreTokens()) {
																		extraName = stringTokenizer.nextToken();
																		color = parseColor(stringTokenizer.nextToken());
																		color2 = parseColor(stringTokenizer.nextToken());
																		int1 = Integer.parseInt(stringTokenizer.nextToken());
																		int2 = Integer.parseInt(stringTokenizer.nextToken());
																		int3 = Integer.parseInt(stringTokenizer.nextToken());
																	}
																	this.initialize(nextToken, nextToken2, nextToken3, nextToken4, parseInt, parseInt2, parseInt3, parseInt4, parseInt5, parseInt6, nextToken5, extraName, color, color2, int1, int2, int3);
																} catch (final Exception ex2) {
																	ex2.printStackTrace();
																}
															} else if (end3.startsWith(StringTable.get(-30448)) && !this.disabled) {
																String value = end3.substring(StringTable.get(-30448).length());
																final boolean selectEntry = value.startsWith(StringTable.get(2325));
																if (selectEntry) {
																	value = value.substring(1);
																}
																final NameTable entryTable = parseTokens(value, false, 1);
																String name = entryTable.names[0];
																final short entryId = this.nextFreeId();
																int ref = (name.length() > 0) ? Integer.parseInt(name) : entryId;
																this.currentShade = entryId;
																this.canvas.addEntry(ref, entryId, entryTable.attributes);
																this.canvas.renderText(TEXT_TAG, BrowserPanel.defaultFont, intToColor(ref), array);
																if (selectEntry) {
																	this.canvas.layout.setOption(ref, entryId, true);
																}
															} else if (end3.startsWith(StringTable.get(-30438))) {
																final NameTable buttonTable = parseTokens(tagBody.substring(StringTable.get(-30438).length()), false, 2);
																String name = buttonTable.names[0];
																String caption = "";
																if (buttonTable.names.length > 1) {
																	caption = this.wrapText(buttonTable.names[1]);
																}
																int ref = (name.length() > 0) ? Integer.parseInt(name) : nextFreeId();
																this.canvas.addButton(ref, caption, n7, buttonTable.attributes, curColor);
																this.canvas.renderText(BUTTON_TAG, makeFont(fontName, bold, italic, n7), intToColor(ref), array);
															} else if (end3.startsWith(StringTable.get(-30426))) {
																final NameTable inputTable = parseTokens(tagBody.substring(StringTable.get(-30426).length(), tagBody.length() - 1), true, 2);
																final int inputType = Integer.parseInt(wrapText(inputTable.names[0]));
																final String inputRefText = inputTable.names[1];
																Drawable drawable = Drawable.create(inputType, inputTable.attributes, this, makeFont(fontName, bold, italic, n7));
																int ref = (inputRefText.length() > 0) ? Integer.parseInt(inputRefText) : nextFreeId();
																final Font font = makeFont(fontName, bold, italic, n7);
																this.canvas.imageCache.put(new Integer(ref), drawable);
																this.canvas.renderText(INPUT_TAG, font, intToColor(ref), array);
															} else if (end3.startsWith(StringTable.get(-30417))) {
																final NameTable labelTable = parseTokens(tagBody.substring(StringTable.get(-30417).length()), true, 2);
																final String labelText = wrapText(labelTable.names[0]);
																final String labelRefText = labelTable.names[1];
																int ref = (labelRefText.length() > 0) ? Integer.parseInt(labelRefText) : nextFreeId();
																final Font font2 = makeFont(fontName, bold, italic, n7);
																this.canvas.addLabel(ref, labelText, font2, labelTable.attributes);
																this.canvas.renderText(BrowserPanel.listIcon, font2, intToColor(ref), array);
															} else if (end3.startsWith(StringTable.get(-30408))) {
																final String panelArgs = tagBody.substring(StringTable.get(-30408).length());
																final Hashtable hashtable = ChatApplet.parseAttributes(StringTable.get(2834) + panelArgs + StringTable.get(2834));
																final Integer panelId = (Integer) hashtable.get(StringTable.get(27951));
																int panelRef = (panelId != null && panelId.intValue() > 0) ? panelId.intValue() : nextFreeId();
																final Font font3 = makeFont(fontName, bold, italic, n7);
																this.canvas.addPanel(panelRef, font3, hashtable);
																this.canvas.renderText(BrowserPanel.fontIcon, font3, intToColor(panelRef), array);
															} else if (end3.startsWith(StringTable.get(-30399))) {
																this.reset();
															} else if (end3.startsWith(StringTable.get(-30391))) {
																final Frame frame = this.getParentFrame();
																if (frame != null) frame.requestFocus();
															} else if (end3.startsWith(StringTable.get(-30377))) {
																final String timerArgs = tagBody.substring(StringTable.get(-30377).length());
																final Hashtable hashtable2 = ChatApplet.parseAttributes(StringTable.get(6410) + timerArgs + StringTable.get(6410), '|', '=');
																final Font font4 = makeFont(fontName, bold, italic, n7);
																final TimerText timerText = new TimerText(this.app, this.canvas, font4, curColor, this.resolveFlag((this.minX & 0x1) != 0x0));
																timerText.configure(hashtable2);
																final TimerText.Segment[] segments = timerText.getSegments();
																for (int segIndex = 0; segIndex < segments.length; ++segIndex) {
																	final short segmentId = this.nextFreeId();
																	this.canvas.imageCache.put(new Integer(segmentId), segments[segIndex]);
																	this.canvas.renderText(BrowserPanel.propertyIcon, font4, intToColor(segmentId), array);
																}
															} else if (end3.startsWith(StringTable.get(-30365))) {
																this.addDecoration(new ResetAction());
																final String labelValue = tagBody.substring(StringTable.get(-30365).length());
																if (this.canvas.getLabel() == null) this.canvas.setLabel(labelValue);
																this.canvas.bodyGrid.setTitle(labelValue);
															} else if (end3.startsWith(StringTable.get(-30355))) {
																final String levelArgs = end3.substring(StringTable.get(-30355).length());
																Color levelColor = curColor;
																final int level = ChatApplet.parseIntOr(levelArgs, -1);
																String levelIcon;
																if (level < 0) {
																	levelIcon = BrowserPanel.keyTwo;
																	final short keyId = this.getDecimalSeparator(levelArgs);
																	final Cell cell = new Cell();
																	this.canvas.imageCache.put((int) keyId, cell);
																	levelColor = intToColor(keyId);
																} else if (level <= 25) {
																	levelIcon = BrowserPanel.lowIcon;
																} else if (level <= 50) {
																	levelIcon = BrowserPanel.midIcon;
																} else if (level <= 75) {
																	levelIcon = BrowserPanel.highIcon;
																} else {
																	levelIcon = BrowserPanel.keyOne;
																}
																this.canvas.renderText(levelIcon, BrowserPanel.defaultFont, levelColor, array);
															} else if (end3.startsWith(StringTable.get(-30339))) {
																fontName = end3.substring(StringTable.get(-30339).length());
															} else if (end3.startsWith(StringTable.get(-30332))) {
																if (end3.substring(StringTable.get(-30332).length()).startsWith(StringTable.get(19957))) {
																	this.canvas.renderText(BrowserPanel.squareIcon, BrowserPanel.defaultFont, curColor, array);
																} else {
																	this.canvas.renderText(BrowserPanel.circleIcon, BrowserPanel.defaultFont, curColor, array);
																}
															} else if (end3.startsWith(StringTable.get(-30311))) {
																try {
																	final Background pageBackground = Background.parse(tagBody.substring(StringTable.get(-30311).length()));
																	this.addDecoration(new PageLoadAction(pageBackground, null, this.canvas));
																	this.canvas.repaint();
																} catch (final Exception ex3) {
																	ex3.printStackTrace();
																}
															} else if (end3.startsWith(StringTable.get(-30290))) {
																this.setText(tagBody.substring(StringTable.get(-30290).length()));
															} else if (end3.startsWith(StringTable.get(-30269))) {
																try {
																	String itemArgs = tagBody.substring(StringTable.get(-30269).length());
																	if (!itemArgs.startsWith(StringTable.get(6410))) {
																		itemArgs = StringTable.get(-30260) + itemArgs;
																	}
																	final CommandFrame commandFrame = (this.formHandler instanceof CommandFrame) ? (CommandFrame) this.formHandler : null;
																	final DocumentContext context = (commandFrame == null) ? null : commandFrame.getPrimaryPanel();
																	final Hashtable hashtable3 = ChatApplet.parseAttributes(itemArgs + StringTable.get(6410), '|', ':');
																	if (StringTable.get(-30257).equals(hashtable3.get(StringTable.get(5169)))) {
																		this.addDecoration(new ImageItem(this.app, hashtable3));
																	} else if (StringTable.get(-30248).equals(hashtable3.get(StringTable.get(5169)))) {
																		this.addDecoration(new SplashAnimation(this.app, hashtable3));
																	} else if (StringTable.get(-30242).equals(hashtable3.get(StringTable.get(5169)))) {
																		this.addDecoration(new ChartItem(this.app, hashtable3));
																	} else if (StringTable.get(22576).equals(hashtable3.get(StringTable.get(5169)))) {
																		this.addDecoration(new ParticleEffect(this.app, hashtable3));
																	} else {
																		final ImageElement item = new DynamicItem(this.app, context, hashtable3);
																		this.decorations.add(item);
																		this.canvas.renderText(BrowserPanel.chartIcon, BrowserPanel.defaultFont, intToColor(item.getWidth()), array);
																	}
																} catch (final Exception ex4) {
																	ex4.printStackTrace();
																}
															} else if (end3.startsWith(StringTable.get(-30230))) {
																String colorArgs = tagBody.substring(StringTable.get(-30230).length());
																if (!colorArgs.contains(StringTable.get(-30214))) {
																	colorArgs = colorArgs + StringTable.get(-30207) + curColor.getRed() + StringTable.get(18915) + curColor.getGreen() + StringTable.get(18915) + curColor.getBlue() + StringTable.get(18915) + curColor.getAlpha() + StringTable.get(2730);
																}
																this.canvas.renderText(colorArgs, BrowserPanel.defaultFont, BrowserPanel.blackColor, array);
															} else if (end3.startsWith(StringTable.get(-30198))) {
																this.canvas.renderText(BrowserPanel.emptyLabel, BrowserPanel.defaultFont, curColor, array);
															} else if (end3.startsWith(StringTable.get(-30184))) {
																this.addRenderFlags(4);
																try {
																	this.canvas.renderText(BrowserPanel.emptyLabel, BrowserPanel.defaultFont, curColor, array);
																} finally {
																	this.removeRenderFlags(4);
																}
															} else if (end3.startsWith(StringTable.get(-30161))) {
																this.activeSegment = null;
															} else if (end3.startsWith(StringTable.get(-30145))) {
																this.activeSegment = Background.parse(tagBody.substring(StringTable.get(-30145).length()));
															} else if (end3.startsWith(StringTable.get(-30132))) {
																this.resolveColor(this.app.loadImage(tagBody.substring(StringTable.get(-30132).length())), 0);
															} else if (end3.startsWith(StringTable.get(-30122))) {
																this.resolveColor((ImageHolder) null, 0);
															} else if (end3.startsWith(StringTable.get(-30109))) {
																try {
																	this.setFontHeight(Integer.parseInt(end3.substring(StringTable.get(-30109).length())));
																} catch (final Exception ex5) {
																	ex5.printStackTrace();
																}
															} else if (end3.startsWith(StringTable.get(-30095))) {
																try {
																	this.setFontWidth(Integer.parseInt(end3.substring(StringTable.get(-30095).length())));
																} catch (final Exception ex6) {
																	ex6.printStackTrace();
																}
															} else if (end3.startsWith(StringTable.get(-30080))) {
																this.canvas.renderText(tagBody.substring(StringTable.get(-30080).length()), BrowserPanel.defaultFont, BrowserPanel.blackColorAlt, array);
															} else if (end3.startsWith(StringTable.get(-30064))) {
																this.canvas.renderText(BrowserPanel.emptyLabel2, BrowserPanel.defaultFont, curColor, array);
															} else if (end3.startsWith(StringTable.get(-30050)) && !this.disabled) {
																this.canvas.setPendingView(end3.substring(StringTable.get(-30050).length()));
															} else if (end3.startsWith(StringTable.get(-30038)) && !this.disabled) {
																this.canvas.selectView(end3.substring(StringTable.get(-30038).length()));
															} else if (end3.equals(StringTable.get(-30028))) {
																this.canvas.renderText(BrowserPanel.hugIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(-30019))) {
																this.canvas.renderText(BrowserPanel.sunIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(-30011))) {
																this.canvas.renderText(BrowserPanel.moonIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringTable.get(-30002))) {
																this.canvas.renderText(BrowserPanel.starIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.startsWith(StringTable.get(-29991))) {
																this.canvas.renderText(end3, null, null, array);
															} else if (end3.equals(StringTable.get(-29984))) {
																this.canvas.renderText(BrowserPanel.blinkIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.startsWith(StringTable.get(-29973))) {
																this.canvas.renderText(BrowserPanel.spinIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.startsWith(StringTable.get(-29968))) {
																Color columnColor = Color.black;
																String columnArgs = end3.substring(4);
																if (!columnArgs.isEmpty()) {
																	final short columnId = this.nextFreeId();
																	final Hashtable hashtable4 = ChatApplet.parseAttributes(StringTable.get(6410) + columnArgs + StringTable.get(6410), '|', '=');
																	this.canvas.imageCache.put(new Integer(columnId), new ColumnSpec(hashtable4));
																	columnColor = intToColor(columnId);
																}
																this.canvas.renderText(BrowserPanel.gradientIcon, BrowserPanel.defaultFont, columnColor, array);
															} else if (end3.equals(StringTable.get(-29963))) {
																this.minX ^= 0x1;
															} else if (end3.equals(StringTable.get(-29950))) {
																this.minX |= 0x1;
															} else if (end3.equals(StringTable.get(-29936))) {
																this.removeRenderFlags(1);
															} else if (end3.equals(StringTable.get(-29922)) || end3.equals(StringTable.get(-29914))) {
																this.canvas.autoFit = false;
															} else if (end3.equals(StringTable.get(-29902)) || end3.equals(StringTable.get(-29894))) {
																this.canvas.autoFit = true;
															} else if (end3.equals(StringTable.get(-29882)) || end3.equals(StringTable.get(-29872))) {
																this.antialias = false;
															} else if (end3.equals(StringTable.get(-29859)) || end3.equals(StringTable.get(-29849))) {
																this.antialias = true;
															} else if (end3.equals(StringTable.get(-29836))) {
																this.boldEnabled = true;
															} else if (end3.equals(StringTable.get(-29823))) {
																this.boldEnabled = false;
															} else if (end3.equals(StringTable.get(-29810))) {
																this.debugBounds = false;
															} else if (end3.equals(StringTable.get(-29801))) {
																this.debugBounds = true;
															} else if (end3.equals(StringTable.get(-29792))) {
																this.closing = false;
															} else if (end3.equals(StringTable.get(-29779))) {
																this.closing = true;
															} else if (end3.startsWith(StringTable.get(-29766))) {
																try {
																	this.setPageMode(Integer.parseInt(end3.substring(StringTable.get(-29766).length())));
																} catch (final Exception ex7) {
																}
															} else if (end3.startsWith(StringTable.get(-29749)) && !this.disabled) {
																this.app.runCommand(tagBody.substring(StringTable.get(-29749).length()), this, "", "");
															} else if (end3.startsWith(StringTable.get(-29735))) {
																this.canvas.renderText(BrowserPanel.pageBreakIcon, null, null, array);
															} else if (end3.startsWith(StringTable.get(-29723))) {
																this.minY |= 0x2;
																int resizeRef = 1;
																final int separatorIndex = end3.indexOf(StringTable.get(6410));
																if (separatorIndex > 0) {
																	try {
																		resizeRef = Math.max(resizeRef, Integer.parseInt(end3.substring(separatorIndex + 1, end3.length() - 1)));
																	} catch (final Exception ex8) {
																	}
																}
																textFont = makeFont(fontName, bold, italic, n7);
																this.canvas.renderText(BrowserPanel.resizeIcon, textFont, intToColor(resizeRef), array);
															} else if (end3.equals(StringTable.get(-29710))) {
																this.canvas.renderText(BrowserPanel.heartIcon, null, curColor, array);
															} else if (end3.equals(BrowserPanel.resourceKey)) {
																this.canvas.renderText(BrowserPanel.lineBreakIcon, null, null, array);
															} else if (end3.startsWith(StringTable.get(-29693))) {
																final String propertyBody = tagBody.substring(StringTable.get(-29693).length());
																final String propertyName = propertyBody.substring(0, propertyBody.indexOf(125));
																final int valueStart = pos + tagBody.length() + 2;
																final boolean needsPrefix = !markup.substring(pos + 1, valueStart + 1).endsWith(StringTable.get(6422));
																String propertyKey = propertyName;
																// the value runs up to the repeated tag
																closeIndex = markup.indexOf(tagBody, valueStart + 1);
																String propertyValue = markup.substring(valueStart + (needsPrefix ? 0 : 1), closeIndex - 1).toString();
																if (needsPrefix) {
																	propertyValue = StringTable.get(6422) + propertyValue;
																}
																if (markup.charAt(closeIndex - 2) == '°') {
																	propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
																}
																this.setProperty(propertyKey, propertyValue);
																closeIndex += tagBody.length() + 1;
																ok = 0;
															} else if (!end3.startsWith(StringTable.get(-30551))) {
																if (end3.equals(StringTable.get(-29680)) && !this.disabled) {
																	this.currentShade = 0;
																} else if (!end3.startsWith(StringTable.get(-29670))) {
																	String prefix = "";
																	if (tagBody.length() >= 2 && tagBody.charAt(0) == '_') {
																		prefix = tagBody.substring(0, 2);
																		tagBody = tagBody.substring(2);
																	}
																	final String[] linkParts = splitOnChar(tagBody, '|', true);
																	if (linkParts[1] == null) {
																		linkParts[1] = linkParts[0];
																		linkParts[0] = StringTable.get(-29668);
																	}
																	final String saved = linkParts[0];
																	String joined = "";
																	String[] rest = {null, linkParts[1]};
																	while (rest[1] != null) {
																		if (rest[0] != null) joined = joined.concat(StringTable.get(6410));
																		rest = splitOnChar(rest[1], '|', true);
																		String piece = rest[0];
																		int quoteIndex = -1;
																		// replace each unescaped quote with the link text
																		do {
																			if ((quoteIndex = piece.indexOf('\"', quoteIndex + 1)) >= 0 && !isEscaped(piece, quoteIndex)) {
																				piece = piece.substring(0, quoteIndex) + saved + piece.substring(quoteIndex + 1);
																				quoteIndex += saved.length() - 1;
																			}
																		} while (quoteIndex >= 0);
																		joined = joined.concat(piece);
																	}
																	final short groupRef = this.canvas.acquireRef();
																	final char[] charArray = {' ', '-'};
																	final Vector vector = new Vector();
																	vector.add(linkParts[0]);
																	for (int i2 = 0; i2 < charArray.length; ++i2) {
																		for (int j2 = 0; j2 < vector.size(); ++j2) {
																			final String[] splitOnChar = splitOnChar((String) vector.get(j2), charArray[i2], true);
																			if (splitOnChar[1] != null) {
																				vector.setElementAt(splitOnChar[0] + charArray[i2], j2);
																				vector.insertElementAt(splitOnChar[1], j2 + 1);
																			} else {
																				vector.setElementAt(splitOnChar[0], j2);
																			}
																		}
																	}
																	for (int k2 = 0; k2 < vector.size(); ++k2) {
																		final String word = this.wrapText((String) vector.elementAt(k2));
																		final Font wordFont = makeFont(fontName, bold, italic, n7);
																		this.canvas.renderTextStyled("\u657a" + prefix + filterDisplayText(word, true, wordFont) + '\u657a' + joined, wordFont, curColor, groupRef, array);
																	}
																}
															}
														} else {
															try {
																if (!this.disabled) {
																	if (tagBody.startsWith(StringTable.get(-30529))) {
																		this.app.resetMedia();
																	} else {
																		this.app.handleMediaTag(tagBody);
																	}
																}
															} catch (final Exception ex9) {
																ChatApplet.logError(StringTable.get(-30526) + tagBody + StringTable.get(2540) + ex9);
															}
														}
													}
													pos = end2;
													break;
												}
												ok = 0;
												break;
											}
											case 'R':
											case 'G':
											case 'B':
												if (pos + 1 < closeIndex && markup.charAt(pos + 1) == code) {
													++pos;
													curColor = colorByCode((code == 'R') ? captionLeft : ((code == 'G') ? captionTitle : ((code == 'B') ? blankUrl : String.valueOf(code))));
													break;
												}
											case 'C':
											case 'E':
											case 'M':
											case 'Y':
											case 'K':
											case 'W':
											case 'A':
											case 'D':
											case 'L':
											case 'N':
											case 'O':
											case 'P':
												curColor = colorByCode(String.valueOf(code));
												break;
											case '[': {
												final int end4 = markup.indexOf(']', pos + 1);
												if (end4 >= 0 && end4 < closeIndex) {
													final Color color5 = parseColor(markup.substring(pos + 1, end4));
													if (color5 != null) {
														curColor = color5;
														pos = end4;
														break;
													}
												}
												ok = 0;
												break;
											}
											case 'r':
												curColor = this.background;
												n7 = this.currentSize;
												break;
											case 'b':
												bold = 0;
												break;
											case 'i':
												italic = 0;
												break;
											case 'p':
												bold = italic = 0;
												this.removeRenderFlags(1);
												break;
											case 'm':
												break;
											default:
												ok = 0;
												break;
										}
									}
									i = closeIndex;
									if (altDelim) {
										fontName = StringTable.get(1529);
										bold = 0;
										italic = 0;
										n7 = this.currentSize;
										curColor = this.background;
										this.minX = 0;
									}
								}
								break;
							case '#': {
								if (buffer.length() > 0) {
									textFont = makeFont(fontName, bold, italic, n7);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
								}
								buffer = new StringBuffer(20);
								this.canvas.renderDefault();
								break;
							}
							default: {
								if (buffer.length() == 1 && buffer.charAt(0) == ' ') {
									this.canvas.renderText(StringTable.get(3361), makeFont(fontName, bold, italic, n7), curColor, array);
									buffer = new StringBuffer(20);
								}
								buffer.append(char1);
								break;
							}
						}
					}
					if (buffer.length() > 0) {
						textFont = makeFont(fontName, bold, italic, n7);
						this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
					}
					if (colorOpen != 0) {
						this.canvas.renderText(StringTable.get(-30557), null, this.background, array);
					}
					if (b2) this.resetState2();
				} catch (final Exception ex10) {
					ChatApplet.logError(StringTable.get(-29653) + ex10);
					ex10.printStackTrace();
				}
			} else {
				// the canvas has no usable size yet; keep the call for later
				this.history.addElement(markup);
				this.history.addElement(new Boolean(showText));
				this.history.addElement(new Boolean(b2));
			}
			this.canvas.setAllViewsEnabled(showText);
			this.caseSensitive = false;
			this.canvas.repaint();
		}
	}

	// Breaks text into lines no wider than maxW, splitting words that are too long on their own.
	public static String[] wrapText(String text, int maxW, FontMetrics metrics) {
		if (text == null) {
			return new String[0];
		}

		Vector vec = new Vector();
		StringBuffer tmpBuf = new StringBuffer();
		char space = 32;
		String[] items = ChatApplet.split(text, space);
		int spaceWidth = metrics.stringWidth(String.valueOf(space));
		int wordWidth = 0;
		int i = 0;
		int totalWidth = 0;
		int widthOfSpace = spaceWidth;

		for (int j = 0; j < items.length; j++) {
			// Only the last word may lack a trailing space, so its width is counted without one
			// unless the text itself ends in a space.
			if (j == items.length - 1
					&& !text.endsWith(String.valueOf(space))) {
				widthOfSpace = 0;
			}

			wordWidth = metrics.stringWidth(items[j]) + widthOfSpace;
			if (wordWidth > maxW) {
				int idx = items[j].length() - 1;

				// The loop decrements idx once more after the fitting prefix is found, so the
				// split point ends one character shorter than the widest prefix that fits.
				for (int splitWidth = Integer.MAX_VALUE; idx >= 0 && splitWidth > maxW; --idx) {
					splitWidth = metrics
							.stringWidth(items[j].substring(0, idx));
				}

				if (idx > 0) {
					String[] ds = new String[items.length + 1];

					for (int i1 = 0; i1 < j; ++i1) {
						ds[i1] = items[i1];
					}

					ds[j] = items[j].substring(0, idx);
					ds[j + 1] = items[j].substring(idx);
					if (j + 1 < items.length) {
						for (int i1 = j + 1; i1 < items.length; ++i1) {
							ds[i1 + 1] = items[i1];
						}
					}

					// Stepping j back makes the loop measure the new left part again, and the
					// right part is measured next and split further if still too wide.
					--j;
					items = ds;
					continue;
				}
			}

			i += wordWidth;
			if (i > maxW) {
				// totalWidth counts words already emitted; words up to but not including j go on
				// the finished line, and word j starts the next one with i reset to its width.
				for (int k = totalWidth; k < j; ++k) {
					tmpBuf.append(items[k]).append(space);
					++totalWidth;
				}

				vec.add(tmpBuf.toString());
				i = wordWidth;
				tmpBuf.delete(0, tmpBuf.length());
			}
		}

		for (int k = totalWidth; k < items.length; ++k) {
			tmpBuf.append(items[k]).append(space);
			++totalWidth;
		}

		// The remaining words always form a final line, so non-null input yields at least one
		// line, and every line ends with a space.
		vec.add(tmpBuf.toString());
		int lastWidth = wordWidth;
		String[] lines = new String[vec.size()];

		for (int n = 0; n < vec.size(); ++n) {
			lines[n] = vec.elementAt(n).toString();
		}

		return lines;
	}

	public static Font makeFont(boolean bold, boolean italic, int size) {
		return makeFont(StringTable.lookup(1529), bold, italic, size);
	}

	public static Font makeFont(String name, boolean bold, boolean italic,
			int size) {
		return ChatApplet.fontFamily(name).getFont(bold, italic, size);
	}

	public static Font makeFont(int bold, int italic, int size)
	{
		return makeFont(bold != 0, italic != 0, size);
	}
	public static Font makeFont(String name, int bold, int italic, int size) {
		return makeFont(name, bold != 0, italic != 0, size);
	}

	public static Color parseColor(ConfigNode cfgNode) {
		ConfigNode cfgSub = cfgNode.getChild((Object) StringTable.lookup(-29507));
		// Each channel is masked to 0..255 before being joined into the string form that
		// parseColor(String) validates.
		int rVal = cfgSub.getInt(StringTable.lookup(-29501)) & 255;
		int gVal = cfgSub.getInt(StringTable.lookup(-29497)) & 255;
		int bVal = cfgSub.getInt(StringTable.lookup(-29491)) & 255;
		return parseColor(rVal + StringTable.lookup(18915) + gVal + StringTable.lookup(18915) + bVal);
	}

	public static Color colorByCode(String code) {
		// An empty code throws here, since charAt(0) is read before any length check.
		switch (code.charAt(0)) {
			case 'A' :
				return Color.gray;
			case 'B' :
				return Color.blue;
			case 'C' :
				return Color.cyan;
			case 'D' :
				return Color.darkGray;
			case 'E' :
				return parseColor(StringTable.lookup(-29515));
			case 'G' :
				return Color.green;
			case 'K' :
				return Color.black;
			case 'L' :
				return Color.lightGray;
			case 'M' :
				return Color.magenta;
			case 'N' :
				return parseColor(StringTable.lookup(-29524));
			case 'O' :
				return Color.orange;
			case 'P' :
				return Color.pink;
			case 'R' :
				return Color.red;
			case 'W' :
				return Color.white;
			case 'Y' :
				return Color.yellow;
			// A bracketed code needs at least one character between the brackets; the inner text
			// is parsed as a colour string.
			case '[' :
				if (code.length() < 3) {
					return null;
				} else {
					return parseColor(code.substring(1, code.length() - 1));
				}
			default :
				return null;
		}
	}

	public static Color parseColor(String paramString) {
		// Results are cached under a prefixed key, and only successful parses are stored, so
		// invalid strings are parsed again on each call.
		Color color = (Color) colorCache2.get(StringTable.lookup(19961) + paramString);
		if (color == null) {
			String valCmp = null;
			if (paramString.length() == 3) {
				// Three raw characters encode the r, g and b values directly
				StringBuffer valBufr = new StringBuffer(12);

				for (int idx = 0; idx < 3; ++idx) {
					char charCh = paramString.charAt(idx);
					// A character value of 1 stands for zero in the three-character form, so it is
					// mapped back to 0.
					if (charCh == 1) {
						charCh = 0;
					}

					valBufr.append((int) charCh);
					if (idx != 2) {
						valBufr.append(StringTable.lookup(18915));
					}
				}

				valCmp = paramString;
				paramString = valBufr.toString();
				color = (Color) colorCache2.get(StringTable.lookup(19961) + paramString);
			}

			if (color == null) {
				try {
					StringTokenizer sTok = new StringTokenizer(paramString, StringTable.lookup(18915));
					int myR = Integer.parseInt(sTok.nextToken());
					int myG = Integer.parseInt(sTok.nextToken());
					int myB = Integer.parseInt(sTok.nextToken());
					int myA = 255;
					// The alpha component is read only when chatVisible is false; otherwise any
					// fourth token is ignored and the exact-match check below rejects it.
					if (!ChatApplet.chatVisible && sTok.hasMoreTokens()) {
						myA = Integer.parseInt(sTok.nextToken());
					}

					// Requiring the string to equal its reformatted numbers rejects leading zeros,
					// plus signs, spaces and extra tokens; "10,20,30" passes, "010,20,30" does
					// not.
					if (myR >= 0 && myG >= 0
							&& myB >= 0 && myA >= 0
							&& myR <= 255 && myG <= 255
							&& myB <= 255 && myA <= 255
							&& (paramString.equals("" + myR + ',' + myG + ',' + myB)
									|| paramString.equals("" + myR + ',' + myG + ',' + myB + ',' + myA))) {
						if (myA < 255) {
							color = new Color(myR, myG, myB, myA);
						} else {
							color = new Color(myR, myG, myB);
						}
					} else {
						return null;
					}
				} catch (Exception exArg) {
					return null;
				}

				colorCache2.put(StringTable.lookup(19961) + paramString, color);
			}

			// The three-character form is also cached under its raw key, so the next lookup hits
			// without rebuilding the number string.
			if (valCmp != null) {
				colorCache2.put(StringTable.lookup(19961) + valCmp, color);
			}
		}

		return color;
	}

	public void setPrefixSuffix(String p, String s) {
		this.languageName = p;
		this.fileExtension = s;
	}

	
	public void setSink(Marker2 s) {
		this.searchState = s;
	}

	public void writeWrapped(String text) {
		// With a prefix set, text is wrapped in prefix and suffix and rendered with the second
		// flag false instead of going through write.
		if (this.languageName != null) {
			this.renderMarkup(this.languageName + text + this.fileExtension, true, false);
		} else {
			this.write(text);
		}

	}

	
	public void write(String text) {
		this.renderMarkup(text, true, true);
	}

    public void propertyChange(PropertyChangeEvent pe) {
		String propertyName = pe.getPropertyName();
		if (StringTable.lookup( 27671).equals(propertyName)) {
			// drop the mapping of the new value from every view
			for (Enumeration it = canvas.cache.keys(); it.hasMoreElements();) {
				DocumentCanvas.LineLayout jw = (DocumentCanvas.LineLayout) canvas.cache.get(it.nextElement());
				if (jw != null) {
					Object watchIt = jw.linkMap.remove(pe.getNewValue());
					if (watchIt != null) {
						if (!jw.linkMap.containsValue(watchIt)) {
							jw.attributeMap.remove(watchIt);
						}
					}
				}
			}
			canvas.repaint();
		} else if (propertyName.startsWith(StringTable.lookup( 18906))) {
		}
    }

	public void setViewportHeight(int requestId) {
		this.lastRequestId = requestId;
	}

    public Frame getParentFrame() { return frame; }

    public ActionContext getToolHost() { return formHandler; }

    public void setAntialias(boolean v) { antialias = v; }

    public void setAutoFit(boolean v)
    {
        canvas.autoFit = v;
    }

    public int getCurrentHeight() { return canvas.getCurrentY(); }

    public void setReady(boolean b) { clipText = b; }

    public ChatApplet getDiagnostics() { return app; }

    public void setStyleName(String css) { separatorLabel = css; }

    public String getStyleName() { return separatorLabel; }

    public void setPageMode(int mode) { zoom = mode; }

    public java.awt.Point getScrollPosition() { return canvas.layout.findFirst(); }

    public java.awt.Point getMaxScrollPosition() { return canvas.layout.findLast(); }

    public void setEnabledValue(boolean clipping) { enabledValue = clipping; }

    public Block getBlockAt(int index) {
        return canvas.getBrItem(index);
    }

    public Annotation getAnnotationAt(int index) {
        return canvas.getJwItem(index);
    }

    public void setActiveTool(Validator formHandler) {
        this.activeTool = formHandler;
    }

    public Validator getActiveTool() { return activeTool; }

    public void setPrintMode(boolean b) { printMode = b; }

    public boolean isPrintMode() { return printMode; }

    public void setDocumentPath(String saveUrl) { this.documentPath = saveUrl; }

    public String getDocumentPath() { return documentPath; }

    public static void drawOutlinedText(Graphics g, String str, int x, int y, int discardBlock) {
        for (int px = -discardBlock; px <= discardBlock; px++) {
            for (int py = -discardBlock; py <= discardBlock; py++) {
                if ((px | py) != 0) {
                    g.drawString(str, x + px, y + py);
                }
            }
        }
    }

    public synchronized FilteredMouseOverlay getOrAddOverlay() {
        FilteredMouseOverlay overlay = null;
        if (canvas != null) {
            Component[] components = canvas.getComponents();
            for (Component c : components) {
                if (c instanceof FilteredMouseOverlay) {
                    overlay = (FilteredMouseOverlay) c;
                    break;
                }
            }
            if (overlay == null) {
                overlay = new FilteredMouseOverlay(canvas);
                canvas.add(overlay);
            }
            return overlay;
        }
        return null;
    }

	private final void addRenderFlags(int flag) {
		this.minX = (minX | flag);
	}
	private final void removeRenderFlags(int flag) {
		this.minX = (minX & (~flag));
	}

    public void setZoomLevel(int level) { scrollCounter = level; }

    public int getZoomLevel() { return scrollCounter; }

	public void setHeaderText(String text) {
		this.headerText = text;
	}

    // replaces ':' and ',' with the control characters 1 and 2
    private final String encodeSeparators(String line) {
		return line.replace(':', '\u0001').replace(',', '\u0002');
    }

    private class SelectionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = ((Widget) e.getSource()).getTag();
            if (command != null) BrowserPanel.this.showStatus(command);
        }
    }

    public class DocumentCanvas extends Container implements PageSurface, Paginated, Resizable {

        private LineLayout layout;
        private LineLayout bodyGrid;
        private Hashtable cache;
        private int currentRow = -1;
        private int availableWidth = -1;
        private int lastLine = -1;
        private int bottomBound = -1;
        private int bufferHeight = -1;
        private int anchorLine = -1;
        private int canvasHeight = -1;
        private Image buffer = null;
        private Graphics2D bufferGraphics = null;
        private Hashtable imageCache = new Hashtable();
        private Hashtable columnsByKey = new Hashtable();
        private long[] dirtyMask = new long[1024];
        private volatile short dirtyState = 0;
        private volatile Set dirtyRows = new HashSet();
        private boolean frozen = false;
        private Object monitor = new Object();
		private Component focusTarget;
		private Component focusComponent;
		private Component clickTarget;
		private boolean dirty2;
		private String caption = null;
        private volatile int frameCount = 0;
		private volatile boolean active = false;
        private volatile boolean busy = false;
        public volatile boolean dirty = false;
        private volatile boolean closing = false;
        private ActionListener clickListener = new SelectionListener();
        public boolean autoFit = true;

        long lastTime = 0;
		private Gutter gutter;

		public DocumentCanvas(int width, int height) {
			super();
			focusTarget = DocumentCanvas.this;
			focusComponent = DocumentCanvas.this;
			clickTarget = DocumentCanvas.this;
			anchorLine = width;
			canvasHeight = height;
            resetViews();
            this.setLayout(null);

            this.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					layout.dispatchMouse(e);
				}
				public void mouseMoved(MouseEvent e) {
					layout.dispatchMouse(e);
				}
			});
            this.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent event) {
					layout.dispatchMouse(event);
				}
				public void mousePressed(MouseEvent event) {
					layout.dispatchMouse(event);
				}
				public void mouseExited(MouseEvent event) {
					layout.dispatchMouse(event);
				}
				public void mouseEntered(MouseEvent event) {
					layout.dispatchMouse(event);
				}
				public void mouseClicked(MouseEvent event) {
					layout.dispatchMouse(event);
				}
			});
        }

        public void markLayoutPending() {
            dirty2 = true;
            repaint();
        }

        public void setLabel(String caption) {
            this.caption = caption;
        }

        public String getLabel() {
            return this.caption;
        }

        public LineLayout getCurrentView() { return layout; }

        public boolean hasItemKey(int itemPos) {
            return imageCache.containsKey(Integer.valueOf(itemPos));
        }

        @Override
        public boolean isFocusOwner() {
            if (focusComponent != null && focusComponent != this) {
                boolean ok = focusComponent.isFocusOwner();
                if (ok && focusComponent instanceof FocusDelegate) {
					return ((FocusDelegate) focusComponent).accepts(BrowserPanel.this);
                } else {
                    return ok;
                }
            } else {
                return super.isFocusOwner();
            }
        }

        public BrowserPanel getOwner() {
            return BrowserPanel.this;
        }

        private final Drawable getMdItem(int i) {
            Object o = getItem(i);
            Drawable e = (o instanceof Drawable) ? (Drawable) o : null;
            if (e == null) {
                ChatApplet.debugLog(StringTable.lookup( -30700) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return e;
        }

        private final Widget getTuItem(int i) {
            Object o = getItem(i);
            Widget rc = (o instanceof Widget) ? (Widget) o : null;
            if (rc == null) {
                ChatApplet.debugLog(StringTable.lookup( -30719) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return rc;
        }

        private final Block getBrItem(int i) {
            Object o = getItem(i);
            Block br = (o instanceof Block) ? (Block) o : null;
            if (br == null) {
                ChatApplet.debugLog(StringTable.lookup( -30735) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return br;
        }

        private final ColumnSpec getXkItem(int i) {
            Object o = getItem(i);
            ColumnSpec ck = (o instanceof ColumnSpec) ? (ColumnSpec) o : null;
            if (ck == null) {
                ChatApplet.debugLog(StringTable.lookup( -30753) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return ck;
        }

        private final Annotation getJwItem(int i) {
            Object o = getItem(i);
            Annotation jw = (o instanceof Annotation) ? (Annotation) o : null;
            if (jw == null) {
                ChatApplet.debugLog(StringTable.lookup( -30771) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return jw;
        }

        private final Cell getCgItem(int i) {
            Object o = getItem(i);
            Cell cg = (o instanceof Cell) ? (Cell) o : null;
            if (cg == null) {
                ChatApplet.debugLog(StringTable.lookup( -30788) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return cg;
        }

        private final Markup getOyItem(int i) {
            Object o = getItem(i);
            Markup oy = (o instanceof Markup) ? (Markup) o : null;
            if (oy == null) {
                ChatApplet.debugLog(StringTable.lookup( -30804) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return oy;
        }

        private final TimerText.Segment getPxItem(int i) {
            Object o = getItem(i);
            TimerText.Segment px = (o instanceof TimerText.Segment) ? (TimerText.Segment) o : null;
            if (px == null) {
                ChatApplet.debugLog(StringTable.lookup( -30839) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return px;
        }

        private final Object getItem(int i) { return imageCache.get(Integer.valueOf(i)); }

        public void releaseResources() {
            BrowserPanel.this.dataModel = null;
            BrowserPanel.this.canvas = null;
            BrowserPanel.this.image = null;
			BrowserPanel.this.resetState();
            BrowserPanel.this.app = null;
            BrowserPanel.this.frame = null;
            BrowserPanel.this.formHandler = null;
            BrowserPanel.this.focusComponent = null;
            BrowserPanel.this.actionListener = null;
            buffer = null;
            bufferGraphics = null;
            BrowserPanel.this.currentImages = null;
            BrowserPanel.this.blockTable = null;
            BrowserPanel.this.currentHits = null;
            BrowserPanel.this.blockList = null;
            BrowserPanel.this.currentHitIndex = null;
            BrowserPanel.this.endOffsets = null;
            dirtyMask = null;
            if (layout != null) layout.clearArrays();
            bodyGrid = null;
            layout = null;
            cache = null;
            if (imageCache != null) {
                for (Object o : imageCache.values()) {
                    if (o instanceof Widget) {
                        ((Widget) o).dispose();
                    }
                }
                imageCache = null;
            }
            if (BrowserPanel.this.decorations != null) {
                for (ImageElement element : (java.util.List<ImageElement>) BrowserPanel.this.decorations) {
                    element.reset();
                }
                BrowserPanel.this.decorations = null;
            }
        }

        public void setViewSuspended(boolean autorelayout) {
            if (autorelayout) {
                layout.focusPreviousCell();
            } else {
                layout.focusNextCell();
            }
        }

        public void invalidateLayout(boolean linear) {
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).relayout(linear);
            }
        }

        public int getCurrentX() {
            return layout.maxCellHeight();
        }

        public int getCurrentY() {
            return layout.totalHeight();
        }

        public boolean dispatchInput(int px, int py, boolean shiftKey, boolean ctrlKey, boolean altKey, boolean metaKey, boolean popupTrigger) {
            return layout.handleClick(px, py, shiftKey, ctrlKey, altKey, metaKey, popupTrigger);
        }

        public boolean isFitToWidth() { return debugBounds; }

        public void setViewFlag(Integer itemIndex, boolean visible) {
            layout.setVisited(itemIndex, visible);
        }

        public void setFocusTarget(Component pay) { focusTarget = pay; }

        public void setRepaintTarget(Component pay) { focusComponent = pay; }

        public void setClickTarget(Component pay) { clickTarget = pay; }

        public void resetViews() {
            cache = new Hashtable();
            layout = getOrCreateView(StringTable.lookup( -30847));
            bodyGrid = layout;
            imageCache = new Hashtable();
            repaint();
        }

        public void setPendingView(String name) {
            bodyGrid = getOrCreateView(name);
        }

        public void selectView(String name) {
            if (name != null) {
                LineLayout jw = (LineLayout) cache.get(name.toLowerCase());
                if (jw != null) {
                    layout = jw;
                    repaint();
                }
            }
        }

        private final LineLayout getOrCreateView(String name) {
            LineLayout jw = (LineLayout) cache.get(name);
            if (jw == null) {
                jw = new LineLayout(anchorLine, canvasHeight);
                cache.put(name, jw);
            }
            return jw;
        }

        public String getViewText(int ix) {
            return layout.elementText(ix);
        }

        public void setViewMode(int viewMode) {
            layout.setScrollPosition(viewMode);
        }

        public int getViewMode() {
            return layout.getScrollPosition();
        }

        public void refreshAllViews() {
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).trimBuffer();
            }
        }

        public void renderDefault() {
			renderText(null, BrowserPanel.this.baseFont, Color.black, new int[]{1});
        }

		private final int renderText(String s, Font f, Color c, int[] meta) {
			return renderTextStyled(s, f, c, (short) 0, meta);
        }

		private final int renderTextStyled(String s, Font f, Color c, short mode, int[] meta) {
			return renderTextWithFlags(s, f, c, mode, BrowserPanel.this.currentShade, meta);
        }

		public int renderTextWithFlags(String s, Font f, Color c, short mode, short shade, int[] meta) {
			int rowShift = DocumentCanvas.this.bodyGrid.addElement(s, f, c, mode, shade, combinedFlags(), meta);
			return rowShift;
		}

		private final int combinedFlags() {
			return BrowserPanel.this.minX | BrowserPanel.this.minY;
        }

        public String getViewName() {
            return layout.getText();
        }

        public void setAllViewsEnabled(boolean enable) {
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).flushText(enable);
            }
        }

        @Override
        public boolean imageUpdate(Image img, int nInfo, int x, int y, int w, int h) {
            if (!focusComponent.isShowing()) return false;
			if ((nInfo & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) == 0) {
				if ((nInfo & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
					return true;
				}
				if (ImageHolder.isSameImage(img, BrowserPanel.this.image)) {
					if ((nInfo & ImageObserver.ERROR) != 0) {
                        BrowserPanel.this.image = null;
                    } else {
                        BrowserPanel.this.dirty = true;
                    }
                    repaint();
                }
                return false;
			}
            boolean ret;
			if (!ImageHolder.isSameImage(img, BrowserPanel.this.image) && !ImageHolder.isSameImage(img, BrowserPanel.this.anchor) && !ImageHolder.isSameImage(img, BrowserPanel.this.anchorSelection)) {
				// animated images stop being tracked after 30 frames
				if ((nInfo & ImageObserver.FRAMEBITS) != 0 && (BrowserPanel.this.currentImages != null && BrowserPanel.this.currentImages.containsKey(img))) {
					if (++frameCount > 30) {
						BrowserPanel.this.currentImages.remove(img);
					}
					ret = true;
				} else {
					ret = false;
				}
			} else {
                BrowserPanel.this.dirty = true;
                ret = true;
            }
            repaint();
            return ret;
        }

		private final boolean paintImageLayer(Graphics g, ImageHolder image, int imageMode, final int w, final int h, Rectangle clipBounds2) {
            boolean result = false;
            if (g == null) {
                BrowserPanel.this.dirty = true;
            } else if (BrowserPanel.this.dataSource2 != null) {
                BrowserPanel.this.dataSource2.paintTo(g, BrowserPanel.this.getBounds(), BrowserPanel.this.canvas);
            } else {
                if (BrowserPanel.this.getCurrentBackground() == BrowserPanel.this.backgroundColor3) {
                    BrowserPanel.this.dirty = true;
                }
                if (BrowserPanel.this.getCurrentBackground() != null && ((imageMode & 0xf) == 9 || (imageMode & 0xf) == 10)) {
					paintGradientBar(g, w, h, BrowserPanel.this.borderColor, BrowserPanel.this.getCurrentBackground());
                    if ((imageMode & 0xf) == 9) {
                        imageMode = 1 + (imageMode ^ 9);
                    } else {
                        imageMode = 6 + (imageMode ^ 0xa);
                    }
                } else {
					g.setColor((BrowserPanel.this.getBackgroundColor() == null) ? Color.lightGray : BrowserPanel.this.getBackgroundColor());
					g.fillRect(0, 0, w, h);
                }
				result = paintImage(g, image, imageMode, w, h, clipBounds2, result, DocumentCanvas.this);
            }
            return result;
        }
		
        @Override
        public void repaint() {
			if (active2) {
				if (active) {
                    busy = true;
                } else if (focusComponent == this) {
                    if (listener == null) refresh();
                    else { 
                        listener.start();
                    }
                } else {
                    focusComponent.repaint();
                }
            }
		}

        @Override
        public void update(Graphics g) {
            paint(g);
        }

        @Override
        public void paint(final Graphics g) {
            if (!isPostponed()) {
                try {
					ChatApplet.setRenderQuality(g, false);
					ChatApplet.setAntialiasing(g, false);
					layout.paintLines(g);
				} catch (RuntimeException e) {
					if (app != null) app.logError(StringTable.lookup( -30855), e, null);
					throw e;
				}
			}
        }

		private final void drawCenteredText(Graphics g, float scalingFactor) {
			Dimension size = getSize();
			int px = size.width / 2 + (int) (offsetX * scalingFactor + 0.5f);
			int py = size.height / 2 + (int) (offsetY * scalingFactor + 0.5f);
			int fontHeight = (int) (pageWidth * scalingFactor + 0.5f);
            StringTokenizer st = new StringTokenizer(altText, StringTable.lookup( 2270), true);
            Vector lineBreaks = new Vector();
            while (st.hasMoreTokens()) {
                String str = st.nextToken();
                if (!str.equals(StringTable.lookup( 2270))) {
                    lineBreaks.addElement(str);
                }
            }
			Font f = makeFont(true, false, fontHeight);
			Object[] metrics = cachedMetrics(f);
			FontMetrics fm = (FontMetrics) metrics[0];
			int h = ((Integer) metrics[1]).intValue();
			int descent = ((Integer) metrics[2]).intValue();
            int offset = lineBreaks.size() * h;
            g.setFont(f);
            // each line is drawn with a one pixel black outline
            for (int i = 0; i < lineBreaks.size(); i++) {
                String str = (String) lineBreaks.elementAt(i);
                int x0 = px - fm.stringWidth(str) / 2;
                int y0 = py - offset / 2 + i * h + h - descent;
                g.setColor(Color.black);
                g.drawString(str, x0 + 1, y0);
                g.drawString(str, x0 - 1, y0);
                g.drawString(str, x0, y0 + 1);
                g.drawString(str, x0, y0 - 1);
                g.setColor(textColor2);
				g.drawString(str, x0, y0);
            }
        }

		private final float computeScale(final ImageHolder image, final int w, final int h) {
            float scale = 1;
			float x_scaling = ((float) image.getWidth(null)) / w;
			float y_scaling = ((float) image.getHeight(null)) / h;
			scale = (x_scaling < y_scaling) ? x_scaling : y_scaling;
            scale = (scale < 0.1f) ? 1 : 1 / scale;
            return scale;
        }

        class LineLayout {
            private final void alignCells(Object[] os, int i) {
                int firstSlot = getRowSlot(os), rowIndex = getRowIndex(os), temp = -1, temp2 = 0;
                for (int j = i - 1; j >= firstSlot; j--) {
                    int entry = cellMetrics[4][j];
                    if (entry != temp) {
                        if (hasFlag(entry, 1)) {
                            temp2 = (rowIndex - cellMetrics[0][j]) / 2;
                        } else if (hasFlag(entry, 2)) {
                            temp2 = rowIndex - cellMetrics[0][j];
                        } else {
                            temp2 = 0;
                        }
                        temp = entry;
                    }
                    cellMetrics[0][j] += temp2;
                }
            }


            private final String[] getCellTexts(int index) {
                return (String[]) (((Object[]) getEntry(index))[3]);
            }

            private final boolean hasFlag(int index, int flag) {
                return (((Integer) ((Object[]) getEntry(index))[2]).intValue() & flag) != 0;
            }




            private final void commitRow(Object[] os) {
                if (os == null) {
                    return;
                }
                reserveRowSpace(os, gap);
                setRowSerial(os, getRowSerial(os) + 1);
                cellMetrics[0][gap] = getSavedRowIndex(os);
                cellMetrics[5][gap] = 0;
                ascents[gap] = 0;
                maxRowHeight = 0;
            }



            private final Object[] parseRowSpec(String str, int slot) {
                String[] str2 = ChatApplet.split(str, '|');
                int num = str2.length - 1;
                if (str2[num].endsWith(StringTable.lookup(-29670))) {
                    str2[num] = str2[num].substring(0, str2[num].lastIndexOf(StringTable.lookup(-29670)));
                }

                int[] mins = new int[num], maxs = new int[num], steps = new int[num];
                for (int i = 0; i < num; i++) {
                    maxs[i] = 10000000;
                }
                int[] states = new int[num];
                Object[] cells = new Object[num];
                int[] flags = new int[num];
                for (int s = 0; s < str2.length - 1; s++) {

                    String[] str3 = ChatApplet.split(str2[s + 1], ',');
                    for (int i = 0; i < str3.length; i++) {
                        String st = str3[i];
                        try {
                            if (st.equals(StringTable.lookup(-29079))) {
                                states[s] ^= 1;
                            } else if (st.equals(StringTable.lookup(-29072))) {
                                states[s] ^= 2;
                            } else if (st.equals(StringTable.lookup(-29065))) {
                                states[s] ^= 3;
                            } else if (st.startsWith(StringTable.lookup(-29058))) {
                                mins[s] = Integer.parseInt(st.substring(3));
                            } else if (st.startsWith(StringTable.lookup(-29054))) {
                                String[] tmp = ChatApplet.split(st.substring(StringTable.lookup(-29054).length()), ';');
                                for (int j = 0; j < tmp.length; j++) {
                                    tmp[j] = StringTable.lookup(1740) + tmp[j];
                                }
                                cells[s] = tmp;
                            } else if (st.startsWith(StringTable.lookup(-29047))) {
                                maxs[s] = Integer.parseInt(st.substring(3));
                            } else if (st.startsWith(StringTable.lookup(3641))) {
                                steps[s] = Integer.parseInt(st.substring(4));
                            } else if (st.startsWith(StringTable.lookup(2672))) {
                                flags[s] = Integer.parseInt(st.substring(1));
                            } else {
                                int value = Integer.parseInt(st);
                                mins[s] = value;
                                maxs[s] = value;
                            }
                        } catch (Exception ex) {
                            System.err.println(StringTable.lookup(-29043) + st + StringTable.lookup(7754));
                        }
                    }
                }

                int[] sizes = new int[num];
                int width, previousTotalWidth, total = width = availableWidth - fontHeight - BrowserPanel.this.bottomMargin, count = 1;
                boolean lastLoop = false;
                previousTotalWidth = total + 1;
                while (width > 0 && count > 0 && (previousTotalWidth > width || lastLoop == false)) {
                    count = 0;
                    lastLoop = previousTotalWidth == width;
                    previousTotalWidth = width;
                    // raise every column to its minimum and sum the weights of those still below their maximum
                    for (int j = 0; j < num; j++) {
                        if (sizes[j] < mins[j]) {
                            width -= mins[j] - sizes[j];
                            sizes[j] = mins[j];
                        }
                        if (sizes[j] < maxs[j]) {
                            count += flags[j];
                        }
                    }

                    float avg = (float) width / (float) count;
                    for (int j = 0; j < num; j++) {
                        int count2 = Math.min(maxs[j] - sizes[j], Math.round(avg * flags[j]));
                        if (count2 > width) {
                            count2 = width;
                        }

                        if (count2 < 0) {
                            continue;
                        }

                        int temp = sizes[j] + count2, temp2 = steps[j];
                        if (temp2 > 0) {
                            temp -= Math.max(0, temp - mins[j] + temp2) % temp2;
                            if (temp < mins[j]) {
                                temp = mins[j];
                            }
                            if (lastLoop && temp2 <= width && temp + temp2 <= maxs[j]) {
                                temp += temp2;
                            }
                            count2 = temp - sizes[j];
                        }

                        sizes[j] = temp;
                        width -= count2;
                    }
                }

                Object[] result = new Object[num + 4];// cell entries, then saved index, slot, index and serial
                int c = 0;
                for (int j = 0; j < num; j++) {
                    result[j] = new Integer(addEntry(c, sizes[j], states[j], cells[j]));
                    c += sizes[j];
                }
                setRowSlot(result, slot);
                setRowIndex(result, 0);
                saveRowIndex(result);
                setRowSerial(result, 0);
                cellMetrics[0][gap] -= cellMetrics[5][gap];
                cellMetrics[5][gap] = 0;
                ascents[gap] = 0;
                maxRowHeight = 0;
                return result;
            }

            public void setRowIndex(Object[] os, int integer) {
                os[os.length - 2] = new Integer(integer);
            }

            public int getRowIndex(Object[] os) {
                return ((Integer) os[os.length - 2]).intValue();
            }

            public void saveRowIndex(Object[] os) {
                os[os.length - 4] = os[os.length - 2];
            }

            public int getSavedRowIndex(Object[] os) {
                return ((Integer) os[os.length - 4]).intValue();
            }



            private final void reserveRowSpace(Object[] os, int j) {
                int width = cellMetrics[0][gap] - cellMetrics[5][gap];
                int rowIndex = getRowIndex(os);
                if (rowIndex < width) {
                    setRowIndex(os, width);
                }
                alignCells(os, alignment);
            }

            private final void setRowSlot(Object[] os, int slot) {
                os[os.length - 3] = new Integer(slot);
            }

            private final int getRowSlot(Object[] os) {
                return ((Integer) os[os.length - 3]).intValue();
            }

            private final void setRowSerial(Object[] os, int serial) {
                os[os.length - 1] = new Integer(serial);
            }

            private final int getRowSerial(Object[] os) {
                return ((Integer) os[os.length - 1]).intValue();
            }


            private final void removeRowsBefore(int threshold) {
                synchronized (monitor) {
                    ChatApplet.appendLog(StringTable.lookup(-29118));

                    // move past lines that continue the row of the line before
                    for (; threshold < gap - 2 && threshold > 0 && cellMetrics[4][threshold] != 0 && cellMetrics[4][threshold] == cellMetrics[4][threshold - 1]; threshold++);

                    int start = cellMetrics[0][threshold], startCol = cellMetrics[1][threshold];
                    attributeMap = new Hashtable();
                    colorCache = new Hashtable();
                    linkMap = new Hashtable();
                    dataProvider = new LayoutEngine(app);

                    for (int j = 0; j <= col - startCol; j++) {
                        if (cellTexts[j] == BUTTON_TAG || cellTexts[j] == listIcon) {
                            removeCachedImage(BrowserPanel.colorToRgb(cellColors[j]));
                        }
                        cellTexts[j] = cellTexts[j + startCol];
                        cellKinds[j] = cellKinds[j + startCol];
                        fonts[j] = fonts[j + startCol];
                        cellColors[j] = cellColors[j + startCol];
                        cellOffsets[j] = cellOffsets[j + startCol];
                        cellIds[j] = cellIds[j + startCol];
                        cellFlags[j] = cellFlags[j + startCol];

                    }

                    for (int j = 0; j <= gap - threshold; j++) {
                        cellAlign[j] = cellAlign[j + threshold];
                        cellMetrics[0][j] = cellMetrics[0][j + threshold] - start;
                        cellMetrics[1][j] = cellMetrics[1][j + threshold] - startCol;
                        cellMetrics[2][j] = cellMetrics[2][j + threshold];
                        cellMetrics[3][j] = cellMetrics[3][j + threshold];
                        cellMetrics[4][j] = cellMetrics[4][j + threshold];
                        cellMetrics[5][j] = cellMetrics[5][j + threshold];
                        cellMetrics[6][j] = cellMetrics[6][j + threshold];
                        ascents[j] = ascents[j + threshold];
                    }
                    col -= startCol;
                    gap -= threshold;
                    flushed -= startCol;
                    if (flushed < 0) {
                        flushed = 0;
                    }

                    if (pending != null) {
                        pending[pending.length - 2] = getRowIndex(pending) - start;
                        pending[pending.length - 3] = getRowSlot(pending) - threshold;
                        pending[pending.length - 4] = getSavedRowIndex(pending) - start;
                    }

                    trimBuffer();

                    setScrollPosition(scrollOffset - start);

                    textOffset -= start;
                    if (autoScroll) {
                        animationProgress -= start;
                    }
                    dataModel.updateRange(scrollOffset, lastLine, 0, totalHeight());
                    dataModel.setViewport(dataModel.getViewport());
                    ChatApplet.appendLog(StringTable.lookup(-29083));

                    if (entries.size() > gap) {
                        relayout(true);
                    }
                }
            }

            public int getScrollPosition() {
                return scrollOffset;
            }

            public void setScrollPosition(int integer) {
                if (!antialias) {
                    return;
                }
                int pos = Math.max(lastLine, 0);
                scrollOffset = integer;
                if (scrollOffset + pos >= totalHeight()) {
                    scrollOffset = totalHeight() - pos;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }

            public int maxCellHeight() {
                int b0 = 0;
                for (int offset = 0, b4 = 0; offset <= gap; offset++) {
                    if ((b4 = cellMetrics[2][offset]) > b0) {
                        b0 = b4;
                    }
                }
                return b0;
            }

            public int totalHeight() {
                return cellMetrics[0][gap] + 6 + ((autoWrap ) ? 10 : 0);
            }



            private final void resetLayout() {
                resetRows();
                dirty = false;
                cellAlign[0] = 0;
                cellMetrics = new int[7][cellMetrics[0].length];
                cellMetrics[1][1] = -1;
                cellMetrics[0][0] = 2;
                cellOffsets[0] = 0;

                maxRowHeight = 0;
                indent2 = 0;
                textOffset = col = flushed = gap = align = 0;
                indent = -1;
                offsetX = maxOffset = 0;
            }


            public void relayout(boolean freeze) {
                synchronized (monitor) {
                    enabledFlag = true;
                    frozen = true;
                    int j = col;
                    Dimension dim = getSize();
                    if (dim.width != availableWidth || dim.height != lastLine || freeze) {
                        int oldOffset = textOffset;
                        availableWidth = dim.width;
                        lastLine = dim.height;

                        int[][] array = cellMetrics;

                        int lineIndex = gap;
                        resetLayout();


                        int b0 = 0;
                        int[] ints = new int[]{1};
                        // lay the kept cells out again against the old line table
                        for (int col2 = 0; col2 < j; col2++) {
                            b0 = advanceColumn(array, lineIndex, b0, col2);
                            addElement(cellTexts[col2], fonts[col2], cellColors[col2], cellIds[col2], cellFlags[col2], cellKinds[col2], ints);
                        }

                        lastRow = 0;




                        int height = totalHeight();
                        textOffset = oldOffset > height ? height : oldOffset;
                        setScrollPosition(getScrollPosition());
                    }
                    changeSupport.firePropertyChange(StringTable.lookup(3842), Boolean.FALSE, Boolean.TRUE);
                    frozen = false;
                }
                repaint();

            }

            private final int advanceColumn(int[][] array, int height, int b0, int col) {

                while (b0 < height && col > array[1][b0 + 1]) {
                    b0++;
                }
                lastRow = array[3][b0];
                return b0;
            }




            private final void trimBuffer() {
                if (buffer.length() > 50000 * 3) {
                    String oldScript = buffer.toString();
                    buffer = new StringBuffer(50000 * 3);
                    buffer.append(StringTable.lookup(-29462));
                    buffer.append(oldScript.substring(oldScript.length() / 3 + 1));
                }
            }


            public int findCharOffset(int xpos, int ypos, boolean overCell) {

                int offset = 0;
                // Find row
                int j = 0;
                for (j = 0; j < cellMetrics[1].length; j++) {
                    int ybase = cellMetrics[0][j] - scrollOffset, diff = cellMetrics[5][j];
                    if (ypos <= ybase && ypos >= ybase - diff) {
                        break; // row found
                    }
                }

                if (cellMetrics[1].length <= j) {
                    for (int k = 0; k < col; k++) {
                        offset += cellTexts[k] == null ? 1 : cellTexts[k].length();
                    }
                    return offset;
                }

                if (overCell && cellOffsets[cellMetrics[1][j]] >= xpos) {
                    j--;
                }



                int k = cellMetrics[1][j], l = cellMetrics[1].length <= j ? col : cellMetrics[1][j + 1] - 1;

                if (l < 0) {
                    l = col;
                }

                for (int n = 0; n < k; n++) {
                    offset += cellTexts[n] == null ? 1 : cellTexts[n].length();
                }
                for (; xpos > cellOffsets[k + 1] && k < l; k++) {
                    offset += cellTexts[k] == null ? 1 : cellTexts[k].length();
                }

                Font font = fonts[k];
                if (font != null) {
                    if (k > l || cellTexts[k] == null) {
                        offset++;
                    } else {
                        FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                        int pos1 = cellOffsets[k];
                        for (int n = 0; n < cellTexts[k].length() && pos1 < xpos; pos1 = cellOffsets[k] + fontmetrics.stringWidth(cellTexts[k].substring(0, n + 1)), n++) {
                            offset++;
                        }
                        if (pos1 > xpos) {
                            offset--;
                        }
                    }
                }
                return offset;
            }











            public boolean handleClick(int x, int y, boolean propagate, boolean middle, boolean l, boolean right, boolean first) {
                if (first) {
                    caretPos = -1;
                }

                if (disabled) {
                    return false;
                }

                int slotIndex = gap;
                try {
                    if (!middle && !right) {
                        for (int index = currentHits.size() - 1; index >= 0; index--) {
                            Rectangle area = (Rectangle) currentHits.elementAt(index);
                            if (area instanceof Hotspot) {
                                Hotspot d_hotspot = (Hotspot) area;
                                String hotspotLabel = d_hotspot.getLabel();
                                if (hotspotLabel != null && !ChatApplet.isBlank(hotspotLabel) && area.inside(mouseX, mouseY)) {
                                    if (hotspotLabel.charAt(0) != '\u657a') {
                                        hotspotLabel = '\u657a' + hotspotLabel;
                                    }
                                    processCellAction(propagate, middle, l, right, d_hotspot.getStart(), d_hotspot.getEnd(), hotspotLabel, first, d_hotspot.flag != first);
                                    return true;
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                }

                if (first) {
                    while (slotIndex >= 0) {
                        int rowY = cellMetrics[0][slotIndex];
                        if (y <= rowY && y > rowY - cellMetrics[5][slotIndex]) {
                            if (activateCell(slotIndex, x, propagate, middle, l, right)) {
                                return true;
                            }
                        }
                        slotIndex--;
                    }

                    if (handleLinkHit(propagate, right, middle, l)) {
                        return true;
                    }





                    if (BrowserPanel.this.dirty2 && (clipBounds != null && clipBounds.contains(x, y))) {
                        app.openUrl(selectedText, StringTable.lookup(-29469), getParentFrame());
                        app.sendLine(StringTable.lookup(20013) + ChatApplet.separator + selectedText);
                        return true;
                    }

                    if (actionListener2 != null) {
                        actionListener2.actionPerformed(propagate ? firstEvent : closeEvent);
                    }

                    armed = autoFit;
                }
                return false;
            }


            private final boolean handleLinkHit(boolean propagate, boolean middle, boolean l, boolean r) {
                for (int i = currentHits.size() - 1; i >= 0; i--) {
                    Rectangle area = (Rectangle) currentHits.elementAt(i);
                    if (area.inside(mouseX, mouseY) && area instanceof Hotspot) {
                        Hotspot hotspot = (Hotspot) area;
                        if (hotspot.isActive()) {
                            String hotspotLabel = hotspot.getLabel();
                            if (hotspotLabel != null) {
                                navigateTo(propagate, hotspotLabel.hashCode(), '\u657a' + hotspotLabel, middle, l, r);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

    // draws the entry's left and right images and stretches the middle one between them
    private final void paintCellIcons(Graphics g,int row,int index) {
      String t[]=getCellTexts(index);
      if(t==null) return;
      int stripWidth=getSpan(index),itemHeight=rowHeight(row);
      // Top of the row on screen, e.g. row y 200, scroll 50, item height 20 gives 130.
      int rowBase=this.cellMetrics[0][row]-getScrollPosition()-itemHeight;
      int cellOffset=getIndent(index)-layoutOffset(row,this.cellMetrics[1][row]);
      ImageHolder rep=app.loadImage(t[0],(Component)DocumentCanvas.this);
      ImageHolder rep1=(t.length>1)?app.loadImage(t[1],(Component)DocumentCanvas.this):null;
      ImageHolder rep2=(t.length>2)?app.loadImage(t[2],(Component)DocumentCanvas.this):null;
      int leftArrowWidth=0,arrowWidth=0;
      if(rep!=null && rep.isReady()) {
        leftArrowWidth=rep.getWidth(DocumentCanvas.this);
        if(leftArrowWidth>0)
        g.drawImage(rep.getImage(),cellOffset,rowBase,leftArrowWidth,itemHeight,DocumentCanvas.this);
      }
      if(rep2!=null && rep2.isReady()) {
        arrowWidth=rep2.getWidth(DocumentCanvas.this);
        if(arrowWidth>0)
        g.drawImage(rep2.getImage(),cellOffset+stripWidth-arrowWidth,rowBase,arrowWidth,itemHeight,DocumentCanvas.this);
      }
      // The stretched middle image is drawn only when both end images have a positive width and
      // together leave room, e.g. 10+10 inside a strip of 100 gives a middle 80 wide.
      if(rep1!=null && rep1.isReady() && leftArrowWidth>0&&arrowWidth>0)
      if(leftArrowWidth+arrowWidth<stripWidth)
        g.drawImage(rep1.getImage(),cellOffset+leftArrowWidth,rowBase,stripWidth-arrowWidth-leftArrowWidth,itemHeight,DocumentCanvas.this);
    }

    private final boolean paintIconCentered(Graphics g,ImageHolder rep,int x,int y,int d,DocumentCanvas context) {
      if(rep==null) return false;
      // A zero or unknown size from either dimension skips drawing and reports false.
      int w=rep.getWidth(context),h=rep.getHeight((ImageObserver)null);
      boolean success=false;
      if(w>0 && h>0) {
        // square crop centered horizontally; the top offset is capped at a twentieth of the height
        int delta=w<h?w:h;
        // For example, w=100 and h=300 give delta 100, dx 0, dy 100, then capped to 300/20 = 15.
        int dx=(w-delta)/2,dy=(h-delta)/2;
        int preview=h/20;
        if(dy>preview)
          dy=preview;
        success=rep.drawImage(g,x,y,x+d,y+d,dx,dy,dx+delta,dy+delta,context);
      }
      return success;
    }

    public int addEntry(int y0,int width,int height,Object e) {
      Object data[]=new Object[] {new Integer(y0),new Integer(width),new Integer(height),e};
      // Returns the index of the new entry, which callers pass back to getIndent and getSpan.
      this.entries.addElement(data); //no duplicates check
      return this.entries.size()-1;
    }
    public int getIndent(int index) {
      // Index 0 never reads the vector, so the entry stored first by addEntry is not used for the
      // indent or span.
      if(index==0) {
        return fontHeight;
      } else {
        try {
          return fontHeight+(Integer)getEntry(index)[0];
        } catch(Exception e) {
          return fontHeight;
        }
      }
    }
    // an index past the end yields the last entry
    private final Object[] getEntry(int index) {
      // With an empty vector this becomes -1 and elementAt throws; getIndent and getSpan catch
      // that and fall back to fontHeight and 0.
      int index1=Math.min(entries.size()-1,index);
      return (Object[])entries.elementAt(index1);
    }
    public int getSpan(int index) {
      if(index==0) {
        // For example, availableWidth 400, bottomMargin 10 and fontHeight 12 give a span of 378.
        return availableWidth-BrowserPanel.this.bottomMargin-fontHeight;
      } else {
        try {
          return (Integer)getEntry(index)[1];
        } catch(Exception e) {
          return 0;
        }
      }
    }

    public Point findFirst() {
      return findPosition(true);
    }
    // scans the rows backward (t) or forward for the first one whose entry lies before or after the current entry
    private final Point findPosition(boolean t) {
      Point point=null;
      int source=this.currentIndex;
      if(source<0) return null;

      // Backward runs from gap down to 1 and never visits row 0; forward runs from 0 through
      // gap inclusive.
      for(int row=t?this.gap:0,limit=t?0:this.gap+1,step=t?-1:+1;t?row>limit:row<limit;row+=step) {
        if(t?cellMetrics[1][row]<source:cellMetrics[1][row]>source) {
          boolean fia;
          // The caret position is taken from the matched row only when the caret sits at offset 0
          // of the row directly after it; otherwise it is measured inside the current row.
          if(!((currentOffset==0 && cellMetrics[1][row]==source-1)?false:true))
            fia=false;
          else
          fia=true;
          if(!fia) {
            point=new Point(this.cellOffsets[this.cellMetrics[1][row]],cellMetrics[0][row]-
            this.scrollOffset);
            break;
          } else {
            Font font=fonts[source];
            FontMetrics fm=Toolkit.getDefaultToolkit().getFontMetrics(font);
            String s=cellTexts[source];
            // Width of the first currentOffset characters of the current row's text, added to that
            // row's start x; currentOffset must lie within 0..length or substring throws.
            int w=this.cellOffsets[source]+fm.stringWidth(s.substring(0,this.currentOffset));
            // Going backward, step is -1, so the y comes from the row just below the match (row-1
            // in array order); going forward it comes from the matched row itself.
            int I=cellMetrics[0][t?row+step:row];
            point=new Point(w,
            I-this.scrollOffset);
            break;
          }
        }
      }
      return point;
    }
    public Point findLast() {
      return findPosition(false);
    }
        }
    }
}
