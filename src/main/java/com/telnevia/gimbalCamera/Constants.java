/*
 * Groups string constants in nested interfaces: app variant names, keys for extras passed between
 * screens, and MMKV storage keys. The event action group has no members.
 */
package com.telnevia.gimbalCamera;

public interface Constants {

    interface AppType {
        String FULL = "full";//完整功能版
        String ENTERPRISE = "enterprise";//企业版
        String GOOGLE_PLAY = "googlePlay";//GooglePlay版
    }

    interface ExtraKeys {
        String MSG = "msg";
        String TYPE = "type";
        String URL = "url";
        String PATH = "path";
        String TITLE = "title";
        String POSITION = "position";
        String MODEL = "model";
        String SERIES = "series";
        String RESULT = "result";
    }

    interface EventActions {

    }

    /**
     * Keys under which values are kept in MMKV; renaming one leaves data already saved under the
     * old key unread.
     */
    interface MMKVKeys {
        String LOGIN_RECORDS = "app_login_records";
        String LAST_UPDATE_PROMPT_VERSION = "app_last_update_prompt_version";
        String LOGIN_USER = "app_login_user";
    }
}
