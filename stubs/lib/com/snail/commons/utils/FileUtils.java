// Stand-in for the snail commons library's FileUtils (not served by any registry): file name and
// size text helpers.
package com.snail.commons.utils;

import java.util.Locale;

public class FileUtils {

    /** The part of the path after its last '/'. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name without its last ".suffix". */
    public static String getFileNameWithoutSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The size in B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5 KB". */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", value);
        text = text.replaceAll("\\.?0+$", "");
        return text + " " + units[unit];
    }
}
