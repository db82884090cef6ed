package unnamed;

import java.awt.Container;
import java.awt.GridLayout;

/**
 * The login panel of layout modes 4 and 5, where the page holds the rest of the form: only the name
 * field, under its label, fills the container.
 */
public class CaptchaHandler {

    public CaptchaHandler(ChatApplet applet, Container container) {
        // One column whose rows are 3 pixels apart; each component added takes a full-width row.
        Container column = new SplitPanel(new GridLayout(0, 1, 3, 3));
        column.add(new PanelWidget(applet.getString(3)));
        column.add(applet.nameField);
        container.add(StringTable.lookup(3044), column);
    }
}
