/*
 * Wraps an AWT Image together with its encoded bytes, a string-keyed property table and a source
 * string, and draws it with optional scaling, mirroring, clipping, preload tiles and a text label.
 * Properties drive both sizing, where getScaledWidth, getTargetWidth, getFitSize and constrainSize
 * chain defaults through one another, and deferred work. scheduleLoads runs from load and from
 * every paint, and queues frame extraction and grayscale conversion on one static TaskQueue that
 * all holders share. Those tasks replace the image field in place, so later paints pick up the new
 * picture, and the data array is the lock that orders frame counting against frame extraction. A
 * holder without an image draws a shared placeholder, which toggleDebug switches between a blank
 * pixel and a red crossed box.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 * An image wrapper class
 */
public class ImageHolder {

	/**
	 * Built before the static blocks below run; with a null image setImage does nothing, so the
	 * placeholder images are not needed yet, and getImage later falls back to defaultImage for it.
	 */
	public static final ImageHolder EMPTY = new ImageHolder(null, StringTable.get(2293));
	
	protected static final BufferedImage BLANK_IMAGE;
	/**
	 * Placeholders are compared by identity in hasImage, so they never count as real content.
	 */
	protected static final BufferedImage MISSING_IMAGE;
	/**
	 * Returned by getImage for holders with no image; toggleDebug switches it between the two
	 * placeholders.
	 */
	private static BufferedImage defaultImage;
	static {
		// A 20x20 white square with a red border and both diagonals; width and height are one less
		// than the size so the outline lands on the last pixel row and column.
		MISSING_IMAGE = new BufferedImage(20, 20, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D)MISSING_IMAGE.getGraphics();
		g.setColor(Color.WHITE);
		int height = MISSING_IMAGE.getHeight()-1;
		int width = MISSING_IMAGE.getWidth()-1;
		g.fillRect(0, 0, width, height);
		g.setColor(Color.RED);
		g.drawRect(0, 0, width, height);
		g.drawLine(0, 0, width, height);
		g.drawLine(0, height, width, 0);
		
		// create a dummy image
		BLANK_IMAGE = new BufferedImage(1,1,BufferedImage.TYPE_4BYTE_ABGR);
		defaultImage = BLANK_IMAGE;
	}
	
	public static final ImageHolder GRAY_PIXEL;
	static {
		// drawRect with size 1 covers the only pixel, so the 1x1 image becomes opaque gray.
		BufferedImage pixel = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		Graphics g = pixel.getGraphics();
		g.setColor(Color.GRAY);
		g.drawRect(0,0,1,1);
		GRAY_PIXEL = ImageHolder.create(pixel,StringTable.get(2303));
	}
	
