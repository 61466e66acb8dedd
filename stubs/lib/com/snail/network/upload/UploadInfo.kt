package com.snail.network.upload

import com.snail.network.TaskInfo
import com.snail.network.converter.ResponseConverter
import java.io.File

/**
 * Stand-in for the snail network library's upload task (not served by the registry): a multipart
 * form of text parts and file parts, and the converter of the server's answer.
 */
class UploadInfo<T>(
    url: String,
    val converter: ResponseConverter<T>,
    val paramParts: Map<String, String>,
    val fileParts: Map<String, File>
) : TaskInfo(url)
