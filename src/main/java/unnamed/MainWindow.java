package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The windows the server describes with a node (a panel, a dialog or a box) and the applet's
 * message boxes. Each has a name, the node's window name, and holds named components: its text
 * panel under the window name and the check boxes added as items. Commands from it (its panel's
 * links, local commands typed for it) run as commands of the applet, or go to the server.
 */
public class MainWindow extends AppFrame implements ActionListener {

    // every open window, newest last
    static Vector windows = new Vector();
    // the applet the windows belong to, known from its start (show) or the first window opened
    private static ChatApplet applet;

    private String name;
    private BrowserPanel panel;
    private Panel items;
    private Hashtable components = new Hashtable();

    private MainWindow(ChatApplet app, String name, String title, String text, boolean closeButton) {
        super(title);
        // Each new window resets the shared applet, so the timed showMessage uses the applet of
        // the latest window.
        applet = app;
        this.name = name;
        setLayout(new StackedBorderLayout());
        this.panel = new BrowserPanel(app, 1000, 5000, false, false, false);
        this.panel.setOwnerFrame(this);
        this.panel.setPreferredDimensions(400, 250);
        if (text != null)
            this.panel.write(text);
        add(StringTable.get(3044), this.panel);
        // Found by findComponent under the window name; a check box labelled with that name would
        // replace it.
        this.components.put(name, this.panel);
        this.items = new Panel(new GridLayout(0, 1));
        add(StringTable.get(3051), this.items);
        if (closeButton) {
            Panel buttons = new Panel(new FlowLayout());
            Button ok = new Button(app.getString(111));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    closeWindow(MainWindow.this);
                }
            });
            buttons.add(ok);
            add(StringTable.get(3056), buttons);
        }
        addWindowListener(WindowClosers.CLOSE);
        pack();
        // Listed only once fully built; dispose takes it off again.
        windows.addElement(this);
    }

    // A node window replaces an open one of the same name.
    private static MainWindow open(ConfigNode node, ChatApplet app, boolean closeButton) {
        // A node without a name gets "", the name every message box carries, so opening it also
        // closes all open message boxes.
        String name = node.getStringOr(StringTable.get(1493), "");
        // Runs before the new window is built, so the new window is not closed by its own name.
        dismiss(name);
        MainWindow window = new MainWindow(app, name, node.getStringOr(StringTable.get(3306), ""),
                node.getString(StringTable.get(1588)), closeButton);
        app.placeFrame(window, true);
        return window;
    }

    public static void openPanel(ConfigNode node, ChatApplet app) {
        open(node, app, false);
    }

    public static void openDialog(ConfigNode node, ChatApplet app) {
        open(node, app, true);
    }

    // A box is a dialog that cannot be left open behind the others.
    public static void openBox(ConfigNode node, ChatApplet app) {
        activate(open(node, app, true));
    }

    // Shows every open window again, in front.
    public static void show(ChatApplet app) {
        applet = app;
        for (int i = 0; i < windows.size(); i++)
            activate((MainWindow) windows.elementAt(i));
    }

    public static void activate(MainWindow window) {
        ChatApplet.showFrame(window);
    }

    public static void refresh(MainWindow window) {
        window.validate();
        window.panel.repaint();
    }

    public static void closeWindow(MainWindow window) {
        window.dispose();
    }

    public static void dismiss(String name) {
        // Runs backwards because dispose removes the window from the vector, and a forward loop
        // would skip the window after it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            MainWindow window = (MainWindow) windows.elementAt(i);
            if (window.name.equals(name))
                window.dispose();
        }
    }

    // A message box; the caller places and shows it.
    public static Frame createMessageBox(String text, ChatApplet app) {
        return new MainWindow(app, "", "", text, true);
    }

    public static void showMessage(String title, String text, ChatApplet app) {
        MainWindow window = new MainWindow(app, "", title, text, true);
        app.placeFrame(window, true);
    }

    // A message box from the server that closes itself after the given seconds (0: stays).
    public static void showMessage(String title, int seconds, String text) {
        // Needs the shared applet, which is set only by show or by an earlier window.
        final MainWindow window = new MainWindow(applet, "", title, text, true);
        applet.placeFrame(window, true);
        if (seconds > 0) {
            // The 1000L keeps the millisecond count in long arithmetic, so large second counts do
            // not overflow.
            applet.addCommand(new DelayedTask(seconds * 1000L, new Runnable() {
                public void run() {
                    window.dispose();
                }
            }));
        }
    }

    public void dispose() {
        // Off the list first, so dismiss and show no longer reach it.
        windows.removeElement(this);
        ChatApplet.clearContainer(this);
        super.dispose();
    }

    // The panel's links and buttons: the command follows the one-character kind.
    public void actionPerformed(ActionEvent event) {
        handleAction(event, true);
    }

    /**
     * Runs the event's command as a command of this window, or sends it to the server; with prefixed
     * set the command still starts with the kind StringTable 3361 of a panel action.
     */
    public void handleAction(ActionEvent event, boolean prefixed) {
        String command = event.getActionCommand();
        if (prefixed)
            command = command.substring(StringTable.get(3361).length());
        applet.handleWindowCommand(command, this);
    }

    // Adds a check box with the given label, found again under it.
    public void addItem(String label) {
        Checkbox item = new Checkbox(label);
        // A label that repeats one already stored replaces the earlier entry in the map.
        this.components.put(label, item);
        this.items.add(item);
        // Packed again so the window grows to fit the new check box.
        pack();
    }

    public BrowserPanel getPanel() {
        return this.panel;
    }

    public Component findComponent(String name) {
        return (Component) this.components.get(name);
    }

    public void refreshCheckbox(Checkbox item) {
        item.repaint();
        // Revalidating the item panel lays out a box whose label changed.
        this.items.validate();
    }
}
