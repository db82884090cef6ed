/*
 * Draws a timed animation of up to ten particles, each a sprite at a fixed fraction of the drawing
 * area plus an overlay that appears later and fades away. The constructor reads the particle count
 * and builds every Particle with its own start and end times, staggered by index. paintContent
 * draws them all and reports when the effect's lifetime has passed. Each Particle keeps absolute
 * times on the elapsed() clock, so drawing only compares the current time against them.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class ParticleEffect extends AnimationBase {
    /**
     * Ten seconds at a million units per millisecond, the scale used for all elapsed() times here.
     */
    final long lifetime = (long) (10.0 * 1000.0 * 1000000.0);

    private int count;
    private String spriteKey;
    private String spriteKeyLeft;
    private String spriteKeyRight;
    private String overlayKey;
    private String overlayKeyLeft;
    private String overlayKeyRight;

    /**
     * Ten fixed positions as fractions of width and height, so count must not exceed ten.
     */
    double[] xFactors = {
            0.9, 0.2, 0.7, 0.55, 0.3, 0.6, 0.4, 0.9, 0.45, 0.8
    };
    double[] yFactors = {
            0.8, 0.2, 0.45, 0.7, 0.5, 0.1, 0.9, 0.3, 0.3, 0.8
    };

    /**
     * Fixed at construction, one lifetime after the effect is created.
     */
    private long endTime = elapsed() + lifetime;
    private ArrayList particles;

    public ParticleEffect(AnimContext owner, Hashtable contents) {
        super(owner, contents);
        count = Integer.parseInt(getParam(StringTable.get(22591), StringTable.get(11598)));
        spriteKey = StringTable.get(24402);
        spriteKeyLeft = StringTable.get(24442);
        spriteKeyRight = StringTable.get(24486);
        overlayKey = StringTable.get(24530);
        overlayKeyLeft = StringTable.get(24571);
        overlayKeyRight = StringTable.get(24616);
        Random random = new Random();

        particles = new ArrayList();

        // A single particle sits in the centre and lasts the full lifetime.
        if (count == 1) {
            particles.add(new Particle(0.5, 0.5, 0, lifetime, spriteKey, overlayKey));
        } else {
            // Particles start one second apart, or half a second apart from a count of eight on,
            // and each runs for lifetime minus 0.75 or 0.5 seconds per particle, so the last ends
            // by the effect's end. Example: count 4 gives 7 s each, the last running from 3 s to
            // 10 s; count 10 gives 5 s each, the last running from 4.5 s to 9.5 s.
            long subLifetime = (count < 8 ? lifetime - (long) count * 750 * 1000000 : lifetime - (long) count * 500 * 1000000);

            for (int i = 0; i < count; i++) {
                // A random flag picks the left or the right sprite and overlay pair for each
                // particle.
                boolean flip = random.nextBoolean();
                particles.add(new Particle(xFactors[i], yFactors[i], (count < 8 ? i : i / 2.0), subLifetime, (flip ? spriteKeyLeft : spriteKeyRight), (flip ? overlayKeyLeft : overlayKeyRight)));
            }
        }
    }

    @Override
    protected boolean paintContent(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        for (Particle particle : (ArrayList<Particle>) particles) {
            particle.draw(graphics, x, y, width, height, observer);
        }
        // Returns true once the lifetime has passed since construction.
        return elapsed() > endTime;
    }

    @Override
    protected void paintBackground(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public boolean isPersistent() {
        return true;
    }

    public void reset() {
    }

    private class Particle {
        private final double xFactor;
        private final double yFactor;
        private final long startTime;
        private long fadeInTime;
        private long fadeOutTime;
        private final long endTime;
        private long fadeEndTime;
        private ImageHolder image;
        private ImageHolder overlayImage;

        public Particle(double xFactor, double yFactor, double offset, long duration, String spriteKey, String overlayKey) {
            this.xFactor = xFactor;
            this.yFactor = yFactor;
            // The sprite holder is taken through copy(), the overlay holder as loaded.
            image = ParticleEffect.this.loadImage(spriteKey).copy();
            overlayImage = ParticleEffect.this.loadImage(overlayKey);
            long now = AnimationBase.elapsed();
            // offset is in seconds; start, overlay start (1.6 s after start), fade out (3 s before
            // end) and end are all absolute times.
            startTime = (long) (offset * 1000.0 * 1000000.0 + now);
            endTime = (offset == 0) ? now + duration : startTime + duration;
            fadeInTime = (offset == 0) ? now + 1600000000L : startTime + 1600000000L;
            fadeOutTime = endTime - (long) (3.0 * 1000.0 * 1000000.0);
            fadeEndTime = endTime;
        }

        public void draw(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
            drawSprite(graphics, x, y, width, height, observer);
            drawFading(graphics, x, y, width, height, observer);
        }

        private final void drawSprite(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
            // The sprite is centred on the particle's fractional position and keeps drawing after
            // the particle's end time; x and y are not added.
            if (AnimationBase.elapsed() > startTime) {
                ParticleEffect.this.touchImage(image.getImage());
                image.draw(graphics, (int) (width * xFactor) - image.getWidth(observer) / 2, (int) (height * yFactor) - image.getHeight(observer) / 2, observer);
            }
        }

        private final void drawFading(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
            long now = AnimationBase.elapsed();
            // Before fadeOutTime the overlay is drawn at full alpha; during the last three seconds
            // its alpha falls with the progress over that span in milliseconds, and alpha is then
            // reset to 1.
            if (now >= fadeInTime) {
                if (now < fadeOutTime) {
                    ParticleEffect.this.touchImage(overlayImage.getImage());
                    overlayImage.draw(graphics, (int) (width * xFactor) - overlayImage.getWidth(observer) / 2, (int) (height * yFactor) - overlayImage.getHeight(observer) / 2, observer);
                } else {
                    ChatApplet.setAlpha(graphics, 1.0f - AnimationBase.progress(fadeOutTime, (int) ((fadeEndTime - fadeOutTime) / 1000000)));
                    ParticleEffect.this.touchImage(overlayImage.getImage());
                    overlayImage.draw(graphics, (int) (width * xFactor) - overlayImage.getWidth(observer) / 2, (int) (height * yFactor) - overlayImage.getHeight(observer) / 2, observer);
                    ChatApplet.setAlpha(graphics, 1.0f);
                }
            }
        }
    }
}
