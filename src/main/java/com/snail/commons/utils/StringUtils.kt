/*
 * Builds random UUID strings with the hyphens removed, leaving 32 hex characters.
 */
package com.snail.commons.utils

import java.util.UUID

object StringUtils {

    @JvmStatic
    fun randomUuid(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-","")
    }
}
