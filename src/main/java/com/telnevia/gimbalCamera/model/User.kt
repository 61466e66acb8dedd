/*
 * Keeps the signed-in user's profile as a JSON string in MMKV, written by save and read back by
 * getLoginedInUser. Beside it, it keeps a comma-separated list of recent login IDs. accountType is
 * not stored; it is re-derived from the suffix that generateAccount adds to account. getFigureFile
 * maps the avatar URL to a cache file and downloads the file when it is absent.
 */
package com.telnevia.gimbalCamera.model

import android.text.TextUtils
import com.telnevia.basic.util.getMMKV
import com.telnevia.gimbalCamera.MyApplication
import com.snail.commons.interfaces.Callback
import com.snail.commons.utils.FileUtils
import com.snail.network.NetworkRequester
import com.snail.network.TaskInfo
import com.snail.network.download.DownloadInfo
import com.snail.network.download.DownloadListener
import java.io.File
import org.json.JSONObject

class User {

    /**
     * Only getLoginedInUser assigns this, from the account suffix, so a freshly constructed User
     * keeps 0.
     */
    var accountType = 0
        private set

    var uniqueId = ""
    var account = ""

    var nickname = ""
    var gender = ""
    var birthday = 0L
    var location = ""
    var figureUrl = ""

    fun save() {
        try {
            val json = JSONObject()
            json.put("uniqueId", uniqueId)
            json.put("account", account)
            json.put("nickname", nickname)
            json.put("gender", gender)
            json.put("birthday", birthday)
            json.put("location", location)
            json.put("figureUrl", figureUrl)

            // This replaces any stored user, and logout removes this same key.
            getMMKV().encode("app_login_user", json.toString())

            addLoginMail(uniqueId)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The recent-login list is left in place on logout.
     */
    fun logout() {
        getMMKV().remove("app_login_user")
    }

    /**
     * Rebuilds the list with mail first, then up to four other distinct non-empty entries in their
     * old order, so it holds at most five. For example, stored "a,b,c,d,e,f" with mail "c" gives
     * "c,a,b,d,e".
     */
    private fun addLoginMail(mail: String) {
        val list = getLoginRecords()

        var str = mail
        var count = 1
        for (m in list) {
            if (m.isNotEmpty() && m != mail) {
                str = "${str},${m}"
                count += 1

                if (count == 5) {
                    break
                }
            }
        }

        getMMKV().encode("app_login_records", str)
    }

    private fun removeLoginMail(mail: String) {
        val list = getLoginRecords()

        var str = ""
        for (m in list) {
            if (m.isNotEmpty() && m != mail) {
                str = "${str},${m}"
            }
        }

        getMMKV().encode("app_login_records", str)
    }

    /**
     * Calls back with null for an empty URL or file name and with the cached file if it is
     * present. Otherwise it calls back after the download ends.
     */
    fun getFigureFile(refresh: Boolean, callback: Callback<File>?) {
        if (TextUtils.isEmpty(figureUrl)) {
            callback?.onCallback(null)
            return
        }

        val filename = FileUtils.getFileName(figureUrl)
        if (TextUtils.isEmpty(filename)) {
            callback?.onCallback(null)
            return
        }

        val file = File(MyApplication.instance.directoryManager.cacheDir, filename)
        // Deleting first makes the existence check below fail, so a fresh copy is fetched.
        if (refresh) {
            file.delete()
        }
        if (file.exists()) {
            callback?.onCallback(file)
            return
        }

        // Only a URL with a scheme before "://" is fetched. Backslashes are stripped from it, and
        // the body is written straight to the cache path.
        if (figureUrl.indexOf("://") > 0) {
            NetworkRequester.download(
                DownloadInfo(figureUrl.replace("\\", ""), file.absolutePath),
                object : DownloadListener<DownloadInfo> {
                    override fun onStateChange(info: DownloadInfo, t: Throwable?) {
                        // COMPLETED gives the file, ERROR or CANCEL gives null, and other states
                        // make no call.
                        if (info.state == TaskInfo.State.COMPLETED) {
                            callback?.onCallback(file)
                        } else if (info.state == TaskInfo.State.ERROR || info.state == TaskInfo.State.CANCEL) {
                            callback?.onCallback(null)
                        }
                    }

                    override fun onProgress(info: DownloadInfo) {
                    }
                })
        }
    }

    companion object {
        const val QQ = 1
        const val WEI_XIN = 2
        const val MAIL = 3

        /**
         * Appends a type suffix, so "123" with QQ gives "123&qq"; an unknown type returns uniqueId
         * unchanged.
         */
        fun generateAccount(uniqueId: String, accountType: Int): String {
            return when (accountType) {
                QQ -> "${uniqueId}&qq"
                WEI_XIN -> "${uniqueId}&wx"
                MAIL -> "${uniqueId}&mail"
                else -> uniqueId
            }
        }

        /**
         * Inverts generateAccount by suffix, and an account without a known suffix maps to 0.
         */
        fun getAccoutType(account: String): Int {
            return when {
                account.endsWith("&qq") -> QQ
                // "&mail" maps to MAIL, so MAIL round-trips through
                // generateAccount.
                account.endsWith("&wx") -> WEI_XIN
                account.endsWith("&mail") -> MAIL
                else -> 0
            }
        }

        fun getLoginedInUser(): User? {
            try {
                // A missing key decodes to "", which falls through to the null return. Stored JSON
                // that lacks any field makes getString or getLong throw, which is caught and also
                // returns null.
                val data = getMMKV().decodeString("app_login_user", "")
                if (data.isNotEmpty()) {
                    val user = User()
                    val json = JSONObject(data)
                    user.uniqueId = json.getString("uniqueId")
                    user.account = json.getString("account")
                    user.nickname = json.getString("nickname")
                    user.birthday = json.getLong("birthday")
                    user.gender = json.getString("gender")
                    user.location = json.getString("location")
                    user.figureUrl = json.getString("figureUrl")
                    user.accountType = getAccoutType(user.account)

                    return user
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Drops trailing empty pieces after splitting, so an empty store gives an empty array and
         * "a,b," gives ["a","b"].
         */
        fun getLoginRecords(): Array<String> {
            val data = getMMKV().decodeString("app_login_records", "")
            return data.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }
    }

}
