package unnamed;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scrolling list of named lines: the room list of the login panel and the user lists of a
 * frame. Each item has a key (its text up to the first StringTable 562 part, see normalize), a
 * colour, a font and a marker: ChatApplet.plainLineMarker for a plain line, closedGroupMarker for the
 * closed head of a line group and openGroupMarker for an open one, continuationMarker for a line shown only
 * while its group is open. An item may carry a leading image, icons in numbered slots after its
 * text and an ImageElement (request); a flagged item is hidden. Clicks are sent to the listener as
 * ActionEvents whose command is a kind letter and the item key: kind 1 lists send 'c' on a click
 * and 'l' on a double click, kind 2 lists send 'r' on a double click. Enter goes to the applet's
 * action as a key press with this list as its target.
 */
public class DocumentContext extends Panel implements AdjustmentListener {

    private static final long serialVersionUID = 1L;

    // lines sent by the applet in this session (countSentLine); the server's reset sets it back to 0
    public static int activeCount = 0;

    public int fontSize = 12;
    public Color background = Color.white;
    public Color accent;
    public boolean repaintNeeded;
    public boolean wrapLines = true;
    public boolean batchUpdate;
    public Hashtable aliases;
    public final Component view;
    public final Items list = new Items();
    public final Editor editor = new Editor();
    public final Completer completer = new Completer();
    public final Selection selection = new Selection();
    public final MessageArea messageArea = new MessageArea();
    public final State state = new State();

