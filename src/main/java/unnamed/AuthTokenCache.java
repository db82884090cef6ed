package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Turns the payload of one incoming frame back into the protocol line (UTF-8). A null frame is
 * the end of the stream and gives null.
 */
public class AuthTokenCache {

    /**
     * The key is not kept.
     */
    public AuthTokenCache(String key) {
    }

    public String decode(byte[] data) {
        // Byte sequences that are not valid UTF-8 become replacement characters instead of
        // failing.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
