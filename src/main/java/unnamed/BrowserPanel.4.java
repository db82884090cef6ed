package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowserPanel extends Panel implements ComponentListener,
    AdjustmentListener, KeyListener,
	MouseListener,
    MouseMotionListener, DocumentEvents,
    PropertyChangeListener
{
    private static final Object key = StringTable.lookup( -30681);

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
    private Rectangle clipBounds = null;
    private boolean dragging = false;
    private boolean focused = false;
    private short mode2 = -1;
    public Color highlightColor = null;
    public int highlightIndex = 0;
    private String altText;
    private Color textColor2;
    private int pageWidth;
    private int offsetX;
    private int offsetY;

    private Color backgroundColor3 = new Color(192, 192, 192);
    private Color defaultColor = backgroundColor3;
    private Color backgroundColor;
    public Color borderColor = null;

    private Color accentColor = new Color(28, 81, 128);
    private Color successColor = new Color(33, 161, 33);
    private Color disabledColor = new Color(210, 210, 210);
    private Color lightColor = new Color(255, 255, 255);

    private int caretPos = -1;
    public String captionLeft = StringTable.lookup( 12413);
    public String captionTitle = StringTable.lookup( 12415);
    public String blankUrl = StringTable.lookup( 12417);
    private int indent = 0;
    private Color caretColor = null;
    private int lastRow = -1;
    private int anchorIndex = 0;
    private int zoom = 1;
    private ChatApplet app = null;
    private Frame frame = null;
    private ActionContext formHandler;
    public Component focusComponent = null;
    private ActionListener actionListener;
    private boolean clipText = false;
    private boolean enabledFlag = false;
    public volatile boolean dirty = true;
    private volatile boolean active2 = true;
    private volatile TimeoutWatcher listener;
    public Font baseFont = new Font(StringTable.lookup( 18533), Font.PLAIN, 12);
    private java.util.List decorations = new CopyOnWriteArrayList();
    private Hashtable currentImages;
    private Hashtable blockTable;
    private Vector currentHits;
    private Vector blockList;
    private int[] currentHitIndex;
    private int[] endOffsets;
    private String separatorLabel = StringTable.lookup( -29440);
    private EditorListener dataSource2;
    private String documentPath = null;
    private int scrollCounter = 0;
    private boolean antialias = true;
    private boolean debugBounds = false;
	private int minX;
	private int minY;
	private boolean printMode;
	private short currentShade;
	private Boolean enabledValue;
	private Validator activeTool;
	private int lastRequestId;
	private String headerText;

    public void propertyChange(PropertyChangeEvent pe) {
		String propertyName = pe.getPropertyName();
		if (StringTable.lookup( 27671).equals(propertyName)) {
			// drop the mapping of the new value from every view
			for (Enumeration it = canvas.cache.keys(); it.hasMoreElements();) {
				DocumentCanvas.LineLayout jw = (DocumentCanvas.LineLayout) canvas.cache.get(it.nextElement());
				if (jw != null) {
					Object watchIt = jw.linkMap.remove(pe.getNewValue());
					if (watchIt != null) {
						if (!jw.linkMap.containsValue(watchIt)) {
							jw.attributeMap.remove(watchIt);
						}
					}
				}
			}
			canvas.repaint();
		} else if (propertyName.startsWith(StringTable.lookup( 18906))) {
		}
    }

	public void setViewportHeight(int requestId) {
		this.lastRequestId = requestId;
	}

    public Frame getParentFrame() { return frame; }

    public ActionContext getToolHost() { return formHandler; }

    public void setAntialias(boolean v) { antialias = v; }

    public void setAutoFit(boolean v)
    {
        canvas.autoFit = v;
    }

    public int getCurrentHeight() { return canvas.getCurrentY(); }

    public void setReady(boolean b) { clipText = b; }

    public ChatApplet getDiagnostics() { return app; }

    public void setStyleName(String css) { separatorLabel = css; }

    public String getStyleName() { return separatorLabel; }

    public void setPageMode(int mode) { zoom = mode; }

    public java.awt.Point getScrollPosition() { return canvas.layout.findFirst(); }

    public java.awt.Point getMaxScrollPosition() { return canvas.layout.findLast(); }

    public void setEnabledValue(boolean clipping) { enabledValue = clipping; }

    public Block getBlockAt(int index) {
        return canvas.getBrItem(index);
    }

    public Annotation getAnnotationAt(int index) {
        return canvas.getJwItem(index);
    }

    public void setActiveTool(Validator formHandler) {
        this.activeTool = formHandler;
    }

    public Validator getActiveTool() { return activeTool; }

    public void setPrintMode(boolean b) { printMode = b; }

    public boolean isPrintMode() { return printMode; }

    public void setDocumentPath(String saveUrl) { this.documentPath = saveUrl; }

    public String getDocumentPath() { return documentPath; }

    public static void drawOutlinedText(Graphics g, String str, int x, int y, int discardBlock) {
        for (int px = -discardBlock; px <= discardBlock; px++) {
            for (int py = -discardBlock; py <= discardBlock; py++) {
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
		this.minX = (minX | flag);
	}
	private final void removeRenderFlags(int flag) {
		this.minX = (minX & (~flag));
	}

    public void setZoomLevel(int level) { scrollCounter = level; }

    public int getZoomLevel() { return scrollCounter; }

	public void setHeaderText(String text) {
		this.headerText = text;
	}

    // replaces ':' and ',' with the control characters 1 and 2
    private final String encodeSeparators(String line) {
		return line.replace(':', '\u0001').replace(',', '\u0002');
    }

	private static class PropertyUpdater implements PropertyChangeListener {
		private final BrowserPanel owner;
		private DocumentCanvas container;

		public PropertyUpdater(BrowserPanel owner) {
			this.owner = owner;
			owner.changeSupport.addPropertyChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent pe) {
			container = owner.canvas;
			String propertyName = pe.getPropertyName();
			if (propertyName.startsWith(StringTable.lookup(18906))) {
				int index = Integer.parseInt(propertyName.substring(StringTable.lookup(18906).length()));
				Annotation item = container.getJwItem(index);
				int opNum = item.getWeight();
				if (opNum >= 0) {
					Integer i = container.getIdByName(item.getName());
					Cell cc = null;
					if (i != null && (cc = container.getCgItem(i.intValue())) != null) {
						// 0..100 to 0..1, -1 when the option is not set
						cc.ratio = (container.isOptionSet(item.getOptionBits())) ? (float) opNum / 100: -1;
						container.repaint();
					}
				}
			}
		}
	}

    private class SelectionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = ((InputField2) e.getSource()).getTag();
            if (command != null) BrowserPanel.this.showStatus(command);
        }
    }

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
        private volatile Set dirtyRows = new HashSet();
        private boolean frozen = false;
        private Object monitor = new Object();
		private Component focusTarget;
		private Component focusComponent;
		private Component clickTarget;
		private boolean dirty2;
		private String caption = null;
        private volatile int frameCount = 0;
		private volatile boolean active = false;
        private volatile boolean busy = false;
        public volatile boolean dirty = false;
        private volatile boolean closing = false;
        private ActionListener clickListener = new SelectionListener();
        public boolean autoFit = true;

        long lastTime = 0;
		private Gutter gutter;

		public DocumentCanvas(int width, int height) {
			super();
			focusTarget = DocumentCanvas.this;
			focusComponent = DocumentCanvas.this;
			clickTarget = DocumentCanvas.this;
			anchorLine = width;
			canvasHeight = height;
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
            dirty2 = true;
            repaint();
        }

        public void setLabel(String caption) {
            this.caption = caption;
        }

        public String getLabel() {
            return this.caption;
        }

        public LineLayout getCurrentView() { return layout; }

        public boolean hasItemKey(int itemPos) {
            return imageCache.containsKey(Integer.valueOf(itemPos));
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

        private final Drawable getMdItem(int i) {
            Object o = getItem(i);
            Drawable e = (o instanceof Drawable) ? (Drawable) o : null;
            if (e == null) {
                ChatApplet.debugLog(StringTable.lookup( -30700) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return e;
        }

        private final InputField2 getTuItem(int i) {
            Object o = getItem(i);
            InputField2 rc = (o instanceof InputField2) ? (InputField2) o : null;
            if (rc == null) {
                ChatApplet.debugLog(StringTable.lookup( -30719) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return rc;
        }

        private final Block getBrItem(int i) {
            Object o = getItem(i);
            Block br = (o instanceof Block) ? (Block) o : null;
            if (br == null) {
                ChatApplet.debugLog(StringTable.lookup( -30735) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return br;
        }

        private final ColumnSpec getXkItem(int i) {
            Object o = getItem(i);
            ColumnSpec ck = (o instanceof ColumnSpec) ? (ColumnSpec) o : null;
            if (ck == null) {
                ChatApplet.debugLog(StringTable.lookup( -30753) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return ck;
        }

        private final Annotation getJwItem(int i) {
            Object o = getItem(i);
            Annotation jw = (o instanceof Annotation) ? (Annotation) o : null;
            if (jw == null) {
                ChatApplet.debugLog(StringTable.lookup( -30771) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return jw;
        }

        private final Cell getCgItem(int i) {
            Object o = getItem(i);
            Cell cg = (o instanceof Cell) ? (Cell) o : null;
            if (cg == null) {
                ChatApplet.debugLog(StringTable.lookup( -30788) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return cg;
        }

        private final Markup getOyItem(int i) {
            Object o = getItem(i);
            Markup oy = (o instanceof Markup) ? (Markup) o : null;
            if (oy == null) {
                ChatApplet.debugLog(StringTable.lookup( -30804) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return oy;
        }

        private final TextModel.Segment getPxItem(int i) {
            Object o = getItem(i);
            TextModel.Segment px = (o instanceof TextModel.Segment) ? (TextModel.Segment) o : null;
            if (px == null) {
                ChatApplet.debugLog(StringTable.lookup( -30839) + i + StringTable.lookup( -30820) + o + StringTable.lookup( -30807));
            }
            return px;
        }

        private final Object getItem(int i) { return imageCache.get(Integer.valueOf(i)); }

        public void releaseResources() {
            BrowserPanel.this.dataModel = null;
            BrowserPanel.this.canvas = null;
            BrowserPanel.this.image = null;
			BrowserPanel.this.resetState();
            BrowserPanel.this.app = null;
            BrowserPanel.this.frame = null;
            BrowserPanel.this.formHandler = null;
            BrowserPanel.this.focusComponent = null;
            BrowserPanel.this.actionListener = null;
            buffer = null;
            bufferGraphics = null;
            BrowserPanel.this.currentImages = null;
            BrowserPanel.this.blockTable = null;
            BrowserPanel.this.currentHits = null;
            BrowserPanel.this.blockList = null;
            BrowserPanel.this.currentHitIndex = null;
            BrowserPanel.this.endOffsets = null;
            dirtyMask = null;
            if (layout != null) layout.clearArrays();
            bodyGrid = null;
            layout = null;
            cache = null;
            if (imageCache != null) {
                for (Object o : imageCache.values()) {
                    if (o instanceof InputField2) {
                        ((InputField2) o).dispose();
                    }
                }
                imageCache = null;
            }
            if (BrowserPanel.this.decorations != null) {
                for (ImageElement element : (java.util.List<ImageElement>) BrowserPanel.this.decorations) {
                    element.reset();
                }
                BrowserPanel.this.decorations = null;
            }
        }

        public void setViewSuspended(boolean autorelayout) {
            if (autorelayout) {
                layout.focusPreviousCell();
            } else {
                layout.focusNextCell();
            }
        }

        public void setAllViewsBusy(boolean linear) {
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).relayout(linear);
            }
        }

        public int getCurrentX() {
            return layout.maxCellHeight();
        }

        public int getCurrentY() {
            return layout.totalHeight();
        }

        public boolean dispatchInput(int px, int py, boolean shiftKey, boolean ctrlKey, boolean altKey, boolean metaKey, boolean popupTrigger) {
            return layout.handleClick(px, py, shiftKey, ctrlKey, altKey, metaKey, popupTrigger);
        }

        public boolean isFitToWidth() { return debugBounds; }

        public void setViewFlag(Integer itemIndex, boolean visible) {
            layout.setVisited(itemIndex, visible);
        }

        public void setFocusTarget(Component pay) { focusTarget = pay; }

        public void setRepaintTarget(Component pay) { focusComponent = pay; }

        public void setClickTarget(Component pay) { clickTarget = pay; }

        public void resetViews() {
            cache = new Hashtable();
            layout = getOrCreateView(StringTable.lookup( -30847));
            bodyGrid = layout;
            imageCache = new Hashtable();
            repaint();
        }

        public void setPendingView(String name) {
            bodyGrid = getOrCreateView(name);
        }

        public void selectView(String name) {
            if (name != null) {
                LineLayout jw = (LineLayout) cache.get(name.toLowerCase());
                if (jw != null) {
                    layout = jw;
                    repaint();
                }
            }
        }

        private final LineLayout getOrCreateView(String name) {
            LineLayout jw = (LineLayout) cache.get(name);
            if (jw == null) {
                jw = new LineLayout(anchorLine, canvasHeight);
                cache.put(name, jw);
            }
            return jw;
        }

        public String getViewText(int ix) {
            return layout.textAt(ix);
        }

        public void setViewMode(int viewMode) {
            layout.setScrollPosition(viewMode);
        }

        public int getViewMode() {
            return layout.getScrollPosition();
        }

        public void refreshAllViews() {
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).trimBuffer();
            }
        }

        public void renderDefault() {
			renderText(null, BrowserPanel.this.baseFont, Color.black, new int[]{1});
        }

		private final int renderText(String s, Font f, Color c, int[] meta) {
			return renderTextStyled(s, f, c, (short) 0, meta);
        }

		private final int renderTextStyled(String s, Font f, Color c, short mode, int[] meta) {
			return renderTextWithFlags(s, f, c, mode, BrowserPanel.this.currentShade, meta);
        }

		public int renderTextWithFlags(String s, Font f, Color c, short mode, short shade, int[] meta) {
			int rowShift = DocumentCanvas.this.bodyGrid.layoutSegment(s, f, c, mode, shade, combinedFlags(), meta);
			return rowShift;
		}

		private final int combinedFlags() {
			return BrowserPanel.this.minX | BrowserPanel.this.minY;
        }

        public String getViewName() {
            return layout.getText4();
        }

        public void setAllViewsEnabled(boolean enable) {
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                ((LineLayout) e.nextElement()).flushOutput(enable);
            }
        }

        @Override
        public boolean imageUpdate(Image img, int nInfo, int x, int y, int w, int h) {
            if (!focusComponent.isShowing()) return false;
			if ((nInfo & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) == 0) {
				if ((nInfo & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
					return true;
				}
				if (ImageHolder.isSameImage(img, BrowserPanel.this.image)) {
					if ((nInfo & ImageObserver.ERROR) != 0) {
                        BrowserPanel.this.image = null;
                    } else {
                        BrowserPanel.this.dirty = true;
                    }
                    repaint();
                }
                return false;
			}
            boolean ret;
			if (!ImageHolder.isSameImage(img, BrowserPanel.this.image) && !ImageHolder.isSameImage(img, BrowserPanel.this.anchor) && !ImageHolder.isSameImage(img, BrowserPanel.this.anchorSelection)) {
				// animated images stop being tracked after 30 frames
				if ((nInfo & ImageObserver.FRAMEBITS) != 0 && (BrowserPanel.this.currentImages != null && BrowserPanel.this.currentImages.containsKey(img))) {
					if (++frameCount > 30) {
						BrowserPanel.this.currentImages.remove(img);
					}
					ret = true;
				} else {
					ret = false;
				}
			} else {
                BrowserPanel.this.dirty = true;
                ret = true;
            }
            repaint();
            return ret;
        }

		private final boolean paintImageLayer(Graphics g, ImageHolder image, int imageMode, final int w, final int h, Rectangle clipBounds2) {
            boolean result = false;
            if (g == null) {
                BrowserPanel.this.dirty = true;
            } else if (BrowserPanel.this.dataSource2 != null) {
                BrowserPanel.this.dataSource2.paintTo(g, BrowserPanel.this.getBounds(), BrowserPanel.this.canvas);
            } else {
                if (BrowserPanel.this.getCurrentBackground() == BrowserPanel.this.backgroundColor3) {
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
					g.setColor((BrowserPanel.this.resolveBackground() == null) ? Color.lightGray : BrowserPanel.this.resolveBackground());
					g.fillRect(0, 0, w, h);
                }
				result = drawImageLayout(g, image, imageMode, w, h, clipBounds2, result, DocumentCanvas.this);
            }
            return result;
        }
		
        @Override
        public void repaint() {
			if (active2) {
				if (active) {
                    busy = true;
                } else if (focusComponent == this) {
                    if (listener == null) refresh();
                    else { 
                        listener.start();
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
            if (!isDelayed()) {
                try {
					ChatApplet.applyRenderHints(g, false);
					ChatApplet.applyTextHints(g, false);
					layout.paintLines(g);
				} catch (RuntimeException e) {
					if (app != null) app.logError(StringTable.lookup( -30855), e, null);
					throw e;
				}
			}
        }

		private final void drawCenteredText(Graphics g, float scalingFactor) {
			Dimension size = getSize();
			int px = size.width / 2 + (int) (offsetX * scalingFactor + 0.5f);
			int py = size.height / 2 + (int) (offsetY * scalingFactor + 0.5f);
			int fontHeight = (int) (pageWidth * scalingFactor + 0.5f);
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
                g.setColor(textColor2);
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
    }
}
