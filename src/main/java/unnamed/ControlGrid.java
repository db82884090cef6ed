package unnamed;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * A small frame of command buttons the server lays out: a title, a place and size as in the window
 * command (x, width, height, y), and a count of entries; each entry is a label and the line its
 * button sends to the current window. The frame is shown once its last entry is added.
 */
public class ControlGrid extends Frame implements ActionListener {

    private ChatApplet applet;
    private int count;
    private Hashtable commands = new Hashtable();

    public ControlGrid(int count, int x, int width, int height, int y, String title,
            ChatApplet applet) {
        super(title);
        this.applet = applet;
        this.count = count;
        // One column with as many rows as entries, 3 pixels apart.
        setLayout(new GridLayout(0, 1, 3, 3));
        addWindowListener(WindowClosers.CLOSE);
        setBounds(x, y, width, height);
    }

    public void add(String label, String command) {
        Button button = new Button(label);
        this.commands.put(button, command);
        button.addActionListener(this);
        add(button);
        // The frame is shown only when the entry count equals the given count exactly; each button
        // is a key, so entries with equal labels still count.
        if (this.commands.size() == this.count)
            this.applet.placeFrame(this, true);
    }

    public void actionPerformed(ActionEvent event) {
        this.applet.sendInput(null, (String) this.commands.get(event.getSource()));
    }
}
