/*
 * Runs the cloud calls of UserDataSource, FeedbackDataSource and CloudRequester against a
 * CloudServer started before each test. Callback-style calls go through call, which hands a Result
 * to the request and then waits on it with await. Raw CloudRequester posts go through post with an
 * Answer. await pumps the main looper until the answer arrives and fails the test after ten
 * seconds. The last test repoints the system property cloud.server.production at a non-API page
 * and then at a closed port, restoring it in a finally block.
 */
package com.telnevia.data

import android.os.Looper
import com.snail.commons.utils.EncryptUtils
import com.snail.network.NetworkRequester
import com.snail.network.TaskInfo
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import com.snail.network.download.DownloadInfo
import com.snail.network.download.DownloadListener
import com.telnevia.basic.BaseApplication
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.data.remote.entity.Feedback
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.data.remote.source.FeedbackDataSource
import com.telnevia.data.remote.source.UserDataSource
import host.server.CloudServer
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket
import java.net.URL

/** The cloud jobs through the data sources and CloudRequester, as the presenters call them, against the local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class CloudDataSourcesTest {
    private lateinit var server: CloudServer
    private val users = DataSourceFactory.getDataSource(UserDataSource::class.java)
    private val feedback = DataSourceFactory.getDataSource(FeedbackDataSource::class.java)
    private val cloud = CloudRequester()

    @Before
    fun start() {
        // A new server for each test, so accounts registered in one test are absent in the next.
        server = CloudServer.start()
    }

    /** Outcome of one call: "ok", "error", "none", or the loaded value. */
    private class Result : OperateCallback, LoadCallback<Any> {
        var outcome: Any? = null
        var error: Throwable? = null
        override fun onSuccess() { outcome = "ok" }
        /**
         * t is stored as given and may be null. failuresReachErrorCallbacks expects null for a
         * server error code and non-null when no server answers.
         */
        override fun onError(t: Throwable?) { error = t; outcome = "error" }
        override fun onLoaded(data: Any) { outcome = data }
        override fun onDataNotAvailable() { outcome = "none" }
    }

    /**
     * Captures a raw request's converted body or its error; post's wait ends on either, but
     * versionListAndDownload waits only for a body.
     */
    private class Answer<T> : RequestCallback<T> {
        var body: T? = null
        var error: Throwable? = null
        override fun onSuccess(response: Response, convertedBody: T?) { body = convertedBody }
        override fun onError(t: Throwable) { error = t }
    }

    /** Runs the main looper, where the answers arrive, until done. */
    private fun await(done: () -> Boolean) {
        // Ten seconds at most; the assertion after the loop turns a missing answer into a test
        // failure.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs everything already posted without moving the clock; the sleep gives the
            // network threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no answer in time", done())
    }

    /**
     * Fires the request with a fresh Result, then waits until any callback has set an outcome.
     */
    private fun call(request: (Result) -> Unit): Result = Result().also { r -> request(r); await { r.outcome != null } }

    private fun <T> post(params: Map<String, Any>, cls: Class<T>): Answer<T> {
        // Posts through CloudRequester with a JSON converter for cls and waits for a body or an
        // error.
        return Answer<T>().also { a -> cloud.post(params, JsonResponseConverter(cls), a); await { a.body != null || a.error != null } }
    }

    @Suppress("UNCHECKED_CAST")
    private fun feedbackOf(mail: String) = call { feedback.getFeedback(mail, it as LoadCallback<List<Feedback.Cell>>) }.outcome

    @Test
    fun registerThenLogIn() {
        // Register first, since login and feedback are accepted only for an account the server
        // knows.
        assertEquals("ok", call { users.register("reg@example.com", it) }.outcome)
        assertEquals("ok", call { users.login("reg@example.com", it) }.outcome)
        // the account now exists: the server takes its feedback
        assertEquals("ok", call { feedback.submitFeedback("reg@example.com", "hello", "G6 Plus", -1, 0, it) }.outcome)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun avatarUploadThenUrl() {
        call { users.register("face@example.com", it) }
        // 20000 bytes cycling through 0..250, so a truncated or reordered upload would fail the
        // byte comparison.
        val image = File.createTempFile("avatar", ".jpg").apply { writeBytes(ByteArray(20000) { (it % 251).toByte() }) }
        assertEquals("ok", call { users.uploadUserFigure("face@example.com", image, it) }.outcome)
        val url = call { users.getUserFigure("face@example.com", it as LoadCallback<String>) }.outcome as String
        // The returned URL must serve back the exact uploaded bytes.
        assertTrue(URL(url).readBytes().contentEquals(image.readBytes()))
        // nobody else has that picture
        call { users.register("plain@example.com", it) }
        // An account without a picture reaches onDataNotAvailable, not onError.
        assertEquals("none", call { users.getUserFigure("plain@example.com", it as LoadCallback<String>) }.outcome)
    }

    @Test
    fun feedbackSubmitThenThread() {
        call { users.register("fb@example.com", it) }
        assertEquals("ok", call { feedback.submitFeedback("fb@example.com", "motor hums", "G6", -1, 0, it) }.outcome)
        @Suppress("UNCHECKED_CAST")
        val top = (feedbackOf("fb@example.com") as List<Feedback.Cell>).single()
        assertEquals(-1, top.parentFid)
        assertEquals("motor hums", top.content)
        // Passing top.fid as the parent makes this a reply in the same thread.
        assertEquals("ok", call { feedback.submitFeedback("fb@example.com", "still hums", "G6", top.fid, 0, it) }.outcome)
        @Suppress("UNCHECKED_CAST")
        val thread = feedbackOf("fb@example.com") as List<Feedback.Cell>
        // The thread lists the top entry first (parent -1), then the reply pointing at it.
        assertEquals(listOf(-1, top.fid), thread.map { it.parentFid })
        assertEquals("still hums", thread[1].content)
    }

    @Test
    fun activityAndTutorialLists() {
        // The expected titles and types are those CloudServer serves for these requests.
        val activities = post(mapOf("action" to 6001, "l" to 1), ActivityItem::class.java).body!!.result!!
        assertEquals(listOf("Spring time-lapse contest", "Summer vlog week"), activities.map { it.title })
        val skills = post(mapOf("action" to 7001, "t" to 4, "l" to 1), SkillTutorial::class.java).body!!.result!!
        assertEquals(listOf(4, 4), skills.map { it.itype })
        val tutorials = post(mapOf("action" to 7001, "t" to 3, "l" to 0, "p" to "VIMBLE2"), SkillTutorial::class.java).body!!.result!!
        assertEquals(listOf("Vimble 2 入门"), tutorials.map { it.title })
    }

    @Test
    fun versionListAndDownload() {
        // With false only the released version comes back: one active 1.24 cell.
        val released = Answer<FileVerInfo>().also { a -> cloud.getFileVerInfo("VIMBLE2", "GIMBAL", -1, false, a); await { a.body != null } }
        val cell = released.body!!.result!!.single()
        assertEquals("1.24", cell.version)
        assertTrue(cell.isActive)
        val all = Answer<FileVerInfo>().also { a -> cloud.getFileVerInfo("VIMBLE2", "GIMBAL", -1, true, a); await { a.body != null } }
        // With true both come back; after sorted() the newer 1.25 comes first.
        assertEquals(listOf("1.25", "1.24"), all.body!!.result!!.sorted().map { it.version })

        // The download lands under the app cache as productName.type.
        val file = File(BaseApplication.instance.cacheDir, "${cell.productName}.${cell.type}")
        var state: TaskInfo.State? = null
        NetworkRequester.download(DownloadInfo(cell.localPath, file.path), object : DownloadListener<DownloadInfo> {
            // The latest state is kept on every change; the wait below ends on COMPLETED or ERROR.
            override fun onStateChange(info: DownloadInfo, t: Throwable?) { state = info.state }
            override fun onProgress(info: DownloadInfo) {}
        })
        await { state == TaskInfo.State.COMPLETED || state == TaskInfo.State.ERROR }
        assertEquals(TaskInfo.State.COMPLETED, state)
        // The MD5 of the downloaded file must equal the checksum the version list gave.
        assertEquals(cell.checkSum, EncryptUtils.getFileMD5Code(file))
    }

    @Test
    fun failuresReachErrorCallbacks() {
        // a server error code: feedback of an account the server does not know
        val refused = call { feedback.submitFeedback("nobody@example.com", "hi", null, -1, 0, it) }
        assertEquals("error", refused.outcome)
        // A refusal by the server reaches onError with no throwable.
        assertNull(refused.error)
        // the server refuses an empty address, and a picture of an account it does not know
        assertEquals("error", call { users.register("", it) }.outcome)
        assertEquals("error", call { users.login("", it) }.outcome)
        val image = File.createTempFile("avatar", ".jpg").apply { writeBytes(ByteArray(100)) }
        assertEquals("error", call { users.uploadUserFigure("nobody@example.com", image, it) }.outcome)

        // The current value is kept so the finally block can put it back.
        val setting = "cloud.server.production"
        val url = System.getProperty(setting)
        try {
            // a malformed body: the client pointed at a page that is not the API
            System.setProperty(setting, server.baseUrl + "/files/page.html")
            assertNotNull(post(mapOf("action" to 6001, "l" to 1), ActivityItem::class.java).error)
            // The same malformed body on a feedback load ends in onDataNotAvailable rather than
            // onError.
            assertEquals("none", feedbackOf("fb@example.com"))

            // no server at all
            System.setProperty(setting, "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/CM/api")
            val offline = call { users.login("reg@example.com", it) }
            assertEquals("error", offline.outcome)
            // A connection failure does carry a throwable.
            assertNotNull(offline.error)
        } finally {
            System.setProperty(setting, url)
        }
    }
}
