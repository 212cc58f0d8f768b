/*
 * Stand-in for the app's backend, which is not reachable from here: the music API behind CoverApi
 * (voice models and tags, cover generation, stem separation, voice training, closest timbre,
 * search, asset balance, push token), the Google Play verify and Alipay pay API, the
 * Facebook-pixel event relay, the YAID device-id service and the log upload. It keeps state from
 * the requests it gets: records are created, their status advances to SUCCESS over later status
 * calls, lists, renames and deletes act on them. Tags, models and songs come from
 * standin-data.json. The AI steps are plain stand-ins: a cover is the uploaded audio itself (a
 * short generated tone for URL sources), a stems zip holds copies of it under the stem names the
 * player expects. Payments and purchases answer unpaid unless a test calls [BackendStandIn.markPaid].
 * The push token bindings, YAID requests and log batches (decrypted) it receives are kept for
 * [BackendStandIn.received].
 * Listens on a free port of 127.0.0.1; [BackendStandIn.baseUrl] is what the app's settings take.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Base64
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import kotlin.math.PI
import kotlin.math.sin

class BackendStandIn {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val data: JsonObject = BackendStandIn::class.java.getResourceAsStream("/server/standin-data.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject }

    /** A record the app created, with how many status calls it has had. */
    private class Task(val kind: String, val imei: String, val json: JsonObject, val audio: ByteArray, val audioExt: String) {
        var polls = 0

        /** A finished separation's stems zip (separationDestDTOMap), given in status answers only. */
        var dest: JsonObject? = null
    }

    /** Seconds of voice training each device starts with: the data file's figure unless a test sets it. */
    var startingTrainSeconds: Int = data.getAsJsonObject("assets").get(TRAIN_ASSET).asInt

    private val tasks = LinkedHashMap<String, Task>()
    private val files = HashMap<String, ByteArray>()
    private val spent = HashMap<String, Int>()
    private val paid = HashSet<String>()
    private val credited = HashSet<String>()
    private val orders = HashMap<String, JsonObject>()
    private val yaids = HashMap<String, Long>()
    private val received = HashMap<String, MutableList<String>>()
    private var nextId = 1

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): BackendStandIn {
        server.createContext("/") { exchange -> synchronized(this) { serve(exchange) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** What the app sent to [path] (the kept requests: form fields as name=value&...), oldest first. */
    fun received(path: String): List<String> = synchronized(this) { received[path]?.toList() ?: emptyList() }

    /** Test only: marks a purchase token, an Alipay trade number or a device imei paid. */
    fun markPaid(id: String) = synchronized(this) { paid.add(id) }

    // ---- request plumbing ----

    private class Request(val method: String, val path: String, val params: List<Pair<String, String>>, val parts: List<Part>, val body: ByteArray) {
        fun param(name: String): String? = params.firstOrNull { it.first == name }?.second
        fun all(name: String): List<String> = params.filter { it.first == name }.map { it.second }
        fun file(name: String): Part? = parts.firstOrNull { it.name == name && it.filename != null }
        fun files(name: String): List<Part> = parts.filter { it.name == name && it.filename != null }
    }

    private class Part(val name: String, val filename: String?, val bytes: ByteArray)

    private class Answer(val status: Int, val type: String, val bytes: ByteArray)

    private fun serve(exchange: HttpExchange) {
        val answer = try {
            val body = exchange.requestBody.readBytes()
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val params = ArrayList(parseForm(exchange.requestURI.rawQuery ?: ""))
            val parts = if (type.startsWith("multipart/")) parseMultipart(type, body) else emptyList()
            if (type.startsWith("application/x-www-form-urlencoded")) params.addAll(parseForm(String(body)))
            parts.filter { it.filename == null }.forEach { params.add(it.name to String(it.bytes)) }
            route(Request(exchange.requestMethod, exchange.requestURI.path, params, parts, body))
        } catch (e: Exception) {
            envelope(500, e.toString(), null, 500)
        }
        exchange.responseHeaders.add("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, if (answer.bytes.isEmpty()) -1 else answer.bytes.size.toLong())
        exchange.responseBody.use { it.write(answer.bytes) }
    }

    private fun parseForm(text: String): List<Pair<String, String>> = text.split('&').filter { it.isNotEmpty() }.map {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun parseMultipart(type: String, body: ByteArray): List<Part> {
        val boundary = ("--" + type.substringAfter("boundary=").trim('"')).toByteArray()
        val parts = ArrayList<Part>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headStart = start + boundary.size + 2
            val next = indexOf(body, boundary, headStart)
            if (next < 0) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), headStart)
            val head = String(body, headStart, headEnd - headStart)
            val disposition = head.lines().first { it.startsWith("Content-Disposition", ignoreCase = true) }
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            parts.add(Part(name, filename, body.copyOfRange(headEnd + 4, next - 2)))
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun envelope(code: Int, msg: String, data: JsonElement?, httpStatus: Int = 200): Answer {
        val json = JsonObject().apply {
            addProperty("code", code); addProperty("status", code); addProperty("msg", msg); add("data", data ?: JsonNull.INSTANCE)
        }
        return Answer(httpStatus, "application/json; charset=utf-8", json.toString().toByteArray())
    }

    private fun ok(data: JsonElement?) = envelope(0, "ok", data)
    private fun fail(code: Int, msg: String) = envelope(code, msg, null)
    private fun text(text: String) = Answer(200, "text/plain; charset=utf-8", text.toByteArray())

    // ---- routes ----

    private fun route(request: Request): Answer {
        val path = request.path
        val music = "/intermusic/api"
        fun idAfter(prefix: String) = path.removePrefix(prefix)
        return when {
            request.method == "GET" && path.startsWith("/files/") -> files[path]?.let { Answer(200, contentType(path), it) } ?: envelope(404, "no file", null, 404)
            request.method == "GET" && (path == "/pages/terms" || path == "/pages/privacy") -> Answer(200, "text/html; charset=utf-8",
                "<html><body><h1>Stand-in ${if (path.endsWith("terms")) "Terms of Service" else "Privacy Policy"}</h1></body></html>".toByteArray())
            request.method == "GET" && path.startsWith("/pay/page/") -> Answer(200, "text/html", "<html><body>Stand-in pay page: nothing is charged here.</body></html>".toByteArray())
            path == "$music/homepage/cover/tags" -> ok(tags())
            path == "$music/cover/upload" -> upload(request)
            path == "$music/cover/train-id" -> ok(JsonObject().apply { addProperty("trainId", newId("train")) })
            path == "$music/cover/train" -> createTrain(request)
            path == "$music/cover/train/status/list" -> ok(JsonObject().apply { add("trains", list("train", request.param("imei"), Int.MAX_VALUE)) })
            path.startsWith("$music/cover/train/status/") -> statusOrDelete(request, idAfter("$music/cover/train/status/"))
            path == "$music/cover/generate" -> generate(request)
            path.startsWith("$music/cover/generate/status/") -> status(idAfter("$music/cover/generate/status/"), "generation")
            path == "$music/separation/request" -> separate(request)
            path == "$music/separation/request/status/list" ->
                ok(JsonObject().apply { add("separationList", list("separation", request.param("imei"), request.param("length")?.toIntOrNull() ?: 100)) })
            path.startsWith("$music/separation/request/status/") -> {
                val id = idAfter("$music/separation/request/status/")
                if (request.method == "POST") rename(id, request.param("title")) else statusOrDelete(request, id)
            }
            path == "$music/cover/closest-timbre" -> closestTimbre(request)
            path.startsWith("$music/cover/closest-timbre/status/") -> status(idAfter("$music/cover/closest-timbre/status/"), "timbre")
            path == "$music/asset/balance" -> ok(JsonObject().apply { addProperty("seconds", balance(request.param("imei") ?: "", request.param("asset") ?: "")) })
            path == "$music/song/search/term-analysis-batch" -> termAnalysis(request)
            path == "$music/v2/song/search" -> search(request)
            path == "$music/song/suggest" -> suggest(request)
            path == "$music/push/tokenBind" || path == "/intervip/api/user/email-event-info" || path == "$music/feedback/copyright" -> {
                keep(path, request.params.joinToString("&") { "${it.first}=${it.second}" }); ok(null)
            }
            path == "/intermarket/api/facebook-pixel/event-track" -> {
                val events = JsonParser.parseString(String(request.body)).asJsonArray
                events.forEach { keep(path, it.toString()) }
                ok(JsonObject().apply { addProperty("received", events.size()) })
            }
            path == "/intervip/api/googleplay/subscription/verify" -> ok(vipInfo(request.param("purchaseToken") in paid))
            path == "/intervip/api/googleplay/order/verify" -> ok(vipInfo(verifyOrder(request)))
            path == "/intervip/api/alipay/pay-url" || path == "/intervip/api/alipay/test/pay-url" -> {
                val order = newOrder(request, path.contains("/test/"))
                ok(JsonObject().apply { addProperty("payUrl", "${baseUrl}pay/page/${order}"); addProperty("outTradeNo", order) })
            }
            path == "/intervip/api/alipay/order" || path == "/intervip/api/alipay/test/order" -> ok(orders[newOrder(request, path.contains("/test/"))])
            path == "/intervip/api/user/thirdparty-payment-user-status" ->
                ok(vipInfo(request.param("imei") in paid || request.param("outTradeNo")?.let { it in paid } == true))
            path == "/yaid/create" || path == "/yaid/update" -> {
                keep(path, request.params.joinToString("&") { "${it.first}=${it.second}" }); text(issueYaid(request.param("yaid")))
            }
            path == "/log" || path.startsWith("/log/") -> { keep("/log", logBatch(request).toString()); text("success") }
            else -> envelope(404, "no such endpoint: ${request.method} $path", null, 404)
        }
    }

    private fun keep(path: String, entry: String) {
        received.getOrPut(path) { ArrayList() }.add(entry)
    }

    /**
     * A log batch as JSON: an encrypted one (`s`: DES with the log SDK's key, or only Base64 when
     * `encode` is 1) decrypted, with its `encode`; a plain one's form fields, `batchLog` parsed.
     */
    private fun logBatch(request: Request): JsonObject {
        val payload = request.param("s") ?: return JsonObject().apply {
            request.params.forEach { (k, v) -> if (k == "batchLog") add(k, JsonParser.parseString(v)) else addProperty(k, v) }
        }
        var bytes = Base64.getMimeDecoder().decode(payload)
        if (request.param("encode") == "0") {
            val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(LOG_KEY.toByteArray()))
            bytes = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(bytes)
        }
        return JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject.apply { addProperty("encode", request.param("encode")) }
    }

    private fun newId(kind: String) = "$kind-${nextId++}"
    private fun now() = System.currentTimeMillis()

    private fun contentType(path: String) = when (path.substringAfterLast('.')) {
        "zip" -> "application/zip"; "png" -> "image/png"; "wav" -> "audio/wav"; "mp3" -> "audio/mpeg"
        else -> "application/octet-stream"
    }

    private fun publish(path: String, bytes: ByteArray): String {
        files[path] = bytes
        return baseUrl + path.removePrefix("/")
    }

    // ---- models and tags ----

    private fun models(): List<JsonObject> = data.getAsJsonArray("models").map { it.asJsonObject }

    private fun coverModel(model: JsonObject, tagId: String = ""): JsonObject = JsonObject().apply {
        val id = model.get("modelId").asString
        addProperty("modelId", id)
        addProperty("modelName", model.get("modelName").asString)
        addProperty("modelAvatar", avatarUrl(id))
        addProperty("modelRank", model.get("modelRank")?.asLong ?: 0)
        addProperty("createdAt", 1700000000000L)
        addProperty("md5", md5(id.toByteArray()))
        addProperty("modelSize", 0)
        if (tagId.isNotEmpty()) addProperty("tagId", tagId)
    }

    private fun avatarUrl(id: String): String {
        val path = "/files/avatar/$id.png"
        if (path !in files) files[path] = solidPng(id.hashCode())
        return baseUrl + path.removePrefix("/")
    }

    private fun tags(): JsonObject {
        val tags = JsonArray()
        data.getAsJsonArray("tags").forEach { tagJson ->
            val tag = tagJson.asJsonObject.deepCopy()
            val id = tag.get("tagId").asString
            tag.add("coverModels", JsonArray().apply {
                models().filter { m -> m.getAsJsonArray("tags").any { it.asString == id } }.forEach { add(coverModel(it)) }
            })
            tag.addProperty("hasMoreModels", false)
            tags.add(tag)
        }
        return JsonObject().apply { add("tags", tags) }
    }

    /** A catalogue model, or a voice the device trained (modelId "voice-<trainId>"). */
    private fun findModel(modelId: String?): JsonObject? {
        models().firstOrNull { it.get("modelId").asString == modelId }?.let { return coverModel(it) }
        return tasks.values.filter { it.kind == "train" }
            .flatMap { it.json.getAsJsonArray("coverModels")?.map { m -> m.asJsonObject } ?: emptyList() }
            .firstOrNull { it.get("modelId").asString == modelId }
    }

    // ---- generation, separation, training, timbre ----

    /** The audio an AI step works on: the uploaded file, or a short tone for a URL source. */
    private fun sourceAudio(request: Request, field: String): Pair<ByteArray, String> {
        val file = request.file(field) ?: return toneWav() to "wav"
        val ext = file.filename!!.substringAfterLast('.', "wav").lowercase(Locale.ROOT)
        return file.bytes to ext
    }

    private fun generate(request: Request): Answer {
        val model = findModel(request.param("modelId")) ?: return fail(400, "unknown modelId")
        val srcUrl = request.param("srcUrl")
        val file = request.file("audioFile")
        if (srcUrl.isNullOrEmpty() && file == null) return fail(400, "srcUrl or audioFile required")
        val id = newId("gen")
        val (audio, ext) = sourceAudio(request, "audioFile")
        val json = JsonObject().apply {
            addProperty("generationId", id)
            addProperty("generationStatus", "IN_QUEUE")
            addProperty("srcId", srcUrl?.let { youtubeId(it) } ?: id)
            addProperty("srcTitle", file?.filename?.substringBeforeLast('.') ?: srcUrl)
            addProperty("srcUrl", srcUrl ?: publish("/files/src/$id.$ext", audio))
            addProperty("destUrl", "")
            addProperty("createdAt", now())
            addProperty("estimatedCompletedAt", now() + 3 * 60_000)
            addProperty("completedAt", 0)
            add("coverModel", model)
        }
        tasks[id] = Task("generation", request.param("imei") ?: "", json, audio, ext)
        return ok(json)
    }

    private fun separate(request: Request): Answer {
        val srcUrl = request.param("srcUrl")
        val file = request.file("audio")
        if (srcUrl.isNullOrEmpty() && file == null) return fail(400, "srcUrl or audio required")
        val id = newId("sep")
        val (audio, ext) = sourceAudio(request, "audio")
        val json = JsonObject().apply {
            addProperty("separationId", id)
            addProperty("title", file?.filename?.substringBeforeLast('.') ?: srcUrl)
            addProperty("separationServiceType", request.param("separationService") ?: "")
            addProperty("separationStatus", "IN_QUEUE")
            addProperty("createdAt", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            addProperty("estimatedCompletedAt", now() + 2 * 60_000)
            addProperty("completedAt", 0)
            addProperty("srcUrl", srcUrl ?: publish("/files/src/$id.$ext", audio))
            addProperty("destUrl", "")
            addProperty("destMd5", "")
        }
        tasks[id] = Task("separation", request.param("imei") ?: "", json, audio, ext)
        return ok(json)
    }

    private fun createTrain(request: Request): Answer {
        val imei = request.param("imei") ?: ""
        val cost = data.get("trainCostSeconds").asInt
        if (balance(imei, TRAIN_ASSET) < cost) return fail(1906, "not enough training time left")
        val sources = request.files("audioFile")
        if (sources.isEmpty() && request.all("audioUrl").isEmpty()) return fail(400, "audioFile or audioUrl required")
        val id = request.param("trainId")?.takeIf { it.isNotEmpty() } ?: newId("train")
        val avatar = request.file("modelAvatar")?.let { publish("/files/avatar/$id.${it.filename!!.substringAfterLast('.', "png")}", it.bytes) } ?: avatarUrl(id)
        spent.merge("$imei/$TRAIN_ASSET", cost, Int::plus)
        val json = JsonObject().apply {
            addProperty("trainId", id)
            addProperty("modelName", request.param("modelName") ?: "")
            addProperty("modelAvatar", avatar)
            addProperty("processStatus", "GENERATING")
            addProperty("createdAt", now())
            addProperty("estimatedCompletedAt", now() + 10 * 60_000)
            addProperty("completedAt", 0)
            add("coverModels", JsonArray())
        }
        val audio = sources.firstOrNull()?.bytes ?: toneWav()
        tasks[id] = Task("train", imei, json, audio, "wav")
        return ok(json)
    }

    private fun closestTimbre(request: Request): Answer {
        val file = request.file("audioFile") ?: return fail(400, "audioFile required")
        val id = newId("timbre")
        val json = JsonObject().apply {
            addProperty("processId", id); addProperty("status", "PROCESSING"); add("items", JsonArray())
        }
        json.addProperty("topK", request.param("topK")?.toIntOrNull() ?: 4)
        tasks[id] = Task("timbre", request.param("imei") ?: "", json, file.bytes, "wav")
        return ok(json)
    }

    private fun upload(request: Request): Answer {
        val audio = request.file("audioFile") ?: return fail(400, "audioFile required")
        val id = newId("upload")
        keep(request.path, (request.params.map { "${it.first}=${it.second}" } + request.parts.filter { it.filename != null }.map { "${it.name}=${it.filename}" }).joinToString("&"))
        return ok(JsonObject().apply {
            addProperty("uploadId", id)
            addProperty("audioName", request.param("audioName") ?: "")
            addProperty("creatorName", request.param("creatorName") ?: "")
            addProperty("audioUrl", publish("/files/upload/$id-${audio.filename}", audio.bytes))
            request.file("coverImage")?.let { addProperty("coverImage", publish("/files/upload/$id-${it.filename}", it.bytes)) }
        })
    }

    private fun statusOrDelete(request: Request, id: String): Answer {
        if (request.method == "DELETE") return if (tasks.remove(id) != null) ok(null) else fail(404, "not found")
        // The app also asks the train status endpoint about separation ids; it answers for both.
        val kind = tasks[id]?.kind ?: return fail(404, "not found")
        return status(id, kind)
    }

    /** Each status call moves the record on: queued, then working, then done. */
    private fun status(id: String, kind: String): Answer {
        val task = tasks[id]?.takeIf { it.kind == kind } ?: return fail(404, "not found")
        task.polls++
        val json = task.json
        when (kind) {
            "generation" -> when (task.polls) {
                1 -> json.addProperty("generationStatus", "GENERATING")
                2 -> {
                    val url = publish("/files/cover/$id.${task.audioExt}", task.audio)
                    json.addProperty("generationStatus", "SUCCESS")
                    json.addProperty("destUrl", url)
                    json.addProperty("completedAt", now())
                    json.add("generationDestMap", JsonObject().apply { add("cover", JsonObject().apply { addProperty("destUrl", url) }) })
                }
            }
            "separation" -> when (task.polls) {
                1 -> json.addProperty("separationStatus", "GENERATING")
                2 -> {
                    val zip = stemsZip(json.get("separationServiceType").asString, task.audio, task.audioExt)
                    val url = publish("/files/separation/$id.zip", zip)
                    val md5 = md5(zip)
                    json.addProperty("separationStatus", "SUCCESS")
                    json.addProperty("completedAt", now())
                    task.dest = JsonObject().apply {
                        add("separation", JsonObject().apply { addProperty("destUrl", url); addProperty("destMd5", md5) })
                    }
                }
            }
            "train" -> when (task.polls) {
                1 -> json.addProperty("processStatus", "PACKAGING")
                2 -> {
                    json.addProperty("processStatus", "SUCCESS")
                    json.addProperty("completedAt", now())
                    json.add("coverModels", JsonArray().apply {
                        add(JsonObject().apply {
                            addProperty("modelId", "voice-$id")
                            addProperty("modelName", json.get("modelName").asString)
                            addProperty("modelAvatar", json.get("modelAvatar").asString)
                            addProperty("modelRank", 0)
                            addProperty("createdAt", now())
                            addProperty("md5", md5(task.audio))
                            addProperty("modelSize", task.audio.size)
                        })
                    })
                }
            }
            // The first status call finds the match still processing; the next one has it.
            "timbre" -> if (task.polls == 2) {
                // The closest voices, ranked by a score taken from the recording's bytes.
                val seed = task.audio.fold(7) { h, b -> h * 31 + b }
                val topK = json.get("topK").asInt
                val ranked = models().sortedBy { (it.get("modelId").asString.hashCode() xor seed) and 0xffff }.take(topK)
                json.add("items", JsonArray().apply {
                    ranked.forEachIndexed { i, model ->
                        add(JsonObject().apply {
                            val modelId = model.get("modelId").asString
                            addProperty("modelId", modelId)
                            addProperty("name", model.get("modelName").asString)
                            addProperty("url", avatarUrl(modelId))
                            addProperty("percent", 0.92 - i * 0.09 - ((seed ushr 8) and 7) / 100.0)
                        })
                    }
                })
                json.addProperty("status", "SUCCESS")
            }
        }
        return ok(task.dest?.let { dest -> json.deepCopy().apply { add("separationDestDTOMap", dest) } } ?: json)
    }

    private fun rename(id: String, title: String?): Answer {
        val task = tasks[id]?.takeIf { it.kind == "separation" } ?: return fail(404, "not found")
        if (title.isNullOrBlank()) return fail(400, "title required")
        task.json.addProperty("title", title)
        return ok(task.json)
    }

    private fun list(kind: String, imei: String?, length: Int): JsonArray = JsonArray().apply {
        tasks.values.filter { it.kind == kind && (imei == null || it.imei == imei) }.reversed().take(length).forEach { add(it.json) }
    }

    private fun stemsZip(service: String, audio: ByteArray, ext: String): ByteArray {
        val stems = data.getAsJsonObject("separationModes").getAsJsonArray(service)?.map { it.asString }
            ?: listOf("VOCALS", "INSTRUMENTS")
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            stems.forEach { stem ->
                zip.putNextEntry(ZipEntry("$stem.$ext"))
                zip.write(audio)
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    // ---- assets, search ----

    private fun balance(imei: String, asset: String): Int {
        val initial = (if (asset == TRAIN_ASSET) startingTrainSeconds else data.getAsJsonObject("assets").get(asset)?.asInt) ?: return 0
        return maxOf(0, initial - (spent["$imei/$asset"] ?: 0))
    }

    private fun youtubeId(term: String): String? =
        Regex("(?:youtube\\.com/(?:watch\\?v=|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})").find(term)?.groupValues?.get(1)

    private fun termAnalysis(request: Request): Answer = ok(JsonObject().apply {
        add("items", JsonArray().apply {
            request.all("term").filter { it.isNotBlank() }.forEach { term ->
                val id = youtubeId(term)
                add(JsonObject().apply {
                    addProperty("term", term)
                    addProperty("valid", id != null)
                    addProperty("title", id?.let { "YouTube $it" })
                })
            }
        })
    })

    private fun songs(): List<JsonObject> = data.getAsJsonArray("songs").map { it.asJsonObject }

    private fun search(request: Request): Answer {
        val term = (request.param("term") ?: "").lowercase(Locale.ROOT)
        val size = request.param("pageSize")?.toIntOrNull() ?: 20
        val hits = songs().filter { song ->
            term.isBlank() || listOf("title", "artist").any { song.get(it).asString.lowercase(Locale.ROOT).contains(term) }
        }.take(size)
        return ok(JsonObject().apply { add("items", JsonArray().apply { hits.forEach { add(it) } }) })
    }

    private fun suggest(request: Request): Answer {
        val term = (request.param("term") ?: "").lowercase(Locale.ROOT)
        val size = request.param("size")?.toIntOrNull() ?: 10
        val texts = songs().flatMap { listOf(it.get("title").asString, it.get("artist").asString) }.distinct()
            .filter { it.lowercase(Locale.ROOT).contains(term) }
            .sortedBy { if (it.lowercase(Locale.ROOT).startsWith(term)) 0 else 1 }
            .take(size)
        return ok(JsonObject().apply {
            add("suggestions", JsonArray().apply { texts.forEach { suggestion -> add(JsonObject().apply { addProperty("text", suggestion) }) } })
        })
    }

    // ---- payments, device ids ----

    /** A paid one-time order (the custom voice product) buys the device one training, once per purchase token. */
    private fun verifyOrder(request: Request): Boolean {
        val token = request.param("purchaseToken")?.takeIf { it in paid } ?: return false
        if (credited.add(token)) spent.merge("${request.param("deviceId")}/$TRAIN_ASSET", -data.get("trainCostSeconds").asInt, Int::plus)
        return true
    }

    private fun vipInfo(isPaid: Boolean) = JsonObject().apply {
        addProperty("vipStatus", if (isPaid) "VIP" else "NOT_VIP")
        addProperty("purchaseAt", if (isPaid) now() else 0)
        addProperty("expireAt", if (isPaid) now() + 30L * 24 * 3600_000 else 0)
    }

    private fun newOrder(request: Request, test: Boolean): String {
        val tradeNo = "trade-${nextId++}"
        val product = request.param("productId") ?: ""
        val orderStr = "app_id=standin&out_trade_no=$tradeNo&product_id=$product&test=$test&imei=${request.param("imei") ?: ""}"
        orders[tradeNo] = JsonObject().apply { addProperty("orderStr", orderStr); addProperty("orderStatus", "WAIT_BUYER_PAY") }
        return tradeNo
    }

    /** YAID answers `yaid=<id>&createTime=<ms>`; an update of a known id keeps it. */
    private fun issueYaid(known: String?): String {
        val yaid = known?.takeIf { it in yaids } ?: UUID.randomUUID().toString().also { yaids[it] = now() }
        return "yaid=$yaid&createTime=${yaids[yaid]}"
    }

    // ---- generated content ----

    /** One second of a 440 Hz tone, 16 kHz mono 16-bit WAV. */
    private fun toneWav(): ByteArray {
        val rate = 16000
        val pcm = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until rate) pcm.putShort((sin(2 * PI * 440 * i / rate) * 8000).toInt().toShort())
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + rate * 2); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(rate * 2)
        }
        return head.array() + pcm.array()
    }

    private fun solidPng(seed: Int): ByteArray {
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val rgb = (seed and 0x7f7f7f) or 0x404040
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    companion object {
        private const val TRAIN_ASSET = "cover_model_train_point"

        /** The key the log SDK encrypts its batches with (EncryptedBatchRequest). */
        private const val LOG_KEY = "YOUR_DES_KEY"

        /** Runs the stand-in alone: prints its base URL and serves until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = BackendStandIn().start()
            println("backend stand-in at ${standIn.baseUrl}")
        }
    }
}
