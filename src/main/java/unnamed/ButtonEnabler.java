/*
 * Looks up the browser panel once in attach, then recounts the checked annotations on every
 * property change the panel reports.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Enables block 10 of the browser panel when exactly three of the annotations 1 to 6 are checked.
 * 
 */
public class ButtonEnabler implements Attachable, PropertyChangeListener {
    private BrowserPanel browser;

	public void attach(MainWindow window, String name) {
        browser = (BrowserPanel) window.findComponent(StringTable.lookup( 18770));
        // Registering only after the lookup means propertyChange never sees a null browser.
        browser.changeSupport.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {

		Block target;
		if ((target = browser.getBlockAt(10)) != null) {
			int count = 0;
			for (int i = 1; i <= 6; i++) {
				if (browser.getAnnotationAt(i) != null && browser.getAnnotationAt(i).isChecked()) {
					count++;
				}
			}
			// For example, annotations 1, 2 and 5 checked give 3 and enable the block, and a
			// fourth check disables it again.
			target.setEnabled(count == 3);
		}

	}

}
