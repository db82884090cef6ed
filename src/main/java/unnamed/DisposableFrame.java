package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;

/**
 * The window the server opens as the applet's action handler, under a window name of its own: it
 * shows the server's nodes for that name and the private messages no chat window took, and tells
 * the server when the user closes it. The applet keeps it and shows it again on the next opening
 * node. As the window of its name (ChatApplet.findTargetWindow) it runs the commands of its panel
 * and of the server; it has no input field, history or cache of its own.
 */
public class DisposableFrame extends AppFrame implements Subscriber, ActionContext {

    private ChatApplet applet;
    private String name;
    private BrowserPanel output;

    /**
     * The name is the window name the server sends to. The age and the two
     * option flags of the opening node are not used by the window itself.
     */
    public DisposableFrame(ChatApplet applet, String name, String title, boolean adult,
            boolean firstOption, boolean secondOption) {
        super(title);
        this.applet = applet;
        this.name = name;
        setLayout(new StackedBorderLayout());
        this.output = new BrowserPanel(applet, 1000, 5000, false, false, false);
        this.output.setOwnerFrame(this);
        this.output.setPreferredDimensions(400, 300);
        add(StringTable.get(3044), this.output);
        addWindowListener(WindowClosers.CLOSE);
        pack();
    }

    public void attach(ChatApplet applet, Object config) {
        this.applet = applet;
    }

    // The node the window was (re)opened with; its text is shown.
    public void setConfig(ConfigNode config) {
        write(config.getString(StringTable.get(1588)));
    }

    public void setActive(boolean active) {
        // Hiding keeps the window, so the next opening node can show it again.
        if (active)
            this.applet.placeFrame(this, true);
        else
            setVisible(false);
    }

    public boolean handle(ConfigNode node) {
        // A node for another window name returns false, leaving it for other handlers.
        if (!this.name.equals(node.getString(StringTable.get(1493))))
            return false;
        write(node.getString(StringTable.get(1588)));
        return true;
    }

    /**
     * A private message no chat window took (the sender, its channel key, the text, the window), or
     * a link of the panel: its command follows the kind StringTable 3361.
     */
    public void actionPerformed(ActionEvent event) {
        if (!(event.getSource() instanceof String[])) {
            // Drops as many leading characters as StringTable 3361 has, then runs the rest like
            // typed input, without history.
            submitWith(event.getActionCommand().substring(StringTable.get(3361).length()), false, false);
            return;
        }
        String[] args = (String[]) event.getSource();
        // Only the sender and the text are shown; the channel key and the window are not used.
        write(StringTable.get(3555) + args[0] + StringTable.get(8531) + args[2]);
    }

    // A node for this window's name takes the way of a node that names no window.
    public void showTab(String name, ConfigNode data) {
        // The window name is not used; the node is handled like one that names no window.
        this.applet.handleSystemCommand(data);
    }

    // Runs the input as a command of this window, else sends it to the server for this window.
    public boolean submitWith(String input, boolean isRemoveText, boolean isAddToHistory) {
        // Local commands run first; only input that is not one goes to the server, under this
        // window's name.
        if (!ChatApplet.runCommand(this.applet, this, this, this.output, input, isRemoveText))
            this.applet.sendInput(this.name, input);
        return true;
    }

    public boolean submitInput(String input, boolean isFromHistory, boolean recordInput) {
        return submitWith(input, isFromHistory, recordInput);
    }

    public void writeText(String text) {
        write(text);
    }

    public void appendToPanel(String text) {
        write(text);
    }

    public Font getTitleFont() {
        return getFont();
    }

    public Color getOutputColor() {
        return this.output.getBaseColor();
    }

    public Color getPanelColor() {
        return this.output.getCurrentBackground();
    }

    public BrowserPanel getOutput() {
        return this.output;
    }

    public String getId() {
        return this.name;
    }

    public boolean isClosed() {
        // After a deferred dispose this stays false until the event thread has run it.
        return !isDisplayable();
    }

    public void focusInput() {
        this.output.requestFocus();
    }

    /**
     * The window has no input field, so text to insert is dropped.
     */
    public void insertText(String text, boolean isRegistered, boolean shouldPrepend, boolean keepPartial) {
    }

    public void recordHistory(String entry) {
    }

    public String readInput(int slot, long id) {
        return null;
    }

    public void storeCached(String key, int value) {
    }

    private void write(String text) {
        if (text != null)
            this.output.write(text);
    }

    /**
     * Closes the window; with report set the server is told, as when the user closes it. Off the
     * event thread the window goes later: the worker thread gets here holding the applet's lock
     * (a send that failed logs out), which the event thread may be waiting for in sendLine.
     */
    public void shutdown(boolean report) {
        if (EventQueue.isDispatchThread())
            super.dispose();
        else
            EventQueue.invokeLater(super::dispose);
        // The report goes out at once, even when the dispose is queued for the event thread.
        if (report)
            this.applet.sendWindowState(this.name, -100, -100, -100, -100, -100);
    }

    public void dispose() {
        // A plain dispose always tells the server; shutdown(false) closes without telling it.
        shutdown(true);
    }

    public String toString() {
        return this.name;
    }
}
