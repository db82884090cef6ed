package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.ConnectedApplet.s;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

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

    @Test
    public void aBundledClipThatGetsNoSoundLineIsSilentInsteadOfNull() throws Exception {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
                AudioFileFormat.Type.WAVE, wav);
        byte[] archive = zip("0", zip("beep" + s(19769), wav.toByteArray()));
        // without a class, the archive's name holds its bytes, two to a character
        char[] name = new char[(archive.length + 1) / 2];
        for (int i = 0; i < archive.length; i++)
            name[i / 2] |= (archive[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
        ChatApplet.loadArchive(new String(name), null);
        new ChatApplet().loadAudioClip("beep" + s(19769)).play();
    }

    private static byte[] zip(String entry, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(data);
        zip.close();
        return bytes.toByteArray();
    }
}
