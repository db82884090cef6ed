package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The back button of a window whose session ended: asks the server to open the channel again. A
 * frame is given only when it will not be reused (it still holds modules or messages), and is then
 * disposed first.
 */
public class ReplyAction implements ActionListener {

    private ChatApplet applet;
    private String channel;
    private CommandFrame frame;
    private String command;

    public ReplyAction(ChatApplet applet, String channel, CommandFrame frame, String command) {
        this.applet = applet;
        this.channel = channel;
        this.frame = frame;
        this.command = command;
    }

    public void actionPerformed(ActionEvent event) {
        if (this.frame != null)
            this.frame.dispose();
        // Without a command of its own the join command for the channel is sent, as the frame's
        // detail button does.
        this.applet.sendInput(this.channel, this.command != null ? this.command
                : StringTable.get(12431) + this.channel);
    }
}
