/*
 * Declares the feedback contract: submitting a feedback entry for a mail address and fetching that
 * address's feedback list, with results reported through optional callbacks.
 */
package com.telnevia.data.remote.source

import com.telnevia.data.DataSource
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.entity.Feedback

interface FeedbackDataSource : DataSource {
    fun submitFeedback(mail: String, content: String, type:String?, fid:Int, tid:Int, callback: OperateCallback?)

    fun getFeedback(mail: String, callback: LoadCallback<List<Feedback.Cell>>?)

}
