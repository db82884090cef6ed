/*
 * Keeps one shared list of the clips it has set looping, so that stopAll can stop each of them at
 * once. All three methods lock the player, so start, stop and stopAll never interleave.
 */
package unnamed;

import java.applet.AudioClip;
import java.util.Vector;

/**
 * Plays clips in a loop until they are stopped.
 */
public class SoundPlayer {

	public static final SoundPlayer instance = new SoundPlayer();

	private final Vector looping = new Vector();

	public synchronized void start(AudioClip clip) {
		// A clip started twice is listed only once, but loop is still called again.
		if (!looping.contains(clip))
			looping.addElement(clip);
		clip.loop();
	}

	public synchronized void stop(AudioClip clip) {
		looping.removeElement(clip);
		clip.stop();
	}

	public synchronized void stopAll() {
		for (int i = 0; i < looping.size(); i++)
			((AudioClip)looping.elementAt(i)).stop();
		looping.removeAllElements();
	}
}
