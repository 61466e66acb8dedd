/*
 * A response holding a nullable list of tutorial cells with ids, type, language, title, URL and
 * thumbnail; unlike the others, these cells define no ordering.
 */
package com.telnevia.data.remote.entity

class SkillTutorial : BaseResponse() {
    var result: MutableList<Cell>? = null

    class Cell {
        var iid: Int = 0
        var ilanguage: Int = 0
        var pid: Int = 0
        var itype: Int = 0
        var description: Any? = null
        var thumbnail: String? = null
        var title: String? = null
        var url: String? = null
    }
}
