/*
 * Declares one method, format, mapping str, next1, next2 and an int tag to a string.
 */
package unnamed;

public interface TextFormatter {
    String format(String str, String next1, String next2, int tag);
}
