package unnamed;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The resource archive the applet loads at its start, and the images and sounds of its code base. */
public class CodeBaseTest {

    @Test
    public void theAppletLoadsItsResourceArchiveWithoutAnException() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        ConnectedApplet c = null;
        try {
            c = new ConnectedApplet();
        } finally {
            System.setErr(err);
            if (c != null)
                c.close();
        }
        assertFalse(printed.toString(), printed.toString().contains("loadArchive"));
    }
}
