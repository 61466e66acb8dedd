/*
 * Wraps a native library to build a binary patch between two files and to apply a chain of
 * patches, checking each result by MD5. generatePatch writes the patch to a random file in the
 * cache directory, then verifies it by merging it back onto the old file and comparing the output
 * with the new file's MD5 before renaming the patch to patchPath. Both merge and that verification
 * go through doMerge, which applies patches in order. Work runs on a background thread, and
 * handleResult clears isRunning, deletes failed output and posts the callback to the main thread.
 */
package com.telnevia.jni.bsdiff

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.UUID
import kotlin.concurrent.thread

class DiffPatchUtil {
    private var isRunning = false
    /**
     * Bound to the main looper so every callback is delivered on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Loaded when the class initializes, before any external function can be called.
        init {
            System.loadLibrary("diff-patch")
        }
    }

    /**
     * 生成补丁差分包
     * @param oldPath  老版本apk路径
     * @param newPath  新版本apk路径
     * @param patchPath 生成的差分包存放路径，生成耗时
     */
    fun generatePatch(context: Context, oldPath: String, newPath: String, patchPath: String,
                      callback: ((Boolean) -> Unit)?) {
        // A call that finds isRunning set returns without doing any work or invoking its callback.
        if (isRunning) {
            synchronized(this) {
                if (isRunning) {
                    return
                }
            }
        }

        isRunning = true
        thread {
            var path: String? = null
            // Output goes to the external cache, else to a created Android/data/<package>/cache
            // folder, else to the external storage root.
            val cacheDir = context.externalCacheDir
            if (cacheDir != null && cacheDir.exists()) {
                path = cacheDir.absolutePath
            } else {
                val file = File(Environment.getExternalStorageDirectory(), "Android/data/${context.packageName}/cache")
                if (!file.exists()) {
                    file.mkdirs()
                }
                if (file.exists()) {
                    path = file.absolutePath
                } else {
                    path = Environment.getExternalStorageDirectory().absolutePath
                }
            }
            var resultPath = File(path, UUID.randomUUID().toString()).absolutePath
            // The native return code is ignored; success is judged by whether the output file
            // exists.
            generatePatch(oldPath, newPath, resultPath)
            val resultFile = File(resultPath)
            if (resultFile.exists()) {
                val newMd5 = getMD5Code(File(newPath)) ?: ""
                var testPath = File(path, UUID.randomUUID().toString()).absolutePath
                // Rebuilds the new file from the old file and this patch, then compares MD5s. This
                // lambda runs on the main thread, because doMerge reports through handleResult.
                doMerge(context, oldPath, testPath, listOf<DiffPatchUtil.Patch>(DiffPatchUtil.Patch(newMd5, resultPath))) { result ->
                    File(testPath).delete()
                    if (result) {
                        val patchFile = File(patchPath)
                        // If the rename fails, failure is reported and the temp file is deleted.
                        val renamed = resultFile.renameTo(patchFile)

                        if (renamed && patchFile.exists()) {
                            handleResult(true, resultFile, callback)
                        } else {
                            handleResult(false, resultFile, callback)
                        }

                    } else {
                        handleResult(false, resultFile, callback)
                    }
                }
            } else {
                handleResult(false, resultFile, callback)
            }

        }
    }


    /**
     * 合并补丁
     * @param oldPath   老版本文件路径
     * @param newPath   合并后文件路径
     * @param list 新版本校验和以及差分包存放路径的集合
     */
    fun merge(context: Context, oldPath: String, newPath: String, list: List<Patch>, callback: ((Boolean) -> Unit)?) {
        if (isRunning) {
            synchronized(this) {
                if (isRunning) {
                    return
                }
            }
        }

        isRunning = true
        Thread {
            doMerge(context, oldPath, newPath, list, callback)
        }.start()
    }

