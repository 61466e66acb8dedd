package host.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Stand-in for the cloud server (a host the app talks to, not rebuilt): an HTTP server on a free
 * loopback port that does the work of each action the app posts to its API (the envelope
 * `{code, message, result}` that BaseResponse and its subclasses read), keeps accounts, avatars,
 * feedback threads and camera reports while it runs, and serves activities, tutorials, file versions
 * and the files they list (splash images, firmware, app package, manual PDF) from data/ beside it.
 * "{base}" in those files stands for the server's own address. It also stands in for the app
 * store's listing page (/store/), which shows the newest app version it lists. start() points the
 * app's settings (CloudRequester.Server, the manuals URL in ProductListAdapter, the store page in
 * AppVersionChecker) at it.
 */
class CloudServer private constructor() {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl = "http://127.0.0.1:${http.address.port}"

    private class Account(var avatar: ByteArray? = null, var avatarVersion: Int = 0)

    private val accounts = HashMap<String, Account>()
    private val feedback = ArrayList<Pair<String, JsonObject>>()
    private val cameraReports = ArrayList<Map<String, String>>()

    /** Files of versions.json that are not released yet: the server lists none of them (set by a test). */
    val withheld = HashSet<String>()

    init {
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "cloud-server").apply { isDaemon = true } }
        http.createContext("/CM/api") { api(it) }
        http.createContext("/files/") { send(it, data(it.requestURI.path.substringAfterLast('/')), "application/octet-stream") }
        http.createContext("/avatars/") { ex ->
            val name = ex.requestURI.path.substringAfterLast('/')
            val avatar = synchronized(this) {
                accounts.entries.firstOrNull { avatarName(it.key, it.value) == name }?.value?.avatar
            }
            send(ex, avatar, "image/jpeg")
        }
        // /manuals/{cn|com}/index.php?g=Portal&m=Instructions&a=getData&name=NAME: data/NAME.pdf
        http.createContext("/store/") { ex ->
            val newest = synchronized(this) { versions(mapOf("p" to "FEIYUONANDROID", "t" to "APK"), "st") }
                .filter { it["isActive"].asInt == 1 }.maxByOrNull { it["build"].asInt }?.get("version")?.asString
            send(ex, "<html><body><div><span>Current Version</span><span>$newest</span></div></body></html>".toByteArray(), "text/html")
        }
        http.createContext("/manuals/") { send(it, data(query(it.requestURI.rawQuery)["name"] + ".pdf"), "application/pdf") }
    }

    private fun api(ex: HttpExchange) {
        val params = HashMap(query(ex.requestURI.rawQuery))
        val files = HashMap<String, ByteArray>()
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        } else {
            params.putAll(query(String(body, Charsets.UTF_8)))
        }
        val answer = synchronized(this) { act(params, files) }
        send(ex, answer.toString().replace("{base}", baseUrl).toByteArray(), "application/json")
    }

    private fun act(p: Map<String, String>, files: Map<String, ByteArray>): JsonObject {
        val mail = p["mail"] ?: p["mailaddress"]
        val account = mail?.let { accounts[it] }
        return when (p["action"]) {
            // register and login: the account is made on first sight
            "1001" -> if (mail.isNullOrEmpty()) answer(1101, null) else {
                accounts.getOrPut(mail) { Account() }
                answer(200, "OK")
            }
            "1006" -> {
                cameraReports.add(p)
                answer(200, "OK")
            }
            "1007" -> when {
                account == null -> answer(1012, null)
                files["file"] == null -> answer(1101, null)
                else -> {
                    account.avatar = files["file"]
                    account.avatarVersion++
                    answer(200, "OK")
                }
            }
            "1008" -> when {
                account == null -> answer(1012, null)
                account.avatar == null -> answer(1102, null)
                else -> answer(200, "$baseUrl/avatars/${avatarName(mail, account)}")
            }
            // splash image: product p, type t, size s ("0x1" portrait, "1x0" landscape)
            "1009" -> list(versions(p, "s"))
            // file versions: product p, type t, camera st; l=1 lists the active ones only
            "3001" -> list(versions(p, "st").filter { p["l"] == "0" || it["isActive"].asInt == 1 })
            "4001" -> submitFeedback(mail, account, p)
            "4002" -> if (account == null) answer(1012, null)
                else list(feedback.filter { it.first == mail }.map { it.second })
            "6001" -> list(items("activities.json").filter { it["ilanguage"].asString == p["l"] })
            "7001" -> list(items("tutorials.json").filter {
                it["itype"].asString == p["t"] && it["ilanguage"].asString == p["l"] &&
                    (p["p"] == null || it["product"]?.asString == p["p"])
            })
            else -> answer(1101, null)
        }
    }

    /** fid > 0 answers that top-level feedback of the same mail; tid is who it answers. */
    private fun submitFeedback(mail: String?, account: Account?, p: Map<String, String>): JsonObject {
        if (account == null) return answer(1012, null)
        val content = p["content"]
        if (content.isNullOrEmpty()) return answer(1101, null)
        val parent = p["fid"]?.toIntOrNull() ?: -1
        if (parent > 0 && feedback.none { it.first == mail && it.second["fid"].asInt == parent && it.second["parentFid"].asInt == -1 }) {
            return answer(1101, null)
        }
        val cell = JsonObject().apply {
            addProperty("fid", feedback.size + 1)
            addProperty("parentFid", if (parent > 0) parent else -1)
            addProperty("status", 0)
            addProperty("type", 0)
            addProperty("isgood", 0)
            addProperty("operTime", System.currentTimeMillis())
            addProperty("toId", p["tid"]?.toIntOrNull() ?: 0)
            addProperty("operUser", mail)
            addProperty("content", content)
        }
        feedback.add(Pair(mail!!, cell))
        return answer(200, "OK")
    }

    /** Entries of versions.json whose p, t and the given key match the request; absent ones match any. */
    private fun versions(p: Map<String, String>, key: String): List<JsonObject> {
        return items("versions.json").filter { entry ->
            entry["file"].asString !in withheld && listOf("p", "t", key).all { entry[it] == null || entry[it].asString == p[it] }
        }.mapIndexed { i, entry ->
            val file = data(entry["file"].asString)!!
            entry.deepCopy().apply {
                listOf("p", "t", "s", "st", "file").forEach { remove(it) }
                addProperty("id", i + 1)
                addProperty("productName", entry["p"].asString)
                addProperty("type", entry["t"].asString)
                addProperty("localPath", "{base}/files/" + entry["file"].asString)
                addProperty("checkSum", md5(file))
                addProperty("fileSize", file.size)
            }
        }
    }

    private fun items(name: String): List<JsonObject> {
        val reader = InputStreamReader(CloudServer::class.java.getResourceAsStream("data/$name")!!, Charsets.UTF_8)
        return reader.use { JsonParser().parse(it).asJsonArray.map { e -> e.asJsonObject } }
    }

    private fun data(name: String): ByteArray? {
        if (!name.matches(Regex("[\\w.-]+"))) return null
        return CloudServer::class.java.getResourceAsStream("data/$name")?.use { it.readBytes() }
    }

    private fun avatarName(mail: String, account: Account) = md5(mail.toByteArray()) + "_" + account.avatarVersion + ".jpg"

    /** Errors carry no message: the app reads 1008's message as the avatar URL. */
    private fun answer(code: Int, message: String?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }

    private fun list(cells: List<JsonObject>) = answer(200, "OK").apply {
        add("result", JsonArray().apply { cells.forEach { add(it) } })
    }

    private fun send(ex: HttpExchange, body: ByteArray?, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        if (body == null) {
            ex.sendResponseHeaders(404, -1)
        } else {
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.write(body)
        }
        ex.close()
    }

    companion object {
        private var running: CloudServer? = null

        /** Starts the server once and points the app's settings at it. */
        @JvmStatic
        @Synchronized
        fun start(): CloudServer {
            return running ?: CloudServer().also {
                // started from a daemon thread, its dispatcher thread is a daemon too: the server
                // ends with the program that started it
                thread(isDaemon = true) { it.http.start() }.join()
                running = it
                System.setProperty("cloud.server.production", it.baseUrl + "/CM/api")
                System.setProperty("cloud.server.test", it.baseUrl + "/CM/api")
                System.setProperty("googlePlay.detailsUrl", it.baseUrl + "/store/apps/details?id=com.telnevia.gimbalCamera&hl=en")
                System.setProperty(
                    "manuals.urlPattern",
                    it.baseUrl + "/manuals/%s/index.php?g=Portal&m=Instructions&a=getData&name=%s"
                )
            }
        }

        private fun query(text: String?): Map<String, String> {
            return (text ?: "").split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
        }

        /** Text parts go to params, file parts (those with a filename) to files. */
        private fun multipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
            val text = String(body, Charsets.ISO_8859_1)
            for (part in text.split("--$boundary").drop(1)) {
                if (part.startsWith("--")) break
                val headers = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
                if (headers.contains("filename=")) files[name] = content else params[name] = String(content, Charsets.UTF_8)
            }
        }

        private fun md5(bytes: ByteArray): String {
            return MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        }
    }
}
