// Stand-in for the easyble library's RunOn (not served by any registry): the thread an observer
// method is called on.
package com.snail.easyble.annotation

enum class RunOn { MAIN, BACKGROUND, POSTING }
