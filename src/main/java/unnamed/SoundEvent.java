/*
 * A ScheduledTask with a deadline and key whose fire plays the held audio clip; play can also be
 * called directly.
 */
package unnamed;

import java.applet.AudioClip;

/**
 * Delayed event for playing audio fragments
 * 
 */
public class SoundEvent extends ScheduledTask {
	
	private final AudioClip clip;
	
	public SoundEvent(AudioClip clip, long deadline, String key) {
		super(deadline, key);		
		this.clip = clip;
	}
	
	public void play() {
		clip.play();
	}

	@Override
	public void fire() {	
		play();
	}

}
