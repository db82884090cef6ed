package unnamed;

import java.util.BitSet;

/**
 * A grid of cells, row by row, each set or not; an image still loading paints its set cells as
 * its preview.
 */
public class PixelGrid {

    private final int columns;
    private final int rows;
    private final BitSet cells;

    public PixelGrid(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        // The size is only a hint: BitSet grows, so set does not refuse an index past columns *
        // rows.
        cells = new BitSet(columns * rows);
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCellCount() {
        return columns * rows;
    }

    /**
     * Cells go row by row: column 2 of row 1 in a 10-wide grid is index 12.
     */
    public boolean isSet(int index) {
        return cells.get(index);
    }

    // for the loader that fills the grid
    public void set(int index, boolean value) {
        cells.set(index, value);
    }
}
