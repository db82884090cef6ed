/*
 * Simulates a fire as a full-resolution integer heat grid and turns it into a smaller ARGB
 * picture. advance runs step a number of times set by the clock, and step heats the bottom row,
 * stamps random sparks and then lets heat rise and cool. render samples the grid every scale cells
 * into pixels, which back an animated MemoryImageSource, and draw repaints that image across a
 * strip. The particle constructor leaves the grid and image unset and sets up only the state that
 * drawSparks uses to move small white rectangles.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

public class FireEffect {
    /**
     * Heat levels 1 to 4 for the glow: a below-row heat of at least thresholds[i] gives level i +
     * 1.
     */
    private static final int thresholds[] = new int[]{4, 12, 20, 30};
    private static final int palette[];
    private static final int dimPaletteSteps = 5, fireSteps = 32;
    private static final int dimPalette[] = new int[dimPaletteSteps];
    
    static {
        // If building a Color with alpha throws an Error, the glow gradient is made fully opaque
        // black instead of fading in from transparent.
        boolean alphaSupported = true;
        try {
            new Color(0, 0, 0, 12);
        }catch(Error e) {
            alphaSupported = false;
        }
        fillGradient(dimPalette, 0, dimPaletteSteps, 0, 0, 0, (alphaSupported ? 0 : 255), 0, 0, 0, (alphaSupported ? 212 : 255));
        palette = new int[1225];
        // The heat palette runs black to blue over 0–31, blue to red over 32–95, red to yellow
        // over 96–159 and yellow to white over 160–255, and is plain white up to 1224.
        fillGradient(palette, 0, fireSteps, 0, 0, 0, 255, 0, 0, 255, 255);
        fillGradient(palette, fireSteps, fireSteps * 3, 0, 0, 255, 255, 255, 0, 0, 255);
        fillGradient(palette, fireSteps * 3, fireSteps * 5, 255, 0, 0, 255, 255, 255, 0, 255);
        fillGradient(palette, fireSteps * 5, fireSteps * 8, 255, 255, 0, 255, 255, 255, 255, 255);
        fillGradient(palette, fireSteps * 8, palette.length, 255, 255, 255, 255, 255, 255, 255, 255);
    }
    /**
     * Interpolates linearly, so the end index is excluded and the last entry stops one step short
     * of the target; with 32 entries from 0 to 255, i = 16 gives (0*16 + 255*16) / 32 = 127.
     */
    public static void fillGradient(int[] pixels, int startIdx, int endIdx, int fromR, int fromG, int fromB, int fromA, int toR, int toG, int toB, int toA) {
        int colorsLength = endIdx - startIdx;
        for(int i = 0; i < colorsLength; i++) {
            pixels[startIdx + i] = packArgb(
                    (fromR * (colorsLength - i) + toR * i) / colorsLength,
                    (fromG * (colorsLength - i) + toG * i) / colorsLength,
                    (fromB * (colorsLength - i) + toB * i) / colorsLength,
                    (fromA * (colorsLength - i) + toA * i) / colorsLength);
        }
    }
    /**
     * Red, green and blue are clamped to 0..255, but alpha is shifted as given, so callers pass
     * 0..255.
     */
    public static int packArgb(int r, int g, int b, int a) {
        return (a << 24) |
            ((r < 0 ? 0 : r > 255 ? 255 : r) << 16) | 
            ((g < 0 ? 0 : g > 255 ? 255 : g) << 8) | 
            (b < 0 ? 0 : b > 255 ? 255 : b);
    }
    
    /**
     * These stay -1 when the particle constructor is used.
     */
    private int width = -1, height = -1, columns = -1, rows = -1, scale = -1;
    private int heat[], pixels[];
    private Image image;
    private MemoryImageSource source;
    private long lastAdvanceTime = 0;

    private int particles[], pixelSize;
    public FireEffect(int particleCount, boolean fat) {
        particles = new int[particleCount];
        pixelSize = fat ? 2 : 1;
    }

    public FireEffect(int width, int height, int rowsPercentage, int scale) {
        this.width = width;
        this.height = height;
        // columns rounds up, so a width of 100 at scale 2 gives 50 columns; rows also scales by
        // the percentage, so a height of 50 at 80 % gives (51 * 80 / 2) / 100 = 20.
        this.columns = (width + scale - 1) / scale;
        this.rows = (height + scale - 1) * rowsPercentage / scale / 100;
        this.scale = scale;
        
        heat = new int[width * height];
        pixels = new int[rows * columns];
        
        source = new MemoryImageSource(columns, rows, pixels, 0, columns);
        // Animated mode is what lets render push later frames through newPixels.
        source.setAnimated(true);
        image = Toolkit.getDefaultToolkit().createImage(source);
    }

    public void advance(int framesPerSecond) {
        long currentTime = System.currentTimeMillis();
        // A clock that moved backwards resets the reference so that the step count below cannot go
        // negative.
        if(currentTime < lastAdvanceTime) {
            lastAdvanceTime = currentTime;
        }
        if(currentTime - lastAdvanceTime > 1000L / 70) {
            // Counts frame boundaries crossed rather than elapsed time, so partial frames carry
            // over; at 30 fps, moving from 1000 ms to 1100 ms gives 33 - 30 = 3 steps. The cap of
            // 20 bounds catch-up, including the first call, when lastAdvanceTime is still 0.
            int steps = (int)(currentTime * framesPerSecond / 1000L - lastAdvanceTime * framesPerSecond / 1000L);
            lastAdvanceTime = currentTime;
            if(steps > 20) {
                steps = 20;
            }
            while(steps-- > 0) {
                step();
            }
        }
    }
    
    public void step() {
        fillBottomRow();
        spawnSparks();
        diffuse();
    }
    
    private final void fillBottomRow() {
        // 280 indexes the white part of the palette, so the base burns white.
        fillRange(heat, width * (height - 1), width * height, 280);
    }
    private final void fillRange(int[] pixels, int startIdx, int endIdx, int color) {
        for(int i = startIdx; i < endIdx; i++) {
            pixels[i] = color;
        }
    }
    private int sparkAccumulator = 0;
    private final void spawnSparks() {
        // Each step adds width and emits one spark per 160 units; at a width of 400 that is two
        // sparks, and 80 carries over.
        for(sparkAccumulator += width; sparkAccumulator > 5 * fireSteps; sparkAccumulator -= 5 * fireSteps) {
            int sparkX = (int)(Math.random() * width);
            int sparkY = (int)(Math.random() * 24);
            stampSpark(sparkX - 7, height - 4 - sparkY);
        }
    }
    private final void stampSpark(int x, int y) {
        for(int dx = 0; dx < 7; dx++) {
            for(int dy = 0; dy < 4; dy++) {
                // Sparks take the highest palette index, 1224.
                heat[(y + dy) * width + dx + x] = palette.length - 1;
            }
        }
    }
    private final void diffuse() {
        // Stops short of the end so that i + width + 1 stays inside the grid; the bottom row is
        // refilled each step.
        int endIdx = heat.length - width - 1;
        for(int i = 0; i < endIdx; i++) {
            // Rounded average of the cell and the three cells below it, minus 3. It runs top to
            // bottom in place, so each cell reads rows not yet updated this pass and heat moves
            // upward; four cells of 280 give (1120 + 2 >> 2) - 3 = 277.
            int cooled = (heat[i] + heat[i + width] + heat[i + width - 1] + heat[i + width + 1] + 2 >> 2) - 3;
            heat[i] = cooled < 0 ? 0 : cooled;
        }
    }
    
    public void draw(Graphics g, int startX, int startY, int maxWidth) {
        render();
        for(int i = 0; i < maxWidth; i += columns) {
            g.drawImage(image, startX + i, startY, null);
        }
    }
    public int getRows() {
        return rows;
    }
    public void render() {
        int lastMaxReach = 0;
        // Each output row skips scale rows of the grid.
        int rowStride = width * scale;

        for(int row = 0; row < rows; row++) {
            int rowPixel = row * rowStride;
            for(int col = 0; col < columns; col++) {
                int color, distance, belowHeat, level, i;

                int pixel = rowPixel + col * scale;
                int pixelHeat = heat[pixel];
                if(pixelHeat > 0) {
                    color = palette[pixelHeat];
                }else {
                    int maxReach = 0;
                    // Checks up to five sampled rows below; reach is the threshold level minus the
                    // distance plus 1, so a level-4 cell one row down gives 4.
                    for(distance = 1; distance <= 5; distance++) {
                        int below = pixel + rowStride * distance;
                        if(below >= heat.length) {
                            continue;
                        }

                        belowHeat = heat[below];
                        level = 0;
                        for(i = thresholds.length - 1; i >= 0; i--) {
                            if(belowHeat >= thresholds[i]) { 
                                level = i + 1;
                                break;
                            }
                        }
                        int reach = level - distance + 1;
                        if(maxReach < reach) {
                            maxReach = reach; 
                        }
                    }
                    // glow blends this pixel's reach with the previous pixel's
                    int avgSteps = maxReach + lastMaxReach + 1 >> 2;
                    lastMaxReach = maxReach;
                    if(avgSteps == 0) {
                        color = 0;
                    }else {
                        color = dimPalette[avgSteps];
                    }
                }
                pixels[row * columns + col] = color;
            }
        }

        // Tells the image's consumers that the whole buffer changed.
        source.newPixels(0, 0, columns, rows);
    }
    public void drawSparks(Graphics g, int windowWidth, int limit) {
        g.setColor(Color.white);
        long currentTime = System.currentTimeMillis();
        // Particles advance at 20 steps per second, capped at 20. lastRenderTime changes only when
        // at least one step runs, so short frames add up until a full step has passed.
        int steps = (int)(currentTime - lastRenderTime) * 20 / 1000;
        if(steps > 20) {
            steps = 20;
        }
        while(steps-- > 0) {
            for(int p = 0; p < particles.length; p++) {
                if(particles[p] == 0) {
                    if(Math.random() < 1F / particles.length) {
                        particles[p] = 1;
                    }
                }else {
                    // Higher indexes are less likely to get the extra unit, since the chance is 1
                    // - p/n; passing limit wraps back to 1.
                    particles[p] += 1 + (Math.random() > p / (float)particles.length ? 1 : 0);
                    if(particles[p] > limit) {
                        particles[p] = 1;
                    }
                }
            }
            lastRenderTime = currentTime;
        }
        Color gray = Color.gray;
        Color lavender = new Color(158, 157, 211);
        int particle;
        for(int i = 0; i < particles.length; i++) {
            particle = particles[i];
            if(particle > 0) {
                // Horizontal position comes from the index plus a slow sine wobble, wrapped to the
                // window width plus 37.
                int pos = (i * 3571 + (int)(Math.sin(currentTime / 700. + i * 49) * (i % 3 + 1) * 3.)) % (windowWidth + 37); 
                // Width and height are 1 or 2, taken from two bits of i ^ particle.
                int dx = pos, dy = particle, dw = 1 + ((i ^ particle) >> 1 & 1), dh = 1 + ((i ^ particle) & 1);
                if((dw | dh) == 1 && ((pos ^ particle) / 3 & 1) == 0) {
                }
                g.setColor(Color.white);
                // In fat mode each rectangle is doubled in size and moved up and left by its base
                // size.
                if(pixelSize > 1) {
                    dx -= dw;
                    dy -= dh;
                }
                g.fillRect(dx, dy, dw * pixelSize, dh * pixelSize);
            }
        }
        
    }
    
    private long lastRenderTime = System.currentTimeMillis();
}
