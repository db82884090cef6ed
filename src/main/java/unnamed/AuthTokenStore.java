package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Turns an outgoing protocol line into the payload of one frame. The text is carried as UTF-8;
 * the session key and the send mode the applet passes leave the bytes as they are.
 */
public class AuthTokenStore {

    /**
     * The key is not kept.
     */
    public AuthTokenStore(String key) {
    }

    public byte[] encode(String text, int mode) {
        // The mode is ignored. Characters UTF-8 cannot encode, such as lone surrogates, become
        // '?'.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
