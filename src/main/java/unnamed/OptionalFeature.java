package unnamed;

/**
 * The looped sounds: stop() ends every clip SoundPlayer is still looping.
 */
public class OptionalFeature {

	public static void stop() {
		// Static, so any caller can end the clips on the one shared SoundPlayer instance.
		SoundPlayer.instance.stopAll();
	}
}