	public static final ImageHolder LIGHT_GRAY_PIXEL;
	static {
		BufferedImage pixel = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		Graphics g = pixel.getGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0,0,1,1);
		LIGHT_GRAY_PIXEL = ImageHolder.create(pixel,StringTable.get(2303));
	}
	
	/**
	 * One queue for every holder; all frame and grayscale tasks run through it.
	 */
	private final static TaskQueue worker = new TaskQueue();
	
	/**
	 * Null until set; background tasks may replace it with an extracted frame or a gray copy.
	 */
	private Image image;
	/**
	 * Values may be any object; the typed getters convert them and store the converted value back
	 * under the same key.
	 */
	private final Hashtable properties = new Hashtable(1);
	private Color background;
	/**
	 * Built by load when a background property is present; its set cells are painted as tiles
	 * under the image.
	 */
	private PixelGrid grid;
	/**
	 * 0 means not counted yet, 1 means a single frame or frames already unpacked, and -1 means
	 * counting failed; countFrames never recounts a nonzero value.
	 */
	private volatile int frameCount=0;
	private boolean loaded=false;
	/**
	 * Encoded bytes; the array also serves as the lock for countFrames and loadFrames.
	 */
	private byte[] data;
	private String source;
	private final long createdTime;
	private Shape clipPath=null;
	/**
	 * Set while a task is queued so repeated paints do not queue duplicates; the task clears it
	 * when it finishes.
	 */
	private volatile boolean loadScheduled=false;
	private volatile boolean grayscaleScheduled=false;
	
	public static boolean debug = false;
	
	/**
	 * A null source, or one reserved value from StringTable, is rejected with
	 * NullPointerException, as in setSource.
	 */
	public ImageHolder(Image image, String source) {
		createdTime = System.currentTimeMillis();
		if (source==null || StringTable.get(2847).equals(source))
			throw new NullPointerException();
		this.source = source;
		setImage(image);
	}
	
	/**
	 * Marks the image loaded if it has already delivered a full frame; otherwise the observer
	 * sets the flag when loading completes.
	 */
	private final void setImage(Image image) {
		// The -1 sizes query the unscaled image, and checkImage only reports status bits without
		// starting a load; a null image leaves loaded as it was.
		this.image = image;
		if (image!=null)
			loaded = (Toolkit.getDefaultToolkit().
				checkImage(image, -1, -1, new ImageLoadObserver()) &
					(ImageObserver.FRAMEBITS | ImageObserver.ALLBITS))!=0;
	}

	public Image getImage() {
		// Never returns null; holders without an image draw the current placeholder.
		return image==null? defaultImage : image;
	}
	
	public Image getRawImage() {
		return image;
	}

	public boolean hasSize() {
		// Requiring more than 1 excludes 1x1 images and the -1 that getWidth reports while
		// dimensions are unknown.
		return hasImage() && image.getWidth(null)>1 && image.getHeight(null)>1;
	}
	
	public boolean hasImage() {
		return image!=null && image!=BLANK_IMAGE && image!=MISSING_IMAGE;
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}
	
	public Hashtable getProperties() {
		return properties;
	}

	public static ImageHolder create(Image image, String source) {
		return new ImageHolder(image, source);
	}
	
	public ImageHolder copy() {
		return copyWith(true,true);
	}
	
	/**
	 * Creates a copy, optionally recreating the image and copying the properties.
	 */
	public ImageHolder copyWith(boolean copyImage, boolean copyProperties) {
		final Image newImage;
		{
			// Keeps the shared image unless copyImage asks for a fresh decode.
			Image copiedImage = image;
			if (copyImage) {
				final boolean hadImage = hasImage();
				// Fills data from a ByteImageSource producer if the bytes are not held yet.
				getData();
				if (data!=null) {
					if (debug)
						System.out.println(StringTable.get(2904)+hadImage+StringTable.get(2927)+source);
					// Decoding the bytes again gives the copy its own Image object.
					copiedImage = Toolkit.getDefaultToolkit().createImage(data);
				}
			    else if (hadImage) {
			    	if (debug)
			    		System.out.println(StringTable.get(2904)+hadImage+StringTable.get(2947)+source);
					// Without bytes, a new image is built from the same ImageProducer.
					copiedImage = Toolkit.getDefaultToolkit().createImage(image.getSource());
			    }
			    else {
			    	if (debug)
			    		System.out.println(StringTable.get(2904)+hadImage+StringTable.get(2971)+source);
			    	// Nothing to decode; the trace is only printed and the copy keeps the original
			    	// reference, which is null or a placeholder.
			    	new Exception(StringTable.get(2994)).printStackTrace();
			    }
			}
			newImage = copiedImage;
		}
		ImageHolder copy = new ImageHolder(newImage, source);
		// The byte array is shared, not cloned.
		copy.data = data;
		if (copyProperties)
			copy.properties.putAll(properties);
		// Frame count is carried over so the copy does not have to count the frames again, unless the
		// copy's image was decoded afresh from all the bytes.
		copy.frameCount = copyImage && data != null ? 0 : frameCount;
		return copy;
	}

	public String getString(String key) {
		return getString(key,null);
	}
	
	public String getString(String key, String defaultValue) {
		Object o = properties.get(key);
		if (o!=null) {
			// Non-string values are converted once and cached as strings, so the stored type
			// changes.
			o = o.toString();
			properties.put(key,o);
			return (String)o;
		}
		return defaultValue;
	}
	
	public int getInt(String key) {
		return getInt(key,0);
	}
	
	public int getInt(String key, int defaultValue) {
		Object o = properties.get(key);
		if (o!=null) {
			try {
				// A non-number is parsed once and cached as Integer; an unparsable value yields
				// the default and stays in the table unchanged.
				if (!(o instanceof Number)) {
					o = new Integer(o.toString());
					properties.put(key, o);
				}
				return ((Number)o).intValue();
			}
			catch(NumberFormatException e) {}
		}
		return defaultValue;
	}
	
	public boolean getBoolean(String key) {
		return getBoolean(key,false);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		Object o = properties.get(key);
		if (o!=null) {
			// Checks run Boolean, then Number (true when positive), then String (true only for one
			// table entry, ignoring case).
			if (o instanceof Boolean)
				return ((Boolean)o).booleanValue();
			if (o instanceof Number)
				return ((Number)o).intValue()>0;
			if (o instanceof String)
				return StringTable.get(2899).equalsIgnoreCase((String)o);
			// Reached only for other object types, whose toString is parsed as an integer;
			// MIN_VALUE marks a failed parse.
			int asInt = getInt(key,Integer.MIN_VALUE);
			if (asInt!=Integer.MIN_VALUE)
				return asInt>0;
		}
		return defaultValue;
	}

	public int getWidth(ImageObserver io) {
		checkObserver(io);
		// 0 without an image; the image itself may return -1 while its size is still loading.
		return image==null? 0 : image.getWidth(io);
	}

	/**
	 * Only prints a trace when verbose and the observer is an ImageLayoutManager; state is never
	 * changed.
	 */
	private final void checkObserver(ImageObserver io) {
		// for debugging
		if (ChatApplet.verbose && (io instanceof ImageLayoutManager))
			new Exception(StringTable.get(2865)).printStackTrace();
	}

	public int getHeight(ImageObserver io) {
		checkObserver(io);
		return image==null? 0 : image.getHeight(io);
	}

	/**
	 * Only one side is unwrapped, a when it is a holder and otherwise b, and the result is a
	 * reference comparison.
	 */
	public static boolean isSameImage(Object a, Object b) {
		if (a==b)
			return true;
		if (a==null || b==null)
			return false;
		if (a instanceof ImageHolder)
			a = ((ImageHolder)a).getImage();
		else if (b instanceof ImageHolder)
			b = ((ImageHolder)b).getImage();
		return a==b;
	}

	public void setInt(String key, int value) {
		properties.put(key,new Integer(value));
	}

	public void load() {
		// A background property enables the preload: its parsed colour and a grid built from this
		// holder are painted before the image on each paint.
		String backgroundSpec = getString(StringTable.get(2852),null);
		if (backgroundSpec!=null) {
			background = ChatApplet.parseColor(backgroundSpec);
			grid = GridLoader.create(this);
		}
		scheduleLoads();
	}

	public boolean draw(Graphics g, int x, int y, ImageObserver observer) {
		// Uses the natural size; while that is 0 or -1, paint draws nothing and returns false.
		return draw(g, x, y, getWidth(observer), getHeight(observer), observer);
	}

	public boolean draw(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		return draw(g, x, y, width, height, observer, false);
	}

	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		if (source==null || StringTable.get(2847).equals(source))
			throw new NullPointerException();
		this.source = source;
	}
	
	public boolean draw(Graphics g, int x, int y, int width, int height, ImageObserver io, boolean forceFill) {
		// The source rectangle is the whole image, scaled into the given box.
		return paint(g,x,y,x+width,y+height,0,0,getWidth(io),getHeight(io),io,forceFill);
	}
	
	public boolean draw(Graphics g, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, ImageObserver io) {
		return paint(g, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, io, false);
	}
	
	/**
	 * Coordinates are percentages of total; e.g. item 25 with total 200 gives 50.0, and a
	 * non-numeric item throws NumberFormatException.
	 */
	private final double scaleValue(String item, int total) {
		double percent=(Double.valueOf(item)).doubleValue();
		return (percent*total)/100.0;
	}
	
	public boolean paint(Graphics g, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2,
			ImageObserver io, boolean forceFill) {
		checkObserver(io);
		int width = dx2-dx1;
		int height = dy2-dy1;
		int x = dx1;
		int y = dy1;
		if (width<=0 || height<=0)
			return false;
		// A positive width and height mean the size is known, which counts as loaded even before
		// the observer fires.
		if (!loaded && getWidth(io)>0 && getHeight(io)>0)
			loaded=true;
		// Each paint retries pending frame and grayscale work; the scheduling flags keep it from
		// queueing twice.
		scheduleLoads();
		// draw preload
		if (background != null && grid != null) {
			g.setColor(background);
			paintTiles(g,x,y,width,height);
		}
		// Mirroring takes effect only while the debug overlay is on.
		boolean hflip = ChatApplet.debugOverlay && getBoolean(StringTable.get(2696));
		if (hflip) {
			// Translating by 2x+width and then mirroring maps the box onto itself reversed; e.g.
			// x=10, width=20 sends 10 to 30 and 30 to 10.
			g.translate((x<<1)+width,0);
			ChatApplet.scale(g,-1f,1f);
		}
		boolean vflip = ChatApplet.debugOverlay && getBoolean(StringTable.get(2703));
		if (vflip) {
			g.translate(0,(y<<1)+height);
			ChatApplet.scale(g,1f,-1f);
		}
		// Read into a local once, so the whole call draws one image even if a background task
		// swaps the field.
		Image img = image;
			String clipPathStr = getString(StringTable.get(2711),null);
			boolean drawn;
			if (clipPathStr != null && ChatApplet.debugOverlay) {
				// Path coordinates are relative to the box, so the origin moves to (x,y) and the
				// image is drawn at 0,0.
				g.translate(x, y);
				Shape oldClip = g.getClip();
				// The path is built from the first clipped paint's width and height and cached;
				// later paints at another size reuse it unchanged.
				if (clipPath==null) {
					GeneralPath newClip = new GeneralPath();
					// The first segment sets the start point; each later segment holds one, two or
					// three points for a line, a quadratic or a cubic curve, and segments with
					// other point counts are skipped.
					String[] segments = clipPathStr.split(StringTable.get(2244));
					for (int i=0;i<segments.length;i++) {
						String segment = segments[i];
						String[] points = segment.split(StringTable.get(2720));
						if (i==0) {
							String[] point = points[0].split(StringTable.get(853));
							newClip.moveTo(scaleValue(point[0],width),
									scaleValue(point[1],height));
						}
						else if (points.length==1) {
							String[] point = points[0].split(StringTable.get(853));
							newClip.lineTo(scaleValue(point[0],width),
									scaleValue(point[1],height));
						}
						else if (points.length==2) {
							String[] control = points[0].split(StringTable.get(853));
							String[] end = points[1].split(StringTable.get(853));
							newClip.quadTo(scaleValue(control[0],width),
									scaleValue(control[1],height),
									scaleValue(end[0],width),
									scaleValue(end[1],height));
						}
						else if (points.length==3) {
							String[] control1 = points[0].split(StringTable.get(853));
							String[] control2 = points[1].split(StringTable.get(853));
							String[] end = points[2].split(StringTable.get(853));
							newClip.curveTo(scaleValue(control1[0],width),
									scaleValue(control1[1],height),
									scaleValue(control2[0],width),
									scaleValue(control2[1],height),
									scaleValue(end[0],width),
									scaleValue(end[1],height));
						}
					}
					newClip.closePath();
					clipPath=newClip;
				}
				// The previous clip is restored right after drawing.
				g.setClip(clipPath);
				drawn = g.drawImage(img,0,0,width,height,sx1,sy1,sx2,sy2,io);
				g.setClip(oldClip);
				g.translate(-x, -y);
			}
			else
				drawn = g.drawImage(img,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,io);
		
		if (hflip) {
			ChatApplet.scale(g,-1f,1f);
			g.translate(-((x<<1)+width),0);
		}
		if (vflip) {
			ChatApplet.scale(g,1f,-1f);
			g.translate(0,-((y<<1)+height));
		}
		// draw label text if set
		String text = getString(StringTable.get(2722));
		if (text!=null) {
			Font defaultFont = g.getFont();
			g.setFont(BrowserPanel.makeFont(true,false,11));
			TextUtil.drawText((Graphics2D)g, 1f, text, x+(width+1)/2, y+(height+1)/2+4,
					1, 11, false, false, Color.WHITE, Color.BLACK);
			g.setFont(defaultFont);
		}
		// Reports only whether drawImage completed, not the tiles or the label.
		return drawn;
	}
	
	private final void paintTiles(Graphics g, int x, int y, int width, int height) {
		// Tiles are laid out in box coordinates; the finally block restores the translation even
		// if drawing throws.
		g.translate(x,y);
		try {
			PixelGrid grid = this.grid;
			int row=0, column=0, columns=grid.getColumns(), runStart = -1;
			// Cells are walked row by row, and consecutive set cells merge into one rectangle that
			// closes at the first unset cell or at the row end; e.g. with 4 columns and cells set,
			// set, unset, set, one rectangle spans columns 0-1 and another column 3.
			for (int i=0,total=grid.getCellCount();i<total;i++) {
				if (grid.isSet(i))
					runStart = runStart<0?column:runStart;
				else
					runStart = fillRun(g,column,row,runStart,width,height);
				column++;
				if (column>=columns) {
					runStart = fillRun(g,column,row,runStart,width,height);
					column=0;
					row++;
				}
			}
		}
		finally {
			g.translate(-x,-y);
		}
	}
	
	/**
	 * Fills from column startX up to but not including column in the given row, mapping cells to
	 * pixels by integer proportion; e.g. width 100 with 3 columns makes cell 1 alone fill x 33 to
	 * 66. Returns -1 so the caller starts a new run, or -1 unchanged when there was no run.
	 */
	private final int fillRun(Graphics g, int column, int row, int startX, int width, int height) {
		if (startX>=0) {
			int fromY = row*height/grid.getRows();
			int toY = (row+1)*height/grid.getRows();
			startX = startX*width/grid.getColumns();
			g.fillRect(startX,fromY,column*width/grid.getColumns()-startX,toY-fromY);
			startX = -1;
		}
		return startX;
	}
	
	public int resolveSize(int defaultValue, int totalWidth) {
		// A value ending in a one-character suffix is a percentage of totalWidth, e.g. 50 of 300
		// gives 150. Otherwise a negative number counts back from totalWidth (-20 of 300 gives
		// 280) and is clamped at 0, while an unparsable value keeps the default.
		String widthSpec = getString(StringTable.get(2691),null);
		int resolved = defaultValue;
		if (widthSpec!=null) {
			if (widthSpec.endsWith(StringTable.get(2694))) {
				try {
					resolved = totalWidth*Integer.parseInt(widthSpec.substring(0,widthSpec.length()-1))/100;
				}
				catch(NumberFormatException nfe) {
					// use default size
				}
			}
			else {
				resolved = getInt(StringTable.get(2691),resolved);
				resolved = resolved < 0 ? totalWidth + resolved : resolved;
				resolved = resolved < 0 ? 0 : resolved;
			}
		}
		return resolved;
	}
	
	public int resolveDefaultSize(int defaultValue) {
		// Height has no percentage or negative form; a numeric property simply replaces the
		// default.
		return getInt(StringTable.get(2688),defaultValue);
	}
	
	public int getScaledWidth(ImageObserver io, int totalWidth) {
		return scaleWidth(resolveSize(getWidth(io),totalWidth));
	}

	private final int scaleWidth(int value) {
		// Multiplies by a percentage property (default 100) with rounding; e.g. 33 at 150 gives
		// (4950+50)/100 = 50.
		return (value*getInt(StringTable.get(2681),100)+50)/100;
	}
	
	public int getScaledHeight(ImageObserver io) {
		return scaleHeight(resolveDefaultSize(getHeight(io)));
	}
	
	private final int scaleHeight(int value) {
		return (value*getInt(StringTable.get(2674),100)+50)/100;
	}
	
	public int getTargetWidth(ImageObserver io, int maxValue) {
		// Precedence: one explicit width property, then a fixed fit size, then the fitted width
		// against maxValue.
		return getInt(StringTable.get(2672),getInt(StringTable.get(2638),getFitSize(io,maxValue).width));
	}
	
	public int getTargetHeight(ImageObserver io) {
		return getTargetHeight(io,10000);
	}
	
	public int getTargetHeight(ImageObserver io, int maxValue) {
		return getInt(StringTable.get(2670),getInt(StringTable.get(2638),getFitSize(io,10000).height));
	}
	
	public int getLimitedWidth(ImageObserver io, int maxValue) {
		// An explicit limit property wins; otherwise the target width goes through resolveSize
		// against maxValue.
		return getInt(StringTable.get(2663),resolveSize(getTargetWidth(io, maxValue),maxValue));
	}
	
	public int getLimitedHeight(ImageObserver io) {
		return getInt(StringTable.get(2656),resolveDefaultSize(getTargetHeight(io)));
	}
	
	/**
	 * When that property is set, the horizontal offset (box width - scaled width)/2 is stored as a
	 * property, and the width shrinks by a negative offset.
	 */
	public Dimension getDisplaySize(ImageObserver io, int maxValue) {
		Dimension size = new Dimension();
		int scaledWidth = getScaledWidth(io,maxValue);
		size.width = getTargetWidth(io,maxValue);
		size.height = getTargetHeight(io,maxValue);
		int boxWidth = getInt(StringTable.get(2646),Integer.MIN_VALUE);
		if (boxWidth!=Integer.MIN_VALUE) {
			// E.g. a box of 200 with scaled width 150 gives dx 25 and width 200, while scaled
			// width 260 gives dx -30 and width 170.
			int dx = (boxWidth-scaledWidth)/2;
			int oldDx = getInt(StringTable.get(2653));
			if (oldDx!=dx)
				setInt(StringTable.get(2653),dx);
			size.width = dx>0? boxWidth : boxWidth+dx;
		}
		return size;
	}

	public Dimension getFitSize(ImageObserver io, int maxValue) {
		Dimension size = new Dimension();
		size.width = getScaledWidth(io,maxValue);
		size.height = getScaledHeight(io);
		// A non-negative fixed size replaces both dimensions with a square before the limits
		// apply.
		int fitSize = getInt(StringTable.get(2638),-1);
		if (fitSize >= 0) {
			size.width=fitSize;
			size.height=fitSize;
		}
		constrainSize(size);
		return size;
	}

	/**
	 * Scale starts at 1 and can only shrink, keeping the aspect ratio; e.g. a max width of 100 on
	 * 200x50 gives 0.5 and 100x25. Rescaling is skipped only when both limits read as -1.
	 */
	private final void constrainSize(Dimension size)
	{
		float scale=1f;
		int maxWidth = getInt(StringTable.get(2630),-1);
		if (maxWidth>=0 && size.width>=0)
			scale = Math.min(scale,maxWidth/((float)size.width));
		int maxHeight = getInt(StringTable.get(2634),-1);
		if (maxHeight>=0 && size.height>=0)
			scale = Math.min(scale,maxHeight/((float)size.height));
		if ((maxWidth & maxHeight)!=-1) {	
			size.width = Math.round(scale*size.width);
			size.height = Math.round(scale*size.height);
		}
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	public byte[] getData() {
		// Bytes are taken lazily from a ByteImageSource producer and cached; other producers leave
		// data null.
		if (data==null && image!=null) {
			final ImageProducer source = image.getSource();
			if (source instanceof ByteImageSource)
				data = ((ByteImageSource)source).getData();
		}
		return data;
	}

	public int getFrameCount() {
		return countFrames();
	}
	
	public int countFrames() {
		long startMs = System.currentTimeMillis();
		// Checked again under the data lock so concurrent callers count only once.
		if (frameCount==0 && data!=null)
			synchronized (data) {
				if (frameCount==0) {
					frameCount = countImages(data);
					if (debug)
						System.out.println(StringTable.get(2600)+source+StringTable.get(2617)+frameCount+StringTable.get(2623)+
							(System.currentTimeMillis()-startMs)+StringTable.get(2626));
				}
			}
		return frameCount;
	}
	
	public static int countImages(byte[] data) {
		try {
			// Returns -1 when no ImageIO reader recognizes the bytes or reading fails;
			// getNumImages(true) may scan the whole stream to count.
			ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			Iterator readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext())
				return -1;
			ImageReader reader = (ImageReader)readers.next();
			reader.setInput(iis);
			int frameCount = reader.getNumImages(true);
			reader.dispose();
			return frameCount;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void scheduleLoads() {
		// load frame if set
		if (!loadScheduled && frameCount!=1 &&
				data!=null && hasProperty(StringTable.get(2456))) {
			if (debug)
				System.out.println(StringTable.get(2558)+source);
			loadScheduled=true;
			worker.add(new DelayedTask(0, new Runnable(){
				public void run() {
					loadFrames();
					// Cleared after the work, so a later paint can queue again if frames are still
					// packed.
					loadScheduled=false;
				}}));
		}
		// The done marker that toGrayscale sets blocks rescheduling, and placeholders are skipped.
		if (!grayscaleScheduled && hasProperty(StringTable.get(2544)) && !hasProperty(StringTable.get(2549)) && hasImage()) {
			if (debug)
				System.out.println(StringTable.get(2578)+source);
			grayscaleScheduled=true;
			worker.add(new DelayedTask(0, new Runnable() {

				public void run() {
					applyGrayscale();
					grayscaleScheduled=false;
				}
				
			}));
		}
	}
	
	/**
	 * Synchronized on the holder, so two grayscale passes cannot interleave.
	 */
	private final synchronized void applyGrayscale() {
		if (hasProperty(StringTable.get(2544))) {
			if (!hasProperty(StringTable.get(2549)))
				image = toGrayscale(image);
		}
	}
	
	private final Image toGrayscale(Image image) {
		// Multi-frame images stay in color until loadFrames unpacks one frame and sets the count
		// to 1.
		if (getFrameCount()>1)
			return image;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		// Images of 1 pixel or unknown size are returned unchanged and not marked done, so they
		// may be tried again.
		if (width>1 && height>1) {
			// skip if already done
			properties.put(StringTable.get(2549),1);
			// render source image into a compatible image before conversion
			BufferedImage compatibleImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
				getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
			Graphics g = compatibleImage.createGraphics();
			g.drawImage(image,0,0,null);
			g.dispose();
			
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			// With a null destination, ColorConvertOp creates a new gray image and leaves the
			// compatible copy as it is.
			image = new ColorConvertOp(cs, null).
				filter(compatibleImage, null);
		}
		return image;
	}
	
	private final void loadFrames() {
		// Shares the data lock with countFrames, and the count is rechecked inside the lock.
		if (frameCount!=1 && data!=null) {
			synchronized (data) {
				// only if the frames are not unpacked yet
				if (frameCount!=1) {
					try {
						ImageInputStream iis =
							ImageIO.createImageInputStream(new ByteArrayInputStream(data));
						Iterator readers = ImageIO.getImageReaders(iis);
						// Each available reader is tried in turn on the same stream.
						while (readers.hasNext()) {
							ImageReader reader = (ImageReader)readers.next();
							try {
								reader.setInput(iis);
								frameCount = reader.getNumImages(true);
								if (frameCount>1) {
									int frame;
									String frameSpec = getString(StringTable.get(2456));
									// A spec matching the table pattern is read as a percentage
									// with its last character dropped, e.g. 50 of 10 frames gives
									// 5; otherwise it is a frame index, and either is clamped to
									// 0..frameCount-1.
									if (frameSpec.matches(StringTable.get(2463)))
										frame = (int)(Integer.parseInt(frameSpec.substring(0,frameSpec.length()-1))*frameCount/100f);
									else
										frame = getInt(StringTable.get(2456),0);
									if (frame>=frameCount)
										frame = frameCount-1;
									else if (frame<0)
										frame = 0;
									int fullWidth = reader.getWidth(0);
									int fullHeight = reader.getHeight(0);
									int frameWidth = reader.getWidth(frame);
									int frameHeight = reader.getHeight(frame);
									// A frame whose size differs from frame 0 holds only a region,
									// so the full picture must be composited.
									if (fullHeight!=frameHeight || fullWidth!=frameWidth) {
										FrameInfo frameInfo = parseFrameInfo(reader.getImageMetadata(frame));
										// Only for one frame type from the table are frames
										// 0..frame drawn in order at their offsets onto a
										// full-size canvas; frames of that type or a second listed
										// type are drawn, and others are logged and skipped. Any
										// other target type falls back to frame 0 and logs the
										// type.
										if (StringTable.get(2471).equals(frameInfo.type)) {
											image = new BufferedImage(fullWidth,fullHeight,BufferedImage.TYPE_INT_ARGB);
											Graphics2D g = (Graphics2D)image.getGraphics();
											for (int f=0;f<=frame;f++) {
												FrameInfo info = parseFrameInfo(reader.getImageMetadata(f));
												if (StringTable.get(2471).equals(info.type))
													g.drawImage(reader.read(f),null,info.x,info.y);
												else if (StringTable.get(2484).equals(info.type))
													g.drawImage(reader.read(f),null,info.x,info.y);
												else {
													ChatApplet.debugLog(StringTable.get(2509)+getSource()+
														StringTable.get(2540)+info.type);
												}
											}
											g.dispose();
										}
										else {
											image = reader.read(0);
											ChatApplet.debugLog(StringTable.get(2509)+getSource()+
												StringTable.get(2540)+frameInfo.type);
										}
									}
									else
										image = reader.read(frame);
									// ensure image loaded
									if (image==null)
										throw new NullPointerException();
									// Marks the frames as unpacked, so neither scheduleLoads nor
									// countFrames repeats the work, and lets toGrayscale convert
									// the result.
									frameCount = 1;
								}
							}
							finally {
								reader.dispose();
							}
						}
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
				// apply grayscale if requested
				if (hasProperty(StringTable.get(2544)))
					image = toGrayscale(image);
			}
		}
	}
	
	/**
	 * Type and offset of one frame as read by parseFrameInfo; the defaults stay when the metadata
	 * lacks those nodes.
	 */
	private static final class FrameInfo {
		String type = StringTable.get(3034);
		int x = 0;
		int y = 0;
	}
	
	/**
	 * Reads the metadata tree in a format named by the table; one child node supplies the type
	 * attribute and another the x and y offsets.
	 */
	private final FrameInfo parseFrameInfo(IIOMetadata metadata) {
		FrameInfo info = new FrameInfo();
		IIOMetadataNode root = (IIOMetadataNode)metadata
			.getAsTree(StringTable.get(2338));
		NodeList children = root.getChildNodes();
		for (int n=0;n<children.getLength();n++) {
			IIOMetadataNode node = (IIOMetadataNode)children.item(n);
			if (node.getNodeName().equals(StringTable.get(2366))) {
				info.type = node.getAttribute(StringTable.get(2390));
			}
			else if (node.getNodeName().equals(StringTable.get(2405))) {
				info.x = Integer.parseInt(node.getAttribute(StringTable.get(2421)));
				info.y = Integer.parseInt(node.getAttribute(StringTable.get(2439)));
			}
		}
		return info;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void copyFrom(ImageHolder source) {
		// Shares the source's byte array and image; properties and frameCount stay as they are,
		// and loaded is rechecked only for a non-null image.
		data = source.data;
		setImage(source.image);
	}
	
	public static boolean toggleDebug() {
		debug = ! debug;
		// Debug mode shows the crossed placeholder for holders with no image; otherwise they show
		// the blank pixel.
		defaultImage=debug?MISSING_IMAGE:BLANK_IMAGE;
		return debug;
	}
	
	private final class ImageLoadObserver implements ImageObserver {
		public boolean imageUpdate(Image img, int infoflags, int x, int y,
				int width, int height) {
			// Returning false once a full frame, completion, an error or an abort is reported
			// tells AWT to stop sending updates.
			if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
				loaded = true;
			return ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS
					| ImageObserver.ERROR | ImageObserver.ABORT))==0);
		}
	}
	
    @Override
    public String toString() {
    	return StringTable.get(2314)+source+StringTable.get(2322)+getWidth(null)+
        		StringTable.get(2325)+getHeight(null)+StringTable.get(2327)+loaded+
        		StringTable.get(2336);
    }

	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * Time of the last touch(), in ms; the image cache flushes large images not touched lately.
	 */
	private volatile long lastUsed;

	/**
	 * lastUsed stays 0 until the first touch.
	 */
	public void touch() {
		lastUsed = System.currentTimeMillis();
	}

	public long lastUsed() {
		return lastUsed;
	}
}
