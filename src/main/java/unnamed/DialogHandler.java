/*
 * Single-method callback that asks for confirmation and returns a boolean answer.
 */
package unnamed;

import java.awt.Frame;

public interface DialogHandler {
    public boolean confirm(String prompt, String title, String targetName, Frame parent);
}
