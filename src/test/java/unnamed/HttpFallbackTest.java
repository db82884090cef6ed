package unnamed;

import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;

import org.junit.Test;

/** What start began, stop ends: the looping sounds. */
public class HttpFallbackTest {

    @Test
    public void stopEndsLoopingSounds() throws Exception {
        ConnectedApplet connected = new ConnectedApplet();
        boolean[] stopped = new boolean[1];
        SoundPlayer.instance.start(new AudioClip() {
            public void play() {
            }

            public void loop() {
            }

            public void stop() {
                stopped[0] = true;
            }
        });
        connected.close();
        assertTrue(stopped[0]);
    }
}
