package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The back button of a window whose session ended: asks the server to open the channel again, with
 * the join command the frame's detail button sends. A frame is given only when it will not be
 * reused (it still holds modules or messages), and is then disposed first. The last argument is
 * not used (its one caller passes null).
 */
public class ReplyAction implements ActionListener {

    private ChatApplet applet;
    private String channel;
    private CommandFrame frame;

    public ReplyAction(ChatApplet applet, String channel, CommandFrame frame, String command) {
        this.applet = applet;
        this.channel = channel;
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        // The frame is disposed before the join is sent. Without a frame, only the command goes
        // out.
        if (this.frame != null)
            this.frame.dispose();
        // The fixed join prefix is followed directly by the channel name and sent on that same
        // channel.
        this.applet.sendInput(this.channel, StringTable.get(12431) + this.channel);
    }
}
