/*
 * Declares, with no behaviour of its own, what a command window answers to: its fonts and colours,
 * its output panel, submitting and inserting text, history, numbered input slots and tabs.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

// The window a typed or scripted command runs in (CommandFrame): its look, its output and its input.
public interface ActionContext {

    public Font getTitleFont();

    public Color getOutputColor();

    public Color getPanelColor();

    public BrowserPanel getOutput();

    public String getId();

    public boolean isClosed();

    public void focusInput();

    public boolean submitWith(String input, boolean isRemoveText, boolean isAddToHistory);

    public boolean submitInput(String input, boolean isFromHistory, boolean recordInput);

    public void writeText(String text);

    public void insertText(String text, boolean isRegistered, boolean shouldPrepend, boolean keepPartial);

    public void recordHistory(String entry);

    public void appendToPanel(String text);

    public String readInput(int slot, long minAge);

    /**
     * Takes the same slot number that readInput reads from.
     */
    public void storeCached(String text, int slot);

    public void showTab(String name, ConfigNode data);

    public void dispose();
}
