// Stand-in for the snail commons library's ApkInstallHelper (not served by any registry): hands an
// APK to the system installer, first asking for the "install unknown apps" grant where needed.
package com.snail.commons.entity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.snail.commons.utils.FileUtilsKt;

import java.io.File;

public class ApkInstallHelper {
    private static final int REQUEST_CODE = 11;
    private final Activity activity;
    private File apkFile;

    public ApkInstallHelper(Activity activity) {
        this.activity = activity;
    }

    public void install(File apkFile) {
        this.apkFile = apkFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            startInstaller();
        }
    }

    /** Installs the pending APK once the user granted the install permission in settings. */
    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE && apkFile != null && activity.getPackageManager().canRequestPackageInstalls()) {
            startInstaller();
        }
    }

    private void startInstaller() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtilsKt.toUri(apkFile, activity), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
