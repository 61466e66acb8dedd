/*
 * Builds and sends requests to a cloud API, mainly to fetch file version information. Each request
 * method makes its own Configuration with a call timeout of 5 and passes it to NetworkRequester.
 * The target URL comes from the Server passed in, or else from the companion baseUrl, which picks
 * TEST or PRODUCTION. getFileVerInfo builds a parameter map and sends it through post, which
 * decodes the JSON reply into FileVerInfo. fillAppInfoParams only adds fields to a map the caller
 * supplies; no method here calls it.
 */
package com.telnevia.data.remote

import android.os.Build
import com.telnevia.basic.BaseApplication
import com.telnevia.basic.util.InternalFuncUtils
import com.telnevia.data.remote.entity.FileVerInfo
import com.snail.network.Configuration
import com.snail.network.NetworkRequester
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import com.snail.network.converter.ResponseConverter
import io.reactivex.disposables.Disposable
import java.util.HashMap

class CloudRequester {
    companion object {
        /**
         * This is a getter, so the environment check runs on every access and a change takes
         * effect on the next request.
         */
        val baseUrl: String
            get() = (if (InternalFuncUtils.isServerTestEnvironment()) Server.TEST else Server.PRODUCTION).baseUrl
        const val CODE_PROCESS_SUCCESS: Int = 200
        const val CODE_PROCESS_ERROR: Int = 1000
        const val CODE_PASSWORD_USERNAME_ERROR: Int = 1001 //  用户名或者密码错误
        const val CODE_SESSION_EXPIRED: Int = 1010 // 会话信息过期
        const val CODE_PRIVILIGE_NOT_SATISFY: Int = 1011 //    权限不满足操作需求
        const val CODE_MAIL_ADDRESS_NOT_EXIST: Int = 1012 //   邮件地址不存在
        const val CODE_MAIL_ADDRESS_ALREADY_EXIST: Int = 1013 //   邮件地址已存在
        const val CODE_MAIL_ADDRESS_AUTHCODE_INCORRECT: Int = 1014 // 邮箱地址验证错误
        const val CODE_REQUET_FORMAT_ERROR: Int = 1101 //   请求格式异常
        const val CODE_ICON_NOT_EXIST: Int = 1102 //    显示图不存在

        // 请求参数常量
        const val PARAMETER_ACTION: String = "action"
        const val PARAMETER_MODEL: String = "product"
        const val PARAMETER_L: String = "l"
        const val PARAMETER_T: String = "t"
        const val PARAMETER_APP: String = "app"
        const val PARAMETER_LANG: String = "lang"
        const val PARAMETER_OS: String = "os"
        const val PARAMETER_MAIL: String = "mail"
        const val PARAMETER_UUID: String = "uuid"

        // 文件类型
        const val FILE_TYPE_GIMBAL: String = "GIMBAL" //    云台
        const val FILE_TYPE_USB_HUB: String = "USBHUB" //   USB交换盒
        const val FILE_TYPE_APK: String = "APK" //  应用程序
        const val FILE_TYPE_LYB: String = "LYB"
        const val FILE_TYPE_AJB: String = "AJB"
        const val FILE_TYPE_AJBICON: String = "AJBICON"
        const val FILE_TYPE_PATCH: String = "PATCH" //  应用程序补丁

        /**
         * These are Int values, unlike the String file types above, which matches the Int st
         * parameter of getFileVerInfo.
         */
        const val FILE_TYPE_ST_SONY  = 0
        const val FILE_TYPE_ST_CANON = 1
        const val FILE_TYPE_ST_PANASONIC = 2
    }

    /**
     * The setting cloud.server.production / cloud.server.test (a system property) points a server
     * elsewhere, e.g. at a local one; the given URL is the default.
     */
    enum class Server private constructor(private val defaultUrl: String) {
        PRODUCTION("http://app.cloud-service.example/CM/api"),
        TEST("http://203.0.113.23:8080/CM/api");

        /**
         * This is read on each access rather than cached, so setting the system property later
         * still redirects the next request.
         */
        val baseUrl: String
            get() = System.getProperty("cloud.server." + name.lowercase(), defaultUrl)
    }

    /**
     * The first entry gets a '?' prefix and each later one an '&', so {action=3001, t=APK} gives
     * "?action=3001&t=APK". Order follows the map's iteration order, and an empty map gives "".
     * Values are appended as their string form, unchanged.
     */
    private fun generateGetParams(params: Map<String, Any>): String {
        val getParams = StringBuilder()
        val itr = params.entries
        for ((key, value) in itr) {
            if (getParams.isEmpty()) {
                getParams.append("?").append(key).append("=").append(value)
            } else {
                getParams.append("&").append(key).append("=").append(value)
            }
        }
        return getParams.toString()
    }

    /**
     * Parameters travel in the query string appended to the base URL. The result is the Disposable
     * returned by NetworkRequester.
     */
    @JvmOverloads
    operator fun <T> get(
        params: Map<String, Any>,
        converter: ResponseConverter<T>,
        callback: RequestCallback<T>?,
        server: Server? = null
    ): Disposable {
        val config = Configuration()
        config.setCallTimeout(5)
        return NetworkRequester.get(
            config,
            (server?.baseUrl ?: baseUrl) + generateGetParams(params),
            converter,
            callback
        )
    }

    /**
     * Unlike get, the base URL is used as is and the parameters are sent as a form body.
     */
    @JvmOverloads
    fun <T> post(
        params: Map<String, Any>,
        converter: ResponseConverter<T>,
        callback: RequestCallback<T>?,
        server: Server? = null
    ): Disposable {
        val config = Configuration()
        config.setCallTimeout(5)
        return NetworkRequester.postForm(
            config, server?.baseUrl ?: baseUrl, params, converter, callback
        )
    }

    /**
     * The os value has the form "Android <release>|<model>". The !! throws if getPhoneUniqueId
     * returns null. The app value is always 0.
     */
    fun fillAppInfoParams(params: HashMap<String, Any>) {
        //  os 操作系统 操作系统名称与操作系统版本，以|字符分割名称与版本
        params[PARAMETER_OS] = "Android " + Build.VERSION.RELEASE + "|" + Build.MODEL
        params[PARAMETER_UUID] = BaseApplication.instance.getPhoneUniqueId()!!
        params[PARAMETER_APP] = 0
    }

    // 根据产品和类型获取文件版本信息
    @JvmOverloads
    fun getFileVerInfo(
        product: String,
        type: String,
        st: Int,
        list: Boolean,
        callback: RequestCallback<FileVerInfo>?,
        server: Server? = null,
    ): Disposable {
        val params = HashMap<String, Any>()
        // The action code 3001 selects this operation on the server.
        params[PARAMETER_ACTION] = 3001
        params["p"] = product
        params[PARAMETER_T] = type
        // A negative st, such as -1, leaves the "st" key out entirely, so the server gets no such
        // parameter.
        if(st >= 0 ) params["st"] = st
        // list为true时l传0
        params[PARAMETER_L] = if (list) 0 else 1
        // The reply is parsed into FileVerInfo, whose result list holds one cell per file version.
        return post(params, JsonResponseConverter(FileVerInfo::class.java), callback, server)
    }
}
