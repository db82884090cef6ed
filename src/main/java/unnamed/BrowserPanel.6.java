package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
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
import java.util.Enumeration;
import java.util.Hashtable;

public class BrowserPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, DocumentEvents, PropertyChangeListener 
{

	private static final Object key = StringTable.get(-30681);

	public DocumentModel2 dataModel = null;

	public DocumentCanvas canvas = null;

	private ImageHolder image = null;

	private CommandMenu dropdown;

	// notification
	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private int currentLine = 0;

	private ImageHolder sourceSurface = null;

	private ImageHolder targetSurface = null;

	private String path = null;

	private String title = null;

	private boolean dirty = false;

	private Rectangle caretRect = null;

	private Rectangle boundingRect = null;

	private boolean active = false;

	private boolean isFocused = false;

	public Color background = null;

	private Color simpleWash;

	private int linecount;

	private int rowIndex;

	private Color blurColor = new Color(192,192,192);

	private Color wash = this.blurColor;

	private Color mark;

	// selection highlight
	private Color neonGreen = new Color(49,106,197);

	// check box border
	private Color blueBackground = new Color(28,81,128);

	// check mark
	private Color bgBlue = new Color(33,161,33);

	// check box gradient
	private Color borderBlue = new Color(210,210,210);

	// check box gradient
	private Color borderGreen = new Color(255,255,255);

	// the code of the item that has focus
	private int caretPos = -1;

	public String caption1 = StringTable.get(12415);

	public String caption2 = StringTable.get(12417);

	private static Toolkit kit = Toolkit.getDefaultToolkit();

	public static int maxCacheSize = 20000;

	public int cacheLimit = 20000;

	// marker strings, compared by identity to tell the kinds of items apart
	private static final String TEXT_TAG = newTag();

	private static final String BUTTON_TAG = newTag();

	private static final String LINK_TAG = newTag();

	public final static String INPUT_TAG = newTag();

	private ChatApplet app = null;

	private Frame frame = null;

	private ActionContext formHandler;

	// source for forwarded action events
	private Object action = this;

	private ActionListener listener;

	public String session;

	private volatile boolean busy;

	public int cellPadding;

	private int lastRequestId;

	public class DocumentCanvas extends Container implements PageSurface, Paginated, Resizable {

		private LineLayout primaryLayout;

		private LineLayout secondaryLayout;

		private Hashtable items;

		private int firstIndex = -1;

		private int lastIndex = -1;

		private int anchorRow = -1;

		private int anchorItem = -1;

		private int focusRow = -1;

		private int focusItem = -1;

		private int hoverItem = -1;

		private Image offscreenImage = null;

		private Graphics2D offscreenGraphics = null;

		private Hashtable imageCache = new Hashtable<>();

		private Hashtable controls = new Hashtable<>();

		private long[] timestamps = new long[1024];

		private volatile short timestampIndex = 0;

		private Object lock = new Object();

		private Component ownerComponent;

		private boolean layoutValid;

		private volatile int pendingRepaints = 0;

		private volatile boolean repaintPending = false;

		private volatile boolean scrollPending = false;

		public volatile boolean stopped = false;

		long lastPaintTime = 0L;

		class LineLayout {
	    	private String tCaption = null;

			private int hhead = 3;

	    	private int headerCellPadding = 3;

			// index of the last row
	    	private int lastRow = 0;

			// index of the last item
	    	private int col = 0;

	    	private byte align = 0;

			// alignment of each row
	    	private byte[] hAlign;

			private int[][] constraints;

			// x origin of each item
			private int[] off;

			private int[] whar;

	    	private short[] styleTags;

			private short[] styleAttributes;

	    	private String[] texts;

	    	private byte[] fontKeys;

			// index of the item to keep in view
			private int caretItem = -1;

			private int currentColumnIndex = -1;

			private int anchorIndex = -1;

			private int alignment = 0;

			private String caption = null;

			private Color[] foreground;

			private Hashtable visitedList = new Hashtable<>();

			private Hashtable colors = new Hashtable<>();

			private Hashtable linkInfo = new Hashtable<>();

			private int indent;

			private int currentOffset = 0;

