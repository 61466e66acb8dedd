/*
 * Common contract for upgraders, parameterized by the callback type they report to. Its members
 * fall into configuration (the two timeouts, logging and the callback), control (start, cancel,
 * release) and state queries (isCanceled, isReleased, isUpgrading). The companion holds shared
 * integer constants: two default timeouts, stage codes, failure codes and mode codes.
 */
package com.telnevia.ble.upgrade

import com.telnevia.ble.callback.UpgradeCallback

interface Upgrader<T: UpgradeCallback> {

    companion object {

        /**
         * 120 * 1000 gives 120 seconds in milliseconds.
         */
        const val DEFAULT_FINISHING_TIMEOUT_MILLIS = 120 * 1000

        /**
         * 5 * 1000 gives 5 seconds in milliseconds.
         */
        const val DEFAULT_REQUEST_TIMEOUT_MILLIS = 5 * 1000

        /**
         * Failure codes run from 1 to 17; this one is declared apart from the rest, which start at
         * 2 below.
         */
        const val FAIL_TYPE_UPGRADER_HAS_BEEN_RELEASED = 1

        /**
         * Stage codes span 0x00 to 0x11, with 0x0A not assigned here; they share values with
         * failure and mode codes, so a bare number does not say which set it belongs to.
         */
        const val STAGE_IDLE = 0x00

        const val STAGE_START = 0x01

        const val STAGE_SUCCESS = 0x02

        const val STAGE_CANCEL = 0x03

        const val STAGE_FINISHING = 0x04

        const val STAGE_SEND_META = 0x05

        const val STAGE_SEND_BLOCK = 0x06

        const val STAGE_PAGE_CHECKOUT = 0x07

        const val STAGE_SWITCH_MCU = 0x08

        const val STAGE_WAITING_SEND_DATA = 0x09

        const val STAGE_SEND_ALL_COMPLETE = 0x0B

        const val STAGE_SEND_DOWNLOAD_URL = 0x0C

        const val STAGE_PROGRESS_OR_ERROR = 0x0D

        const val STAGE_PREPARING = 0x0E

        const val STAGE_DOWNLOAD = 0x0F

        const val STAGE_VERIFY = 0x10

        const val STAGE_WAITING_CONNECT_WIFI = 0x11

        const val FAIL_TYPE_NO_RESPONSE = 2

        const val FAIL_TYPE_UNSUPPORT_UPGRADE = 3

        const val FAIL_TYPE_FIRMWARE_INVALID = 4

        const val FAIL_TYPE_NO_MORE_DATA = 5

        const val FAIL_TYPE_INCONSISTENT_TYPE_AND_FIRMWARE = 6

        const val FAIL_TYPE_CANNOT_CONNECT = 7

        const val FAIL_TYPE_UNKNOWN_ERROR = 8

        const val FAIL_TYPE_CANCELED = 9

        const val FAIL_TYPE_UPGRADE_COMPLETE_RESP_TIMEOUT = 10

        const val FAIL_TYPE_NO_ACTION = 11

        const val FAIL_TYPE_UNSUPPORT_WIFI_UPGRADE = 12

        const val FAIL_TYPE_UNABLE_TO_CONNECT_WIFI = 13

        const val FAIL_TYPE_SHA_VERIFY_ERROR = 14

        const val FAIL_TYPE_UPGRADE_FAIL = 15

        const val FAIL_TYPE_PERIPHERAL_NOT_CONNECTED = 16

        const val FAIL_TYPE_OPERATION_FAILED = 17

        /**
         * Mode codes run from 0 to 5.
         */
        const val MODE_OTA_ELLA = 0

        const val MODE_OTA_SPG2 = 1

        const val MODE_BLE_G6 = 2

        const val MODE_BLE_AK = 3

        const val MODE_WIFI_WG2X = 4

        const val MODE_WIFI_AK = 5

    }

    /**
     * Both timeouts are Int values in milliseconds.
     */
    var finishingTimeoutMillis: Int

    var requestTimeoutMillis: Int

    var printLog: Boolean

    fun start()

    fun cancel()

    fun release()

    fun isCanceled(): Boolean

    fun isReleased(): Boolean

    fun setUpgradeCallback(callback: T)

    fun isUpgrading(): Boolean

}
