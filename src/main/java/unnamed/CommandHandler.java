/*
 * Command contract: read arguments from a tokenizer, execute with applet, window and id, and
 * reset.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Handler for a command
 *
 */
public interface CommandHandler {

	public void execute(ChatApplet applet, CommandFrame window, String id);
	public void parseArgs(StringTokenizer st);
	public void reset();
}
