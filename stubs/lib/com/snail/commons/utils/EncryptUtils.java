// Stand-in for the snail commons library's EncryptUtils (not served by any registry).
package com.snail.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class EncryptUtils {

    public static String getFileMD5Code(String path) {
        return getFileMD5Code(new File(path));
    }

    /** The MD5 of the file's bytes in lower-case hex, or null if it can't be read. */
    public static String getFileMD5Code(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
