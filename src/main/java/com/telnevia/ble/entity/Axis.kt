/*
 * Lists the three axes, each carrying its numeric code from 0 to 2.
 */
package com.telnevia.ble.entity

/**
 * axis 0为航向，1为横滚，2为俯仰。
 */
enum class Axis(val value: Int) {
    COURSE(0x00),
    ROLL(0x01),
    PITCH(0x02);
}
