package com.telnevia.edit.utils;

import java.util.Locale;

/**
 * Index letters of names. A Latin letter is its own (upper case) letter; a Chinese character's
 * pinyin initial is found from the GB2312 code range of its first-level table; anything else
 * gives "#".
 */
public class ViPinyinUtils {
    private static final ViPinyinUtils INSTANCE = new ViPinyinUtils();
    /** First GB2312 codes of the initials (I, U and V start no pinyin), then the table's end. */
    private static final int[] BOUNDS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
            50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    /**
     * There are 23 initials and 24 bounds, so BOUNDS[i + 1] is always in range.
     */
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static ViPinyinUtils getInstance() {
        return INSTANCE;
    }

    /** The initial letter of every character of the name. */
    public String getAllFirstLetter(String name) {
        StringBuilder letters = new StringBuilder();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                letters.append(initial(name.charAt(i)));
            }
        }
        return letters.toString();
    }

    /** The first letter, A to Z, or "#". */
    public String getFirstLetter(String letters) {
        if (letters == null || letters.isEmpty()) {
            return "#";
        }
        char first = Character.toUpperCase(letters.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    private char initial(char c) {
        // ASCII letters become upper case. Digits and punctuation are kept as they are, so
        // getAllFirstLetter can hold non-letters.
        if (c < 0x80) {
            // Locale.US keeps the case mapping the same on every device locale.
            return Character.isLetter(c) ? String.valueOf(c).toUpperCase(Locale.US).charAt(0) : c;
        }
        try {
            byte[] gb = String.valueOf(c).getBytes("GB2312");
            // A character that does not encode to two bytes gives '#'.
            if (gb.length == 2) {
                // The bytes are read unsigned, high byte first.
                int code = ((gb[0] & 0xFF) << 8) | (gb[1] & 0xFF);
                // The ranges do not overlap, so the search direction does not change the result.
                // Codes below the first bound, or at or past the last one, give '#'.
                for (int i = INITIALS.length() - 1; i >= 0; i--) {
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        return INITIALS.charAt(i);
                    }
                }
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return '#';
    }
}
