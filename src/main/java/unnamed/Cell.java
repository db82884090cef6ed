package unnamed;

/**
 * An opacity level for the cells that follow its mark in a document; a check box entry sets it.
 * A negative alpha means no level is set yet.
 */
public class Cell {

    /**
     * It starts at -1, below any opacity, so a new mark sets no level.
     */
    public float alpha = -1.0F;
}
