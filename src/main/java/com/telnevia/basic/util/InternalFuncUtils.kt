/*
 * Keeps three boolean flags in the default MMKV store: a switch for internal functions, a
 * test-server flag and a flag for the firmware-upgrade log. Each getter reads its flag straight
 * from the store, with no caching.
 */
package com.telnevia.basic.util

object InternalFuncUtils {
    private const val ENABLE_INTERNAL_FUNCTIONS = "enable_internal_functions"
    private const val SERVER_IS_TEST_ENVIRONMENT = "server_test_environment"
    private const val ENABLE_FIRMWARE_UPGRADE_LOG = "enable_firmware_upgrade_log"
    fun setInternalFuncEnabled(enable:Boolean) {
        getMMKV().encode(ENABLE_INTERNAL_FUNCTIONS, enable)
        // Turning the switch off also clears both dependent flags, but turning it on leaves them
        // as they were.
        if (!enable) {
            setServerEnvironment(false)
            setFirmwareUpgradeLogEnabled(false)
        }
    }

    fun isInternalFuncEnabled():Boolean {
        return getMMKV().decodeBool(ENABLE_INTERNAL_FUNCTIONS)
    }

    fun setServerEnvironment(test:Boolean) {
        getMMKV().encode(SERVER_IS_TEST_ENVIRONMENT, test)
    }

    fun setFirmwareUpgradeLogEnabled(enable:Boolean) {
        getMMKV().encode(ENABLE_FIRMWARE_UPGRADE_LOG, enable)
    }

    fun isFirmwareUpgradeLogEnabled():Boolean {
        return getMMKV().decodeBool(ENABLE_FIRMWARE_UPGRADE_LOG)
    }

    fun isServerTestEnvironment():Boolean {
        return getMMKV().decodeBool(SERVER_IS_TEST_ENVIRONMENT)
    }
}
