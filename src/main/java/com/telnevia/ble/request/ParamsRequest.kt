/*
 * Base request holding an id and a payload; subclasses declare whether it is a set.
 */
package com.telnevia.ble.request

abstract class ParamsRequest @JvmOverloads constructor(val reqRespId: Int, val value: Any = Any()) {

    abstract fun isSet(): Boolean

}
