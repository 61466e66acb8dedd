/*
 * A response holding a nullable list of file version cells. The string setters turn null into "",
 * so these fields are never null once read. setIsActive turns an integer flag into a boolean.
 * Cells sort newest build first, and getText returns the version string as the display text under
 * IText.
 */
package com.telnevia.data.remote.entity

import com.snail.commons.interfaces.IText

class FileVerInfo : BaseResponse() {
    var result: MutableList<Cell>? = null

    class Cell : Comparable<Cell>, IText {
        var version: String = ""
            private set
        var isActive = false
        var build = 0
        var id: Int = 0
        var subid: Int = 0
        var fileSize: Long = 0

        var type: String = ""
            private set
        var productName: String = ""
            private set
        var localPath: String = ""
            private set
        var checkSum: String = ""
            private set
        var descEn: String = ""
            private set
        var descCh: String = ""
            private set
        var remark: Any? = null
        var thumbnail: String = ""
            private set

        fun setType(type: String?) {
            this.type = type ?: ""
        }

        fun setLocalPath(localPath: String?) {
            this.localPath = localPath ?: ""
        }

        /**
         * Only exactly 1 gives true; null, 0 or any other number gives false.
         */
        fun setIsActive(isActive: Int?) {
            this.isActive = isActive == 1
        }

        fun setProductName(productName: String?) {
            this.productName = productName ?: ""
        }

        // 按build降序排列
        override fun compareTo(other: Cell): Int {
            // For example, builds [5, 9, 7] sort to [9, 7, 5], so the first element is the highest
            // build.
            return other.build.compareTo(this.build)
        }

        fun setCheckSum(checkSum: String?) {
            this.checkSum = checkSum ?: ""
        }

        fun setDescEn(descEn: String?) {
            this.descEn = descEn ?: ""
        }

        fun setDescCh(descCh: String?) {
            this.descCh = descCh ?: ""
        }

        fun setThumbnail(thumbnail: String?) {
            this.thumbnail = thumbnail ?: ""
        }

        fun setVersion(version: String?) {
            this.version = version ?: ""
        }

        override fun getText(): String {
            return version
        }
    }
}