			private int currentCarry = 0;

			private int leftBound = 0;

			private int rightBound = 0;

			private int previousCarry = 0;

			// vertical scroll position
			private int scrollOffset = 0;

			private StringBuffer buf;

			// caching attribute for progressWithin
			private int indexLimit = -1;

			// caching attribute for progressWithin
			private short spanSize = -1;

			// caching attribute for progressWithin
			private short[] offsetMemo = new short[1000];

			/**
			 * Activates the item found at the given row and x position.
			 * 
			 * @return true if an item handled the activation.
			 */
			private final boolean activateCell(int row, int column, boolean intoEdit, boolean intoFocus, boolean moveFocus, boolean showFinger)
			{
				// Rows past the last laid-out row hold no items, so a click there activates
				// nothing.
				if (row > lastRow)
					return false;
				
				// constraints[1] holds the index of the first item of each row.
				int clickVal = constraints[1][row];
				
				int lSpan = 0;
				
				// The row's last item is one before the next row's first item. The final row
				// instead ends at col, the index of the last item overall.
				if (row < lastRow) {
					lSpan = constraints[1][row + 1];
					--lSpan;
				} else {
					lSpan = col;
				}

				// findItem returns lSpan + 1 when nothing lies under the x position, so the check
				// below also covers a miss.
				int itemNumber = findItem(row, column, clickVal, lSpan);

				if (itemNumber <= lSpan){
					int targetVal = -1;
					// an item without a colour carries the link id, the item after it is the one to activate
					if (foreground[itemNumber] == null) {
						// Remember the id-carrying item so that processCellAction can read its
						// style tag. The step to the next item only happens while it stays inside
						// the row.
						targetVal = itemNumber;
						if (itemNumber < lSpan)
							itemNumber++;
					}
					String itemType = texts[itemNumber];
					if (itemType != null) {
						// Item kinds are marked by the empty marker strings and compared by
						// identity. The length test first keeps ordinary text from reaching the
						// identity checks.
						if (itemType.length() == 0) {
							if (itemType == TEXT_TAG) {
								setOption(idOf(foreground[itemNumber]), styleAttributes[itemNumber], false);
								return true;
							}
							if (itemType == LINK_TAG) {
								Block3 t = DocumentCanvas.this.getBrItem(idOf(foreground[itemNumber]));
								if (t != null && t.isVisible() && t.isEnabled()) {
									String action = t.getAction();
									if (action != null)
										navigateTo(intoEdit, itemNumber, '\u657a' + action, showFinger, intoFocus, moveFocus);
								}
								return true;
							}
							if (itemType == BUTTON_TAG) {
								focusCell(idOf(foreground[itemNumber]));
            	               	BrowserPanel.this.canvas.requestFocus();
								return true;
							}
							if (itemType == INPUT_TAG) {
								Drawable b = DocumentCanvas.this.getMdItem(idOf(foreground[itemNumber]));
								
								// constraints[0] is the row's y in document coordinates.
								// Subtracting scrollOffset turns it into canvas coordinates.
								int y1 = constraints[0][row] - scrollOffset;
								
								b.handleClick(row, column, leftEdge(row, itemNumber), y1, intoEdit, intoFocus, moveFocus, showFinger, BrowserPanel.this);
								return true;
							}
						}
	
						boolean isLink = itemType.length() > 0 && itemType.charAt(0) == '\u657a';
						// Focus-only activation without editing sends the run text as a command
						// and never follows a link. It reports handled even when the buffer is
						// empty.
						if (!intoEdit && intoFocus) {
							if (buf != null && buf.length() > 0) {
								String anchor = runTextAt(itemNumber);
								if (listener != null)
									listener.actionPerformed(new ActionEvent(action, 0, StringTable.get(3361) + anchor, 0));

								// The applet gets the text directly only when the listener is not
								// an ActionContext, so that path does not submit it twice.
								if (!(listener instanceof ActionContext) && app != null)
									app.submitText(anchor);
							}
							return true;
						}
						if (isLink && app != null) {
							processCellAction(intoEdit, intoFocus, moveFocus, showFinger, itemNumber, targetVal, itemType, true, true);
							return true;
						}
					} 
				}
				return false;
			}

