package unnamed;

/**
 * Something drawn or asked in the order of its depth (DecorationOrder).
 */
public interface Paintable {

    /**
     * Lower depths lie below; Integer.MIN_VALUE puts a decoration under all others.
     */
    int getDepth();
}
