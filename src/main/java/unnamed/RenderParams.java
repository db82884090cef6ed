package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * What a Renderer is given to draw one piece of text; size comes back with the drawn size.
 */
public class RenderParams {
    public String text;
    public String font;
    public String prefix;
    public int left;
    public int x;
    public int y;
    public int width;
    public Rectangle clip;
    /**
     * A new 0 by 0 Dimension per instance; the renderer writes the drawn size into it.
     */
    public Dimension size = new Dimension();
}
