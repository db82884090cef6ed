/*
 * Paints a timed splash: a background of a scaled glow and a field of dots, a logo that slides
 * down, and a trail image with changing banners sweeping left to right, ending in a loading image.
 * Times share the clock of startTime() and elapsed(), with millisecond constants scaled by
 * 1,000,000. currentFade drives the logo position, glow opacity and dot field size, and
 * paintContent reports completion after endTime.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Animated splash screen with a fading logo, a moving banner and a field of dots.
 * 
 */
public class SplashAnimation extends AnimationBase {

	final int FADE_IN_MS = 7000;
	final int FADE_OUT_MS = 4000;
	final int BANNER_MS = 15000;
	final int LOGO_MS = 10000;
	final int SWITCH_MS = 60000;		// Time in which transition is animated
	/**
	 * END_MS is 85000, so fading out starts at 81 seconds, and the loading image replaces the
	 * banner at 75 seconds (BANNER_MS plus SWITCH_MS).
	 */
	final int END_MS = 75000 + LOGO_MS;

	final int DOT_SPACING = 500;
	final int GLOW_HEIGHT = 135;
	final int DOT_HEIGHT = 90;
	final int DOT_RANGE = 307;
	final int BANNER_OFFSET = 187;

	final long fadeInEnd;
	final long fadeOutStart;
	final long endTime;
	final long bannerTime;
	final long loopTime;

	Image logoImage;
	Image glowImage;
	Image dotImage;
	Image trailImage;
	
	Image bannerImage;
	Image currentBanner;
	Image loadingImage;
	
	long bannerStart;
	long bannerEnd;
	long bannerSwitch;
	int lastBannerIndex = -1;

	String[] bannerNames = new String[] {
        StringTable.lookup( 5929), StringTable.lookup( 5971), StringTable.lookup( 6013), StringTable.lookup( 6055)
	};
	
	String loadingName = StringTable.lookup( 6097);
	int[] bannerDurations = new int[] {1600, 1600, 1600, 1600};

