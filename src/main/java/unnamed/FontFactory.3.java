package unnamed;

import java.awt.AWTEvent;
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
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class FontFactory extends Panel
        implements ComponentListener, AdjustmentListener, KeyListener,
        MouseListener, MouseMotionListener, ImageListener,
        PropertyChangeListener
{
    private static final Object RESOURCE_KEY = StringTable.get(-30681);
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
    public int highlightIndex = 0;

    private String altText;
    private Color textColor2;

    private int offsetX;
    private int offsetY;
    private Color backgroundColor3 = new Color(192, 192, 192);
    private Color backgroundColor2;
    public Color borderColor = null;
    private Color selectionColor = new Color(49, 106, 197);
    private Color selectionColor2 = Color.white;
    private Color successColor = new Color(33, 161, 33);
    private Color disabledColor = new Color(210, 210, 210);
    public String captionLeft = StringTable.get(12413);
    public String captionTitle = StringTable.get(12415);
    public String blankUrl = StringTable.get(12417);

    public int cacheLimit = 20000;

    private static final Color blackColor = new Color(0, 0, 0);

    private static final String TEXT_TAG = makeTag();
    private static final String BUTTON_TAG = makeTag();

    public static final String INPUT_TAG = makeTag();

    public static final String DELIMITER = new StringBuilder().append('\0').append('\ue150').toString();
    private ChatApplet app = null;

    private boolean locked = false;
    private boolean clipText = false;

    public volatile boolean dirty = true;

    private int colorMode = 0;
    public Font baseFont = new Font(StringTable.get(18533), 0, 12);

    private Vector currentHits;

    private int[] currentHitIndex;

    int mouseX;
    int mouseY;

    public boolean fading;
    private Color fadeColor;
    private boolean busy2;
    private String headerText;

    public class DocumentCanvas extends Container
            implements PageSurface, Paginated, Resizable
    {
        private LineLayout layout;
        private LineLayout bodyGrid;
        private Hashtable cache;
        private int currentRow = (-1);
        private int availableWidth = (-1);
        private int lastLine = (-1);
        private int bottomBound = (-1);
        private int bufferHeight = (-1);
        private int anchorLine = (-1);
        private int canvasHeight = (-1);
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
        private String caption = null;

        private volatile int frameCount = 0;
        private volatile boolean active = false;


        private volatile boolean closing = false;

        private ActionListener clickListener = new SelectionListener();

        // time in milliseconds until which repainting is held back, 0 when not held
        long holdUntil = 0L;
        private RepaintTask repaintTask;

        private final void paintLayer(Graphics g, ImageHolder image, int width, int height)
        {
            if (FontFactory.this.dirty2)
            {
                Rectangle clipBounds = new Rectangle(FontFactory.this.bounds);
                boolean selected = FontFactory.this.isSelected(FontFactory.this.mode2);
                int mode = 0;
                // Mode 1 paints the image with flag value 6, and every other mode uses 38.
                switch (FontFactory.this.mode)
                {
                    case 1:
                        mode = 6;
                        break;
                    default:
                        mode = 38;
                }
                // The unselected layer is drawn when the state is not selected, or while a drag
                // continues without focus. The selected layer is drawn under the mirror condition.
                // Both can be drawn in one pass during a transition.
                if ((!selected) || ((!FontFactory.this.focused) && (FontFactory.this.dragging)))
                {
                    // The return value of the paint call becomes the new drag flag, and the same
                    // holds for focus below. This is how the layer choice for the next pass is
                    // decided.
                    FontFactory.this.dragging = paintImageLayer(g, FontFactory.this.anchor, mode, width, height, clipBounds);
                    if ((FontFactory.this.altText != null) && (FontFactory.this.altText.length() > 0))
                    {
                        drawCenteredText(g, computeScale(FontFactory.this.anchor, width, height));
                    }
                }
                if ((selected) || ((!FontFactory.this.dragging) && (FontFactory.this.focused)))
                {
                    FontFactory.this.focused = paintImageLayer(g, FontFactory.this.anchorSelection, mode, width, height, clipBounds);
                    if ((FontFactory.this.altText != null) && (FontFactory.this.altText.length() > 0))
                    {
                        drawCenteredText(g, computeScale(FontFactory.this.anchorSelection, width, height));
                    }
                }
                FontFactory.this.clipBounds = clipBounds;
            }
            else
            {
                paintImageLayer(g, FontFactory.this.image, FontFactory.this.colorMode, width, height, null);
            }
            // While a fade step reports that more work remains, the canvas marks itself dirty and
            // repaints again, so the fade continues frame by frame.
            if ((FontFactory.this.fading) && (FontFactory.this.paintFade(g, width, height)))
            {
                FontFactory.this.dirty = true;
                FontFactory.this.canvas.repaint();
            }
            // Once fading has stopped, the busy overlay covers the whole surface with the fade
            // colour.
            if ((!FontFactory.this.fading) && (FontFactory.this.busy2))
            {
                g.setColor(FontFactory.this.fadeColor);
                g.fillRect(0, 0, width, height);
            }
        }

        public void setModel(ChatApplet applet, boolean locked, boolean clipText, int fontSize)
        {
            FontFactory.this.app = applet;
            FontFactory.this.locked = locked;
            FontFactory.this.clipText = clipText;
            FontFactory.this.baseFont = FontFactory.makeFont(0, 0, fontSize);
        }

        /**
         * Only undoes an acquireRef that is still marked open. A second release with no acquire in
         * between does nothing.
         */
        public synchronized void releaseRef()
        {
            if (closing)
            {
                closing = false;
                dirtyState -= 1;
            }
        }

        /**
         * Bumps the counter each time a reference is taken. If the short wraps past its maximum to
         * zero or below, it is restarted at 1, so the returned value is always positive.
         */
        public synchronized short acquireRef()
        {
            dirtyState += 1;
            if (dirtyState <= 0)
            {
                dirtyState = 1;
            }
            closing = true;
            return dirtyState;
        }

        // one bit per option id, 64 ids per mask word
        private final boolean isOptionSet(short id)
        {
            // The id is split into a word index (id >>> 6, masked to 0..1023 so it always falls
            // inside the 1024-word array) and a bit within that word (id & 63). For example, id
            // 130 maps to word 2, bit 2. A negative short is sign-extended, so its word index
            // still lands in range once masked.
            return (dirtyMask[((id >>> 6) & 0x3FF)] & (1L << (id & 0x3F))) != 0L;
        }

        private final void addEntry(int id, short linkedId, Hashtable attributes)
        {
            Annotation jw = new Annotation(id, linkedId, this, attributes);
            // The entry is stored under its Integer id. When it belongs to a group (count > 0), it
            // is also appended to a shared array stored under a string key built from a prefix and
            // the count. Integer keys and string keys share imageCache without colliding.
            imageCache.put(new Integer(id), jw);
            if (jw.count() > 0)
            {
                Annotation[] entries = getEntries(id);
                Annotation[] sublist;
                if (entries == null)
                {
                    sublist = new Annotation[]
                            {jw};
                }
                else
                {
                    // The group array is copied into a new array one element longer rather than
                    // grown in place, so any array handed out earlier by getEntries keeps its old
                    // contents.
                    sublist = new Annotation[entries.length + 1];
                    System.arraycopy(entries, 0, sublist, 0, entries.length);
                    sublist[(sublist.length - 1)] = jw;
                }
                // The group key depends only on count(), so every entry reporting the same count
                // ends up in the same array.
                imageCache.put(StringTable.get(18764) + jw.count(), sublist);
            }
        }

        /**
         * Returns null when the id is unknown, when the entry is in no group, or when the group
         * key holds something other than an Annotation array.
         */
        private final Annotation[] getEntries(int id)
        {
            Annotation jw = getAnnotation(id);
            if ((jw != null) && (jw.count() > 0))
            {
                Object sublist = imageCache.get(StringTable.get(18764) + jw.count());
                if ((sublist instanceof Annotation[]))
                {
                    return (Annotation[]) sublist;
                }
            }
            return null;
        }

        private final void addButton(int columnId, String text, int rows, Hashtable attributes, Color c)
        {
            InputField2 tu1 = new InputField2(columnId, text, rows, this, attributes, c);
            tu1.setActionListener(clickListener);
            imageCache.put(new Integer(columnId), tu1);
            CommandFrame.invokeOnComponent((Object) this);
        }

        private final void addLabel(int columnId, String labelText, Font font, Hashtable attrs)
        {
            Block br1 = Block.create(app, labelText);
            br1.setOwner(this);
            br1.prepare();
            br1.setFont(font);
            Dimension size = br1.preferredSize();
            // Each attribute is optional. A value that cannot be parsed is ignored and the label
            // keeps its default for that setting.
            if (StringTable.get(9091).equals(attrs.get(StringTable.get(7134))))
            {
                br1.setEnabled(false);
            }
            if ((StringTable.get(9091).equals(attrs.get(StringTable.get(-30974)))) || (StringTable.get(9638).equals(attrs.get(StringTable.get(-30974)))))
            {
                br1.setVisible(false);
            }
            if (StringTable.get(11598).equals(attrs.get(StringTable.get(-30966))))
            {
                br1.setEmphasis(true);
            }
            if (StringTable.get(11598).equals(attrs.get(StringTable.get(-30966))))
            {
                br1.setEmphasis(true);
            }
            String attr = (String) attrs.get(StringTable.get(-30955));
            if (attr != null)
            {
                try
                {
                    br1.setForeground(FontFactory.parseColor(attr));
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
                    br1.setBackgroundColor(FontFactory.parseColor(attr));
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
                    br1.setLabelText(attr);
                    br1.refresh();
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
                    br1.setStateColors(Background.parse(colors[0]), Background.parse(colors[1]), Background.parse(colors[2]));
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
                        br1.setStateColors(Block.HIGHLIGHT_LIGHT, Block.HIGHLIGHT_MID, Block.HIGHLIGHT_DARK);
                    }
                    else
                    {
                        String[] colors = ChatApplet.split(attr, '~');
                        br1.setPalette(Block.colorsOf(FontFactory.parseColor(colors[0]), FontFactory.parseColor(colors[1]), FontFactory.parseColor(colors[2])));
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
                    br1.setMarginX(Integer.parseInt(attr));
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
                    br1.setMarginY(Integer.parseInt(attr));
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
                br1.setPadded(false);
            }
            attr = (String) attrs.get(StringTable.get(-30881));
            // The tab index is applied only to a label that is still enabled. Setting it also
            // disables the label.
            if ((attr != null) && (br1.isEnabled()))
            {
                try
                {
                    int tabIndex = Integer.parseInt(attr.trim());
                    br1.setEnabled(false);
                    br1.setTabIndex(tabIndex);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            br1.setSize(size);
            br1.setCaption((String) attrs.get(StringTable.get(-30865)), false, false);
            attr = (String) attrs.get(StringTable.get(3601));
            if (attr != null)
            {
                try
                {
                    int cursorType = Integer.parseInt(attr);
                    // A negative cursor type clears the cursor. Otherwise it must be a valid
                    // predefined AWT cursor id, or the setting is skipped.
                    br1.setCursor(cursorType < 0 ? null : Cursor.getPredefinedCursor(cursorType));
                }
                catch (Exception localException10)
                {
                }
            }
            br1.setTooltip((String) attrs.get(StringTable.get(-30860)));
            imageCache.put(new Integer(columnId), br1);
            CommandFrame.invokeOnComponent((Object) this);
        }

        private final void addPanel(int columnId, Font font, Hashtable attributes)
        {
            Markup oy = new Markup(app, this);
            oy.setBaseFont(font);
            oy.applyAttributes(attributes);
            imageCache.put(new Integer(columnId), oy);
        }


        /**
         * The optional header comes first, followed by each cached line's text, button and input
         * sections, in the cache's enumeration order.
         */
        public String getText3()
        {
            StringBuffer sb = new StringBuffer();
            if (headerText != null)
            {
                sb.append(StringTable.get(-30978)).append(encodeSeparators(headerText));
            }
            Enumeration keys = cache.elements();
            while (keys.hasMoreElements())
            {
                LineLayout line = (LineLayout) keys.nextElement();
                line.appendTextTo(sb);
                line.appendButtonsTo(sb);
                line.appendInputsTo(sb);
            }
            return sb.toString();
        }

        final FontFactory getOuter()
        {
            return FontFactory.this;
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
                        return unionRect(r, currentHitIndex[i]);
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

        public void updateLayout()
        {
            layout.update();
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
                FontFactory.this.app.cancelTask(name);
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
                repaintTask = new RepaintTask(deadline, this, name);
                FontFactory.this.app.scheduleTask(repaintTask);
            }
        }

        class LineLayout
        {
            private String label = null;
            private int headerRowCount = 3;
            private int bottomMargin = 3;


            private int gap = 0;
            private int col = 0;

            public void clearArrays()
            {
                buffer = null;
                cellAlign = null;
                cellMetrics = null;
                cellOffsets = null;
                ascents = null;
                cellIds = null;
                cellFlags = null;
                cellTexts = null;
                cellKinds = null;
                fonts = null;
                cellColors = null;
            }

            private byte align = 0;
            private byte[] cellAlign;
            private int[][] cellMetrics;
            private int[] cellOffsets;
            private int[] ascents;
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
            private Object[] pending = null;

            private int alignment = 0;

            private String caption = null;

            private Font[] fonts;

            private Color[] cellColors;

            private Hashtable attributeMap = new Hashtable();

            private Hashtable colorCache = new Hashtable();
            private Hashtable linkMap = new Hashtable();

            private Hashtable imageCache = new Hashtable();
            private LayoutEngine dataProvider;
            public boolean dirty;

            public void setTitle(String s)
            {
                label = s;
            }

            public String getTitle2()
            {
                return label;
            }

            // forwards a mouse event to the input field under the pointer
            public void dispatchMouse(MouseEvent e)
            {
                int x = e.getX();
                // The y coordinate is moved into document space by adding the canvas view offset
                // before it is compared with the row metrics.
                int y = e.getY() + FontFactory.this.canvas.getViewMode();
                // Rows are scanned from the last one back to row 0. A row matches when y lies in
                // the half-open band (top - height, top], where metric row 0 holds the row's
                // bottom y and metric row 5 holds its height.
                for (int idx = gap; idx >= 0; idx--)
                {
                    int top = cellMetrics[0][idx];
                    int height = cellMetrics[5][idx];
                    if ((y <= top) && (y > top - height) && (idx <= gap))
                    {
                        int start = cellMetrics[1][idx];
                        // The last cell of a row is the cell before the next row's start, or col
                        // when this is the final row.
                        int end = idx < gap ? cellMetrics[1][(idx + 1)] - 1 : col;
                        int column = findCellIndex(idx, x, start, end);
                        if (column <= end)
                        {
                            // A cell with no colour is stepped past to the following cell, as long
                            // as that stays inside the row.
                            if ((cellColors[column] == null) && (column < end))
                            {
                                column++;
                            }
                            if (cellTexts[column] == FontFactory.BUTTON_TAG)
                            {
                                InputField2 tu1 = getInputByName(FontFactory.colorToRgb(cellColors[column]));
                                if (tu1 != null)
                                {
                                    int lineX = e.getX() - leftEdge(idx, column);
                                    // The coordinates are rebuilt relative to the input field's
                                    // own top-left corner before the event is forwarded, so the
                                    // field sees local positions.
                                    int lineY = e.getY() - cellMetrics[0][idx] + cellMetrics[5][idx] + scrollOffset;
                                    e = new MouseEvent(tu1, e.getID(), e.getWhen(), e.getModifiers(), lineX, lineY, e.getClickCount(), e.isPopupTrigger(), e.getButton());
                                    // 503 and 506 are the AWT ids for MOUSE_MOVED and
                                    // MOUSE_DRAGGED. These go to the motion handler and all other
                                    // ids go to the plain mouse handler.
                                    if ((e.getID() == 503) || (e.getID() == 506))
                                    {
                                        tu1.processMouseMotionEvent(e);
                                    }
                                    else
                                    {
                                        tu1.processMouseEvent(e);
                                    }
                                    tu1.repaint();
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
                    Annotation jw = getAnnotation(columnId);
                    if ((jw != null) && (!jw.isEnabled()))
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
                dirtyMask[((linkedId >>> 6) & 0x3FF)] ^= 1L << (linkedId & 0x3F);
                boolean dirty = isOptionSet(linkedId);
                Annotation jw = getAnnotation(columnId);
                if (jw != null)
                {
                    jw.setState(dirty);
                }
                // The property name combines a fixed prefix with columnId, so each column fires
                // its own named property. The old and new values are always opposite because the
                // bit was just flipped.
                changeSupport.firePropertyChange(StringTable.get(18906) + columnId, !dirty, dirty);
                // Only the outer, recursive call repaints. The inner clearing calls leave the
                // single repaint to it.
                if (recursive)
                {
                    canvas.repaint();
                }
            }

            private int indent = 0;
            private int baseline;
            private int leftPad = 0;

            private int maxRowHeight = 0;

            private int indent2 = 0;
            private int offsetX = 0;

            private int maxOffset = 0;

            private Vector entries = new Vector(10);
            private int scrollOffset = 0;

            /**
             * The arrays are sized before any slot is written. ensureCapacity enforces the minimum
             * of 3, so slots 0 through 2 written below always exist.
             */
            public LineLayout(int paramIndent, int row)
            {
                this.dataProvider = new LayoutEngine(app);
                ensureCapacity(paramIndent, row);
                buffer = new StringBuffer(cacheLimit);
                cellAlign[0] = 0;
                cellMetrics[0][0] = 2;
                cellMetrics[0][1] = 2;
                cellMetrics[0][2] = 2;

                cellMetrics[1][1] = (-1);
                cellOffsets[0] = 0;
                cellIds[0] = 0;
                cellFlags[0] = 0;
                ascents[0] = 0;
                maxRowHeight = 0;
                indent2 = 0;
                resetRows();
                indent = -1;
            }

            private final void resetRows()
            {
                entries.removeAllElements();
                // After a reset, exactly one entry remains: a zeroed starting row with no payload.
                entries.addElement(new Object[]
                        {new Integer(0), new Integer(0), new Integer(0), null});
                pending = null;
            }

            private StringBuffer buffer;
            private int flushed = 0;

            private int textOffset = 0;

            private double scale = 1.0D;

            private int animationOffset = 0;

            private double animationProgress = 0.0D;

            private int cachedRow = (-1);

            private short cachedTotal = (-1);

            private short[] cellRunning = new short[1000];

            private String[] headerTexts = new String[2];

            /**
             * Only text cells whose option bit is set are written out. Entries are separated by a
             * fixed string, and the separator is added whenever the buffer already holds anything,
             * including text from an earlier section.
             */
            public void appendTextTo(StringBuffer sb)
            {
                for (int i = 0; i < cellFlags.length; i++)
                {
                    // Cells are recognised by reference equality with the tag constants, so only
                    // the exact tag instances match; an equal but separate string does not.
                    if ((cellTexts[i] == TEXT_TAG) && (isOptionSet(cellFlags[i])))
                    {
                        if (sb.length() > 0)
                        {
                            sb.append(StringTable.get(18915));
                        }
                        sb.append(FontFactory.colorToRgb(cellColors[i]));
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
                        // Throws if a button cell has no matching input, because getInputByName's
                        // result is used without a null check.
                        sb.append(FontFactory.colorToRgb(color)).append(':').append(FontFactory.this.encodeSeparators(getInputByName(FontFactory.colorToRgb(color)).getText()));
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
                        Drawable md1 = getDrawableByName(FontFactory.colorToRgb(color));
                        // Throws when no drawable matches the cell or when its selected index is
                        // out of range.
                        sb.append(FontFactory.colorToRgb(color)).append(':').append(md1.items.elementAt(md1.selectedIndex));
                    }
                }
            }

            /**
             * Each requested size is raised to at least the current size, so the arrays only ever
             * grow and the old contents are copied into the new ones.
             */
            private final void ensureCapacity(int headerRows, int rows)
            {
                if (headerRows < headerRowCount)
                {
                    headerRows = headerRowCount;
                }
                if (rows < bottomMargin)
                {
                    rows = bottomMargin;
                }
                // The text buffer limit grows with the row count at 5 characters per row, capped
                // at 150000. For example, 1000 rows give 5000, while 40000 rows are capped at
                // 150000.
                cacheLimit = (rows * 5);
                if (cacheLimit > 150000)
                {
                    cacheLimit = 150000;
                }
                byte[] newAlignment = new byte[headerRows];
                // There are seven metric rows, each holding one value per header row. Indexes 0, 1
                // and 5 are read as bottom y, first cell and height.
                int[][] newMetrics = new int[7][headerRows];
                int[] newAscents = new int[headerRows];
                int[] newOffsets = new int[rows];
                short[] newIds = new short[rows];
                short[] newFlags = new short[rows];
                String[] newTexts = new String[rows];
                byte[] newKinds = new byte[rows];
                Font[] newFonts = new Font[rows];
                Color[] newColors = new Color[rows];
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
                if (ascents != null)
                {
                    System.arraycopy(ascents, 0, newAscents, 0, ascents.length);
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
                ascents = newAscents;
                cellOffsets = newOffsets;
                cellIds = newIds;
                cellFlags = newFlags;
                cellTexts = newTexts;
                cellKinds = newKinds;
                fonts = newFonts;
                cellColors = newColors;
                headerRowCount = headerRows;
                bottomMargin = rows;
            }
        }
    }

}
