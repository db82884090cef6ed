package unnamed;

import java.awt.Font;
import java.io.ByteArrayInputStream;

/**
 * A font family, from a system font or from TrueType bytes in a resource archive, that hands out
 * the family's fonts by style and size.
 */
public class ByteResource {

	private final Font base;

	public ByteResource(byte[] data) throws Exception {
		this(Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(data)));
	}

	public ByteResource(Font base) {
		this.base = base;
	}

	public Font getFont(boolean bold, boolean italic, int size) {
		// The style bits combine, so bold and italic together give BOLD|ITALIC and neither gives
		// plain. The size is a point size.
		return base.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), (float)size);
	}
}
