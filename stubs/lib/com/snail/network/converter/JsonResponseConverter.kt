package com.snail.network.converter

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import okhttp3.ResponseBody

/**
 * Stand-in for the snail network library's JSON converter (not served by the registry): Gson reads
 * the body into the given class. The server sends flags as 0/1 (see FileVerInfo.Cell.setIsActive),
 * so numbers are read as booleans too.
 */
class JsonResponseConverter<T>(private val cls: Class<T>) : ResponseConverter<T> {
    override fun convert(body: ResponseBody): T? = gson.fromJson(body.charStream(), cls)

    companion object {
        private val flag = JsonDeserializer { json, _, _ ->
            val value = json.asJsonPrimitive
            if (value.isNumber) value.asInt != 0 else value.asBoolean
        }
        private val gson = GsonBuilder()
            .registerTypeAdapter(Boolean::class.javaPrimitiveType, flag)
            .registerTypeAdapter(Boolean::class.javaObjectType, flag)
            .create()
    }
}
