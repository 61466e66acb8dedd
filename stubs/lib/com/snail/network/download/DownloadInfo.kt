package com.snail.network.download

import com.snail.network.TaskInfo

/**
 * Stand-in for the snail network library's download task (not served by the registry): where the
 * file comes from and goes, and how many of its bytes have arrived.
 */
open class DownloadInfo(url: String, val savePath: String) : TaskInfo(url) {
    /** -1 while the server has not told it. */
    var contentLength = -1L
        internal set
    var completionLength = 0L
        internal set
}