    private fun doMerge(context: Context, oldPath: String, newPath: String, list: List<Patch>, callback: ((Boolean) -> Unit)?) {
        var result2: File = File(newPath)
        val cacheDir = context.externalCacheDir
        var path: String
        if (cacheDir != null && cacheDir.exists()) {
            path = cacheDir.absolutePath
        } else {
            val file = File(Environment.getExternalStorageDirectory(), "Android/data/${context.packageName}/cache")
            if (!file.exists()) {
                file.mkdirs()
            }
            if (file.exists()) {
                path = file.absolutePath
            } else {
                path = Environment.getExternalStorageDirectory().absolutePath
            }
        }

        var oldResultPath = File(path, UUID.randomUUID().toString()).absolutePath

        var resultPath: String = oldResultPath
        var testPath: String = oldPath

        //遍历依序合并各个差分包
        for (patch in list) {
            // Each step merges the previous result with the next patch. For two patches, old plus
            // patch1 gives A, which is checked against its MD5; then A plus patch2 gives B, and A
            // is deleted. The original old file is never deleted.
            merge(testPath, resultPath, patch.path)
            val tmpResult = File(resultPath)
            //判断新版本数据是否一致
            if (patch.newApkMd5 != getMD5Code(tmpResult)) {
                handleResult(false, tmpResult, callback)
                return
            }

            //删除中间结果文件
            if (testPath != oldPath) {
                File(testPath).delete()
            }
            testPath = resultPath

            resultPath = File(path, UUID.randomUUID().toString()).absolutePath
        }


        // testPath still equals oldPath only when the list is empty, which is reported as failure
        // and deletes any file at newPath.
        if (testPath != oldPath) {
            val finalResult = File(testPath)
            // The rename result is unchecked; the MD5 of newPath decides, and on a mismatch the
            // intermediate file is deleted.
            finalResult.renameTo(result2)

            if (list[list.size - 1].newApkMd5 == getMD5Code(result2)) {
                handleResult(true, result2, callback)
            } else {
                handleResult(false, finalResult, callback)
            }
        } else {
            handleResult(false, result2, callback)
        }

    }

    private fun handleResult(result: Boolean, resultFile: File, callback: ((Boolean) -> Unit)?) {
        // Cleared before the callback is posted, so a new call may start while the callback is
        // still queued.
        isRunning = false

        if (!result) {
            resultFile.delete()
        }

        callback?.let {
            handler.post { callback(result) }
        }
    }

    private external fun merge(oldPath: String, newpath: String, patchPath: String): Int

    /**
     * 生成补丁差分包
     * @param oldPath 老版本apk路径
     * @param newpath 新版本apk路径
     * @param patchPath 生成的差分包存放路径，生成耗时
     */
    external fun generatePatch(oldPath: String, newpath: String, patchPath: String): Int


    /**
     * newApkMd5 is the expected lowercase hex MD5 of the file produced by applying the patch at
     * path.
     */
    class Patch(internal var newApkMd5: String, internal var path: String) {

    }

    /**
     * Hashes the file in 1 KiB chunks and returns 32 lowercase hex digits, or null on any
     * exception such as a missing file; null never equals a patch's checksum.
     */
    private fun getMD5Code(file: File): String? {
        try {
            FileInputStream(file).use {
                val instance = MessageDigest.getInstance("MD5")
                var buffer = ByteArray(1024)

                var count = it.read(buffer)
                while (count != -1) {
                    instance.update(buffer, 0, count)

                    count = it.read(buffer)
                }

                val resultMD5 = instance.digest()

                val stringBuilder = StringBuilder()
                for (aByte in resultMD5) {
                    val i = aByte.toInt() and 0xff

                    var hexString = Integer.toHexString(i)
                    // Pads single-digit bytes, e.g. 0x0a gives "a", which is written as "0a".
                    if (hexString.length == 1) {
                        stringBuilder.append("0")
                    }

                    stringBuilder.append(hexString)
                }

                return stringBuilder.toString()
            }
        } catch (e: Exception) {
            return null
        }
    }
}
