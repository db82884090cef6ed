package unnamed;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowserPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, DocumentEvents, PropertyChangeListener {
    private static final Object key = StringTable.lookup(-30681);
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
    private String altText;
    private int pageWidth;
    private int offsetX;
    private int offsetY;
    private Color backgroundColor3 = new Color(192 , 192, 192);
    private Color defaultColor = backgroundColor3;
    private Color backgroundColor;
    private Color backgroundColor2;
    public Color textColor = Color.white;
    private Color selectionColor = new Color(49, 106, 197);
    private int caretPos = -1;
    public String captionTitle = StringTable.lookup(12415);
    private int zoom = 1;
    private static final Color blackColor = new Color(0,0,0);
    private static final String highlightEndMarker = loadIcon();
    private static final Color blackColorAlt = new Color(0,0,0);
    private static final String boxEndMarker = loadIcon();
    private static final String heartIcon = loadIcon();
    private static final String lineBreakIcon = loadIcon();
    private static final String lowIcon = loadIcon();
    private static final String midIcon = loadIcon();
    private static final String highIcon = loadIcon();
    private ChatApplet app = null;
    private ActionListener actionListener2;
    private ActionEvent firstEvent;
    private ActionEvent closeEvent;
    private List decorations = new CopyOnWriteArrayList();
    private Hashtable blockTable;
    private Vector blockList;
    private int[] endOffsets;
    private Background model;
    private boolean debugBounds = false;
    int mouseX;
    int mouseY;
    boolean hasSelection;
    public int cellPadding;
    private Hashtable bindings;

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
        private Component focusComponent;
        private boolean dirty2;
        private String caption = null;
        private volatile int frameCount = 0;
        private volatile boolean active = false;
        private volatile boolean busy = false;
        public volatile boolean dirty = false;
        private volatile boolean closing = false;
        public boolean autoFit = true;
        long lastTime = 0;

        class LineLayout {
            private String label = null;
            private int headerRowCount = 3;
            private int bottomMargin = 3;
            private int lastRow = 0;
            private int col = 0;
            private byte align = 0;
            private byte[] cellAlign;
            private int[][] cellMetrics;
            private int[] cellOffsets;
            private int[] ascents;
            private short[] cellIds;
            private short[] cellFlags;
            private String[] cellTexts;
            private byte[] cellKinds;
            private int currentIndex = -1;
            private int currentOffset = -1;
            private Object[] pending = null;
            private String caption = null;
            private Font[] fonts;
            private Color[] cellColors;
            private Hashtable attributeMap = new Hashtable();
            private Hashtable colorCache = new Hashtable();
            private Hashtable linkMap = new Hashtable();
            private Hashtable imageCache = new Hashtable();
            public boolean dirty;
            private int indent;
            private int leftOffset = 0;
            private int scrollOffset = 0;
            private double scale = 0.0;
            private String[] headerTexts = new String[2];

            /*
             * Picks a cell's colour from its marker text, falling back to the
             * given colour.
             */
            private final Color resolveCellColor(int index, Color color) {
                if (cellTexts[index] == lineBreakIcon)
                    color = textColor;
                else if (cellTexts[index] == heartIcon)
                    color = cellColors[index];
                return color;
            }

            private final void drawLabel(Graphics g, Color color, String text, int x, int y, boolean isLink, int w) {
                // Chooses black or white for the outline by brightness, with 384 as the threshold,
                // so the text keeps contrast with its fill colour.
                int col = TextUtil.brightness(color) >= 384 ? 0 : 255;
                g.setColor(col == 0 ? Color.black : Color.white);
                BrowserPanel.drawOutlinedText(g, text, x, y, zoom);
                if (isLink) {
                    // Links get two rules, two pixels apart, reaching one pixel past each end of
                    // the text.
                    g.drawLine(x - 1, y, x + w + 1, y);
                    g.drawLine(x - 1, y + 2, x + w + 1, y + 2);
                }
                g.setColor(color);
            }

            private final boolean isFlagSet(int index, int flag) {
                boolean value = (cellKinds[index] & flag) != 0;
                // Only flag 1 is passed through the panel's resolveFlag; other flags come straight
                // from the cell kind bits.
                if (flag == 1)
                    value = BrowserPanel.this.resolveFlag(value);
                return value;
            }

            private final void paintSeparators(int obj, int count, int index, int xo) {
                // The caret line is drawn only during the blink-on phase, but a repaint is
                // scheduled either way so the blink keeps cycling.
                if (InputField2.isBlinkOn()) {
                    int y1 = cellMetrics[0][obj] - count;
                    int x = cellOffsets[index] + xo;
                    bufferGraphics.drawLine(x, y1 - cellMetrics[5][obj], x, y1);
                }
                ChatApplet.shared.repaintScheduler.schedule(canvas);
            }

            private final void paintUnderline(int obj, int count, int index) {
                // A null cell text marks an input slot; it gets a three-tone sunken line whose
                // width is the row span less padding on both sides.
                if (cellTexts[index] == null) {
                    int y = cellMetrics[0][obj] - count - ascents[obj];
                    int baseOffset = cellMetrics[4][obj];
                    int x = rowX(baseOffset) - columnOffset(obj, index) + cellPadding - 1;
                    int w = getSpan(baseOffset) - cellPadding - cellPadding;
                    y -= markerSize(obj);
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

            private final void paintSegment(int xo, int yo, int rightEdge) {
                int rgb = BrowserPanel.colorToRgb(cellColors[rightEdge]);
                TimerText.Segment segment = DocumentCanvas.this.getSegment(rgb);
                if (null != segment) {
                    int x = cellX(rightEdge, xo);
                    int baseline = cellMetrics[0][xo] - yo - ascents[xo];
                    segment.draw(bufferGraphics, x, baseline);
                }
            }

            private final void paintBlock(int obj, int count, int index, int column, int xo) {
                int color = BrowserPanel.colorToRgb(cellColors[index]);
                Block block = DocumentCanvas.this.getBlock(color);
                if (block != null && block.isVisible()) {
                    int x = cellX(index, obj);
                    int baseline = cellMetrics[0][obj] - cellMetrics[5][obj] - count;
                    Dimension dim = block.getSize();
                    // Setting bit 28 keeps block tags distinct from box tags, which are index +
                    // 65536; both index the same endOffsets slot as the hotspot just added to
                    // blockList.
                    int x1 = color | 0x10000000;
                    Hotspot hotspot = new Hotspot(x + xo, baseline, dim.width, dim.height, index, column, false);
                    Cursor cursor = block.getCursor();
                    if (cursor != null)
                        hotspot.setCursorType(cursor.getType());
                    // The tag goes into endOffsets at the hotspot's index before the hotspot is
                    // appended, keeping the two in step.
                    endOffsets[blockList.size()] = x1;
                    blockList.addElement(hotspot);
                    boolean selected = BrowserPanel.this.isSelected(x1);
                    // Selection state is replayed as synthetic mouse events with a null event, so
                    // the block's hover and press look follow the panel's selection.
                    if (selected) {
                        block.mouseEntered(null);
                        if (hasSelection)
                            block.mousePressed(null);
                        else
                            block.mouseReleased(null);
                    } else
                        block.mouseExited(null);
                    // The block paints in its own coordinates; the translate is undone in finally
                    // so an exception in paint leaves the shared buffer graphics unshifted.
                    bufferGraphics.translate(x, baseline);
                    block.moveTo(x, baseline);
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
                if (text == lowIcon)
                    f = 0.25F;
                else if (text == midIcon)
                    f = 0.5F;
                else if (text == highIcon)
                    f = 0.75F;
                return applyAlpha(f);
            }

            private final float applyAlpha(float f) {
                ChatApplet.setAlpha(bufferGraphics, f);
                return f;
            }

            private final void drawDecoration(int areaX, int areaY, int row, int yo, int cell) {
                int rgb = BrowserPanel.colorToRgb(cellColors[cell]);
                ImageElement image = (ImageElement) decorations.get(new Integer(rgb));
                // Only decorations that are not yet loaded are drawn here; drawRegion returning
                // true means the decoration has finished.
                if (image != null && !image.isLoaded()) {
                    image.setVisible(true);
                    int x = cellX(cell, row);
                    int baseline = cellMetrics[0][row] - cellMetrics[5][row] - yo;
                    if (image.drawRegion(bufferGraphics, x, baseline, areaX, areaY, DocumentCanvas.this, outer().blockTable)) {
                        // This removes by a new Integer of the width rather than by the element,
                        // unlike updateDecorations.
                        decorations.remove(new Integer(image.getWidth()));
                        if (ChatApplet.verbose) {
                            ChatApplet.appendLog(StringTable.lookup(-32172) + image.getWidth());
                        }
                    }
                    // Another refresh is requested after every draw, so the decoration keeps
                    // animating.
                    app.scheduleRefresh(BrowserPanel.this, -1.0F);
                }
            }

            private final void paintBackground(Graphics g, Dimension size) {
                if (model != null)
                    model.draw(g, 0, 0, size.width, size.height, DocumentCanvas.this, focusComponent);
            }

            /**
             * Returns true while the holder's minimum display time, read as an int from a named
             * property, has not yet elapsed.
             */
            private final boolean isTimed(ImageHolder imageHolder, int key) {
                int minTime = imageHolder.getInt(StringTable.lookup(-29410));
                boolean timed = false;
                if (minTime > 0) {
                    long time = ChatApplet.timeNow();
                    // The cache key is the holder's hash code plus the key, so different pairs can
                    // share one entry.
                    Integer index = new Integer(imageHolder.hashCode() + key);
                    Long end = (Long) imageCache.get(index);
                    if (null == end) {
                        // The deadline is taken as nanoseconds, minTime multiplied by one million;
                        // it is created once per holder and key and stays cached after expiry.
                        end = new Long(time + 1000000L * minTime);
                        imageCache.put(index, end);
                        // A counter is registered with the deadline when it is first created.
                        app.counters.add(new Gutter(end.longValue(), canvas));
                    }
                    timed = time < end.longValue();
                }
                return timed;
            }

            /**
             * Resolves the primary image and the optional second image after '|', retrying each
             * under a suffixed name when useAlternate holds and the attribute map has this key.
             */
            private final ImageHolder[] resolveImages(String key, short moshKey, ImageHolder[] images) {
                String table[] = BrowserPanel.splitOnCharInto(key, '|', false, headerTexts);
                ImageHolder image = app.resolveImage(table[0], (Component) DocumentCanvas.this);
                ImageHolder image2 = table[1] == null ? null : app.resolveImage(table[1], (Component) DocumentCanvas.this);
                if (useAlternate(image)) {
                    Integer moshKey2 = new Integer(moshKey);
                    // The unsuffixed primary image is remembered under the key even when no
                    // suffixed retry follows.
                    colorCache.put(moshKey2, image);
                    if (attributeMap.containsKey(moshKey2)) {
                        table[0] = insertSuffix(table[0]);
                        image = app.resolveImage(table[0], (Component) DocumentCanvas.this);
                    }
                }
                if (image2 != null && (useAlternate(image2) && attributeMap.containsKey(new Integer(moshKey)))) {
                    table[1] = insertSuffix(table[1]);
                    image2 = table[1] == null ? null : app.resolveImage(table[1], (Component) DocumentCanvas.this);
                }
                images[0] = image;
                images[1] = image2;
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
                    image.setVisible(false);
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
                    if (!image.isReady()) {
                        // The refresh below is requested only if at least one unfinished
                        // decoration is active.
                        foundImage |= image.isActive();
                        // The decorations list is copy-on-write, so removing while iterating is
                        // allowed and does not disturb the loop.
                        if (image.drawRegion(g, Integer.MIN_VALUE, Integer.MIN_VALUE, row, index, canvas, blockTable)) {
                            decorations.remove(image);
                            if (ChatApplet.verbose)
                                ChatApplet.appendLog(StringTable.lookup(-32172) + image.getWidth());
                        }
                    }
                }
                if (foundImage) {
                    app.scheduleRefresh(BrowserPanel.this, -1.0F);
                }
            }

            private final int[] findVisibleRange() {
                int firstLine = lastRow;
                int lastLine = -1;
                // Walks rows from the last one upward and stops once a row's top lies more than
                // 1000 pixels above the scroll offset, so only rows near the viewport are
                // examined.
                for (int i = lastRow; i >= 0 && cellMetrics[0][i] >= scrollOffset - 1000; --i) {
                    // The first row met from the bottom whose top fits inside the visible height
                    // sets the end line, padded by five rows of slack.
                    if (lastLine < 0 && cellMetrics[0][i] <= scrollOffset + DocumentCanvas.this.lastLine)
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
                if (firstLine > lastRow)
                    firstLine = lastRow;
                if (lastLine > lastRow)
                    lastLine = lastRow;
                return new int[]{firstLine, lastLine};
            }

            private final void paintHighlight(String key, int obj, int count, int obj2, int xo) {
                // Only the first highlight end marker after the start cell counts; the loop breaks
                // whether or not it was painted.
                for (int index = obj2 + 1; index <= col; ++index) {
                    if (cellTexts[index] != BrowserPanel.highlightEndMarker)
                        continue;
                    // Flag 0x04 on the end cell suppresses painting the highlight while still
                    // ending the search.
                    if (!isFlagSet(index, 0x04)) {
                        int x = cellX(-1, obj);
                        int baseline = cellMetrics[0][obj] - cellMetrics[5][obj] - count;
                        int endLine = findLine(index);
                        int x2 = cellX(-1, endLine) + getSpan(rowLeft(endLine));
                        int baseline2 = cellMetrics[0][endLine] - count;
                        // The key is wrapped in the same delimiter on both sides before parsing
                        // into name=value pairs split on '|'.
                        Hashtable attrs = ChatApplet.parseAttributes(StringTable.lookup(6410) + key + StringTable.lookup(6410), '|', '=');
                        Color backgroundColor = TextUtil.parseColor((String) attrs.get(StringTable.lookup(-30915)));
                        if (StringTable.lookup(-29417).equals(attrs.get(StringTable.lookup(5169)))) {
                            bufferGraphics.setColor(backgroundColor);
                            bufferGraphics.fillRect(x - xo, baseline, x2 - x, baseline2 - baseline);
                            bufferGraphics.setColor(cellColors[index]);
                            bufferGraphics.drawRect(x - xo, baseline, x2 - x, baseline2 - baseline);
                        } else {
                            BrowserPanel.paintRoundedBox(bufferGraphics, backgroundColor, cellColors[index], x - xo, baseline, x2 - x, baseline2 - baseline);
                        }
                    }
                    break;
                }
            }

            private final Color paintBoxSpan(String key, int startLine, int obj, int col, int cols, int xo, Vector list, Color color) {
                boolean isOver;
                Color result = null;
                // Scans forward for the box-end marker that closes this box, counting nested
                // openers (cells coloured with the alternate black instance) so an inner box's end
                // marker is skipped.
                for (int index = col + 1, smallDepth = 0; index <= this.col; ++index) {
                    // Identity comparison on purpose: only this exact Color instance opens a
                    // nested box, even though blackColor has equal components.
                    if (cellColors[index] == blackColorAlt)
                        ++smallDepth;
                    else if (cellTexts[index] == boxEndMarker) {
                        if (smallDepth == 0) {
                            Hotspot hotspot;
                            Background background = Background.of(key);
                            // Each offset falls back from the first key to a second key and then
                            // to zero.
                            int indentThis = background.getIntOr(StringTable.lookup(-29431), background.getIntOr(StringTable.lookup(2653), 0));
                            int top = background.getIntOr(StringTable.lookup(-29424), background.getIntOr(StringTable.lookup(3326), 0));
                            int x = indentThis + cellX(-1, startLine);
                            int baseline = top + cellMetrics[0][startLine] - cellMetrics[5][startLine] - obj;
                            int endLine = findLine(index);
                            int x2 = indentThis + cellX(-1, endLine) + getSpan(rowLeft(endLine));
                            int baseline2 = top + cellMetrics[0][endLine] - obj;
                            int w = x2 - x;
                            int h = baseline2 - baseline;
                            // The hotspot may be sized independently of the drawn box; it defaults
                            // to the computed span.
                            int w2 = background.getIntOr(StringTable.lookup(2663), w);
                            int h2 = background.getIntOr(StringTable.lookup(2656), h);
                            hotspot = new Hotspot(x, baseline, w2, h2, col, cols, false);
                            hotspot.setTarget(background.getTarget());
                            hotspot.enabled = true;
                            hotspot.setCursorType(background.getCursorType());
                            if (background.hasTarget() || null != background.getTarget()) {
                                // Box hotspots are tagged with the end cell index plus 65536,
                                // which keeps them apart from block hotspots in paintBlock that
                                // are tagged with a colour ORed with 0x10000000.
                                endOffsets[blockList.size()] = index + 65536;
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
                int endLine = lastRow;
                // Steps up from the last row to the last one starting at or before the given cell
                // index; rows are assumed to start in ascending order and index 0 to qualify.
                while (rowOffset(endLine) > max)
                    --endLine;
                return endLine;
            }

            private final void paintInputItem(Graphics imageG, int objectNum, int x, int baseline, int col, Font font) {
                if (font != null) imageG.setFont(font);
                InputField2 inputField = DocumentCanvas.this.getInputField(objectNum);
                if (inputField != null) {
                    Dimension size = inputField.getSize();
                    imageG.translate(x, baseline - size.height);
                    // The previous clip is restored in finally so that the field's narrow clip
                    // never leaks into later painting.
                    Rectangle previousClip = imageG.getClipRect();
                    imageG.clipRect(0, 0, size.width, size.height);
                    try {
                        // The caret is drawn only while this canvas owns focus and this field is
                        // the one at caretPos.
                        inputField.paintField(imageG, DocumentCanvas.this.isFocusOwner() && objectNum == BrowserPanel.this.caretPos);
                    } finally {
                        imageG.setClip(previousClip);
                        imageG.translate(-x, -(baseline - size.height));
                    }
                    ChatApplet.shared.repaintScheduler.schedule(canvas);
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
                int offset = rowX(rowLeft(row));
                return (index < 0 ? 0 : cellOffsets[index]) + offset;
            }

            private final void highlightCell(int obj, int count) {
                if (bindings != null && bindings.size() > 0) {
                    // Rows whose id in metrics slot 3 is bound get a translucent yellow backdrop.
                    if (bindings.containsKey(new Integer(cellMetrics[3][count])))
                        fillBackdrop(bufferGraphics, count, obj, Color.yellow);
                }
            }

            private final int markerSize(int row) {
                // For example, a row 18 pixels high gives a marker of 6.
                return rowHeight(row) / 3;
            }

            private final int rowHeight(int row) {
                return cellMetrics[5][row];
            }

            private final int rowOffset(int row) {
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
            private final void setBit(int index, int mask, boolean set) {
                cellMetrics[6][index] = cellMetrics[6][index] & ~mask | (set ? mask : 0);
            }

            private final void fillBackdrop(Graphics g, int obj, int width, Color backgroundColor) {
                int h = rowHeight(obj);
                // An alpha of 96 gives a translucent fill; if that colour cannot be built, the
                // plain opaque colour is used instead.
                try {
                    g.setColor(new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), 96));
                } catch (Throwable t) {
                    g.setColor(backgroundColor);
                }
                // The fill is shifted up by the scroll position and one row height, so it covers
                // the row ending at its baseline.
                g.fillRect(0, cellMetrics[0][obj] - getScrollPosition() - h, width, h);
            }
        }
    }
}
