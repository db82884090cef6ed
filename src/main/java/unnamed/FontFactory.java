package unnamed;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class FontFactory extends Panel
		implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, ImageListener, PropertyChangeListener {
	private static final Object key = StringTable.lookup(-30681);
	public Editor dataModel = null;
	private ComponentBinding anchorSelection = null;
	private String baseUrl = null;
	private String caption3 = null;
	private boolean dirty2 = false;
	private Rectangle bounds = null;
	private static Hashtable colorCache2 = new Hashtable();
	private String languageName;
	private String fileExtension;
	private Marker2 searchState;

	// Breaks text into lines no wider than maxW, splitting words that are too long on their own.
	public static String[] wrapText(String text, int maxW, FontMetrics metrics) {
		if (text == null) {
			return new String[0];
		}

		Vector vec = new Vector();
		StringBuffer tmpBuf = new StringBuffer();
		char space = 32;
		String[] items = CachingApplet.split(text, space);
		int spaceWidth = metrics.stringWidth(String.valueOf(space));
		int wordWidth = 0;
		int i = 0;
		int totalWidth = 0;
		int widthOfSpace = spaceWidth;

		for (int j = 0; j < items.length; j++) {
			// Only the last word may lack a trailing space, so its width is counted without one
			// unless the text itself ends in a space.
			if (j == items.length - 1
					&& !text.endsWith(String.valueOf(space))) {
				widthOfSpace = 0;
			}

			wordWidth = metrics.stringWidth(items[j]) + widthOfSpace;
			if (wordWidth > maxW) {
				int idx = items[j].length() - 1;

				// The loop decrements idx once more after the fitting prefix is found, so the
				// split point ends one character shorter than the widest prefix that fits.
				for (int splitWidth = Integer.MAX_VALUE; idx >= 0 && splitWidth > maxW; --idx) {
					splitWidth = metrics
							.stringWidth(items[j].substring(0, idx));
				}

				if (idx > 0) {
					String[] ds = new String[items.length + 1];

					for (int i1 = 0; i1 < j; ++i1) {
						ds[i1] = items[i1];
					}

					ds[j] = items[j].substring(0, idx);
					ds[j + 1] = items[j].substring(idx);
					if (j + 1 < items.length) {
						for (int i1 = j + 1; i1 < items.length; ++i1) {
							ds[i1 + 1] = items[i1];
						}
					}

					// Stepping j back makes the loop measure the new left part again, and the
					// right part is measured next and split further if still too wide.
					--j;
					items = ds;
					continue;
				}
			}

			i += wordWidth;
			if (i > maxW) {
				// totalWidth counts words already emitted; words up to but not including j go on
				// the finished line, and word j starts the next one with i reset to its width.
				for (int k = totalWidth; k < j; ++k) {
					tmpBuf.append(items[k]).append(space);
					++totalWidth;
				}

				vec.add(tmpBuf.toString());
				i = wordWidth;
				tmpBuf.delete(0, tmpBuf.length());
			}
		}

		for (int k = totalWidth; k < items.length; ++k) {
			tmpBuf.append(items[k]).append(space);
			++totalWidth;
		}

		// The remaining words always form a final line, so non-null input yields at least one
		// line, and every line ends with a space.
		vec.add(tmpBuf.toString());
		int lastWidth = wordWidth;
		String[] lines = new String[vec.size()];

		for (int n = 0; n < vec.size(); ++n) {
			lines[n] = vec.elementAt(n).toString();
		}

		return lines;
	}

	public static Font makeFont(boolean bold, boolean italic, int size) {
		return makeFont(StringTable.lookup(1529), bold, italic, size);
	}

	public static Font makeFont(String name, boolean bold, boolean italic,
			int size) {
		return CachingApplet.fontFamily(name).getFont(bold, italic, size);
	}

	public static Font makeFont(int bold, int italic, int size)
	{
		return makeFont(bold != 0, italic != 0, size);
	}
	public static Font makeFont(String name, int bold, int italic, int size) {
		return makeFont(name, bold != 0, italic != 0, size);
	}

	public static Color parseColor(ConfigNode cfgNode) {
		ConfigNode cfgSub = cfgNode.getChild((Object) StringTable.lookup(-29507));
		// Each channel is masked to 0..255 before being joined into the string form that
		// parseColor(String) validates.
		int rVal = cfgSub.getInt(StringTable.lookup(-29501)) & 255;
		int gVal = cfgSub.getInt(StringTable.lookup(-29497)) & 255;
		int bVal = cfgSub.getInt(StringTable.lookup(-29491)) & 255;
		return parseColor(rVal + StringTable.lookup(18915) + gVal + StringTable.lookup(18915) + bVal);
	}

	public static Color colorByCode(String code) {
		// An empty code throws here, since charAt(0) is read before any length check.
		switch (code.charAt(0)) {
			case 'A' :
				return Color.gray;
			case 'B' :
				return Color.blue;
			case 'C' :
				return Color.cyan;
			case 'D' :
				return Color.darkGray;
			case 'E' :
				return parseColor(StringTable.lookup(-29515));
			case 'G' :
				return Color.green;
			case 'K' :
				return Color.black;
			case 'L' :
				return Color.lightGray;
			case 'M' :
				return Color.magenta;
			case 'N' :
				return parseColor(StringTable.lookup(-29524));
			case 'O' :
				return Color.orange;
			case 'P' :
				return Color.pink;
			case 'R' :
				return Color.red;
			case 'W' :
				return Color.white;
			case 'Y' :
				return Color.yellow;
			// A bracketed code needs at least one character between the brackets; the inner text
			// is parsed as a colour string.
			case '[' :
				if (code.length() < 3) {
					return null;
				} else {
					return parseColor(code.substring(1, code.length() - 1));
				}
			default :
				return null;
		}
	}

	public static Color parseColor(String paramString) {
		// Results are cached under a prefixed key, and only successful parses are stored, so
		// invalid strings are parsed again on each call.
		Color color = (Color) colorCache2.get(StringTable.lookup(19961) + paramString);
		if (color == null) {
			String valCmp = null;
			if (paramString.length() == 3) {
				// Three raw characters encode the r, g and b values directly
				StringBuffer valBufr = new StringBuffer(12);

				for (int idx = 0; idx < 3; ++idx) {
					char charCh = paramString.charAt(idx);
					// A character value of 1 stands for zero in the three-character form, so it is
					// mapped back to 0.
					if (charCh == 1) {
						charCh = 0;
					}

					valBufr.append((int) charCh);
					if (idx != 2) {
						valBufr.append(StringTable.lookup(18915));
					}
				}

				valCmp = paramString;
				paramString = valBufr.toString();
				color = (Color) colorCache2.get(StringTable.lookup(19961) + paramString);
			}

			if (color == null) {
				try {
					StringTokenizer sTok = new StringTokenizer(paramString, StringTable.lookup(18915));
					int myR = Integer.parseInt(sTok.nextToken());
					int myG = Integer.parseInt(sTok.nextToken());
					int myB = Integer.parseInt(sTok.nextToken());
					int myA = 255;
					// The alpha component is read only when chatVisible is false; otherwise any
					// fourth token is ignored and the exact-match check below rejects it.
					if (!CachingApplet.chatVisible && sTok.hasMoreTokens()) {
						myA = Integer.parseInt(sTok.nextToken());
					}

					// Requiring the string to equal its reformatted numbers rejects leading zeros,
					// plus signs, spaces and extra tokens; "10,20,30" passes, "010,20,30" does
					// not.
					if (myR >= 0 && myG >= 0
							&& myB >= 0 && myA >= 0
							&& myR <= 255 && myG <= 255
							&& myB <= 255 && myA <= 255
							&& (paramString.equals("" + myR + ',' + myG + ',' + myB)
									|| paramString.equals("" + myR + ',' + myG + ',' + myB + ',' + myA))) {
						if (myA < 255) {
							color = new Color(myR, myG, myB, myA);
						} else {
							color = new Color(myR, myG, myB);
						}
					} else {
						return null;
					}
				} catch (Exception exArg) {
					return null;
				}

				colorCache2.put(StringTable.lookup(19961) + paramString, color);
			}

			// The three-character form is also cached under its raw key, so the next lookup hits
			// without rebuilding the number string.
			if (valCmp != null) {
				colorCache2.put(StringTable.lookup(19961) + valCmp, color);
			}
		}

		return color;
	}

	public void setPrefixSuffix(String p, String s) {
		this.languageName = p;
		this.fileExtension = s;
	}

	
	public void setSink(Marker2 s) {
		this.searchState = s;
	}

	public void writeWrapped(String text) {
		// With a prefix set, text is wrapped in prefix and suffix and rendered with the second
		// flag false instead of going through write.
		if (this.languageName != null) {
			this.renderMarkup(this.languageName + text + this.fileExtension, true, false);
		} else {
			this.write(text);
		}

	}

	
	public void write(String text) {
		this.renderMarkup(text, true, true);
	}

}
