/*
 * Declares user account operations keyed by mail address: registering, logging in, uploading a
 * figure file and loading the figure as a String, each reported through a nullable callback.
 */
package com.telnevia.data.remote.source

import com.telnevia.data.DataSource
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import java.io.File

interface UserDataSource : DataSource {
    fun register(mail: String, callback: OperateCallback?)
    fun login(mail: String, callback: OperateCallback?)
    fun uploadUserFigure(mail: String, file: File, callback: OperateCallback?)
    fun getUserFigure(mail: String, callback: LoadCallback<String>?)
}
