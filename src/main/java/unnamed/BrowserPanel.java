package unnamed;
import java.awt.AWTEvent;
import java.awt.BasicStroke;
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
import java.awt.Stroke;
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
import java.util.Iterator;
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
                Annotation entry = canvas.getAnnotation(index);
                int percent = entry.getPercent();
                // A negative percent leaves the item's progress untouched, so only known progress
                // values are shown.
                if(percent >= 0)
                {
                    Integer position = canvas.getColumnId(entry.getKey());
                    if(position != null)
                    {
                        Cell item = canvas.getCell(position.intValue());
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
    private ImageHolder backgroundImage = null;
    private FireEffect sparkleEffect;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int bannerMode = 0;
    private ImageHolder bannerImage = null;
    private ImageHolder bannerHoverImage = null;
    private String bannerImageName = null;
    private String bannerHoverImageName = null;
    private boolean bannerShown = false;
    private Rectangle bannerBounds = null;
    private Rectangle bannerHotRect = null;
    private boolean bannerImagePainted = false;
    private boolean bannerHoverImagePainted = false;
    private String bannerLink = null;
    private short bannerHotspotId = -1;
    public Color bannerFadeColor = null;
    public int bannerPhase = 0;
    private String altText;
    private Color altTextColor;
    private int altTextSize;
    private int altTextOffsetX;
    private int altTextOffsetY;
    private Color initialBackground = new Color(0xC0, 0xC0, 0xC0);
    private Color currentBackground = initialBackground;
    private Color hoverBackground;
    private Color altBackground;
    public Color borderColor = null;
    public Color textColor = Color.white;
    private Color selectedFillColor = new Color(0x31, 0x6A, 0xC5);
    private Color selectedTextColor = Color.white;
    private Color checkboxBorderColor = new Color(0x1C, 0x51, 0x80);
    private Color checkMarkColor = new Color(0x21, 0xA1, 0x21);
    private Color checkboxTopColor = new Color(210, 210, 210);
    private Color checkboxBottomColor = new Color(255, 255, 255);
    private int focusedCellId = -1;
    public String promptColor = StringTable.get(12413);
    public String sendColor = StringTable.get(12415);
    public String echoColor = StringTable.get(12417);
    private int opacityPercent = 0;
    private Color translucentTint = null;
    private int lineAttribute = -1;
    private int borderSides = 0;
    private int outlineWidth = 1;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    public static int maxCacheSize = 20000;
    public int cacheLimit = 20000;
    private static final Color highlightStartColor = new Color(0, 0, 0);
    private static final String highlightEndTag = emptyString();
    private static final Color boxStartColor = new Color(0, 0, 0);
    private static final String boxEndTag = emptyString();
    private static final String alignLeftTag = emptyString();
    private static final String alignRightTag = emptyString();
    private static final String alignCenterTag = emptyString();
    private static final String alignJustifyTag = emptyString();
    private static final String CHECKBOX_TAG = emptyString();
    private static final String BUTTON_TAG = emptyString();
    private static final String blockTag = emptyString();
    public static final String INPUT_TAG = emptyString();
    private static final String panelTag = emptyString();
    private static final String timerSegmentTag = emptyString();
    private static final String decorationTag = emptyString();
    private static final String sectionEndTag = emptyString();
    private static final String minHeightStartTag = emptyString();
    private static final String minHeightMarkTag = emptyString();
    private static final String minHeightEndTag = emptyString();
    private static final String colorSetTag = emptyString();
    private static final String colorResetTag = emptyString();
    private static final String sectionStartTag = emptyString();
    private static final String sectionBreakTag = emptyString();
    private static final String fillEndTag = emptyString();
    private static final String lineFlagOffTag = emptyString();
    private static final String lineFlagOnTag = emptyString();
    private static final String alpha25Tag = emptyString();
    private static final String alpha50Tag = emptyString();
    private static final String alpha75Tag = emptyString();
    private static final String alphaFullTag = emptyString();
    private static final String alphaCellTag = emptyString();
    /**
     * These markers start with a NUL character, followed by a private-use character that tells
     * them apart.
     */
    public static final String markerSpan = new StringBuilder().append('\0').append('\ue100').toString();
    public static final String markerEnd = new StringBuilder().append('\0').append('\ue199').toString();
    public static final String DELIMITER = new StringBuilder().append('\0').append('\ue150').toString();
    public static final String pageBreakIcon = emptyString();
    public static final String resizeIcon = emptyString();
    private Color textSelectionColor = Color.blue;
    private ChatApplet app = null;
    private Frame frame = null;
    private ActionContext formHandler;
    public Component focusComponent = null;
    private Object eventSource = this;
    private ActionListener actionListener;
    private ActionListener backgroundClickListener;
    private ActionEvent firstEvent;
    private ActionEvent closeEvent;
    private Object monitor = new Object();
    public boolean clickable = false;
    private int preferredWidth = -1;
    private int preferredHeight = -1;
    private boolean scrollbarAlways = false;
    private boolean scrollbarShown = false;
    private boolean autoScroll = false;
    private long animationStart;
    private boolean pinnedToEnd = true;
    private boolean locked = false;
    private boolean unlimitedHistory = false;
    private int animationSteps = 40;
    private boolean enabledFlag = false;
    // read and written only by isOptionEnabled/setOptionEnabled
    private boolean optionEnabled = false;
    public volatile boolean dirty = true;
    private boolean headless;
    private volatile boolean paintingEnabled = true;
    private volatile TimeoutWatcher repaintWatcher;
    private int backgroundRetryCount = 0;
    private int backgroundRetryInterval = 1;
    private final int bufferLimit = 65536;
    private int backgroundMode = 0;
    public String clickUrl = null;
    public Font baseFont = new Font(StringTable.get(18533), Font.PLAIN, 12);
    private List decorations = new CopyOnWriteArrayList();
    private Hashtable currentImages;
    private Hashtable nextImages;
    private Vector currentHits;
    private Vector nextHits;
    private Hashtable colorBars;
    private int[] currentHitIds;
    private int[] nextHitIds;
    private boolean scrollbarLocked = false;
    private boolean disabled;
    private boolean autoWrap = false;
    private boolean useAltBackground;
    private String hoverText;
    private LayoutContainer primaryHandler;
    private LayoutContainer menuModel;
    private String styleName = StringTable.get(-29440);
    public String caption2;
    private String blockedChars;
    private Hashtable properties = new Hashtable();
    private EditorListener editorListener;
    private Background backgroundModel;
    private String documentPath = null;
    private int zoomLevel = 0;
    private boolean scrollingEnabled = true;
    private boolean debugBounds = false;
    private boolean debugCells = false;
    private int renderFlags;
    private int stickyRenderFlags;
    private static boolean nativeHooksEnabled = true;
    private boolean drawHeadlessBackground;
    private boolean printMode;
    private static long lastCheckTime = -1L;
    private static String lastCheckText = "";
    private static int lastCheckIndex = -1;
    private int firstPaintedCell;
    private int endPaintedCell;
    public long expireTime;
    public long fadeTime;
    private String backgroundImageName;
    int leftMargin;
    int rightMargin;
    int mouseX;
    int mouseY;
    int lastDragX;
    int lastDragY;
    boolean mouseDown;
    private boolean mouseInside;
    private volatile boolean armed;
    private volatile boolean busy;
    private volatile boolean disposed;
    private boolean clickHit;
    private boolean leftButtonPress;
    private String statusKey;
    private boolean adjusting;
    public static final Font defaultFont = new Font(StringTable.get(18533), Font.PLAIN, 1);
    private Color baseColor;
    private Color borderSideColor;
    public int currentSize;
    public int cellPadding;
    public int leftInset;
    public int rightInset;
    private static Hashtable sharedCache = new Hashtable();
    private short currentOptionId;
    private short nextId;
    private String writePrefix;
    private String writeSuffix;
    private Vector history;
    private boolean renderingMarkup;
    private Marker2 markupFilter;
    private Boolean flagOverride;
    private Cursor handCursor;
    private Validator activeTool;
    // alpha percentages of the shadow rings, from outside to inside
    private static final byte[] shadowAlphas = {41, 51, 61, 67, 72, 77, 82, 87};
    public static Vector sharedHistory = new Vector();
    private long fadeStart;
    public boolean fading;
    private Color fadeColor;
    private boolean fadeReversed;
    private Hashtable highlightedAttributes;
    private int lastRequestId;
    private Background overlayBackground;
    private String headerText;
    // reset by addElement when a line is broken; read nowhere
    private int lineItemCounter;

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

    public BrowserPanel(ChatApplet app, int lineCapacity, int cellCapacity, boolean locked, boolean unlimitedHistory, boolean scrollbarAlways)
    {
        this(app, lineCapacity, cellCapacity, locked, unlimitedHistory, scrollbarAlways, true);
    }

    public BrowserPanel(ChatApplet app, int lineCapacity, int cellCapacity, boolean locked, boolean unlimitedHistory, boolean scrollbarAlways, boolean printMode)
    {
        this(app, lineCapacity, cellCapacity, locked, unlimitedHistory, scrollbarAlways, null, printMode);
    }

    public BrowserPanel(ChatApplet app, int lineCapacity, int cellCapacity, boolean locked, boolean unlimitedHistory, boolean scrollbarAlways, String hoverText)
    {
        this(app, lineCapacity, cellCapacity, locked, unlimitedHistory, scrollbarAlways, hoverText, null, null);
    }

    public BrowserPanel(ChatApplet app, int lineCapacity, int cellCapacity, boolean locked, boolean unlimitedHistory, boolean scrollbarAlways, String hoverText, boolean printMode)
    {
        this(app, lineCapacity, cellCapacity, locked, unlimitedHistory, scrollbarAlways, hoverText, null, null, printMode);
    }

    public BrowserPanel(ChatApplet app, int lineCapacity, int cellCapacity, boolean locked, boolean unlimitedHistory, boolean scrollbarAlways, String hoverText, LayoutContainer primaryHandler, LayoutContainer menuModel)
    {
        this(app, lineCapacity, cellCapacity, locked, unlimitedHistory, scrollbarAlways, hoverText, primaryHandler, menuModel, true);
    }

    public BrowserPanel(ChatApplet app, int lineCapacity, int cellCapacity, boolean locked, boolean unlimitedHistory, boolean scrollbarAlways, String hoverText, LayoutContainer primaryHandler, LayoutContainer menuModel, boolean printMode)
    {
        super(new StackedBorderLayout());
        // The instance is not kept in a field; it stays reachable only because its constructor
        // registers it with changeSupport, so this line must stay even though its result is
        // discarded.
        new PropertyUpdater(this);
        firstPaintedCell = 0;
        endPaintedCell = 0;
        expireTime = -1L;
        fadeTime = -1L;
        backgroundImageName = null;
        leftMargin = 0;
        rightMargin = 0;
        mouseX = 0;
        mouseY = 0;
        lastDragX = 0;
        lastDragY = 0;
        mouseDown = false;
        armed = false;
        busy = false;
        disposed = false;
        clickHit = false;
        leftButtonPress = true;
        adjusting = true;
        baseColor = Color.black;
        borderSideColor = baseColor;
        currentSize = 16;
        cellPadding = 4;
        leftInset = 0;
        rightInset = 0;
        currentOptionId = 0;
        nextId = 10000;
        history = new Vector();
        renderingMarkup = false;
        markupFilter = null;
        flagOverride = null;
        handCursor = new Cursor(Cursor.HAND_CURSOR);
        fadeStart = -1L;
        fading = false;
        fadeColor = null;
        fadeReversed = false;
        this.hoverText = hoverText;
        this.locked = locked;
        // A locked panel starts out unpinned.
        pinnedToEnd = !locked;
        this.unlimitedHistory = unlimitedHistory;
        this.app = app;
        this.primaryHandler = primaryHandler;
        this.menuModel = menuModel;
        canvas = new DocumentCanvas(lineCapacity, cellCapacity);
        // The watcher needs the canvas, so the canvas must be created first.
        repaintWatcher = new TimeoutWatcher(canvas, 30L);
        currentImages = new Hashtable(20);
        nextImages = new Hashtable(20);
        currentHits = new Vector(4, 4);
        nextHits = new Vector(4, 4);
        currentHitIds = new int[2000];
        nextHitIds = new int[2000];
        add(StringTable.get(3044), canvas);
        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        setPrintMode(printMode);
        dataModel = printMode ? new WrappingLayout() : new PlainLayout();
        dataModel.setUnitIncrement(15);
        dataModel.setBlockIncrement(1);
        dataModel.setOwner(this);
        // scrollbarAlways is stored before setScrollbarShown runs, because from then on the scrollbar
        // can no longer be hidden. This has to come after dataModel is assigned, since setScrollbarShown
        // reads its component.
        if(scrollbarAlways)
        {
            this.scrollbarAlways = true;
            setScrollbarShown(true);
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
        return primaryHandler;
    }

    public void setPrimaryHandler(LayoutContainer handler)
    {
        primaryHandler = handler;
    }

    public void setAutoWrap(boolean autoWrap)
    {
        this.autoWrap = autoWrap;
    }

    public void markFrozen()
    {
        disabled = true;
    }

    public void setUseAltBackground(boolean useAltBackground)
    {
        this.useAltBackground = useAltBackground;
        dirty = true;
        canvas.repaint();
    }

    public void updateSelectionState(Object currentHover)
    {
        // This compares by reference, so only the exact event objects passed to setActionHandlers
        // switch on the alternate background.
        setUseAltBackground(currentHover == firstEvent || currentHover == closeEvent);
    }

    public void clearBorderSides()
    {
        borderSides = 0;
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

    public void setBorderSides(boolean left, boolean top, boolean right, boolean bottom)
    {
        // The four flags are packed as bits 1, 2, 4 and 8. For example, left together
        // with right gives 5, and all four give 15; clearBorderSides clears them all back to 0.
        borderSides = (left ? 1 : 0) | (top ? 2 : 0) | (right ? 4 : 0) | (bottom ? 8 : 0);
    }

    public void updateEffect(boolean enabled, boolean showIntermediate)
    {
        // The XOR is true only when the requested state differs from the current one (sparkleEffect
        // present means on), so repeated calls with the same value do nothing.
        if(enabled ^ sparkleEffect != null)
            toggleBlink(showIntermediate);
    }

    public void toggleBlink(boolean showIntermediate)
    {
        if(sparkleEffect == null)
            sparkleEffect = new FireEffect(300, showIntermediate);
        else
            sparkleEffect = null;
        canvas.repaint();
    }

    public void collectKeys(Set keysSet)
    {
        // Images are added as keys; because the target is a Set, a key that is present in both
        // tables is held only once.
        if(backgroundImage != null && backgroundImage.getImage() != null)
            keysSet.add(backgroundImage.getImage());
        Enumeration keys = currentImages.keys();
        while(keys.hasMoreElements())
            keysSet.add(keys.nextElement());
        Enumeration blockKeys = nextImages.keys();
        while(blockKeys.hasMoreElements())
            keysSet.add(blockKeys.nextElement());
    }

    public void setEditorListener(EditorListener editorListener)
    {
        this.editorListener = editorListener;
    }

    public void setModel(Background model)
    {
        this.backgroundModel = model;
    }

    public void lockScrollbar()
    {
        scrollbarLocked = true;
    }

    /// <summary>
    /// Přepne stav <see cref="scrollbarShown"/>. Operace je ignorována, pokud je
    /// změna zablokována (<see cref="scrollbarLocked"/>), panel už je v požadovaném
    /// stavu, nebo by se v <see cref="scrollbarAlways"/> stav vypínal. Jinak se
    /// komponenta z <see cref="dataModel"/> přidá nebo odebere a obnoví se rozvržení.
    /// </summary>
    private final void setScrollbarShown(boolean shown)
    {
        if(scrollbarLocked)
            return;
        if(scrollbarShown == shown)
            return;
        if(scrollbarAlways && !shown)
            return;
        scrollbarShown = shown;
        Component component = dataModel.getComponent();
        if(component != null)
        {
            if(shown)
                add(StringTable.get(3051), component);
            else
                remove(component);
        }
        // setShown and the relayout run even when the model has no component to add or remove.
        dataModel.setShown(shown);
        ChatApplet.refreshLayout(this);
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
        backgroundClickListener = actionListener;
        this.firstEvent = firstEvent;
        this.closeEvent = closeEvent;
    }

    public void setBackgrounds(Color hoverBackground, Color altBackground)
    {
        this.hoverBackground = hoverBackground;
        this.altBackground = altBackground;
    }

    public void setHeadlessMode(boolean headless, boolean drawBackground)
    {
        this.headless = headless;
        drawHeadlessBackground = drawBackground;
    }

    /// <summary>
    /// Nastaví novou výchozí barvu pozadí panelu i komponenty
    /// <see cref="dataModel"/>.
    /// </summary>
    /// <param name="backgroundColor">cílová barva pozadí</param>
    public void setBackgroundColor(Color backgroundColor)
    {
        currentBackground = backgroundColor;
        dataModel.setBackground(backgroundColor);
        setBackground(backgroundColor);
    }

    public Color getCurrentBackground()
    {
        return currentBackground;
    }

    /// <summary>
    /// Vyhodnotí, kterou barvu pozadí použít podle aktuálních příznaků.
    /// </summary>
    /// <returns>Barva dle priorit (marker → <see cref="hoverBackground"/>, alt → <see cref="altBackground"/>, jinak <see cref="currentBackground"/>).</returns>
    public Color getBackgroundColor()
    {
        // 1) barva při nastaveném mouseInside
        Color color = null;
        if(mouseInside)
            color = hoverBackground;
        // 2) alternativní barva
        if(color == null && useAltBackground)
            color = altBackground;
        // 3) výchozí barva panelu
        if(color == null)
            color = currentBackground;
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
        long now = System.currentTimeMillis();
        // This acts as a repeat filter shared by all panels, since the fields are static: it
        // returns true when the same text and index were seen less than 2000 ms ago. A null text
        // always returns true and does not update the stored state.
        if(checkString != null && (!checkString.equals(lastCheckText) || checkStringIndex != lastCheckIndex || (lastCheckTime) < now - 2000L))
        {
            lastCheckText = checkString;
            lastCheckTime = now;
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

    public static String linkPrefix(String text)
    {
        // The prefix is the first two characters of the text; texts of one character or without
        // the leading marker give "".
        if(text.startsWith(StringTable.get(3555)) && text.length() > StringTable.get(3555).length())
            return text.substring(0, StringTable.get(3555).length() + 1);
        return "";
    }

    public static String[] splitLink(String text)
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
                    value = splitLink(joined.substring(1, joined.length() - 2))[0];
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

    public void setAnimationSteps(int steps)
    {
        animationSteps = steps;
    }

    public int getAnimationSteps()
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
        String title = replaceAll(canvas.getViewTranscript(), StringTable.get(20008), StringTable.get(3361));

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
    // Reads rows from firstPaintedCell up to but not including endPaintedCell; an empty range yields an
    // empty string before replacement.
    for (int i = firstPaintedCell; i < this.endPaintedCell; i++) {
      results.append(canvas.getElementText(i));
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
    String text = replaceAll(canvas.getViewTranscript(),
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
    overlayBackground = null;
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
      int count = 0;
      // The loop adds the character that crosses maxWidth, so the result can be one character
      // wider than the limit.
      while (width < maxWidth &&
              count < text.length()) {
        width += fm.charWidth(text.charAt(count));
        count++;
      }
      visibleString = text.substring(0, count) +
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
      this.canvas.hoveredIds.clear();
      this.canvas.clickTarget.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      this.canvas.repaint();
    }
  }


  public boolean hasPageImage() {
    return this.bannerImage != null;
  }

  public boolean loadImages() {
    if (bannerImageName != null) {
      this.bannerImage = this.app.loadImage(
              StringTable.get(1740) + bannerImageName);
      this.bannerHoverImage = this.app.loadImage(
              StringTable.get(1740) + bannerHoverImageName);
      if (this.bannerImage != null && this.bannerHoverImage != null) {
        int width = this.bannerImage.getWidth(null) +
                this.bannerHoverImage.getWidth(null);
        // Width from a null observer can be -1 while loading; only a sum of -1234 is treated as
        // failure.
        return -1234 != width;
      }
    }

    return false;
  }

  public void load() {
    // Runs once until resetState clears bannerShown, and only with an image name set.
    if (!this.bannerShown && bannerImageName != null) {

      bannerShown = true;
      this.dirty = true;
      this.startFade(this.bannerFadeColor, false);
      this.canvas.repaint();
    }
  }

  public void collectHotRects(java.util.Vector hits, int[] ids) {
    if (bannerShown && bannerHotRect != null) {
      // The id goes into ids at the index the rectangle will take in hits, keeping the two
      // aligned; ids must be longer than hits.
      ids[hits.size()] =
              bannerHotspotId & 0xFFFF;
      hits.addElement(bannerHotRect);
    }
  }

  public void resetState() {
    this.bannerShown = false;
    this.bannerImageName = null;
    this.bannerHoverImageName = null;
    this.bannerImage = null;
    this.bannerHoverImage = null;
    this.bannerHotspotId = -1;
    this.altText = null;
    this.bannerMode = 0;
    this.dirty = true;
    if (canvas != null) {
      this.canvas.repaint();
    }
  }

  public void initialize(String darkImageName, String lightImageName,
                         String darkHoverImageName, String lightHoverImageName,
                         int x, int y, int width,
                         int height, int lifetime, int cacheTime,
                         String bannerLink, String altText,
                         Color darkAltTextColor, Color lightAltTextColor,
                         int altTextSize, int altTextOffsetX, int altTextOffsetY) {

    // Only the first call after resetState takes effect; later calls are ignored until bannerImageName is
    // cleared again.
    if (this.bannerImageName == null) {
      // Brightness below 200 counts as a dark background and picks the first image, caption and
      // text colour of each pair plus a white highlight.
      boolean darkBackground =
              TextUtil.brightness(this.baseColor) < 200;

      this.bannerImageName = darkBackground ? darkImageName : lightImageName;
      this.bannerHoverImageName = darkBackground ? darkHoverImageName : lightHoverImageName;
      this.bannerFadeColor = darkBackground ? Color.white : Color.black;
      this.bannerLink = bannerLink;
      this.bannerPhase = 0;
      this.bannerImagePainted = false;
      this.bannerHoverImagePainted = false;
      this.bannerBounds = new java.awt.Rectangle(x, y,
              width, height);

      this.bannerHotspotId = this.canvas.acquireRef();

      // Lifetime and cacheTime are in seconds; e.g. lifetime 10 and cacheTime 5 give expireTime
      // now+10000 ms and fadeTime now+15750 ms.
      this.expireTime =
              System.currentTimeMillis() +
                      lifetime * 1000;
      this.fadeTime =
              this.expireTime + 750 +
                      cacheTime * 1000;

      this.altText = altText;
      this.altTextColor = darkBackground ? darkAltTextColor : lightAltTextColor;
      this.altTextSize = altTextSize;
      this.altTextOffsetX = altTextOffsetX;
      this.altTextOffsetY = altTextOffsetY;
      // Mode 1 only when altText is non-empty.
      this.bannerMode = (altText != null &&
              altText.length() != 0) ? 1 : 0;

      this.app.queueFactoryEvent(this);
    }
  }

  public Color setBackgroundImage(ImageHolder image, int mode) {
    return applyColor(null, image, mode);
  }

  public String getBackgroundImageName() {
    return backgroundImageName == null ? StringTable.get(453) : backgroundImageName;
  }

  public void setColors(Color borderColor, Color bgColor) {
    this.borderColor = borderColor;
    this.setBackgroundColor(bgColor);
    backgroundMode = 9;
  }

  /**
   * Sets the background image, its name and the colour mode (a negative mode
   * keeps the current one). In modes 9 and 10 a six-character colour code at
   * the end of the name becomes the border colour, which is then returned.
   */
  public Color applyColor(String url, ImageHolder image, int mode) {
    Color parsedBorderColor = null;
    if (mode < 0) {
      mode = this.backgroundMode;
    }
    this.backgroundImage = image;
    this.backgroundImageName = url;
    this.backgroundMode = mode;
    this.backgroundRetryCount = 0;
    this.backgroundRetryInterval = 1;
    // Only the low four bits select the mode, so higher bits in mode do not stop 9 or 10 from
    // matching.
    if ((this.backgroundMode & 0xF) == 9 ||
            (this.backgroundMode & 0xF) == 10) {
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
            parsedBorderColor = this.borderColor;
          }
        }
      }
    }
    this.dirty = true;
    canvas.repaint();
    return parsedBorderColor;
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
    if (this.hoverText != null) {
      this.app.propertyListener.fire(this.hoverText);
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
    if (this.clickable &&
            clickUrl != null &&
            this.app != null) {
      app.openUrl(clickUrl,
              StringTable.get(-29469),
              getParentFrame());
    }
  }

  public void mousePressed(MouseEvent event) {
    mouseDown = true;
    lastDragX = event.getX();
    lastDragY = event.getY();
    clickHit = false;
    int modifiers = event.getModifiers();
    boolean isShiftPressed =
            (modifiers &
                    InputEvent.SHIFT_MASK) != 0;
    boolean isAltPressed =
            (modifiers &
                    InputEvent.ALT_MASK) != 0;
    boolean isCtrlPressed =
            (modifiers &
                    InputEvent.CTRL_MASK) != 0;
    boolean isLeftButton =
            (modifiers &
                    InputEvent.BUTTON1_MASK) != 0;
    // Alt or Shift with the left button sends a command instead of passing the click to the
    // canvas; Alt takes priority over a double click.
    if ((isAltPressed || isShiftPressed) &&
            isLeftButton == true) {
      if (this.app != null) {
        String command = StringTable.get(30817);
        if (isAltPressed) {
          command = StringTable.get(31229);
        } else if (event.getClickCount() >= 2) {
          command = StringTable.get(31290);
        }
        ChatApplet.dispatchCommand(app, null,
                null, this, command, false, isAltPressed, isShiftPressed,
                isCtrlPressed, getDocumentPath());
      }
    } else {
      int x = event.getX();
      // Press and release add the view offset to y, giving canvas coordinates.
      int y = event.getY() +
              this.canvas.getScrollOffset();
      leftButtonPress = isLeftButton;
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
    this.mouseDown = false;
    busy = false;
    armed = false;
    int x = event.getX();
    int y = event.getY() +
            this.canvas.getScrollOffset();
    int modifiers = event.getModifiers();
    boolean isLeftButton =
            ((modifiers &
                    InputEvent.BUTTON1_MASK) != 0);
    boolean isShiftPressed =
            ((modifiers &
                    InputEvent.SHIFT_MASK) != 0);
    boolean isCtrlPressed =
            ((modifiers &
                    InputEvent.CTRL_MASK) != 0);
    boolean isAltPressed =
            ((modifiers &
                    InputEvent.ALT_MASK) != 0);
    // Release recomputes clickHit on its own, so a consumed press followed by an unconsumed
    // release still counts.
    this.clickHit = !this.canvas.dispatchInput(x, y, isLeftButton,
            isShiftPressed, isCtrlPressed, isAltPressed,
            false);
    // A link that closes its window has released the canvas by now.
    if (this.canvas == null)
      return;
    this.canvas.repaint();
    if (clickHit) {
      if (leftButtonPress) {
        canvas.requestFocus();
      } else if (formHandler != null) {
        formHandler.focusInput();
      } else if (this.frame != null &&
              this.app != null) {
        this.app.bringFrameToFront(this.frame);
      }
      // Cleared after use so a second release does not act again.
      this.clickHit = false;
    }
  }

  public void mouseDragged(MouseEvent event) {
    clickHit = false;
    if (armed) {
      // While armed, dragging scrolls by the vertical distance since the last event; lastDragY
      // holds the previous y.
      this.scrollBy(this.lastDragY - event.getY());
    }
    lastDragX = event.getX();
    lastDragY = event.getY();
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
          int id = currentHitIds[idx];
          boolean clearsHits = false;
          int hotspotCursor = -1;
          if (rect instanceof Hotspot) {
            Hotspot hotspot = (Hotspot) rect;
            clearsHits = (hotspot.getTarget() != null &&
                    hotspot.getTarget().endsWith(StringTable.get(-29479)));
            // A hotspot whose target ends with the marker string clears every earlier hit and uses
            // cursor 0; hits found after it still count.
            if (clearsHits) {
              hotspotCursor = 0;
            } else {
              hotspotCursor = hotspot.getCursor();
            }
          }
          if (hotspotCursor != -1) {
            cursorId = hotspotCursor;
          } else {
            // Plain rectangles and hotspots without a cursor get cursor 12.
            cursorId = Cursor.HAND_CURSOR;
          }

          if (clearsHits) {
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
    boolean updated = canvas != null && !sameSet(canvas.hoveredIds, hitIds);

    // Fire status text event if the currently hovered hotspot has changed
    // or if nothing is hovered but there is still status text to dismiss
    if (updated || (hitIds.isEmpty() && statusKey != null)) {

      // Dismiss the previous hotspot's status text
      if (statusKey != null) {
        app.propertyListener.fire(this.statusKey);
        statusKey = null;
      }

      if (!hitIds.isEmpty() && hoveredRect instanceof Hotspot) {

        Hotspot hotspot = (Hotspot) hoveredRect;
        if (hotspot.isActive()) {

          String target = this.extractTarget(hotspot.getTarget());
          if (target != null) {

            // The key joins target, panel hash and hotspot id so the same status text can be
            // dismissed later by firing this key.
            this.statusKey = target + '|' + hashCode() + '|' + hoveredId;

            Rectangle hotRect = unionRect(hoveredRect, hoveredId);

            LayoutContainer container
                    = primaryHandler != null ? primaryHandler :
                    (frame instanceof LayoutContainer ? (LayoutContainer) frame : null);

            if (container != null) {
              int rowId = hotspot.getRowId();
              int cellId = 0;
              if (rowId >= 0) {
                this.canvas.layout.setLineFlag(rowId, 2, true);
              }
              this.app.propertyListener.fire(target, statusKey, this, container, hotRect, getStyleName());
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
      if (isHovered(this.bannerHotspotId) ||
              hoveredId == this.bannerHotspotId) {
        this.dirty = true;
      }
      // The new set replaces the old only after the comparison above, so the next call compares
      // against it.
      this.canvas.hoveredIds = hitIds;
      this.canvas.repaint();
    }
  }

  private final boolean isHovered(int id) {
    return this.canvas.hoveredIds.contains(id);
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
        if (currentHitIds[idx] == hoveredId && overlapsRows(hotRect, cell)) {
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
      return wrapText(rawTarget.substring(StringTable.get(10322).length()));
    } else if (rawTarget != null &&
            rawTarget.startsWith(StringTable.get(30572))) {
      String target = rawTarget.substring(StringTable.get(30572).length());
      // For the second form, anything from the first colon on is dropped.
      int idx = target.indexOf(':');
      if (idx > -1) {
        target = target.substring(0, idx);
      }
      return wrapText(target);
    } else if (rawTarget != null &&
            rawTarget.startsWith(StringTable.get(-29486))) {
      return wrapText(rawTarget.substring(StringTable.get(-29486).length()));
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
    if (this.hoverText != null) {
      this.app.propertyListener.fire(
              null, this.hoverText, this, null, null, null);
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
      int position = this.canvas.getScrollOffset();
      int pageSize = dataModel.getPageSize();
      int total = dataModel.getTotalSize();
      switch (event.getKeyCode()) {
        case KeyEvent.VK_PAGE_UP:
          position -= pageSize;
          autoScroll = false;
          break;
        case KeyEvent.VK_UP:
          // Arrow keys move 18 units per press; page keys move one page.
          position -= 18;
          autoScroll = false;
          break;
        case KeyEvent.VK_DOWN:
          position += 18;
          autoScroll = false;
          break;
        case KeyEvent.VK_PAGE_DOWN:
          position += pageSize;
          autoScroll = false;
          break;
        default:
          break;
      }
      if (position < 0)
        position = 0;
      // Clamp to 0 first, then to the last full page; when total is less than page size the
      // position becomes negative.
      if (position > total - pageSize)
        position = total - pageSize;
      dataModel.setPosition(position);
      canvas.setScrollOffset(position);
      // Reaching the last page turns auto-follow back on.
      if (position == total - pageSize) {
        setActive(true);
      } else {
        setActive(false);
      }
      canvas.repaint();
    }
  }

  private final boolean dispatchKey(KeyEvent event) {
    handleTab(event);
    if (focusedCellId >= 0) {
      Widget field = canvas.getWidget(focusedCellId);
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
      // Tab without Alt or Ctrl moves the focus to the previous cell on Shift+Tab and to the next on plain Tab.
      canvas.focusAdjacentCell(event.isShiftDown());
    }
  }


  public void componentResized(ComponentEvent componentEvent) {
    updateScroll();
    this.canvas.repaint();
  }

  public void updateScroll() {
    int total = dataModel.getTotalSize();
    int pageSize = dataModel.getPageSize();
    int position = dataModel.getPosition();
    int contentHeight = canvas.getContentHeight();
    int viewHeight = this.getSize().height;
    int offset = 0;
    // Scroll offset is the model position scaled into the canvas range; when total equals page
    // size the ratio has no denominator, so the offset stays 0.
    if (total != pageSize)
      offset = position * (contentHeight - viewHeight) / (total - pageSize);
    // While pinned to the end, the computed offset is replaced by the bottom of the
    // content, clamped to 0 when the content is shorter than the panel.
    if (pinnedToEnd) {
      offset = contentHeight - viewHeight;
      if (offset < 0)
        offset = 0;
    }
    canvas.setScrollOffset(offset);
    dataModel.setExtent(offset, viewHeight, 0, contentHeight);
    dataModel.setBlockIncrement(dataModel.getPageSize());
    // Is pinned again when the view sits exactly at the bottom or the content fits inside the
    // panel height.
    if (offset == contentHeight - viewHeight || viewHeight > contentHeight) {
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

  public void scrollBy(int delta) {
    if (delta != 0) {
      scrollTo(canvas.getScrollOffset() + delta);
    }
  }

  public void refreshLines() {
    Enumeration viewEnum = canvas.views.elements();
    while (viewEnum.hasMoreElements()) {
      DocumentCanvas.LineLayout lineLayout =
              (DocumentCanvas.LineLayout)
                      viewEnum.nextElement();
      // Large scroll value puts every cached line at its end before the offset is set to its full
      // height.
      lineLayout.setScrollPosition(1000000000);
      lineLayout.shownHeight = lineLayout.totalHeight();
    }
    this.canvas.repaint();
  }

  public void scrollTo(int position) {
    autoScroll = false;
    canvas.setScrollOffset(position);
    if (position >= dataModel.getTotalSize() -
            dataModel.getPageSize())
      setActive(true);
    else
      setActive(false);
    this.canvas.repaint();
  }

  public void markDisposed() {
    this.disposed = true;
  }

  public void setRightInset(int inset) {
    rightInset = inset;
    canvas.markLayoutPending();
  }

  public void setLeftInset(int inset) {
    leftInset = inset;
    canvas.markLayoutPending();
  }

  public static Object[] cachedMetrics(Font font) {
    Object[] entry = (Object[]) sharedCache.get(font);
    // Entries are made once per font and never evicted; the default font's metrics are fetched but
    // not stored.
    if (entry == null) {
      FontMetrics fontmetrics = toolkit.getFontMetrics(defaultFont);
      FontMetrics fontMetrics =
              toolkit.getFontMetrics(font);
      int height = fontMetrics.getHeight();
      int descent = fontMetrics.getDescent();
      // Layout of each entry: index 0 the metrics, 1 the line height, 2 the descent.
      entry = new Object[3];
      entry[0] = fontMetrics;
      entry[1] = new Integer(height);
      entry[2] = new Integer(descent);
      sharedCache.put(font, entry);
    }
    return entry;
  }

  public static FontMetrics cachedFontMetrics(Font font) {
    return (FontMetrics) cachedMetrics(font)[0];
  }

  public static int cachedStringWidth(String s, Font font) {
    return ((FontMetrics) cachedMetrics(font)[0]).stringWidth(s);
  }

  public static String truncateText(String text, int maxWidth, Font font, String truncationString) {
    return truncateTextWith(text, maxWidth, font, truncationString,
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

	public void renderMarkup(String markup, boolean recordText, boolean clearStickyFlags) {
		if (this.canvas == null) return;
		synchronized (this.monitor) {
			this.renderFlags = 0;
			this.renderingMarkup = true;
			this.canvas.trimAllViews();
			final int[] array = {1};
			if (this.canvas.historyReplayed || this.canvas.getSize().width > 10) {
				if (this.markupFilter != null) markup = this.markupFilter.filter(markup);
				this.enabledFlag = true;
				markup = replaceAllReverse(replaceAll(replaceAll(replaceAll(markup, StringTable.get(-30560), StringTable.get(2270)), StringTable.get(562), StringTable.get(2270)), StringTable.get(18205), StringTable.get(2270)), "\u657a", StringTable.get(3361));
				try {
					Color curColor = this.baseColor;
					StringBuffer buffer = new StringBuffer(20);
					String fontName = StringTable.get(1529);
					int bold = 0;
					int italic = 0;
					int fontSize = this.currentSize;
					int colorOpen = 0;
					final int length = markup.length();
					Font textFont = null;
					for (int i = 0; i < length; ++i) {
						final char ch = markup.charAt(i);
						switch (ch) {
							case ' ':
								buffer.append(' ');
								// flush once a word ends or the buffer grows long
								if (buffer.length() > 1 && buffer.charAt(buffer.length() - 2) != ' ' || buffer.length() > 10) {
									textFont = makeFont(fontName, bold, italic, fontSize);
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
								if (i + 1 < length && ch == markup.charAt(i + 1)) {
									++i;
									buffer.append(ch);
									break;
								}
							case '°':
							case '§':
								if (buffer.length() > 0) {
									textFont = makeFont(fontName, bold, italic, fontSize);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
									buffer = new StringBuffer(20);
								}
								if (ch == '"') {
									italic = 1 - italic;
								} else if (ch == '_') {
									bold = 1 - bold;
								} else if (ch == '§') {
									curColor = this.baseColor;
									fontName = StringTable.get(1529);
									fontSize = this.currentSize;
									bold = 0;
									italic = 0;
									this.renderFlags = 0;
									if (colorOpen != 0) {
										this.canvas.renderText(StringTable.get(-30557), null, this.baseColor, array);
										colorOpen = 0;
									}
								} else if (ch == '°') {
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
										curColor = this.baseColor;
										i = pos;
										break;
									}
									int ok = 1;
									for (; pos < closeIndex && ok != 0; ++pos) {
										final char code = markup.charAt(pos);
										switch (code) {
											case '!':
												this.canvas.renderText(StringTable.get(-29663), makeFont(fontName, 0, 0, this.currentSize), this.baseColor, array);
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
													fontSize = num;
													pos = idx - 1;
													break;
												}
												ok = 0;
												break;
											}
											case '>': {
												int tagEnd = pos;
												do {
													tagEnd = markup.indexOf('<', tagEnd + 1);
												} while (isEscaped(markup, tagEnd));
												if (tagEnd >= 0 && tagEnd < closeIndex) {
													String tagBody = markup.substring(pos + 1, tagEnd);
													if (this.app != null) {
														String lowerTag = tagBody.toLowerCase();
														if (lowerTag.equals(StringTable.get(-30554))) {
															this.canvas.releaseRef();
														} else if (!lowerTag.startsWith(StringTable.get(-30551)) && (lowerTag.endsWith(StringTable.get(5530)) || lowerTag.endsWith(StringTable.get(6412)) || lowerTag.endsWith(StringTable.get(6417)) || lowerTag.endsWith(StringTable.get(6433)))) {
															final String[] parts = splitOnChar(tagBody, '|', false);
															String value = StringTable.get(1740);
															if (parts[0].startsWith(StringTable.get(6438)))
																value = "";
															String full = value + parts[0];
															if (parts[1] != null) {
																full = full + StringTable.get(6410) + value + parts[1];
																if (parts[1].indexOf(StringTable.get(-30549)) >= 0) {
																	this.app.loadImage(value + parts[1], this.canvas);
																}
															}
															this.canvas.renderTextStyled(full, BrowserPanel.defaultFont, null, this.canvas.acquireRef(), array);
														} else if (!lowerTag.endsWith(StringTable.get(-30538)) && !lowerTag.endsWith(StringTable.get(-30534))) {
															if (lowerTag.equals(StringTable.get(27344))) {
																this.canvas.renderText(BrowserPanel.alignLeftTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(27352))) {
																this.canvas.renderText(BrowserPanel.alignRightTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(2646))) {
																this.canvas.renderText(BrowserPanel.alignCenterTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(-30493))) {
																this.canvas.renderText(BrowserPanel.alignJustifyTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(-30485))) {
																if (!this.disabled) {
																	recordText = false;
																}
															} else if ((lowerTag.startsWith(StringTable.get(-30477)) || lowerTag.startsWith(StringTable.get(-30462))) && !this.disabled) {
																final StringTokenizer stringTokenizer = new StringTokenizer(tagBody.substring(1), StringTable.get(6410));
																try {
																	stringTokenizer.nextToken();
																	final String darkImageName = stringTokenizer.nextToken();
																	final String lightImageName = stringTokenizer.nextToken();
																	final String darkHoverImageName = stringTokenizer.nextToken();
																	final String lightHoverImageName = stringTokenizer.nextToken();
																	final int x = Integer.parseInt(stringTokenizer.nextToken());
																	final int y = Integer.parseInt(stringTokenizer.nextToken());
																	final int width = Integer.parseInt(stringTokenizer.nextToken());
																	final int height = Integer.parseInt(stringTokenizer.nextToken());
																	final int lifetime = Integer.parseInt(stringTokenizer.nextToken());
																	final int cacheTime = Integer.parseInt(stringTokenizer.nextToken());
																	final String bannerLink = stringTokenizer.nextToken();
																	String altText = null;
																	Color darkAltTextColor = null;
																	Color lightAltTextColor = null;
																	int altTextSize = 0;
																	int altTextOffsetX = 0;
																	int altTextOffsetY = 0;
																	if (stringTokenizer.hasMoreTokens()) {
																		altText = stringTokenizer.nextToken();
																		darkAltTextColor = parseColor(stringTokenizer.nextToken());
																		lightAltTextColor = parseColor(stringTokenizer.nextToken());
																		altTextSize = Integer.parseInt(stringTokenizer.nextToken());
																		altTextOffsetX = Integer.parseInt(stringTokenizer.nextToken());
																		altTextOffsetY = Integer.parseInt(stringTokenizer.nextToken());
																	}
																	this.initialize(darkImageName, lightImageName, darkHoverImageName, lightHoverImageName, x, y, width, height, lifetime, cacheTime, bannerLink, altText, darkAltTextColor, lightAltTextColor, altTextSize, altTextOffsetX, altTextOffsetY);
																} catch (final Exception ex) {
																	ex.printStackTrace();
																}
															} else if (lowerTag.startsWith(StringTable.get(-30448)) && !this.disabled) {
																String value = lowerTag.substring(StringTable.get(-30448).length());
																final boolean selectEntry = value.startsWith(StringTable.get(2325));
																if (selectEntry) {
																	value = value.substring(StringTable.get(2325).length());
																}
																final NameTable entryTable = parseTokens(value, false, 1);
																String name = entryTable.names[0];
																final short entryId = this.nextFreeId();
																int ref = (name.length() > 0) ? Integer.parseInt(name) : entryId;
																this.currentOptionId = entryId;
																this.canvas.addEntry(ref, entryId, entryTable.attributes);
																this.canvas.renderText(CHECKBOX_TAG, BrowserPanel.defaultFont, intToColor(ref), array);
																if (selectEntry) {
																	this.canvas.layout.setOption(ref, entryId, true);
																}
															} else if (lowerTag.startsWith(StringTable.get(-30438))) {
																final NameTable buttonTable = parseTokens(tagBody.substring(StringTable.get(-30438).length()), false, 2);
																String name = buttonTable.names[0];
																String caption = "";
																if (buttonTable.names.length > 1) {
																	caption = this.wrapText(buttonTable.names[1]);
																}
																int ref = (name.length() > 0) ? Integer.parseInt(name) : nextFreeId();
																this.canvas.addButton(ref, caption, fontSize, buttonTable.attributes, curColor);
																this.canvas.renderText(BUTTON_TAG, makeFont(fontName, bold, italic, fontSize), intToColor(ref), array);
															} else if (lowerTag.startsWith(StringTable.get(-30426))) {
																final NameTable inputTable = parseTokens(tagBody.substring(StringTable.get(-30426).length(), tagBody.length() - 1), true, 2);
																final int inputType = Integer.parseInt(wrapText(inputTable.names[0]));
																final String inputRefText = inputTable.names[1];
																Drawable drawable = Drawable.create(inputType, inputTable.attributes, this, makeFont(fontName, bold, italic, fontSize));
																int ref = (inputRefText.length() > 0) ? Integer.parseInt(inputRefText) : nextFreeId();
																final Font font = makeFont(fontName, bold, italic, fontSize);
																this.canvas.items.put(new Integer(ref), drawable);
																this.canvas.renderText(INPUT_TAG, font, intToColor(ref), array);
															} else if (lowerTag.startsWith(StringTable.get(-30417))) {
																final NameTable labelTable = parseTokens(tagBody.substring(StringTable.get(-30417).length()), true, 2);
																final String labelText = wrapText(labelTable.names[0]);
																final String labelRefText = labelTable.names[1];
																int ref = (labelRefText.length() > 0) ? Integer.parseInt(labelRefText) : nextFreeId();
																final Font labelFont = makeFont(fontName, bold, italic, fontSize);
																this.canvas.addLabel(ref, labelText, labelFont, labelTable.attributes);
																this.canvas.renderText(BrowserPanel.blockTag, labelFont, intToColor(ref), array);
															} else if (lowerTag.startsWith(StringTable.get(-30408))) {
																final String panelArgs = tagBody.substring(StringTable.get(-30408).length());
																final Hashtable hashtable = ChatApplet.parseAttributes(StringTable.get(2834) + panelArgs + StringTable.get(2834));
																final Integer panelId = (Integer) hashtable.get(StringTable.get(27951));
																int panelRef = (panelId != null && panelId.intValue() > 0) ? panelId.intValue() : nextFreeId();
																final Font panelFont = makeFont(fontName, bold, italic, fontSize);
																this.canvas.addPanel(panelRef, panelFont, hashtable);
																this.canvas.renderText(BrowserPanel.panelTag, panelFont, intToColor(panelRef), array);
															} else if (lowerTag.startsWith(StringTable.get(-30399))) {
																this.reset();
															} else if (lowerTag.startsWith(StringTable.get(-30391))) {
																final Frame frame = this.getParentFrame();
																if (frame != null) frame.requestFocus();
															} else if (lowerTag.startsWith(StringTable.get(-30377))) {
																final String timerArgs = tagBody.substring(StringTable.get(-30377).length());
																final Hashtable timerAttributes = ChatApplet.parseAttributes(StringTable.get(6410) + timerArgs + StringTable.get(6410), '|', '=');
																final Font timerFont = makeFont(fontName, bold, italic, fontSize);
																final TimerText timerText = new TimerText(this.app, this.canvas, timerFont, curColor, this.resolveFlag((this.renderFlags & 0x1) != 0x0));
																timerText.configure(timerAttributes);
																final TimerText.Segment[] segments = timerText.getSegments();
																for (int segIndex = 0; segIndex < segments.length; ++segIndex) {
																	final short segmentId = this.nextFreeId();
																	this.canvas.items.put(new Integer(segmentId), segments[segIndex]);
																	this.canvas.renderText(BrowserPanel.timerSegmentTag, timerFont, intToColor(segmentId), array);
																}
															} else if (lowerTag.startsWith(StringTable.get(-30365))) {
																this.addDecoration(new ResetAction());
																final String labelValue = tagBody.substring(StringTable.get(-30365).length());
																if (this.canvas.getLabel() == null) this.canvas.setLabel(labelValue);
																this.canvas.writeView.setTitle(labelValue);
															} else if (lowerTag.startsWith(StringTable.get(-30355))) {
																final String levelArgs = lowerTag.substring(StringTable.get(-30355).length());
																Color levelColor = curColor;
																final int level = ChatApplet.parseIntOr(levelArgs, -1);
																String levelIcon;
																if (level < 0) {
																	levelIcon = BrowserPanel.alphaCellTag;
																	final short keyId = this.registerColumnKey(levelArgs);
																	final Cell cell = new Cell();
																	this.canvas.items.put((int) keyId, cell);
																	levelColor = intToColor(keyId);
																} else if (level <= 25) {
																	levelIcon = BrowserPanel.alpha25Tag;
																} else if (level <= 50) {
																	levelIcon = BrowserPanel.alpha50Tag;
																} else if (level <= 75) {
																	levelIcon = BrowserPanel.alpha75Tag;
																} else {
																	levelIcon = BrowserPanel.alphaFullTag;
																}
																this.canvas.renderText(levelIcon, BrowserPanel.defaultFont, levelColor, array);
															} else if (lowerTag.startsWith(StringTable.get(-30339))) {
																fontName = lowerTag.substring(StringTable.get(-30339).length());
															} else if (lowerTag.startsWith(StringTable.get(-30332))) {
																if (lowerTag.substring(StringTable.get(-30332).length()).startsWith(StringTable.get(19957))) {
																	this.canvas.renderText(BrowserPanel.lineFlagOnTag, BrowserPanel.defaultFont, curColor, array);
																} else {
																	this.canvas.renderText(BrowserPanel.lineFlagOffTag, BrowserPanel.defaultFont, curColor, array);
																}
															} else if (lowerTag.startsWith(StringTable.get(-30311))) {
																try {
																	final Background pageBackground = Background.parse(tagBody.substring(StringTable.get(-30311).length()));
																	this.addDecoration(new PageLoadAction(pageBackground, null, this.canvas));
																	this.canvas.repaint();
																} catch (final Exception ex) {
																	ex.printStackTrace();
																}
															} else if (lowerTag.startsWith(StringTable.get(-30290))) {
																this.setText(tagBody.substring(StringTable.get(-30290).length()));
															} else if (lowerTag.startsWith(StringTable.get(-30269))) {
																try {
																	String itemArgs = tagBody.substring(StringTable.get(-30269).length());
																	if (!itemArgs.startsWith(StringTable.get(6410))) {
																		itemArgs = StringTable.get(-30260) + itemArgs;
																	}
																	final CommandFrame commandFrame = (this.formHandler instanceof CommandFrame) ? (CommandFrame) this.formHandler : null;
																	final DocumentContext context = (commandFrame == null) ? null : commandFrame.getPrimaryPanel();
																	final Hashtable itemAttributes = ChatApplet.parseAttributes(itemArgs + StringTable.get(6410), '|', ':');
																	if (StringTable.get(-30257).equals(itemAttributes.get(StringTable.get(5169)))) {
																		this.addDecoration(new ImageItem(this.app, itemAttributes));
																	} else if (StringTable.get(-30248).equals(itemAttributes.get(StringTable.get(5169)))) {
																		this.addDecoration(new SplashAnimation(this.app, itemAttributes));
																	} else if (StringTable.get(-30242).equals(itemAttributes.get(StringTable.get(5169)))) {
																		this.addDecoration(new ChartItem(this.app, itemAttributes));
																	} else if (StringTable.get(22576).equals(itemAttributes.get(StringTable.get(5169)))) {
																		this.addDecoration(new ParticleEffect(this.app, itemAttributes));
																	} else {
																		final ImageElement item = new DynamicItem(this.app, context, itemAttributes);
																		this.decorations.add(item);
																		final short itemId = this.nextFreeId();
																		this.canvas.items.put(new Integer(itemId), item);
																		this.canvas.renderText(BrowserPanel.decorationTag, BrowserPanel.defaultFont, intToColor(itemId), array);
																	}
																} catch (final Exception ex) {
																	ex.printStackTrace();
																}
															} else if (lowerTag.startsWith(StringTable.get(-30230))) {
																String colorArgs = tagBody.substring(StringTable.get(-30230).length());
																if (!colorArgs.contains(StringTable.get(-30214))) {
																	colorArgs = colorArgs + StringTable.get(-30207) + curColor.getRed() + StringTable.get(18915) + curColor.getGreen() + StringTable.get(18915) + curColor.getBlue() + StringTable.get(18915) + curColor.getAlpha() + StringTable.get(2730);
																}
																this.canvas.renderText(colorArgs, BrowserPanel.defaultFont, BrowserPanel.highlightStartColor, array);
															} else if (lowerTag.startsWith(StringTable.get(-30198))) {
																this.canvas.renderText(BrowserPanel.highlightEndTag, BrowserPanel.defaultFont, curColor, array);
															} else if (lowerTag.startsWith(StringTable.get(-30184))) {
																this.addRenderFlags(4);
																try {
																	this.canvas.renderText(BrowserPanel.highlightEndTag, BrowserPanel.defaultFont, curColor, array);
																} finally {
																	this.removeRenderFlags(4);
																}
															} else if (lowerTag.startsWith(StringTable.get(-30161))) {
																this.overlayBackground = null;
															} else if (lowerTag.startsWith(StringTable.get(-30145))) {
																this.overlayBackground = Background.parse(tagBody.substring(StringTable.get(-30145).length()));
															} else if (lowerTag.startsWith(StringTable.get(-30132))) {
																this.setBackgroundImage(this.app.loadImage(tagBody.substring(StringTable.get(-30132).length())), 0);
															} else if (lowerTag.startsWith(StringTable.get(-30122))) {
																this.setBackgroundImage((ImageHolder) null, 0);
															} else if (lowerTag.startsWith(StringTable.get(-30109))) {
																try {
																	this.setLeftInset(Integer.parseInt(lowerTag.substring(StringTable.get(-30109).length())));
																} catch (final Exception ex) {
																	ex.printStackTrace();
																}
															} else if (lowerTag.startsWith(StringTable.get(-30095))) {
																try {
																	this.setRightInset(Integer.parseInt(lowerTag.substring(StringTable.get(-30095).length())));
																} catch (final Exception ex) {
																	ex.printStackTrace();
																}
															} else if (lowerTag.startsWith(StringTable.get(-30080))) {
																this.canvas.renderText(tagBody.substring(StringTable.get(-30080).length()), BrowserPanel.defaultFont, BrowserPanel.boxStartColor, array);
															} else if (lowerTag.startsWith(StringTable.get(-30064))) {
																this.canvas.renderText(BrowserPanel.boxEndTag, BrowserPanel.defaultFont, curColor, array);
															} else if (lowerTag.startsWith(StringTable.get(-30050)) && !this.disabled) {
																this.canvas.setPendingView(lowerTag.substring(StringTable.get(-30050).length()));
															} else if (lowerTag.startsWith(StringTable.get(-30038)) && !this.disabled) {
																this.canvas.selectView(lowerTag.substring(StringTable.get(-30038).length()));
															} else if (lowerTag.equals(StringTable.get(-30028))) {
																this.canvas.renderText(BrowserPanel.fillEndTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(-30019))) {
																this.canvas.renderText(BrowserPanel.minHeightStartTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(-30011))) {
																this.canvas.renderText(BrowserPanel.minHeightMarkTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.equals(StringTable.get(-30002))) {
																this.canvas.renderText(BrowserPanel.minHeightEndTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.startsWith(StringTable.get(-29991))) {
																this.canvas.renderText(lowerTag, null, null, array);
															} else if (lowerTag.equals(StringTable.get(-29984))) {
																this.canvas.renderText(BrowserPanel.sectionEndTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.startsWith(StringTable.get(-29973))) {
																this.canvas.renderText(BrowserPanel.sectionBreakTag, BrowserPanel.defaultFont, Color.black, array);
															} else if (lowerTag.startsWith(StringTable.get(-29968))) {
																Color columnColor = Color.black;
																String columnArgs = lowerTag.substring(StringTable.get(-29968).length());
																if (!columnArgs.isEmpty()) {
																	final short columnId = this.nextFreeId();
																	final Hashtable columnAttributes = ChatApplet.parseAttributes(StringTable.get(6410) + columnArgs + StringTable.get(6410), '|', '=');
																	this.canvas.items.put(new Integer(columnId), new ColumnSpec(columnAttributes));
																	columnColor = intToColor(columnId);
																}
																this.canvas.renderText(BrowserPanel.sectionStartTag, BrowserPanel.defaultFont, columnColor, array);
															} else if (lowerTag.equals(StringTable.get(-29963))) {
																this.renderFlags ^= 0x1;
															} else if (lowerTag.equals(StringTable.get(-29950))) {
																this.renderFlags |= 0x1;
															} else if (lowerTag.equals(StringTable.get(-29936))) {
																this.removeRenderFlags(1);
															} else if (lowerTag.equals(StringTable.get(-29922)) || lowerTag.equals(StringTable.get(-29914))) {
																this.canvas.autoFit = false;
															} else if (lowerTag.equals(StringTable.get(-29902)) || lowerTag.equals(StringTable.get(-29894))) {
																this.canvas.autoFit = true;
															} else if (lowerTag.equals(StringTable.get(-29882)) || lowerTag.equals(StringTable.get(-29872))) {
																this.scrollingEnabled = false;
															} else if (lowerTag.equals(StringTable.get(-29859)) || lowerTag.equals(StringTable.get(-29849))) {
																this.scrollingEnabled = true;
															} else if (lowerTag.equals(StringTable.get(-29836))) {
																this.scrollbarLocked = true;
															} else if (lowerTag.equals(StringTable.get(-29823))) {
																this.scrollbarLocked = false;
															} else if (lowerTag.equals(StringTable.get(-29810))) {
																this.debugBounds = false;
															} else if (lowerTag.equals(StringTable.get(-29801))) {
																this.debugBounds = true;
															} else if (lowerTag.equals(StringTable.get(-29792))) {
																this.debugCells = false;
															} else if (lowerTag.equals(StringTable.get(-29779))) {
																this.debugCells = true;
															} else if (lowerTag.startsWith(StringTable.get(-29766))) {
																try {
																	this.setOutlineWidth(Integer.parseInt(lowerTag.substring(StringTable.get(-29766).length())));
																} catch (final Exception ex) {
																}
															} else if (lowerTag.startsWith(StringTable.get(-29749)) && !this.disabled) {
																ChatApplet.runCommand(this.app, this.formHandler, this.frame, this, tagBody.substring(StringTable.get(-29749).length()), false);
															} else if (lowerTag.startsWith(StringTable.get(-29735))) {
																this.canvas.renderText(BrowserPanel.pageBreakIcon, null, null, array);
															} else if (lowerTag.startsWith(StringTable.get(-29723))) {
																this.stickyRenderFlags |= 0x2;
																int resizeRef = 1;
																final int separatorIndex = lowerTag.indexOf(StringTable.get(6410));
																if (separatorIndex > 0) {
																	try {
																		resizeRef = Math.max(resizeRef, Integer.parseInt(lowerTag.substring(separatorIndex + 1, lowerTag.length() - 1)));
																	} catch (final Exception ex) {
																	}
																}
																textFont = makeFont(fontName, bold, italic, fontSize);
																this.canvas.renderText(BrowserPanel.resizeIcon, textFont, intToColor(resizeRef), array);
															} else if (lowerTag.equals(StringTable.get(-29710))) {
																this.canvas.renderText(BrowserPanel.colorSetTag, null, curColor, array);
															} else if (lowerTag.equals(BrowserPanel.resourceKey)) {
																this.canvas.renderText(BrowserPanel.colorResetTag, null, null, array);
															} else if (lowerTag.startsWith(StringTable.get(-29693))) {
																final String propertyBody = tagBody.substring(StringTable.get(-29693).length());
																final String propertyName = propertyBody.substring(0, propertyBody.indexOf(125));
																final int valueStart = pos + tagBody.length() + 2;
																final boolean needsPrefix = !markup.substring(pos + 1, valueStart + 1).endsWith(StringTable.get(6422));
																String propertyKey = propertyName;
																// the value runs up to the repeated tag
																closeIndex = markup.indexOf(tagBody, valueStart + 1);
																String propertyValue = markup.substring(valueStart + (needsPrefix ? 0 : 1), closeIndex - 1);
																if (needsPrefix) {
																	propertyValue = StringTable.get(6422) + propertyValue;
																}
																if (markup.charAt(closeIndex - 2) == '°') {
																	propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
																}
																this.setProperty(propertyKey, propertyValue);
																closeIndex += tagBody.length() + 1;
																ok = 0;
															} else if (!lowerTag.startsWith(StringTable.get(-30551))) {
																if (lowerTag.equals(StringTable.get(-29680)) && !this.disabled) {
																	this.currentOptionId = 0;
																} else if (!lowerTag.startsWith(StringTable.get(-29670))) {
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
																	final char[] separators = {' ', '-'};
																	final Vector words = new Vector();
																	words.add(linkParts[0]);
																	for (int sepIndex = 0; sepIndex < separators.length; ++sepIndex) {
																		for (int wordIndex = 0; wordIndex < words.size(); ++wordIndex) {
																			final String[] halves = splitOnChar((String) words.get(wordIndex), separators[sepIndex], true);
																			if (halves[1] != null) {
																				words.setElementAt(halves[0] + separators[sepIndex], wordIndex);
																				words.insertElementAt(halves[1], wordIndex + 1);
																			} else {
																				words.setElementAt(halves[0], wordIndex);
																			}
																		}
																	}
																	for (int wordIndex = 0; wordIndex < words.size(); ++wordIndex) {
																		final String word = this.wrapText((String) words.elementAt(wordIndex));
																		final Font wordFont = makeFont(fontName, bold, italic, fontSize);
																		this.canvas.renderTextStyled("\u657a" + prefix + filterDisplayText(word, true, wordFont) + '\u657a' + joined, wordFont, curColor, groupRef, array);
																	}
																}
															}
														} else {
															try {
																if (!this.disabled) {
																	if (tagBody.startsWith(StringTable.get(-30529))) {
																		this.app.stopAllAudio();
																	} else {
																		this.app.playSound(tagBody);
																	}
																}
															} catch (final Exception ex) {
																ChatApplet.appendLog(StringTable.get(-30526) + tagBody + StringTable.get(2540) + ex);
															}
														}
													}
													pos = tagEnd;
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
													curColor = colorByCode((code == 'R') ? promptColor : ((code == 'G') ? sendColor : ((code == 'B') ? echoColor : String.valueOf(code))));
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
												final int bracketEnd = markup.indexOf(']', pos + 1);
												if (bracketEnd >= 0 && bracketEnd < closeIndex) {
													final Color bracketColor = parseColor(markup.substring(pos + 1, bracketEnd));
													if (bracketColor != null) {
														curColor = bracketColor;
														pos = bracketEnd;
														break;
													}
												}
												ok = 0;
												break;
											}
											case 'r':
												curColor = this.baseColor;
												fontSize = this.currentSize;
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
										fontSize = this.currentSize;
										curColor = this.baseColor;
										this.renderFlags = 0;
									}
								}
								break;
							case '#': {
								if (buffer.length() > 0) {
									textFont = makeFont(fontName, bold, italic, fontSize);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
								}
								buffer = new StringBuffer(20);
								this.canvas.renderDefault();
								break;
							}
							default: {
								if (buffer.length() == 1 && buffer.charAt(0) == ' ') {
									this.canvas.renderText(StringTable.get(3361), makeFont(fontName, bold, italic, fontSize), curColor, array);
									buffer = new StringBuffer(20);
								}
								buffer.append(ch);
								break;
							}
						}
					}
					if (buffer.length() > 0) {
						textFont = makeFont(fontName, bold, italic, fontSize);
						this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
					}
					if (colorOpen != 0) {
						this.canvas.renderText(StringTable.get(-30557), null, this.baseColor, array);
					}
					if (clearStickyFlags) this.clearStickyRenderFlags();
				} catch (final Exception ex) {
					ChatApplet.appendLog(StringTable.get(-29653) + ex);
					ex.printStackTrace();
				}
			} else {
				// the canvas has no usable size yet; keep the call for later
				this.history.addElement(markup);
				this.history.addElement(new Boolean(recordText));
				this.history.addElement(new Boolean(clearStickyFlags));
			}
			this.canvas.flushAllViews(recordText);
			this.renderingMarkup = false;
			this.canvas.repaint();
		}
	}

	// Breaks text into lines no wider than maxW, splitting words that are too long on their own.
	public static String[] wrapText(String text, int maxW, FontMetrics metrics) {
		if (text == null) {
			return new String[0];
		}

		Vector lineList = new Vector();
		StringBuffer lineBuf = new StringBuffer();
		char space = 32;
		String[] items = ChatApplet.split(text, space);
		int spaceWidth = metrics.stringWidth(String.valueOf(space));
		int wordWidth = 0;
		int lineWidth = 0;
		int emittedWords = 0;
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
					String[] splitItems = new String[items.length + 1];

					for (int index = 0; index < j; ++index) {
						splitItems[index] = items[index];
					}

					splitItems[j] = items[j].substring(0, idx);
					splitItems[j + 1] = items[j].substring(idx);
					if (j + 1 < items.length) {
						for (int index = j + 1; index < items.length; ++index) {
							splitItems[index + 1] = items[index];
						}
					}

					// Stepping j back makes the loop measure the new left part again, and the
					// right part is measured next and split further if still too wide.
					--j;
					items = splitItems;
					continue;
				}
			}

			lineWidth += wordWidth;
			if (lineWidth > maxW) {
				// emittedWords counts words already emitted; words up to but not including j go on
				// the finished line, and word j starts the next one with lineWidth reset to its width.
				for (int k = emittedWords; k < j; ++k) {
					lineBuf.append(items[k]).append(space);
					++emittedWords;
				}

				lineList.add(lineBuf.toString());
				lineWidth = wordWidth;
				lineBuf.delete(0, lineBuf.length());
			}
		}

		for (int k = emittedWords; k < items.length; ++k) {
			lineBuf.append(items[k]).append(space);
			++emittedWords;
		}

		// The remaining words always form a final line, so non-null input yields at least one
		// line, and every line ends with a space.
		lineList.add(lineBuf.toString());
		String[] lines = new String[lineList.size()];

		for (int n = 0; n < lineList.size(); ++n) {
			lines[n] = lineList.elementAt(n).toString();
		}

		return lines;
	}

	public static Font makeFont(boolean bold, boolean italic, int size) {
		return makeFont(StringTable.lookup(1529), bold, italic, size);
	}

	public static Font makeFont(String name, boolean bold, boolean italic,
			int size) {
		return ChatApplet.getFont(name).getFont(bold, italic, size);
	}

	public static Font makeFont(int bold, int italic, int size)
	{
		return makeFont(bold != 0, italic != 0, size);
	}
	public static Font makeFont(String name, int bold, int italic, int size) {
		return makeFont(name, bold != 0, italic != 0, size);
	}

	public static Color parseColor(ConfigNode cfgNode) {
		ConfigNode cfgSub = cfgNode.get(StringTable.lookup(-29507));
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

	public static Color parseColor(String text) {
		// Results are cached under a prefixed key, and only successful parses are stored, so
		// invalid strings are parsed again on each call.
		Color color = (Color) sharedCache.get(StringTable.lookup(19961) + text);
		if (color == null) {
			String rawKey = null;
			if (text.length() == 3) {
				// Three raw characters encode the r, g and b values directly
				StringBuffer numbers = new StringBuffer(12);

				for (int idx = 0; idx < 3; ++idx) {
					char ch = text.charAt(idx);
					// A character value of 1 stands for zero in the three-character form, so it is
					// mapped back to 0.
					if (ch == 1) {
						ch = 0;
					}

					numbers.append((int) ch);
					if (idx != 2) {
						numbers.append(StringTable.lookup(18915));
					}
				}

				rawKey = text;
				text = numbers.toString();
				color = (Color) sharedCache.get(StringTable.lookup(19961) + text);
			}

			if (color == null) {
				try {
					StringTokenizer tokens = new StringTokenizer(text, StringTable.lookup(18915));
					int red = Integer.parseInt(tokens.nextToken());
					int green = Integer.parseInt(tokens.nextToken());
					int blue = Integer.parseInt(tokens.nextToken());
					int alpha = 255;
					// The alpha component is read only when chatVisible is false; otherwise any
					// fourth token is ignored and the exact-match check below rejects it.
					if (!ChatApplet.chatVisible && tokens.hasMoreTokens()) {
						alpha = Integer.parseInt(tokens.nextToken());
					}

					// Requiring the string to equal its reformatted numbers rejects leading zeros,
					// plus signs, spaces and extra tokens; "10,20,30" passes, "010,20,30" does
					// not.
					if (red >= 0 && green >= 0
							&& blue >= 0 && alpha >= 0
							&& red <= 255 && green <= 255
							&& blue <= 255 && alpha <= 255
							&& (text.equals("" + red + StringTable.lookup(18915) + green + StringTable.lookup(18915) + blue)
									|| text.equals("" + red + StringTable.lookup(18915) + green + StringTable.lookup(18915) + blue + StringTable.lookup(18915) + alpha))) {
						if (alpha < 255) {
							color = new Color(red, green, blue, alpha);
						} else {
							color = new Color(red, green, blue);
						}
					} else {
						return null;
					}
				} catch (Exception exArg) {
					return null;
				}

				sharedCache.put(StringTable.lookup(19961) + text, color);
			}

			// The three-character form is also cached under its raw key, so the next lookup hits
			// without rebuilding the number string.
			if (rawKey != null) {
				sharedCache.put(StringTable.lookup(19961) + rawKey, color);
			}
		}

		return color;
	}

	public void setPrefixSuffix(String prefix, String suffix) {
		this.writePrefix = prefix;
		this.writeSuffix = suffix;
	}

	
	public void setSink(Marker2 filter) {
		this.markupFilter = filter;
	}

	public void writeWrapped(String text) {
		// With a prefix set, text is wrapped in prefix and suffix and rendered with the second
		// flag false instead of going through write.
		if (this.writePrefix != null) {
			this.renderMarkup(this.writePrefix + text + this.writeSuffix, true, false);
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
			for (Enumeration it = canvas.views.keys(); it.hasMoreElements();) {
				DocumentCanvas.LineLayout view = (DocumentCanvas.LineLayout) canvas.views.get(it.nextElement());
				if (view != null) {
					Object linkId = view.linkMap.remove(pe.getNewValue());
					if (linkId != null) {
						if (!view.linkMap.containsValue(linkId)) {
							view.visitedLinks.remove(linkId);
						}
					}
				}
			}
			canvas.repaint();
		} else if (propertyName.startsWith(StringTable.lookup( 18906))) {
		}
    }

	public void setLastRequestId(int requestId) {
		this.lastRequestId = requestId;
	}

    public Frame getParentFrame() { return frame; }

    public ActionContext getToolHost() { return formHandler; }

    public void setScrollingEnabled(boolean v) { scrollingEnabled = v; }

    public void setAutoFit(boolean v)
    {
        canvas.autoFit = v;
    }

    public int getCurrentHeight() { return canvas.getContentHeight(); }

    public void setUnlimitedHistory(boolean b) { unlimitedHistory = b; }

    public ChatApplet getApplet() { return app; }

    public void setStyleName(String css) { styleName = css; }

    public String getStyleName() { return styleName; }

    public void setOutlineWidth(int width) { outlineWidth = width; }

    public java.awt.Point getScrollPosition() { return canvas.layout.findFirst(); }

    public java.awt.Point getMaxScrollPosition() { return canvas.layout.findLast(); }

    public void setEnabledValue(boolean value) { flagOverride = value; }

    public Block getBlockAt(int index) {
        return canvas.getBlock(index);
    }

    public Annotation getAnnotationAt(int index) {
        return canvas.getAnnotation(index);
    }

    public void setActiveTool(Validator tool) {
        this.activeTool = tool;
    }

    public Validator getActiveTool() { return activeTool; }

    public void setPrintMode(boolean b) { printMode = b; }

    public boolean isPrintMode() { return printMode; }

    public void setDocumentPath(String saveUrl) { this.documentPath = saveUrl; }

    public String getDocumentPath() { return documentPath; }

    public static void drawOutlinedText(Graphics g, String str, int x, int y, int outlineWidth) {
        for (int px = -outlineWidth; px <= outlineWidth; px++) {
            for (int py = -outlineWidth; py <= outlineWidth; py++) {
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
		this.renderFlags = (renderFlags | flag);
	}
	private final void removeRenderFlags(int flag) {
		this.renderFlags = (renderFlags & (~flag));
	}

    public void setZoomLevel(int level) { zoomLevel = level; }

    public int getZoomLevel() { return zoomLevel; }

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

    public void loadEntries(String att) {
        try {
            setEntries(att==null?null:EntryParser.parse(att));
            canvas.repaint();
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    private final NameTable parseTokens(String text,boolean unwrapValues,int start) {
        String[] fields = ChatApplet.split(text,'|',true);
        Hashtable attributes = new Hashtable();

        // Pairs are read from start on; a trailing key with no value is ignored, and a duplicate
        // key keeps the later value.
        for(int i = start; i < fields.length - 1; i += 2) {
            if(unwrapValues) {
                attributes.put(fields[i],wrapText(fields[i + 1]));
            } else {
                attributes.put(fields[i],fields[i + 1]);
            }
        }

        return new NameTable(fields,attributes);
    }

    private final String filterDisplayText(String text,boolean cutUndisplayable,Font font) {
        if(cutUndisplayable&&font!=null) {
            // Truncates at the first character the font cannot show.
            int i=font.canDisplayUpTo(text);
            if(i>-1)
                text=text.substring(0,i);
        }

        if(blockedChars==null||blockedChars.length()==0)
            return text;

        boolean removed=false;
        StringBuffer sb=new StringBuffer(text.length());
        for(int i=0;i<text.length();i++) {
            char c=text.charAt(i);
            if(blockedChars.indexOf(c)<0)
                sb.append(c);
            else
                removed=true;
        }

        // Returns the original string when nothing was removed, so no new string is made.
        return removed ? sb.toString() : text;
    }

    private final boolean resolveFlag(boolean value) {
        if(flagOverride!=null)
            value=flagOverride.booleanValue();
        return value;
    }

    /**
     * Skips keys the canvas already uses; the short counter wraps around after 32767.
     */
    private final short nextFreeId() {
        short row;
        do {
            row=nextId++;
        } while(canvas.hasItemKey(row));
        return row;
    }

    private final short registerColumnKey(String key) {
        short row=nextFreeId();
        canvas.columnsByKey.put(key,new Integer(row));
        return row;
    }

    public void clearContent() {
        // The canvas is cleared both before and after the selection reset.
        canvas.renderText("",defaultFont,baseColor,new int[] { 0x01 });
        canvas.resetViews();
        setLineAttribute(-1);
        canvas.resetViews();
    }

    @Override
    public void update(Graphics g) {
        super.paint(g);
    }

    public void setPreferredDimensions(int width,int height) {
        this.preferredWidth=width;
        this.preferredHeight=height;
    }

    public Dimension getPreferredDimensions() {
        return new Dimension(preferredWidth,preferredHeight);
    }

    @Override
    public Dimension minimumSize() {
        return preferredSize();
    }

    @Override
    public Dimension preferredSize() {
        // Asking for the preferred size also queues a repaint.
        repaint();
        return (preferredWidth>=0&&preferredHeight>=0) ? new Dimension(preferredWidth,preferredHeight) : super.preferredSize();
    }

    public void setUnlocked(boolean b) {
        locked=!b;
        refreshScroll();
    }

    private final void refreshScroll() {
        scrollTo(canvas.getScrollOffset());
    }

    public void setActive(boolean pinned) {
        // While locked, the view stays unpinned whatever is asked.
        if(locked)
            pinnedToEnd=false;
        else {
            boolean wasPinned=pinnedToEnd;
            pinnedToEnd=pinned;

            if(pinned&&!wasPinned) {
                // repaint once when the view gets pinned again
                canvas.repaint();
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        if(clickable&&clickUrl!=null)
            canvas.clickTarget.setCursor(handCursor);
        updateHover(e);

        this.setHovered(true);
        ChatApplet.pointerState.tracker.enter(canvas);

        if(hoverText!=null)
            app.propertyListener.fire(null,hoverText,this,null,null,null);
    }

    public void setHovered(boolean b) {
        this.mouseInside=b;
        if(hoverBackground!=null) {
            dirty=true;
            canvas.repaint();
        }
    }

    private final boolean dispatchOrSend(String text,boolean altDown,boolean shiftDown,boolean ctrlDown) {
        // Returns false when the command was handled here, and true only when the text was passed
        // on to be sent.
        if(ChatApplet.dispatchCommand(app,formHandler,frame,this,text,false,altDown,shiftDown,ctrlDown,getDocumentPath()))
            return false;
        else {
            app.sendInput(getSourceId(),text);
            return true;
        }
    }

    private final String getSourceId() {
        return formHandler==null?null:formHandler.getId();
    }

    // the low four bits of mode select the layout, the higher bits the scale
    public static boolean paintImage(Graphics g,ImageHolder image,int mode,int areaWidth,int areaHeight,Rectangle hotRect,boolean drawn,ImageObserver observer) {
        int w;
        int h;
        int scale;

        if(image!=null&&image.hasImage()) {
            // The scale is mode>>4, with zero read as 1, e.g. mode 0x24 centers the image at
            // double size.
            scale=mode>>4;
            scale=scale>0?scale:1;

            w=image.getWidth(observer);
            h=image.getHeight(observer);
            int shifted=0;

            // Images whose size is not known yet (zero or negative) are skipped, which also keeps
            // the tiling loops from never advancing and the fit modes from dividing by zero.
            if(w>0&&h>0) {
                int hn;
                int vn;

                switch(mode&0x0f) {
                    case 0x01:
                        for(int dv=0;dv<areaHeight;dv+=h*scale) {
                            for(int dz=0;dz<areaWidth;dz+=w*scale) {
                                drawn=g.drawImage(image.getImage(),dz,dv,w*scale,h*scale,observer);
                            }
                        }
                        break;
                    case 0x02:
                        for(int dv=0;dv<areaHeight;dv+=h*scale) {
                            // Alternate rows start half a tile to the left, giving a brick
                            // pattern; mode 3 does the same by columns.
                            for(int dz=(shifted!=0?-w*scale/2:0);dz<areaWidth;dz+=w*scale) {
                                drawn=g.drawImage(image.getImage(),dz,dv,w*scale,h*scale,observer);
                            }
                            shifted=shifted==0?1:0;
                        }
                        break;
                    case 0x03:
                        for(int dz=0;dz<areaWidth;dz+=w*scale) {
                            for(int dv=(shifted!=0?-h*scale/2:0);dv<areaHeight;dv+=h*scale) {
                                drawn=g.drawImage(image.getImage(),dz,dv,w*scale,h*scale,observer);
                            }
                            shifted=shifted==0?1:0;
                        }
                        break;
                    case 0x04:
                        hn=(areaWidth-w*scale)/2;
                        vn=(areaHeight-h*scale)/2;
                        drawn=g.drawImage(image.getImage(),hn,vn,w*scale,h*scale,observer);
                        break;
                    case 0x05:
                        drawn=g.drawImage(image.getImage(),areaWidth-(w*scale),0,w*scale,h*scale,observer);
                        break;
                    case 0x06:
                        // Scaled height when the image is fitted to the full width, rounded to
                        // nearest: w=100, h=50, areaWidth=301 gives (15050+50)/100=151.
                        hn=((h*areaWidth)+(w>>1))/w;
                        vn=areaWidth;
                        // Fill mode: if the width-fitted height leaves a gap, fit to the height
                        // instead so the image covers the whole area and overflows the other way.
                        if(hn<areaHeight) {
                            vn=((w*areaHeight)+(h>>1))/h;
                            hn=areaHeight;
                        }

                        // A scale field of 2 in this mode does not scale the image; it selects
                        // corner alignment instead.
                        if(scale==0x02) {
                            // attached to the upper right corner
                            drawn=g.drawImage(image.getImage(),areaWidth-vn,0,vn,hn,observer);
                            if(hotRect!=null) {
                                // The hot rectangle is rescaled by the same factor as the image
                                // width, vn/w, then shifted to the right corner, so it keeps
                                // matching the drawn image.
                                hotRect.x=(hotRect.x*vn)/w;
                                hotRect.y=(hotRect.y*vn)/w;
                                hotRect.width=(hotRect.width*vn)/w;
                                hotRect.height=(hotRect.height*vn)/w;
                                hotRect.x+=areaWidth-vn;
                            }
                        } else
                            drawn=g.drawImage(image.getImage(),(areaWidth-vn)/2,(areaHeight-hn)/2,vn,hn,observer);
                        break;
                    case 0x07:
                        hn=((h*areaWidth)+(w>>1))/w;
                        vn=areaWidth;
                        // Fit mode: the opposite test of mode 6, so the whole image stays inside
                        // the area and may leave bars.
                        if(hn>areaHeight) {
                            vn=((w*areaHeight)+(h>>1))/h;
                            hn=areaHeight;
                        }

                        drawn=g.drawImage(image.getImage(),(areaWidth-vn)/2,(areaHeight-hn)/2,vn,hn,observer);
                        break;
                    case 0x08:
                        hn=((h*areaWidth)+(w>>1))/w;
                        vn=0;
                        // In this mode the scale field picks the vertical alignment: 2 top, 3
                        // bottom, anything else centered.
                        if(scale==0x02)
                            vn=0;
                        else if(scale==0x03)
                            vn=areaHeight-hn;
                        else
                            vn=(areaHeight-hn)/2;
                        drawn=g.drawImage(image.getImage(),0,vn,areaWidth,hn,observer);
                        break;
                    case 0x0b:
                        hn=(areaWidth-w*scale)/2;
                        drawn=g.drawImage(image.getImage(),hn,areaHeight-h*scale,w*scale,h*scale,observer);
                        break;
                    default:
                        drawn=g.drawImage(image.getImage(),0,0,areaWidth,areaHeight,observer);
                        break;
                }
            }
        }
        // Returns the last drawImage result, or the passed drawn value unchanged when nothing was drawn.
        return drawn;
    }

    public static void paintGradient(Graphics g,int x,int y,int width,int height,Color[] colors) {
        // Needs at least two colours; with one the loop draws nothing.
        double steps=(double)(colors.length-1);
        int bandTop;
        for(int d=0;d<colors.length-1;d++) {
            // Band edges are rounded from the same formula on both sides, so adjacent bands meet
            // exactly and the last ends at height: height=10 with 4 colours gives bands at 0,3,7,10.
            bandTop=(int)Math.round((d*height)/steps);
            paintGradientRect(g,x,y+bandTop,width,(int)Math.round(((d+1)*height)/steps)-bandTop,colors[d],colors[d+1]);
        }

    }

    public static void paintShadowFrame(BrowserPanel panel,Graphics g,int x,int y,ImageHolder image,int borderWidth,int stripWidth,int shadowSize,Color borderColor,Color backgroundColor,Dimension size) {
        // The dither strip width is kept even so the lines drawn every two pixels end on its edge.
        if((stripWidth&1)==1)
            stripWidth--; // make it even
        int frameWidth=size.width;
        int frameHeight=size.height;

        // first draw the shadow
        if(frameWidth>0&&frameHeight>0) {
            byte alpha;

            for(int d=0;d<shadowSize;d++) {
                // Picks one of the eight alpha steps by ring position: d*8/shadowSize spans 0..7 for d in
                // 0..shadowSize-1, e.g. shadowSize=4 gives steps 0,2,4,6. shadowSize of zero draws no rings, so the
                // division never runs.
                alpha=shadowAlphas[((d<<3))/shadowSize];
                int xs=x-borderWidth;
                int ys=y-borderWidth;
                int w=frameWidth+2*borderWidth+stripWidth;
                int h=frameHeight+2*borderWidth;

                // The byte is read as a percentage and turned into a remaining alpha: a value of
                // 0x29 (41) gives 255-104=151.
                g.setColor(new Color(0x00,0x00,0x00,0xff-((alpha*0xff)/100)));
                g.drawRect(xs+shadowSize+shadowSize-d-1,ys+shadowSize+shadowSize-d-1,w+2*(d-shadowSize)+1,h+2*(d-shadowSize)+1);
            }

            g.setColor(borderColor);
            // The outermost ring (drawn first) uses borderColor; every
            // ring after it is white.
            for(int d=borderWidth-1;d>=0;d--) {
                g.drawRect(x-d-1,y-d-1,frameWidth+d+d+1,frameHeight+d+d+1);
                g.setColor(Color.white);
            }

            // add some dithered lines
            if(stripWidth>0) {
                int xs=x+frameWidth+borderWidth-1;
                int ys=y-borderWidth;
                int w=stripWidth;
                int h=frameHeight+2*borderWidth-1;

                g.setColor(Color.white);
                g.fillRect(xs,ys,w,h);
                g.setColor(borderColor);
                g.drawRect(xs,ys,w,h);
                for(int td=2;td<stripWidth;td+=2)
                    g.drawLine(xs+td,ys,xs+td,ys+h);
            }

        }
    }

    public static void paintGradientRect(Graphics g,int x,int y,int w,int h,Color topColor,Color bottomColor) {
        // The translation is always undone in finally, so the caller's Graphics origin stays as it
        // was even if painting throws.
        g.translate(x,y);
        try {
            paintGradientBar(g,w,h,topColor,bottomColor);
        } finally {
            g.translate(-x,-y);
        }
    }

    public static void paintGradientBar(Graphics g,int w,int h,Color topColor,Color bottomColor) {
        paintGradientFill(g,0,h,0,0,w,w,topColor,bottomColor);
    }

    // fills the rows from top to bottom, the left and right edges moving linearly
    public static void paintGradientFill(Graphics g,int top,int bottom,int topLeft,int bottomLeft,int topRight,int bottomRight,Color topColor,Color bottomColor) {
        try {
            if(topColor==null)
                topColor=Color.white;
            if(bottomColor==null)
                bottomColor=Color.black;

            int red1=topColor.getRed();
            int red2=bottomColor.getRed();
            int grn1=topColor.getGreen();
            int grn2=bottomColor.getGreen();
            int blu1=topColor.getBlue();
            int blu2=bottomColor.getBlue();

            StringBuffer sb=new StringBuffer(12);
            int height=bottom-top;
            int px;

            // Each row blends linearly from topColor at the top towards bottomColor, and the edges move from
            // topLeft/topRight towards bottomLeft/bottomRight. A zero or negative height draws nothing, so the
            // division by height never runs with height zero.
            for(int d=0;d<height;d++) {
                sb.append((red2*d+red1*(height-d))/height);
                sb.append(',');
                sb.append((grn2*d+grn1*(height-d))/height);
                sb.append(',');
                sb.append((blu2*d+blu1*(height-d))/height);
                // The colour goes through its "r,g,b" text form; any failure is printed and the
                // remaining rows are skipped.
                g.setColor(parseColor(sb.toString()));

                px=(bottomLeft*d+topLeft*(height-d))/height;
                g.fillRect(px,d+top,(bottomRight*d+topRight*(height-d))/height-px,1);

                sb=new StringBuffer(12);
            }
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void paintDefaultRoundedBox(Graphics g,Color fillColor,Color borderColor,int x,int y,int w,int h) {
        // The corner arc is three fifths of the smaller side, at most 25: w=20, h=100 gives 12.
        paintRoundedBox(g,fillColor,borderColor,x,y,w,h,Math.min(Math.min((w*3)/5,(h*3)/5),25));
    }

    public static void paintRoundedBox(Graphics g,Color fillColor,Color borderColor,int x,int y,int w,int h,int arc) {
        if(ChatApplet.chatVisible)
            paintRoundedRect(g,fillColor,borderColor,x,y,w,h,arc);
        else {
            try {
                paintRoundedBoxChecked(g,fillColor,borderColor,x,y,w,h,arc);
            } catch(Exception exc) {}
        }
    }

    private static void paintRoundedBoxChecked(Graphics g,Color fillColor,Color borderColor,int x,int y,int w,int h,int arc) {
        boolean wasAntialiased=ChatApplet.isAntialiasing(g);
        if(!wasAntialiased)
            ChatApplet.setAntialiasing(g,true);

        paintRoundedRect(g,fillColor,borderColor,x,y,w,h,arc);

        // Restores the caller's antialiasing setting; if painting throws, the restore is skipped
        // and the outer catch ignores the exception.
        ChatApplet.setAntialiasing(g,wasAntialiased);
    }

    public static void paintRoundedRect(Graphics g,Color fillColor,Color borderColor,int x,int y,int w,int h,int arc) {
        if(fillColor!=null) {
            g.setColor(fillColor);
            g.fillRoundRect(x,y,w,h,arc,arc);
        }

        // The outline is skipped when it is the same Color object as the fill.
        if(borderColor!=null&&fillColor!=borderColor) {
            g.setColor(borderColor);
            g.drawRoundRect(x,y,w,h,arc,arc);
        }
    }

    /**
     * Reads the value with red in the low byte, the reverse of java.awt.Color's RGB packing;
     * colorToRgb is its inverse.
     */
    public static Color intToColor(int rgb) {
        // the red component is in the low byte
        int nr=rgb&0xff;
        int ng=(rgb>>>8)&0xff;
        int nb=(rgb>>>16)&0xff;

        return new Color(nr,ng,nb);

    }

    public static int colorToRgb(Color col) {
        return (col.getBlue()<<16)
                |(col.getGreen()<<8)
                |(col.getRed());
    }

    public static boolean isDark(Color c) {
        return (TextUtil.brightness(c)/3)<=164;
    }

    public void startFade(Color color,boolean reverse) {
        fadeStart=System.currentTimeMillis();
        fadeColor=color;
        fading=true;
        fadeReversed=reverse;
        dirty=true;
        if(canvas!=null)
            canvas.repaint();
    }

    public boolean paintFade(Graphics g,int w,int h) {
        boolean painted;
        long elapsed=System.currentTimeMillis()-fadeStart;
        float progress=0.f;
        // The flash lasts 750 ms. Reverse runs progress from 1 down to 0 instead of 0 up to 1.
        if(elapsed<=750L) {
            if(fadeReversed)
                elapsed=750L-elapsed;
            progress=elapsed/750.0f;
            painted=fillFaded(g,0,0,w,h,fadeColor,progress);
        } else
            painted=false;

        // Returning false clears fading, so the caller can stop repainting.
        if(!painted)
            fading=false;
        return painted;
    }

    public static boolean fillFaded(Graphics g,int x,int y,int w,int h,Color color,float progress) {
        try {
            if(progress<0.f)
                progress=0f;
            else if(progress>1.f)
                progress=1f;
            // Alpha falls with the square of progress: progress=0.5 gives 255-63=192, progress=1 gives a fully
            // transparent colour.
            Color fadedColor=new Color(color.getRed(),color.getGreen(),color.getBlue(),0xff-(int)(0xff*(progress*progress)));
            g.setColor(fadedColor);
            g.fillRect(x,y,w,h);
        } catch(Error exc) {
            return false;
        }

        return true;
    }

    public void setLineAttribute(int attribute) {
        lineAttribute=attribute;
    }

    public void setHighlightedAttributes(Hashtable cc) {
        this.highlightedAttributes=cc;
        repaint();
    }

    public void suspendPainting() {
        paintingEnabled=false;
    }

    public void resumePainting() {
        paintingEnabled=true;
        repaint();
    }

    public void setBorderSideColor(Color c) {
        this.borderSideColor=c;
    }

    public void setEntries(Vector entries) {
        Hashtable bars=new Hashtable(entries.size());
        Object[] oldBar;
        String key;
        for(Enumeration e=entries.elements();e.hasMoreElements();) {
            ConfigNode node=(ConfigNode)e.nextElement();
            Color[] palette=Block.parsePalette(node);
            key=node.getString(StringTable.get(3154));
            // The third slot carries over from the previous table for the same key, or starts at
            // 0.
            oldBar=colorBars==null?null:(Object[])colorBars.get(key);
            Object currentWidth=oldBar==null?new Integer(0):oldBar[2];
            bars.put(key,new Object[] {
                    palette,new Integer(node.getInt(StringTable.get(-30577))),currentWidth
            });
        }

        colorBars=bars;
        repaint();
    }

    // moves n a tenth of the way towards d, by at least one step
    public static int approach(int d,int n) {
        // r moves a tenth of the gap, plus one more step in the direction of d unless it is
        // already there: n=0, d=5 gives 0+0+1=1. Once r equals d it stays put.
        int r=n+(d-n)/10;
        return r+(r>d?-1:(r<d?1:0));
    }

    public void clearColorEntries() {
        colorBars=null;
    }

    public void setOpacity(int percent) {
        if(percent!=opacityPercent) {
            opacityPercent=percent;
            updateTranslucency();
            if(canvas!=null)
                canvas.repaint();
        }
    }

    private final void updateTranslucency() {
        try {
            if(opacityPercent<=0) {
                translucentTint=null;
            } else {
                int r=baseColor.getRed();
                int g=baseColor.getGreen();
                int b=baseColor.getBlue();

                // Maps a percentage to an alpha: 50 gives 127. A missing tint colour or a value
                // out of range ends in the catch and disables the overlay.
                translucentTint=new Color(r,g,b,opacityPercent*255/100);
            }
        } catch(Throwable exc) {
            translucentTint=null;
        }
    }

    public static String toBase36(long d) {
        return Long.toString(d,36);
    }

    public void setBaseColor(Color c) {
        baseColor=c;
        updateTranslucency();
    }

    public Color getBaseColor() {
        return baseColor;
    }

    public static Color invert(Color cl) {
        return new Color(0xff-cl.getRed(),0xff-cl.getGreen(),0xff-cl.getBlue());
    }

    public void showMessage(String str) {
        if(this.app==null)
            return;
        ChatApplet applet=this.app;
        String head=StringTable.get(-30659);
        String tail=StringTable.get(-30645);
        int width=getSize().width;
        String msg=StringTable.get(-30632)+applet.getString(0x76)+StringTable.get(-30621)+str+StringTable.get(-30598)+Math.max(150,Math.min(300,width-40))+StringTable.get(-30590);
        renderMarkup(head+msg+tail,false,false);
    }

    public void appendSystemLine(String str) {
        canvas.renderText("\u657a"+str,baseFont,textColor,new int[] { 0x01 });
        canvas.renderDefault();
    }

    public static String lookupChoice(String url) {
        return ChoiceBox.currentValue();
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean enabled) {
        optionEnabled=enabled;
    }

    public LayoutContainer getMenuModel() {
        return menuModel;
    }

    public void setLayoutContainer(LayoutContainer lo) {
        this.menuModel=lo;
    }

    public String getProperty(String key) {
        return (String)properties.get(key);
    }

    public void setProperty(String key,String value) {
        properties.put(key,value);
    }

    public String getHoverText() {
        return hoverText;
    }

    public void setHoverText(String text) {
        this.hoverText=text;
    }

    public int findCharOffset(int x,int y,boolean flag) {
        return canvas.layout.findCharOffset(x,y,flag);
    }

    public EditorListener getEditorListener() {
        return editorListener;
    }

    // replaces the document with the given markup
    public void setText(String text) {
        reset();
        write(text);
    }

    // the flags that a written line's tags set hold to the end of that line
    private final void clearStickyRenderFlags() {
        stickyRenderFlags = 0;
    }

    public void showStatus(String text) {
        if (app != null)
            app.showStatus(text);
    }

    // the font plain markup text is shown in
    public Font getDisplayFont() {
        return makeFont(0, 0, currentSize);
    }

    // shows plain text in the given font; the document is laid out again
    public void applyFont(Font font) {
        baseFont = font;
        currentSize = font.getSize();
        canvas.markLayoutPending();
    }
    public class DocumentCanvas extends Container implements PageSurface, Paginated, Resizable {

        private LineLayout layout;
        private LineLayout writeView;
        private Hashtable views;
        private int wrapWidth = -1;
        private int availableWidth = -1;
        private int viewHeight = -1;
        private int bufferWidth = -1;
        private int bufferHeight = -1;
        private int initialLineCapacity = -1;
        private int initialCellCapacity = -1;
        private Image buffer = null;
        private Graphics2D bufferGraphics = null;
        private Hashtable items = new Hashtable();
        private Hashtable columnsByKey = new Hashtable();
        private long[] optionBits = new long[1024];
        private volatile short lastRefId = 0;
        private volatile Set hoveredIds = new HashSet();
        private boolean frozen = false;
        private Object monitor = new Object();
		private Component focusTarget;
		private Component focusComponent;
		private Component clickTarget;
		private boolean layoutPending;
		private String label = null;
        private volatile int frameCount = 0;
		private volatile boolean painting = false;
        private volatile boolean repaintAgain = false;
        public volatile boolean historyReplayed = false;
        private volatile boolean refOpen = false;
        private ActionListener clickListener = new SelectionListener();
        public boolean autoFit = true;

        // time in milliseconds until which repainting is held back, 0 when not held
        long holdUntil = 0;
		private Gutter repaintTask;

		public DocumentCanvas(int lineCapacity, int cellCapacity) {
			super();
			focusTarget = DocumentCanvas.this;
			focusComponent = DocumentCanvas.this;
			clickTarget = DocumentCanvas.this;
			initialLineCapacity = lineCapacity;
			initialCellCapacity = cellCapacity;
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
            layoutPending = true;
            repaint();
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public LineLayout getCurrentView() { return layout; }

        public boolean hasItemKey(int itemPos) {
            return items.containsKey(Integer.valueOf(itemPos));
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

        private final Drawable getDrawable(int i) {
            Object o = getItem(i);
            Drawable item = (o instanceof Drawable) ? (Drawable) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30700) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final Widget getWidget(int i) {
            Object o = getItem(i);
            Widget item = (o instanceof Widget) ? (Widget) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30719) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final Block getBlock(int i) {
            Object o = getItem(i);
            Block item = (o instanceof Block) ? (Block) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30735) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final ColumnSpec getColumnSpec(int i) {
            Object o = getItem(i);
            ColumnSpec item = (o instanceof ColumnSpec) ? (ColumnSpec) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30753) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final Annotation getAnnotation(int i) {
            Object o = getItem(i);
            Annotation item = (o instanceof Annotation) ? (Annotation) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30771) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final Cell getCell(int i) {
            Object o = getItem(i);
            Cell item = (o instanceof Cell) ? (Cell) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30788) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final Markup getMarkup(int i) {
            Object o = getItem(i);
            Markup item = (o instanceof Markup) ? (Markup) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30804) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final TimerText.Segment getSegment(int i) {
            Object o = getItem(i);
            TimerText.Segment item = (o instanceof TimerText.Segment) ? (TimerText.Segment) o : null;
            if (item == null) {
                ChatApplet.debugLog(StringTable.lookup( -30839) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return item;
        }

        private final Object getItem(int i) { return items.get(Integer.valueOf(i)); }

        public void releaseResources() {
            BrowserPanel.this.dataModel = null;
            BrowserPanel.this.canvas = null;
            BrowserPanel.this.backgroundImage = null;
			BrowserPanel.this.resetState();
            BrowserPanel.this.app = null;
            BrowserPanel.this.frame = null;
            BrowserPanel.this.formHandler = null;
            BrowserPanel.this.focusComponent = null;
            BrowserPanel.this.actionListener = null;
            buffer = null;
            bufferGraphics = null;
            BrowserPanel.this.currentImages = null;
            BrowserPanel.this.nextImages = null;
            BrowserPanel.this.currentHits = null;
            BrowserPanel.this.nextHits = null;
            BrowserPanel.this.currentHitIds = null;
            BrowserPanel.this.nextHitIds = null;
            optionBits = null;
            if (layout != null) layout.clearArrays();
            writeView = null;
            layout = null;
            views = null;
            if (items != null) {
                for (Object o : items.values()) {
                    if (o instanceof Widget) {
                        ((Widget) o).dispose();
                    }
                }
                items = null;
            }
            if (BrowserPanel.this.decorations != null) {
                for (ImageElement element : (java.util.List<ImageElement>) BrowserPanel.this.decorations) {
                    element.reset();
                }
                BrowserPanel.this.decorations = null;
            }
        }

        public void focusAdjacentCell(boolean backwards) {
            if (backwards) {
                layout.focusPreviousCell();
            } else {
                layout.focusNextCell();
            }
        }

        public void invalidateLayout(boolean force) {
            for (Enumeration e = views.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).relayout(force);
            }
        }

        public int getContentWidth() {
            return layout.maxLineWidth();
        }

        public int getContentHeight() {
            return layout.totalHeight();
        }

        public boolean dispatchInput(int x, int y, boolean leftButton, boolean shiftDown, boolean ctrlDown, boolean altDown, boolean pressed) {
            return layout.handleClick(x, y, leftButton, shiftDown, ctrlDown, altDown, pressed);
        }

        public boolean isFitToWidth() { return debugBounds; }

        public void setViewFlag(Integer itemIndex, boolean visible) {
            layout.setVisited(itemIndex, visible);
        }

        public void setFocusTarget(Component component) { focusTarget = component; }

        public void setRepaintTarget(Component component) { focusComponent = component; }

        public void setClickTarget(Component component) { clickTarget = component; }

        public void resetViews() {
            views = new Hashtable();
            layout = getOrCreateView(StringTable.lookup( -30847));
            writeView = layout;
            items = new Hashtable();
            repaint();
        }

        public void setPendingView(String name) {
            writeView = getOrCreateView(name);
        }

        public void selectView(String name) {
            if (name != null) {
                LineLayout view = (LineLayout) views.get(name.toLowerCase());
                if (view != null) {
                    layout = view;
                    repaint();
                }
            }
        }

        private final LineLayout getOrCreateView(String name) {
            LineLayout view = (LineLayout) views.get(name);
            if (view == null) {
                view = new LineLayout(initialLineCapacity, initialCellCapacity);
                views.put(name, view);
            }
            return view;
        }

        public String getElementText(int index) {
            return layout.elementText(index);
        }

        public void setScrollOffset(int offset) {
            layout.setScrollPosition(offset);
        }

        public int getScrollOffset() {
            return layout.getScrollPosition();
        }

        public void trimAllViews() {
            for (Enumeration e = views.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).trimBuffer();
            }
        }

        public void renderDefault() {
			renderText(null, BrowserPanel.this.baseFont, Color.black, new int[]{1});
        }

		private final int renderText(String s, Font f, Color c, int[] meta) {
			return renderTextStyled(s, f, c, (short) 0, meta);
        }

		private final int renderTextStyled(String s, Font f, Color c, short groupId, int[] meta) {
			return renderTextWithFlags(s, f, c, groupId, BrowserPanel.this.currentOptionId, meta);
        }

		public int renderTextWithFlags(String s, Font f, Color c, short groupId, short optionId, int[] meta) {
			int rowShift = DocumentCanvas.this.writeView.addElement(s, f, c, groupId, optionId, combinedFlags(), meta);
			return rowShift;
		}

		private final int combinedFlags() {
			return BrowserPanel.this.renderFlags | BrowserPanel.this.stickyRenderFlags;
        }

        public String getViewTranscript() {
            return layout.getText();
        }

        public void flushAllViews(boolean append) {
            for (Enumeration e = views.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).flushText(append);
            }
        }

        @Override
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            if (!focusComponent.isShowing()) return false;
			if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) == 0) {
				if ((flags & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
					return true;
				}
				if (ImageHolder.isSameImage(img, BrowserPanel.this.backgroundImage)) {
					if ((flags & ImageObserver.ERROR) != 0) {
                        BrowserPanel.this.backgroundImage = null;
                    } else {
                        BrowserPanel.this.dirty = true;
                    }
                    repaint();
                }
                return false;
			}
            boolean result;
			if (!ImageHolder.isSameImage(img, BrowserPanel.this.backgroundImage) && !ImageHolder.isSameImage(img, BrowserPanel.this.bannerImage) && !ImageHolder.isSameImage(img, BrowserPanel.this.bannerHoverImage)) {
				// animated images stop being tracked after 30 frames
				if ((flags & ImageObserver.FRAMEBITS) != 0 && (BrowserPanel.this.currentImages != null && BrowserPanel.this.currentImages.containsKey(img))) {
					if (++frameCount > 30) {
						BrowserPanel.this.currentImages.remove(img);
					}
					result = true;
				} else {
					result = false;
				}
			} else {
                BrowserPanel.this.dirty = true;
                result = true;
            }
            repaint();
            return result;
        }

		private final boolean paintImageLayer(Graphics g, ImageHolder image, int imageMode, final int w, final int h, Rectangle hotRect) {
            boolean result = false;
            if (g == null) {
                BrowserPanel.this.dirty = true;
            } else if (BrowserPanel.this.editorListener != null) {
                BrowserPanel.this.editorListener.paintTo(g, BrowserPanel.this.getBounds(), BrowserPanel.this.canvas);
            } else {
                if (BrowserPanel.this.getCurrentBackground() == BrowserPanel.this.initialBackground) {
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
				result = paintImage(g, image, imageMode, w, h, hotRect, result, DocumentCanvas.this);
            }
            return result;
        }
		
        @Override
        public void repaint() {
			if (paintingEnabled) {
				if (painting) {
                    repaintAgain = true;
                } else if (focusComponent == this) {
                    if (repaintWatcher == null) refresh();
                    else { 
                        repaintWatcher.start();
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
			int px = size.width / 2 + (int) (altTextOffsetX * scalingFactor + 0.5f);
			int py = size.height / 2 + (int) (altTextOffsetY * scalingFactor + 0.5f);
			int fontHeight = (int) (altTextSize * scalingFactor + 0.5f);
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
                g.setColor(altTextColor);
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

        private final void paintLayer(Graphics g, ImageHolder image, int width, int height)
        {
            if (BrowserPanel.this.bannerShown)
            {
                Rectangle clipBounds = new Rectangle(BrowserPanel.this.bannerBounds);
                boolean selected = BrowserPanel.this.isHovered(BrowserPanel.this.bannerHotspotId);
                int mode = 0;
                // Mode 1 paints the image with flag value 6, and every other mode uses 38.
                switch (BrowserPanel.this.bannerMode)
                {
                    case 1:
                        mode = 6;
                        break;
                    default:
                        mode = 38;
                }
                // The unselected layer is drawn when the state is not selected, or while the image
                // is painted and the hover image is not. The selected layer is drawn under the mirror condition.
                // Both can be drawn in one pass during a transition.
                if ((!selected) || ((!BrowserPanel.this.bannerHoverImagePainted) && (BrowserPanel.this.bannerImagePainted)))
                {
                    // The return value of the paint call becomes the new bannerImagePainted flag, and the same
                    // holds for bannerHoverImagePainted below. This is how the layer choice for the next pass is
                    // decided.
                    BrowserPanel.this.bannerImagePainted = paintImageLayer(g, BrowserPanel.this.bannerImage, mode, width, height, clipBounds);
                    if ((BrowserPanel.this.altText != null) && (BrowserPanel.this.altText.length() > 0))
                    {
                        drawCenteredText(g, computeScale(BrowserPanel.this.bannerImage, width, height));
                    }
                }
                if ((selected) || ((!BrowserPanel.this.bannerImagePainted) && (BrowserPanel.this.bannerHoverImagePainted)))
                {
                    BrowserPanel.this.bannerHoverImagePainted = paintImageLayer(g, BrowserPanel.this.bannerHoverImage, mode, width, height, clipBounds);
                    if ((BrowserPanel.this.altText != null) && (BrowserPanel.this.altText.length() > 0))
                    {
                        drawCenteredText(g, computeScale(BrowserPanel.this.bannerHoverImage, width, height));
                    }
                }
                BrowserPanel.this.bannerHotRect = clipBounds;
            }
            else
            {
                paintImageLayer(g, BrowserPanel.this.backgroundImage, BrowserPanel.this.backgroundMode, width, height, null);
            }
            // While a fade step reports that more work remains, the canvas marks itself dirty and
            // repaints again, so the fade continues frame by frame.
            if ((BrowserPanel.this.fading) && (BrowserPanel.this.paintFade(g, width, height)))
            {
                BrowserPanel.this.dirty = true;
                BrowserPanel.this.canvas.repaint();
            }
            // Once fading has stopped, the busy overlay covers the whole surface with the fade
            // colour.
            if ((!BrowserPanel.this.fading) && (BrowserPanel.this.fadeReversed))
            {
                g.setColor(BrowserPanel.this.fadeColor);
                g.fillRect(0, 0, width, height);
            }
        }

        public void setModel(ChatApplet applet, boolean locked, boolean unlimitedHistory, int fontSize)
        {
            BrowserPanel.this.app = applet;
            BrowserPanel.this.locked = locked;
            BrowserPanel.this.unlimitedHistory = unlimitedHistory;
            BrowserPanel.this.baseFont = BrowserPanel.makeFont(0, 0, fontSize);
        }

        /**
         * Only undoes an acquireRef that is still marked open. A second release with no acquire in
         * between does nothing.
         */
        public synchronized void releaseRef()
        {
            if (refOpen)
            {
                refOpen = false;
                lastRefId -= 1;
            }
        }

        /**
         * Bumps the counter each time a reference is taken. If the short wraps past its maximum to
         * zero or below, it is restarted at 1, so the returned value is always positive.
         */
        public synchronized short acquireRef()
        {
            lastRefId += 1;
            if (lastRefId <= 0)
            {
                lastRefId = 1;
            }
            refOpen = true;
            return lastRefId;
        }

        // one bit per option id, 64 ids per mask word
        private final boolean isOptionSet(short id)
        {
            // The id is split into a word index (id >>> 6, masked to 0..1023 so it always falls
            // inside the 1024-word array) and a bit within that word (id & 63). For example, id
            // 130 maps to word 2, bit 2. A negative short is sign-extended, so its word index
            // still lands in range once masked.
            return (optionBits[((id >>> 6) & 0x3FF)] & (1L << (id & 0x3F))) != 0L;
        }

        private final void addEntry(int id, short linkedId, Hashtable attributes)
        {
            Annotation entry = new Annotation(id, linkedId, this, attributes);
            // The entry is stored under its Integer id. When it belongs to a group (count > 0), it
            // is also appended to a shared array stored under a string key built from a prefix and
            // the count. Integer keys and string keys share items without colliding.
            items.put(new Integer(id), entry);
            if (entry.count() > 0)
            {
                Annotation[] entries = getEntries(id);
                Annotation[] sublist;
                if (entries == null)
                {
                    sublist = new Annotation[]
                            {entry};
                }
                else
                {
                    // The group array is copied into a new array one element longer rather than
                    // grown in place, so any array handed out earlier by getEntries keeps its old
                    // contents.
                    sublist = new Annotation[entries.length + 1];
                    System.arraycopy(entries, 0, sublist, 0, entries.length);
                    sublist[(sublist.length - 1)] = entry;
                }
                // The group key depends only on count(), so every entry reporting the same count
                // ends up in the same array.
                items.put(StringTable.get(18764) + entry.count(), sublist);
            }
        }

        /**
         * Returns null when the id is unknown, when the entry is in no group, or when the group
         * key holds something other than an Annotation array.
         */
        private final Annotation[] getEntries(int id)
        {
            Annotation entry = getAnnotation(id);
            if ((entry != null) && (entry.count() > 0))
            {
                Object sublist = items.get(StringTable.get(18764) + entry.count());
                if ((sublist instanceof Annotation[]))
                {
                    return (Annotation[]) sublist;
                }
            }
            return null;
        }

        private final void addButton(int columnId, String text, int fontSize, Hashtable attributes, Color c)
        {
            Widget widget = new Widget(columnId, text, fontSize, this, attributes, c);
            widget.setActionListener(clickListener);
            items.put(new Integer(columnId), widget);
            CommandFrame.invokeOnComponent(this);
        }

        private final void addLabel(int columnId, String labelText, Font font, Hashtable attrs)
        {
            Block label = Block.create(app, labelText, false);
            label.setOwner(this);
            Block.prepare(label);
            label.setFont(font);
            Dimension size = label.preferredSize();
            // Each attribute is optional. A value that cannot be parsed is ignored and the label
            // keeps its default for that setting.
            if (StringTable.get(9091).equals(attrs.get(StringTable.get(7134))))
            {
                label.setEnabled(false);
            }
            if ((StringTable.get(9091).equals(attrs.get(StringTable.get(-30974)))) || (StringTable.get(9638).equals(attrs.get(StringTable.get(-30974)))))
            {
                label.setVisible(false);
            }
            if (StringTable.get(11598).equals(attrs.get(StringTable.get(-30966))))
            {
                label.setEmphasis(true);
            }
            if (StringTable.get(11598).equals(attrs.get(StringTable.get(-30966))))
            {
                label.setEmphasis(true);
            }
            String attr = (String) attrs.get(StringTable.get(-30955));
            if (attr != null)
            {
                try
                {
                    label.setForeground(BrowserPanel.parseColor(attr));
                }
                catch (Exception localException1)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(-30945));
            if (attr != null)
            {
                try
                {
                    label.setBackground(BrowserPanel.parseColor(attr));
                }
                catch (Exception localException2)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(-30927));
            if (attr != null)
            {
                try
                {
                    label.setLabelText(attr);
                    label.repaint();
                }
                catch (Exception localException3)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(-30922));
            if (attr != null)
            {
                try
                {
                    String[] colors = ChatApplet.split(attr, '~');
                    label.setStateColors(Background.parse(colors[0]), Background.parse(colors[1]), Background.parse(colors[2]));
                }
                catch (Exception localException4)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(-30915));
            if (attr != null)
            {
                try
                {
                    if (attr.equalsIgnoreCase(StringTable.get(-30909)))
                    {
                        label.setStateColors(Block.HIGHLIGHT_LIGHT, Block.HIGHLIGHT_MID, Block.HIGHLIGHT_DARK);
                    }
                    else
                    {
                        String[] colors = ChatApplet.split(attr, '~');
                        label.setStateColors(new Background(BrowserPanel.parseColor(colors[0])), new Background(BrowserPanel.parseColor(colors[1])), new Background(BrowserPanel.parseColor(colors[2])));
                    }
                }
                catch (Exception localException5)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(-30903));
            if (attr != null)
            {
                try
                {
                    label.setMarginX(Integer.parseInt(attr));
                }
                catch (Exception localException6)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(-30900));
            if (attr != null)
            {
                try
                {
                    label.setMarginY(Integer.parseInt(attr));
                }
                catch (Exception localException7)
                {
                }
            }
            attr = (String) attrs.get(StringTable.get(7128));
            if (attr != null)
            {
                try
                {
                    size.width = Integer.parseInt(attr);
                }
                catch (Exception localException8)
                {
                }
            }
            // Height is read from the first key and falls back to the second key only when the
            // first is absent.
            attr = (String) attrs.get(StringTable.get(27300));
            if (attr == null)
            {
                attr = (String) attrs.get(StringTable.get(-30897));
            }
            if (attr != null)
            {
                try
                {
                    size.height = Integer.parseInt(attr);
                }
                catch (Exception localException9)
                {
                }
            }
            if (attrs.containsKey(StringTable.get(-30890)))
            {
                label.setMargins(0, 0);
            }
            attr = (String) attrs.get(StringTable.get(-30881));
            // The tab index is applied only to a label that is still enabled. Setting it also
            // disables the label.
            if ((attr != null) && (label.isEnabled()))
            {
                try
                {
                    int tabIndex = Integer.parseInt(attr.trim());
                    label.setEnabled(false);
                    label.setValue(tabIndex);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            label.setSize(size);
            label.setAction(null, (String) attrs.get(StringTable.get(-30865)));
            attr = (String) attrs.get(StringTable.get(3601));
            if (attr != null)
            {
                try
                {
                    int cursorType = Integer.parseInt(attr);
                    // A negative cursor type clears the cursor. Otherwise it must be a valid
                    // predefined AWT cursor id, or the setting is skipped.
                    label.setCursor(cursorType < 0 ? null : Cursor.getPredefinedCursor(cursorType));
                }
                catch (Exception localException10)
                {
                }
            }
            label.setTooltip((String) attrs.get(StringTable.get(-30860)));
            items.put(new Integer(columnId), label);
            CommandFrame.invokeOnComponent(this);
        }

        private final void addPanel(int columnId, Font font, Hashtable attributes)
        {
            Markup panel = new Markup(app, this);
            panel.setBaseFont(font);
            panel.applyAttributes(attributes);
            items.put(new Integer(columnId), panel);
        }


        /**
         * The optional header comes first, followed by each cached line's text, button and input
         * sections, in the views' enumeration order.
         */
        public String getFormState()
        {
            StringBuffer sb = new StringBuffer();
            if (headerText != null)
            {
                sb.append(StringTable.get(-30978)).append(encodeSeparators(headerText));
            }
            Enumeration viewEnum = views.elements();
            while (viewEnum.hasMoreElements())
            {
                LineLayout view = (LineLayout) viewEnum.nextElement();
                view.appendCheckedTo(sb);
                view.appendButtonsTo(sb);
                view.appendInputsTo(sb);
            }
            return sb.toString();
        }

        final BrowserPanel getOuter()
        {
            return BrowserPanel.this;
        }

        @Override
        public void processEvent(AWTEvent e)
        {
            super.processEvent(e);
        }

        /**
         * Hits are searched from last to first, so the most recently added rectangle wins where
         * rectangles overlap. Any failure, such as missing hit data or index arrays of different
         * lengths, gives null instead of throwing.
         */
        public Rectangle getHitRect()
        {
            try
            {
                for (int i = currentHits.size() - 1; i >= 0; i--)
                {
                    Rectangle r = (Rectangle) currentHits.elementAt(i);
                    if (r.inside(mouseX, mouseY))
                    {
                        return unionRect(r, currentHitIds[i]);
                    }
                }
            }
            catch (Exception localException)
            {
            }
            return null;
        }

        public void refresh()
        {
            super.repaint();
        }

        // the watcher's timeout: the repaint held back since the last one is due
        public void onTimeout()
        {
            refresh();
        }

        /**
         * Figures of the shown document for a status report: lines, cells, characters of text,
         * scroll position and document height.
         */
        public int[] getStatusInfo()
        {
            return new int[] {layout.lastLineIndex + 1, layout.lastCellIndex, layout.buffer.length(), layout.getScrollPosition(), layout.totalHeight()};
        }
        public void updateLayout()
        {
            layout.prepareLayout();
        }

        public Integer getColumnId(String key)
        {
            return (Integer) columnsByKey.get(key);
        }

        public void postpone(int delayMillis)
        {
            // Takes the later of the current hold and the new one, so a shorter postpone never
            // cuts short a longer hold that is already in place.
            holdUntil = Math.max(System.currentTimeMillis() + delayMillis, holdUntil);
        }

        public void resume()
        {
            holdUntil = 0L;
            repaint();
        }

        /**
         * A hold whose time has passed is cleared here, so the next check returns false straight
         * away without reading the clock.
         */
        private final boolean isPostponed()
        {
            if (holdUntil == 0L)
            {
                return false;
            }
            if (System.currentTimeMillis() < holdUntil)
            {
                return true;
            }
            holdUntil = 0L;
            return false;
        }

        public void scheduleRepaint(int delay)
        {
            // The delay is in milliseconds and is converted to the nanosecond scale of
            // ChatApplet.nanoTime. For example, a delay of 16 gives a deadline 16,000,000 later.
            long deadline = ChatApplet.nanoTime() + delay * 1000000L;
            String name = StringTable.get(-31000) + toString();
            // A finished task is dropped first, so that a new one can be scheduled below.
            if (repaintTask != null && repaintTask.isDone())
            {
                repaintTask = null;
            }
            // a pending task due later than the new deadline is replaced
            if (repaintTask != null && repaintTask.getDeadline() > deadline)
            {
                BrowserPanel.this.app.addCounter(name);
                repaintTask = null;
            }
            // When delay is zero or negative, the canvas repaints immediately. Any later pending
            // task has already been cancelled above, and one due earlier is left to run.
            if (delay <= 0)
            {
                repaint();
                return;
            }
            // At most one pending task is kept per canvas. A task due sooner than the new deadline
            // stays as it is, so a newer and later request does not add a second task.
            if (repaintTask == null)
            {
                repaintTask = new Gutter(deadline, this, name);
                BrowserPanel.this.app.addCommand(repaintTask);
            }
        }

        class LineLayout
        {
            private String label = null;
            private int lineCapacity = 3;
            private int cellCapacity = 3;


            private int lastLineIndex = 0;
            private int lastCellIndex = 0;

            public void clearArrays()
            {
                buffer = null;
                cellAlign = null;
                cellMetrics = null;
                cellOffsets = null;
                descents = null;
                cellIds = null;
                cellFlags = null;
                cellTexts = null;
                cellKinds = null;
                fonts = null;
                cellColors = null;
            }

            private byte align = 0;
            private byte[] cellAlign;
            // per line: [0] bottom y, [1] first cell, [4] row entry, [5] height
            private int[][] cellMetrics;
            private int[] cellOffsets;
            private int[] descents;
            private short[] cellIds;
            private short[] cellFlags;
            private String[] cellTexts;
            private byte[] cellKinds;
            private int currentIndex = (-1);
            private int currentOffset = (-1);
            private int anchorRow = (-1);
            private int anchorColumn = (-1);
            private int anchorIndex = (-1);
            private int closePos = (-1);
            private Object[] currentSection = null;

            private int alignment = 0;

            private String pendingSectionSpec = null;

            private Font[] fonts;

            private Color[] cellColors;

            private Hashtable visitedLinks = new Hashtable();

            private Hashtable linkImages = new Hashtable();
            private Hashtable linkMap = new Hashtable();

            private Hashtable shownUntil = new Hashtable();
            private LayoutEngine frameSource;
            public boolean lineFlag;

            public void setTitle(String s)
            {
                label = s;
            }

            public String getTitle()
            {
                return label;
            }

            // forwards a mouse event to the input field under the pointer
            public void dispatchMouse(MouseEvent e)
            {
                int x = e.getX();
                // The y coordinate is moved into document space by adding the canvas view offset
                // before it is compared with the row metrics.
                int y = e.getY() + BrowserPanel.this.canvas.getScrollOffset();
                // Rows are scanned from the last one back to row 0. A row matches when y lies in
                // the half-open band (top - height, top], where metric row 0 holds the row's
                // bottom y and metric row 5 holds its height.
                for (int idx = lastLineIndex; idx >= 0; idx--)
                {
                    int top = cellMetrics[0][idx];
                    int height = cellMetrics[5][idx];
                    if ((y <= top) && (y > top - height) && (idx <= lastLineIndex))
                    {
                        int start = cellMetrics[1][idx];
                        // The last cell of a row is the cell before the next row's start, or lastCellIndex
                        // when this is the final row.
                        int end = idx < lastLineIndex ? cellMetrics[1][(idx + 1)] - 1 : lastCellIndex;
                        int column = findItem(idx, x, start, end);
                        if (column <= end)
                        {
                            // A cell with no colour is stepped past to the following cell, as long
                            // as that stays inside the row.
                            if ((cellColors[column] == null) && (column < end))
                            {
                                column++;
                            }
                            if (cellTexts[column] == BrowserPanel.BUTTON_TAG)
                            {
                                Widget widget = getWidget(BrowserPanel.colorToRgb(cellColors[column]));
                                if (widget != null)
                                {
                                    int lineX = e.getX() - leftEdge(idx, column);
                                    // The coordinates are rebuilt relative to the input field's
                                    // own top-left corner before the event is forwarded, so the
                                    // field sees local positions.
                                    int lineY = e.getY() - cellMetrics[0][idx] + cellMetrics[5][idx] + scrollOffset;
                                    e = new MouseEvent(widget, e.getID(), e.getWhen(), e.getModifiers(), lineX, lineY, e.getClickCount(), e.isPopupTrigger(), e.getButton());
                                    // 503 and 506 are the AWT ids for MOUSE_MOVED and
                                    // MOUSE_DRAGGED. These go to the motion handler and all other
                                    // ids go to the plain mouse handler.
                                    if ((e.getID() == MouseEvent.MOUSE_MOVED) || (e.getID() == MouseEvent.MOUSE_DRAGGED))
                                    {
                                        widget.processMouseMotionEvent(e);
                                    }
                                    else
                                    {
                                        widget.processMouseEvent(e);
                                    }
                                    widget.repaint();
                                }
                            }
                        }
                    }
                }
            }

            public void setOption(int columnId, short linkedId, boolean force)
            {
                if (!force)
                {
                    Annotation entry = getAnnotation(columnId);
                    if ((entry != null) && (!entry.isEnabled()))
                    {
                        return;
                    }
                }
                toggleOption(columnId, linkedId, true);
            }

            public void toggleOption(int columnId, short linkedId, boolean recursive)
            {
                // In a recursive call, every other entry in the same group is cleared first
                // through non-recursive calls. If linkedId is already set, the method returns at
                // that point, which keeps a selected option selected instead of toggling it off.
                if (recursive)
                {
                    Annotation[] entries = getEntries(columnId);
                    if (entries != null)
                    {
                        for (int i = 0; i < entries.length; i++)
                        {
                            if (entries[i].id() != columnId)
                            {
                                toggleOption(entries[i].id(), entries[i].value(), false);
                            }
                        }
                        if (isOptionSet(linkedId))
                        {
                            return;
                        }
                    }
                }
                // A non-recursive call only clears an option that is currently set; it never sets
                // one. This is what lets the recursive branch switch off the other members of a
                // group without turning any of them on.
                if ((!recursive) && (!isOptionSet(linkedId)))
                {
                    return;
                }
                // Flips the bit for linkedId with the same word/bit split used by isOptionSet.
                // Because it is an XOR, calling this twice restores the previous state. The guards
                // above keep it to one flip per call path.
                optionBits[((linkedId >>> 6) & 0x3FF)] ^= 1L << (linkedId & 0x3F);
                boolean selected = isOptionSet(linkedId);
                Annotation entry = getAnnotation(columnId);
                if (entry != null)
                {
                    entry.setState(selected);
                }
                // The property name combines a fixed prefix with columnId, so each column fires
                // its own named property. The old and new values are always opposite because the
                // bit was just flipped.
                changeSupport.firePropertyChange(StringTable.get(18906) + columnId, !selected, selected);
                // Only the outer, recursive call repaints. The inner clearing calls leave the
                // single repaint to it.
                if (recursive)
                {
                    canvas.repaint();
                }
            }

            private int minHeightStart = 0;
            private int minHeightMark;
            private int blockDepth = 0;

            private int maxRowHeight = 0;

            private int lineDescent = 0;
            private int pendingX = 0;

            private int rightIndent = 0;

            private Vector entries = new Vector(10);
            private int scrollOffset = 0;

            /**
             * The arrays are sized before any slot is written. ensureCapacity enforces the minimum
             * of 3, so slots 0 through 2 written below always exist.
             */
            public LineLayout(int lines, int cells)
            {
                this.frameSource = new LayoutEngine(app);
                ensureCapacity(lines, cells);
                buffer = new StringBuffer(cacheLimit);
                cellAlign[0] = 0;
                cellMetrics[0][0] = 2;
                cellMetrics[0][1] = 2;
                cellMetrics[0][2] = 2;

                cellMetrics[1][1] = (-1);
                cellOffsets[0] = 0;
                cellIds[0] = 0;
                cellFlags[0] = 0;
                descents[0] = 0;
                maxRowHeight = 0;
                lineDescent = 0;
                resetRows();
                minHeightStart = -1;
            }

            private final void resetRows()
            {
                entries.removeAllElements();
                // After a reset, exactly one entry remains: a zeroed starting row with no payload.
                entries.addElement(new Object[]
                        {new Integer(0), new Integer(0), new Integer(0), null});
                currentSection = null;
            }

            private StringBuffer buffer;
            private int flushed = 0;

            private int shownHeight = 0;

            private double scrollStep = 1.0D;

            private int animationFrame = 0;

            private double animationProgress = 0.0D;

            private int countedRow = (-1);

            private short separatorCount = (-1);

            private short[] separatorsBefore = new short[1000];

            private String[] keyParts = new String[2];

            /**
             * Only checkbox cells whose option bit is set are written out. Entries are separated by a
             * fixed string, and the separator is added whenever the buffer already holds anything,
             * including text from an earlier section.
             */
            public void appendCheckedTo(StringBuffer sb)
            {
                for (int i = 0; i < cellFlags.length; i++)
                {
                    // Cells are recognised by reference equality with the tag constants, so only
                    // the exact tag instances match; an equal but separate string does not.
                    if ((cellTexts[i] == CHECKBOX_TAG) && (isOptionSet(cellFlags[i])))
                    {
                        if (sb.length() > 0)
                        {
                            sb.append(StringTable.get(18915));
                        }
                        sb.append(BrowserPanel.colorToRgb(cellColors[i]));
                    }
                }
            }

            public void appendButtonsTo(StringBuffer sb)
            {
                for (int i = 0; i < cellFlags.length; i++)
                {
                    if (cellTexts[i] == BUTTON_TAG)
                    {
                        if (sb.length() > 0)
                        {
                            sb.append(StringTable.get(18915));
                        }
                        Color color = cellColors[i];
                        // Throws if a button cell has no matching input, because getWidget's
                        // result is used without a null check.
                        sb.append(BrowserPanel.colorToRgb(color)).append(':').append(BrowserPanel.this.encodeSeparators(getWidget(BrowserPanel.colorToRgb(color)).getText()));
                    }
                }
            }

            public void appendInputsTo(StringBuffer sb)
            {
                for (int i = 0; i < cellFlags.length; i++)
                {
                    if (cellTexts[i] == INPUT_TAG)
                    {
                        if (sb.length() > 0)
                        {
                            sb.append(StringTable.get(18915));
                        }
                        Color color = cellColors[i];
                        Drawable drawable = getDrawable(BrowserPanel.colorToRgb(color));
                        // Throws when no drawable matches the cell or when its selected index is
                        // out of range.
                        sb.append(BrowserPanel.colorToRgb(color)).append(':').append(drawable.items.elementAt(drawable.selectedIndex));
                    }
                }
            }

            /**
             * Each requested size is raised to at least the current size, so the arrays only ever
             * grow and the old contents are copied into the new ones.
             */
            private final void ensureCapacity(int lines, int cells)
            {
                if (lines < lineCapacity)
                {
                    lines = lineCapacity;
                }
                if (cells < cellCapacity)
                {
                    cells = cellCapacity;
                }
                // The text buffer limit grows with the cell count at 5 characters per cell, capped
                // at 150000. For example, 1000 cells give 5000, while 40000 cells are capped at
                // 150000.
                cacheLimit = (cells * 5);
                if (cacheLimit > 150000)
                {
                    cacheLimit = 150000;
                }
                byte[] newAlignment = new byte[lines];
                // There are seven metric rows, each holding one value per line. Indexes 0, 1
                // and 5 are read as bottom y, first cell and height.
                int[][] newMetrics = new int[7][lines];
                int[] newDescents = new int[lines];
                int[] newOffsets = new int[cells];
                short[] newIds = new short[cells];
                short[] newFlags = new short[cells];
                String[] newTexts = new String[cells];
                byte[] newKinds = new byte[cells];
                Font[] newFonts = new Font[cells];
                Color[] newColors = new Color[cells];
                if (cellAlign != null)
                {
                    System.arraycopy(cellAlign, 0, newAlignment, 0, cellAlign.length);
                }
                if (cellMetrics != null)
                {
                    for (int i = 0; i < cellMetrics.length; i++)
                    {
                        System.arraycopy(cellMetrics[i], 0, newMetrics[i], 0, cellMetrics[i].length);
                    }
                }
                if (descents != null)
                {
                    System.arraycopy(descents, 0, newDescents, 0, descents.length);
                }
                if (cellOffsets != null)
                {
                    System.arraycopy(cellOffsets, 0, newOffsets, 0, cellOffsets.length);
                }
                if (cellIds != null)
                {
                    System.arraycopy(cellIds, 0, newIds, 0, cellIds.length);
                }
                if (cellFlags != null)
                {
                    System.arraycopy(cellFlags, 0, newFlags, 0, cellFlags.length);
                }
                if (cellTexts != null)
                {
                    System.arraycopy(cellTexts, 0, newTexts, 0, cellTexts.length);
                }
                if (cellKinds != null)
                {
                    System.arraycopy(cellKinds, 0, newKinds, 0, cellKinds.length);
                }
                if (fonts != null)
                {
                    System.arraycopy(fonts, 0, newFonts, 0, fonts.length);
                }
                if (cellColors != null)
                {
                    System.arraycopy(cellColors, 0, newColors, 0, cellColors.length);
                }
                cellAlign = newAlignment;
                cellMetrics = newMetrics;
                descents = newDescents;
                cellOffsets = newOffsets;
                cellIds = newIds;
                cellFlags = newFlags;
                cellTexts = newTexts;
                cellKinds = newKinds;
                fonts = newFonts;
                cellColors = newColors;
                lineCapacity = lines;
                cellCapacity = cells;
            }

            private final void alignCells(Object[] os, int i) {
                int firstLine = getFirstLine(os), rowBottom = getRowBottom(os), lastEntry = -1, shift = 0;
                for (int j = i - 1; j >= firstLine; j--) {
                    int entry = cellMetrics[4][j];
                    if (entry != lastEntry) {
                        if (hasFlag(entry, 1)) {
                            shift = (rowBottom - cellMetrics[0][j]) / 2;
                        } else if (hasFlag(entry, 2)) {
                            shift = rowBottom - cellMetrics[0][j];
                        } else {
                            shift = 0;
                        }
                        lastEntry = entry;
                    }
                    cellMetrics[0][j] += shift;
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
                reserveRowSpace(os, lastLineIndex);
                setCurrentColumn(os, getCurrentColumn(os) + 1);
                cellMetrics[0][lastLineIndex] = getRowTop(os);
                cellMetrics[5][lastLineIndex] = 0;
                descents[lastLineIndex] = 0;
                maxRowHeight = 0;
            }



            private final Object[] parseRowSpec(String str, int slot) {
                String[] columnSpecs = ChatApplet.split(str, '|');
                int num = columnSpecs.length - 1;
                if (columnSpecs[num].endsWith(StringTable.lookup(-29670))) {
                    columnSpecs[num] = columnSpecs[num].substring(0, columnSpecs[num].lastIndexOf(StringTable.lookup(-29670)));
                }

                int[] mins = new int[num], maxs = new int[num], steps = new int[num];
                for (int i = 0; i < num; i++) {
                    maxs[i] = 10000000;
                }
                int[] states = new int[num];
                Object[] cells = new Object[num];
                int[] flags = new int[num];
                for (int s = 0; s < columnSpecs.length - 1; s++) {

                    String[] options = ChatApplet.split(columnSpecs[s + 1], ',');
                    for (int i = 0; i < options.length; i++) {
                        String st = options[i];
                        try {
                            if (st.equals(StringTable.lookup(-29079))) {
                                states[s] ^= 1;
                            } else if (st.equals(StringTable.lookup(-29072))) {
                                states[s] ^= 2;
                            } else if (st.equals(StringTable.lookup(-29065))) {
                                states[s] ^= 3;
                            } else if (st.startsWith(StringTable.lookup(-29058))) {
                                mins[s] = Integer.parseInt(st.substring(StringTable.lookup(-29058).length()));
                            } else if (st.startsWith(StringTable.lookup(-29054))) {
                                String[] tmp = ChatApplet.split(st.substring(StringTable.lookup(-29054).length()), ';');
                                for (int j = 0; j < tmp.length; j++) {
                                    tmp[j] = StringTable.lookup(1740) + tmp[j];
                                }
                                cells[s] = tmp;
                            } else if (st.startsWith(StringTable.lookup(-29047))) {
                                maxs[s] = Integer.parseInt(st.substring(StringTable.lookup(-29047).length()));
                            } else if (st.startsWith(StringTable.lookup(3641))) {
                                steps[s] = Integer.parseInt(st.substring(StringTable.lookup(3641).length()));
                            } else if (st.startsWith(StringTable.lookup(2672))) {
                                flags[s] = Integer.parseInt(st.substring(StringTable.lookup(2672).length()));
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
                int width, previousTotalWidth, total = width = availableWidth - leftInset - BrowserPanel.this.rightInset, count = 1;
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
                        int growth = Math.min(maxs[j] - sizes[j], Math.round(avg * flags[j]));
                        if (growth > width) {
                            growth = width;
                        }

                        if (growth < 0) {
                            continue;
                        }

                        int newSize = sizes[j] + growth, step = steps[j];
                        if (step > 0) {
                            newSize -= Math.max(0, newSize - mins[j] + step) % step;
                            if (newSize < mins[j]) {
                                newSize = mins[j];
                            }
                            if (lastLoop && step <= width && newSize + step <= maxs[j]) {
                                newSize += step;
                            }
                            growth = newSize - sizes[j];
                        }

                        sizes[j] = newSize;
                        width -= growth;
                    }
                }

                Object[] result = new Object[num + 4];// cell entries, then row top, first line, row bottom and current column
                int c = 0;
                for (int j = 0; j < num; j++) {
                    result[j] = new Integer(addEntry(c, sizes[j], states[j], cells[j]));
                    c += sizes[j];
                }
                setFirstLine(result, slot);
                setRowBottom(result, 0);
                saveRowTop(result);
                setCurrentColumn(result, 0);
                cellMetrics[0][lastLineIndex] -= cellMetrics[5][lastLineIndex];
                cellMetrics[5][lastLineIndex] = 0;
                descents[lastLineIndex] = 0;
                maxRowHeight = 0;
                return result;
            }

            public void setRowBottom(Object[] os, int bottom) {
                os[os.length - 2] = new Integer(bottom);
            }

            public int getRowBottom(Object[] os) {
                return ((Integer) os[os.length - 2]).intValue();
            }

            public void saveRowTop(Object[] os) {
                os[os.length - 4] = os[os.length - 2];
            }

            public int getRowTop(Object[] os) {
                return ((Integer) os[os.length - 4]).intValue();
            }



            private final void reserveRowSpace(Object[] os, int j) {
                int top = cellMetrics[0][lastLineIndex] - cellMetrics[5][lastLineIndex];
                int rowBottom = getRowBottom(os);
                if (rowBottom < top) {
                    setRowBottom(os, top);
                }
                alignCells(os, alignment);
            }

            private final void setFirstLine(Object[] os, int line) {
                os[os.length - 3] = new Integer(line);
            }

            private final int getFirstLine(Object[] os) {
                return ((Integer) os[os.length - 3]).intValue();
            }

            private final void setCurrentColumn(Object[] os, int column) {
                os[os.length - 1] = new Integer(column);
            }

            private final int getCurrentColumn(Object[] os) {
                return ((Integer) os[os.length - 1]).intValue();
            }


            private final void removeRowsBefore(int threshold) {
                synchronized (monitor) {
                    ChatApplet.appendLog(StringTable.lookup(-29118));

                    // move past lines that continue the row of the line before
                    for (; threshold < lastLineIndex - 2 && threshold > 0 && cellMetrics[4][threshold] != 0 && cellMetrics[4][threshold] == cellMetrics[4][threshold - 1]; threshold++);

                    int start = cellMetrics[0][threshold], startCol = cellMetrics[1][threshold];
                    visitedLinks = new Hashtable();
                    linkImages = new Hashtable();
                    linkMap = new Hashtable();
                    frameSource = new LayoutEngine(app);

                    for (int j = 0; j <= lastCellIndex - startCol; j++) {
                        if (cellTexts[j] == BUTTON_TAG || cellTexts[j] == blockTag) {
                            removeItem(BrowserPanel.colorToRgb(cellColors[j]));
                        }
                        cellTexts[j] = cellTexts[j + startCol];
                        cellKinds[j] = cellKinds[j + startCol];
                        fonts[j] = fonts[j + startCol];
                        cellColors[j] = cellColors[j + startCol];
                        cellOffsets[j] = cellOffsets[j + startCol];
                        cellIds[j] = cellIds[j + startCol];
                        cellFlags[j] = cellFlags[j + startCol];

                    }

                    for (int j = 0; j <= lastLineIndex - threshold; j++) {
                        cellAlign[j] = cellAlign[j + threshold];
                        cellMetrics[0][j] = cellMetrics[0][j + threshold] - start;
                        cellMetrics[1][j] = cellMetrics[1][j + threshold] - startCol;
                        cellMetrics[2][j] = cellMetrics[2][j + threshold];
                        cellMetrics[3][j] = cellMetrics[3][j + threshold];
                        cellMetrics[4][j] = cellMetrics[4][j + threshold];
                        cellMetrics[5][j] = cellMetrics[5][j + threshold];
                        cellMetrics[6][j] = cellMetrics[6][j + threshold];
                        descents[j] = descents[j + threshold];
                    }
                    lastCellIndex -= startCol;
                    lastLineIndex -= threshold;
                    flushed -= startCol;
                    if (flushed < 0) {
                        flushed = 0;
                    }

                    if (currentSection != null) {
                        currentSection[currentSection.length - 2] = getRowBottom(currentSection) - start;
                        currentSection[currentSection.length - 3] = getFirstLine(currentSection) - threshold;
                        currentSection[currentSection.length - 4] = getRowTop(currentSection) - start;
                    }

                    trimBuffer();

                    setScrollPosition(scrollOffset - start);

                    shownHeight -= start;
                    if (autoScroll) {
                        animationProgress -= start;
                    }
                    dataModel.setExtent(scrollOffset, viewHeight, 0, totalHeight());
                    dataModel.setBlockIncrement(dataModel.getPageSize());
                    ChatApplet.appendLog(StringTable.lookup(-29083));

                    if (entries.size() > lastLineIndex) {
                        relayout(true);
                    }
                }
            }

            public int getScrollPosition() {
                return scrollOffset;
            }

            public void setScrollPosition(int position) {
                if (!scrollingEnabled) {
                    return;
                }
                int pos = Math.max(viewHeight, 0);
                scrollOffset = position;
                if (scrollOffset + pos >= totalHeight()) {
                    scrollOffset = totalHeight() - pos;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }

            public int maxLineWidth() {
                int max = 0;
                for (int offset = 0, width = 0; offset <= lastLineIndex; offset++) {
                    if ((width = cellMetrics[2][offset]) > max) {
                        max = width;
                    }
                }
                return max;
            }

            public int totalHeight() {
                return cellMetrics[0][lastLineIndex] + 6 + ((autoWrap ) ? 10 : 0);
            }



            private final void resetLayout() {
                resetRows();
                lineFlag = false;
                cellAlign[0] = 0;
                cellMetrics = new int[7][cellMetrics[0].length];
                cellMetrics[1][1] = -1;
                cellMetrics[0][0] = 2;
                cellOffsets[0] = 0;

                maxRowHeight = 0;
                lineDescent = 0;
                // flushed stays: relayout adds the same cells again, whose text the buffer holds
                shownHeight = lastCellIndex = lastLineIndex = align = 0;
                minHeightStart = -1;
                pendingX = rightIndent = 0;
            }


            public void relayout(boolean force) {
                synchronized (monitor) {
                    enabledFlag = true;
                    frozen = true;
                    int cellCount = lastCellIndex;
                    Dimension dim = getSize();
                    if (dim.width != availableWidth || dim.height != viewHeight || force) {
                        int oldShownHeight = shownHeight;
                        availableWidth = dim.width;
                        viewHeight = dim.height;

                        int[][] oldMetrics = cellMetrics;

                        int oldLastLine = lastLineIndex;
                        resetLayout();


                        int line = 0;
                        int[] limit = new int[]{1};
                        // lay the kept cells out again against the old line table
                        for (int cell = 0; cell < cellCount; cell++) {
                            line = advanceLine(oldMetrics, oldLastLine, line, cell);
                            addElement(cellTexts[cell], fonts[cell], cellColors[cell], cellIds[cell], cellFlags[cell], cellKinds[cell], limit);
                        }

                        lineAttribute = 0;




                        int contentHeight = totalHeight();
                        shownHeight = oldShownHeight > contentHeight ? contentHeight : oldShownHeight;
                        setScrollPosition(getScrollPosition());
                    }
                    changeSupport.firePropertyChange(StringTable.lookup(3842), Boolean.FALSE, Boolean.TRUE);
                    frozen = false;
                }
                repaint();

            }

            private final int advanceLine(int[][] metrics, int lastLine, int line, int cell) {

                while (line < lastLine && cell > metrics[1][line + 1]) {
                    line++;
                }
                lineAttribute = metrics[3][line];
                return line;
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
                int row = 0;
                for (row = 0; row < cellMetrics[1].length; row++) {
                    int ybase = cellMetrics[0][row] - scrollOffset, diff = cellMetrics[5][row];
                    if (ypos <= ybase && ypos >= ybase - diff) {
                        break; // row found
                    }
                }

                if (cellMetrics[1].length <= row) {
                    for (int cell = 0; cell < lastCellIndex; cell++) {
                        offset += cellTexts[cell] == null ? 1 : cellTexts[cell].length();
                    }
                    return offset;
                }

                if (overCell && row > 0 && cellOffsets[cellMetrics[1][row]] >= xpos) {
                    row--;
                }



                int cell = cellMetrics[1][row], lastCell = cellMetrics[1].length <= row ? lastCellIndex : cellMetrics[1][row + 1] - 1;

                if (lastCell < 0) {
                    lastCell = lastCellIndex;
                }

                for (int n = 0; n < cell; n++) {
                    offset += cellTexts[n] == null ? 1 : cellTexts[n].length();
                }
                for (; xpos > cellOffsets[cell + 1] && cell < lastCell; cell++) {
                    offset += cellTexts[cell] == null ? 1 : cellTexts[cell].length();
                }

                Font font = fonts[cell];
                if (font != null) {
                    if (cell > lastCell || cellTexts[cell] == null) {
                        offset++;
                    } else {
                        FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                        int x = cellOffsets[cell];
                        for (int n = 0; n < cellTexts[cell].length() && x < xpos; x = cellOffsets[cell] + fontmetrics.stringWidth(cellTexts[cell].substring(0, n + 1)), n++) {
                            offset++;
                        }
                        if (x > xpos) {
                            offset--;
                        }
                    }
                }
                return offset;
            }











            public boolean handleClick(int x, int y, boolean leftButton, boolean shiftDown, boolean ctrlDown, boolean altDown, boolean pressed) {
                if (pressed) {
                    focusedCellId = -1;
                }

                if (disabled) {
                    return false;
                }

                int row = lastLineIndex;
                try {
                    if (!shiftDown && !altDown) {
                        for (int index = currentHits.size() - 1; index >= 0; index--) {
                            Rectangle area = (Rectangle) currentHits.elementAt(index);
                            if (area instanceof Hotspot) {
                                Hotspot hotspot = (Hotspot) area;
                                String hotspotLabel = hotspot.getTarget();
                                if (hotspotLabel != null && !ChatApplet.isBlank(hotspotLabel) && area.inside(mouseX, mouseY)) {
                                    if (hotspotLabel.charAt(0) != '\u657a') {
                                        hotspotLabel = '\u657a' + hotspotLabel;
                                    }
                                    processCellAction(leftButton, shiftDown, ctrlDown, altDown, hotspot.getStart(), hotspot.getEnd(), hotspotLabel, pressed, hotspot.flag != pressed);
                                    return true;
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                }

                if (pressed) {
                    while (row >= 0) {
                        int rowY = cellMetrics[0][row];
                        if (y <= rowY && y > rowY - cellMetrics[5][row]) {
                            if (activateCell(row, x, leftButton, shiftDown, ctrlDown, altDown)) {
                                return true;
                            }
                        }
                        row--;
                    }

                    if (handleLinkHit(leftButton, altDown, shiftDown, ctrlDown)) {
                        return true;
                    }





                    if (BrowserPanel.this.bannerShown && (bannerHotRect != null && bannerHotRect.contains(x, y))) {
                        app.openUrl(bannerLink, StringTable.lookup(-29469), getParentFrame());
                        app.sendLine(StringTable.lookup(20013) + ChatApplet.separator + bannerLink);
                        return true;
                    }

                    if (backgroundClickListener != null) {
                        backgroundClickListener.actionPerformed(leftButton ? firstEvent : closeEvent);
                    }

                    armed = autoFit;
                }
                return false;
            }


            private final boolean handleLinkHit(boolean leftButton, boolean altDown, boolean shiftDown, boolean ctrlDown) {
                for (int i = currentHits.size() - 1; i >= 0; i--) {
                    Rectangle area = (Rectangle) currentHits.elementAt(i);
                    if (area.inside(mouseX, mouseY) && area instanceof Hotspot) {
                        Hotspot hotspot = (Hotspot) area;
                        if (hotspot.isActive()) {
                            String hotspotLabel = hotspot.getTarget();
                            if (hotspotLabel != null) {
                                navigateTo(leftButton, hotspotLabel.hashCode(), '\u657a' + hotspotLabel, altDown, shiftDown, ctrlDown);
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
      ImageHolder leftImage=app.loadImage(t[0],DocumentCanvas.this);
      ImageHolder middleImage=(t.length>1)?app.loadImage(t[1],DocumentCanvas.this):null;
      ImageHolder rightImage=(t.length>2)?app.loadImage(t[2],DocumentCanvas.this):null;
      int leftArrowWidth=0,arrowWidth=0;
      if(leftImage!=null && leftImage.isLoaded()) {
        leftArrowWidth=leftImage.getWidth(DocumentCanvas.this);
        if(leftArrowWidth>0)
        g.drawImage(leftImage.getImage(),cellOffset,rowBase,leftArrowWidth,itemHeight,DocumentCanvas.this);
      }
      if(rightImage!=null && rightImage.isLoaded()) {
        arrowWidth=rightImage.getWidth(DocumentCanvas.this);
        if(arrowWidth>0)
        g.drawImage(rightImage.getImage(),cellOffset+stripWidth-arrowWidth,rowBase,arrowWidth,itemHeight,DocumentCanvas.this);
      }
      // The stretched middle image is drawn only when both end images have a positive width and
      // together leave room, e.g. 10+10 inside a strip of 100 gives a middle 80 wide.
      if(middleImage!=null && middleImage.isLoaded() && leftArrowWidth>0&&arrowWidth>0)
      if(leftArrowWidth+arrowWidth<stripWidth)
        g.drawImage(middleImage.getImage(),cellOffset+leftArrowWidth,rowBase,stripWidth-arrowWidth-leftArrowWidth,itemHeight,DocumentCanvas.this);
    }

    private final boolean drawScaledImage(Graphics g,ImageHolder image,int x,int y,int size,DocumentCanvas context) {
      if(image==null) return false;
      // A zero or unknown size from either dimension skips drawing and reports false.
      int w=image.getWidth(context),h=image.getHeight(null);
      boolean success=false;
      if(w>0 && h>0) {
        // square crop centered horizontally; the top offset is capped at a twentieth of the height
        int delta=w<h?w:h;
        // For example, w=100 and h=300 give delta 100, dx 0, dy 100, then capped to 300/20 = 15.
        int dx=(w-delta)/2,dy=(h-delta)/2;
        int preview=h/20;
        if(dy>preview)
          dy=preview;
        success=image.draw(g,x,y,x+size,y+size,dx,dy,dx+delta,dy+delta,context);
      }
      return success;
    }

    public int addEntry(int offset,int width,int flags,Object images) {
      Object data[]=new Object[] {new Integer(offset),new Integer(width),new Integer(flags),images};
      // Returns the index of the new entry, which callers pass back to getIndent and getSpan.
      this.entries.addElement(data); //no duplicates check
      return this.entries.size()-1;
    }
    public int getIndent(int index) {
      // Index 0 never reads the vector, so the entry stored first by addEntry is not used for the
      // indent or span.
      if(index==0) {
        return leftInset;
      } else {
        try {
          return leftInset+(Integer)getEntry(index)[0];
        } catch(Exception e) {
          return leftInset;
        }
      }
    }
    // an index past the end yields the last entry
    private final Object[] getEntry(int index) {
      // With an empty vector this becomes -1 and elementAt throws; getIndent and getSpan catch
      // that and fall back to leftInset and 0.
      int entryIndex=Math.min(entries.size()-1,index);
      return (Object[])entries.elementAt(entryIndex);
    }
    public int getSpan(int index) {
      if(index==0) {
        // For example, availableWidth 400, rightInset 10 and leftInset 12 give a span of 378.
        return availableWidth-BrowserPanel.this.rightInset-leftInset;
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
    // scans the rows backward or forward for the first one whose entry lies before or after the current entry
    private final Point findPosition(boolean backward) {
      Point point=null;
      int source=this.currentIndex;
      if(source<0) return null;

      // Backward runs from lastLineIndex down to 1 and never visits row 0; forward runs from 0 through
      // lastLineIndex inclusive.
      for(int row=backward?this.lastLineIndex:0,limit=backward?0:this.lastLineIndex+1,step=backward?-1:+1;backward?row>limit:row<limit;row+=step) {
        if(backward?cellMetrics[1][row]<source:cellMetrics[1][row]>source) {
          boolean measureInRow;
          // The caret position is taken from the matched row only when the caret sits at offset 0
          // of the row directly after it; otherwise it is measured inside the current row.
          if(!((currentOffset==0 && cellMetrics[1][row]==source-1)?false:true))
            measureInRow=false;
          else
          measureInRow=true;
          if(!measureInRow) {
            point=new Point(this.cellOffsets[this.cellMetrics[1][row]],cellMetrics[0][row]-
            this.scrollOffset);
            break;
          } else {
            Font font=fonts[source];
            FontMetrics fm=Toolkit.getDefaultToolkit().getFontMetrics(font);
            String text=cellTexts[source];
            // Width of the first currentOffset characters of the current row's text, added to that
            // row's start x; currentOffset must lie within 0..length or substring throws.
            int w=this.cellOffsets[source]+fm.stringWidth(text.substring(0,this.currentOffset));
            // Going backward, step is -1, so the y comes from the row just below the match (row-1
            // in array order); going forward it comes from the matched row itself.
            int rowY=cellMetrics[0][backward?row+step:row];
            point=new Point(w,
            rowY-this.scrollOffset);
            break;
          }
        }
      }
      return point;
    }
    public Point findLast() {
      return findPosition(false);
    }

			/**
			 * Activates the item found at the given row and x position.
			 * 
			 * @return true if an item handled the activation.
			 */
			private final boolean activateCell(int row, int x, boolean leftButton, boolean shiftDown, boolean ctrlDown, boolean altDown)
			{
				// Rows past the last laid-out row hold no items, so a click there activates
				// nothing.
				if (row > lastLineIndex)
					return false;
				
				// cellMetrics[1] holds the index of the first item of each row.
				int firstCell = cellMetrics[1][row];
				
				int lastCell = 0;
				
				// The row's last item is one before the next row's first item. The final row
				// instead ends at lastCellIndex, the index of the last item overall.
				if (row < lastLineIndex) {
					lastCell = cellMetrics[1][row + 1];
					--lastCell;
				} else {
					lastCell = lastCellIndex;
				}

				// findItem returns lastCell + 1 when nothing lies under the x position, so the check
				// below also covers a miss.
				int itemNumber = findItem(row, x, firstCell, lastCell);

				if (itemNumber <= lastCell){
					int targetVal = -1;
					// an item without a colour carries the link id, the item after it is the one to activate
					if (cellColors[itemNumber] == null) {
						// Remember the id-carrying item so that processCellAction can read its
						// style tag. The step to the next item only happens while it stays inside
						// the row.
						targetVal = itemNumber;
						if (itemNumber < lastCell)
							itemNumber++;
					}
					String itemType = cellTexts[itemNumber];
					if (itemType != null) {
						// Item kinds are marked by the empty marker strings and compared by
						// identity. The length test first keeps ordinary text from reaching the
						// identity checks.
						if (itemType.length() == 0) {
							if (itemType == CHECKBOX_TAG) {
								setOption(colorToRgb(cellColors[itemNumber]), cellFlags[itemNumber], false);
								return true;
							}
							if (itemType == blockTag) {
								Block block = DocumentCanvas.this.getBlock(colorToRgb(cellColors[itemNumber]));
								if (block != null && block.isVisible() && block.isEnabled()) {
									String action = block.getAction();
									if (action != null)
										navigateTo(leftButton, itemNumber, '\u657a' + action, altDown, shiftDown, ctrlDown);
								}
								return true;
							}
							if (itemType == BUTTON_TAG) {
								focusCell(colorToRgb(cellColors[itemNumber]));
            	               	BrowserPanel.this.canvas.requestFocus();
								return true;
							}
							if (itemType == INPUT_TAG) {
								Drawable drawable = DocumentCanvas.this.getDrawable(colorToRgb(cellColors[itemNumber]));
								
								// cellMetrics[0] is the row's y in document coordinates.
								// Subtracting scrollOffset turns it into canvas coordinates.
								int rowY = cellMetrics[0][row] - scrollOffset;
								
								drawable.handleClick(row, x, leftEdge(row, itemNumber), rowY, leftButton, shiftDown, ctrlDown, altDown, BrowserPanel.this);
								return true;
							}
						}
	
						boolean isLink = itemType.length() > 0 && itemType.charAt(0) == '\u657a';
						// A Shift-click without the left button sends the run text as a command
						// and never follows a link. It reports handled even when the buffer is
						// empty.
						if (!leftButton && shiftDown) {
							if (buffer != null && buffer.length() > 0) {
								String anchor = groupText(itemNumber);
								if (actionListener != null)
									actionListener.actionPerformed(new ActionEvent(eventSource, 0, StringTable.get(3361) + anchor, 0));

								// The applet gets the text directly only when the listener is not
								// an ActionContext, so that path does not submit it twice.
								if (!(actionListener instanceof ActionContext) && app != null)
									app.sendInput(null, anchor);
							}
							return true;
						}
						if (isLink && app != null) {
							processCellAction(leftButton, shiftDown, ctrlDown, altDown, itemNumber, targetVal, itemType, true, true);
							return true;
						}
					} 
				}
				return false;
			}

			/**
			 * Finds the item of the given row that lies under x.
			 * 
			 * @param row - row index
			 * @param x - pixel column
			 * @param first - first item of the row
			 * @param last - last item of the row
			 * @return the item index, or last + 1 if no item lies under x.
			 */
			private final int findItem(int row, int x, int first, int last)
			{
				// An x left of the row's first item is a miss, and last + 1 is returned at once.
				// This is because the loop below only runs while first < last.
				if (x < leftEdge(row, first))
					first = last + 1;
				// Advance until x lies in [left edge of first, left edge of first + 1).
				while (first < last && (leftEdge(row, first) > x || leftEdge(row, first+1) <= x))
					first++;
				// On the last item, x past its right edge is also a miss.
				if (first == last && x > rightEdge(row,last))
					first = last + 1;
				return first;
			}

			/**
			 * A subroutine used by activateCell.
			 */
			private final void processCellAction(boolean leftButton, boolean shiftDown,
				boolean ctrlDown, boolean altDown,
				int itemNumber, int targetVal, String itemType, boolean checkDupe,	boolean cellWanted)
			{
				boolean visited = false;
				boolean substitute = false;
				Integer linkId = null;

				// Only a link-id item (targetVal >= 0) with a non-zero style tag has link
				// properties to consult.
				if (cellWanted && targetVal >= 0) {
					short id = cellIds[targetVal];
					
					if (id != 0) {
						linkId = new Integer(id);
						ImageHolder linkProps = (ImageHolder)linkImages.get(linkId);
						
						if (linkProps != null) {
							boolean actionable = isActionable(linkProps, linkId);
							substitute = linkProps.getBoolean(StringTable.get(-29145));
							boolean known = visitedLinks.containsKey(linkId);
							// The visited state is read before setVisited changes it. An
							// already-visited link therefore stops below, while an actionable one
							// toggles its state.
							visited = known;
							if (actionable)
								setVisited(linkId, known);
						}
					}
				}
				
				// busy is set even when the visited check below returns early.
				BrowserPanel.this.busy = checkDupe;

				if (visited)
					return;

				// put the link id and the session into the target
				if (substitute && linkId != null) {
					itemType = BrowserPanel.replaceAll(BrowserPanel.replaceAll(itemType, StringTable.get(-29133), linkId.toString()), StringTable.get(-29126), "" + caption2);
				}
				
				if (cellWanted)
					navigateTo(leftButton, itemNumber, itemType, altDown, shiftDown, ctrlDown);

				if (linkId != null) {
					// This ties the most recent request id to the link id, so a later reply can be
					// matched to the link that caused it.
					linkMap.put(new Integer(lastRequestId), linkId);
				}
			}
			
			/**
			 * Adds or removes the given id from the visited list.
			 * @param id The link id.
			 * @param v If true remove it from the list, if false put it in the list.
			 */
			public void setVisited(Integer id, boolean v)
			{
				// The flag is inverted: true removes the id and false adds it.
				if (v) {
					visitedLinks.remove(id);
				}
				else {
					visitedLinks.put(id, id);
				}
			}
			
			private final boolean isActionable(ImageHolder props, Integer id)
			{
				// A link is actionable unless its first flag is set. The second flag makes it
				// single-use: a link carrying it stays actionable only until it is in the visited
				// list.
				return (props != null
				&& !props.getBoolean(StringTable.get(-29175))
				&& (!props.getBoolean(StringTable.get(-29161)) || !visitedLinks.containsKey(id)));
			}

			// a link whose action was handled here: its hover state and status text end
			private final void afterLinkAction()
			{
				BrowserPanel.this.clearSelection();
			}

			private final boolean useAlternate(ImageHolder props)
			{
				return props.getBoolean(StringTable.get(-29187));
			}
			
			/**
			 * Follows the target held in link.
			 */
			private final void navigateTo(boolean leftButton, int itemNumber, String link, boolean altDown, boolean shiftDown, boolean ctrlDown)
			{
				String parts[] = splitTitleWithOptions(link, true);

				String target = parts[1];
				// A third part of the target, when present, replaces the second, but only when the
				// activation is not with the left button.
				if (parts.length >= 3 && parts[2] != null && !leftButton)
					target = parts[2];
				String resolvedTarget = wrapText(target);
				
				// Targets with this prefix are ignored entirely. Anchor targets stop here only if
				// handleAnchor finds the named item; otherwise they fall through as ordinary
				// targets.
				if (resolvedTarget.startsWith(StringTable.get(-29479))) {
					return;
				} else if (resolvedTarget.startsWith(StringTable.get(-29204))
					&& handleAnchor(resolvedTarget.substring(StringTable.get(-29204).length())))
					return;
				
				if (!BrowserPanel.isSameCheck(resolvedTarget, itemNumber)) {
					// the active tool gets the first chance to handle the target
					if (getActiveTool() != null && getActiveTool().validate(app, formHandler, frame, BrowserPanel.this, resolvedTarget, false, altDown, shiftDown, ctrlDown))
						afterLinkAction();
					else if (resolvedTarget.startsWith(StringTable.get(2244))) {
						if (!dispatchOrSend(resolvedTarget, altDown, shiftDown, ctrlDown))
							afterLinkAction();
					} else if (resolvedTarget.startsWith(StringTable.get(-29196)) && resolvedTarget.endsWith(StringTable.get(2325))) {
						// The prefix and the final character are stripped, leaving the function
						// name.
						String functionName = resolvedTarget.substring(StringTable.get(-29196).length(), resolvedTarget.length() - 1);
						app.callScript(functionName, new String[0]);
					} else if (resolvedTarget.length() > 0) {
						// Targets that lack either of the two known prefixes get the first one
						// prepended before being shown.
						if (!resolvedTarget.startsWith(StringTable.get(6438)) && !resolvedTarget.startsWith(StringTable.get(21291)))
							resolvedTarget = StringTable.get(6438) + resolvedTarget;
						app.openUrl(resolvedTarget, StringTable.get(-29469), getParentFrame());
						app.sendLine(StringTable.get(20013) + ChatApplet.separator + resolvedTarget);
					}
				}
				// The window, property and refresh effects depend on link, not on the resolved
				// target, so they run even when the target was ignored.
				if (isBlockCode(link) && frame != null)
					frame.dispose();
				if (isPCode(link))
					changeSupport.firePropertyChange(StringTable.get(3718), Boolean.FALSE, Boolean.TRUE);
				if (isRCode(link) && frame instanceof MainWindow)
					MainWindow.refresh((MainWindow)frame);
			}

			/**
			 * Handles an anchor that names a check box or a button in this document.
			 * @return true if the anchor was found.
			 */
			public boolean handleAnchor(String action)
			{
				String cType = null;
				int id = -1;
				
				try {
					if (action.startsWith(StringTable.get(18906))) {
						// A malformed number throws before cType is set. The anchor then counts as
						// not found and is logged below.
						id = Integer.parseInt(action.substring(StringTable.get(18906).length()));
						cType = CHECKBOX_TAG;
					} else if (action.startsWith(StringTable.get(-29268))) {
						id = Integer.parseInt(action.substring(StringTable.get(-29268).length()));
						cType = BUTTON_TAG;
					}
				} catch (NumberFormatException exc) {
					exc.printStackTrace();
				}
				
				if (cType != null)
					for (int i = 0; i < cellFlags.length; i++) {
						// Identity comparison with the marker is required; an equal-content string
						// from elsewhere would not match.
						if (cellTexts[i] == cType && colorToRgb(cellColors[i]) == id) {
							if (ChatApplet.verbose)
								ChatApplet.appendLog(StringTable.get(-29258) + action);

							if (cType == CHECKBOX_TAG) {
								setOption(id, cellFlags[i], false);
								return true;
							}
							if (cType == BUTTON_TAG) {
								focusCell(id);
								return true;
							}
						}
					}
				
				ChatApplet.appendLog(StringTable.get(-29239) + action);
				return false;
			}

			private final void focusCell(int cellId)
			{
				BrowserPanel.this.focusedCellId = cellId;
				DocumentCanvas.this.requestFocus();
			}

			/**
			 * Find the next focusable cell "after" BrowserPanel.this.focusedCellId.  If we don't find one, wrap and find the first cell in the document.
			 */
	    	private final void focusNextCell()
			{
				int wrapId = -1;
				int candidateId = -1;
				int currentId = BrowserPanel.this.focusedCellId;
	
				// The next cell is the smallest key greater than focusedCellId, and wrapId tracks
				// the smallest key overall. If there is no greater key, focus wraps to the first
				// cell. With no keys at all, focusedCellId becomes -1.
				for (Enumeration e = DocumentCanvas.this.items.keys(); e.hasMoreElements(); ) {
					int id = ((Integer)e.nextElement()).intValue();
					
					if (id > currentId)
						candidateId = (candidateId == -1 || candidateId > id) ? id : candidateId;
					
					wrapId = (wrapId == -1 || wrapId > id) ? id : wrapId;
				}
				
				focusCell((candidateId < 0) ? wrapId : candidateId);
			}
			
			/**
			 * Find the next focusable cell "before" BrowserPanel.this.focusedCellId.  If we don't find one, wrap and find the last cell in the document.
			 */
			private final void focusPreviousCell()
			{
				int wrapId = -1;
				int candidateId = -1;
				int currentId = BrowserPanel.this.focusedCellId;
				
				// The mirror of focusNextCell: take the largest key below focusedCellId, or wrap to the
				// largest key. This relies on keys being non-negative, since -1 means none.
				for (Enumeration e = DocumentCanvas.this.items.keys(); e.hasMoreElements(); ) {
					int id = ((Integer)e.nextElement()).intValue();
					
					if (id < currentId)
						candidateId = Math.max(candidateId, id);
					
					wrapId = Math.max(wrapId, id);
				}
				
				focusCell((candidateId < 0) ? wrapId : candidateId);
			}

			private final int rightEdge(int y, int cellNumber)
			{
				int deltaUnit = cellOffsets[cellNumber];
				// Right edge = left edge + row width − the item's own x origin, so the last item
				// of a row extends to the row's end.
				return leftEdge(y, cellNumber) + cellMetrics[2][y] - deltaUnit;
			}

			/**
			 * Computes the x position of the left edge of the given item in the given row.
			 * 
			 * @param y - row index
			 * @param cellNumber - item index
			 */
			private final int leftEdge(int y, int cellNumber)
			{
				return cellX(cellNumber, y) + layoutOffset(y, cellNumber);
			}

			private final boolean startsRow(int cell, int row)
			{
				return (cellMetrics[1][row] == cell);
			}

			private final boolean endsRow(int cell, int row)
			{
				if (cell >= lastCellIndex-1)
					return true;
				
				if (row == lastLineIndex)
					return false;
				
				return (cellMetrics[1][row+1] <= cell+1);
			}
			
			/**
			 * Position of the item within its row in thousandths, counted in the items before it that end in the separator.
			 */
			private final int progressWithin(int rowIndex, int cellNumber)
			{
				int firstIndex = cellMetrics[1][rowIndex];
				int lastIndex = lastCellIndex;
				
				if (rowIndex < lastLineIndex)
					lastIndex = cellMetrics[1][rowIndex + 1];
				
				// Separator counts are cached for a single row at a time. separatorsBefore has 1000
				// slots, so a row is assumed to hold at most 1000 items.
				if (countedRow != rowIndex) {
					this.countedRow = rowIndex;
					this.separatorCount = 0;
					for (int i = firstIndex; i < lastIndex; i++) {
						separatorsBefore[i - firstIndex] = this.separatorCount;
						// A trailing separator on the row's last item is not counted, so only gaps
						// between items share the spare space.
						if (cellTexts[i] != null && cellTexts[i].endsWith(StringTable.get(3361)) && i < lastIndex - 1)
							this.separatorCount++;
					}
				}
				
				// Example: with 4 counted separators and 2 of them before the item, the result is
				// 1000 * 2 / 4 = 500.
				return (this.separatorCount > 0 && (cellNumber >= firstIndex && cellNumber < lastIndex))
						? 1000 * separatorsBefore[cellNumber - firstIndex] / this.separatorCount
						: 0;
			}
		
			/**
			 * Offset of the content of the row, by its alignment
			 * (0 left, 1 right, 2 centre, 3 spread).
			 * 
			 * @param row - row index
			 * @param cell - item index
			 */
			private final int layoutOffset(int row, int cell)
			{
				int entry = cellMetrics[4][row];
				int cellWidth = getSpan(entry);
				
				// A row whose span key is 0 loses padding on both sides, except when it is
				// right-aligned.
				if (entry == 0 && cellAlign[row] != 1)
					cellWidth += -cellPadding - cellPadding;
				
				try {
					return switch(cellAlign[row]) {
						case 0: yield cellPadding;
						case 1: {
							int val = cellWidth - cellMetrics[2][row] - cellPadding;
							// With flag 2, right alignment never pushes the content left of the
							// padding, even when it overflows.
							if (hasFlag(cell,2) && val < cellPadding)
								yield cellPadding;
							else
								yield val;
						}
						// Example: cell 300 wide with content 200 gives an offset of (300 − 200) /
						// 2 = 50.
						case 2: yield (cellWidth - cellMetrics[2][row]) / 2;
						case 3: {
							int progress = progressWithin(row, cell);
							// Example: 100 px of spare width at progress 500 gives 50 +
							// cellPadding.
							yield ((cellWidth - cellMetrics[2][row]) * progress) / 1000 + cellPadding;
						}
						default: yield 0;
					};
				} catch (Exception exc) {
					return 0;
				}
			}

			/**
			 * Draws a check box, with the images of the given font when it has them.
			 */
			private final void drawCheckbox(Graphics graphics, int entryId, int x, int y, boolean value) 
			{
				// Alpha is lowered only for a disabled font. The finally block restores it only in
				// that case, and it covers the early return after drawing an image.
				float previous = ChatApplet.getAlpha(graphics);
				boolean enabled = false;
				
				try {
					Annotation entry = DocumentCanvas.this.getAnnotation(entryId);
					
					if (entry != null) {
						enabled = entry.isEnabled();
						if (!enabled)
							ChatApplet.setAlpha(graphics, .5f);

						String code = null;

						if (value)
							code = entry.getCheckedImage();
						else
							code = entry.getUncheckedImage();

						if (code != null) { 
							ImageHolder image = app.loadImage(StringTable.get(1740) + code, DocumentCanvas.this);
							// The image is centred on the 14 px box. A 20 px image is drawn 3 px
							// up and to the left of x and y.
							image.draw(graphics, x - (image.getWidth(DocumentCanvas.this) - 14) / 2, 
									y - (image.getHeight(DocumentCanvas.this) - 14) / 2, DocumentCanvas.this);
							return;
						}
					}

					// Without images, a 13 px gradient box with a 12 px outline is drawn. The
					// check mark lines below are relative to the box corner, so the translate has
					// to be undone.
					paintGradientRect(graphics, x, y, 13, 13, checkboxTopColor, checkboxBottomColor);

					graphics.setColor(checkboxBorderColor);

					graphics.drawRect(x, y, 12, 12);
					if (value) {
						graphics.setColor(checkMarkColor);
						graphics.translate(x, y);
						graphics.drawLine(9, 3, 4, 8);
						graphics.drawLine(9, 4, 5, 8);
						graphics.drawLine(9, 5, 5, 9);
						graphics.drawLine(3, 5, 6, 8);
						graphics.drawLine(3, 6, 5, 8);
						graphics.drawLine(3, 7, 5, 9);
						graphics.translate(-x, -y);
					}
				} finally {
					if (!enabled) {
						ChatApplet.setAlpha(graphics, previous);
					}
				}
			}

			/**
			 * Width of the given item.
			 * 
			 * @param row - row index
			 * @param cell - item index
			 */
			private final int cellWidth(int row, int cell, boolean lastCol)
			{
				int right;
				
				if (endsRow(cell,row) && lastCol)
					right = getSpan(cellMetrics[4][row]);
				else
					right = nextLeftEdge(row, cell);
				return (right - cellOffsets[cell]);
			}

			private final int nextLeftEdge(int row, int cell)
			{
				// When the next item starts a new row, this item reaches the row's width instead
				// of the next item's origin.
				return cellMetrics[1][row+1] == cell+1
							? cellMetrics[2][row]
							: cellOffsets[cell+1];
			}

			/**
			 * Fills the highlight behind the given item.
			 */
			private final void fillHighlight(int row, int cell, int advance)
			{
				int xSize = nextLeftEdge(row, cell) - cellX(cell, row);
				int yOff = cellMetrics[5][row];
				DocumentCanvas.this.bufferGraphics.setColor(selectedFillColor);
				// The fill covers the row's height in cellMetrics[5], up to and including the
				// baseline pixel above the row's bottom y.
				DocumentCanvas.this.bufferGraphics.fillRect(cellX(cell, row), cellMetrics[0][row] - scrollOffset - (yOff + 1),
							xSize+1, yOff+1);
			}

			/**
			 * Scrolls the row of the caret item into view.
			 */
			public void scrollToCaret()
			{
			    int lastID = currentIndex;
				
				if (lastID > -1) {
					for (int i = 0; i < cellMetrics[1].length; i++) {
						// The first row starting at or past the caret item, or the wrap to a zero
						// start, is found. The caret then belongs to the row before it; index 0 is
						// bumped to 1 so that i − 1 stays valid.
						if (cellMetrics[1][i] >= lastID || cellMetrics[1][i] == 0 && i > 0) {
							if (i == 0)
								i = 1;
							
							Dimension d = DocumentCanvas.this.getSize();
							int rowY = cellMetrics[0][i-1] - scrollOffset;

							if (rowY < cellMetrics[5][i-1]) {
								// Scrolling up leaves about one row of margin above the caret row
								// (twice the height minus one back from its bottom).
								BrowserPanel.this.scrollTo(cellMetrics[0][i-1] - (cellMetrics[5][i-1] << 1) + 1);
								DocumentCanvas.this.repaintAgain = true;
							} else if (rowY > d.height - cellMetrics[5][i-1]) {
								// Scrolling down puts the caret row's bottom one row height above
								// the canvas bottom.
								BrowserPanel.this.scrollTo(cellMetrics[0][i-1] + cellMetrics[5][i-1] - d.height);
								DocumentCanvas.this.repaintAgain = true;
							}
							
							// force the loop to exit
							i = Integer.MAX_VALUE - 1;
						}
					}
				}
			}

			public void paintLines(Graphics page)
			{
				paintDocument(page, false);
			}

          /**
           * Paints one pass of the document into the off-screen buffer (or straight into the given
           * graphics when headless), then copies the buffer to the screen. isRetry is true only
           * for the single repeat pass started at the end when a relayout is needed, so one call
           * paints at most twice.
           */
          public void paintDocument(Graphics g, boolean isRetry) {
      if (BrowserPanel.this.repaintWatcher != null) {
        BrowserPanel.this.repaintWatcher.markStart();
      }

      Color currentColor = BrowserPanel.this.textColor;
      Color overrideColor = null;

      // When painting is switched off, the last buffer is shown as it stands and no state changes.
      // Headless mode keeps no buffer, so nothing is drawn there.
      if (!BrowserPanel.this.paintingEnabled) {
        if (!BrowserPanel.this.headless) {
          g.drawImage(DocumentCanvas.this.buffer, 0, 0, DocumentCanvas.this);
        }
        return;
      }
      long startTime = System.currentTimeMillis();
      DocumentCanvas.this.painting = true;
      DocumentCanvas.this.repaintAgain = false;
      int pendingImages = 0;
      int needsRelayout = 0;
      float alpha = 1.0F;
      DocumentCanvas.this.frameCount = 0;
      // The tables reused from two passes ago are emptied here and refilled by this pass. They are
      // swapped in as the current ones at the end.
      BrowserPanel.this.nextImages.clear();
      BrowserPanel.this.nextHits.removeAllElements();
      ImageHolder[] images = new ImageHolder[2];
      // Replays markup queued before the canvas had a size.
      if (!DocumentCanvas.this.historyReplayed && DocumentCanvas.this.viewHeight > 0 && DocumentCanvas.this.availableWidth > 0) {
      ChatApplet.appendLog(StringTable.get(-29404));
        DocumentCanvas.this.historyReplayed = true;
        // History is stored as flat triples: markup string, then two Booleans. The step of 3
        // relies on its size being a multiple of 3.
        for (int index = 0; index < BrowserPanel.this.history.size(); index += 3) {
          ChatApplet.appendLog(StringTable.get(-29404) + index);
          BrowserPanel.this.renderMarkup((String)BrowserPanel.this.history.elementAt(index), ((Boolean)BrowserPanel.this.history.elementAt(index + 1)).booleanValue(), ((Boolean)BrowserPanel.this.history.elementAt(index + 2)).booleanValue());
        }
        BrowserPanel.this.history.removeAllElements();
        ChatApplet.appendLog(StringTable.get(-29380));
      }
      if (!BrowserPanel.this.headless || BrowserPanel.this.drawHeadlessBackground) {
        if (BrowserPanel.this.backgroundImageName != null) {
          BrowserPanel.this.backgroundImage = BrowserPanel.this.app.loadImage(BrowserPanel.this.backgroundImageName, DocumentCanvas.this);
          if (BrowserPanel.this.backgroundImage.hasSize()) {
            BrowserPanel.this.dirty = true;
            BrowserPanel.this.backgroundRetryCount = 0;
            BrowserPanel.this.backgroundRetryInterval = 1;
          }
        }
        // Without a background name, a repaint is forced at doubling intervals.
        else if (BrowserPanel.this.backgroundRetryCount < 65536 && BrowserPanel.this.backgroundRetryCount++ >= BrowserPanel.this.backgroundRetryInterval) {
          BrowserPanel.this.dirty = true;
          BrowserPanel.this.backgroundRetryInterval *= 2;
        }
      }
      prepareLayout();

      Dimension dimension = DocumentCanvas.this.getSize();
      int contentHeight = totalHeight();
      if (DocumentCanvas.this.frozen) {
        DocumentCanvas.this.repaintAgain = true;
      }
      else {
        int width = dimension.width;
        int height = dimension.height;

        // Smooth scrolling towards newly added content.
        if (BrowserPanel.this.autoScroll) {
          // The number of animation frames due is worked out from the time since the scroll began.
          // Slow paints therefore catch up by several frames instead of stretching the scroll.
          int steps = scaleTime(startTime - BrowserPanel.this.animationStart, animationFrame, BrowserPanel.this.animationSteps);
          while (BrowserPanel.this.autoScroll && steps-- > 0) {
            if (animationFrame++ < BrowserPanel.this.animationSteps) {
              animationProgress += scrollStep;
              // The small epsilon is added before truncation, so a progress value that lands just
              // under a whole pixel through rounding still reaches it.
              setScrollPosition((int)(animationProgress + 0.009999999776482582));
              continue;
            }
            // After the final frame, the visible bottom is recorded, so later growth is measured
            // from here.
            shownHeight = getScrollPosition() + DocumentCanvas.this.viewHeight;
            BrowserPanel.this.autoScroll = false;
          }
          DocumentCanvas.this.repaintAgain = true;        }
        else if (contentHeight > shownHeight) {

          if (BrowserPanel.this.pinnedToEnd && contentHeight > DocumentCanvas.this.viewHeight) {
            // Zero or negative steps mean no animation: the view jumps straight to the end of the
            // content.
            if (BrowserPanel.this.animationSteps <= 0) {
              setScrollPosition(contentHeight - height);
              shownHeight = contentHeight;
            }
            else {
              BrowserPanel.this.autoScroll = true;
              BrowserPanel.this.animationStart = startTime;
              // Clamping keeps the start position at 0 or above when the earlier shown height is
              // smaller than the view.
              if (shownHeight < DocumentCanvas.this.viewHeight) {
                shownHeight = DocumentCanvas.this.viewHeight;
              }
              animationProgress = shownHeight - DocumentCanvas.this.viewHeight;
              // Each frame adds the same share of the remaining distance. For example, content of
              // 1000, shown 600 and 40 steps gives 10 pixels per frame.
              scrollStep = (double)(contentHeight - shownHeight) / BrowserPanel.this.animationSteps;
              animationFrame = 0;
              DocumentCanvas.this.repaintAgain = true;
            }
          }
          else {
            shownHeight = contentHeight;
          }
        }
        // A pending skip suppresses exactly one scrollbar update, then clears itself.
        if (BrowserPanel.this.adjusting) {
          BrowserPanel.this.adjusting = false;
        }
        else {
          BrowserPanel.this.dataModel.setExtent(this.scrollOffset, DocumentCanvas.this.viewHeight, 0, contentHeight);
          BrowserPanel.this.dataModel.setBlockIncrement(BrowserPanel.this.dataModel.getPageSize());
        }
        // With no usable size, the pass ends here. The table swap, press release and repaint
        // scheduling below are not reached.
        if (width <= 0 || height <= 0) {
          return;
        }
        // The buffer is rebuilt whenever the size changes. A headless canvas never allocates one,
        // but a size change still forces a relayout.
        if ((!BrowserPanel.this.headless && DocumentCanvas.this.buffer == null) || width != DocumentCanvas.this.bufferWidth || height != DocumentCanvas.this.bufferHeight) {
          BrowserPanel.this.dirty = true;
          DocumentCanvas.this.buffer = null;
          DocumentCanvas.this.bufferGraphics = null;
          if (!BrowserPanel.this.headless) {
            DocumentCanvas.this.buffer = DocumentCanvas.this.focusTarget.createImage(width, height);
            DocumentCanvas.this.bufferGraphics = (Graphics2D)DocumentCanvas.this.buffer.getGraphics();
            ChatApplet.setRenderQuality(DocumentCanvas.this.bufferGraphics, true);
          }
          DocumentCanvas.this.bufferWidth = width;
          DocumentCanvas.this.bufferHeight = height;
          DocumentCanvas.this.invalidateLayout(true);
        }
        // Headless paints straight into the caller's graphics. The background is drawn there only
        // when drawHeadlessBackground is set.
        if (BrowserPanel.this.headless) {
          DocumentCanvas.this.bufferGraphics = (Graphics2D)g;
          if (BrowserPanel.this.drawHeadlessBackground) {
            DocumentCanvas.this.paintLayer(DocumentCanvas.this.bufferGraphics, BrowserPanel.this.backgroundImage, width, height);
          }
        }
        else {
          DocumentCanvas.this.paintLayer(DocumentCanvas.this.bufferGraphics, BrowserPanel.this.backgroundImage, width, height);
        }
        if (BrowserPanel.this.overlayBackground != null) {
          BrowserPanel.this.overlayBackground.draw(DocumentCanvas.this.bufferGraphics, 0, 0, width, height, BrowserPanel.this.canvas, BrowserPanel.this.canvas);
        }
        drawDecorations(DocumentCanvas.this.bufferGraphics, width, height, BrowserPanel.this.canvas, BrowserPanel.this.nextImages);
        ChatApplet.setAntialiasing(DocumentCanvas.this.bufferGraphics, false);
                  ChatApplet.setAntialiasing(DocumentCanvas.this.bufferGraphics, false);
                  int[] range = findVisibleRange();
        int line = range[0];
        int lastVisibleLine = range[1];
        DocumentCanvas.this.bufferGraphics.setFont(BrowserPanel.defaultFont);
        // Setting the default font and drawing an empty string precedes every font switch. The
        // same sequence is repeated before the switch below.
        DocumentCanvas.this.bufferGraphics.drawString("", 0, 0);
        Font currentFont = BrowserPanel.defaultFont;
        int withinView = 1;

        int scroll = this.scrollOffset;

        int ellipsisLine = -1;
        int clipLineCount = 1;
        int clipFirstLine = -1;

        // Rows of cellMetrics as used here: [0] baseline y, [1] first cell of each line, [4]
        // column of the line, [5] line height.
        BrowserPanel.this.firstPaintedCell = this.cellMetrics[1][line];
        int cell = BrowserPanel.this.firstPaintedCell;
        int shift = 0;
        highlightLine(width, line);
        // Colour steps in the cells before the first visible one are replayed, so currentColor
        // matches what those cells would have set.
        for (int c = 0; c < cell; c++) {
          currentColor = nextColor(c, currentColor);
        }

        ImageHolder fillImage = null;
        int column = -1;
        int dividerY = 0;
        int firstPass = 1;
        Color selectionFill = null;
        // The selection is already open when it started before the first painted cell and ends
        // after it.
        if (this.anchorRow < cell && this.anchorIndex > cell) {
          selectionFill = BrowserPanel.this.textSelectionColor;
        }

        int lastImageCell = -1;
        Color debugColor = null;
        // The loop stops at the first line past lastVisibleLine, so cells below the view are never
        // visited.
        for (; cell < this.lastCellIndex && withinView != 0; cell++) {
          // lastImageCell marks the latest cell with no colour, and is reset once a coloured cell
          // breaks the run. It is passed to hotspots and link cells.
          if (this.cellColors[cell] == null) {
            lastImageCell = cell;
          } else if (cell > lastImageCell + 1) {
            lastImageCell = -1;
          }

          int newLine = 0;
          boolean divider = false;
          // A new line starts when the next line's first-cell index is reached. This reads
          // cellMetrics[1][line + 1], so that row needs an entry past the last painted line.
          if (this.cellMetrics[1][line + 1] == cell) {
            withinView = line <= lastVisibleLine ? 1 : 0;
            line++;
            newLine = 1;
          }

          if (newLine != 0 || firstPass != 0) {
            newLine = 1;
            firstPass = 0;
            // Only the first cell of a line may start a new column. A divider is drawn only when
            // the column changes and carries flag 3.
            int lineColumn = this.cellMetrics[4][line];
            if (column != lineColumn) {
              column = lineColumn;
              divider = hasFlag(lineColumn, 3);
            }
          }

          int offset = layoutOffset(line, cell);
                      // The graphics are translated by the change in offset only, so the total
                      // translation always equals the current offset. It is undone after the loop.
                      DocumentCanvas.this.bufferGraphics.translate(offset - shift, 0);
          shift = offset;
          if (newLine != 0) {
            paintCellIcons(DocumentCanvas.this.bufferGraphics, line, column);
            highlightLine(width, line);
            if (divider && BrowserPanel.this.translucentTint != null) {
              DocumentCanvas.this.bufferGraphics.setColor(BrowserPanel.this.translucentTint);
              int indent = getIndent(column);
              int span = getSpan(column);
              int y = dividerY;
              DocumentCanvas.this.bufferGraphics.drawLine(indent + 4, y, indent + span - 6, y);
            }
          }

          // Tags are matched by reference against the static strings. A cell holding an equal but
          // distinct string is treated as plain text.
          if (this.cellTexts[cell] == BrowserPanel.fillEndTag) {
            fillImage = null;
          }
          if (fillImage != null) {
            int fillWidth = cellWidth(line, cell, true);
            int fillX;
            // A fill that starts a row is stretched left to the row origin, cancelling the current
            // translation.
            if (startsRow(cell, line)) {
              fillX = -shift;
              fillWidth += this.cellOffsets[cell] + shift;
            } else {
              fillX = this.cellOffsets[cell];
            }
            drawImage(DocumentCanvas.this.bufferGraphics, fillImage, fillX + getIndent(this.cellMetrics[4][line]), fillWidth, this.cellMetrics[0][line] - scroll, this.cellMetrics[5][line]);
          }

          short cellId = this.cellIds[cell];
          short flags = this.cellFlags[cell];
          // Selected cells get a highlight, except CHECKBOX_TAG cells, which show selection through
          // their own mark.
          int highlighted = DocumentCanvas.this.isOptionSet(flags) && this.cellTexts[cell] != BrowserPanel.CHECKBOX_TAG ? 1 : 0;
          if (highlighted != 0) {
            fillHighlight(line, cell, width);
          }
          if (this.cellTexts[cell] == BrowserPanel.BUTTON_TAG) {
            paintInputItem(DocumentCanvas.this.bufferGraphics, BrowserPanel.colorToRgb(this.cellColors[cell]), cellX(cell, line), this.cellMetrics[0][line] - scroll, this.cellMetrics[5][line], this.fonts[cell]);
          }
          else if (this.cellTexts[cell] == BrowserPanel.INPUT_TAG) {
            Drawable item = DocumentCanvas.this.getDrawable(BrowserPanel.colorToRgb(this.cellColors[cell]));
            if (item != null) {
              item.draw(DocumentCanvas.this.bufferGraphics, cellX(cell, line), this.cellMetrics[0][line] - scroll, this.cellMetrics[5][line], this.fonts[cell]);
            }
          }
          else if (this.cellTexts[cell] != BrowserPanel.pageBreakIcon) {
            if (this.cellTexts[cell] == BrowserPanel.resizeIcon) {
              // The resize marker stores a line count in its colour value. Ellipsis is then
              // applied only on the last line of that range. With the defaults of -1 and 1, the
              // target line is -2 and never matches.
              clipLineCount = BrowserPanel.colorToRgb(this.cellColors[cell]);
              clipFirstLine = line;
            }
            else if (this.cellTexts[cell] != BrowserPanel.colorSetTag && this.cellTexts[cell] != BrowserPanel.colorResetTag) {
              if (this.cellTexts[cell] != BrowserPanel.alpha25Tag && this.cellTexts[cell] != BrowserPanel.alpha50Tag && this.cellTexts[cell] != BrowserPanel.alpha75Tag && this.cellTexts[cell] != BrowserPanel.alphaFullTag) {
                if (this.cellTexts[cell] == BrowserPanel.alphaCellTag) {
                  Cell setting = DocumentCanvas.this.getCell(BrowserPanel.colorToRgb(this.cellColors[cell]));
                  if (setting != null && setting.alpha >= 0.0F) {
                    alpha = applyAlpha(setting.alpha);
                  }
                } else if (this.cellColors[cell] == BrowserPanel.highlightStartColor) {
                  paintHighlight(this.cellTexts[cell], line, scroll, cell, shift);
                } else if (this.cellColors[cell] == BrowserPanel.boxStartColor) {
                  overrideColor = paintBoxSpan(this.cellTexts[cell], line, scroll, cell, lastImageCell, shift, BrowserPanel.this.nextHits, currentColor);
                } else if (this.cellTexts[cell] == BrowserPanel.boxEndTag) {
                  overrideColor = null;
                } else if (this.cellTexts[cell] == BrowserPanel.decorationTag) {
                  drawDecoration(width, height, line, scroll, cell);
                } else if (this.cellTexts[cell] == BrowserPanel.blockTag) {
                  paintBlock(line, scroll, cell, lastImageCell, shift);
                } else if (this.cellTexts[cell] == BrowserPanel.panelTag) {
                  paintMarkup(line, scroll, cell);
                } else if (this.cellTexts[cell] == BrowserPanel.timerSegmentTag) {
                  paintSegment(line, scroll, cell);
                } else if (this.cellTexts[cell] == BrowserPanel.CHECKBOX_TAG) {
                  drawCheckbox(DocumentCanvas.this.bufferGraphics, BrowserPanel.colorToRgb(this.cellColors[cell]), cellX(cell, line), this.cellMetrics[0][line] - scroll - this.descents[line] - 13,
                      DocumentCanvas.this.isOptionSet(flags));
                } else if (this.cellColors[cell] == null) {
                  // A divider marker only records the y used by the next column divider. The
                  // continue skips the debug overlay and hotspot registration for this cell.
                  if (this.cellTexts[cell].startsWith(StringTable.get(-29991))) {
                    dividerY = this.cellMetrics[0][line] - scroll - this.cellMetrics[5][line] - 1;
                    continue;
                  }
                  images = resolveImages(this.cellTexts[cell], cellId, images);
                  ImageHolder cellImage = images[0];
                  ImageHolder hoverImage = images[1];
                  Hotspot hotspot = null;
                  if (cellImage != null) {
                    int rowHeight = rowHeight(line);
                    int fillMode = cellImage.getInt(StringTable.get(-29370));
                    boolean fixed = cellImage.getBoolean(StringTable.get(-29362), false);
                    // Fill mode 1 makes this image the row fill, -1 ends the fill, and any other
                    // value keeps the current one. Fill images are never drawn inline.
                    fillImage = fillMode == 1 ? cellImage : fillMode == -1 ? null : fillImage;
                    if (fillMode != 1) {
                      int pressDx = 0;
                      int pressDy = 0;
                      int hovered = 0;
                      if (cellId > 0 && BrowserPanel.this.isHovered(cellId)) {
                        hovered = 1;
                        // Pressing a hovered image nudges it 3 right and 2 down, unless it is
                        // marked fixed.
                        if (BrowserPanel.this.armed && !fixed) {
                          pressDx += 3;
                          pressDy += 2;
                        }
                        // On hover, the hover image is drawn and the normal one becomes the
                        // fallback.
                        if (hoverImage != null) {
                          ImageHolder swap = cellImage;
                          cellImage = hoverImage;
                          hoverImage = swap;
                        }
                      }
                      int dx = pressDx + cellImage.getInt(StringTable.get(2653));
                      int dy = pressDy + cellImage.getInt(StringTable.get(3326));
                      // Scaled drawing is used only when that property is present with a value of
                      // 0 or more.
                      int scaled = cellImage.getInt(StringTable.get(2638), -1) >= 0 ? 1 : 0;
                      int spanWidth = getSpan(rowLeft(line));
                      Dimension displaySize = cellImage.getDisplaySize(BrowserPanel.this, spanWidth);
                      int displayWidth = displaySize.width;
                      int displayHeight = displaySize.height;
                      Dimension drawSize = cellImage.getFitSize(BrowserPanel.this, spanWidth);
                      int drawWidth = drawSize.width;
                      int drawHeight = drawSize.height;
                      int baseY = this.cellMetrics[0][line] - scroll;
                      int imageY;
                      // Vertical placement: above the text ascent, at the row top, or centred in
                      // the row by default.
                      if (cellImage.getBoolean(StringTable.get(20195))) {
                        imageY = baseY - (drawHeight + this.descents[line]);
                      } else if (cellImage.getBoolean(StringTable.get(-29355))) {
                        imageY = baseY - rowHeight;
                      } else {
                        imageY = baseY - (rowHeight + drawHeight + 1) / 2;
                      }
                      // An image wider than its cell (except the last cell) or taller than its row
                      // triggers the relayout and retry at the end of the pass.
                      if (cell < this.lastCellIndex - 1 && displayWidth > cellWidth(line, cell, false) + 1) {
                        needsRelayout = 1;
                      }
                      if (rowHeight < displayHeight - 1) {
                        needsRelayout = 1;
                      }
                      String link = nextLinkText(cell);
                      if (hoverImage != null || link != null) {
                        int hotWidth = cellImage.getLimitedWidth(BrowserPanel.this, spanWidth);
                        int hotHeight = cellImage.getLimitedHeight(BrowserPanel.this);
                        // By default the hot area is centred horizontally and bottom-aligned. The
                        // two valign values move it to the top or halfway.
                        int hotDx = (drawWidth - hotWidth) / 2;
                        int hotDy = drawHeight - hotHeight;
                        String valign = cellImage.getString(StringTable.get(-29350));
                        if (valign != null) {
                          if (StringTable.get(27947).equals(valign)) {
                            hotDy = 0;
                          } else if (StringTable.get(2646).equals(valign)) {
                            hotDy /= 2;
                          }
                        }
                        int offX = cellImage.getInt(StringTable.get(2653)) + cellImage.getInt(StringTable.get(-29431), hotDx);
                        int offY = cellImage.getInt(StringTable.get(3326)) + cellImage.getInt(StringTable.get(-29424), hotDy);
                        int hotLeft = cellX(cell, line) + shift + offX;
                        hotspot = new Hotspot(hotLeft, imageY + offY, hotWidth, hotHeight, cell, lastImageCell, true);
                        hotspot.setLink(link);
                        hotspot.setLine(line);
                        // nextHitIds is filled in step with nextHits, so the id is written at the
                        // index the hotspot is about to take. The array length caps the number of
                        // hotspots per pass.
                        BrowserPanel.this.nextHitIds[BrowserPanel.this.nextHits.size()] = cellId & 0xffff;
                        BrowserPanel.this.nextHits.addElement(hotspot);
                      }
                      if (cellImage != null && !isTimed(cellImage, cell)) {
                        try {
                          int clipX = cellImage.getInt(StringTable.get(-29338), -1);
                          int clipY = cellImage.getInt(StringTable.get(-29332), -1);
                          int clipW = cellImage.getInt(StringTable.get(-29326), -1);
                          int clipH = cellImage.getInt(StringTable.get(-29320), -1);
                          int frame = cellImage.getInt(StringTable.get(7160));
                          int frameStyle = cellImage.getInt(StringTable.get(-29314));
                          int shadow = cellImage.getInt(StringTable.get(-29304));
                          // Opacity is stored as 0 to 255 and combined with the current alpha. For
                          // example, 128 gives about 0.5, and alpha is restored after drawing.
                          float opacity = cellImage.getInt(StringTable.get(-29297), 255) / 255.0F;
                          Color boxColor = Color.black;
                          Color hoverBoxColor = Color.black;
                          if (frame > 0) {
                            String colorName = cellImage.getString(StringTable.get(-29289));
                            if (colorName != null) {
                              boxColor = BrowserPanel.parseColor(colorName);
                              hoverBoxColor = boxColor;
                            }
                            String hoverColorName = cellImage.getString(StringTable.get(-29279));
                            if (hoverColorName != null) {
                              hoverBoxColor = BrowserPanel.parseColor(hoverColorName);
                            }
                          }
                          if (hovered != 0) {
                            boxColor = hoverBoxColor;
                          }
                          if (opacity < 1.0F) {
                            ChatApplet.setAlpha(DocumentCanvas.this.bufferGraphics, opacity * alpha);
                          }
                          int x = cellX(cell, line) + dx;
                          int y = imageY + dy;
                          boolean ellipsize = cellHasFlag(cell, 2);
                          // At most one ellipsis is drawn per line. Later ellipsizing cells on
                          // that line are skipped.
                          if (!ellipsize || ellipsisLine != line) {
                            // An ellipsis replaces the cell when its right edge would cross the
                            // span minus the ellipsis width, and the line is the last of the clip
                            // range.
                            if (ellipsize && (rightEdge(line, cell) > getSpan(this.cellMetrics[4][line])
                                - DocumentCanvas.this.bufferGraphics.getFontMetrics().stringWidth(StringTable.get(8973))
                                && clipFirstLine + clipLineCount - 1 == line)) {
                              int textX = cellX(cell, line);
                              int textY = this.cellMetrics[0][line] - scroll - this.descents[line];
                              if (cellHasFlag(cell, 1)) {
                                int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                    .stringWidth(StringTable.get(8973));
                                paintTextEffect(DocumentCanvas.this.bufferGraphics, DocumentCanvas.this.bufferGraphics.getColor(), StringTable.get(8973), textX,
                                    textY, false, stringWidth);
                              }
                              DocumentCanvas.this.bufferGraphics.drawString(StringTable.get(8973), textX, textY);
                              ellipsisLine = line;
                            } else {
                              if (frame > 0 || shadow > 0) {
                                BrowserPanel.paintShadowFrame(BrowserPanel.this, DocumentCanvas.this.bufferGraphics, x, y, cellImage, frame, frameStyle, shadow,
                                    boxColor,
                                    BrowserPanel.this.getBackgroundColor() == null ? Color.lightGray
                                    : BrowserPanel.this.getBackgroundColor(), drawSize);
                              }
                              ImageHolder frameImage = frameSource.currentFrame(cellImage, cell);
                              if (hoverImage != null) {
                                // Hover frames are keyed as -cell - 1, so they never clash with
                                // the non-negative keys of normal cells. For example, cell 0 uses
                                // -1.
                                hoverImage = frameSource.currentFrame(hoverImage, -cell - 1);
                              }
                              if (scaled != 0) {
                                // The hover image is drawn as a fallback only when the primary is
                                // not fully drawn and was not drawn in the previous pass.
                                if (!drawScaledImage(DocumentCanvas.this.bufferGraphics, frameImage, x, y, drawSize.width,
                                    DocumentCanvas.this) && hoverImage != null && (frameImage.isLoaded()
                                    && BrowserPanel.this.currentImages.get(frameImage.getImage()) != frameImage.getImage())) {
                                  drawScaledImage(DocumentCanvas.this.bufferGraphics, hoverImage, x, y, drawSize.width,
                                      DocumentCanvas.this);
                                }
                                if (BrowserPanel.this.debugBounds) {
                                  DocumentCanvas.this.bufferGraphics.setColor(Color.YELLOW);
                                  DocumentCanvas.this.bufferGraphics.drawRect(x, y, drawSize.width,
                                      drawSize.height);
                                }
                              } else if ((clipX & clipY & clipW & clipH) != -1) {
                                int srcX = clipX == -1 ? 0 : clipX;
                                int srcY = clipY == -1 ? 0 : clipY;
                                // An unset clip width or height takes the rest of the draw size
                                // past the source origin.
                                int srcW = clipW == -1 ? drawSize.width - srcX : clipW;
                                int srcH = clipH == -1 ? drawSize.height - srcY : clipH;
                                int dstX = x;
                                int dstY = y;
                                int dstX2 = dstX + srcW;
                                int dstY2 = dstY + srcH;
                                if (!DocumentCanvas.this.bufferGraphics.drawImage(frameImage.getImage(), dstX, dstY, dstX2,
                                    dstY2, srcX, srcY, srcX + srcW, srcY + srcH,
                                    DocumentCanvas.this) && (hoverImage != null
                                    && BrowserPanel.this.currentImages.get(frameImage.getImage()) != frameImage.getImage())) {
                                  DocumentCanvas.this.bufferGraphics.drawImage(hoverImage.getImage(), dstX, dstY, dstX2, dstY2,
                                      srcX, srcY, srcX + srcW, srcY + srcH, DocumentCanvas.this);
                                }
                                if (BrowserPanel.this.debugBounds) {
                                  DocumentCanvas.this.bufferGraphics.setColor(Color.GREEN);
                                  DocumentCanvas.this.bufferGraphics.drawRect(dstX, dstY, srcW, srcH);
                                }
                              } else {
                                int drawX = x;
                                int drawY = y;
                                if (!frameImage.draw(DocumentCanvas.this.bufferGraphics, drawX, drawY, drawWidth, drawHeight,
                                    DocumentCanvas.this) && (hoverImage != null
                                    && BrowserPanel.this.currentImages.get(frameImage.getImage()) != frameImage.getImage())) {
                                  hoverImage.draw(DocumentCanvas.this.bufferGraphics, drawX, drawY, drawWidth, drawHeight,
                                      DocumentCanvas.this);
                                }
                                if (BrowserPanel.this.debugBounds) {
                                  DocumentCanvas.this.bufferGraphics.setColor(Color.BLUE);
                                  DocumentCanvas.this.bufferGraphics.drawRect(drawX, drawY, drawWidth, drawHeight);
                                }
                              }
                              if (opacity < 1.0F) {
                                ChatApplet.setAlpha(DocumentCanvas.this.bufferGraphics, alpha);
                              }
                              // Images that finished drawing map to themselves. Hover images map
                              // to an empty string, so the identity check above counts only
                              // primaries. containsKey keeps a primary entry from being
                              // overwritten.
                              if (frameImage.isLoaded()) {
                                BrowserPanel.this.nextImages.put(frameImage.getImage(), frameImage.getImage());
                              }
                              if (hoverImage != null && !BrowserPanel.this.nextImages.containsKey(hoverImage.getImage())
                                  && hoverImage.isLoaded()) {
                                BrowserPanel.this.nextImages.put(hoverImage.getImage(), "");
                              }
                            }
                          }
                        } catch (Exception ex) {
                          if (ChatApplet.verbose) {
                            ex.printStackTrace();
                          }
                          ChatApplet.logException(ex);
                        }
                      }
                    }
                  }
                  drawHotspot(shift, hotspot);
                } else if (this.fonts[cell] == null) {
                  paintUnderline(line, scroll, cell);
                } else {
                  // Colour precedence: selection colour, then an active link override, then the
                  // cell's own colour.
                  Color drawColor = highlighted != 0 ? BrowserPanel.this.selectedTextColor : overrideColor == null ? this.cellColors[cell] : overrideColor;
                  DocumentCanvas.this.bufferGraphics.setColor(drawColor);
                  // Fonts are compared by reference, so the font is switched only when the cell
                  // holds a different Font object.
                  if (currentFont != this.fonts[cell]) {
                    DocumentCanvas.this.bufferGraphics.setFont(BrowserPanel.defaultFont);
                    DocumentCanvas.this.bufferGraphics.drawString("", 0, 0);
                    currentFont = this.fonts[cell];
                    DocumentCanvas.this.bufferGraphics.setFont(currentFont);
                  }
                  String text = this.cellTexts[cell];
                  if (text == null) {
                    int textX = cellX(cell, line);
                    if (selectionFill != null) {
                      Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                      DocumentCanvas.this.bufferGraphics.setColor(selectionFill);
                      DocumentCanvas.this.bufferGraphics.fillRect(textX, this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll,
                          cellWidth(line, cell, true), this.cellMetrics[5][line]);
                      DocumentCanvas.this.bufferGraphics.setColor(saved);
                    }
                  }
                  if (text != null) {
                    // An empty cell draws nothing but the caret, when it sits at offset 0.
                    if (text.length() <= 0) {
                      if (cell == this.currentIndex && currentOffset == 0) {
                        paintCaret(line, scroll, cell, 0);
                      }
                    } else {
                      boolean ellipsize = cellHasFlag(cell, 2);
                      if (!ellipsize || ellipsisLine != line) {
                        if (ellipsize && (getIndent(this.cellMetrics[4][line]) + rightEdge(line, cell) > getIndent(this.cellMetrics[4][line])
                            + getSpan(this.cellMetrics[4][line])
                            - DocumentCanvas.this.bufferGraphics.getFontMetrics().stringWidth(StringTable.get(8973))
                            && clipFirstLine + clipLineCount - 1 == line)) {
                          int textX = cellX(cell, line);
                          int textY = this.cellMetrics[0][line] - scroll - this.descents[line];
                          if (cellHasFlag(cell, 1)) {
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(StringTable.get(8973));
                            paintTextEffect(DocumentCanvas.this.bufferGraphics, DocumentCanvas.this.bufferGraphics.getColor(), StringTable.get(8973), textX, textY,
                                false, stringWidth);
                          }
                          DocumentCanvas.this.bufferGraphics.drawString(StringTable.get(8973), textX, textY);
                          ellipsisLine = line;
                        } else if (text.charAt(0) != '\u657a') {
                          int textX = cellX(cell, line);
                          int textY = this.cellMetrics[0][line] - scroll - this.descents[line];
                          // Selection cases: it starts here and continues, starts and ends within
                          // this cell, ends here, or covers the whole cell.
                          if (cell == anchorRow && anchorColumn > -1 && this.anchorIndex != anchorRow) {
                            selectionFill = BrowserPanel.this.textSelectionColor;
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, anchorColumn));
                            Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                            DocumentCanvas.this.bufferGraphics.setColor(selectionFill);
                            int rectX = stringWidth + textX;
                            int rectY = this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll;
                            int rectW = cellWidth(line, cell, true) - stringWidth;
                            int rectH = this.cellMetrics[5][line];
                            DocumentCanvas.this.bufferGraphics.fillRect(rectX, rectY, rectW, rectH);
                            DocumentCanvas.this.bufferGraphics.setColor(saved);
                          } else if (cell == anchorRow && (anchorColumn > -1 && this.anchorIndex == anchorRow) && closePos > anchorColumn) {
                            Color fill = BrowserPanel.this.textSelectionColor;
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, anchorColumn));
                            int selWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(anchorColumn, closePos));
                            Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                            DocumentCanvas.this.bufferGraphics.setColor(fill);
                            int rectX = stringWidth + textX;
                            int rectY = this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll;
                            int rectW = selWidth;
                            int rectH = this.cellMetrics[5][line];
                            DocumentCanvas.this.bufferGraphics.fillRect(rectX, rectY, rectW, rectH);
                            DocumentCanvas.this.bufferGraphics.setColor(saved);
                            selectionFill = null;
                          } else if (cell == this.anchorIndex && selectionFill != null && closePos > -1) {
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, closePos));
                            Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                            DocumentCanvas.this.bufferGraphics.setColor(selectionFill);
                            int rectX = textX;
                            int rectY = this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll;
                            int rectW = stringWidth;
                            int rectH = this.cellMetrics[5][line];
                            DocumentCanvas.this.bufferGraphics.fillRect(rectX, rectY, rectW, rectH);
                            DocumentCanvas.this.bufferGraphics.setColor(saved);
                            selectionFill = null;
                          } else if (selectionFill != null) {
                            Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                            DocumentCanvas.this.bufferGraphics.setColor(selectionFill);
                            int rectX = textX;
                            int rectY = this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll;
                            int fillWidth = cellWidth(line, cell, true);
                            int rectH = this.cellMetrics[5][line];
                            DocumentCanvas.this.bufferGraphics.fillRect(rectX, rectY, fillWidth, rectH);
                            DocumentCanvas.this.bufferGraphics.setColor(saved);
                          }
                          if (cell == this.currentIndex && (currentOffset > -1 && currentOffset <= text.length())) {
                            paintCaret(line, scroll, cell,
                                DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, currentOffset)));
                          }
                          if (cellHasFlag(cell, 1)) {
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics().stringWidth(text);
                            paintTextEffect(DocumentCanvas.this.bufferGraphics, DocumentCanvas.this.bufferGraphics.getColor(), text, textX, textY, false,
                                stringWidth);
                          }
                          DocumentCanvas.this.bufferGraphics.drawString(text, textX, textY);
                        } else {
                          String[] parts = BrowserPanel.splitLink(text);
                          BrowserPanel.toolkit.getFontMetrics(BrowserPanel.defaultFont);
                          int stringWidth = BrowserPanel.toolkit.getFontMetrics(currentFont).stringWidth(parts[0]);
                          int top = this.cellMetrics[0][line] - this.cellMetrics[5][line];
                          Hotspot hotspot = new Hotspot(cellX(cell, line) + shift, top - scroll, stringWidth,
                              this.cellMetrics[5][line], cell, lastImageCell, true);
                          hotspot.setLink(text);
                          hotspot.setLine(line);
                          int dx = 0;
                          int dy = 0;
                          boolean underline;
                          if (cellId > 0 && BrowserPanel.this.isHovered(cellId)) {
                            // Hovered links are recoloured unless highlighted or of type 'n'. When
                            // the cell uses its own colour, white or black is picked by background
                            // brightness.
                            if (highlighted == 0 && BrowserPanel.this.codeAt(text) != 'n') {
                              if (currentColor != this.cellColors[cell]) {
                                DocumentCanvas.this.bufferGraphics.setColor(currentColor);
                              } else if (TextUtil.brightness(BrowserPanel.this.getBackgroundColor()) < 650) {
                                DocumentCanvas.this.bufferGraphics.setColor(Color.white);
                              } else {
                                DocumentCanvas.this.bufferGraphics.setColor(Color.black);
                              }
                            }
                            underline = BrowserPanel.this.needsPrefix(text, true);
                            if (BrowserPanel.this.armed) {
                              dx = 3;
                              dy = 2;
                            }
                          } else {
                            underline = BrowserPanel.this.needsPrefix(text, false);
                          }
                          boolean drawUnderline = underline && stringWidth > 0;
                          int textX = cellX(cell, line) + dx;
                          int textY = this.cellMetrics[0][line] - scroll - this.descents[line] + dy;
                          if (cellHasFlag(cell, 1)) {
                            paintTextEffect(DocumentCanvas.this.bufferGraphics, DocumentCanvas.this.bufferGraphics.getColor(), parts[0], textX, textY, drawUnderline,
                                stringWidth);
                          }
                          DocumentCanvas.this.bufferGraphics.drawString(parts[0], textX, textY);
                          if (drawUnderline) {
                            DocumentCanvas.this.bufferGraphics.drawLine(textX, textY + 1, textX + stringWidth, textY + 1);
                          }
                          // The link's id is stored at the index its hotspot takes in nextHits,
                          // as for images above.
                          BrowserPanel.this.nextHitIds[BrowserPanel.this.nextHits.size()] = cellId & 0xffff;
                          BrowserPanel.this.nextHits.addElement(hotspot);
                        }
                      }
                    }
                  }
                }
              } else {
                alpha = alphaFor(this.cellTexts[cell]);
              }
            } else {
              currentColor = nextColor(cell, currentColor);
            }
          }
          // Debug overlay marking each line's column; the one under the mouse is outlined.
          if (BrowserPanel.this.debugCells) {
            // Overlay tints alternate between green and blue from cell to cell. The cell under the
            // mouse is tinted red and outlined.
            debugColor = debugColor != null && debugColor.getBlue() != 0 ? new Color(0, 255, 0, 32)
                : new Color(0, 0, 255, 32);
            int left = getIndent(this.cellMetrics[4][line]);
            int right = left + getSpan(this.cellMetrics[4][line]);
            int bottom = this.cellMetrics[0][line] - scroll;
            int top = bottom - this.cellMetrics[5][line];
            int underMouse = left <= BrowserPanel.this.mouseX && (BrowserPanel.this.mouseX <= right && (top <= BrowserPanel.this.mouseY && BrowserPanel.this.mouseY <= bottom))
                ? 1 : 0;
            if (underMouse != 0) {
              DocumentCanvas.this.bufferGraphics.setColor(new Color(255, 0, 0, 42));
            } else {
              DocumentCanvas.this.bufferGraphics.setColor(debugColor);
            }
            int x1 = left - shift;
            int x2 = right - shift;
            DocumentCanvas.this.bufferGraphics.fillRect(x1, top, x2 - x1, bottom - top);
            if (underMouse != 0) {
              DocumentCanvas.this.bufferGraphics.setColor(Color.BLACK);
              DocumentCanvas.this.bufferGraphics.drawRect(x1, top, x2 - x1, bottom - top);
            }
            // While the debug overlay is on, the canvas keeps repainting so it follows the mouse.
            DocumentCanvas.this.repaint();
          }
        }
        // Records the first cell not painted in this pass.
        BrowserPanel.this.endPaintedCell = cell;

                  // Removes the last cell translation, so the passes below draw in canvas
                  // coordinates.
                  DocumentCanvas.this.bufferGraphics.translate(-shift, 0);
                  updateDecorations(DocumentCanvas.this.bufferGraphics, width, height);
                  paintBackground(DocumentCanvas.this.bufferGraphics, dimension);
                  BrowserPanel.this.collectHotRects(BrowserPanel.this.nextHits, BrowserPanel.this.nextHitIds);

                  DocumentCanvas.this.bufferGraphics.setColor(BrowserPanel.this.borderSideColor);
                  // borderSides bits: 1 left, 2 top, 4 right, 8 bottom.
                  if ((BrowserPanel.this.borderSides & 0x1) != 0) {
          DocumentCanvas.this.bufferGraphics.drawLine(0, 0, 0, height);
        }
        if ((BrowserPanel.this.borderSides & 0x2) != 0) {
          DocumentCanvas.this.bufferGraphics.drawLine(0, 0, width, 0);
        }
        if ((BrowserPanel.this.borderSides & 0x4) != 0) {
          DocumentCanvas.this.bufferGraphics.drawLine(width - 1, 0, width - 1, height);
        }
        if ((BrowserPanel.this.borderSides & 0x8) != 0) {
          DocumentCanvas.this.bufferGraphics.drawLine(0, height - 1, width, height - 1);
        }
        if (BrowserPanel.this.colorBars != null) {
                      Enumeration enumeration = BrowserPanel.this.colorBars.keys();
                      int barY = 6;
          while (enumeration.hasMoreElements()) {
                          String label = (String)enumeration.nextElement();
                          Object[] entry = (Object[])BrowserPanel.this.colorBars.get(label);
                          Color[] colors = (Color[])entry[0];
                                      // Each entry holds colours, a target width and the current
                                      // width. The current width moves toward the target each
                                      // pass, and repaints continue until it arrives. A negative
                                      // width hides the bar.
                                      int target = (Integer)entry[1];
                                      int current = BrowserPanel.approach(target, ((Integer)entry[2]).intValue());
            entry[2] = new Integer(current);
            if (current != target) {
              BrowserPanel.this.app.queueUpdate(BrowserPanel.this, -1.0F);
            }
            if (current >= 0) {
              BrowserPanel.paintGradient(DocumentCanvas.this.bufferGraphics, 4, barY, current, 18, colors);
              DocumentCanvas.this.bufferGraphics.setColor(Color.white);
              DocumentCanvas.this.bufferGraphics.setFont(BrowserPanel.makeFont(true, false, 15));
              DocumentCanvas.this.bufferGraphics.drawString(label, 9, barY + 18 - 4);
              // Bars stack 24 pixels apart: 18 for the bar and 6 of gap.
              barY += 24;
            }
          }
        }
        if (BrowserPanel.this.sparkleEffect != null) {
          BrowserPanel.this.sparkleEffect.drawSparks(DocumentCanvas.this.bufferGraphics, width, height);
          BrowserPanel.this.app.queueUpdate(DocumentCanvas.this, System.currentTimeMillis() - startTime);
        }

        g.drawImage(DocumentCanvas.this.buffer, 0, 0, DocumentCanvas.this);
      }
      // The tables filled during this pass become the current ones.
      Hashtable hashtable = BrowserPanel.this.currentImages;
      BrowserPanel.this.currentImages = BrowserPanel.this.nextImages;
      BrowserPanel.this.nextImages = hashtable;
      Vector vector = BrowserPanel.this.currentHits;
      BrowserPanel.this.currentHits = BrowserPanel.this.nextHits;
      BrowserPanel.this.nextHits = vector;
      // The arrays are swapped rather than copied, so the hotspot ids stay matched to the hotspot
      // list that becomes current.
      int[] swapIds = BrowserPanel.this.currentHitIds;
      BrowserPanel.this.currentHitIds = BrowserPanel.this.nextHitIds;
      BrowserPanel.this.nextHitIds = swapIds;
      // A release is applied only after a full pass, so the pressed offset shows for at least one
      // frame.
      if (BrowserPanel.this.busy) {
        BrowserPanel.this.busy = false;
        BrowserPanel.this.armed = false;
      }
      DocumentCanvas.this.painting = false;
      if (needsRelayout != 0 || DocumentCanvas.this.layoutPending) {
        DocumentCanvas.this.layoutPending = false;
        DocumentCanvas.this.invalidateLayout(true);
        // The retry repaints at once with isRetry true, which stops any further retry. A second
        // mismatch only sets repaintAgain, which leads to a later repaint.
        DocumentCanvas.this.repaintAgain = true;
        if (!isRetry) {
          paintDocument(g, true);
          return;
        }
      }
      BrowserPanel.this.updateHoverState(false);
      BrowserPanel.this.setScrollbarShown(contentHeight >= dimension.height);
      if (DocumentCanvas.this.repaintAgain) {
        DocumentCanvas.this.repaint();
      } else if (pendingImages != 0) {
        // Queues a repaint when images are still pending, though the pass itself did not set
        // repaintAgain.
        BrowserPanel.this.app.queueUpdate(BrowserPanel.this.canvas, -1.0F);
      }

    }

            /*
             * Picks a cell's colour from its marker text, falling back to the
             * given colour.
             */
            private final Color nextColor(int index, Color color) {
                if (cellTexts[index] == colorResetTag)
                    color = textColor;
                else if (cellTexts[index] == colorSetTag)
                    color = cellColors[index];
                return color;
            }

            private final void paintTextEffect(Graphics g, Color color, String text, int x, int y, boolean isLink, int w) {
                // Chooses black or white for the outline by brightness, with 384 as the threshold,
                // so the text keeps contrast with its fill colour.
                int col = TextUtil.brightness(color) >= 384 ? 0 : 255;
                g.setColor(col == 0 ? Color.black : Color.white);
                BrowserPanel.drawOutlinedText(g, text, x, y, outlineWidth);
                if (isLink) {
                    // Links get two rules, two pixels apart, reaching one pixel past each end of
                    // the text.
                    g.drawLine(x - 1, y, x + w + 1, y);
                    g.drawLine(x - 1, y + 2, x + w + 1, y + 2);
                }
                g.setColor(color);
            }

            private final boolean cellHasFlag(int index, int flag) {
                boolean value = (cellKinds[index] & flag) != 0;
                // Only flag 1 is passed through the panel's resolveFlag; other flags come straight
                // from the cell kind bits.
                if (flag == 1)
                    value = BrowserPanel.this.resolveFlag(value);
                return value;
            }

            private final void paintCaret(int row, int yo, int cell, int xo) {
                // The caret line is drawn only during the blink-on phase, but a repaint is
                // scheduled either way so the blink keeps cycling.
                if (Widget.isBlinkOn()) {
                    int bottom = cellMetrics[0][row] - yo;
                    int x = cellOffsets[cell] + xo;
                    bufferGraphics.drawLine(x, bottom - cellMetrics[5][row], x, bottom);
                }
                ChatApplet.RepaintQueue.SHORT_PERIOD.schedule(canvas);
            }

            private final void paintUnderline(int row, int yo, int cell) {
                // A null cell text marks an input slot; it gets a three-tone sunken line whose
                // width is the row span less padding on both sides.
                if (cellTexts[cell] == null) {
                    int y = cellMetrics[0][row] - yo - descents[row];
                    int baseOffset = cellMetrics[4][row];
                    int x = getIndent(baseOffset) - layoutOffset(row, cell) + cellPadding - 1;
                    int w = getSpan(baseOffset) - cellPadding - cellPadding;
                    y -= markerSize(row);
                    // Skipped when the padding leaves one pixel or less.
                    if (w > 1) {
                        int right = x + w;
                        bufferGraphics.setColor(Color.gray);
                        bufferGraphics.drawLine(x, y, right, y);
                        bufferGraphics.setColor(Color.darkGray);
                        bufferGraphics.drawLine(x, y - 1, right, y - 1);
                        bufferGraphics.drawLine(x, y - 1, x, y + 1);
                        bufferGraphics.setColor(Color.white);
                        bufferGraphics.drawLine(x + 1, y + 1, right - 1, y + 1);
                        bufferGraphics.drawLine(right, y, right, y + 1);
                    }
                }
            }

            private final void paintMarkup(int row, int yo, int cell) {
                int rgb = BrowserPanel.colorToRgb(cellColors[cell]);
                Markup markup = DocumentCanvas.this.getMarkup(rgb);
                if (null != markup) {
                    int x = cellX(cell, row);
                    int baseline = cellMetrics[0][row] - cellMetrics[5][row] - yo;
                    markup.draw(bufferGraphics, x, baseline);
                }
            }

            private final void paintSegment(int row, int yo, int cell) {
                int rgb = BrowserPanel.colorToRgb(cellColors[cell]);
                TimerText.Segment segment = DocumentCanvas.this.getSegment(rgb);
                if (null != segment) {
                    int x = cellX(cell, row);
                    int baseline = cellMetrics[0][row] - yo - descents[row];
                    segment.draw(bufferGraphics, x, baseline);
                }
            }

            private final void paintBlock(int row, int yo, int cell, int column, int xo) {
                int color = BrowserPanel.colorToRgb(cellColors[cell]);
                Block block = DocumentCanvas.this.getBlock(color);
                if (block != null && block.isVisible()) {
                    int x = cellX(cell, row);
                    int baseline = cellMetrics[0][row] - cellMetrics[5][row] - yo;
                    Dimension dim = block.getSize();
                    // Setting bit 28 keeps block tags distinct from box tags, which are index +
                    // 65536; both index the same nextHitIds slot as the hotspot just added to
                    // nextHits.
                    int hotId = color | 0x10000000;
                    Hotspot hotspot = new Hotspot(x + xo, baseline, dim.width, dim.height, cell, column, false);
                    Cursor cursor = block.getCursor();
                    if (cursor != null)
                        hotspot.setCursorType(cursor.getType());
                    // The tag goes into nextHitIds at the hotspot's index before the hotspot is
                    // appended, keeping the two in step.
                    nextHitIds[nextHits.size()] = hotId;
                    nextHits.addElement(hotspot);
                    boolean selected = BrowserPanel.this.isHovered(hotId);
                    // Selection state is replayed as synthetic mouse events with a null event, so
                    // the block's hover and press look follow the panel's selection.
                    if (selected) {
                        block.mouseEntered(null);
                        if (mouseDown)
                            block.mousePressed(null);
                        else
                            block.mouseReleased(null);
                    } else
                        block.mouseExited(null);
                    // The block paints in its own coordinates; the translate is undone in finally
                    // so an exception in paint leaves the shared buffer graphics unshifted.
                    bufferGraphics.translate(x, baseline);
                    block.setLocation(x, baseline);
                    try {
                        block.paint(bufferGraphics);
                    } finally {
                        bufferGraphics.translate(-x, -baseline);
                    }
                    if (debugBounds) {
                        bufferGraphics.setColor(Color.MAGENTA);
                        bufferGraphics.drawRect(x, baseline, dim.width, dim.height);
                    }
                }
            }

            private final float alphaFor(String text) {
                float f = 1.0F;
                // Marker strings are compared by identity, so only these exact instances pick an
                // alpha; anything else draws opaque.
                if (text == alpha25Tag)
                    f = 0.25F;
                else if (text == alpha50Tag)
                    f = 0.5F;
                else if (text == alpha75Tag)
                    f = 0.75F;
                return applyAlpha(f);
            }

            private final float applyAlpha(float f) {
                ChatApplet.setAlpha(bufferGraphics, f);
                return f;
            }

            /**
             * The decoration an inline item cell stands for: the cell's colour carries the id the
             * markup gave it. Null when there is none, or when it has finished.
             */
            private final ImageElement findDecoration(int id) {
                Object item = DocumentCanvas.this.getItem(id);
                return decorations.contains(item) ? (ImageElement) item : null;
            }

            private final void drawDecoration(int areaX, int areaY, int row, int yo, int cell) {
                int rgb = BrowserPanel.colorToRgb(cellColors[cell]);
                ImageElement image = findDecoration(rgb);
                // Only decorations that are not yet loaded are drawn here; drawRegion returning
                // true means the decoration has finished.
                if (image != null && !image.isLoaded()) {
                    image.setEnabled(true);
                    int x = cellX(cell, row);
                    int baseline = cellMetrics[0][row] - cellMetrics[5][row] - yo;
                    if (image.drawRegion(bufferGraphics, x, baseline, areaX, areaY, DocumentCanvas.this, getOuter().nextImages)) {
                        decorations.remove(image);
                        if (ChatApplet.verbose) {
                            ChatApplet.appendLog(StringTable.lookup(-32172) + image.getWidth());
                        }
                    }
                    // Another refresh is requested after every draw, so the decoration keeps
                    // animating.
                    app.queueUpdate(BrowserPanel.this, -1.0F);
                }
            }

            private final void paintBackground(Graphics g, Dimension size) {
                if (backgroundModel != null)
                    backgroundModel.draw(g, 0, 0, size.width, size.height, DocumentCanvas.this, focusComponent);
            }

            /**
             * Returns true while the holder's minimum display time, read as an int from a named
             * property, has not yet elapsed.
             */
            private final boolean isTimed(ImageHolder imageHolder, int key) {
                int minTime = imageHolder.getInt(StringTable.lookup(-29410));
                boolean timed = false;
                if (minTime > 0) {
                    long time = ChatApplet.nanoTime();
                    // The cache key is the holder's hash code plus the key, so different pairs can
                    // share one entry.
                    Integer index = new Integer(imageHolder.hashCode() + key);
                    Long end = (Long) shownUntil.get(index);
                    if (null == end) {
                        // The deadline is taken as nanoseconds, minTime multiplied by one million;
                        // it is created once per holder and key and stays cached after expiry.
                        end = new Long(time + 1000000L * minTime);
                        shownUntil.put(index, end);
                        // A counter is registered with the deadline when it is first created.
                        app.taskQueue.add(new Gutter(end.longValue(), canvas));
                    }
                    timed = time < end.longValue();
                }
                return timed;
            }

            /**
             * Resolves the primary image and the optional second image after '|', retrying each
             * under a suffixed name when useAlternate holds and the visited links have this key.
             */
            private final ImageHolder[] resolveImages(String key, short linkId, ImageHolder[] images) {
                String parts[] = BrowserPanel.splitOnCharInto(key, '|', false, keyParts);
                ImageHolder image = app.loadImage(parts[0], DocumentCanvas.this);
                ImageHolder secondImage = parts[1] == null ? null : app.loadImage(parts[1], DocumentCanvas.this);
                if (useAlternate(image)) {
                    Integer linkKey = new Integer(linkId);
                    // The unsuffixed primary image is remembered under the key even when no
                    // suffixed retry follows.
                    linkImages.put(linkKey, image);
                    if (visitedLinks.containsKey(linkKey)) {
                        parts[0] = insertSuffix(parts[0]);
                        image = app.loadImage(parts[0], DocumentCanvas.this);
                    }
                }
                if (secondImage != null && (useAlternate(secondImage) && visitedLinks.containsKey(new Integer(linkId)))) {
                    parts[1] = insertSuffix(parts[1]);
                    secondImage = parts[1] == null ? null : app.loadImage(parts[1], DocumentCanvas.this);
                }
                images[0] = image;
                images[1] = secondImage;
                return images;
            }

            private final String insertSuffix(String key) {
                if (null == key)
                    return null;
                // The suffix goes before the first '.', so a name shaped like a.png gets it before
                // .png; a name with no '.' makes indexOf return -1 and substring throw.
                int i = key.indexOf('.');
                return key.substring(0, i) + StringTable.lookup(29574) + key.substring(i);
            }

            private final void hideDecorations() {
                for (Iterator i = decorations.iterator(); i.hasNext(); ) {
                    ImageElement image = (ImageElement) i.next();
                    image.setEnabled(false);
                }
            }

            private final void drawDecorations(Graphics2D g, int left, int top, ImageObserver obs, Hashtable map) {
                for (Iterator i = decorations.iterator(); i.hasNext(); ) {
                    ImageElement image = (ImageElement) i.next();
                    image.drawAt(g, left, top, obs, map);
                }
            }

            private final void updateDecorations(Graphics g, int row, int index) {
                boolean foundImage = false;
                for (Iterator i = decorations.iterator(); i.hasNext(); ) {
                    ImageElement image = (ImageElement) i.next();
                    if (!image.isHidden()) {
                        // The refresh below is requested only if at least one unfinished
                        // decoration is active.
                        foundImage |= image.isActive();
                        // The decorations list is copy-on-write, so removing while iterating is
                        // allowed and does not disturb the loop.
                        if (image.drawRegion(g, Integer.MIN_VALUE, Integer.MIN_VALUE, row, index, canvas, nextImages)) {
                            decorations.remove(image);
                            if (ChatApplet.verbose)
                                ChatApplet.appendLog(StringTable.lookup(-32172) + image.getWidth());
                        }
                    }
                }
                if (foundImage) {
                    app.queueUpdate(BrowserPanel.this, -1.0F);
                }
            }

            /**
             * Lays the document out again when the canvas size has changed since the last
             * layout, before it is painted.
             */
            private final void prepareLayout() {
                Dimension size = getSize();
                if (size.width != availableWidth || size.height != viewHeight) {
                    relayout(false);
                }
            }

            private final int[] findVisibleRange() {
                int firstLine = lastLineIndex;
                int lastLine = -1;
                // Walks rows from the last one upward and stops once a row's top lies more than
                // 1000 pixels above the scroll offset, so only rows near the viewport are
                // examined.
                for (int i = lastLineIndex; i >= 0 && cellMetrics[0][i] >= scrollOffset - 1000; --i) {
                    // The first row met from the bottom whose top fits inside the visible height
                    // sets the end line, padded by five rows of slack.
                    if (lastLine < 0 && cellMetrics[0][i] <= scrollOffset + DocumentCanvas.this.viewHeight)
                        lastLine = 5 + i;
                    // Every row whose top is at or below the scroll offset moves the start up, so
                    // the start ends one row above the topmost such row.
                    if (cellMetrics[0][i] >= scrollOffset)
                        firstLine = i - 1;
                }
                // The increment undoes that extra row; then the start steps back while a row has
                // flag bit 1 set, so a continuation row is never shown without the row it
                // continues.
                for (firstLine++; firstLine > 0 && hasBit(firstLine, 1); --firstLine) ;
                // Both results are clamped to the last row, so a padded end such as 5 + i never
                // indexes past the laid-out rows.
                if (firstLine > lastLineIndex)
                    firstLine = lastLineIndex;
                if (lastLine > lastLineIndex)
                    lastLine = lastLineIndex;
                return new int[]{firstLine, lastLine};
            }

            private final void paintHighlight(String key, int row, int yo, int cell, int xo) {
                // Only the first highlight end marker after the start cell counts; the loop breaks
                // whether or not it was painted.
                for (int index = cell + 1; index <= lastCellIndex; ++index) {
                    if (cellTexts[index] != BrowserPanel.highlightEndTag)
                        continue;
                    // Flag 0x04 on the end cell suppresses painting the highlight while still
                    // ending the search.
                    if (!cellHasFlag(index, 0x04)) {
                        int x = cellX(-1, row);
                        int baseline = cellMetrics[0][row] - cellMetrics[5][row] - yo;
                        int endLine = findLine(index);
                        int x2 = cellX(-1, endLine) + getSpan(rowLeft(endLine));
                        int baseline2 = cellMetrics[0][endLine] - yo;
                        // The key is wrapped in the same delimiter on both sides before parsing
                        // into name=value pairs split on '|'.
                        Hashtable attrs = ChatApplet.parseAttributes(StringTable.lookup(6410) + key + StringTable.lookup(6410), '|', '=');
                        Color fillColor = TextUtil.parseColor((String) attrs.get(StringTable.lookup(-30915)));
                        if (StringTable.lookup(-29417).equals(attrs.get(StringTable.lookup(5169)))) {
                            bufferGraphics.setColor(fillColor);
                            bufferGraphics.fillRect(x - xo, baseline, x2 - x, baseline2 - baseline);
                            bufferGraphics.setColor(cellColors[index]);
                            bufferGraphics.drawRect(x - xo, baseline, x2 - x, baseline2 - baseline);
                        } else {
                            BrowserPanel.paintDefaultRoundedBox(bufferGraphics, fillColor, cellColors[index], x - xo, baseline, x2 - x, baseline2 - baseline);
                        }
                    }
                    break;
                }
            }

            private final Color paintBoxSpan(String key, int startLine, int yo, int col, int cols, int xo, Vector list, Color color) {
                boolean isOver;
                Color result = null;
                // Scans forward for the box-end marker that closes this box, counting nested
                // openers (cells coloured with the alternate black instance) so an inner box's end
                // marker is skipped.
                for (int index = col + 1, smallDepth = 0; index <= this.lastCellIndex; ++index) {
                    // Identity comparison on purpose: only this exact Color instance opens a
                    // nested box, even though highlightStartColor has equal components.
                    if (cellColors[index] == boxStartColor)
                        ++smallDepth;
                    else if (cellTexts[index] == boxEndTag) {
                        if (smallDepth == 0) {
                            Hotspot hotspot;
                            Background background = Background.parse(key);
                            // Each offset falls back from the first key to a second key and then
                            // to zero.
                            int indentThis = background.getIntOr(StringTable.lookup(-29431), background.getIntOr(StringTable.lookup(2653), 0));
                            int top = background.getIntOr(StringTable.lookup(-29424), background.getIntOr(StringTable.lookup(3326), 0));
                            int x = indentThis + cellX(-1, startLine);
                            int baseline = top + cellMetrics[0][startLine] - cellMetrics[5][startLine] - yo;
                            int endLine = findLine(index);
                            int x2 = indentThis + cellX(-1, endLine) + getSpan(rowLeft(endLine));
                            int baseline2 = top + cellMetrics[0][endLine] - yo;
                            int w = x2 - x;
                            int h = baseline2 - baseline;
                            // The hotspot may be sized independently of the drawn box; it defaults
                            // to the computed span.
                            int w2 = background.getIntOr(StringTable.lookup(2663), w);
                            int h2 = background.getIntOr(StringTable.lookup(2656), h);
                            hotspot = new Hotspot(x, baseline, w2, h2, col, cols, false);
                            hotspot.setLink(background.getTarget());
                            hotspot.enabled = true;
                            hotspot.setCursorType(background.getCursorType());
                            if (background.hasTarget() || null != background.getTarget()) {
                                // Box hotspots are tagged with the end cell index plus 65536,
                                // which keeps them apart from block hotspots in paintBlock that
                                // are tagged with a colour ORed with 0x10000000.
                                nextHitIds[nextHits.size()] = index + 65536;
                                list.addElement(hotspot);
                            }
                            // When the pointer is over a box with a target, its child background
                            // is drawn instead, and the caller's colour is returned only if that
                            // child is enabled.
                            isOver = background.hasTarget() && hotspot.contains(mouseX, mouseY);
                            if (isOver) {
                                background = background.getChild();
                                if (background.isEnabled())
                                    result = color;
                            }
                            background.showBounds = debugBounds;
                            background.draw(bufferGraphics, hotspot.x - xo - indentThis, hotspot.y - top, w, h, canvas, focusComponent);
                            drawHotspot(xo, hotspot);
                            // Returns after the first matching end marker, so only the innermost
                            // enclosing box is painted per call.
                            return result;
                        } else
                            --smallDepth;
                    }
                }
                return result;
            }

            private final void drawHotspot(int xo, Hotspot lastHotspot) {
                if (debugBounds && lastHotspot != null) {
                    Stroke stroke = bufferGraphics.getStroke();
                    bufferGraphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER, 2.0f, new float[]{5, 3}, System.currentTimeMillis() / 100 % 8));
                    bufferGraphics.setColor(Color.RED);
                    int x1 = lastHotspot.x - xo, y1 = lastHotspot.y, x2 = x1 + lastHotspot.width, y2 = y1 + lastHotspot.height;
                    bufferGraphics.drawRect(x1, y1, lastHotspot.width, lastHotspot.height);
                    bufferGraphics.drawLine(x1, y1, x2, y2); //bounds crosshair
                    bufferGraphics.drawLine(x1, y2, x2, y1);
                    bufferGraphics.setStroke(stroke);
                }
            }

            private final int findLine(int max) {
                int endLine = lastLineIndex;
                // Steps up from the last row to the last one starting at or before the given cell
                // index; rows are assumed to start in ascending order and index 0 to qualify.
                while (firstCell(endLine) > max)
                    --endLine;
                return endLine;
            }

            private final void paintInputItem(Graphics imageG, int objectNum, int x, int baseline, int col, Font font) {
                if (font != null) imageG.setFont(font);
                Widget inputField = DocumentCanvas.this.getWidget(objectNum);
                if (inputField != null) {
                    Dimension size = inputField.getSize();
                    imageG.translate(x, baseline - size.height);
                    // The previous clip is restored in finally so that the field's narrow clip
                    // never leaks into later painting.
                    Rectangle previousClip = imageG.getClipRect();
                    imageG.clipRect(0, 0, size.width, size.height);
                    try {
                        // The caret is drawn only while this canvas owns focus and this field is
                        // the one at focusedCellId.
                        inputField.paintField(imageG, DocumentCanvas.this.isFocusOwner() && objectNum == BrowserPanel.this.focusedCellId);
                    } finally {
                        imageG.setClip(previousClip);
                        imageG.translate(-x, -(baseline - size.height));
                    }
                    ChatApplet.RepaintQueue.SHORT_PERIOD.schedule(canvas);
                }
            }

            /**
             * Turns an elapsed time in nanoseconds into a step scaled to size; a negative duration
             * yields size + 1.
             */
            private final int scaleTime(long nanoDuration, int fadeStart, int size) {
                if (nanoDuration < 0)
                    return size + 1;
                // The result is held at a minimum of 1, so zero or negative values never reach the
                // caller.
                int alpha = (int) (nanoDuration * size / 1000l - fadeStart);
                return alpha <= 0 ? 1 : alpha;
            }

            private final void drawImage(Graphics g, ImageHolder image, int x, int width, int bottom, int height) {
                g.drawImage(image.getImage(), x, bottom - height, width, height, DocumentCanvas.this);
            }

            private final int cellX(int index, int row) {
                // Index -1 gives the row's left edge with no cell offset.
                int offset = getIndent(rowLeft(row));
                return (index < 0 ? 0 : cellOffsets[index]) + offset;
            }

            private final void highlightLine(int width, int row) {
                if (highlightedAttributes != null && highlightedAttributes.size() > 0) {
                    // Rows whose id in metrics slot 3 is bound get a translucent yellow backdrop.
                    if (highlightedAttributes.containsKey(new Integer(cellMetrics[3][row])))
                        fillBackdrop(bufferGraphics, row, width, Color.yellow);
                }
            }

            private final int markerSize(int row) {
                // For example, a row 18 pixels high gives a marker of 6.
                return rowHeight(row) / 3;
            }

            private final int rowHeight(int row) {
                return cellMetrics[5][row];
            }

            private final int firstCell(int row) {
                return cellMetrics[1][row];
            }

            private final int rowLeft(int row) {
                return cellMetrics[4][row];
            }

            private final boolean hasBit(int index, int val) {
                return (cellMetrics[6][index] & val) != 0;
            }

            /**
             * Clears the masked bits in metrics slot 6 and then sets them again if requested,
             * leaving the other bits unchanged.
             */
            private final void setLineFlag(int index, int mask, boolean set) {
                cellMetrics[6][index] = cellMetrics[6][index] & ~mask | (set ? mask : 0);
            }

            private final void fillBackdrop(Graphics g, int row, int width, Color color) {
                int h = rowHeight(row);
                // An alpha of 96 gives a translucent fill; if that colour cannot be built, the
                // plain opaque colour is used instead.
                try {
                    g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 96));
                } catch (Throwable t) {
                    g.setColor(color);
                }
                // The fill is shifted up by the scroll position and one row height, so it covers
                // the row ending at its baseline.
                g.fillRect(0, cellMetrics[0][row] - getScrollPosition() - h, width, h);
            }

            public String getText() {
                return buffer.toString();
            }

            /**
             * With append true, the text of elements not yet appended is added to the buffer, with
             * a separator before each section break or start. With append false, those elements
             * are skipped without adding their text.
             */
            public void flushText(boolean append) {
                if (append) {
                    while (flushed < lastCellIndex) {
                        if (elementText(flushed) == BrowserPanel.sectionBreakTag) {
                            buffer.append(StringTable.get(27624));
                        } else if (elementText(flushed) == BrowserPanel.sectionStartTag) {
                            buffer.append(StringTable.get(-30560));
                        }
                        buffer.append(elementText(flushed));
                        flushed++;
                    }
                } else {
                    flushed = lastCellIndex;
                }
            }

            /**
             * Concatenates the run of neighbouring elements that share a positive group id. A
             * group id of 0 or below returns just this element.
             */
            public String groupText(int index) {
                int first = index;
                int last = index;
                short group = cellIds[index];
                if (group > 0) {
                    for (; first > 0 && cellIds[first - 1] == group; first--) {}
                    for (; last < lastCellIndex - 1 && cellIds[last + 1] == group; last++) {}
                }
                String result = elementText(first);
                for (int next = first + 1; next <= last; next++) {
                    result = result + elementText(next);
                }
                return result;
            }

            /**
             * Maps each element to its plain text. No colour means an image or reference, a black
             * colour means a block start with no text, and no font means a positioning command. A
             * link returns only its visible part. Any exception yields "".
             */
            public String elementText(int index) {
                try {
                    if (cellColors[index] == null) {
                        return isPlainReference(index) ? StringTable.get(-29009) : StringTable.get(3361);
                    }
                    if (cellColors[index] == BrowserPanel.boxStartColor || cellColors[index] == BrowserPanel.highlightStartColor) {
                        return "";
                    }
                    if (fonts[index] == null) {
                        if (cellTexts[index] == null) {
                            return StringTable.get(-29003);
                        }
                        return StringTable.get(9001);
                    }
                    if (cellTexts[index] == null) {
                        return StringTable.get(562);
                    }
                    if (cellTexts[index].startsWith("\u657a")) {
                        return BrowserPanel.splitLink(cellTexts[index])[0];
                    }
                    return cellTexts[index];
                } catch (Exception e) {
                    return "";
                }
            }

            private final boolean isPlainReference(int index) {
                String name = cellTexts[index];
                return name != null && !name.startsWith(StringTable.get(-29991))
                        && (name.indexOf(StringTable.get(-29024)) < 0 && name.indexOf(StringTable.get(-29016)) < 0);
            }

            public String nextLinkText(int index) {
                index++;
                if (index < lastCellIndex) {
                    String next = cellTexts[index];
                    return next != null && next.length() > 0 && next.charAt(0) == '\u657a' ? next : null;
                }
                return null;
            }

            private final int addElement(String text, Font font, Color color, short groupId, int[] limit) {
                return addElement(text, font, color, groupId, BrowserPanel.this.currentOptionId, DocumentCanvas.this.combinedFlags(), limit);
            }

            /**
             * Adds one element under the canvas monitor and lays it out on the current line or a
             * new one. Returns the element index, or -1 when there is still no room after growing
             * or dropping lines. Long text may add further elements through the recursive call at
             * the end.
             */
            private final int addElement(String text, Font font, Color color, short groupId, short optionId, int kind, int[] limit) {
                int index;
                synchronized (DocumentCanvas.this.monitor) {
                    DocumentCanvas.this.wrapWidth = currentSection == null
                            ? DocumentCanvas.this.availableWidth - BrowserPanel.this.leftInset - BrowserPanel.this.rightInset
                            : getSpan(currentValue(currentSection));
                    if (DocumentCanvas.this.viewHeight <= 0) {
                        DocumentCanvas owner = DocumentCanvas.this;
                        owner.viewHeight = owner.getSize().height;
                    }
                    // One spare slot is always kept, because the layout writes to lastLineIndex + 1
                    // and lastCellIndex + 1. Example: with lineCapacity 3, only lines 0 and 1 are
                    // ever used before growth.
                    if (this.lastLineIndex >= this.lineCapacity - 1 || this.lastCellIndex >= this.cellCapacity - 1) {
                        if (BrowserPanel.this.unlimitedHistory) {
                            int lines = this.lineCapacity;
                            int elements = this.cellCapacity;
                            int newElements;
                            // Growth when lines run out, from a capacity of 3: lines become (3 +
                            // 10) * 3 / 2 = 19, and elements grow by the same 16. When elements
                            // run out instead, elements become 19 and lines become 13.
                            if (this.lastLineIndex >= this.lineCapacity - 1) {
                                lines = (lines + 10) * 3 / 2;
                                newElements = elements + (lines - this.lineCapacity);
                            } else {
                                newElements = (elements + 10) * 3 / 2;
                                lines += 10;
                            }
                            ensureCapacity(lines, newElements);
                        } else {
                            // Without unlimited history, the oldest third of the lines is dropped
                            // instead of growing the arrays.
                            removeRowsBefore(this.lastLineIndex / 3);
                        }
                    }
                    // Checked again because removeRowsBefore may still leave the arrays full. In that
                    // case the element is rejected with index -1.
                    if (this.lastLineIndex < this.lineCapacity - 1 && this.lastCellIndex < this.cellCapacity - 1) {
                        if (text != null) {
                            // The caret marker is removed before the selection markers, so
                            // selection offsets are measured in text that no longer contains it.
                            if (text.contains(BrowserPanel.DELIMITER)) {
                                currentIndex = this.lastCellIndex;
                                currentOffset = text.indexOf(BrowserPanel.DELIMITER);
                                text = text.substring(0, currentOffset) + text.substring(currentOffset + BrowserPanel.DELIMITER.length());
                            }
                            if (text.contains(BrowserPanel.markerSpan)) {
                                anchorRow = this.lastCellIndex;
                                anchorColumn = text.indexOf(BrowserPanel.markerSpan);
                                text = text.substring(0, anchorColumn)
                                        + text.substring(anchorColumn + BrowserPanel.markerSpan.length());
                                // When a selection marker comes before the caret in the same
                                // element, removing it shifts the caret left by the marker's
                                // length of two chars.
                                if (currentIndex == anchorRow && anchorColumn <= currentOffset) {
                                    currentOffset -= BrowserPanel.markerSpan.length();
                                }
                            }
                            if (text.contains(BrowserPanel.markerEnd)) {
                                this.anchorIndex = this.lastCellIndex;
                                closePos = text.indexOf(BrowserPanel.markerEnd);
                                text = text.substring(0, closePos)
                                        + text.substring(closePos + BrowserPanel.markerEnd.length());
                                if (currentIndex == this.anchorIndex && closePos <= currentOffset) {
                                    currentOffset -= BrowserPanel.markerEnd.length();
                                }
                            }
                        }
                        index = this.lastCellIndex;
                        cellTexts[this.lastCellIndex] = text;
                        fonts[this.lastCellIndex] = font;
                        cellColors[this.lastCellIndex] = color;
                        cellIds[this.lastCellIndex] = groupId;
                        cellFlags[this.lastCellIndex] = optionId;
                        cellKinds[this.lastCellIndex] = (byte) kind;
                        // The stored font stays null, because null is what marks positioning
                        // commands in elementText and below. Only the measurement uses the
                        // fallback font.
                        if (font == null) {
                            font = BrowserPanel.this.baseFont;
                        }
                        Object[] metricsInfo = BrowserPanel.cachedMetrics(font);
                        FontMetrics metrics = (FontMetrics) metricsInfo[0];
                        int height = (Integer) metricsInfo[1];
                        int descent = (Integer) metricsInfo[2];
                        int width = 0;
                        int forceBreak = 0;
                        // Elements are classified by identity (==) against the tag constants. Only
                        // those exact String instances act as tags, and an equal string built
                        // elsewhere is treated as plain text.
                        if (color == null) {
                            // No colour: either a section spec or a named image
                            if (text.startsWith(StringTable.get(-29991))) {
                                this.pendingSectionSpec = text;
                                forceBreak = 1;
                            } else {
                                ImageHolder found = BrowserPanel.this.app.loadImage(BrowserPanel.splitOnChar(text, '|', false)[0], DocumentCanvas.this);
                                if (found != null) {
                                    DocumentCanvas owner = DocumentCanvas.this;
                                    Dimension dimension = found.getDisplaySize(owner, owner.wrapWidth);
                                    height = dimension.height;
                                    width = dimension.width;
                                }
                                // An image takes its descent from the current line, not from the
                                // font.
                                descent = descents[this.lastLineIndex];
                                if (width < 0) {
                                    width = 0;
                                }
                            }
                        } else if (fonts[this.lastCellIndex] == null) {
                            // No font: a positioning command
                            if (text != null) {
                                height = 0;
                                descent = 0;
                                try {
                                    if (text.startsWith(StringTable.get(21376))) {
                                        // The numeric codes are grouped by thousands, and code %
                                        // 1000 is the amount. 9xxx moves the line's y position,
                                        // 8xxx copies the y of an earlier line, 6xxx adds to the
                                        // descent, 5xxx sets the right margin, and everything else
                                        // sets x.
                                        int code = Integer.parseInt(text.substring(1));
                                        if (code >= 9000) {
                                            // 9000: align with the lowest line so far, 9500+: move down, 9001-9499: move up
                                            int amount = code % 1000;
                                            if (amount == 0) {
                                                int maxY = 0;
                                                for (int line = this.lastLineIndex; line >= 0; line--) {
                                                    maxY = Math.max(cellMetrics[0][line], maxY);
                                                }
                                                cellMetrics[0][this.lastLineIndex] = maxY;
                                            } else if (amount >= 500) {
                                                cellMetrics[0][this.lastLineIndex] += amount - 500;
                                            } else {
                                                cellMetrics[0][this.lastLineIndex] -= amount;
                                            }
                                        } else if (code >= 8000) {
                                            // Same vertical position as an earlier line
                                            int amount = code % 1000;
                                            // 8000 + n copies the y of the line n lines back. n
                                            // must not exceed lastLineIndex, or the index goes
                                            // negative and the exception is swallowed below.
                                            cellMetrics[0][this.lastLineIndex] = cellMetrics[0][this.lastLineIndex - amount];
                                        } else if (code < 7000 && code >= 5000) {
                                            if (code >= 6000) {
                                                descents[this.lastLineIndex] += code % 1000;
                                            } else {
                                                rightIndent = code % 1000;
                                            }
                                        } else {
                                            // Absolute x position, or relative to the current one from 7000 on
                                            if (code >= 7000) {
                                                code = pendingX + code % 1000;
                                            }
                                            // x wraps modulo the usable width. Example: with
                                            // wrapWidth 300, pendingX 260 and code 7050, x = 310 %
                                            // 280 = 30. Because 30 is less than pendingX, the
                                            // element forces a new line.
                                            if (DocumentCanvas.this.wrapWidth > 100) {
                                                code %= DocumentCanvas.this.wrapWidth - 20;
                                            } else if (DocumentCanvas.this.wrapWidth > 0) {
                                                code %= DocumentCanvas.this.wrapWidth;
                                            }
                                            if (pendingX > code) {
                                                forceBreak = 1;
                                            }
                                            pendingX = code;
                                        }
                                    } else {
                                        // Percentage of the wrap width
                                        pendingX = Integer.parseInt(text) * DocumentCanvas.this.wrapWidth / 100;
                                        if (pendingX < 0) {
                                            pendingX = this.cellOffsets[this.lastCellIndex];
                                        }
                                    }
                                } catch (Exception ignored) {}
                            } else if (this.cellOffsets[this.lastCellIndex] <= pendingX) {
                                // A null-text positioning element is blanked when no x move is
                                // pending, so it does not force a line break below.
                                text = "";
                            }
                        } else if (text == BrowserPanel.minHeightStartTag) {
                            minHeightStart = this.lastLineIndex;
                            this.minHeightMark = -1;
                        } else if (color != BrowserPanel.highlightStartColor && color != BrowserPanel.boxStartColor) {
                            // The black colours open a nested block (blockDepth++), and the block
                            // end tags close one. The depth is recorded per line as flag bit 1 in
                            // cellMetrics[6].
                            if (text != BrowserPanel.highlightEndTag && text != BrowserPanel.boxEndTag) {
                                if (text == BrowserPanel.minHeightMarkTag) {
                                    this.minHeightMark = this.lastLineIndex;
                                } else if (text == BrowserPanel.minHeightEndTag) {
                                    // Push the marked lines down so the block is at least 15 pixels high
                                    if (minHeightStart >= 0 && this.minHeightMark >= minHeightStart) {
                                        int startY = cellMetrics[0][minHeightStart];
                                        int blockHeight = cellMetrics[0][this.lastLineIndex] - cellMetrics[5][this.lastLineIndex] - startY;
                                        if (blockHeight < 15) {
                                            for (int line = this.minHeightMark; line <= this.lastLineIndex; line++) {
                                                cellMetrics[0][line] += 15 - blockHeight;
                                            }
                                        }
                                    }
                                } else if (text == BrowserPanel.blockTag) {
                                    Block panel = DocumentCanvas.this.getBlock(BrowserPanel.colorToRgb(color));
                                    if (panel != null) {
                                        height = panel.getSize().height;
                                        width = panel.getSize().width;
                                    }
                                } else if (text == BrowserPanel.panelTag) {
                                    Markup shape = DocumentCanvas.this.getMarkup(BrowserPanel.colorToRgb(color));
                                    if (shape != null) {
                                        height = shape.getDimension().height;
                                        width = shape.getDimension().width;
                                    }
                                } else if (text == BrowserPanel.timerSegmentTag) {
                                    TimerText.Segment pixmap = DocumentCanvas.this.getSegment(BrowserPanel.colorToRgb(color));
                                    if (pixmap != null) {
                                        height = pixmap.getHeight();
                                        width = pixmap.getWidth();
                                    }
                                } else if (text == BrowserPanel.decorationTag) {
                                    // The element's colour carries the id that is used to look up
                                    // the embedded item. A missing item leaves the size at 0.
                                    ImageElement inlineItem = findDecoration(BrowserPanel.colorToRgb(color));
                                    if (inlineItem != null) {
                                        height = inlineItem.getHeight();
                                        width = inlineItem.getWidth();
                                    }
                                } else if (text == BrowserPanel.lineFlagOnTag) {
                                    setLineFlag(this.lastLineIndex, 2, true);
                                    lineFlag = true;
                                } else if (text == BrowserPanel.lineFlagOffTag) {
                                    setLineFlag(this.lastLineIndex, 2, false);
                                    lineFlag = false;
                                } else if (text == BrowserPanel.BUTTON_TAG) {
                                    int widgetId = BrowserPanel.colorToRgb(color);
                                    Widget widget = DocumentCanvas.this.getWidget(widgetId);
                                    // Unlike panels and shapes, widgets and media are not
                                    // null-checked here, so their id must already be registered.
                                    height = widget.getSize().height;
                                    width = widget.getSize().width;
                                    // The first widget added, while nothing has focus, receives
                                    // focus.
                                    if (BrowserPanel.this.focusedCellId == -1) {
                                        focusCell(widgetId);
                                    }
                                } else if (text == BrowserPanel.INPUT_TAG) {
                                    int mediaId = BrowserPanel.colorToRgb(color);
                                    Drawable media = DocumentCanvas.this.getDrawable(mediaId);
                                    height = media.getHeight();
                                    width = media.getWidth();
                                } else if (text == BrowserPanel.CHECKBOX_TAG) {
                                    height = 13;
                                    width = 18;
                                } else if (text != BrowserPanel.alignJustifyTag && text != BrowserPanel.alignLeftTag
                                        && text != BrowserPanel.alignRightTag && text != BrowserPanel.alignCenterTag) {
                                    if (text != BrowserPanel.sectionBreakTag && (text != BrowserPanel.sectionStartTag && text != BrowserPanel.sectionEndTag)) {
                                        if (text == BrowserPanel.resizeIcon) {
                                            // This tag sets how many flagged elements may still
                                            // share the line. The count is decremented in the
                                            // placement test below.
                                            limit[0] = BrowserPanel.colorToRgb(color);
                                        } else if (text != null && text.length() > 0) {
                                            if (text.charAt(0) == '\u657a') {
                                                width = metrics.stringWidth(BrowserPanel.splitLink(text)[0]);
                                            } else {
                                                width = metrics.stringWidth(text);
                                            }
                                        } else if (this.lastCellIndex == currentIndex && text != null) {
                                            width = 1;
                                        }
                                    } else {
                                        forceBreak = 1;
                                    }
                                } else {
                                    height = 0;
                                    width = 0;
                                    byte[] alignments = this.cellAlign;
                                    int line = this.lastLineIndex;
                                    // Alignment codes: 0 left, 1 right, 2 center, 3 justify.
                                    int alignment = text == BrowserPanel.alignJustifyTag ? 3
                                            : text == BrowserPanel.alignRightTag ? 1 : text == BrowserPanel.alignCenterTag ? 2 : 0;
                                    alignments[line] = (byte) alignment;
                                    align = (byte) alignment;
                                }
                            } else {
                                blockDepth--;
                            }
                        } else {
                            setLineFlag(this.lastLineIndex, 1, true);
                            blockDepth++;
                        }
                        // Null text or a forced break always starts a new line.
                        int wrap = text != null && forceBreak == 0 ? 0 : 1;
                        // The element stays on the line if it has no width, fits inside wrapWidth
                        // - rightIndent, or starts at or before the pending x. The limit counter
                        // is only decremented when the earlier tests fail, because of
                        // short-circuit evaluation.
                        if (wrap == 0 && (width <= 0 || this.cellOffsets[this.lastCellIndex] + width <= DocumentCanvas.this.wrapWidth - rightIndent
                                || this.cellOffsets[this.lastCellIndex] <= pendingX
                                || cellHasFlag(this.lastCellIndex, 2) && --limit[0] <= 0)) {
                            // Element stays on the current line
                            if (height > maxRowHeight) {
                                // A taller element pushes the line's baseline y down by the extra
                                // height.
                                cellMetrics[0][this.lastLineIndex] += height - maxRowHeight;
                                cellMetrics[5][this.lastLineIndex] = height;
                                maxRowHeight = height;
                                descents[this.lastLineIndex] = descent;
                            }
                            if (this.cellOffsets[this.lastCellIndex] < pendingX) {
                                this.cellOffsets[this.lastCellIndex] = pendingX;
                            }
                            this.cellOffsets[this.lastCellIndex + 1] = this.cellOffsets[this.lastCellIndex] + width;
                            cellMetrics[2][this.lastLineIndex] = this.cellOffsets[this.lastCellIndex + 1];
                            this.lastCellIndex++;
                        } else {
                            // Element starts a new line
                            maxRowHeight = height;
                            lineDescent = descent;
                            if (text == null) {
                                if (this.lastCellIndex > 0 && cellTexts[this.lastCellIndex - 1] != null) {
                                    maxRowHeight = 0;
                                    lineDescent = 0;
                                } else {
                                    int previousHeight = cellMetrics[5][this.lastLineIndex];
                                    if (height > previousHeight) {
                                        cellMetrics[0][this.lastLineIndex] += height - previousHeight;
                                        cellMetrics[5][this.lastLineIndex] = height;
                                    }
                                }
                            }
                            descents[this.lastLineIndex + 1] = lineDescent;
                            this.cellOffsets[this.lastCellIndex] = pendingX;
                            this.cellOffsets[this.lastCellIndex + 1] = pendingX + width;
                            // cellMetrics rows: 0 is y, 1 is the first element, 2 is the right
                            // edge, 3 is the attribute, 4 is the section value, 5 is the height
                            // and 6 holds the flags. The next line starts below this one by
                            // maxRowHeight.
                            cellMetrics[0][this.lastLineIndex + 1] = cellMetrics[0][this.lastLineIndex] + maxRowHeight;
                            cellMetrics[5][this.lastLineIndex + 1] = maxRowHeight;
                            cellMetrics[1][this.lastLineIndex + 1] = this.lastCellIndex;
                            cellMetrics[6][this.lastLineIndex + 1] = (blockDepth > 0 ? 1 : 0) + (lineFlag ? 2 : 0);
                            cellMetrics[2][this.lastLineIndex + 1] = this.cellOffsets[this.lastCellIndex + 1];
                            cellMetrics[3][this.lastLineIndex] = BrowserPanel.this.lineAttribute;
                            cellMetrics[3][this.lastLineIndex + 1] = 0;
                            cellMetrics[4][this.lastLineIndex] = currentValue(currentSection);
                            if (align == 3) {
                                // The last line of a justified paragraph is not justified
                                this.cellAlign[this.lastLineIndex] = text == null ? (byte) 0 : (byte) 3;
                                this.cellAlign[this.lastLineIndex + 1] = 0;
                            } else {
                                this.cellAlign[this.lastLineIndex + 1] = align;
                            }
                            if (wrap != 0 || cellHasFlag(this.lastCellIndex, 2) && limit[0] <= 0) {
                                BrowserPanel.this.lineItemCounter = 0;
                            }
                            this.lastCellIndex++;
                            this.lastLineIndex++;
                        }
                        // Section handling runs after placement, so the section starts on the line
                        // the element opened.
                        if (text == BrowserPanel.sectionBreakTag) {
                            commitRow(currentSection);
                        } else if (text == BrowserPanel.sectionStartTag) {
                            layoutSection(currentSection, BrowserPanel.colorToRgb(color));
                        } else if (text == BrowserPanel.sectionEndTag) {
                            layoutSection(currentSection, 0);
                            currentSection = null;
                        } else if (this.pendingSectionSpec != null) {
                            currentSection = parseRowSpec(this.pendingSectionSpec, this.lastLineIndex);
                            layoutSection(currentSection, 0);
                            this.pendingSectionSpec = null;
                        }
                        if (!DocumentCanvas.this.frozen) {
                            // Split text that runs past the wrap width and add the rest as a new element
                            String rest = null;
                            // A coloured element that runs past wrapWidth is cut in proportion to
                            // the overflow. Example: 40 chars at offset 100 with width 300 and
                            // wrapWidth 200 give a cut of 40 * 200 / 400 = 20. A cut under 4 keeps
                            // the whole text.
                            if (width > 0 && (this.cellOffsets[this.lastCellIndex - 1] + width > DocumentCanvas.this.wrapWidth && color != null)) {
                                // This branch is only reached with width > 0, so this assignment
                                // never runs.
                                if (width <= 0) {
                                    width = 1;
                                }
                                if (text.length() > 0 && text.charAt(0) == '\u657a') {
                                    String[] parts = BrowserPanel.splitLink(text);
                                    int cut = parts[0].length() * DocumentCanvas.this.wrapWidth / (width + this.cellOffsets[this.lastCellIndex - 1]);
                                    if (cut < 4) {
                                        cut = parts[0].length();
                                    }
                                    // For link text, only the visible part is cut. Both halves
                                    // keep the link prefix and the link target.
                                    cellTexts[this.lastCellIndex - 1] = "\u657a" + BrowserPanel.linkPrefix(text.substring(1)) + parts[0].substring(0, cut) + '\u657a'
                                            + parts[1];
                                    rest = "\u657a" + BrowserPanel.linkPrefix(text.substring(1)) + parts[0].substring(cut) + '\u657a' + parts[1];
                                } else {
                                    int cut = text.length() * DocumentCanvas.this.wrapWidth / (width + this.cellOffsets[this.lastCellIndex - 1]);
                                    if (cut < 4) {
                                        cut = text.length();
                                    }
                                    cellTexts[this.lastCellIndex - 1] = text.substring(0, cut);
                                    rest = text.substring(cut);
                                }
                            }
                            if (rest != null && rest.length() > 0) {
                                addElement(rest, font, color, groupId, limit);
                            }
                        }
                    } else {
                        index = -1;
                    }
                }
                // Repaints after every addition unless the canvas is frozen or repainting is
                // suspended.
                if (!DocumentCanvas.this.frozen && !BrowserPanel.this.renderingMarkup) {
                    DocumentCanvas.this.repaint();
                }
                return index;
            }

            private final void removeItem(int id) {
                DocumentCanvas.this.items.remove(new Integer(id));
            }

            /**
             * A null section counts as 0.
             */
            private final int currentValue(Object[] section) {
                if (section == null) {
                    return 0;
                }
                return (Integer) section[getCurrentColumn(section)];
            }

            /**
             * Starts the next row of a section below the row before: that row's bottom is raised
             * to the top of the current line and kept as the new row's top.
             */
            private final void beginSection(Object[] section) {
                int top = cellMetrics[0][lastLineIndex] - cellMetrics[5][lastLineIndex];
                if (getRowBottom(section) < top) {
                    setRowBottom(section, top);
                }
                saveRowTop(section);
            }

            /**
             * Resets the line state to the section's top and then clamps the section's size to its
             * spec. A null section is ignored.
             */
            private final void layoutSection(Object[] section, int specId) {
                if (section == null) {
                    return;
                }
                setFirstLine(section, lastLineIndex);
                this.alignment = specId;
                beginSection(section);
                cellMetrics[0][lastLineIndex] = getRowTop(section);
                cellMetrics[5][lastLineIndex] = 0;
                descents[lastLineIndex] = 0;
                maxRowHeight = 0;
                setRowBottom(section, getRowTop(section));
                setCurrentColumn(section, 0);
                applySizeSpec(section, specId);
            }

            // Clamps the section's size to the spec's minimum and maximum, rounded to its step
            private final void applySizeSpec(Object[] section, int specId) {
                if (specId > 0) {
                    ColumnSpec spec = DocumentCanvas.this.getColumnSpec(specId);
                    if (spec != null) {
                        int step = spec.step;
                        int top = getRowTop(section);
                        int size = getRowBottom(section) - top;
                        int min = spec.minimum;
                        if (size < min) {
                            size = min;
                        }
                        if (step > 0) {
                            // Rounds the size up to minimum + k * step.
                            size += step - Math.max(0, size - min + step - 1) % step - 1;
                            for (; size > spec.maximum; size -= step) {}
                        } else if (size > spec.maximum) {
                            size = spec.maximum;
                        }
                        // Stepping down past the maximum can go below the minimum. The minimum
                        // wins.
                        if (size < min) {
                            size = min;
                        }
                        setRowBottom(section, top + size);
                    }
                }
            }
        }
    }
}
