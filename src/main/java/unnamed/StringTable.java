package unnamed;

/**
 * The program's hidden strings. Each key gives a stable token: its decimal digits written with the
 * circled digits, a negative key led by a minus sign. The strings themselves are not part of this source.
 */
public final class StringTable {

    private static final char[] DIGITS = {'\u24ea', '\u2460', '\u2461', '\u2462', '\u2463', '\u2464', '\u2465', '\u2466', '\u2467', '\u2468'};

    private StringTable() {
    }

    public static String get(int key) {
        // Key 305 gives circled 3, 0 and 5; key -4 gives a minus sign, then circled 4.
        String digits = Integer.toString(key);
        StringBuffer token = new StringBuffer(digits.length());
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            // '-' appears only first and only for a negative key; every other char is 0-9, so the
            // index stays in range.
            token.append(c == '-' ? '\u2212' : DIGITS[c - '0']);
        }
        // Interned, so tokens of the same key can be compared with ==.
        return token.toString().intern();
    }

    public static String lookup(int key) {
        return get(key);
    }

    public static String valueOf(String prefix, int key) {
        return prefix + get(key);
    }
}
