package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FontFactory extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener,
        MouseMotionListener, DocumentEvents, PropertyChangeListener {
    private static final Object key = StringTable.get(-30681);
    public DocumentModel2 dataModel = null;
    public DocumentCanvas canvas = null;
    private ImageHolder image = null;
    private FireEffect fireEffect;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int userBlockCount = 0;
    private ImageHolder imageHolder = null;
    private ImageHolder defaultResourceIcon = null;
    private String blockInitHtml = null;
    private String userInitHtml = null;
    private boolean buttonsInitialized = false;
    private Rectangle clientBounds = null;
    private Rectangle textBounds = null;
    private boolean hasPortedElements = false;
    private boolean frameVisible = false;
    private String bannerStatus = null;
    private short fontType = -1;
    public Color TEXT_COLOR = null;
    public int theme = 0;
    private String censorAd;
    private Color blinkColor2;
    private int cellWidth;
    private int userIconShade;
    private int chatIconShade;
    public Color LINK_COLOR = Color.white;
    private Color buttonFaceColor = new Color(49, 106, 197);
    private Color buttonFaceColorAlt = Color.white;
    private Color adminTextColor = new Color(28, 81, 128);
    private Color separatorColor = new Color(33, 161, 33);
    private Color emptyColor = new Color(210, 210, 210);
    private Color backgroundColor = new Color(255, 255, 255);
    private int focusedWidgetId = -1;
    public String ORANGE_STR = StringTable.get(12417);
    private int currentY = 0;
    private int lineAttribute = -1;
    // Element colour that opens a nested block
    private static final Color BLACK_COLOR = new Color(0, 0, 0);
    private static final String BLOCK_END_TAG = loadTag();
    private static final Color BLACK_COLOR_ALT = new Color(0, 0, 0);
    private static final String BLOCK_END_TAG_ALT = loadTag();
    private static final String ALIGN_LEFT_TAG = loadTag();
    private static final String ALIGN_CENTER_TAG = loadTag();
    private static final String ALIGN_RIGHT_TAG = loadTag();
    private static final String ALIGN_JUSTIFY_TAG = loadTag();
    private static final String ICON_TAG = loadTag();
    private static final String WIDGET_TAG = loadTag();
    private static final String PANEL_TAG = loadTag();
    public static final String MEDIA_TAG = loadTag();
    private static final String SHAPE_TAG = loadTag();
    private static final String PIXMAP_TAG = loadTag();
    private static final String INLINE_ITEM_TAG = loadTag();
    private static final String SECTION_END_TAG = loadTag();
    private static final String MIN_HEIGHT_START_TAG = loadTag();
    private static final String MIN_HEIGHT_MARK_TAG = loadTag();
    private static final String MIN_HEIGHT_END_TAG = loadTag();
    private static final String SECTION_START_TAG = loadTag();
    private static final String SECTION_BREAK_TAG = loadTag();
    private static final String LINE_FLAG_OFF_TAG = loadTag();
    private static final String LINE_FLAG_ON_TAG = loadTag();
    // Position markers embedded in element text; they are stripped when the element is added
    public static final String SELECTION_START_MARKER = new StringBuilder().append('\0').append('\ue100').toString();
    public static final String SELECTION_END_MARKER = new StringBuilder().append('\0').append('\ue199').toString();
    public static final String CARET_MARKER = new StringBuilder().append('\0').append('\ue150').toString();
    public static final String ITEM_LIMIT_TAG = loadTag();
    private ImageRegistry imageRegistry = null;
    private boolean unlimitedHistory = false;
    public Font fontObj = new Font(StringTable.get(18533), 0, 12);
    private List metaTable = new CopyOnWriteArrayList<>();
    private boolean pendingRefresh;
    private int lineItemCounter;
    public int leftInset;
    public int rightInset;
    private short currentAttribute;
    private boolean repaintSuspended;

    public class DocumentCanvas extends Container implements PageSurface, Paginated, Resizable {
        private LineLayout layout;
        private LineLayout bodyGrid;
        private Hashtable cache;
        private int wrapWidth = -1;
        private int availableWidth = -1;
        private int viewHeight = -1;
        private int bottomBound = -1;
        private int bufferHeight = -1;
        private int anchorLine = -1;
        private int canvasHeight = -1;
        private Image buffer = null;
        private Graphics2D bufferGraphics = null;
        private Hashtable imageCache = new Hashtable<>();
        private Hashtable columnsByKey = new Hashtable<>();
        private long[] dirtyMask = new long[1024];
        private volatile short dirtyState = 0;
        private volatile Set dirtyRows = new HashSet<>();
        private boolean frozen = false;
        private Object monitor = new Object();
        private Component focusTarget;
        private Component focusComponent;
        private Component clickTarget;
        private boolean dirty2;
        private String caption = null;
        private volatile int frameCount = 0;
        public boolean autoFit = true;
        long timestamp = 0L;
        private CanvasPeer peer;

        class LineLayout {
            private String sourceName = null;
            private int lineCapacity = 3;
            private int elementCapacity = 3;
            private int lineCount = 0;
            private int elementCount = 0;
            private byte currentAlignment = 0;
            private byte[] lineAlignments;
            private int[][] lineMetrics;
            private int[] cellOffsets;
            private int[] lineDescents;
            private short[] cellIds;
            private short[] cellFlags;
            private String[] cellTexts;
            private byte[] cellKinds;
            private int caretElement = -1;
            private int caretOffset = -1;
            private int selStartElement = -1;
            private int selStartOffset = -1;
            private int selEndElement = -1;
            private int selEndOffset = -1;
            private Object[] currentSection = null;
            private int sectionParam = 0;
            private String pendingSectionSpec = null;
            private Font[] fonts;
            private Color[] cellColors;
            public boolean lineFlag;
            private int minHeightStart;
            private int minHeightMark;
            private int blockDepth = 0;
            private int lineHeight = 0;
            private int lineDescent = 0;
            private int currentX = 0;
            private int rightMargin = 0;
            private StringBuffer textBuffer;
            private int appendedCount = 0;
            private double scale = 1.0;
            private String[] captions = new String[2];

            public String getText() {
                return textBuffer.toString();
            }

            /**
             * With append true, the text of elements not yet appended is added to the buffer, with
             * a separator before each section break or start. With append false, those elements
             * are skipped without adding their text.
             */
            public void flushText(boolean append) {
                if (append) {
                    while (appendedCount < elementCount) {
                        if (elementText(appendedCount) == FontFactory.SECTION_BREAK_TAG) {
                            textBuffer.append(StringTable.get(27624));
                        } else if (elementText(appendedCount) == FontFactory.SECTION_START_TAG) {
                            textBuffer.append(StringTable.get(-30560));
                        }
                        textBuffer.append(elementText(appendedCount));
                        appendedCount++;
                    }
                } else {
                    appendedCount = elementCount;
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
                    for (; last < elementCount - 1 && cellIds[last + 1] == group; last++) {}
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
                    if (cellColors[index] == FontFactory.BLACK_COLOR_ALT || cellColors[index] == FontFactory.BLACK_COLOR) {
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
                        return FontFactory.splitLink(cellTexts[index])[0];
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
                if (index < elementCount) {
                    String next = cellTexts[index];
                    return next != null && next.length() > 0 && next.charAt(0) == '\u657a' ? next : null;
                }
                return null;
            }

            private final int addElement(String text, Font font, Color color, short groupId, int[] limit) {
                return addElement(text, font, color, groupId, FontFactory.this.currentAttribute, DocumentCanvas.this.currentKind(), limit);
            }

            /**
             * Adds one element under the canvas monitor and lays it out on the current line or a
             * new one. Returns the element index, or -1 when there is still no room after growing
             * or dropping lines. Long text may add further elements through the recursive call at
             * the end.
             */
            private final int addElement(String text, Font font, Color color, short groupId, short attribute, int kind, int[] limit) {
                int index;
                synchronized (DocumentCanvas.this.monitor) {
                    DocumentCanvas.this.wrapWidth = currentSection == null
                            ? DocumentCanvas.this.availableWidth - FontFactory.this.leftInset - FontFactory.this.rightInset
                            : columnWidth(currentValue(currentSection));
                    if (DocumentCanvas.this.viewHeight <= 0) {
                        DocumentCanvas owner = DocumentCanvas.this;
                        owner.viewHeight = owner.getSize().height;
                    }
                    // One spare slot is always kept, because the layout writes to lineCount + 1
                    // and elementCount + 1. Example: with lineCapacity 3, only lines 0 and 1 are
                    // ever used before growth.
                    if (this.lineCount >= this.lineCapacity - 1 || this.elementCount >= this.elementCapacity - 1) {
                        if (FontFactory.this.unlimitedHistory) {
                            int lines = this.lineCapacity;
                            int elements = this.elementCapacity;
                            int newElements;
                            // Growth when lines run out, from a capacity of 3: lines become (3 +
                            // 10) * 3 / 2 = 19, and elements grow by the same 16. When elements
                            // run out instead, elements become 19 and lines become 13.
                            if (this.lineCount >= this.lineCapacity - 1) {
                                lines = (lines + 10) * 3 / 2;
                                newElements = elements + (lines - this.lineCapacity);
                            } else {
                                newElements = (elements + 10) * 3 / 2;
                                lines += 10;
                            }
                            resize(lines, newElements);
                        } else {
                            // Without unlimited history, the oldest third of the lines is dropped
                            // instead of growing the arrays.
                            dropLines(this.lineCount / 3);
                        }
                    }
                    // Checked again because dropLines may still leave the arrays full. In that
                    // case the element is rejected with index -1.
                    if (this.lineCount < this.lineCapacity - 1 && this.elementCount < this.elementCapacity - 1) {
                        if (text != null) {
                            // The caret marker is removed before the selection markers, so
                            // selection offsets are measured in text that no longer contains it.
                            if (text.contains(FontFactory.CARET_MARKER)) {
                                caretElement = this.elementCount;
                                caretOffset = text.indexOf(FontFactory.CARET_MARKER);
                                text = text.substring(0, caretOffset) + text.substring(caretOffset + FontFactory.CARET_MARKER.length());
                            }
                            if (text.contains(FontFactory.SELECTION_START_MARKER)) {
                                selStartElement = this.elementCount;
                                selStartOffset = text.indexOf(FontFactory.SELECTION_START_MARKER);
                                text = text.substring(0, selStartOffset)
                                        + text.substring(selStartOffset + FontFactory.SELECTION_START_MARKER.length());
                                // When a selection marker comes before the caret in the same
                                // element, removing it shifts the caret left by the marker's
                                // length of two chars.
                                if (caretElement == selStartElement && selStartOffset <= caretOffset) {
                                    caretOffset -= FontFactory.SELECTION_START_MARKER.length();
                                }
                            }
                            if (text.contains(FontFactory.SELECTION_END_MARKER)) {
                                this.selEndElement = this.elementCount;
                                selEndOffset = text.indexOf(FontFactory.SELECTION_END_MARKER);
                                text = text.substring(0, selEndOffset)
                                        + text.substring(selEndOffset + FontFactory.SELECTION_END_MARKER.length());
                                if (caretElement == this.selEndElement && selEndOffset <= caretOffset) {
                                    caretOffset -= FontFactory.SELECTION_END_MARKER.length();
                                }
                            }
                        }
                        index = this.elementCount;
                        cellTexts[this.elementCount] = text;
                        fonts[this.elementCount] = font;
                        cellColors[this.elementCount] = color;
                        cellIds[this.elementCount] = groupId;
                        cellFlags[this.elementCount] = attribute;
                        cellKinds[this.elementCount] = (byte) kind;
                        // The stored font stays null, because null is what marks positioning
                        // commands in elementText and below. Only the measurement uses the
                        // fallback font.
                        if (font == null) {
                            font = FontFactory.this.fontObj;
                        }
                        Object[] metricsInfo = FontFactory.metricsOf(font);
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
                                ImageHolder found = FontFactory.this.imageRegistry.find(FontFactory.split(text, '|', false)[0], (Component) DocumentCanvas.this);
                                if (found != null) {
                                    DocumentCanvas owner = DocumentCanvas.this;
                                    Dimension dimension = found.measure(owner, owner.wrapWidth);
                                    height = dimension.height;
                                    width = dimension.width;
                                }
                                // An image takes its descent from the current line, not from the
                                // font.
                                descent = lineDescents[this.lineCount];
                                if (width < 0) {
                                    width = 0;
                                }
                            }
                        } else if (fonts[this.elementCount] == null) {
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
                                                for (int line = this.lineCount; line >= 0; line--) {
                                                    maxY = Math.max(lineMetrics[0][line], maxY);
                                                }
                                                lineMetrics[0][this.lineCount] = maxY;
                                            } else if (amount >= 500) {
                                                lineMetrics[0][this.lineCount] += amount - 500;
                                            } else {
                                                lineMetrics[0][this.lineCount] -= amount;
                                            }
                                        } else if (code >= 8000) {
                                            // Same vertical position as an earlier line
                                            int amount = code % 1000;
                                            // 8000 + n copies the y of the line n lines back. n
                                            // must not exceed lineCount, or the index goes
                                            // negative and the exception is swallowed below.
                                            lineMetrics[0][this.lineCount] = lineMetrics[0][this.lineCount - amount];
                                        } else if (code < 7000 && code >= 5000) {
                                            if (code >= 6000) {
                                                lineDescents[this.lineCount] += code % 1000;
                                            } else {
                                                rightMargin = code % 1000;
                                            }
                                        } else {
                                            // Absolute x position, or relative to the current one from 7000 on
                                            if (code >= 7000) {
                                                code = currentX + code % 1000;
                                            }
                                            // x wraps modulo the usable width. Example: with
                                            // wrapWidth 300, currentX 260 and code 7050, x = 310 %
                                            // 280 = 30. Because 30 is less than currentX, the
                                            // element forces a new line.
                                            if (DocumentCanvas.this.wrapWidth > 100) {
                                                code %= DocumentCanvas.this.wrapWidth - 20;
                                            } else if (DocumentCanvas.this.wrapWidth > 0) {
                                                code %= DocumentCanvas.this.wrapWidth;
                                            }
                                            if (currentX > code) {
                                                forceBreak = 1;
                                            }
                                            currentX = code;
                                        }
                                    } else {
                                        // Percentage of the wrap width
                                        currentX = Integer.parseInt(text) * DocumentCanvas.this.wrapWidth / 100;
                                        if (currentX < 0) {
                                            currentX = this.cellOffsets[this.elementCount];
                                        }
                                    }
                                } catch (Exception ignored) {}
                            } else if (this.cellOffsets[this.elementCount] <= currentX) {
                                // A null-text positioning element is blanked when no x move is
                                // pending, so it does not force a line break below.
                                text = "";
                            }
                        } else if (text == FontFactory.MIN_HEIGHT_START_TAG) {
                            minHeightStart = this.lineCount;
                            this.minHeightMark = -1;
                        } else if (color != FontFactory.BLACK_COLOR && color != FontFactory.BLACK_COLOR_ALT) {
                            // The black colours open a nested block (blockDepth++), and the block
                            // end tags close one. The depth is recorded per line as flag bit 1 in
                            // lineMetrics[6].
                            if (text != FontFactory.BLOCK_END_TAG && text != FontFactory.BLOCK_END_TAG_ALT) {
                                if (text == FontFactory.MIN_HEIGHT_MARK_TAG) {
                                    this.minHeightMark = this.lineCount;
                                } else if (text == FontFactory.MIN_HEIGHT_END_TAG) {
                                    // Push the marked lines down so the block is at least 15 pixels high
                                    if (minHeightStart >= 0 && this.minHeightMark >= minHeightStart) {
                                        int startY = lineMetrics[0][minHeightStart];
                                        int blockHeight = lineMetrics[0][this.lineCount] - lineMetrics[5][this.lineCount] - startY;
                                        if (blockHeight < 15) {
                                            for (int line = this.minHeightMark; line <= this.lineCount; line++) {
                                                lineMetrics[0][line] += 15 - blockHeight;
                                            }
                                        }
                                    }
                                } else if (text == FontFactory.PANEL_TAG) {
                                    EmbeddedPanel panel = DocumentCanvas.this.getPanel(FontFactory.idOf(color));
                                    if (panel != null) {
                                        height = panel.getSize().height;
                                        width = panel.getSize().width;
                                    }
                                } else if (text == FontFactory.SHAPE_TAG) {
                                    ShapeItem shape = DocumentCanvas.this.getShape(FontFactory.idOf(color));
                                    if (shape != null) {
                                        height = shape.getDimension().height;
                                        width = shape.getDimension().width;
                                    }
                                } else if (text == FontFactory.PIXMAP_TAG) {
                                    PixmapSupport.Pixmap pixmap = DocumentCanvas.this.getPixmap(FontFactory.idOf(color));
                                    if (pixmap != null) {
                                        height = pixmap.getHeight();
                                        width = pixmap.getWidth();
                                    }
                                } else if (text == FontFactory.INLINE_ITEM_TAG) {
                                    // The element's colour carries the id that is used to look up
                                    // the embedded item. A missing item leaves the size at 0.
                                    InlineItem inlineItem = (InlineItem) FontFactory.this.metaTable.get(new Integer(FontFactory.idOf(color)));
                                    if (inlineItem != null) {
                                        height = inlineItem.getHeight();
                                        width = inlineItem.getWidth();
                                    }
                                } else if (text == FontFactory.LINE_FLAG_ON_TAG) {
                                    setLineFlag(this.lineCount, 2, true);
                                    lineFlag = true;
                                } else if (text == FontFactory.LINE_FLAG_OFF_TAG) {
                                    setLineFlag(this.lineCount, 2, false);
                                    lineFlag = false;
                                } else if (text == FontFactory.WIDGET_TAG) {
                                    int widgetId = FontFactory.idOf(color);
                                    Widget widget = DocumentCanvas.this.getWidget(widgetId);
                                    // Unlike panels and shapes, widgets and media are not
                                    // null-checked here, so their id must already be registered.
                                    height = widget.getSize().height;
                                    width = widget.getSize().width;
                                    // The first widget added, while nothing has focus, receives
                                    // focus.
                                    if (FontFactory.this.focusedWidgetId == -1) {
                                        focusWidget(widgetId);
                                    }
                                } else if (text == FontFactory.MEDIA_TAG) {
                                    int mediaId = FontFactory.idOf(color);
                                    MediaItem media = DocumentCanvas.this.getMedia(mediaId);
                                    height = media.getHeight();
                                    width = media.getWidth();
                                } else if (text == FontFactory.ICON_TAG) {
                                    height = 13;
                                    width = 18;
                                } else if (text != FontFactory.ALIGN_JUSTIFY_TAG && text != FontFactory.ALIGN_LEFT_TAG
                                        && text != FontFactory.ALIGN_CENTER_TAG && text != FontFactory.ALIGN_RIGHT_TAG) {
                                    if (text != FontFactory.SECTION_BREAK_TAG && (text != FontFactory.SECTION_START_TAG && text != FontFactory.SECTION_END_TAG)) {
                                        if (text == FontFactory.ITEM_LIMIT_TAG) {
                                            // This tag sets how many flagged elements may still
                                            // share the line. The count is decremented in the
                                            // placement test below.
                                            limit[0] = FontFactory.idOf(color);
                                        } else if (text != null && text.length() > 0) {
                                            if (text.charAt(0) == '\u657a') {
                                                width = metrics.stringWidth(FontFactory.splitLink(text)[0]);
                                            } else {
                                                width = metrics.stringWidth(text);
                                            }
                                        } else if (this.elementCount == caretElement && text != null) {
                                            width = 1;
                                        }
                                    } else {
                                        forceBreak = 1;
                                    }
                                } else {
                                    height = 0;
                                    width = 0;
                                    byte[] alignments = this.lineAlignments;
                                    int line = this.lineCount;
                                    // Alignment codes: 0 left, 1 center, 2 right, 3 justify.
                                    int alignment = text == FontFactory.ALIGN_JUSTIFY_TAG ? 3
                                            : text == FontFactory.ALIGN_CENTER_TAG ? 1 : text == FontFactory.ALIGN_RIGHT_TAG ? 2 : 0;
                                    alignments[line] = (byte) alignment;
                                    currentAlignment = (byte) alignment;
                                }
                            } else {
                                blockDepth--;
                            }
                        } else {
                            setLineFlag(this.lineCount, 1, true);
                            blockDepth++;
                        }
                        // Null text or a forced break always starts a new line.
                        int wrap = text != null && forceBreak == 0 ? 0 : 1;
                        // The element stays on the line if it has no width, fits inside wrapWidth
                        // - rightMargin, or starts at or before the pending x. The limit counter
                        // is only decremented when the earlier tests fail, because of
                        // short-circuit evaluation.
                        if (wrap == 0 && (width <= 0 || this.cellOffsets[this.elementCount] + width <= DocumentCanvas.this.wrapWidth - rightMargin
                                || this.cellOffsets[this.elementCount] <= currentX
                                || hasFlag(this.elementCount, 2) && --limit[0] <= 0)) {
                            // Element stays on the current line
                            if (height > lineHeight) {
                                // A taller element pushes the line's baseline y down by the extra
                                // height.
                                lineMetrics[0][this.lineCount] += height - lineHeight;
                                lineMetrics[5][this.lineCount] = height;
                                lineHeight = height;
                                lineDescents[this.lineCount] = descent;
                            }
                            if (this.cellOffsets[this.elementCount] < currentX) {
                                this.cellOffsets[this.elementCount] = currentX;
                            }
                            this.cellOffsets[this.elementCount + 1] = this.cellOffsets[this.elementCount] + width;
                            lineMetrics[2][this.lineCount] = this.cellOffsets[this.elementCount + 1];
                            this.elementCount++;
                        } else {
                            // Element starts a new line
                            lineHeight = height;
                            lineDescent = descent;
                            if (text == null) {
                                if (this.elementCount > 0 && cellTexts[this.elementCount - 1] != null) {
                                    lineHeight = 0;
                                    lineDescent = 0;
                                } else {
                                    int previousHeight = lineMetrics[5][this.lineCount];
                                    if (height > previousHeight) {
                                        lineMetrics[0][this.lineCount] += height - previousHeight;
                                        lineMetrics[5][this.lineCount] = height;
                                    }
                                }
                            }
                            lineDescents[this.lineCount + 1] = lineDescent;
                            this.cellOffsets[this.elementCount] = currentX;
                            this.cellOffsets[this.elementCount + 1] = currentX + width;
                            // lineMetrics rows: 0 is y, 1 is the first element, 2 is the right
                            // edge, 3 is the attribute, 4 is the section value, 5 is the height
                            // and 6 holds the flags. The next line starts below this one by
                            // lineHeight.
                            lineMetrics[0][this.lineCount + 1] = lineMetrics[0][this.lineCount] + lineHeight;
                            lineMetrics[5][this.lineCount + 1] = lineHeight;
                            lineMetrics[1][this.lineCount + 1] = this.elementCount;
                            lineMetrics[6][this.lineCount + 1] = (blockDepth > 0 ? 1 : 0) + (lineFlag ? 2 : 0);
                            lineMetrics[2][this.lineCount + 1] = this.cellOffsets[this.elementCount + 1];
                            lineMetrics[3][this.lineCount] = FontFactory.this.lineAttribute;
                            lineMetrics[3][this.lineCount + 1] = 0;
                            lineMetrics[4][this.lineCount] = currentValue(currentSection);
                            if (currentAlignment == 3) {
                                // The last line of a justified paragraph is not justified
                                this.lineAlignments[this.lineCount] = text == null ? (byte) 0 : (byte) 3;
                                this.lineAlignments[this.lineCount + 1] = 0;
                            } else {
                                this.lineAlignments[this.lineCount + 1] = currentAlignment;
                            }
                            if (wrap != 0 || hasFlag(this.elementCount, 2) && limit[0] <= 0) {
                                FontFactory.this.lineItemCounter = 0;
                            }
                            this.elementCount++;
                            this.lineCount++;
                        }
                        // Section handling runs after placement, so the section starts on the line
                        // the element opened.
                        if (text == FontFactory.SECTION_BREAK_TAG) {
                            nextCell(currentSection);
                        } else if (text == FontFactory.SECTION_START_TAG) {
                            layoutSection(currentSection, FontFactory.idOf(color));
                        } else if (text == FontFactory.SECTION_END_TAG) {
                            layoutSection(currentSection, 0);
                            currentSection = null;
                        } else if (this.pendingSectionSpec != null) {
                            currentSection = parseRowSpec(this.pendingSectionSpec, this.lineCount);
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
                            if (width > 0 && (this.cellOffsets[this.elementCount - 1] + width > DocumentCanvas.this.wrapWidth && color != null)) {
                                // This branch is only reached with width > 0, so this assignment
                                // never runs.
                                if (width <= 0) {
                                    width = 1;
                                }
                                if (text.length() > 0 && text.charAt(0) == '\u657a') {
                                    String[] parts = FontFactory.splitLink(text);
                                    int cut = parts[0].length() * DocumentCanvas.this.wrapWidth / (width + this.cellOffsets[this.elementCount - 1]);
                                    if (cut < 4) {
                                        cut = parts[0].length();
                                    }
                                    // For link text, only the visible part is cut. Both halves
                                    // keep the link prefix and the link target.
                                    cellTexts[this.elementCount - 1] = "\u657a" + FontFactory.linkPrefix(text.substring(1)) + parts[0].substring(0, cut) + '\u657a'
                                            + parts[1];
                                    rest = "\u657a" + FontFactory.linkPrefix(text.substring(1)) + parts[0].substring(cut) + '\u657a' + parts[1];
                                } else {
                                    int cut = text.length() * DocumentCanvas.this.wrapWidth / (width + this.cellOffsets[this.elementCount - 1]);
                                    if (cut < 4) {
                                        cut = text.length();
                                    }
                                    cellTexts[this.elementCount - 1] = text.substring(0, cut);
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
                if (!DocumentCanvas.this.frozen && !FontFactory.this.repaintSuspended) {
                    DocumentCanvas.this.repaint();
                }
                return index;
            }

            private final void removeCachedImage(int id) {
                DocumentCanvas.this.imageCache.remove(new Integer(id));
            }

            /**
             * A null section counts as 0.
             */
            private final int currentValue(Object[] section) {
                if (section == null) {
                    return 0;
                }
                return (Integer) section[getValueSlot(section)];
            }

            /**
             * Resets the line state to the section's top and then clamps the section's size to its
             * spec. A null section is ignored.
             */
            private final void layoutSection(Object[] section, int param) {
                if (section == null) {
                    return;
                }
                setFirstLine(section, lineCount);
                this.sectionParam = param;
                beginSection(section);
                setCurrentLine(section, lineCount);
                lineMetrics[0][lineCount] = getTop(section);
                lineMetrics[5][lineCount] = 0;
                lineDescents[lineCount] = 0;
                lineHeight = 0;
                setBottom(section, getTop(section));
                setColumn(section, 0);
                setLastLine(section, lineCount - 1);
                applySizeSpec(section, param);
            }

            // Clamps the section's size to the spec's minimum and maximum, rounded to its step
            private final void applySizeSpec(Object[] section, int specId) {
                if (specId > 0) {
                    ColumnSpec spec = DocumentCanvas.this.getColumnSpec(specId);
                    if (spec != null) {
                        int step = spec.step;
                        int top = getTop(section);
                        int size = getBottom(section) - top;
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
                        setBottom(section, top + size);
                    }
                }
            }
        }
    }
}
