/*
 * Paints a frame image along a line of text once a static animating flag is on. Each constructor
 * call queues one StepEvent per wave delay on the host's task queue. Each event loads the frame
 * named after its delay, and the one with the largest delay switches animating on for every
 * instance. With the arrays empty, as initialised here, nothing is queued and drawTextCentered
 * returns true without drawing.
 */
package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Draws a waving image over a text, repeating it from left to right with a per-step vertical offset
 * and a fading alpha.
 * 
 */
public class WaveTextRenderer implements TextPainter {
	private class StepEvent extends ScheduledTask {
		boolean isLast = false;

		public StepEvent(long delayMillis, boolean last) {
			// The delay doubles as the key, as its decimal string, which fire parses back to load
			// the matching frame.
			super(ChatApplet.nanoTime() + delayMillis * 1000000, "" + delayMillis);
			isLast = last;
		}

		@Override
		public void fire() {
			frameAt(Long.parseLong(getKey()));

            if (isLast) {
                animating = true;
            }
		}
	}

	/**
	 * Static, so one switch covers every instance; nothing shown sets it back to false.
	 */
	static volatile boolean animating = false;
	static long startTime = System.currentTimeMillis();
	static int[] waveOffsets = new int[] {};
	static int[] waveDelays = new int[] {};

	ChatApplet host;

    public WaveTextRenderer(ChatApplet applet) {
		host = applet;
		scheduleSteps(applet);
	}

	public boolean drawText(Graphics g, String font, String text, int x, int y, Rectangle clip) {
		return false;
	}

	public boolean drawTextBox(Graphics g, String font, String text, int left, int x, int width, Rectangle clip, int align, int y) {
		return false;
	}

	public boolean drawTextCentered(Graphics g, String font, String text, int x, int y, Rectangle clip) {

		if (!animating) {
			return true;
		}

		FontMetrics metrics = (FontMetrics) BrowserPanel.cachedMetrics(g.getFont())[0];
		int lineHeight = metrics.getHeight();

		ImageHolder waveFrame = frameAt(0);
		Shape oldClip = g.getClip();

		int width = waveFrame.getWidth(null);
		int height = waveFrame.getHeight(null);
		Image frameImage = waveFrame.getImage();
		int frameX = x;
		int endX = clip.width;
		// Puts the frame's middle at y - lineHeight / 2 + descent, which centres it on the text
		// line.
		int frameY = y - lineHeight / 2 - height / 2 + metrics.getDescent();
		int index = 0;
		long time = System.currentTimeMillis();

		Rectangle textClip = new Rectangle(frameX, frameY, metrics.stringWidth(text), height);
		g.setClip(textClip);

		// Text narrower than 1.5 frame widths gets plain tiling (for example, 40-pixel text with
		// 30-pixel frames); wider text gets the wave.
		if (textClip.width < (3d / 2d) * (width)) {
			while (frameX < endX) {
				g.drawImage(frameImage, frameX, frameY, null);
				frameX += Math.max(1, width);
			}
			g.drawImage(frameImage, frameX, frameY, null);
		} else {

			while (frameX < endX) {
				// index starts at 1 on the first step and wraps around the offsets. frameAt only
				// loads the frame; the drawn image stays frame 0.
				index = (index + 1) % waveOffsets.length;
				frameAt(waveDelays[index]);
				// Alpha is |sin((now - startTime + delay) / 3000)| × 1.3, capped at 1. For
				// example, a sine of 0.5 gives 0.65, and any sine above about 0.77 gives 1.
				float alpha = Math.min(1f, Math.abs((float) Math.sin((float) ((time - startTime + waveDelays[index]) / 3000.0))) * 1.3f);
				ChatApplet.setAlpha(g, alpha);
				g.drawImage(frameImage, frameX, frameY + waveOffsets[index], null);

				// Steps of two thirds of a frame make frames overlap, for example 20 pixels for a
				// 30-pixel frame; the max keeps very narrow frames advancing by at least 1.
				int step = 2 * width / 3;
				frameX += Math.max(1, step);
			}
            g.drawImage(frameImage, frameX, frameY, null);
            ChatApplet.setAlpha(g, 1f);
		}

		g.setClip(oldClip);

		return true;
	}

	@Override
	public boolean drawTextScaled(Graphics g, String font, String text, int x, int y, Rectangle clip, int align) {
		return false;
	}

	@Override
	public boolean drawTextWrapped(Graphics g, String font, String text, int x, int y, Rectangle clip, int size) {
		return false;
	}

	private final ImageHolder frameAt(long offset) {
		return frameOf(host, offset);
	}

	private static ImageHolder frameOf(ChatApplet applet, long offset) {
		return applet.loadImage(StringTable.lookup(-31153) + offset + StringTable.lookup(-31095));
	}

	/**
	 * Creates the timer events that start the letter movement; the event with the largest delay
	 * switches the animation on.
	 */
	final void scheduleSteps(ChatApplet host) {

		if (animating) {
			return;
		}

		// lastDelay starts at 0, so only the largest non-negative delay, and every step sharing
		// it, is marked last.
		int lastDelay = 0;

		for (int i = 0; i < waveOffsets.length; i++) {
			lastDelay = Math.max(lastDelay, waveDelays[i]);
		}

		for (int i = 0; i < waveOffsets.length; i++) {
            StepEvent step = new StepEvent(waveDelays[i], waveDelays[i] == lastDelay);
			host.taskQueue.add(step);
		}

	}

	public boolean isReady() {
		return false;
	}

	public boolean isEmpty() {
		return true;
	}

	public boolean isVisible() {
		return false;
	}
}
