package unnamed;

import java.util.Base64;

/**
 * Decodes the image bytes that the page's script bridge hands over as Base64 text.
 */
public class ImageDataDecoder {

	public static byte[] decode(String text) {
		// The basic decoder throws IllegalArgumentException on any character outside the alphabet,
		// line breaks included.
		return Base64.getDecoder().decode(text);
	}
}
