package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class BrowserPanel extends Panel
implements ComponentListener, AdjustmentListener, KeyListener,
 MouseListener, MouseMotionListener, DocumentEvents, PropertyChangeListener {
 private static final Object key =
  StringTable.get(-30681);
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
 private int pageWidth;
 private int offsetX;
 private int offsetY;
 private Color backgroundColor3 = new Color(192, 192, 192);
 private Color defaultColor = this.backgroundColor3;
 private Color backgroundColor;
 public Color borderColor = null;
   public Color textColor = Color.white;
   private Color selectionColor2 = Color.white;
   public String captionTitle = StringTable.get(12415);
 private Color caretColor = null;
 private int lastRow = -1;
 private int borderSides = 0;
 private int zoom = 1;
 private static Toolkit toolkit = Toolkit.getDefaultToolkit();
 private static final Color markerColor = new Color(0, 0, 0);
 private static final Color linkMarker = new Color(0, 0, 0);
 private static final String colorResetTag = nextString();
 private static final String tagHeader = nextString();
 private static final String extraTag = nextString();
 private static final String TEXT_TAG = nextString();
 private static final String BUTTON_TAG = nextString();
 private static final String listIcon = nextString();
   public static final String INPUT_TAG = nextString();
   private static final String fontIcon = nextString();
   private static final String propertyIcon = nextString();
 private static final String chartIcon = nextString();
 private static final String colorStepTag = nextString();
 private static final String lineBreakIcon = nextString();
 private static final String fillEndTag = nextString();
 private static final String lowIcon = nextString();
 private static final String midIcon = nextString();
 private static final String highIcon = nextString();
 private static final String keyOne = nextString();
 private static final String keyTwo = nextString();
   public static final String pageBreakIcon = nextString();
   public static final String resizeIcon = nextString();
 private Color blueColor = Color.blue;
 private ChatApplet app = null;
 private boolean autoScroll = false;
 private long animationStart;
 private boolean active = true;
 private int animationSteps = 40;
 private boolean enabledFlag = false;
 public volatile boolean dirty = true;
 private boolean headless;
 private volatile boolean active2 = true;
 private volatile TimeoutWatcher listener;
 private int cursorPos = 0;
 private int cursorScale = 1;
 private Hashtable currentImages;
 private Hashtable blockTable;
 private Vector currentHits;
 private Vector blockList;
 private Hashtable colorCache;
 private int currentHitIndex[];
 private int endOffsets[];
 private boolean dirtyFlag;
	private String caption;
	private LayoutContainer dataSource;
	private boolean debugBounds = false;
 private boolean debugCells = false;
 private boolean drawBackground;
 private int lineNumber;
 private int columnNumber;
 private String backgroundName;
 int mouseX;
 int mouseY;
 private volatile boolean pressed;
 private volatile boolean releasePending;
 private boolean skipScrollbarUpdate;
 public static final Font defaultFont = new Font(StringTable.get(18533), 0, 1);
 private Color edgeColor;
 private Vector history;
 private BackgroundPainter activeSegment;

 public class DocumentCanvas
 extends Container implements PageSurface, Paginated, Resizable {
  private LineLayout layout;
  private LineLayout bodyGrid;
  private Hashtable cache;
  private int currentRow = -1;
  private int availableWidth = -1;
  private int viewHeight = -1;
  private int bufferWidth = -1;
  private int bufferHeight = -1;
  private int anchorLine = -1;
  private int canvasHeight = -1;
  private Image buffer = null;
  private Graphics2D bufferGraphics = null;
  private Hashtable imageCache = new Hashtable<>();
  private Hashtable columnsByKey = new Hashtable<>();
  private long dirtyMask[] = new long[1024];
  private volatile short dirtyState = 0;
    private volatile Set dirtyRows = new HashSet<>();
  private boolean frozen = false;
    private Object monitor = new Object();
    private Component focusTarget;
    private boolean dirty2;
    private String caption = null;
  private volatile int frameCount = 0;
  private volatile boolean painting = false;
  private volatile boolean busy = false;
    public volatile boolean dirty = false;
    private ActionListener clickListener = new SelectionListener();
  public boolean autoFit = true;
    private Gutter gutter;

  class LineLayout {
    private String label = null;
          private int headerRowCount = 3;    private int bottomMargin = 3;    private int gap = 0;    private int cellCount = 0;    private byte align = 0;    private byte cellAlign[];    private int cellMetrics[][];    private int cellOffsets[];    private int ascents[];    private short cellIds[];    private short cellFlags[];    private String cellTexts[];    private byte cellKinds[];
    private int caretCell = -1;
    private int caretOffset = -1;
    private int selStartCell = -1;
    private int selStartOffset = -1;
        private int selEndCell = -1;      private int selEndOffset = -1;      private String caption = null;
          private Font fonts[];          private Color cellColors[];          private Hashtable attributeMap = new Hashtable<>();          private Hashtable colorTable = new Hashtable<>();          private Hashtable linkMap = new Hashtable<>();
          private LayoutEngine dataProvider;          public boolean dirty;          private int lineIndex;          private int scrollOffset = 0;          private int shownHeight = 0;          private double scrollStep = 1.0D;          private int animationFrame = 0;          private double scrollProgress = 0.0D;          private int cachedRow = -1;
          private String caretRow[] = new String[2];

          /**
           * Paints one pass of the document into the off-screen buffer (or straight into the given
           * graphics when headless), then copies the buffer to the screen. isRetry is true only
           * for the single repeat pass started at the end when a relayout is needed, so one call
           * paints at most twice.
           */
          public void paintDocument(Graphics paramGraphics, boolean isRetry) {
      if (BrowserPanel.this.listener != null) {
        BrowserPanel.this.listener.markStart();
      }

      Color currentColor = BrowserPanel.this.textColor;
      Color overrideColor = null;

      // When painting is switched off, the last buffer is shown as it stands and no state changes.
      // Headless mode keeps no buffer, so nothing is drawn there.
      if (!BrowserPanel.this.active2) {
        if (!BrowserPanel.this.headless) {
          paramGraphics.drawImage(DocumentCanvas.this.buffer, 0, 0, DocumentCanvas.this);
        }
        return;
      }
      long startTime = System.currentTimeMillis();
      DocumentCanvas.this.painting = true;
      DocumentCanvas.this.busy = false;
      int pendingImages = 0;
      int needsRelayout = 0;
      float alpha = 1.0F;
      DocumentCanvas.this.frameCount = 0;
      // The tables reused from two passes ago are emptied here and refilled by this pass. They are
      // swapped in as the current ones at the end.
      BrowserPanel.this.blockTable.clear();
      BrowserPanel.this.blockList.removeAllElements();
      ImageHolder[] images = new ImageHolder[2];
      // Replays markup queued before the canvas had a size.
      if (!DocumentCanvas.this.dirty && DocumentCanvas.this.viewHeight > 0 && DocumentCanvas.this.availableWidth > 0) {
      ChatApplet.appendLog(StringTable.get(-29404));
        DocumentCanvas.this.dirty = true;
        // History is stored as flat triples: markup string, then two Booleans. The step of 3
        // relies on its size being a multiple of 3.
        for (int index = 0; index < BrowserPanel.this.history.size(); index += 3) {
          ChatApplet.appendLog(StringTable.get(-29404) + index);
          BrowserPanel.this.renderMarkup((String)BrowserPanel.this.history.elementAt(index), ((Boolean)BrowserPanel.this.history.elementAt(index + 1)).booleanValue(), ((Boolean)BrowserPanel.this.history.elementAt(index + 2)).booleanValue());
        }
        BrowserPanel.this.history.removeAllElements();
        ChatApplet.appendLog(StringTable.get(-29380));
      }
      if (!BrowserPanel.this.headless || BrowserPanel.this.drawBackground) {
        if (BrowserPanel.this.backgroundName != null) {
          BrowserPanel.this.image = BrowserPanel.this.app.loadImage(BrowserPanel.this.backgroundName, (Component)DocumentCanvas.this);
          if (BrowserPanel.this.image.hasSize()) {
            BrowserPanel.this.dirty = true;
            BrowserPanel.this.cursorPos = 0;
            BrowserPanel.this.cursorScale = 1;
          }
        }
        // Without a background name, a repaint is forced at doubling intervals.
        else if (BrowserPanel.this.cursorPos < 65536 && BrowserPanel.this.cursorPos++ >= BrowserPanel.this.cursorScale) {
          BrowserPanel.this.dirty = true;
          BrowserPanel.this.cursorScale *= 2;
        }
      }
      prepareLayout();

      Dimension dimension = DocumentCanvas.this.getSize();
      int contentHeight = totalHeight();
      if (DocumentCanvas.this.frozen) {
        DocumentCanvas.this.busy = true;
      }
      else {
        int width = dimension.width;
        int height = dimension.height;

        // Smooth scrolling towards newly added content.
        if (BrowserPanel.this.autoScroll) {
          // The number of animation frames due is worked out from the time since the scroll began.
          // Slow paints therefore catch up by several frames instead of stretching the scroll.
          int steps = elapsedSteps(startTime - BrowserPanel.this.animationStart, animationFrame, BrowserPanel.this.animationSteps);
          while (BrowserPanel.this.autoScroll && steps-- > 0) {
            if (animationFrame++ < BrowserPanel.this.animationSteps) {
              scrollProgress += scrollStep;
              // The small epsilon is added before truncation, so a progress value that lands just
              // under a whole pixel through rounding still reaches it.
              setScrollPosition((int)(scrollProgress + 0.009999999776482582));
              continue;
            }
            // After the final frame, the visible bottom is recorded, so later growth is measured
            // from here.
            shownHeight = getScrollPosition() + DocumentCanvas.this.viewHeight;
            BrowserPanel.this.autoScroll = false;
          }
          DocumentCanvas.this.busy = true;        }
        else if (contentHeight > shownHeight) {

          if (BrowserPanel.this.active && contentHeight > DocumentCanvas.this.viewHeight) {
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
              scrollProgress = shownHeight - DocumentCanvas.this.viewHeight;
              // Each frame adds the same share of the remaining distance. For example, content of
              // 1000, shown 600 and 40 steps gives 10 pixels per frame.
              scrollStep = (double)(contentHeight - shownHeight) / BrowserPanel.this.animationSteps;
              animationFrame = 0;
              DocumentCanvas.this.busy = true;
            }
          }
          else {
            shownHeight = contentHeight;
          }
        }
        // A pending skip suppresses exactly one scrollbar update, then clears itself.
        if (BrowserPanel.this.skipScrollbarUpdate) {
          BrowserPanel.this.skipScrollbarUpdate = false;
        }
        else {
          BrowserPanel.this.dataModel.recordLayout(this.scrollOffset, DocumentCanvas.this.viewHeight, 0, contentHeight);
          BrowserPanel.this.dataModel.select(BrowserPanel.this.dataModel.currentIndex());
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
            ChatApplet.prepareGraphics(DocumentCanvas.this.bufferGraphics, true);
          }
          DocumentCanvas.this.bufferWidth = width;
          DocumentCanvas.this.bufferHeight = height;
          DocumentCanvas.this.invalidateLayout(true);
        }
        // Headless paints straight into the caller's graphics. The background is drawn there only
        // when drawBackground is set.
        if (BrowserPanel.this.headless) {
          DocumentCanvas.this.bufferGraphics = (Graphics2D)paramGraphics;
          if (BrowserPanel.this.drawBackground) {
            DocumentCanvas.this.paintLayer(DocumentCanvas.this.bufferGraphics, BrowserPanel.this.image, width, height);
          }
        }
        else {
          DocumentCanvas.this.paintLayer(DocumentCanvas.this.bufferGraphics, BrowserPanel.this.image, width, height);
        }
        if (BrowserPanel.this.activeSegment != null) {
          BrowserPanel.this.activeSegment.paintTo(DocumentCanvas.this.bufferGraphics, 0, 0, width, height, BrowserPanel.this.canvas, BrowserPanel.this.canvas);
        }
        paintBackdrop(DocumentCanvas.this.bufferGraphics, width, height, BrowserPanel.this.canvas, BrowserPanel.this.blockTable);
        ChatApplet.setTextAntialiasing(DocumentCanvas.this.bufferGraphics, false);
                  ChatApplet.setAntialiasing(DocumentCanvas.this.bufferGraphics, false);
                  int[] range = visibleLines();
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
        BrowserPanel.this.lineNumber = this.cellMetrics[1][line];
        int cell = BrowserPanel.this.lineNumber;
        int shift = 0;
        fitRow(width, line);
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
        if (this.selStartOffset < cell && this.selEndOffset > cell) {
          selectionFill = BrowserPanel.this.blueColor;
        }

        int lastImageCell = -1;
        Color debugColor = null;
        // The loop stops at the first line past lastVisibleLine, so cells below the view are never
        // visited.
        for (; cell < this.cellCount && withinView != 0; cell++) {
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
            fitRow(width, line);
            if (divider && BrowserPanel.this.caretColor != null) {
              DocumentCanvas.this.bufferGraphics.setColor(BrowserPanel.this.caretColor);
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
            paintIconCentered(DocumentCanvas.this.bufferGraphics, fillImage, fillX + getIndent(this.cellMetrics[4][line]), fillWidth, this.cellMetrics[0][line] - scroll, this.cellMetrics[5][line]);
          }

          short cellId = this.cellIds[cell];
          short flags = this.cellFlags[cell];
          // Selected cells get a highlight, except TEXT_TAG cells, which show selection through
          // their own mark.
          int highlighted = DocumentCanvas.this.isSelected(flags) && this.cellTexts[cell] != BrowserPanel.TEXT_TAG ? 1 : 0;
          if (highlighted != 0) {
            fillHighlight(line, cell, width);
          }
          if (this.cellTexts[cell] == BrowserPanel.BUTTON_TAG) {
            drawButtonLabel(DocumentCanvas.this.bufferGraphics, BrowserPanel.colorToRgb(this.cellColors[cell]), cellX(cell, line), this.cellMetrics[0][line] - scroll, this.cellMetrics[5][line], this.fonts[cell]);
          }
          else if (this.cellTexts[cell] == BrowserPanel.INPUT_TAG) {
            InlineItem item = DocumentCanvas.this.getMdItem(BrowserPanel.colorToRgb(this.cellColors[cell]));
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
            else if (this.cellTexts[cell] != BrowserPanel.colorStepTag && this.cellTexts[cell] != BrowserPanel.lineBreakIcon) {
              if (this.cellTexts[cell] != BrowserPanel.lowIcon && this.cellTexts[cell] != BrowserPanel.midIcon && this.cellTexts[cell] != BrowserPanel.highIcon && this.cellTexts[cell] != BrowserPanel.keyOne) {
                if (this.cellTexts[cell] == BrowserPanel.keyTwo) {
                  AlphaSetting setting = DocumentCanvas.this.getAlphaSetting(BrowserPanel.colorToRgb(this.cellColors[cell]));
                  if (setting != null && setting.alpha >= 0.0F) {
                    alpha = toAlpha(setting.alpha);
                  }
                } else if (this.cellColors[cell] == BrowserPanel.markerColor) {
                  paintMarkerCell(this.cellTexts[cell], line, scroll, cell, shift);
                } else if (this.cellColors[cell] == BrowserPanel.linkMarker) {
                  overrideColor = paintLinkCell(this.cellTexts[cell], line, scroll, cell, lastImageCell, shift, BrowserPanel.this.blockList, currentColor);
                } else if (this.cellTexts[cell] == BrowserPanel.colorResetTag) {
                  overrideColor = null;
                } else if (this.cellTexts[cell] == BrowserPanel.chartIcon) {
                  paintChartIcon(width, height, line, scroll, cell);
                } else if (this.cellTexts[cell] == BrowserPanel.listIcon) {
                  paintListIcon(line, scroll, cell, lastImageCell, shift);
                } else if (this.cellTexts[cell] == BrowserPanel.fontIcon) {
                  paintFontIcon(line, scroll, cell);
                } else if (this.cellTexts[cell] == BrowserPanel.propertyIcon) {
                  paintPropertyIcon(line, scroll, cell);
                } else if (this.cellTexts[cell] == BrowserPanel.TEXT_TAG) {
                  paintTextMark(DocumentCanvas.this.bufferGraphics, BrowserPanel.colorToRgb(this.cellColors[cell]), cellX(cell, line), this.cellMetrics[0][line] - scroll - this.ascents[line] - 13,
                      DocumentCanvas.this.isSelected(flags));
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
                    int rowHeight = lineHeight(line);
                    int fillMode = cellImage.getInt(StringTable.get(-29370));
                    boolean fixed = cellImage.getBooleanOr(StringTable.get(-29362), false);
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
                        if (BrowserPanel.this.pressed && !fixed) {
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
                      int scaled = cellImage.getIntOr(StringTable.get(2638), -1) >= 0 ? 1 : 0;
                      int spanWidth = getSpan(lineColumn(line));
                      Dimension displaySize = cellImage.displaySize(BrowserPanel.this, spanWidth);
                      int displayWidth = displaySize.width;
                      int displayHeight = displaySize.height;
                      Dimension drawSize = cellImage.drawSize(BrowserPanel.this, spanWidth);
                      int drawWidth = drawSize.width;
                      int drawHeight = drawSize.height;
                      int baseY = this.cellMetrics[0][line] - scroll;
                      int imageY;
                      // Vertical placement: above the text ascent, at the row top, or centred in
                      // the row by default.
                      if (cellImage.isSet(StringTable.get(20195))) {
                        imageY = baseY - (drawHeight + this.ascents[line]);
                      } else if (cellImage.isSet(StringTable.get(-29355))) {
                        imageY = baseY - rowHeight;
                      } else {
                        imageY = baseY - (rowHeight + drawHeight + 1) / 2;
                      }
                      // An image wider than its cell (except the last cell) or taller than its row
                      // triggers the relayout and retry at the end of the pass.
                      if (cell < this.cellCount - 1 && displayWidth > cellWidth(line, cell, false) + 1) {
                        needsRelayout = 1;
                      }
                      if (rowHeight < displayHeight - 1) {
                        needsRelayout = 1;
                      }
                      String link = cellLink(cell);
                      if (hoverImage != null || link != null) {
                        int hotWidth = cellImage.hotWidth(BrowserPanel.this, spanWidth);
                        int hotHeight = cellImage.hotHeight(BrowserPanel.this);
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
                        int offX = cellImage.getInt(StringTable.get(2653)) + cellImage.getIntOr(StringTable.get(-29431), hotDx);
                        int offY = cellImage.getInt(StringTable.get(3326)) + cellImage.getIntOr(StringTable.get(-29424), hotDy);
                        int hotLeft = cellX(cell, line) + shift + offX;
                        hotspot = new Hotspot(hotLeft, imageY + offY, hotWidth, hotHeight, cell, lastImageCell, true);
                        hotspot.setLink(link);
                        hotspot.setLine(line);
                        // endOffsets is filled in step with blockList, so the id is written at the
                        // index the hotspot is about to take. The array length caps the number of
                        // hotspots per pass.
                        BrowserPanel.this.endOffsets[BrowserPanel.this.blockList.size()] = cellId & 0xffff;
                        BrowserPanel.this.blockList.addElement(hotspot);
                      }
                      if (cellImage != null && !skipImage(cellImage, cell)) {
                        try {
                          int clipX = cellImage.getIntOr(StringTable.get(-29338), -1);
                          int clipY = cellImage.getIntOr(StringTable.get(-29332), -1);
                          int clipW = cellImage.getIntOr(StringTable.get(-29326), -1);
                          int clipH = cellImage.getIntOr(StringTable.get(-29320), -1);
                          int frame = cellImage.getInt(StringTable.get(7160));
                          int frameStyle = cellImage.getInt(StringTable.get(-29314));
                          int shadow = cellImage.getInt(StringTable.get(-29304));
                          // Opacity is stored as 0 to 255 and combined with the current alpha. For
                          // example, 128 gives about 0.5, and alpha is restored after drawing.
                          float opacity = cellImage.getIntOr(StringTable.get(-29297), 255) / 255.0F;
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
                            if (ellipsize && (cellRight(line, cell) > getSpan(this.cellMetrics[4][line])
                                - DocumentCanvas.this.bufferGraphics.getFontMetrics().stringWidth(StringTable.get(8973))
                                && clipFirstLine + clipLineCount - 1 == line)) {
                              int textX = cellX(cell, line);
                              int textY = this.cellMetrics[0][line] - scroll - this.ascents[line];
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
                                BrowserPanel.paintFramedBox(BrowserPanel.this, DocumentCanvas.this.bufferGraphics, x, y, cellImage, frame, frameStyle, shadow,
                                    boxColor,
                                    BrowserPanel.this.getBackgroundColor() == null ? Color.lightGray
                                    : BrowserPanel.this.getBackgroundColor(), drawSize);
                              }
                              ImageHolder frameImage = dataProvider.currentFrame(cellImage, cell);
                              if (hoverImage != null) {
                                // Hover frames are keyed as -cell - 1, so they never clash with
                                // the non-negative keys of normal cells. For example, cell 0 uses
                                // -1.
                                hoverImage = dataProvider.currentFrame(hoverImage, -cell - 1);
                              }
                              if (scaled != 0) {
                                // The hover image is drawn as a fallback only when the primary is
                                // not fully drawn and was not drawn in the previous pass.
                                if (!drawScaledImage(DocumentCanvas.this.bufferGraphics, frameImage, x, y, drawSize.width,
                                    DocumentCanvas.this) && hoverImage != null && (frameImage.isReady()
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
                              if (frameImage.isReady()) {
                                BrowserPanel.this.blockTable.put(frameImage.getImage(), frameImage.getImage());
                              }
                              if (hoverImage != null && !BrowserPanel.this.blockTable.containsKey(hoverImage.getImage())
                                  && hoverImage.isReady()) {
                                BrowserPanel.this.blockTable.put(hoverImage.getImage(), "");
                              }
                            }
                          }
                        } catch (Exception ex) {
                          if (ChatApplet.debug) {
                            ex.printStackTrace();
                          }
                          ChatApplet.logError(ex);
                        }
                      }
                    }
                  }
                  registerHotspot(shift, hotspot);
                } else if (this.fonts[cell] == null) {
                  paintEmbedded(line, scroll, cell);
                } else {
                  // Colour precedence: selection colour, then an active link override, then the
                  // cell's own colour.
                  Color drawColor = highlighted != 0 ? BrowserPanel.this.selectionColor2 : overrideColor == null ? this.cellColors[cell] : overrideColor;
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
                      if (cell == this.caretCell && caretOffset == 0) {
                        paintCaret(line, scroll, cell, 0);
                      }
                    } else {
                      boolean ellipsize = cellHasFlag(cell, 2);
                      if (!ellipsize || ellipsisLine != line) {
                        if (ellipsize && (getIndent(this.cellMetrics[4][line]) + cellRight(line, cell) > getIndent(this.cellMetrics[4][line])
                            + getSpan(this.cellMetrics[4][line])
                            - DocumentCanvas.this.bufferGraphics.getFontMetrics().stringWidth(StringTable.get(8973))
                            && clipFirstLine + clipLineCount - 1 == line)) {
                          int textX = cellX(cell, line);
                          int textY = this.cellMetrics[0][line] - scroll - this.ascents[line];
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
                          int textY = this.cellMetrics[0][line] - scroll - this.ascents[line];
                          // Selection cases: it starts here and continues, starts and ends within
                          // this cell, ends here, or covers the whole cell.
                          if (cell == selStartCell && selStartOffset > -1 && this.selEndCell != selStartCell) {
                            selectionFill = BrowserPanel.this.blueColor;
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, selStartOffset));
                            Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                            DocumentCanvas.this.bufferGraphics.setColor(selectionFill);
                            int rectX = stringWidth + textX;
                            int rectY = this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll;
                            int rectW = cellWidth(line, cell, true) - stringWidth;
                            int rectH = this.cellMetrics[5][line];
                            DocumentCanvas.this.bufferGraphics.fillRect(rectX, rectY, rectW, rectH);
                            DocumentCanvas.this.bufferGraphics.setColor(saved);
                          } else if (cell == selStartCell && (selStartOffset > -1 && this.selEndCell == selStartCell) && selEndOffset > selStartOffset) {
                            Color fill = BrowserPanel.this.blueColor;
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, selStartOffset));
                            int selWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(selStartOffset, selEndOffset));
                            Color saved = DocumentCanvas.this.bufferGraphics.getColor();
                            DocumentCanvas.this.bufferGraphics.setColor(fill);
                            int rectX = stringWidth + textX;
                            int rectY = this.cellMetrics[0][line] - this.cellMetrics[5][line] - scroll;
                            int rectW = selWidth;
                            int rectH = this.cellMetrics[5][line];
                            DocumentCanvas.this.bufferGraphics.fillRect(rectX, rectY, rectW, rectH);
                            DocumentCanvas.this.bufferGraphics.setColor(saved);
                            selectionFill = null;
                          } else if (cell == this.selEndCell && selectionFill != null && selEndOffset > -1) {
                            int stringWidth = DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, selEndOffset));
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
                          if (cell == this.caretCell && (caretOffset > -1 && caretOffset <= text.length())) {
                            paintCaret(line, scroll, cell,
                                DocumentCanvas.this.bufferGraphics.getFontMetrics()
                                .stringWidth(text.substring(0, caretOffset)));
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
                            if (highlighted == 0 && BrowserPanel.this.linkType(text) != 'n') {
                              if (currentColor != this.cellColors[cell]) {
                                DocumentCanvas.this.bufferGraphics.setColor(currentColor);
                              } else if (ColorUtil.brightness(BrowserPanel.this.getBackgroundColor()) < 650) {
                                DocumentCanvas.this.bufferGraphics.setColor(Color.white);
                              } else {
                                DocumentCanvas.this.bufferGraphics.setColor(Color.black);
                              }
                            }
                            underline = BrowserPanel.this.shouldUnderline(text, true);
                            if (BrowserPanel.this.pressed) {
                              dx = 3;
                              dy = 2;
                            }
                          } else {
                            underline = BrowserPanel.this.shouldUnderline(text, false);
                          }
                          boolean drawUnderline = underline && stringWidth > 0;
                          int textX = cellX(cell, line) + dx;
                          int textY = this.cellMetrics[0][line] - scroll - this.ascents[line] + dy;
                          if (cellHasFlag(cell, 1)) {
                            paintTextEffect(DocumentCanvas.this.bufferGraphics, DocumentCanvas.this.bufferGraphics.getColor(), parts[0], textX, textY, drawUnderline,
                                stringWidth);
                          }
                          DocumentCanvas.this.bufferGraphics.drawString(parts[0], textX, textY);
                          if (drawUnderline) {
                            DocumentCanvas.this.bufferGraphics.drawLine(textX, textY + 1, textX + stringWidth, textY + 1);
                          }
                          // The link's id is stored at the index its hotspot takes in blockList,
                          // as for images above.
                          BrowserPanel.this.endOffsets[BrowserPanel.this.blockList.size()] = cellId & 0xffff;
                          BrowserPanel.this.blockList.addElement(hotspot);
                        }
                      }
                    }
                  }
                }
              } else {
                alpha = parseAlpha(this.cellTexts[cell]);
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
        BrowserPanel.this.columnNumber = cell;

                  // Removes the last cell translation, so the passes below draw in canvas
                  // coordinates.
                  DocumentCanvas.this.bufferGraphics.translate(-shift, 0);
                  paintLinesPass(DocumentCanvas.this.bufferGraphics, width, height);
                  paintLines(DocumentCanvas.this.bufferGraphics, dimension);
                  BrowserPanel.this.collectHotRects(BrowserPanel.this.blockList, BrowserPanel.this.endOffsets);

                  DocumentCanvas.this.bufferGraphics.setColor(BrowserPanel.this.edgeColor);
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
        if (BrowserPanel.this.colorCache != null) {
                      Enumeration enumeration = BrowserPanel.this.colorCache.keys();
                      int barY = 6;
          while (enumeration.hasMoreElements()) {
                          String label = (String)enumeration.nextElement();
                          Object[] entry = (Object[])(Object[])BrowserPanel.this.colorCache.get(label);
                          Color[] colors = (Color[])(Color[])entry[0];
                                      // Each entry holds colours, a target width and the current
                                      // width. The current width moves toward the target each
                                      // pass, and repaints continue until it arrives. A negative
                                      // width hides the bar.
                                      int target = (Integer)entry[1];
                                      int current = BrowserPanel.stepToward(target, ((Integer)entry[2]).intValue());
            entry[2] = new Integer(current);
            if (current != target) {
              BrowserPanel.this.app.scheduleRepaint(BrowserPanel.this, -1.0F);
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
        if (BrowserPanel.this.painter != null) {
          BrowserPanel.this.painter.drawSparks(DocumentCanvas.this.bufferGraphics, width, height);
          BrowserPanel.this.app.recordRender(DocumentCanvas.this, System.currentTimeMillis() - startTime);
        }

        paramGraphics.drawImage(DocumentCanvas.this.buffer, 0, 0, DocumentCanvas.this);
      }
      // The tables filled during this pass become the current ones.
      Hashtable hashtable = BrowserPanel.this.currentImages;
      BrowserPanel.this.currentImages = BrowserPanel.this.blockTable;
      BrowserPanel.this.blockTable = hashtable;
      Vector vector = BrowserPanel.this.currentHits;
      BrowserPanel.this.currentHits = BrowserPanel.this.blockList;
      BrowserPanel.this.blockList = vector;
      // The arrays are swapped rather than copied, so the hotspot ids stay matched to the hotspot
      // list that becomes current.
      int[] swapIds = BrowserPanel.this.currentHitIndex;
      BrowserPanel.this.currentHitIndex = BrowserPanel.this.endOffsets;
      BrowserPanel.this.endOffsets = swapIds;
      // A release is applied only after a full pass, so the pressed offset shows for at least one
      // frame.
      if (BrowserPanel.this.releasePending) {
        BrowserPanel.this.releasePending = false;
        BrowserPanel.this.pressed = false;
      }
      DocumentCanvas.this.painting = false;
      if (needsRelayout != 0 || DocumentCanvas.this.dirty2) {
        DocumentCanvas.this.dirty2 = false;
        DocumentCanvas.this.invalidateLayout(true);
        // The retry repaints at once with isRetry true, which stops any further retry. A second
        // mismatch only marks the canvas busy, which leads to a later repaint.
        DocumentCanvas.this.busy = true;
        if (!isRetry) {
          paintDocument(paramGraphics, true);
          return;
        }
      }
      BrowserPanel.this.updateHoverState(false);
      BrowserPanel.this.setWrapEnabled(contentHeight >= dimension.height);
      if (DocumentCanvas.this.busy) {
        DocumentCanvas.this.repaint();
      } else if (pendingImages != 0) {
        // Queues a repaint when images are still pending, though the pass itself did not mark the
        // canvas busy.
        BrowserPanel.this.app.scheduleRepaint(BrowserPanel.this.canvas, -1.0F);
      }

    }
  }
 }
}
