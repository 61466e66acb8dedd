/*
 * A response holding a nullable list of activity cells, each with a title, URL and thumbnail; the
 * cells sort in ascending order by iid.
 */
package com.telnevia.data.remote.entity

class ActivityItem : BaseResponse() {
    var result: MutableList<Cell>? = null

    class Cell : Comparable<Cell> {
        var iid: Int = 0
        var ilanguage: Int = 0
        var description: Any? = null
        var thumbnail: String? = null
        var title: String? = null
        var url: String? = null

        override fun compareTo(other: Cell): Int {
            return iid.compareTo(other.iid)
        }
    }
}
