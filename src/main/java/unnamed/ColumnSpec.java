package unnamed;

import java.util.Hashtable;

/**
 * Size limits of a column section: the height is kept between minimum and maximum, in steps of
 * step above the minimum. Read from the same min, max and step words a row spec uses.
 */
public class ColumnSpec {

    public int minimum = 0;
    /**
     * A large maximum stands for no upper limit.
     */
    public int maximum = 10000000;
    public int step = 0;

    public ColumnSpec(Hashtable attributes) {
        minimum = intValue(attributes.get(StringTable.get(-29058)), minimum);
        maximum = intValue(attributes.get(StringTable.get(-29047)), maximum);
        step = intValue(attributes.get(StringTable.get(3641)), step);
    }

    // values arrive as Integer, or as text when they did not parse
    private static int intValue(Object value, int defaultValue) {
        // An Integer is used as it is. Any other value is parsed from its trimmed text, and the
        // default is kept when that fails.
        if (value instanceof Integer)
            return ((Integer) value).intValue();
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }
}
