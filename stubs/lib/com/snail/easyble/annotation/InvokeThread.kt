// Stand-in for the easyble library's InvokeThread (not served by any registry): marks the thread
// an observer method wants; EventObservable reads it.
package com.snail.easyble.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class InvokeThread(val value: RunOn)
