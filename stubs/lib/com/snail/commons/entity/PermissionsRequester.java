// Stand-in for the snail commons library's PermissionsRequester (not served by any registry): asks
// Android for the runtime permissions not yet granted and reports the refused ones.
package com.snail.commons.entity;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsRequester {
    private static final int REQUEST_CODE = 10;
    private final Activity activity;
    private final List<String> requested = new ArrayList<>();
    private OnRequestResultListener listener;

    public interface OnRequestResultListener {
        /**
         * @param refusedPermissions the permissions still not granted; empty when all are
         */
        void onRequestResult(List<String> refusedPermissions);
    }

    public PermissionsRequester(Activity activity) {
        this.activity = activity;
    }

    public void setOnRequestResultListener(OnRequestResultListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the permissions of the list that are not granted yet; with none left, reports at
     * once.
     */
    public void checkAndRequest(List<String> permissions) {
        requested.clear();
        requested.addAll(permissions);
        List<String> refused = getRefused();
        if (refused.isEmpty()) {
            report(refused);
        } else {
            ActivityCompat.requestPermissions(activity, refused.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Checks again after the user came back from a settings screen opened for this request. */
    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE) {
            report(getRefused());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        report(refused);
    }

    private List<String> getRefused() {
        List<String> refused = new ArrayList<>();
        for (String permission : requested) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused;
    }

    private void report(List<String> refused) {
        if (listener != null) listener.onRequestResult(refused);
    }
}
