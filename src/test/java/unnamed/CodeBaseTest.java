/*
 * Three tests. The first runs AppInitializer.initialize on an anonymous ChatApplet subclass while
 * stderr is captured, and fails if anything printed mentions loadArchive. The second serves the
 * codebase directory over HTTP, logs in, starts a bubble game, checks a painted bubble's size
 * against a codebase image, clicks it through the output overlay and waits for a line reporting
 * it. The third nests a WAV clip in two zip archives, passes them packed into a String to
 * loadArchive, and plays the clip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ConnectedApplet.s;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** The resource archive the applet loads at its start, and the images and sounds of its code base. */
public class CodeBaseTest {

    /** The last step of the applet's start, for an applet class whose archive is not loaded yet. */
    @Test
    public void theAppletLoadsItsResourceArchiveWithoutAnException() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            AppInitializer.initialize(new ChatApplet() {
            });
        } finally {
            // Restored in finally, so later tests print normally even if initialize throws.
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("loadArchive"));
    }

    /** The README's code base served by busybox httpd; a bubble game's bubble is clicked away. */
    @Test
    public void bubblesHaveTheCodeBaseImagesSizeAndAClickOnOneIsReported() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed so the HTTP server can
        // bind that port.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        Process httpd = new ProcessBuilder("busybox", "httpd", "-f", "-p", "127.0.0.1:" + port, "-h", "codebase").start();
        ConnectedApplet c = null;
        try {
            // await repeats the call until it returns non-null, so this waits until a connection
            // to the server succeeds.
            ConnectedApplet.await(() -> {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    return "";
                } catch (Exception e) {
                    return null;
                }
            });
            c = new ConnectedApplet("http://127.0.0.1:" + port + "/");
            c.logIn("ann");
            CommandFrame room = c.openWindow("lobby");
            BubbleGame game = c.startBubbleGame("lobby", 7, 20, 8, 100);
            // inside returns null until a bubble is painted within the stage, so this keeps
            // polling until one is.
            Widget bubble = ConnectedApplet.await(() -> inside(game));
            BufferedImage placeholder = ImageIO.read(new File("codebase", s(23474)));
            assertEquals(placeholder.getWidth(), bubble.getWidth());
            assertEquals(placeholder.getHeight(), bubble.getHeight());
            FilteredMouseOverlay overlay = ConnectedApplet.find(room.getOutput(), FilteredMouseOverlay.class);
            EventQueue.invokeAndWait(() -> {
                Point2D at = bubble.getPosition();
                // Bubble positions are relative to the stage, so the stage's offset is added to
                // get overlay coordinates.
                overlay.dispatchEvent(new MouseEvent(overlay, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        game.stage.getX() + (int) at.getX(), game.stage.getY() + (int) at.getY(), 1, false, MouseEvent.BUTTON1));
            });
            // A clicked bubble must be gone from the stage's layer 0 children.
            assertFalse(game.stage.getChildren(0).contains(bubble));
            String line;
            // Reads lines starting with one entry until one contains another; the empty body only
            // skips the others.
            while (!(line = c.readLineStartingWith(s(28549))).contains(s(23600))) {
            }
            // The report must carry the bubble's name without its prefix; a bubble named with the
            // prefix followed by 12 must be reported with 12.
            assertTrue(line, line.contains(bubble.getName().substring(s(23429).length())));
        } finally {
            if (c != null)
                c.close();
            httpd.destroy();
        }
    }

    /** A bubble whose centre has been painted inside the stage. */
    private static Widget inside(BubbleGame game) {
        for (Object o : game.stage.getChildren(0)) {
            Widget w = (Widget) o;
            // The transform and a positive width show the bubble has been laid out, and its
            // position must fall inside the stage bounds.
            if (w.getName().startsWith(s(23429)) && w.transform != null && w.getWidth() > 0) {
                Point2D at = w.getPosition();
                if (at.getX() >= 0 && at.getX() < game.stage.getWidth() && at.getY() >= 0 && at.getY() < game.stage.getHeight())
                    return w;
            }
        }
        return null;
    }

    @Test
    public void aBundledClipThatGetsNoSoundLineIsSilentInsteadOfNull() throws Exception {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // 800 bytes at 8000 one-byte mono frames per second make a tenth of a second of audio.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
                AudioFileFormat.Type.WAVE, wav);
        // The outer archive holds one entry whose bytes are a second archive with the clip.
        byte[] archive = zip("0", zip("beep" + s(19769), wav.toByteArray()));
        // without a class, the archive's name holds its bytes, two to a character
        char[] name = new char[(archive.length + 1) / 2];
        for (int i = 0; i < archive.length; i++)
            name[i / 2] |= (archive[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
        ChatApplet.loadArchive(new String(name), null);
        // Calling play on a null clip would throw, so the test passes only if loadAudioClip
        // returns a clip that plays without an exception.
        new ChatApplet().loadAudioClip("beep" + s(19769)).play();
    }

    private static byte[] zip(String entry, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(data);
        // Closing writes the archive's central directory, which must happen before the bytes are
        // read out.
        zip.close();
        return bytes.toByteArray();
    }
}
