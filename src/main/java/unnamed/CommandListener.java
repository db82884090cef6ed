package unnamed;

/**
 * Handles the server nodes of one type that carry a command: the values of the given keys, in
 * order and joined by S(2843), make one command line for the applet's command table, run in the
 * current window (where a line that names no window goes).
 */
public class CommandListener {

    private ChatApplet applet;
    private String[] keys;

    public CommandListener(ChatApplet applet, String[] keys) {
        this.applet = applet;
        this.keys = keys;
    }

    public boolean handle(ConfigNode node) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            String value = node.getString(keys[i]);
            // Keys the node lacks are skipped, so the separator goes only between the values that
            // are present.
            if (value != null) {
                if (line.length() > 0)
                    line.append(StringTable.get(2843));
                line.append(value);
            }
        }
        CommandFrame window = applet.getCurrentWindow();
        // No values means no command and false. With no current window, the command runs with no
        // output.
        return line.length() > 0 && ChatApplet.runCommand(applet, window, window, window == null ? null : window.getOutput(), line.toString(), false);
    }
}
