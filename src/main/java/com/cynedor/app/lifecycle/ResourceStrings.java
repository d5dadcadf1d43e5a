/*
 * Holds a small table of label strings built once when the class loads. The table is produced by
 * `build`, which walks a packed char sequence, XORs each entry with a position-based key and
 * interns the results. The entries are returned in a rearranged order.
 */
package com.cynedor.app.lifecycle;

public class ResourceStrings {
    /**
     * Filled during class initialisation, so every reader sees the finished three-slot array.
     */
    public static final String[] labels = build("", 6);

    // The first entry is keyBase chars long; every later entry is preceded by a char holding its length.
    private static String[] build(String encoded, int keyBase) {
        String[] parts = new String[3];
        int count = 0;
        int start = -1;
        int length = encoded.length();
        // `step` is the size of the next entry. It starts at `keyBase` and is later read from the
        // length char that precedes each entry.
        int step = keyBase;
        while (true) {
            // Moves `start` past the length char; on the first pass this turns the initial -1 into
            // 0.
            start++;
            char[] chars = encoded.substring(start, start + step).toCharArray();
            int i = 0;
            int n = chars.length;
            do {
                int mask;
                // The key cycles every seven chars, so position 8 uses 8 % 7 = 1 and gets `'Z'`.
                switch (i % 7) {
                    case 0:
                        mask = 'd';
                        break;
                    case 1:
                        mask = 'Z';
                        break;
                    case 2:
                        mask = '~';
                        break;
                    case 3:
                        mask = 'A';
                        break;
                    case 4:
                        mask = '>';
                        break;
                    case 5:
                        mask = '\u0014';
                        break;
                    default:
                        mask = '!';
                        break;
                }
                // Each char is XORed with 106 combined with the positional mask, so applying the
                // same step twice restores the input.
                chars[i] = (char) (chars[i] ^ (106 ^ mask));
                i++;
            } while (i < n);
            String label = new String(chars).intern();
            parts[count++] = label;
            if ((start += step) >= length) {
                // The first two decoded entries swap places, so callers index slot 0 as the second
                // entry read.
                return new String[] { parts[1], parts[0], parts[2] };
            }
            // `start` now points at the length char of the next entry, which becomes its size.
            step = encoded.charAt(start);
        }
    }
}
