package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowserPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, DocumentEvents, PropertyChangeListener {
	private static final Object key = StringPool.get(-30681);
	public Editor dataModel = null;
	public DocumentCanvas canvas = null;
	private ImageHolder image = null;
	private FireEffect painter;
	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private ImageHolder anchorSelection = null;
	private String baseUrl = null;
	private String caption3 = null;
	private Rectangle bounds = null;
	private Rectangle clipBounds = null;
	private boolean dragging = false;
	private boolean focused = false;
	private String selectedText = null;
	private int pageWidth;

	private int offsetX;
	private Color defaultColor = this.backgroundColor3;
	private Color backgroundColor;
	public Color textColor = Color.white;
	private Color accentColor = new Color(28, 81, 128);

	public String captionLeft = StringPool.get(12413), captionTitle = StringPool.get(12415), blankUrl = StringPool.get(12417);
	private int anchorIndex = 0;
	private static final Color blackColor = new Color(0, 0, 0);
	private static final String emptyLabelAx = nextStaticString();
	private static final Color blackColorAlt = new Color(0, 0, 0);
	private static final String emptyLabelAz = nextStaticString();
	private static final String smileIcon = nextStaticString();
	private static final String sadIcon = nextStaticString();
	private static final String tagHeader = nextStaticString();
	private static final String grinIcon = nextStaticString();
	private static final String TEXT_TAG = nextStaticString();
	private static final String BUTTON_TAG = nextStaticString();
	private static final String listIcon = nextStaticString();
	public static final String INPUT_TAG = nextStaticString();
	private static final String fontIcon = nextStaticString();
	private static final String propertyIcon = nextStaticString();
	private static final String chartIcon = nextStaticString();
	private static final String blinkIcon = nextStaticString();
	private static final String sunIcon = nextStaticString();
	private static final String moonIcon = nextStaticString();
	private static final String starIcon = nextStaticString();
	private static final String heartIcon = nextStaticString();
	private static final String lineBreakIcon = nextStaticString();
	private static final String gradientIcon = nextStaticString();
	private static final String spinIcon = nextStaticString();
	private static final String hugIcon = nextStaticString();
	private static final String circleIcon = nextStaticString();
	private static final String squareIcon = nextStaticString();
	private static final String lowIcon = nextStaticString();
	private static final String midIcon = nextStaticString();
	private static final String highIcon = nextStaticString();
	private static final String keyOne = nextStaticString();
	private static final String keyTwo = nextStaticString();
	public static final String pageBreakIcon = nextStaticString();
	public static final String resizeIcon = nextStaticString();
	private ChatApplet app = null;
	private ActionContext formHandler;
	private Object monitor = new Object();
	private boolean enabledFlag = false;
	private final int bufferLimit = 65536;
	private List decorations = new CopyOnWriteArrayList();
	private Hashtable currentImages;
	private boolean boldEnabled = false;
	private boolean disabled;
	private boolean antialias = true;
	private boolean debugBounds = false;
	private boolean closing = false;
	private int minX;
	private int minY;
	public static final Font defaultFont = new Font(StringPool.get(18533), Font.PLAIN, 1);
	private Color background;
	public int currentSize;
	private short currentShade;
	private Vector history;
	private boolean caseSensitive;
	private TextSink sink;
	private Background activeSegment;

	private static class NameTable {
		final String[] names;
		final Hashtable attributes;

		public NameTable(final String[] names,
						 final Hashtable attributes) {
			this.names = names;
			this.attributes = attributes;
		}
	}

	public void renderMarkup(String markup, boolean showText, boolean b2) {
		if (this.canvas == null) return;
		synchronized (this.monitor) {
			this.minX = 0;
			this.caseSensitive = true;
			this.canvas.refreshAllViews();
			final int[] array = {1};
			if (this.canvas.dirty || this.canvas.getSize().width > 10) {
				if (this.sink != null) markup = this.sink.filter(markup);
				this.enabledFlag = true;
				markup = replaceAllReverse(replaceAll(replaceAll(replaceAll(markup, StringPool.get(-30560), StringPool.get(2270)), StringPool.get(562), StringPool.get(2270)), StringPool.get(18205), StringPool.get(2270)), "\u657a", StringPool.get(3361));
				try {
					Color curColor = this.background;
					StringBuffer buffer = new StringBuffer(20);
					String fontName = StringPool.get(1529);
					int bold = 0;
					int italic = 0;
					int n7 = this.currentSize;
					int colorOpen = 0;
					final int length = markup.length();
					Font textFont = null;
					for (int i = 0; i < length; ++i) {
						final char char1 = markup.charAt(i);
						switch (char1) {
							case ' ':
								buffer.append(' ');
								// flush once a word ends or the buffer grows long
								if (buffer.length() > 1 && buffer.charAt(buffer.length() - 2) != ' ' || buffer.length() > 10) {
									textFont = makeFont(fontName, bold, italic, n7);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
									buffer = new StringBuffer(20);
								}
								break;
							case '\\':
								if (++i < length) {
									buffer.append(markup.charAt(i));
								}
								break;
							case '_':
							case '"':
								// a doubled marker stands for the literal character
								if (i + 1 < length && char1 == markup.charAt(i + 1)) {
									++i;
									buffer.append(char1);
									break;
								}
							case '°':
							case '§':
								if (buffer.length() > 0) {
									textFont = makeFont(fontName, bold, italic, n7);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
									buffer = new StringBuffer(20);
								}
								if (char1 == '"') {
									italic = 1 - italic;
								} else if (char1 == '_') {
									bold = 1 - bold;
								} else if (char1 == '§') {
									curColor = this.background;
									fontName = StringPool.get(1529);
									n7 = this.currentSize;
									bold = 0;
									italic = 0;
									this.minX = 0;
									if (colorOpen != 0) {
										this.canvas.renderText(StringPool.get(-30557), null, this.background, array);
										colorOpen = 0;
									}
								} else if (char1 == '°') {
									if (i + 1 >= length) {
										i = length;
										break;
									}
									int closeIndex;
									// skip escaped closing markers
									for (closeIndex = markup.indexOf('°', i + 1); closeIndex >= 0 && isEscaped(markup, closeIndex); closeIndex = markup.indexOf('°', closeIndex + 1)) {
									}
									final int altCloseIndex = markup.indexOf('§', i + 1);
									boolean altDelim = false;
									if (altCloseIndex >= 0 && (altCloseIndex < closeIndex || closeIndex < 0)) {
										closeIndex = altCloseIndex;
										altDelim = true;
									}
									if (closeIndex < 0) {
										i = length;
										break;
									}
									int pos = i + 1;
									if (markup.charAt(pos) == '°') {
										curColor = this.background;
										i = pos;
										break;
									}
									int ok = 1;
									for (; pos < closeIndex && ok != 0; ++pos) {
										final char code = markup.charAt(pos);
										switch (code) {
											case '!':
												this.canvas.renderText(StringPool.get(-29663), makeFont(fontName, 0, 0, this.currentSize), this.background, array);
												break;
											case '-':
												this.canvas.renderText(null, null, curColor, array);
											case '#':
												this.canvas.renderDefault();
												break;
											case '+':
											case '%': {
												if (pos + 2 < closeIndex) {
													try {
														final boolean plus = code == '+';
														final int parsed = Integer.parseInt(markup.substring(pos + 1, pos + (plus ? 5 : 3)));
														final String numText = (plus ? StringPool.get(21376) : "") + parsed;
														pos += (plus ? 4 : 2);
														if (this.disabled && plus) {
															break;
														}
														colorOpen = (parsed == 0 ? 0 : 1);
														this.canvas.renderText(numText, null, curColor, array);
														break;
													} catch (final Exception ex) {
													}
												}
												ok = 0;
												break;
											}
											case '0':
											case '1':
											case '2':
											case '3':
											case '4':
											case '5':
											case '6':
											case '7':
											case '8':
											case '9': {
												int num = 0;
												int idx = pos;
												for (char digit = markup.charAt(idx); digit >= 48 && digit <= 57; digit = markup.charAt(idx)) {
													num = num * 10 + (digit - 48);
													++idx;
												}
												if (num >= 1 && num <= (this.disabled ? 30 : 300)) {
													n7 = num;
													pos = idx - 1;
													break;
												}
												ok = 0;
												break;
											}
											case '>': {
												int end2 = pos;
												do {
													end2 = markup.indexOf('<', end2 + 1);
												} while (isEscaped(markup, end2));
												if (end2 >= 0 && end2 < closeIndex) {
													String tagBody = markup.substring(pos + 1, end2);
													if (this.app != null) {
														String end3 = tagBody.toLowerCase();
														if (end3.equals(StringPool.get(-30554))) {
															this.canvas.releaseRef();
														} else if (!end3.startsWith(StringPool.get(-30551)) && (end3.endsWith(StringPool.get(5530)) || end3.endsWith(StringPool.get(6412)) || end3.endsWith(StringPool.get(6417)) || end3.endsWith(StringPool.get(6433)))) {
															final String[] parts = splitOnChar(tagBody, '|', false);
															String value = StringPool.get(1740);
															if (parts[0].startsWith(StringPool.get(6438)))
																value = "";
															String full = value + parts[0];
															if (parts[1] != null) {
																full = full + StringPool.get(6410) + value + parts[1];
																if (parts[1].indexOf(StringPool.get(-30549)) >= 0) {
																	this.app.preloadImage(value + parts[1], (Component) this.canvas);
																}
															}
															this.canvas.renderTextStyled(full, BrowserPanel.defaultFont, null, this.canvas.acquireRef(), array);
														} else if (!end3.endsWith(StringPool.get(-30538)) && !end3.endsWith(StringPool.get(-30534))) {
															if (end3.equals(StringPool.get(27344))) {
																this.canvas.renderText(BrowserPanel.smileIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(27352))) {
																this.canvas.renderText(BrowserPanel.sadIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(2646))) {
																this.canvas.renderText(BrowserPanel.tagHeader, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(-30493))) {
																this.canvas.renderText(BrowserPanel.grinIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(-30485))) {
																if (!this.disabled) {
																	showText = false;
																}
															} else if ((end3.startsWith(StringPool.get(-30477)) || end3.startsWith(StringPool.get(-30462))) && !this.disabled) {
																final StringTokenizer stringTokenizer = new StringTokenizer(tagBody.substring(1), StringPool.get(6410));
																try {
																	stringTokenizer.nextToken();
																	final String nextToken = stringTokenizer.nextToken();
																	final String nextToken2 = stringTokenizer.nextToken();
																	final String nextToken3 = stringTokenizer.nextToken();
																	final String nextToken4 = stringTokenizer.nextToken();
																	final int parseInt = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt2 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt3 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt4 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt5 = Integer.parseInt(stringTokenizer.nextToken());
																	final int parseInt6 = Integer.parseInt(stringTokenizer.nextToken());
																	final String nextToken5 = stringTokenizer.nextToken();
																	String extraName = null;
																	Color color = null;
																	Color color2 = null;
																	int int1 = 0;
																	int int2 = 0;
																	int int3 = 0;
																	if (stringTokenizer.hasMoreTokens()) {
																		extraName = stringTokenizer.nextToken();
																		color = parseColor(stringTokenizer.nextToken());
																		color2 = parseColor(stringTokenizer.nextToken());
																		int1 = Integer.parseInt(stringTokenizer.nextToken());
																		int2 = Integer.parseInt(stringTokenizer.nextToken());
																		int3 = Integer.parseInt(stringTokenizer.nextToken());
																	}
																	this.initialize(nextToken, nextToken2, nextToken3, nextToken4, parseInt, parseInt2, parseInt3, parseInt4, parseInt5, parseInt6, nextToken5, extraName, color, color2, int1, int2, int3);
																} catch (final Exception ex2) {
																	ex2.printStackTrace();
																}
															} else if (end3.startsWith(StringPool.get(-30448)) && !this.disabled) {
																String value = end3.substring(StringPool.get(-30448).length());
																final boolean selectEntry = value.startsWith(StringPool.get(2325));
																if (selectEntry) {
																	value = value.substring(1);
																}
																final NameTable entryTable = parseTokens(value, false, 1);
																String name = entryTable.names[0];
																final short entryId = this.nextFreeId();
																int ref = (name.length() > 0) ? Integer.parseInt(name) : entryId;
																this.currentShade = entryId;
																this.canvas.addEntry(ref, entryId, entryTable.attributes);
																this.canvas.renderText(TEXT_TAG, BrowserPanel.defaultFont, intToColor(ref), array);
																if (selectEntry) {
																	this.canvas.layout.setOption(ref, entryId, true);
																}
															} else if (end3.startsWith(StringPool.get(-30438))) {
																final NameTable buttonTable = parseTokens(tagBody.substring(StringPool.get(-30438).length()), false, 2);
																String name = buttonTable.names[0];
																String caption = "";
																if (buttonTable.names.length > 1) {
																	caption = this.wrapText(buttonTable.names[1]);
																}
																int ref = (name.length() > 0) ? Integer.parseInt(name) : nextFreeId();
																this.canvas.addButton(ref, caption, n7, buttonTable.attributes, curColor);
																this.canvas.renderText(BUTTON_TAG, makeFont(fontName, bold, italic, n7), intToColor(ref), array);
															} else if (end3.startsWith(StringPool.get(-30426))) {
																final NameTable inputTable = parseTokens(tagBody.substring(StringPool.get(-30426).length(), tagBody.length() - 1), true, 2);
																final int inputType = Integer.parseInt(wrapText(inputTable.names[0]));
																final String inputRefText = inputTable.names[1];
																Drawable drawable = Drawable.create(inputType, inputTable.attributes, this, makeFont(fontName, bold, italic, n7));
																int ref = (inputRefText.length() > 0) ? Integer.parseInt(inputRefText) : nextFreeId();
																final Font font = makeFont(fontName, bold, italic, n7);
																this.canvas.imageCache.put(new Integer(ref), drawable);
																this.canvas.renderText(INPUT_TAG, font, intToColor(ref), array);
															} else if (end3.startsWith(StringPool.get(-30417))) {
																final NameTable labelTable = parseTokens(tagBody.substring(StringPool.get(-30417).length()), true, 2);
																final String labelText = wrapText(labelTable.names[0]);
																final String labelRefText = labelTable.names[1];
																int ref = (labelRefText.length() > 0) ? Integer.parseInt(labelRefText) : nextFreeId();
																final Font font2 = makeFont(fontName, bold, italic, n7);
																this.canvas.addLabel(ref, labelText, font2, labelTable.attributes);
																this.canvas.renderText(BrowserPanel.listIcon, font2, intToColor(ref), array);
															} else if (end3.startsWith(StringPool.get(-30408))) {
																final String panelArgs = tagBody.substring(StringPool.get(-30408).length());
																final Hashtable hashtable = ChatApplet.parseAttributes(StringPool.get(2834) + panelArgs + StringPool.get(2834));
																final Integer panelId = (Integer) hashtable.get(StringPool.get(27951));
																int panelRef = (panelId != null && panelId.intValue() > 0) ? panelId.intValue() : nextFreeId();
																final Font font3 = makeFont(fontName, bold, italic, n7);
																this.canvas.addPanel(panelRef, font3, hashtable);
																this.canvas.renderText(BrowserPanel.fontIcon, font3, intToColor(panelRef), array);
															} else if (end3.startsWith(StringPool.get(-30399))) {
																this.reset();
															} else if (end3.startsWith(StringPool.get(-30391))) {
																final Frame frame = this.getParentFrame();
																if (frame != null) frame.requestFocus();
															} else if (end3.startsWith(StringPool.get(-30377))) {
																final String timerArgs = tagBody.substring(StringPool.get(-30377).length());
																final Hashtable hashtable2 = ChatApplet.parseMap(StringPool.get(6410) + timerArgs + StringPool.get(6410), '|', '=');
																final Font font4 = makeFont(fontName, bold, italic, n7);
																final TimerText timerText = new TimerText(this.app, this.canvas, font4, curColor, this.resolveFlag((this.minX & 0x1) != 0x0));
																timerText.configure(hashtable2);
																final TimerText.Segment[] segments = timerText.getSegments();
																for (int segIndex = 0; segIndex < segments.length; ++segIndex) {
																	final short segmentId = this.nextFreeId();
																	this.canvas.imageCache.put(new Integer(segmentId), segments[segIndex]);
																	this.canvas.renderText(BrowserPanel.propertyIcon, font4, intToColor(segmentId), array);
																}
															} else if (end3.startsWith(StringPool.get(-30365))) {
																this.addDecoration(new ResetAction());
																final String labelValue = tagBody.substring(StringPool.get(-30365).length());
																if (this.canvas.getLabel() == null) this.canvas.setLabel(labelValue);
																this.canvas.bodyGrid.setText(labelValue);
															} else if (end3.startsWith(StringPool.get(-30355))) {
																final String levelArgs = end3.substring(StringPool.get(-30355).length());
																Color levelColor = curColor;
																final int level = ChatApplet.parseNumber(levelArgs, -1);
																String levelIcon;
																if (level < 0) {
																	levelIcon = BrowserPanel.keyTwo;
																	final short keyId = this.registerKey(levelArgs);
																	final Cell cell = new Cell();
																	this.canvas.imageCache.put((int) keyId, cell);
																	levelColor = intToColor(keyId);
																} else if (level <= 25) {
																	levelIcon = BrowserPanel.lowIcon;
																} else if (level <= 50) {
																	levelIcon = BrowserPanel.midIcon;
																} else if (level <= 75) {
																	levelIcon = BrowserPanel.highIcon;
																} else {
																	levelIcon = BrowserPanel.keyOne;
																}
																this.canvas.renderText(levelIcon, BrowserPanel.defaultFont, levelColor, array);
															} else if (end3.startsWith(StringPool.get(-30339))) {
																fontName = end3.substring(StringPool.get(-30339).length());
															} else if (end3.startsWith(StringPool.get(-30332))) {
																if (end3.substring(StringPool.get(-30332).length()).startsWith(StringPool.get(19957))) {
																	this.canvas.renderText(BrowserPanel.squareIcon, BrowserPanel.defaultFont, curColor, array);
																} else {
																	this.canvas.renderText(BrowserPanel.circleIcon, BrowserPanel.defaultFont, curColor, array);
																}
															} else if (end3.startsWith(StringPool.get(-30311))) {
																try {
																	final Background pageBackground = Background.parse(tagBody.substring(StringPool.get(-30311).length()));
																	this.addDecoration(new PageLoadAction(pageBackground, null, this.canvas));
																	this.canvas.repaint();
																} catch (final Exception ex3) {
																	ex3.printStackTrace();
																}
															} else if (end3.startsWith(StringPool.get(-30290))) {
																this.setText(tagBody.substring(StringPool.get(-30290).length()));
															} else if (end3.startsWith(StringPool.get(-30269))) {
																try {
																	String itemArgs = tagBody.substring(StringPool.get(-30269).length());
																	if (!itemArgs.startsWith(StringPool.get(6410))) {
																		itemArgs = StringPool.get(-30260) + itemArgs;
																	}
																	final CommandFrame commandFrame = (this.formHandler instanceof CommandFrame) ? (CommandFrame) this.formHandler : null;
																	final DocumentContext context = (commandFrame == null) ? null : commandFrame.getPrimaryPanel();
																	final Hashtable hashtable3 = ChatApplet.parseMap(itemArgs + StringPool.get(6410), '|', ':');
																	if (StringPool.get(-30257).equals(hashtable3.get(StringPool.get(5169)))) {
																		this.addDecoration(new ImageItem(this.app, hashtable3));
																	} else if (StringPool.get(-30248).equals(hashtable3.get(StringPool.get(5169)))) {
																		this.addDecoration(new SplashAnimation(this.app, hashtable3));
																	} else if (StringPool.get(-30242).equals(hashtable3.get(StringPool.get(5169)))) {
																		this.addDecoration(new ChartItem(this.app, hashtable3));
																	} else if (StringPool.get(22576).equals(hashtable3.get(StringPool.get(5169)))) {
																		this.addDecoration(new ParticleEffect(this.app, hashtable3));
																	} else {
																		final ImageElement item = new DynamicItem(this.app, context, hashtable3);
																		this.decorations.add(item);
																		this.canvas.renderText(BrowserPanel.chartIcon, BrowserPanel.defaultFont, intToColor(item.getWidth()), array);
																	}
																} catch (final Exception ex4) {
																	ex4.printStackTrace();
																}
															} else if (end3.startsWith(StringPool.get(-30230))) {
																String colorArgs = tagBody.substring(StringPool.get(-30230).length());
																if (!colorArgs.contains(StringPool.get(-30214))) {
																	colorArgs = colorArgs + StringPool.get(-30207) + curColor.getRed() + StringPool.get(18915) + curColor.getGreen() + StringPool.get(18915) + curColor.getBlue() + StringPool.get(18915) + curColor.getAlpha() + StringPool.get(2730);
																}
																this.canvas.renderText(colorArgs, BrowserPanel.defaultFont, BrowserPanel.blackColor, array);
															} else if (end3.startsWith(StringPool.get(-30198))) {
																this.canvas.renderText(BrowserPanel.emptyLabelAx, BrowserPanel.defaultFont, curColor, array);
															} else if (end3.startsWith(StringPool.get(-30184))) {
																this.addRenderFlags(4);
																try {
																	this.canvas.renderText(BrowserPanel.emptyLabelAx, BrowserPanel.defaultFont, curColor, array);
																} finally {
																	this.removeRenderFlags(4);
																}
															} else if (end3.startsWith(StringPool.get(-30161))) {
																this.activeSegment = null;
															} else if (end3.startsWith(StringPool.get(-30145))) {
																this.activeSegment = Background.parse(tagBody.substring(StringPool.get(-30145).length()));
															} else if (end3.startsWith(StringPool.get(-30132))) {
																this.resolveColor(this.app.getImage(tagBody.substring(StringPool.get(-30132).length())), 0);
															} else if (end3.startsWith(StringPool.get(-30122))) {
																this.resolveColor((ImageHolder) null, 0);
															} else if (end3.startsWith(StringPool.get(-30109))) {
																try {
																	this.setFontHeight(Integer.parseInt(end3.substring(StringPool.get(-30109).length())));
																} catch (final Exception ex5) {
																	ex5.printStackTrace();
																}
															} else if (end3.startsWith(StringPool.get(-30095))) {
																try {
																	this.setFontWidth(Integer.parseInt(end3.substring(StringPool.get(-30095).length())));
																} catch (final Exception ex6) {
																	ex6.printStackTrace();
																}
															} else if (end3.startsWith(StringPool.get(-30080))) {
																this.canvas.renderText(tagBody.substring(StringPool.get(-30080).length()), BrowserPanel.defaultFont, BrowserPanel.blackColorAlt, array);
															} else if (end3.startsWith(StringPool.get(-30064))) {
																this.canvas.renderText(BrowserPanel.emptyLabelAz, BrowserPanel.defaultFont, curColor, array);
															} else if (end3.startsWith(StringPool.get(-30050)) && !this.disabled) {
																this.canvas.setPendingView(end3.substring(StringPool.get(-30050).length()));
															} else if (end3.startsWith(StringPool.get(-30038)) && !this.disabled) {
																this.canvas.selectView(end3.substring(StringPool.get(-30038).length()));
															} else if (end3.equals(StringPool.get(-30028))) {
																this.canvas.renderText(BrowserPanel.hugIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(-30019))) {
																this.canvas.renderText(BrowserPanel.sunIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(-30011))) {
																this.canvas.renderText(BrowserPanel.moonIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.equals(StringPool.get(-30002))) {
																this.canvas.renderText(BrowserPanel.starIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.startsWith(StringPool.get(-29991))) {
																this.canvas.renderText(end3, null, null, array);
															} else if (end3.equals(StringPool.get(-29984))) {
																this.canvas.renderText(BrowserPanel.blinkIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.startsWith(StringPool.get(-29973))) {
																this.canvas.renderText(BrowserPanel.spinIcon, BrowserPanel.defaultFont, Color.black, array);
															} else if (end3.startsWith(StringPool.get(-29968))) {
																Color columnColor = Color.black;
																String columnArgs = end3.substring(4);
																if (!columnArgs.isEmpty()) {
																	final short columnId = this.nextFreeId();
																	final Hashtable hashtable4 = ChatApplet.parseMap(StringPool.get(6410) + columnArgs + StringPool.get(6410), '|', '=');
																	this.canvas.imageCache.put(new Integer(columnId), new ColumnSpec(hashtable4));
																	columnColor = intToColor(columnId);
																}
																this.canvas.renderText(BrowserPanel.gradientIcon, BrowserPanel.defaultFont, columnColor, array);
															} else if (end3.equals(StringPool.get(-29963))) {
																this.minX ^= 0x1;
															} else if (end3.equals(StringPool.get(-29950))) {
																this.minX |= 0x1;
															} else if (end3.equals(StringPool.get(-29936))) {
																this.removeRenderFlags(1);
															} else if (end3.equals(StringPool.get(-29922)) || end3.equals(StringPool.get(-29914))) {
																this.canvas.autoFit = false;
															} else if (end3.equals(StringPool.get(-29902)) || end3.equals(StringPool.get(-29894))) {
																this.canvas.autoFit = true;
															} else if (end3.equals(StringPool.get(-29882)) || end3.equals(StringPool.get(-29872))) {
																this.antialias = false;
															} else if (end3.equals(StringPool.get(-29859)) || end3.equals(StringPool.get(-29849))) {
																this.antialias = true;
															} else if (end3.equals(StringPool.get(-29836))) {
																this.boldEnabled = true;
															} else if (end3.equals(StringPool.get(-29823))) {
																this.boldEnabled = false;
															} else if (end3.equals(StringPool.get(-29810))) {
																this.debugBounds = false;
															} else if (end3.equals(StringPool.get(-29801))) {
																this.debugBounds = true;
															} else if (end3.equals(StringPool.get(-29792))) {
																this.closing = false;
															} else if (end3.equals(StringPool.get(-29779))) {
																this.closing = true;
															} else if (end3.startsWith(StringPool.get(-29766))) {
																try {
																	this.setPageMode(Integer.parseInt(end3.substring(StringPool.get(-29766).length())));
																} catch (final Exception ex7) {
																}
															} else if (end3.startsWith(StringPool.get(-29749)) && !this.disabled) {
																this.app.runCommand(tagBody.substring(StringPool.get(-29749).length()), this, "", "");
															} else if (end3.startsWith(StringPool.get(-29735))) {
																this.canvas.renderText(BrowserPanel.pageBreakIcon, null, null, array);
															} else if (end3.startsWith(StringPool.get(-29723))) {
																this.minY |= 0x2;
																int resizeRef = 1;
																final int separatorIndex = end3.indexOf(StringPool.get(6410));
																if (separatorIndex > 0) {
																	try {
																		resizeRef = Math.max(resizeRef, Integer.parseInt(end3.substring(separatorIndex + 1, end3.length() - 1)));
																	} catch (final Exception ex8) {
																	}
																}
																textFont = makeFont(fontName, bold, italic, n7);
																this.canvas.renderText(BrowserPanel.resizeIcon, textFont, intToColor(resizeRef), array);
															} else if (end3.equals(StringPool.get(-29710))) {
																this.canvas.renderText(BrowserPanel.heartIcon, null, curColor, array);
															} else if (end3.equals(BrowserPanel.key)) {
																this.canvas.renderText(BrowserPanel.lineBreakIcon, null, null, array);
															} else if (end3.startsWith(StringPool.get(-29693))) {
																final String propertyBody = tagBody.substring(StringPool.get(-29693).length());
																final String propertyName = propertyBody.substring(0, propertyBody.indexOf(125));
																final int valueStart = pos + tagBody.length() + 2;
																final boolean needsPrefix = !markup.substring(pos + 1, valueStart + 1).endsWith(StringPool.get(6422));
																String propertyKey = propertyName;
																// the value runs up to the repeated tag
																closeIndex = markup.indexOf(tagBody, valueStart + 1);
																String propertyValue = markup.substring(valueStart + (needsPrefix ? 0 : 1), closeIndex - 1).toString();
																if (needsPrefix) {
																	propertyValue = StringPool.get(6422) + propertyValue;
																}
																if (markup.charAt(closeIndex - 2) == '°') {
																	propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
																}
																this.setProperty(propertyKey, propertyValue);
																closeIndex += tagBody.length() + 1;
																ok = 0;
															} else if (!end3.startsWith(StringPool.get(-30551))) {
																if (end3.equals(StringPool.get(-29680)) && !this.disabled) {
																	this.currentShade = 0;
																} else if (!end3.startsWith(StringPool.get(-29670))) {
																	String prefix = "";
																	if (tagBody.length() >= 2 && tagBody.charAt(0) == '_') {
																		prefix = tagBody.substring(0, 2);
																		tagBody = tagBody.substring(2);
																	}
																	final String[] linkParts = splitOnChar(tagBody, '|', true);
																	if (linkParts[1] == null) {
																		linkParts[1] = linkParts[0];
																		linkParts[0] = StringPool.get(-29668);
																	}
																	final String saved = linkParts[0];
																	String joined = "";
																	String[] rest = {null, linkParts[1]};
																	while (rest[1] != null) {
																		if (rest[0] != null) joined = joined.concat(StringPool.get(6410));
																		rest = splitOnChar(rest[1], '|', true);
																		String piece = rest[0];
																		int quoteIndex = -1;
																		// replace each unescaped quote with the link text
																		do {
																			if ((quoteIndex = piece.indexOf('\"', quoteIndex + 1)) >= 0 && !isEscaped(piece, quoteIndex)) {
																				piece = piece.substring(0, quoteIndex) + saved + piece.substring(quoteIndex + 1);
																				quoteIndex += saved.length() - 1;
																			}
																		} while (quoteIndex >= 0);
																		joined = joined.concat(piece);
																	}
																	final short groupRef = this.canvas.acquireRef();
																	final char[] charArray = {' ', '-'};
																	final Vector vector = new Vector();
																	vector.add(linkParts[0]);
																	for (int i2 = 0; i2 < charArray.length; ++i2) {
																		for (int j2 = 0; j2 < vector.size(); ++j2) {
																			final String[] splitOnChar = splitOnChar((String) vector.get(j2), charArray[i2], true);
																			if (splitOnChar[1] != null) {
																				vector.setElementAt(splitOnChar[0] + charArray[i2], j2);
																				vector.insertElementAt(splitOnChar[1], j2 + 1);
																			} else {
																				vector.setElementAt(splitOnChar[0], j2);
																			}
																		}
																	}
																	for (int k2 = 0; k2 < vector.size(); ++k2) {
																		final String word = this.wrapText((String) vector.elementAt(k2));
																		final Font wordFont = makeFont(fontName, bold, italic, n7);
																		this.canvas.renderTextStyled("\u657a" + prefix + filterDisplayText(word, true, wordFont) + '\u657a' + joined, wordFont, curColor, groupRef, array);
																	}
																}
															}
														} else {
															try {
																if (!this.disabled) {
																	if (tagBody.startsWith(StringPool.get(-30529))) {
																		this.app.resetMedia();
																	} else {
																		this.app.handleMediaTag(tagBody);
																	}
																}
															} catch (final Exception ex9) {
																ChatApplet.logError(StringPool.get(-30526) + tagBody + StringPool.get(2540) + ex9);
															}
														}
													}
													pos = end2;
													break;
												}
												ok = 0;
												break;
											}
											case 'R':
											case 'G':
											case 'B':
												if (pos + 1 < closeIndex && markup.charAt(pos + 1) == code) {
													++pos;
													curColor = colorByCode((code == 'R') ? captionLeft : ((code == 'G') ? captionTitle : ((code == 'B') ? blankUrl : String.valueOf(code))));
													break;
												}
											case 'C':
											case 'E':
											case 'M':
											case 'Y':
											case 'K':
											case 'W':
											case 'A':
											case 'D':
											case 'L':
											case 'N':
											case 'O':
											case 'P':
												curColor = colorByCode(String.valueOf(code));
												break;
											case '[': {
												final int end4 = markup.indexOf(']', pos + 1);
												if (end4 >= 0 && end4 < closeIndex) {
													final Color color5 = parseColor(markup.substring(pos + 1, end4));
													if (color5 != null) {
														curColor = color5;
														pos = end4;
														break;
													}
												}
												ok = 0;
												break;
											}
											case 'r':
												curColor = this.background;
												n7 = this.currentSize;
												break;
											case 'b':
												bold = 0;
												break;
											case 'i':
												italic = 0;
												break;
											case 'p':
												bold = italic = 0;
												this.removeRenderFlags(1);
												break;
											case 'm':
												break;
											default:
												ok = 0;
												break;
										}
									}
									i = closeIndex;
									if (altDelim) {
										fontName = StringPool.get(1529);
										bold = 0;
										italic = 0;
										n7 = this.currentSize;
										curColor = this.background;
										this.minX = 0;
									}
								}
								break;
							case '#': {
								if (buffer.length() > 0) {
									textFont = makeFont(fontName, bold, italic, n7);
									this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
								}
								buffer = new StringBuffer(20);
								this.canvas.renderDefault();
								break;
							}
							default: {
								if (buffer.length() == 1 && buffer.charAt(0) == ' ') {
									this.canvas.renderText(StringPool.get(3361), makeFont(fontName, bold, italic, n7), curColor, array);
									buffer = new StringBuffer(20);
								}
								buffer.append(char1);
								break;
							}
						}
					}
					if (buffer.length() > 0) {
						textFont = makeFont(fontName, bold, italic, n7);
						this.canvas.renderTextStyled(filterDisplayText(buffer.toString(), true, textFont), textFont, curColor, (short) 0, array);
					}
					if (colorOpen != 0) {
						this.canvas.renderText(StringPool.get(-30557), null, this.background, array);
					}
					if (b2) this.resetState2();
				} catch (final Exception ex10) {
					ChatApplet.logError(StringPool.get(-29653) + ex10);
					ex10.printStackTrace();
				}
			} else {
				// the canvas has no usable size yet; keep the call for later
				this.history.addElement(markup);
				this.history.addElement(new Boolean(showText));
				this.history.addElement(new Boolean(b2));
			}
			this.canvas.setAllViewsEnabled(showText);
			this.caseSensitive = false;
			this.canvas.repaint();
		}
	}

}