			/**
			 * Finds the item of the given row that lies under x.
			 * 
			 * @param y - row index
			 * @param x - pixel column
			 * @param fx - first item of the row
			 * @param lx - last item of the row
			 * @return the item index, or lx + 1 if no item lies under x.
			 */
			private final int findItem(int y, int x, int fx, int lx)
			{
				// An x left of the row's first item is a miss, and lx + 1 is returned at once.
				// This is because the loop below only runs while fx < lx.
				if (x < leftEdge(y, fx))
					fx = lx + 1;
				// Advance until x lies in [left edge of fx, left edge of fx + 1).
				while (fx < lx && (leftEdge(y, fx) > x || leftEdge(y, fx+1) <= x))
					fx++;
				// On the last item, x past its right edge is also a miss.
				if (fx == lx && x > rightEdge(y,lx))
					fx = lx + 1;
				return fx;
			}

			/**
			 * A subroutine used by activateCell.
			 */
			private final void processCellAction(boolean intoEdit, boolean intoFocus,
				boolean moveFocus, boolean showFinger,
				int itemNumber, int targetVal, String itemType, boolean checkDupe,	boolean cellWanted)
			{
				boolean visited = false;
				boolean substitute = false;
				Integer lastID = null;

				// Only a link-id item (targetVal >= 0) with a non-zero style tag has link
				// properties to consult.
				if (cellWanted && targetVal >= 0) {
					short id = styleTags[targetVal];
					
					if (id != 0) {
						lastID = new Integer(id);
						ImageHolder b = (ImageHolder)colors.get(lastID);
						
						if (b != null) {
							boolean actionable = isActionable(b, lastID);
							substitute = b.getBoolean(StringTable.get(-29145));
							boolean known = visitedList.containsKey(lastID);
							// The visited state is read before setVisited changes it. An
							// already-visited link therefore stops below, while an actionable one
							// toggles its state.
							visited = known;
							if (actionable)
								setVisited(lastID, known);
						}
					}
				}
				
				// busy is set even when the visited check below returns early.
				busy = checkDupe;

				if (visited)
					return;

				// put the link id and the session into the target
				if (substitute && lastID != null) {
					itemType = BrowserPanel.replaceAll(BrowserPanel.replaceAll(itemType, StringTable.get(-29133), lastID.toString()), StringTable.get(-29126), "" + session);
				}
				
				if (cellWanted)
					navigateTo(intoEdit, itemNumber, itemType, showFinger, intoFocus, moveFocus);

				if (lastID != null) {
					// This ties the most recent request id to the link id, so a later reply can be
					// matched to the link that caused it.
					linkInfo.put(new Integer(lastRequestId), lastID);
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
					visitedList.remove(id);
				}
				else {
					visitedList.put(id, id);
				}
			}
			
			private final boolean isActionable(ImageHolder props, Integer id)
			{
				// A link is actionable unless its first flag is set. The second flag makes it
				// single-use: a link carrying it stays actionable only until it is in the visited
				// list.
				return (props != null
				&& !props.getBoolean(StringTable.get(-29175))
				&& (!props.getBoolean(StringTable.get(-29161)) || !visitedList.containsKey(id)));
			}

			private final boolean isPlaceholder(ImageHolder props)
			{
				return props.getBoolean(StringTable.get(-29187));
			}
			
