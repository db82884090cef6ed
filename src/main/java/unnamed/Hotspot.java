package unnamed;

import java.awt.Rectangle;

/**
 * A clickable area of a document: the link target it follows, the cells it starts from, the line
 * it lies on and the cursor shown over it.
 */
public class Hotspot extends Rectangle {

    // fires on the press when false, on the release when true
    public boolean flag;
    // shows the target as status text while hovered, and takes clicks outside the cells
    public boolean enabled = false;
    private String target = null;
    private final int start;
    private final int end;
    /**
     * -1 until setLine is called.
     */
    private int line = -1;
    private int cursor = -1;

    /**
     * Start and end are fixed here; only the link, line, cursor and the two flags change later.
     */
    public Hotspot(int x, int y, int width, int height, int start, int end, boolean flag) {
        super(x, y, width, height);
        this.start = start;
        this.end = end;
        this.flag = flag;
    }

    public String getTarget() {
        return target;
    }

    public void setLink(String target) {
        this.target = target;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * The line given to setLine, -1 when none was.
     */
    public int getRowId() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    // -1 when no cursor is set
    public int getCursor() {
        return cursor;
    }

    public void setCursorType(int cursor) {
        this.cursor = cursor;
    }

    public boolean isActive() {
        return enabled;
    }
}
