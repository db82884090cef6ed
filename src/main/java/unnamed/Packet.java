/*
 * Exposes the single value a packet carries, through getValue.
 */
package unnamed;

public interface Packet {

    Object getValue();
}
