package com.telnevia.basic;

/**
 * @Description: 公共常用的全局常量字段
 */
public interface GeneralConstants {

    // 语言环境变量
    String MMKV_KEY_LOCALE_INFO = "locale_info";
}
