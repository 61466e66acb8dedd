// Stand-in for the snail commons library's VersionUtils (not served by any registry).
package com.snail.commons.utils;

public class VersionUtils {

    /**
     * Compares dotted version names part by part as numbers ("1.0.10" is newer than "1.0.9"; a
     * missing part counts as 0; letters in a part are skipped).
     *
     * @return positive if version1 is newer, negative if older, 0 if equal
     */
    public static int compareVersion(String version1, String version2) {
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y ? 1 : -1;
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
