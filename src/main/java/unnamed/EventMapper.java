/*
 * Converts a key press or release into an AWT 1.0 Event. Keys in the action table become
 * KEY_ACTION or KEY_ACTION_RELEASE carrying the Event key constant. Other keys become KEY_PRESS or
 * KEY_RELEASE carrying their character. All other event ids are dropped.
 */
package unnamed;

import java.awt.Event;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Turns a key press or release into the AWT 1.0 Event that handleEvent expects (KEY_PRESS and
 * KEY_RELEASE with the typed character, KEY_ACTION and KEY_ACTION_RELEASE for action keys).
 */
public class EventMapper {

    /**
     * Pairs of KeyEvent key code and Event constant, searched in order. The keypad arrows map to
     * the same constants as the main arrows.
     */
    private static final int[][] ACTION_KEYS = {
        { KeyEvent.VK_HOME, Event.HOME }, { KeyEvent.VK_END, Event.END },
        { KeyEvent.VK_PAGE_UP, Event.PGUP }, { KeyEvent.VK_PAGE_DOWN, Event.PGDN },
        { KeyEvent.VK_UP, Event.UP }, { KeyEvent.VK_DOWN, Event.DOWN },
        { KeyEvent.VK_LEFT, Event.LEFT }, { KeyEvent.VK_RIGHT, Event.RIGHT },
        { KeyEvent.VK_KP_UP, Event.UP }, { KeyEvent.VK_KP_DOWN, Event.DOWN },
        { KeyEvent.VK_KP_LEFT, Event.LEFT }, { KeyEvent.VK_KP_RIGHT, Event.RIGHT },
        { KeyEvent.VK_F1, Event.F1 }, { KeyEvent.VK_F2, Event.F2 }, { KeyEvent.VK_F3, Event.F3 },
        { KeyEvent.VK_F4, Event.F4 }, { KeyEvent.VK_F5, Event.F5 }, { KeyEvent.VK_F6, Event.F6 },
        { KeyEvent.VK_F7, Event.F7 }, { KeyEvent.VK_F8, Event.F8 }, { KeyEvent.VK_F9, Event.F9 },
        { KeyEvent.VK_F10, Event.F10 }, { KeyEvent.VK_F11, Event.F11 }, { KeyEvent.VK_F12, Event.F12 },
        { KeyEvent.VK_PRINTSCREEN, Event.PRINT_SCREEN }, { KeyEvent.VK_SCROLL_LOCK, Event.SCROLL_LOCK },
        { KeyEvent.VK_CAPS_LOCK, Event.CAPS_LOCK }, { KeyEvent.VK_NUM_LOCK, Event.NUM_LOCK },
        { KeyEvent.VK_PAUSE, Event.PAUSE }, { KeyEvent.VK_INSERT, Event.INSERT }
    };

    // Returns null for typed-key events, lone modifier keys and keys without a character.
    public static Event toEvent(KeyEvent ev) {
        int id = ev.getID();
        if (id != KeyEvent.KEY_PRESSED && id != KeyEvent.KEY_RELEASED)
            return null;
        // Drops the left-button bit so the key modifier bits (shift 1, ctrl 2, meta 4, alt 8)
        // carry over unchanged into the Event's masks.
        int modifiers = ev.getModifiers() & ~InputEvent.BUTTON1_MASK;
        int code = ev.getKeyCode();
        for (int i = 0; i < ACTION_KEYS.length; i++) {
            if (ACTION_KEYS[i][0] == code)
                return new Event(ev.getSource(), ev.getWhen(),
                        id == KeyEvent.KEY_PRESSED ? Event.KEY_ACTION : Event.KEY_ACTION_RELEASE,
                        0, 0, ACTION_KEYS[i][1], modifiers);
        }
        // Runs after the table, so Shift pressed alone gives null, while Shift with A gives
        // KEY_PRESS 'A' with modifier 1.
        if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
                || code == KeyEvent.VK_META)
            return null;
        char c = ev.getKeyChar();
        // Enter always reports '\n', whatever character the platform gives.
        if (code == KeyEvent.VK_ENTER)
            c = '\n';
        if (c == KeyEvent.CHAR_UNDEFINED)
            return null;
        // The event's x and y are 0, since a key event has no position.
        return new Event(ev.getSource(), ev.getWhen(),
                id == KeyEvent.KEY_PRESSED ? Event.KEY_PRESS : Event.KEY_RELEASE,
                0, 0, c, modifiers);
    }
}
