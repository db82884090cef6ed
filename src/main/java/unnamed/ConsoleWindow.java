package unnamed;

import java.awt.Label;

/**
 * The applet's console: a window the server fills through its handle, titled with a nick and
 * headed with a channel when a local command shows it.
 */
public class ConsoleWindow extends AppFrame {

    /**
     * Holds the one console: made on the first node the server sends for it, hidden again when
     * the handle is made inactive.
     */
    public static class ConsoleHandle {

        private ChatApplet applet;
        private ConsoleWindow console;

        public void init(ChatApplet applet, ConfigNode root) {
            this.applet = applet;
        }

        public ConsoleWindow getConsole() {
            return this.console;
        }

        public void handle(ConfigNode node) {
            // The console is made on the first node the server sends for it; later nodes write
            // into the same window.
            if (this.console == null)
                this.console = new ConsoleWindow(this.applet);
            this.console.write(node.getString(StringTable.get(1588)));
            // The window is placed only while hidden, so a node arriving while the console is
            // shown does not move it.
            if (!this.console.isVisible())
                this.applet.placeFrame(this.console, true);
        }

        public void setActive(boolean active) {
            // Before the first node there is no window, so making the handle active shows nothing.
            if (this.console != null)
                this.console.setVisible(active);
        }
    }

    private Label channel = new Label();
    private BrowserPanel output;

    public ConsoleWindow(ChatApplet applet) {
        setLayout(new StackedBorderLayout());
        this.output = new BrowserPanel(applet, 1000, 5000, false, false, false);
        this.output.setOwnerFrame(this);
        this.output.setPreferredDimensions(400, 300);
        add(StringTable.get(3062), this.channel);
        add(StringTable.get(3044), this.output);
        addWindowListener(WindowClosers.CLOSE);
        pack();
    }

    public void setNick(String nick) {
        setTitle(nick);
    }

    public void setChannel(String name) {
        this.channel.setText(name);
        validate();
    }

    private void write(String text) {
        // A node without text adds nothing to the output.
        if (text != null)
            this.output.write(text);
    }
}