	protected SplashAnimation(AnimContext parent, Hashtable params) {
		super(parent, params);

		// Banner images are requested on a background thread while the four fixed images below
		// load on this one; the thread's results are discarded.
		Thread fetcher = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < bannerNames.length; i++) {
					loadImage(bannerNames[i]);
				}				
			}
		};
		fetcher.start();
		
		logoImage = loadImage( StringTable.lookup( 6137)).getImage();
		glowImage = loadImage( StringTable.lookup( 6173)).getImage();
		trailImage = loadImage( StringTable.lookup( 6209)).getImage();
		dotImage = loadImage( StringTable.lookup( 6245)).getImage();
		fadeInEnd = startTime() + FADE_IN_MS * 1000000L;
		fadeOutStart = startTime() + (END_MS - FADE_OUT_MS) * 1000000L;
		endTime = startTime() + END_MS * 1000000L;
		bannerTime = startTime() + BANNER_MS * 1000000L;
		loopTime = startTime() + (BANNER_MS + SWITCH_MS) * 1000000L;
	}

	public int getHeight() {
		return 0;
	}

	public int getDepth() {
		return 0;
	}

	public boolean isLoaded() {
		return true;
	}

	public void reset() {
	}

	@Override
	protected boolean paintContent(Graphics g, int x, int y, int width, int height, ImageObserver observer) {

		paintLogo(g, width, height, observer);
		paintBanner(g, width, height, observer);

		return elapsed() > endTime;
	}

	private final void paintBanner(Graphics g, int x, int y, ImageObserver observer) {
		
		long time = elapsed();

		if (time > loopTime) {
			
			if (loadingImage == null) {
				loadingImage = loadImage(loadingName).copy().getImage();
			}
			
			g.drawImage(loadingImage, x - loadingImage.getWidth(null), y - loadingImage.getHeight(null), observer);
			touchImage(loadingImage);
			return;
		}
		
		float position = progress(bannerTime, SWITCH_MS);
		// The sweep spans width + 280 pixels: with width 500, progress 0 gives x = -140, 0.5 gives
		// 250 and 1 gives 640.
		x = (int) ((140 + x + 140) * position) - 140;
		
		touchImage(trailImage);
		g.drawImage(trailImage, x - trailImage.getWidth(null) / 2, y - trailImage.getHeight(null), observer);
		
		if (bannerSwitch < time) {
			currentBanner = null;	
		}
		
		// Fires 150 ms before the current banner ends. Pushing bannerEnd 900 ms ahead stops it
		// firing again while the thread loads the next banner.
		if (bannerEnd - 150000000 < time) {
			currentBanner = bannerImage;
			bannerSwitch = bannerEnd + 5000000000L;
			bannerEnd = time + 900000000;
			new Thread() {
				@Override
				public void run() {
					int index;

					// Picks a random index different from the last one; the first pick may be any
					// index, since lastBannerIndex starts at -1.
					do {			
						index = (int)(Math.random() * bannerNames.length);
					} while (index == lastBannerIndex);
										
					Image banner = loadImage(bannerNames[index]).copy().getImage();
					ChatApplet.sleepMillis(150);
					
					lastBannerIndex = index;
					bannerImage = banner;
					
					long length = 1000000L * bannerDurations[index];
					long time = elapsed();

					bannerStart = time;
					// The old banner, held in currentBanner, stays drawn for 100 ms after the new
					// one appears. The new one is replaced once its duration minus 150 ms has
					// passed, for example after 1450 ms of a 1600 ms duration.
					bannerSwitch = time + 100000000;
					bannerEnd = time + length;
				}
			}.start();
		}

		if (currentBanner != null) {
			touchImage(currentBanner);	
			g.drawImage(currentBanner, x - bannerImage.getWidth( null) / 2, y - bannerImage.getHeight( null), observer);
		}

		if (bannerImage != null) {
			touchImage(bannerImage);
			g.drawImage(bannerImage, x - bannerImage.getWidth(null) / 2, y - bannerImage.getHeight(null), observer);	
		}

	}
	
	private final void paintLogo(Graphics g, int x, int y, ImageObserver observer) {
		int offset = (int)(currentFade() * BANNER_OFFSET);
		// The logo's bottom edge sits at fade × 187, so at fade 0 it is just above the top.
		y = offset - logoImage.getHeight(null);
		x = x / 2 - logoImage.getWidth(null) / 2;
		touchImage(logoImage);
		g.drawImage(logoImage, x, y, null);
	}

	private final void paintGlow(Graphics g, int width, int height, ImageObserver observer) {
		float zoom = 4.0f;
		float minZoom = 4;
		if (zoom < minZoom) {
			zoom = minZoom;
		}
		touchImage(glowImage);
		ChatApplet.setAlpha(g, currentFade());
		// Drawn four times its size, starting two image widths left of centre so that it is
		// centred; opacity follows the fade.
		g.drawImage(glowImage, width / 2 - 2 * glowImage.getWidth(null), 0, (int)(glowImage.getWidth(null) * zoom), (int) (glowImage.getHeight(null) * zoom), observer);
		ChatApplet.setAlpha(g, 1.0f);
	}

	@Override
	protected void paintBackground(Graphics g, int w, int h, ImageObserver observer) {
		paintGlow(g, w, h, observer);
		paintDots(g, w, h, observer);
	}

	private final float currentFade() {

		float alpha;
		long time = elapsed();

		// Rises over the first 7 seconds, holds at 1, then falls over the last 4, from 81 to 85
		// seconds.
		if (time < fadeInEnd) {
			alpha = progress(startTime(), FADE_IN_MS);
		} else if (time >= fadeOutStart) {
			alpha = 1.0f - progress(fadeOutStart, FADE_OUT_MS);
		} else {
			alpha = 1.0f;
		}
		return alpha;		
	}
	private final void paintDots(Graphics g, int w, int h, ImageObserver observer) {

		float alpha = currentFade();
		int dotHeight = (int) (DOT_HEIGHT * alpha);
		int glowHeight = (int) (GLOW_HEIGHT * alpha);

		int glowStartX = w / 2 - 32;
		long time = elapsed();

		// Subtracting time mod 500 ms gives the start of the current 500 ms period, so start is
		// the phase within it, and the columns, 55 pixels apart, shift left by up to 55 pixels
		// each period.
		float start = progress(time - time % (DOT_SPACING * 1000000L), DOT_SPACING);

		touchImage(dotImage);

		int endX = 1535;
		for (int offset = (int) (start * 55); offset < endX; offset += 55) {
			int dotX = endX - offset;
			for (int y = -DOT_RANGE; y < dotHeight + DOT_RANGE; y += 50) {
				// Rows curve with the square of the distance from glowStartX, scaled by their
				// offset from glowHeight. At dotX = glowStartX with full fade, dotY is y - 15.
				int dotY = (int) ((y - glowHeight) / (float) DOT_SPACING * Math.pow(100 * (dotX - glowStartX) / 2020.0F, 2.0) + (y + glowHeight - 150));
				// Fades out with the squared distance from the glow centre, DOT_RANGE squared being the limit
				float opacity = alpha * (1f - ((glowStartX - dotX) * (glowStartX - dotX) + (dotHeight - dotY) * (dotHeight - dotY)) / 94249.0F);
				ChatApplet.setAlpha(g, opacity);
				g.drawImage(dotImage, dotX, dotY, observer);
			}
		}

		ChatApplet.setAlpha(g, 1f);
	}
}
