/*
 * Submits and fetches feedback by building a parameter map keyed by an action code, posting it
 * through the inherited cloudRequester, and turning the JSON body into callback calls. The handle
 * returned by each post is passed to addDisposable. A null callback is allowed in both methods
 * because every call on it is a safe call.
 */
package com.telnevia.data.remote.source

import com.telnevia.basic.util.Utils
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.entity.BaseResponse
import com.telnevia.data.remote.entity.Feedback
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import okhttp3.Response
import java.util.Locale

class FeedbackDataSourceImpl() : BaseRemoteDataSource(),FeedbackDataSource {

    override fun submitFeedback(mail: String, content: String, type:String?, fid:Int, tid:Int, callback: OperateCallback?) {
        val params = HashMap<String, Any>()
        params["action"] = 4001
        params["mail"] = mail
        params["content"] = content
        // Upper-casing with an English locale keeps the value independent of the device locale, so
        // "bug" becomes "BUG"; a null type is sent as ALL.
        params["type"] = type?.uppercase(Locale.ENGLISH) ?: "ALL"
        params["fid"] = fid
        params["tid"] = tid
        // 0 for simplified Chinese, 1 otherwise
        params["lang"] = if (!Utils.isSimpleChinese()) {
            1
        } else {
            0
        }
        params["app"] = 0
        addDisposable(
                cloudRequester.post(params, JsonResponseConverter(BaseResponse::class.java), object : RequestCallback<BaseResponse> {
                    override fun onError(t: Throwable) {
                        callback?.onError(t)
                    }

                    override fun onSuccess(response: Response, convertedBody: BaseResponse?) {
                        // Success needs a non-null body whose code is 200; a null body or any
                        // other code calls onError with null, so callers must accept a null error.
                        if(convertedBody != null && convertedBody.code == 200){
                            callback?.onSuccess()
                        }else{
                            callback?.onError(null)
                        }
                    }
                })
        )
    }

    override fun getFeedback(mail: String, callback: LoadCallback<List<Feedback.Cell>>?) {
        val params = HashMap<String, Any>()
        params["action"] = 4002
        params["mail"] = mail
        addDisposable(cloudRequester.post(
                params, JsonResponseConverter(Feedback::class.java), object : RequestCallback<Feedback?> {
            // Any failure is reported only as onDataNotAvailable, and the throwable is dropped.
            override fun onError(t: Throwable) {
                callback?.onDataNotAvailable()
            }

            override fun onSuccess(response: Response, convertedBody: Feedback?) {
                // A null body, a null result and an empty list all end in onDataNotAvailable; only
                // a non-empty list reaches onLoaded.
                convertedBody?.result?.let {
                    if(it.isNotEmpty()){
                        callback?.onLoaded(it)
                    }else{
                        callback?.onDataNotAvailable()
                    }
                }?:callback?.onDataNotAvailable()
            }
        }))
    }
}
