package unnamed;

/**
 * Sees each chat line before the windows do (ChatApplet.addEventListener): the sender, the
 * recipients, the text, the window name, and whether the line is private. Returning true consumes
 * the line.
 */
public interface ChatListener {

    /**
     * Returning false lets the line go on to the windows.
     */
    boolean onMessage(String sender, String recipients, String text, String window, boolean isPrivate);
}
