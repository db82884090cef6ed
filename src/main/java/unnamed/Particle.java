package unnamed;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Une particule colorée animée vers sa position finale.
 */
public class Particle implements Comparable {

	private static final Color[][] PALETTES = {
			{rgb(255, 0, 0), rgb(255, 148, 148), rgb(178, 0, 0)},
			{rgb(0, 170, 237), rgb(148, 219, 247), rgb(0, 118, 165)},
			{rgb(255, 255, 0), rgb(255, 255, 148), rgb(178, 178, 0)},
			{rgb(50, 220, 0), rgb(169, 240, 148), rgb(35, 154, 0)},
			{rgb(145, 0, 255), rgb(209, 148, 255), rgb(100, 0, 178)},
	};

	private static final Color SHADOW_COLOR = new Color(0, 0, 0, 51);

	private int distance;
	private int speed;
	private double amplitude;
	private double period;
	int startTime = -1;
	boolean bounced;
	private Color[] palette;

	private final int side;

	private static final Color rgb(int red, int green, int blue) {
		return new Color(red, green, blue);
	}

	/**
	 * Construit une nouvelle particule.
	 *
	 * @param minimumDistance la distance minimum de la particule.
	 */
	public Particle(int minimumDistance) {
		// distance is the number of pixels still to travel: minimumDistance plus up to 2000 more.
		distance = (int) (minimumDistance + Math.random() * 1000.0 * 2.0);
		side = (int) (Math.random() * PALETTES.length);
		palette = PALETTES[side];
		speed = (int) (100.0 + Math.random() * 40.0);
		amplitude = (Math.random() < 0.5 ? -1.0 : 1.0) * (10.0 + Math.random() * 10.0);
		period = Math.random() * 20.0 + 30.0;
	}

	/**
	 * Dessine la particule dans un contexte graphique.
	 *
	 * @param graphics     le contexte graphique dans lequel dessiner.
	 * @param x            la position x de la particule.
	 * @param y            la position y de la particule.
	 * @param maxX         la position x maximum de la particule.
	 * @param maxY         la position y maximum de la particule.
	 * @param elapsedTime  le temps écoulé.
	 * @param particleType l'indice de la couleur dans la palette.
	 */
	public void drawResting(Graphics graphics, int x, int y, int maxX, int maxY, int elapsedTime, int particleType) {
		// Grid coordinates are doubled into 2-pixel cells, x centred on maxX/2 and y counted up
		// from the bottom.
		x = (maxX / 2) + (x << 1);
		y = maxY - (y << 1) - 2;

		graphics.setColor(palette[ particleType == 0 ? 1 : particleType == 1 ? 0 : particleType ]);
		graphics.fillRect(x, y, 2, 2);
	}

	/**
	 * Dessine la particule dans un contexte graphique.
	 *
	 * @param graphics     le contexte graphique dans lequel dessiner.
	 * @param x            la position x de la particule.
	 * @param y            la position y de la particule.
	 * @param maxX         la position x maximum de la particule.
	 * @param maxY         la position y maximum de la particule.
	 * @param elapsedTime  le temps écoulé.
	 * @param particleType l'indice de la couleur dans la palette.
	 *
	 * @return false lorsque la particule a terminé son animation.
	 */
	public boolean drawMoving(Graphics graphics, int x, int y, int maxX, int maxY, int elapsedTime, int particleType) {
		// speed is pixels per second; for example distance 1200 at speed 120 reaches 0 after 10000
		// ms.
		float remaining = distance - (elapsedTime * speed / 1000.0f);
		if (remaining < 0.0f) {
			remaining = 0.0f;
		}
		final int delta = (int) (Math.sin(remaining / period) * amplitude);

		x = maxX / 2 + (x << 1) + delta;
		y = maxY - (y << 1) - 2 - (int) remaining;
		// Even sides come in from right of the panel (maxX + 50), odd sides from x = -50 and 10%
		// lower; side / 2 picks a band of maxY / 5.
		final int oddSide = (side & 1) == 1 ? 1 : 0;
		int entryY = (maxY / 5) * (side / 2);
		int entryX;
		if (oddSide != 0) {
			entryX = -50;
			entryY += maxY / 10;
		} else {
			entryX = maxX + 50;
		}

		// Once the particle passes its entry height, the first such frame is recorded and a 1000
		// ms ease-out pulls it from the entry point to its path.
		if (y > entryY) {
			if (startTime < 0) {
				startTime = elapsedTime;
			}

			int animTime = elapsedTime - startTime;
			if (animTime < 1000) {
				final float a = 1.0f - (animTime / 1000.0f);
				final float value = 1.0f - (a * a);
				x = lerpInt(entryX, x, value);
				y = lerpInt(entryY, y, value);
			}
		}

		if (startTime >= 0) {
			int extraWidth = (x ^ (x / 7)) & 1;
			int extraHeight = (y ^ (y / 7)) & 1;
			final boolean border;
			// A particle at rest draws in the colour of its type with no shadow; in flight the
			// size and shade flicker with parity bits of its position.
			if (remaining == 0.0f) {
				extraHeight = 0;
				extraWidth = 0;
				graphics.setColor(palette[ particleType == 0 ? 1 : particleType == 1 ? 0 : particleType ]);
				border = false;
			} else {
				graphics.setColor(palette[ extraWidth + extraHeight == 2 ? 1 : extraWidth + extraHeight == 0 ? 2 : 0 ]);
				border = true;
			}
			graphics.fillRect(x, y, 2 + extraWidth, 2 + extraHeight);
			if (border) {
				graphics.setColor(SHADOW_COLOR);
				graphics.drawRect(x - 1, y - 1, 2 + extraWidth + 1, 2 + extraHeight + 1);
			}

			// On first landing the distance doubles and the particle flies again; after the second
			// landing drawMoving returns false.
			if(remaining > 0.0f) {
				return true;
			} else if (bounced) {
				return false;
			} else {
				bounced = true;
				distance <<= 1;
				return true;
			}
		} else {
			return true;
		}
	}

	private final int lerpInt(int a, int b, float value) {
		return (int) (a * (1 - value) + b * value);
	}

	/**
	 * Orders by distance / speed, the time before the first landing, so sorting puts particles in
	 * landing order.
	 */
	public int compareTo(Object o) {
		Particle particle = (Particle) o;
		float a = (float) distance / (float) speed;
		float b = (float) particle.distance / (float) particle.speed;

		return a < b ? -1 : a > b ? 1 : 0;
	}
}
