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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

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
    private String baseUrl = null, caption3 = null;

    private boolean dirty2 = false;
    private Rectangle bounds = null, clipBounds = null;
    private String selectedText = null;
    private short mode2 = -1;
    public Color highlightColor = null;

    private String altText;
    private Color textColor2;
    private int pageWidth, offsetX, offsetY;
    private Color backgroundColor3 = new Color(192, 192, 192), defaultColor = backgroundColor3, backgroundColor2;

    public Color borderColor = null, textColor = Color.white;
    private Color selectionColor = new Color(49, 106, 197);
    private Color accentColor = new Color(28, 81, 128);
    private Color successColor = new Color(33, 161, 33);
    private Color disabledColor = new Color(210, 210, 210);
    private Color lightColor = new Color(255, 255, 255);
    private int caretPos = -1;
    public String captionLeft = StringTable.lookup(12413);
    public String captionTitle = StringTable.lookup(12415);
    public String blankUrl = StringTable.lookup(12417);

    private int indent = 0;

    private Color caretColor = null;
    private int lastRow = -1;

    private int zoom = 1;

    private static final String BUTTON_TAG = makeTag(), listIcon = makeTag();
    private ChatApplet app = null;
    private ActionListener actionListener2;
    private ActionEvent firstEvent, closeEvent;
    private boolean autoScroll = false;
    private boolean enabledFlag = false;
    private Vector currentHits;
    private boolean disabled;
    private boolean autoWrap = false;
    private boolean antialias = true;
    int mouseX, mouseY;
    private volatile boolean armed;
    public int fontHeight;
    public int bottomMargin;


    public class DocumentCanvas extends Container implements PageSurface, Paginated, Resizable {
        private LineLayout layout, bodyGrid;
        private Hashtable cache;
        private int currentRow = -1, availableWidth = -1, lastLine = -1, bottomBound = -1, bufferHeight = -1, anchorLine = -1, canvasHeight = -1;
        private Image buffer = null;
        private Graphics2D bufferGraphics = null;
        private Hashtable imageCache = new Hashtable(), columnsByKey = new Hashtable();
        private volatile Set dirtyRows = new HashSet();
        private boolean frozen = false;
        private Object monitor = new Object();
        private Component focusComponent, clickTarget;
        private boolean invalidated;
        private String caption = null;
        private volatile int frameCount = 0;
        private volatile boolean active = false, busy = false, closing = false;
        private ActionListener clickListener = new SelectionListener();
        public boolean autoFit = true;
        long lastTime = 0;




        class LineLayout {
            private String label = null;
            private int headerRowCount = 3;
            private int rowMargin = 3;
            private int gap = 0;
            private int col = 0;
            private byte align = 0;
            private byte[] cellAlign;
            // per line: [0] bottom y, [1] first cell, [4] row entry, [5] height
            private int[][] cellMetrics;
            private int[] cellOffsets, ascents;
            private short[] cellIds, cellFlags;
            private String[] cellTexts;
            private byte[] cellKinds;
            private int anchorRow = -1, anchorColumn = -1, anchorIndex = -1;
            private Object[] pending = null;
            private int alignment = 0;
            private String rowCaption = null;
            private Font[] fonts;
            private Color[] cellColors;
            private Hashtable attributeMap = new Hashtable(), colorCache = new Hashtable(), rowImageCache = new Hashtable();
            private LayoutEngine dataProvider;
            public boolean dirty;
            private int rowIndent, leftPad = 0;
            private int maxRowHeight = 0, indent2 = 0;
            private int rowOffsetX = 0, maxOffset = 0;
            private Vector entries = new Vector(10);
            private int scrollOffset = 0;
            private StringBuffer textBuffer;
            private int flushed = 0, textOffset = 0;
            private double scale = 1, animationProgress = 0;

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
                String[] str2 = ChatApplet.splitFields(str, '|');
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

                    String[] str3 = ChatApplet.splitFields(str2[s + 1], ',');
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
                                String[] tmp = ChatApplet.splitFields(st.substring(StringTable.lookup(-29054).length()), ';');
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
                int width, previousTotalWidth, total = width = availableWidth - fontHeight - bottomMargin, count = 1;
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
                adjustRow(os, alignment);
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
                    rowImageCache = new Hashtable();
                    dataProvider = new LayoutEngine(app);

                    for (int j = 0; j <= col - startCol; j++) {
                        if (cellTexts[j] == BUTTON_TAG || cellTexts[j] == listIcon) {
                            forgetCache(BrowserPanel.colorToRgb(cellColors[j]));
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
                rowIndent = -1;
                rowOffsetX = maxOffset = 0;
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
                            layoutSegment(cellTexts[col2], fonts[col2], cellColors[col2], cellIds[col2], cellFlags[col2], cellKinds[col2], ints);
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
                if (textBuffer.length() > 50000 * 3) {
                    String oldScript = textBuffer.toString();
                    textBuffer = new StringBuffer(50000 * 3);
                    textBuffer.append(StringTable.lookup(-29462));
                    textBuffer.append(oldScript.substring(oldScript.length() / 3 + 1));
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
                                        hotspotLabel = "" + hotspotLabel;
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





                    if (dirty2 && (clipBounds != null && clipBounds.contains(x, y))) {
                        app.openUrl(selectedText, StringTable.lookup(-29469), getParentFrame());
                        app.sendCommand(StringTable.lookup(20013) + ChatApplet.separator + selectedText);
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


        }

    }
}
