/*
 * Sends user account requests to a remote server and reports each outcome to the caller's optional
 * callback. Register, login and figure lookup post a parameter map through cloudRequester, with a
 * numeric action telling the server what to do. The figure upload goes through NetworkRequester
 * instead, with the action in the URL query string. Every request's returned handle is passed to
 * addDisposable.
 */
package com.telnevia.data.remote.source

import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.BaseResponse
import com.snail.network.NetworkRequester
import com.snail.network.TaskInfo
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import com.snail.network.upload.UploadInfo
import com.snail.network.upload.UploadListener
import okhttp3.Response
import java.io.File

class UserDataSourceImpl : BaseRemoteDataSource(), UserDataSource {

    /**
     * Success needs a non-null body with code 200. Any other body, including a null one, ends as
     * onError(null), while a transport failure passes its Throwable on.
     */
    override fun register(mail: String, callback: OperateCallback?) {
        val params = HashMap<String, Any>()
        // App info is filled first, so action, mail and lang assigned afterwards overwrite any
        // same-named keys it put in the map.
        cloudRequester.fillAppInfoParams(params)
        params["action"] = 1001
        params["mail"] = mail
        params["lang"] = 1
        addDisposable(cloudRequester.post(params, JsonResponseConverter(BaseResponse::class.java), object : RequestCallback<BaseResponse?> {
            override fun onError(t: Throwable) {
                callback?.onError(t)
            }

            override fun onSuccess(response: Response, convertedBody: BaseResponse?) {
                if (convertedBody != null && convertedBody.code == 200) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(null)
                }
            }
        }))
    }

    override fun login(mail: String, callback: OperateCallback?) {
        val params = HashMap<String, Any>()
        cloudRequester.fillAppInfoParams(params)
        // login is sent with the same action as register
        params["action"] = 1001
        params["mail"] = mail
        params["lang"] = 1
        addDisposable(cloudRequester.post(params, JsonResponseConverter(BaseResponse::class.java), object : RequestCallback<BaseResponse?> {
            override fun onError(t: Throwable) {
                callback?.onError(t)
            }

            override fun onSuccess(response: Response, convertedBody: BaseResponse?) {
                if (convertedBody != null && convertedBody.code == 200) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(null)
                }
            }
        }))
    }

    /**
     * A transport error, a null body and a null message all end in onDataNotAvailable. The figure
     * is read from the response's message field.
     */
    override fun getUserFigure(mail: String, callback: LoadCallback<String>?) {
        // Unlike register and login, no app info parameters are added to this request.
        val params = mapOf("mail" to mail, "action" to 1008)
        addDisposable(cloudRequester.post(params, JsonResponseConverter(BaseResponse::class.java), object : RequestCallback<BaseResponse?> {
            override fun onError(t: Throwable) {
                callback?.onDataNotAvailable()
            }

            override fun onSuccess(response: Response, convertedBody: BaseResponse?) {
                convertedBody?.message?.let {
                    callback?.onLoaded(it)
                } ?: callback?.onDataNotAvailable()
            }
        }))
    }

    override fun uploadUserFigure(mail: String, file: File, callback: OperateCallback?) {
        val action = "?action=1007"
        // The action is appended as a query string, giving baseUrl followed by ?action=1007.
        val url = CloudRequester.baseUrl.plus(action)
        // The server's code arrives in the parsed body, before the task completes.
        var code = 0
        val info = UploadInfo(url,
                JsonResponseConverter(BaseResponse::class.java),
                mapOf("mailaddress" to mail),
                mapOf("file" to file))
        addDisposable(NetworkRequester.upload(info, object : UploadListener<BaseResponse> {
            override fun onStateChange(state: TaskInfo.State, t: Throwable?) {
                // ERROR and CANCEL both report failure with the throwable given to this listener.
                // This checks the info object's state, not the state argument, and states other
                // than these three are ignored.
                if (info.state == TaskInfo.State.ERROR || info.state == TaskInfo.State.CANCEL) {
                    callback?.onError(t)
                } else if (info.state == TaskInfo.State.COMPLETED) {
                    // Only a parsed code of 200 succeeds. For example, a body with code 500 ends
                    // as onError(null).
                    if (code == 200) callback?.onSuccess() else callback?.onError(null)
                }
            }

            override fun onProgress(name: String, progress: Long, max: Long) {

            }

            override fun onResponseBodyParse(response: Response, convertedBody: BaseResponse?) {
                // A null body sets code to 0, so the later COMPLETED state is reported as an
                // error.
                code = convertedBody?.code ?: 0
            }
        }))
    }
}
