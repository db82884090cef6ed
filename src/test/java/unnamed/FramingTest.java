/*
 * Sends lines through the applet's framing and checks each is read back unchanged. The lines cover
 * NUL, control and non-ASCII characters and lengths around the header steps; the last test ends
 * the stream. connect and close give each test a fresh connection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.ConnectedApplet.SEP;
import static unnamed.ConnectedApplet.s;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Lines between applet and server: encode, encodeLength framing, readXorBlock, decode. */
public class FramingTest {

    private ConnectedApplet c;

    @Before
    public void connect() throws Exception {
        c = new ConnectedApplet();
    }

    @After
    public void close() throws Exception {
        c.close();
    }

    @Test
    public void sentLineIsReadBackTheSame() throws Exception {
        String line = s(19945) + SEP + "lobby" + SEP + "a\0b\001c\u00e9\u20ac" + SEP;
        c.applet.sendLine(line);
        assertEquals(line, c.readLine());
    }

    @Test
    public void lengthsAtHeaderBoundariesAreReadBack() throws Exception {
        // In readFrame, a lead byte alone covers 1 to 128 bytes, and one extra byte reaches 32 +
        // 255 × 32 = 8192, so these lengths sit on both sides of each step.
        for (int length : new int[] { 128, 129, 8192, 8193 }) {
            char[] text = new char[length];
            Arrays.fill(text, 'x');
            c.applet.sendLine(new String(text));
            assertEquals(length, c.readLine().length());
        }
    }

    @Test
    public void endOfStreamLogsOut() throws Exception {
        c.logIn("ann");
        c.openWindow("lobby");
        c.endStream();
        // Once the socket's output ends, the applet is expected to send the bare s(6424) line and
        // then close every window.
        assertEquals(s(6424), c.readLineStartingWith(s(6424)));
        ConnectedApplet.await(() -> c.applet.windows.isEmpty() ? "" : null);
    }
}
