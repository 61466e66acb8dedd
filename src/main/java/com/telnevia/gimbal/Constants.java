/*
 * Groups shared string constants into nested interfaces: broadcast action names prefixed with this
 * package, keys for values passed as extras, and keys for persisted settings.
 */
package com.telnevia.gimbal;

public interface Constants {

    /**
     * Each action string carries the package prefix, so it cannot collide with actions defined by
     * other apps.
     */
    interface EventActions {
        String NO_DEVICE_FOUND = "com.telnevia.gimbal.NO_DEVICE_FOUND";
        String ON_DEVICE_DISCOVERED = "com.telnevia.gimbal.ON_DEVICE_DISCOVERED";
        String ON_SCAN_START = "com.telnevia.gimbal.ON_SCAN_START";
        String CONNECTION_COMPLETED = "com.telnevia.gimbal.CONNECTION_COMPLETED";
        String SHOW_SCAN_PAGE = "com.telnevia.gimbal.SHOW_SCAN_PAGE";
        String CANCEL_CONNECT_CAMERA_WIFI = "com.telnevia.gimbal.CANCEL_CONNECT_CAMERA_WIFI";
        String HAS_NEW_FIRMWARE = "com.telnevia.gimbal.HAS_NEW_FIRMWARE";
        String START_SCAN = "com.telnevia.gimbal.START_SCAN";
        String RESTORE_DEFAULT_SETTINGS = "com.telnevia.gimbal.RESTORE_DEFAULT_SETTINGS";//恢复云台默认参数
    }

    /**
     * Short extra key names; a sender and its receiver must use the same constant for a value to
     * arrive.
     */
    interface ExtraKeys {
        String URL = "url";
        String VERSION_NAME = "version_name";
        String INFO = "info";
        String PROPERTY = "property";
        String PRODUCT = "product";
        String TYPE = "type";
        String UPDATE_MODE = "update_mode";
        String PATH = "path";
    }

    /**
     * Keys for the MMKV key-value store, each prefixed "gimbal_" to keep them apart from other
     * settings kept in the same store.
     */
    interface MMKVKeys {
        String AUTO_CONNECT_GIMBAL = "gimbal_auto_connect_gimbal";
        String LAST_SELECT_PRODUCT = "gimbal_last_select_product";
        String LAST_SELECT_CATEGORY = "gimbal_last_select_category";
    }
}
