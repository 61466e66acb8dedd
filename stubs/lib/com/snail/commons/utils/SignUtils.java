// Stand-in for the snail commons library's SignUtils (not served by any registry): the digest of
// the installed package's signing certificate.
package com.snail.commons.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignUtils {

    public static class SignInfo {
        private final String md5;

        SignInfo(String md5) {
            this.md5 = md5;
        }

        /** Lower-case hex MD5 of the certificate. */
        public String getMd5() {
            return md5;
        }
    }

    /** The signature of this app as installed, or null if it has none or can't be read. */
    @SuppressWarnings("deprecation")
    public static SignInfo getSignatureInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return null;
            Signature signature = info.signatures[0];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(signature.toByteArray())) {
                sb.append(String.format("%02x", b));
            }
            return new SignInfo(sb.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
