package unnamed;

/**
 * Marks a surface that lays its content out again when its size changes.
 */
public interface Resizable {
}
