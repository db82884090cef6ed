package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * A clock shown in a document line: it counts down the seconds its tag gives (to 0:00), or
 * counts up from its creation when the tag gives none. Its text is laid out as segments of a
 * fixed width, so the line does not move while the clock runs.
 */
public class TimerText {

    // the time word of the inline items
    private static final String SECONDS = StringTable.get(5201);

    private final BrowserPanel.DocumentCanvas canvas;
    private final Font font;
    private final Color color;
    private final boolean outlined;
    private final long start;
    // -1 when counting up
    private int seconds = -1;
    private Segment[] segments;

    public TimerText(ChatApplet app, BrowserPanel.DocumentCanvas canvas, Font font, Color color, boolean outlined) {
        this.canvas = canvas;
        this.font = font;
        this.color = color;
        this.outlined = outlined;
        // Taken at construction, so the count runs from when the line is made, not from the first
        // draw.
        start = ChatApplet.currentTime();
    }

    public void configure(Hashtable attributes) {
        Object value = attributes.get(SECONDS);
        if (value instanceof Integer)
            seconds = ((Integer) value).intValue();
        segments = new Segment[] {new Segment()};
    }

    public Segment[] getSegments() {
        return segments;
    }

    // the clock text, minutes and two digits of seconds
    private final String text() {
        // Whole seconds, with the rest dropped.
        long elapsed = (ChatApplet.currentTime() - start) / 1000L;
        // A countdown stops at 0 and never goes negative.
        long value = seconds < 0 ? elapsed : Math.max(0L, seconds - elapsed);
        long rest = value % 60L;
        StringBuffer text = new StringBuffer(8);
        // 125 seconds shows 2:05; the minutes are not capped at 59.
        text.append(value / 60L).append(':');
        if (rest < 10L)
            text.append('0');
        return text.append(rest).toString();
    }

    private final boolean running() {
        // A countdown stops running once its seconds have passed, so repaints end at 0:00.
        return seconds < 0 || (ChatApplet.currentTime() - start) / 1000L < seconds;
    }

    /**
     * One part of the clock as a document cell.
     */
    public class Segment {

        public int getWidth() {
            FontMetrics metrics = BrowserPanel.cachedFontMetrics(font);
            // room for the widest text of the range it shows
            int longest = String.valueOf(Math.max(seconds, 0) / 60).length() + 3;
            return metrics.charWidth('0') * Math.max(longest, 4) + metrics.charWidth(':');
        }

        public int getHeight() {
            return BrowserPanel.cachedFontMetrics(font).getHeight();
        }

        /**
         * Draws the text with its baseline at y and asks the canvas for the next second's
         * repaint while the clock runs.
         */
        public void draw(Graphics g, int x, int y) {
            String text = text();
            g.setFont(font);
            if (outlined) {
                // The outline contrasts with the colour: a brightness of 384 or more gets black,
                // anything lower gets white.
                g.setColor(TextUtil.brightness(color) >= 384 ? Color.black : Color.white);
                BrowserPanel.drawOutlinedText(g, text, x, y, 1);
            }
            g.setColor(color);
            g.drawString(text, x, y);
            if (running())
                canvas.scheduleRepaint((int) (1000L - (ChatApplet.currentTime() - start) % 1000L));
        }
    }
}
