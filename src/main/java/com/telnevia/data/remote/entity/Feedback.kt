/*
 * A response holding a nullable list of feedback cells with ids, status, operator and content; the
 * cells sort by operTime, oldest first.
 */
package com.telnevia.data.remote.entity

class Feedback : BaseResponse() {
    var result: MutableList<Cell>? = null

    class Cell : Comparable<Cell> {
        var fid: Int = 0
        var parentFid: Int = 0
        var status: Int = 0
        var type: Int = 0

        var isgood: Int = 0
        var operTime: Long = 0
        var toId: Int = 0

        var operUser: String? = null
        var content: String? = null
        /**
         * A null input becomes 0, so isgood always holds a number.
         */
        fun setIsgood(isgood: Int?) {
            this.isgood = isgood ?: 0
        }

        override fun compareTo(other: Cell): Int {
            return operTime.compareTo(other.operTime)
        }
    }
}
