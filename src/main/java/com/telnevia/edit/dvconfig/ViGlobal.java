/*
 * Keeps three process-wide storage directories, each filled lazily from a ViUtility static getter
 * on the first call of its init method while the field is still null.
 */
package com.telnevia.edit.dvconfig;

import android.app.Activity;

import com.telnevia.edit.utils.ViUtility;

import java.io.File;

public class ViGlobal {
    private static final String TAG                             = ViGlobal.class.getSimpleName();
    public static File localDataPath = null;
    public static File dcimDataPath = null;
    public static File compileDataPath = null;
    public static void initFileDataPath(Activity activity) {
        // A null field means not yet set; if the getter returns null, the next call tries again,
        // otherwise later calls keep the first result.
        if (null == localDataPath) {
            ViUtility  utility = new ViUtility(activity);
            localDataPath = ViUtility.getLocalPermissions(activity);
        }
    }
    public static void initDcimDataPath(Activity activity) {
        if (null == dcimDataPath) {
            ViUtility  utility = new ViUtility(activity);
            dcimDataPath = ViUtility.getDCIMPermissions(activity);
        }
    }

    public static void initCompileDataPath(Activity activity) {
        if (null == compileDataPath) {
            ViUtility  utility = new ViUtility(activity);
            compileDataPath = ViUtility.getCompilePermissions(activity);
        }
    }
}
