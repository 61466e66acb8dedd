// Stand-in for the Meishe SDK (com.meicam.sdk), a video engine and renderer that is not served and is
// not rebuilt here: installs asset packages (effects, transitions, caption styles, stickers). A package is a file named <id>.<kind>, read from the file system or, for an "assets:/" path, from the app's assets. A package that names a licence file is refused: this stand-in takes no licence as valid.
package com.meicam.sdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_CAPTIONSTYLE = 2;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;

    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_AUTHORIZATION = 3;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_IO = 4;

    private final Context context;
    private final Map<String, Integer> installed = new HashMap<>();

    NvsAssetPackageManager(Context context) {
        this.context = context;
    }

    public int installAssetPackage(String assetPackageFilePath, String licensePath, int type, boolean synchronous, StringBuilder assetPackageId) {
        if (assetPackageFilePath == null) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        String name = assetPackageFilePath.substring(assetPackageFilePath.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        if (dot <= 0) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        String id = name.substring(0, dot);
        if (assetPackageId != null) {
            assetPackageId.setLength(0);
            assetPackageId.append(id);
        }
        if (installed.containsKey(id)) {
            return ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
        }
        if (!exists(assetPackageFilePath)) {
            return ASSET_PACKAGE_MANAGER_ERROR_IO;
        }
        if (licensePath != null && !licensePath.isEmpty()) {
            return ASSET_PACKAGE_MANAGER_ERROR_AUTHORIZATION;
        }
        installed.put(id, type);
        return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    public boolean isInstalled(String assetPackageId) {
        return assetPackageId != null && installed.containsKey(assetPackageId);
    }

    private boolean exists(String path) {
        if (path.startsWith("assets:/")) {
            try (InputStream in = context.getAssets().open(path.substring("assets:/".length()))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(path).isFile();
    }
}