			/**
			 * Follows the target held in fKey.
			 */
			private final void navigateTo(boolean intoEdit, int itemNumber, String fKey, boolean showFinger, boolean intoFocus, boolean moveFocus)
			{
				String np[] = splitTitleWithOptions(fKey, true);

				String target = np[1];
				// A third part of the target, when present, replaces the second, but only when the
				// activation is not an edit.
				if (np.length >= 3 && np[2] != null && !intoEdit)
					target = np[2];
				String ttarget = wrapText(target);
				
				// Targets with this prefix are ignored entirely. Anchor targets stop here only if
				// handleAnchor finds the named item; otherwise they fall through as ordinary
				// targets.
				if (ttarget.startsWith(StringTable.get(-29479))) {
					return;
				} else if (ttarget.startsWith(StringTable.get(-29204))
					&& handleAnchor(ttarget.substring(StringTable.get(-29204).length())))
					return;
				
				if (!BrowserPanel.isSameCheck(ttarget, itemNumber)) {
					// the active tool gets the first chance to handle the target
					if (getActiveTool() != null && getActiveTool().validate(app, formHandler, frame, BrowserPanel.this, ttarget, false, showFinger, intoFocus, moveFocus))
						afterLinkAction();
					else if (ttarget.startsWith(StringTable.get(2244))) {
						if (!dispatchAction(ttarget, showFinger, intoFocus, moveFocus))
							afterLinkAction();
					} else if (ttarget.startsWith(StringTable.get(-29196)) && ttarget.endsWith(StringTable.get(2325))) {
						// The prefix and the final character are stripped, leaving the function
						// name.
						String cName = ttarget.substring(StringTable.get(-29196).length(), ttarget.length() - 1);
						app.callFunction(cName);
					} else if (ttarget.length() > 0) {
						// Targets that lack either of the two known prefixes get the first one
						// prepended before being shown.
						if (!ttarget.startsWith(StringTable.get(6438)) && !ttarget.startsWith(StringTable.get(21291)))
							ttarget = StringTable.get(6438) + ttarget;
						app.showDocument(ttarget, StringTable.get(-29469), getParentFrame());
						app.recordAction(StringTable.get(20013) + ChatApplet.separator + ttarget);
					}
				}
				// The window, property and refresh effects depend on fKey, not on the resolved
				// target, so they run even when the target was ignored.
				if (closesWindow(fKey) && frame != null)
					frame.dispose();
				if (isPCode(fKey))
					changeSupport.firePropertyChange(StringTable.get(3718), Boolean.FALSE, Boolean.TRUE);
				if (activatesWindow(fKey) && frame instanceof MainWindow)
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
						cType = TEXT_TAG;
					} else if (action.startsWith(StringTable.get(-29268))) {
						id = Integer.parseInt(action.substring(StringTable.get(-29268).length()));
						cType = BUTTON_TAG;
					}
				} catch (NumberFormatException exc) {
					exc.printStackTrace();
				}
				
