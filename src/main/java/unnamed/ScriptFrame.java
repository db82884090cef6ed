package unnamed;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A window the server opens by target name and slot (ConnectionHandler keeps them). Its text panel
 * sits on a stage, which also takes the panel's popups and gets the focus back when one closes.
 * The server's nodes about the window show their text in it.
 */
public class ScriptFrame extends AppFrame implements LayoutContainer {

    // What the window was opened for.
    public static class Channel {
        public final String title;

        Channel(String title) {
            this.title = title;
        }
    }

    public int slot;
    private Channel channel;
    private FocusDelegate stage = new FocusDelegate();
    private BrowserPanel output;
    /**
     * Wall-clock time, so getSeconds shifts if the system clock is changed.
     */
    private long openedAt = System.currentTimeMillis();

    public ScriptFrame(ChatApplet applet, String title, int slot) {
        super(title);
        this.channel = new Channel(title);
        this.slot = slot;
        setLayout(new StackedBorderLayout());
        // The last child (the text panel) fills the stage; popups added before it keep their bounds.
        this.stage.setLayout(new WrapLayout(WrapLayout.OVERLAY, 0, 0));
        this.output = new BrowserPanel(applet, 1000, 5000, false, false, false, null, this, this);
        this.output.setOwnerFrame(this);
        this.output.setPreferredDimensions(400, 300);
        // Added first, so it stays the last child that fills the stage while popups are inserted
        // ahead of it.
        this.stage.add(this.output);
        add(StringTable.get(3044), this.stage);
        addWindowListener(WindowClosers.CLOSE);
        pack();
    }

    public Channel getChannel() {
        return this.channel;
    }

    public int getIndex() {
        return this.slot;
    }

    // Whole seconds since the window opened.
    public int getSeconds() {
        // Truncated, so 1999 ms reads as 1 second.
        return (int) ((System.currentTimeMillis() - this.openedAt) / 1000L);
    }

    public FocusDelegate getFocusDelegate() {
        return this.stage;
    }

    public void handle(ConfigNode node) {
        String text = node.getString(StringTable.get(1588));
        // Nodes without the text key write nothing.
        if (text != null)
            this.output.write(text);
    }

    public void addComponents(Component[] components) {
        // Inserted at index 0, before the text panel, so the panel stays the last child that fills
        // the stage; validate then lays them out.
        ApplicationLogger.insertComponents(this.stage, components, 0);
        this.stage.validate();
    }

    public void removeComponents(Component[] components) {
        ApplicationLogger.removeComponents(this.stage, components);
        // Only repainted, not laid out again, to clear the area the popups covered.
        this.stage.repaint();
    }

    public Dimension getLayerSize() {
        return this.stage.getSize();
    }
}
