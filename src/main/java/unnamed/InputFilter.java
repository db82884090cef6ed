package unnamed;

// Rewrites a line of input before a frame sends it (set through CommandFrame.setFilter).
public interface InputFilter {

    /**
     * Returns the line to send in place of text.
     */
    public String filter(String text, boolean special, boolean record);
}
