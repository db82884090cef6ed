package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Scrollable panel that hosts the document canvas and routes input to it.
 */
public class BrowserPanel extends Panel implements
        ComponentListener, AdjustmentListener, KeyListener,
        MouseListener, MouseMotionListener, DocumentEvents,
        PropertyChangeListener {

  private static final Object key = StringTable.get(-30681);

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
  private java.awt.Rectangle bounds = null;
  private java.awt.Rectangle clipBounds = null;
  private boolean dragging = false;
  private boolean focused = false;
  private String selectedText = null;
  private short mode2 = -1;
  public Color highlightColor = null;
  public int highlightIndex = 0;
  private String altText;
  private Color textColor2;
  private int pageWidth;
  private int offsetX;
  private int offsetY;
  public Color borderColor = null;
  private Color accentColor = new Color(28, 81, 128);
  private int caretPos = -1;
  private Color caretColor = null;

  private static Toolkit toolkit = Toolkit.getDefaultToolkit();

  public static int maxCacheSize = 20000;

  private ChatApplet app = null;
  private Frame frame = null;
  private ActionContext formHandler;

  public boolean cursorEnabled = false;
  private boolean autoScroll = false;
  private boolean active = true;
  public volatile boolean dirty = true;
  private int cursorPos = 0;
  private int cursorScale = 1;
  private int colorMode = 0;
  public String cursorName = null;
  private java.util.Vector currentHits;
  private int[] currentHitIndex;

  private String caption;
  private LayoutContainer dataSource;
  private int lineNumber;
  private int columnNumber;

  public long expireTime;
  public long fadeTime;
  private String pendingKey;

  int mouseX;
  int mouseY;
  int padLeft;
  int padRight;
  boolean hasSelection;

  private volatile boolean armed;
  private volatile boolean busy;
  private volatile boolean disposed;
  private boolean clickHit;
  private boolean altClick;

  private String encodingName;

  private boolean adjusting;

  public static final Font defaultFont
          = new Font(StringTable.get(18533),
          Font.PLAIN,
          1);

  private java.awt.Color background;

  public int fontHeight;
  public int bottomMargin;

  private static Hashtable colorCache2 = new Hashtable();

  private Vector history;

  private Background activeSegment;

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
      this.highlightIndex = 0;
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

      this.app.addEventListener(this);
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
    ChatApplet.RepaintBatcher.shared.schedule(canvas);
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
    hasSelection = true;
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
    this.hasSelection = false;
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
      InputField2 field = canvas.getInputField(caretPos);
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
    String[] lines = splitLines(text, maxWidth, fm);
    // When the text fits in maxLines, the lines from splitLines are returned unchanged.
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

}
