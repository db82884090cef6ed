package unnamed;

/**
 * Guards a window's input against sending the same line again at once: a line equal to the last
 * accepted one is refused until that one is stale. check() forgets the last line.
 */
public class Suggester {

    private static final long STALE_MILLIS = 2000L;

    private String lastText;
    private long lastTime;

    public Suggester(ChatApplet applet) {
        // Starts with no last line, so the first line always passes.
        check();
    }

    // True when a send made at the given time (-1 for none) is old enough to be repeated.
    public static boolean isStale(long time) {
        // The gap must be more than 2000 ms: a repeat exactly 2000 ms later is still refused.
        return time < 0L || System.currentTimeMillis() - time > STALE_MILLIS;
    }

    public void check() {
        this.lastText = null;
        this.lastTime = -1L;
    }

    // Lines taken from the history and lines typed in count alike.
    public boolean check(String text, boolean shouldRecord, boolean isSpecial) {
        // A different line passes at once and becomes the last line.
        if (text.equals(this.lastText) && !isStale(this.lastTime))
            return false;
        this.lastText = text;
        // Only an accepted line sets the time, so refused repeats do not make the wait longer.
        this.lastTime = System.currentTimeMillis();
        return true;
    }
}
