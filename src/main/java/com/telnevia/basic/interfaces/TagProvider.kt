package com.telnevia.basic.interfaces

/**
 * 提供日志标签，默认为类名
 */
interface TagProvider {
    fun logTag(): String = javaClass.simpleName
}
