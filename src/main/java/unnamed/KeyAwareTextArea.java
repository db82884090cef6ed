/*
 * A text area 46 pixels high that turns its AWT key events into old-style Event objects through
 * EventMapper and feeds them to handleEvent. Unshifted Enter and Tab are consumed in all three key
 * callbacks. handleEvent passes each event to the focus target, lets the TextArea handle it, and
 * turns Up or Down into history navigation through the Closeable handler when the caret cannot
 * move further. A hint is painted while the text is empty.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Overridden TextArea subclass used as {@code Textfield} replacement.
 * Captures special key press events and transforms them into an {@code Event}
 */
public class KeyAwareTextArea extends TextArea implements CommandField {

	private static final long serialVersionUID = 2828563055125518062L;

	private String hint;
	private String lastHint;
	private Color hintColor = Color.LIGHT_GRAY;

    private final boolean wrapLines = true;
    private final boolean singleLine = false;

	boolean navigating = false;
	Closeable navigationHandler;
	private Component focusTarget;
	
	public KeyAwareTextArea(Closeable navigationHandler) {
		this();
		this.navigationHandler = navigationHandler;
	}
	
	public KeyAwareTextArea() {
        super( "", 0, 0, SCROLLBARS_VERTICAL_ONLY);

		setSize(getWidth(), 46);

		try {
			
			Dimension d = new Dimension(100, 46);
			setSize(d);
			setPreferredSize(d);
		} catch (Exception ex) {			
		}
		
		addKeyListener( new KeyListener() {			
			public void keyTyped(KeyEvent ev) {				
				// Unshifted newline or tab characters are consumed so the area does not insert
				// them; with Shift held they go through.
				if (!ev.isShiftDown() && (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\t')) {
					ev.consume();
				}
				if (ChatApplet.debugMode && ev.isShiftDown() && ev.getKeyChar() == '\r') {
                    setText( getText() + StringTable.lookup( 562));
					ev.consume();
				}
				Event e;

				// This runs whether or not the key was consumed; a null from EventMapper means
				// nothing is forwarded.
				if ((e = EventMapper.toEvent(ev)) != null) {
					handleEvent( e);
				}
			}			
			public void keyReleased(KeyEvent ev) {
				
				if (!ev.isShiftDown() && (ev.getKeyCode() == KeyEvent.VK_ENTER || ev.getKeyCode() == KeyEvent.VK_TAB)) {
					ev.consume();
				}
				Event e;

				if ((e = EventMapper.toEvent(ev)) != null) {
                    handleEvent( e);
				}
			}			
			public void keyPressed(KeyEvent ev) {
				
				if (!ev.isShiftDown() && (ev.getKeyCode() == KeyEvent.VK_ENTER || ev.getKeyCode() == KeyEvent.VK_TAB)) {
					ev.consume();
				}
				Event e;

				if ((e = EventMapper.toEvent(ev)) != null) {
                    handleEvent( e);
				}
			}
		});
	}


	public Component asComponent() {
		return this;
	}

	public void setFocusTarget(Component component) {
		this.focusTarget = component;
	}
	
	@Override
	public void setHintText(String text) {
	}

	@Override
	public void setAlignmentX(float alignmentX) {			
		// Do nothing
	}

	@Override
	public void setMaskChar(char ch) {
	}

	/**
	 * Only the selection end moves, so the selection stretches from its current start to pos.
	 */
	public void moveCaretPosition(int pos) {
		super.setSelectionEnd(pos);
	}

	public void refreshFocus() {
		ChatApplet.bringFrameToFront( this);		
	}

	public SelectionModel getSelectionModel() {
		return null;
	}

	/**
	 * Feeds a synthetic newline KEY_PRESS straight into handleEvent, bypassing the key listener
	 * and its consume rule.
	 */
	public void commit() {
		handleEvent(new Event(this, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, '\n', 0));
	}

	public void paint(Graphics g) {
		super.paint(g);
		String previousHint = lastHint;
		this.lastHint = "".equals(getText()) ? this.hint : null;
		
		// lastHint is the hint only while the text is empty. When it changes during that time, for
		// example to another hint or to null, the area inside a 1-pixel border is cleared so the
		// old hint does not stay visible. This is skipped in debug mode.
		if (!ChatApplet.debugMode && previousHint != null && !previousHint.equals(lastHint) && "".equals(getText())) {
			g.setColor(getBackground());
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
		}
		if (lastHint != null) {
			g.setColor(hintColor);
			g.drawString(lastHint, 6, 17);
		}
	}

	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	public boolean isNavigating() {
		return navigating;
	}

	public synchronized int getCaretPosition() {
		return super.getCaretPosition();		
	}
	
	public boolean handleEvent(final Event evt) {				
		
		final int caretBefore;
		
		// The focus target sees every event first, and its return value is ignored.
		if (focusTarget != null) {
			focusTarget.handleEvent(evt);
		}		
		// The caret is read before the TextArea handles the key so the deferred check below can
		// tell whether the key moved it.
		caretBefore = getCaretPosition();
		boolean handled = super.handleEvent(evt);
		
		if (evt.id == Event.KEY_ACTION && navigationHandler != null) {
			if ( (evt.key == Event.UP || evt.key == Event.DOWN) && evt.target == this) {
				int caretPos = getCaretPosition();
				// Up at caret 0, or Down at the end of the text (for example caret 5 in a
				// 5-character text), goes straight to history, and either result counts as
				// handled.
				if ((evt.key == Event.UP && caretPos == 0) || (evt.key == Event.DOWN && caretPos == getText().length())) {
					
					navigating = true;
					boolean result = navigationHandler.handleHistoryKey(evt);
					navigating = false;
					
					return result || handled;
				}
			}			
		}
		
		// For other Up or Down presses the check runs later on the event thread. If the caret is
		// still where it was, the key could not move it, and it is passed on as a history step.
		if (evt.target == this && evt.id == Event.KEY_ACTION && (evt.key == Event.UP || evt.key == Event.DOWN)) {			
			ChatApplet.runOnEdt(new Runnable() {				
				public void run() {
					if (caretBefore == getCaretPosition()) {
						navigating = true;
						if (navigationHandler != null) {
							navigationHandler.handleHistoryKey(evt);
						}
						navigating = false;
					}					
				}});			
		}		
		return handled;	
	}
	
}