    private final ChatApplet applet;
    private final ActionListener listener;
    private final int kind;
    private final Color highlight;
    private final boolean completing;
    private final boolean choosing;
    private final boolean framed;
    private CommandFrame owner;
    private boolean emphasized;
    private Dimension preferred = new Dimension(150, 80);
    private final Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);
    // visible rows: {item index, wrapped line index}, and the text of each row
    private Vector rows = new Vector();
    private Vector rowTexts = new Vector();
    private boolean rowsDirty;
    private int position;
    private int rowHeight = 14;

    public DocumentContext(ChatApplet applet, ActionListener listener, int kind, Color highlight,
            boolean completing, boolean choosing, boolean framed) {
        this.applet = applet;
        this.listener = listener;
        this.kind = kind;
        this.highlight = highlight == null ? Color.lightGray : highlight;
        this.completing = completing;
        this.choosing = choosing;
        this.framed = framed;
        setLayout(new StackedBorderLayout());
        view = new View();
        add(BorderLayout.CENTER, view);
        add(BorderLayout.EAST, scrollbar);
        scrollbar.addAdjustmentListener(this);
    }

    public DocumentContext(ChatApplet applet, ActionListener listener, int kind, Color highlight,
            boolean completing, boolean choosing, boolean framed, CommandFrame owner) {
        this(applet, listener, kind, highlight, completing, choosing, framed);
        this.owner = owner;
    }

    // ---- static helpers

    // Counts a line the applet sends.
    public static void countSentLine(ChatApplet applet) {
        activeCount++;
    }

    // The key of a line: its text up to the first StringTable 562 part.
    public static String normalize(String text) {
        // E.g. a text with StringTable 562 after "Alice" has the key "Alice".
        int i = text.indexOf(StringTable.get(562));
        return i < 0 ? text : text.substring(0, i);
    }

    /**
     * A colour like color that differs from the background by at least minDiff in average
     * brightness, moved away from it in steps of step per channel.
     */
    public static Color contrast(Color color, Color background, int minDiff, int step) {
        int bg = TextUtil.brightness(background) / 3;
        boolean lighter = bg < 128;
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        // E.g. colour 100 on a background average of 110, minDiff 40, step 20: lightened to 120,
        // 140, then 160 (50 apart).
        while (Math.abs((r + g + b) / 3 - bg) < minDiff) {
            int d = lighter ? step : -step;
            int nr = clamp(r + d);
            int ng = clamp(g + d);
            int nb = clamp(b + d);
            // Stops when clamping leaves the colour unchanged, as white cannot be lightened, else
            // the loop never ends.
            if (nr == r && ng == g && nb == b)
                break;
            r = nr;
            g = ng;
            b = nb;
        }
        return new Color(r, g, b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    // ---- items

    // One line of the list.
    public class Item {
        String key;
        String text;
        Color color;
        Font font;
        Object marker;
        ImageHolder image;
        Vector icons = new Vector();
        boolean hidden;
        ImageElement element;

        public String toString() {
            return key;
        }
    }

    // The items in order, by key, and the selected one.
    public class Items {
        public final Vector items = new Vector();
        public final Hashtable map = new Hashtable();
        int selected = -1;

        public void select(String key) {
            Item item = (Item) map.get(key);
            selected = item == null ? -1 : items.indexOf(item);
            changed();
        }

        public void selectIndex(int index) {
            // An index past the end clears the selection.
            selected = index < items.size() ? index : -1;
            changed();
            // Scrolls as little as needed to show the item's first row, e.g. position 10, 5
            // visible, row 17 gives position 13.
            Vector rows = rows();
            for (int r = 0; r < rows.size(); r++) {
                if (((int[]) rows.elementAt(r))[0] == selected) {
                    int visible = visibleRows();
                    if (r < position)
                        setPosition(r);
                    else if (r >= position + visible)
                        setPosition(r - visible + 1);
                    break;
                }
            }
        }

        Item get(int index) {
            return (Item) items.elementAt(index);
        }
    }

    // Edits the list from server nodes: a sync is started, names are inserted, and the names not
    // inserted since the start are dropped.
    public class Editor {
        private final Hashtable seen = new Hashtable();

        public void append(Vector names) {
            for (int i = 0; i < names.size(); i++)
                insert(false, names.elementAt(i).toString());
        }

        // Starts a new sync when restart is set; adds name (when given) if it is not listed.
        public void insert(boolean restart, String name) {
            // The sync is restarted before the name is recorded, so the first name of a new sync
            // counts as seen.
            if (restart)
                seen.clear();
            if (name != null) {
                seen.put(name, name);
                // A name already listed keeps its line as it is.
                if (!list.map.containsKey(name))
                    addLine(name);
            }
        }

        // Drops the items not inserted since the sync started.
        public void clear() {
            // Walks backwards so a removal does not shift the items still to be checked.
            for (int i = list.items.size() - 1; i >= 0; i--) {
                Item item = list.get(i);
                if (!seen.containsKey(item.key))
                    removeItem(i);
            }
            changed();
        }
    }

    public class Completer {
        // The first shown key that starts with the text (any case), or null.
        public String complete(String text) {
            // A list made without completing, or empty text, gives no completion.
            if (!completing || text.length() == 0)
                return null;
            String lower = text.toLowerCase();
            Vector rows = rows();
            for (int r = 0; r < rows.size(); r++) {
                int[] row = (int[]) rows.elementAt(r);
                // Only the first row of each item is matched, so hidden items and closed group
                // lines are never completed.
                if (row[1] != 0)
                    continue;
                String key = list.get(row[0]).key;
                if (key.toLowerCase().startsWith(lower))
                    return key;
            }
            return null;
        }
    }

    public class Selection {
        boolean choice;

        // True when the selected item was picked by the user in the list.
        public boolean hasChoice() {
            return choice && list.selected >= 0;
        }
    }

    public class MessageArea {
        String message;

        // Shows the text over the list; null removes it.
        public void setMessage(String text) {
            message = text;
            view.repaint();
        }
    }

    // The open line groups, by key.
    public class State {
        final Hashtable open = new Hashtable();

        public Hashtable snapshot() {
            // A copy, so the caller cannot change the open set.
            return (Hashtable) open.clone();
        }
    }

    public synchronized int addLabel(String text, Color color, Font font, Object marker) {
        String key = normalize(text);
        Item item = (Item) list.map.get(key);
        // A continuation line always gets a new item even when its key is listed; the map keeps
        // the first item of a key.
        if (item == null || marker == ChatApplet.continuationMarker) {
            item = new Item();
            item.key = key;
            list.items.addElement(item);
            if (!list.map.containsKey(key))
                list.map.put(key, item);
        }
        item.text = text;
        item.color = color;
        item.font = font;
        item.marker = marker;
        // An open head records its key as open; a closed head leaves the open set as it is.
        if (marker == ChatApplet.openGroupMarker)
            state.open.put(key, Boolean.TRUE);
        changed();
        return list.items.indexOf(item);
    }

    public synchronized String itemAt(int index) {
        return list.get(index).key;
    }

    public synchronized int itemCount() {
        return list.items.size();
    }

    public synchronized boolean matches(String key) {
        return list.map.containsKey(key);
    }

    // Removes the item with that key.
    public synchronized void removeKey(String key) {
        // An unknown key gives null, whose index is -1, so nothing is removed.
        int i = list.items.indexOf(list.map.get(key));
        if (i >= 0) {
            removeItem(i);
            changed();
        }
    }

    // Adds a plain line with the default colour and font.
    public synchronized void addLine(String text) {
        addLabel(text, null, null, ChatApplet.plainLineMarker);
    }

    private final void removeItem(int index) {
        Item item = list.get(index);
        list.items.removeElementAt(index);
        // When the removed item was the map's entry, the next item with the same key takes its
        // place, so the key stays findable.
        if (list.map.get(item.key) == item) {
            list.map.remove(item.key);
            for (int i = 0; i < list.items.size(); i++) {
                if (list.get(i).key.equals(item.key)) {
                    list.map.put(item.key, list.get(i));
                    break;
                }
            }
        }
        // The selection follows its item: an index above the removed one moves down by one.
        if (list.selected == index)
            list.selected = -1;
        else if (list.selected > index)
            list.selected--;
    }

    public synchronized void clear() {
        list.items.removeAllElements();
        list.map.clear();
        list.selected = -1;
        selection.choice = false;
        state.open.clear();
        changed();
    }

    // The leading image of an item.
    public synchronized void setImage(int index, ImageHolder image) {
        list.get(index).image = image;
        changed();
    }

    // Puts the icon into the slots first..last after the text (first null: the next free slot;
    // last null: only the first). A first below 0 (a user-list sync gives Integer.MIN_VALUE) adds
    // the icon in the next free slot unless the item shows one from the same source already.
    public synchronized void setIcon(int index, ImageHolder image, Integer first, Integer last) {
        Vector icons = list.get(index).icons;
        // With a negative first the icon is skipped when the item already shows one from the same
        // source.
        if (first != null && first.intValue() < 0) {
            for (int i = 0; i < icons.size(); i++) {
                ImageHolder icon = (ImageHolder) icons.elementAt(i);
                if (icon != null && icon.getSource().equals(image.getSource()))
                    return;
            }
            first = null;
        }
        // E.g. two icons and no first or last fill slot 2; first 1, last 3 fill slots 1 to 3; a
        // last below first fills nothing.
        int from = first == null ? icons.size() : first.intValue();
        int to = last == null ? from : last.intValue();
        for (int slot = from; slot <= to; slot++) {
            // Missing slots are filled with null; they are not drawn but still take 18 pixels in a
            // row.
            while (icons.size() <= slot)
                icons.addElement(null);
            icons.setElementAt(image, slot);
        }
        changed();
    }

    // A flagged item is hidden.
    public synchronized void setHidden(int index, boolean flag) {
        list.get(index).hidden = flag;
        changed();
    }

    public synchronized boolean isFiltered() {
        for (int i = 0; i < list.items.size(); i++)
            if (list.get(i).hidden)
                return true;
        return false;
    }

    // The keys of the items picked in the list: the names a line typed in the frame is addressed to.
    public synchronized String[] getItems() {
        return getValues();
    }

    // The keys of the shown items, for completing names.
    public synchronized String[] getCompletions() {
        Vector keys = new Vector();
        Vector rows = rows();
        for (int r = 0; r < rows.size(); r++) {
            int[] row = (int[]) rows.elementAt(r);
            if (row[1] == 0)
                keys.addElement(list.get(row[0]).key);
        }
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }

    // The key of the selected item, or none.
    public synchronized String[] getValues() {
        return list.selected < 0 ? new String[0] : new String[] { list.get(list.selected).key };
    }

    // Shows the picture with the item of the user the callback names; the id (the applet's
    // getActiveWindowId) does not pick the item.
    public void request(int id, ChannelCallback callback) {
        // The id is not used; the callback's name picks the item.
        request(callback.getName(), callback);
    }

    // Shows the element with the item whose key is the id's text.
    public synchronized void request(Object id, ImageElement element) {
        // The id is matched by its text; an unknown key drops the element.
        Item item = (Item) list.map.get(String.valueOf(id));
        if (item != null) {
            item.element = element;
            changed();
        }
    }

    // Selects the item of a completed key without counting it as the user's choice.
    public synchronized void applyCompletion(String key) {
        // The choice is cleared first, so hasChoice stays false after a completion.
        selection.choice = false;
        Item item = (Item) list.map.get(key);
        if (item != null)
            list.selectIndex(list.items.indexOf(item));
    }

    public void setOwner(CommandFrame owner) {
        this.owner = owner;
    }

    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
        changed();
    }

    public void setPreferredDimensions(int width, int height) {
        preferred = new Dimension(width, height);
        invalidate();
    }

    public Dimension getPreferredSize() {
        // A copy, so callers cannot change the stored size.
        return new Dimension(preferred);
    }

    public Dimension getMinimumSize() {
        return new Dimension(preferred);
    }

    // ---- scrolling

    public int getPosition() {
        return position;
    }

    public void setPosition(int row) {
        int count = rows().size();
        // The last page stays full, e.g. 20 rows with 5 visible allow positions 0 to 15.
        int max = Math.max(0, count - visibleRows());
        position = row < 0 ? 0 : row > max ? max : row;
        // The maximum is at least the visible count, so a short list fills the whole track.
        scrollbar.setValues(position, visibleRows(), 0, Math.max(count, visibleRows()));
        view.repaint();
    }

    // Back to the top of the list.
    public void reset() {
        setPosition(0);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        position = e.getValue();
        view.repaint();
    }

    private final int visibleRows() {
        int h = view.getSize().height;
        // At least one row, even before the view has a height.
        return Math.max(1, h / rowHeight);
    }

    // Marks the rows for a new layout and repaints, unless an update is under way.
    private final void changed() {
        rowsDirty = true;
        // During a batch update the rows are still marked, but the repaint is left to the caller.
        if (!batchUpdate)
            view.repaint();
    }

    public void repaint() {
        rowsDirty = true;
        super.repaint();
        // The panel's own repaint can come before the view is assigned.
        if (view != null)
            view.repaint();
    }

    // The visible rows, laid out again when the items changed.
    private final synchronized Vector rows() {
        if (rowsDirty)
            layoutRows();
        return rows;
    }

    private final Font itemFont(Item item) {
        return item.font != null ? item.font : BrowserPanel.makeFont(false, false, fontSize);
    }

    private final synchronized void layoutRows() {
        rowsDirty = false;
        Vector newRows = new Vector();
        Vector newTexts = new Vector();
        int width = view.getSize().width - 4;
        int height = 0;
        // Starts open, so continuation lines before any head are shown.
        boolean groupOpen = true;
        for (int i = 0; i < list.items.size(); i++) {
            Item item = list.get(i);
            if (item.marker == ChatApplet.closedGroupMarker || item.marker == ChatApplet.openGroupMarker)
                groupOpen = state.open.containsKey(item.key);
            else if (item.marker != ChatApplet.continuationMarker)
                groupOpen = true;
            // Hidden items and lines of a closed group get no rows but keep their item index.
            if (item.hidden || (item.marker == ChatApplet.continuationMarker && !groupOpen))
                continue;
            FontMetrics fm = view.getFontMetrics(itemFont(item));
            // All rows share one height: the tallest item font plus 2.
            height = Math.max(height, fm.getHeight() + 2);
            String text = item.text;
            int splitAt = text.indexOf(StringTable.get(562));
            String left = splitAt < 0 ? text : text.substring(0, splitAt);
            Vector lines = new Vector();
            // 18 pixels for the leading image column and 18 per icon slot, e.g. two icons give 54.
            int indent = 18 + 18 * item.icons.size();
            // Only the part before StringTable 562 wraps, and only when the row has more than 20
            // pixels beyond the indent.
            if (wrapLines && width > indent + 20 && fm.stringWidth(left) > width - indent) {
                // break at spaces where possible, else inside the word
                String rest = left;
                while (rest.length() > 0) {
                    int n = rest.length();
                    // n stays at least 1, so each line takes a character and the loop ends even
                    // when one character does not fit.
                    while (n > 1 && fm.stringWidth(rest.substring(0, n)) > width - indent)
                        n--;
                    // Breaks after the last space at or before n, e.g. "ab cd" with room for 4
                    // characters gives "ab " and "cd"; a space at 0 is ignored.
                    int space = rest.lastIndexOf(' ', n);
                    if (n < rest.length() && space > 0)
                        n = space + 1;
                    lines.addElement(rest.substring(0, n));
                    rest = rest.substring(n);
                }
            } else
                lines.addElement(left);
            for (int l = 0; l < lines.size(); l++) {
                newRows.addElement(new int[] { i, l });
                newTexts.addElement(lines.elementAt(l));
            }
        }
        rows = newRows;
        rowTexts = newTexts;
        // An empty list keeps the previous row height.
        if (height > 0)
            rowHeight = height;
        int max = Math.max(0, rows.size() - visibleRows());
        // Pulls the position back after the rows shrank.
        position = position > max ? max : position;
        scrollbar.setValues(position, visibleRows(), 0, Math.max(rows.size(), visibleRows()));
    }

    private final int rowAt(int y) {
        int r = position + y / rowHeight;
        return r < rows().size() ? r : -1;
    }

    private final void fire(char kindLetter, Item item, int modifiers) {
        if (listener != null)
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, kindLetter + item.key, modifiers));
        if (owner != null)
            owner.focusInput();
    }

    private final void clicked(MouseEvent e) {
        Item item;
        // The lock covers only the lookup and selection; the listener and the owner's focus run
        // after it is released.
        synchronized (this) {
            int r = rowAt(e.getY());
            if (r < 0)
                return;
            int index = ((int[]) rows.elementAt(r))[0];
            item = list.get(index);
            // Only a single click toggles a group, so a double click toggles it once.
            if (e.getClickCount() == 1 && (item.marker == ChatApplet.closedGroupMarker || item.marker == ChatApplet.openGroupMarker)) {
                // a click on a group head opens or closes the group
                if (state.open.remove(item.key) == null)
                    state.open.put(item.key, Boolean.TRUE);
                item.marker = state.open.containsKey(item.key) ? ChatApplet.openGroupMarker : ChatApplet.closedGroupMarker;
                changed();
            }
            // A click counts as the user's choice only in lists made with choosing.
            selection.choice = choosing;
            list.selectIndex(index);
        }
        if (kind == 1)
            fire(e.getClickCount() > 1 ? 'l' : 'c', item, e.getModifiers());
        else if (e.getClickCount() > 1)
            fire('r', item, e.getModifiers());
    }

    private final void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ENTER) {
            // Enter goes to the applet as an old-style key event carrying '\n'.
            applet.action(new Event(this, e.getWhen(), Event.KEY_PRESS, 0, 0, '\n', e.getModifiers()), null);
        } else if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
            Item item;
            synchronized (this) {
                Vector rows = rows();
                if (rows.size() == 0)
                    return;
                // With no shown selected row, r stays -1 and either key selects the first row.
                int r = -1;
                for (int i = 0; i < rows.size(); i++)
                    if (((int[]) rows.elementAt(i))[0] == list.selected)
                        r = i;
                r = code == KeyEvent.VK_UP ? Math.max(0, r - 1) : Math.min(rows.size() - 1, r + 1);
                selection.choice = choosing;
                list.selectIndex(((int[]) rows.elementAt(r))[0]);
                item = list.get(list.selected);
            }
            // Arrow keys fire only 'c', and only in kind 1 lists.
            if (kind == 1)
                fire('c', item, e.getModifiers());
        }
    }

    // The drawing surface of the list.
    class View extends Canvas {
        private static final long serialVersionUID = 1L;
        private Image buffer;

        View() {
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    requestFocus();
                    clicked(e);
                }
            });
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    DocumentContext.this.keyPressed(e);
                }
            });
        }

        public void setBounds(int x, int y, int width, int height) {
            boolean resized = width != getWidth() || height != getHeight();
            super.setBounds(x, y, width, height);
            // Only a size change forces a new layout, since wrapping depends on the width.
            if (resized)
                rowsDirty = true;
        }

        public void update(Graphics g) {
            // Paints without clearing first; the buffer covers the whole view.
            paint(g);
        }

        public void paint(Graphics screen) {
            Dimension d = getSize();
            if (d.width <= 0 || d.height <= 0)
                return;
            // A new buffer when the size changed or when repaintNeeded is set.
            if (buffer == null || buffer.getWidth(null) != d.width || buffer.getHeight(null) != d.height || repaintNeeded) {
                buffer = createImage(d.width, d.height);
                repaintNeeded = false;
            }
            // createImage gives null while the view is not displayable.
            if (buffer == null)
                return;
            // Holds the list's lock so items do not change mid-paint.
            synchronized (DocumentContext.this) {
                paintRows(buffer.getGraphics(), d);
            }
            screen.drawImage(buffer, 0, 0, this);
        }

        private final void paintRows(Graphics g, Dimension d) {
            Vector rows = rows();
            g.setColor(background);
            g.fillRect(0, 0, d.width, d.height);
            String own = applet == null ? null : applet.ownName;
            // Stops at the first row below the view.
            for (int r = position; r < rows.size() && (r - position) * rowHeight < d.height; r++) {
                int[] row = (int[]) rows.elementAt(r);
                Item item = list.get(row[0]);
                int y = (r - position) * rowHeight;
                if (row[0] == list.selected) {
                    g.setColor(highlight);
                    g.fillRect(0, y, d.width, rowHeight);
                    if (emphasized) {
                        g.setColor(getForeground());
                        g.drawRect(0, y, d.width - 1, rowHeight - 1);
                    }
                } else if (accent != null && own != null && item.key.equals(own)) {
                    g.setColor(accent);
                    g.fillRect(0, y, d.width, rowHeight);
                }
                Font font = itemFont(item);
                if (emphasized && row[0] == list.selected)
                    font = new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize());
                g.setFont(font);
                FontMetrics fm = g.getFontMetrics();
                int base = y + (rowHeight - fm.getHeight()) / 2 + fm.getAscent();
                int x = 2;
                // The triangle, leading image and icons are drawn only on an item's first row; its
                // other rows are indented the same.
                if (row[1] == 0) {
                    if (item.marker == ChatApplet.closedGroupMarker || item.marker == ChatApplet.openGroupMarker) {
                        // group head: a triangle, pointing down while the group is open
                        g.setColor(getForeground());
                        int cy = y + rowHeight / 2;
                        if (item.marker == ChatApplet.openGroupMarker)
                            g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
                        else
                            g.fillPolygon(new int[] { x + 2, x + 7, x + 2 }, new int[] { cy - 4, cy, cy + 4 }, 3);
                    }
                    if (item.image != null)
                        item.image.draw(g, x, y + 1, 16, rowHeight - 2, this);
                }
                x += 18;
                if (row[1] == 0) {
                    for (int i = 0; i < item.icons.size(); i++) {
                        ImageHolder icon = (ImageHolder) item.icons.elementAt(i);
                        if (icon != null)
                            icon.draw(g, x, y + 1, 16, rowHeight - 2, this);
                        x += 18;
                    }
                } else
                    x += 18 * item.icons.size();
                g.setColor(item.color != null ? item.color : getForeground());
                String text = (String) rowTexts.elementAt(r);
                g.drawString(text, x, base);
                if (row[1] == 0) {
                    int splitAt = item.text.indexOf(StringTable.get(562));
                    int end = x + fm.stringWidth(text) + 4;
                    if (splitAt >= 0) {
                        String right = item.text.substring(splitAt + StringTable.get(562).length());
                        // The part after StringTable 562 is right-aligned, 4 pixels from the edge.
                        end = d.width - fm.stringWidth(right) - 4;
                        g.drawString(right, end, base);
                    }
                    if (item.element != null)
                        item.element.drawRegion(g, Math.min(end, d.width - item.element.getWidth()), y,
                                item.element.getWidth(), item.element.getHeight(), this, new Hashtable());
                }
            }
            String message = messageArea.message;
            if (message != null) {
                g.setFont(BrowserPanel.makeFont(true, false, fontSize));
                FontMetrics fm = g.getFontMetrics();
                g.setColor(getForeground());
                g.drawString(message, Math.max(2, (d.width - fm.stringWidth(message)) / 2), d.height / 2);
            }
            if (framed) {
                g.setColor(Color.gray);
                g.drawRect(0, 0, d.width - 1, d.height - 1);
            }
            g.dispose();
        }
    }
}
