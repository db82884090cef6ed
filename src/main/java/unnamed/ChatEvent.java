package unnamed;

// A room window opened: the window, the user's nick and the status text the server sent with it.
public class ChatEvent {

    public final CommandFrame window;
    public final String nick;
    public final String status;

    /**
     * The fields are final, so listeners see the event as it was when the window opened.
     */
    public ChatEvent(CommandFrame window, String nick, String status) {
        this.window = window;
        this.nick = nick;
        this.status = status;
    }
}
