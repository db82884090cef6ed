package unnamed;

// What scenes, effects and modules ask of the applet that hosts them (ChatApplet).
public interface AnimContext {

    public ImageHolder loadImage(String name);

    public void addCommand(ScheduledTask task);

    public ConfigNode getRootNode();

    /**
     * Hands a command node to the applet to send, as ActionRouter.route does.
     */
    public boolean isWaitingCommand(ConfigNode command);
}
