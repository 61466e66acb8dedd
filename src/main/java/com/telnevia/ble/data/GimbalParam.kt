/*
 * Immutable pairing of a parameter id with its integer value.
 */
package com.telnevia.ble.data

data class GimbalParam(val paramId: Int, val value: Int)
