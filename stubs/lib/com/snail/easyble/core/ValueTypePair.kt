// Stand-in for the easyble library's ValueTypePair (not served by any registry): an argument of an
// observer method and its declared parameter type.
package com.snail.easyble.core

class ValueTypePair(val value: Any?, val valueType: Class<*>)
