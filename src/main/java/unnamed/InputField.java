package unnamed;

import java.awt.Event;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field of the login panel. Its key presses go to the applet as AWT 1.0 events:
 * every one to handleEvent, and Enter also to action, which submits the form.
 */
public class InputField extends TextField {

    private static final long serialVersionUID = 1L;

    private final ChatApplet applet;

    public InputField(int columns, ChatApplet applet) {
        super(columns);
        this.applet = applet;
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                Event e = EventMapper.toEvent(ev);
                // Enter submits only when handleEvent did not take the event; a null mapping skips
                // both calls.
                if (e != null && !InputField.this.applet.handleEvent(e) && e.key == '\n')
                    InputField.this.applet.action(e, getText());
            }
        });
    }
}
