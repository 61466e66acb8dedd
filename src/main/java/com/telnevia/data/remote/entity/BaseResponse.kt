package com.telnevia.data.remote.entity

/**
 * The envelope of every cloud answer: code (CloudRequester.CODE_*) and message.
 */
open class BaseResponse {
    /**
     * Stays 0 until parsing fills it; message may stay null.
     */
    var code: Int = 0
    var message: String? = null
}