				if (cType != null)
					for (int i = 0; i < styleAttributes.length; i++) {
						// Identity comparison with the marker is required; an equal-content string
						// from elsewhere would not match.
						if (texts[i] == cType && idOf(foreground[i]) == id) {
							if (ChatApplet.verbose)
								ChatApplet.appendLog(StringTable.get(-29258) + action);

							if (cType == TEXT_TAG) {
								setOption(id, styleAttributes[i], false);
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

			private final void focusCell(int code)
			{
				BrowserPanel.this.caretPos = code;
				DocumentCanvas.this.requestFocus();
			}

			/**
			 * Find the next focusable cell "after" BrowserPanel.this.caretPos.  If we don't find one, wrap and find the first cell in the document.
			 */
	    	private final void focusNextCell()
			{
				int fCaretPos = -1;
				int nCaretPos = -1;
				int caretP = BrowserPanel.this.caretPos;
	
				// The next cell is the smallest key greater than caretPos, and fCaretPos tracks
				// the smallest key overall. If there is no greater key, focus wraps to the first
				// cell. With no keys at all, caretPos becomes -1.
				for (Enumeration e = DocumentCanvas.this.imageCache.keys(); e.hasMoreElements(); ) {
					int ePos = ((Integer)e.nextElement()).intValue();
					
					if (ePos > caretP)
						nCaretPos = (nCaretPos == -1 || nCaretPos > ePos) ? ePos : nCaretPos;
					
					fCaretPos = (fCaretPos == -1 || fCaretPos > ePos) ? ePos : fCaretPos;
				}
				
				focusCell((nCaretPos < 0) ? fCaretPos : nCaretPos);
			}
			
			/**
			 * Find the next focusable cell "before" BrowserPanel.this.caretPos.  If we don't find one, wrap and find the last cell in the document.
			 */
			private final void focusPreviousCell()
			{
				int fCaretPos = -1;
				int nCaretPos = -1;
				int caretP = BrowserPanel.this.caretPos;
				
				// The mirror of focusNextCell: take the largest key below caretPos, or wrap to the
				// largest key. This relies on keys being non-negative, since -1 means none.
				for (Enumeration e = DocumentCanvas.this.imageCache.keys(); e.hasMoreElements(); ) {
					int ePos = ((Integer)e.nextElement()).intValue();
					
					if (ePos < caretP)
						nCaretPos = Math.max(nCaretPos, ePos);
					
					fCaretPos = Math.max(fCaretPos, ePos);
				}
				
				focusCell((nCaretPos < 0) ? fCaretPos : nCaretPos);
			}

			private final int rightEdge(int y, int cellNumber)
			{
				int deltaUnit = off[cellNumber];
				// Right edge = left edge + row width − the item's own x origin, so the last item
				// of a row extends to the row's end.
				return leftEdge(y, cellNumber) + constraints[2][y] - deltaUnit;
			}

			/**
			 * Computes the x position of the left edge of the given item in the given row.
			 * 
			 * @param y - row index
			 * @param cellNumber - item index
			 */
			private final int leftEdge(int y, int cellNumber)
			{
				return cellOffset(cellNumber, y) + layoutOffset(y, cellNumber);
			}

			private final boolean startsRow(int Y, int Z)
			{
				return (constraints[1][Z] == Y);
			}

			private final boolean endsRow(int Y, int Z)
			{
				// The first argument is the item index and the second is the row, despite the
				// names.
				if (Y >= col-1)
					return true;
				
				if (Z == lastRow)
					return false;
				
				return (constraints[1][Z+1] <= Y+1);
			}
			
			/**
			 * Position of the item within its row in thousandths, counted in the items before it that end in the separator.
			 */
			private final int progressWithin(int rowIndex, int cellNumber)
			{
				int firstIndex = constraints[1][rowIndex];
				int lastIndex = col;
				
				if (rowIndex < lastRow)
					lastIndex = constraints[1][rowIndex + 1];
				
				// Separator counts are cached for a single row at a time. offsetMemo has 1000
				// slots, so a row is assumed to hold at most 1000 items.
				if (indexLimit != rowIndex) {
					this.indexLimit = rowIndex;
					this.spanSize = 0;
					for (int i = firstIndex; i < lastIndex; i++) {
						offsetMemo[i - firstIndex] = this.spanSize;
						// A trailing separator on the row's last item is not counted, so only gaps
						// between items share the spare space.
						if (texts[i] != null && texts[i].endsWith(StringTable.get(3361)) && i < lastIndex - 1)
							this.spanSize++;
					}
				}
				
				// Example: with 4 counted separators and 2 of them before the item, the result is
				// 1000 * 2 / 4 = 500.
				return (this.spanSize > 0 && (cellNumber >= firstIndex && cellNumber < lastIndex))
						? 1000 * offsetMemo[cellNumber - firstIndex] / this.spanSize
						: 0;
			}
		
			/**
			 * Offset of the content of the row, by its alignment
			 * (0 left, 1 right, 2 centre, 3 spread).
			 * 
			 * @param Y - row index
			 * @param X - item index
			 */
			private final int layoutOffset(int Y, int X)
			{
				int rightEdge = constraints[4][Y];
				int cellWidth = getSpan(rightEdge);
				
				// A row whose span key is 0 loses padding on both sides, except when it is
				// right-aligned.
				if (rightEdge == 0 && hAlign[Y] != 1)
					cellWidth += -cellPadding - cellPadding;
				
				try {
					return switch(hAlign[Y]) {
						case 0: yield cellPadding;
						case 1: {
							int val = cellWidth - constraints[2][Y] - cellPadding;
							// With flag 2, right alignment never pushes the content left of the
							// padding, even when it overflows.
							if (hasFlag(X,2) && val < cellPadding)
								yield cellPadding;
							else
								yield val;
						}
						// Example: cell 300 wide with content 200 gives an offset of (300 − 200) /
						// 2 = 50.
						case 2: yield (cellWidth - constraints[2][Y]) / 2;
						case 3: {
							int progress = progressWithin(Y, X);
							// Example: 100 px of spare width at progress 500 gives 50 +
							// cellPadding.
							yield ((cellWidth - constraints[2][Y]) * progress) / 1000 + cellPadding;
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
			private final void drawCheckbox(Graphics graphics, int fontId, int x, int y, boolean value) 
			{
				// Alpha is lowered only for a disabled font. The finally block restores it only in
				// that case, and it covers the early return after drawing an image.
				float previous = ChatApplet.getAlpha(graphics);
				boolean enabled = false;
				
				try {
					Annotation f = DocumentCanvas.this.getJwItem(fontId);
					
					if (f != null) {
						enabled = f.isEnabled();
						if (!enabled)
							ChatApplet.setAlpha(graphics, .5f);

						String code = null;

						if (value)
							code = f.getCheckedImage();
						else
							code = f.getUncheckedImage();

						if (code != null) { 
							ImageHolder image = app.getImage(StringTable.get(1740) + code, (Component)DocumentCanvas.this);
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
					paintGradientRect(graphics, x, y, 13, 13, borderBlue, borderGreen);

					graphics.setColor(blueBackground);

					graphics.drawRect(x, y, 12, 12);
					if (value) {
						graphics.setColor(bgBlue);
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
			 * @param Y - row index
			 * @param note - item index
			 */
			private final int cellWidth(int Y, int note, boolean lastCol)
			{
				int right;
				
				if (endsRow(note,Y) && lastCol)
					right = getSpan(constraints[4][Y]);
				else
					right = nextLeftEdge(Y, note);
				return (right - off[note]);
			}

			private final int nextLeftEdge(int Y, int Z)
			{
				// When the next item starts a new row, this item reaches the row's width instead
				// of the next item's origin.
				return constraints[1][Y+1] == Z+1
							? constraints[2][Y]
							: off[Z+1];
			}

			/**
			 * Fills the highlight behind the given item.
			 */
			private final void fillHighlight(int Y, int cellNumber, int advance)
			{
				int xSize = nextLeftEdge(Y, cellNumber) - cellOffset(cellNumber, Y);
				int yOff = constraints[5][Y];
				DocumentCanvas.this.offscreenGraphics.setColor(neonGreen);
				// The fill covers the row's height in constraints[5], up to and including the
				// baseline pixel above the row's bottom y.
				DocumentCanvas.this.offscreenGraphics.fillRect(cellOffset(cellNumber, Y), constraints[0][Y] - scrollOffset - (yOff + 1),
							xSize+1, yOff+1);
			}

			/**
			 * Scrolls the row of the caret item into view.
			 */
			public void scrollToCaret()
			{
			    int lastID = caretItem;
				
				if (lastID > -1) {
					for (int i = 0; i < constraints[1].length; i++) {
						// The first row starting at or past the caret item, or the wrap to a zero
						// start, is found. The caret then belongs to the row before it; index 0 is
						// bumped to 1 so that i − 1 stays valid.
						if (constraints[1][i] >= lastID || constraints[1][i] == 0 && i > 0) {
							if (i == 0)
								i = 1;
							
							Dimension d = DocumentCanvas.this.getSize();
							int rowY = constraints[0][i-1] - scrollOffset;

							if (rowY < constraints[5][i-1]) {
								// Scrolling up leaves about one row of margin above the caret row
								// (twice the height minus one back from its bottom).
								BrowserPanel.this.scrollTo(constraints[0][i-1] - (constraints[5][i-1] << 1) + 1);
								DocumentCanvas.this.scrollPending = true;
							} else if (rowY > d.height - constraints[5][i-1]) {
								// Scrolling down puts the caret row's bottom one row height above
								// the canvas bottom.
								BrowserPanel.this.scrollTo(constraints[0][i-1] + constraints[5][i-1] - d.height);
								DocumentCanvas.this.scrollPending = true;
							}
							
							// force the loop to exit
							i = Integer.MAX_VALUE - 1;
						}
					}
				}
			}

			public void paintLines(Graphics page)
			{
				DocumentCanvas.this.paintLines(page, false);
			}
	    }
	}

}
