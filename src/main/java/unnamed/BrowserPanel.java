package unnamed;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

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
                TransferInfo entry = canvas.entryAt(index);
                int percent = entry.getPercent();
                // A negative percent leaves the item's progress untouched, so only known progress
                // values are shown.
                if(percent >= 0)
                {
                    Integer position = canvas.indexOfKey(entry.getKey());
                    if(position != null)
                    {
                        ProgressItem item = canvas.itemAt(position.intValue());
                        if(item != null)
                        {
                            // The percent is scaled to a fraction, e.g. 45 becomes 0.45F; when the
                            // entry's owner is not active, -1.0F is stored instead.
                            item.progress = canvas.isActive(entry.getOwner()) ? percent / 100.0F : -1.0F;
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
    public Color resolveBackground()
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

}
