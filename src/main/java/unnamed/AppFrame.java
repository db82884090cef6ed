/*
 * A Frame that passes itself to ChatApplet.bringFrameToFront as soon as it is constructed, with or
 * without a title.
 */
package unnamed;

import java.awt.Frame;

public class AppFrame extends Frame {
	
	public AppFrame(String title) {
		super(title);
		ChatApplet.bringFrameToFront(this);
	}
	
	public AppFrame() {
		ChatApplet.bringFrameToFront(this);
	}

}
