package standin.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.GZIPInputStream

/**
 * Stand-in for the app's own API server (the routes of flipboard.service.FlapNetwork), for tests
 * and the start command. It keeps users, sections with their items, favourites and user states in
 * memory, loaded from the data files under stubs/data, and computes every answer from the request:
 * sign-in checks the password, a feed request streams the requested sections' items, the
 * favourites and the user state change when the app writes them. Requests name the user with the
 * `userid` query parameter, as the app's interceptors add it. It listens on 127.0.0.1 only.
 */
class ApiServer(internal val dataDir: File = File("stubs/data")) {

    /** Every request the server answered, as "METHOD path?query", for tests to check. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    internal val gson: Gson = GsonBuilder().serializeNulls().create()
    internal lateinit var users: MutableList<JsonObject>
    internal lateinit var sections: MutableMap<String, JsonObject>
    internal lateinit var topics: JsonArray
    private val states = HashMap<String, UserStateRecord>()
    private var server: HttpServer? = null

    /**
     * The routes of each area, in files of their own beside this one: each answers the call and
     * returns true, or returns false when the path isn't its own. An area's file declares
     * `internal fun ApiServer.xxxRoutes(call: Call): Boolean` and is listed here as `this::xxxRoutes`.
     */
    private val areaRoutes: List<(Call) -> Boolean> = listOf(this::homeRoutes, this::itemRoutes, this::backgroundRoutes, this::accountRoutes, this::settingsRoutes, this::magazineRoutes, this::feedRoutes, this::searchRoutes, this::socialRoutes, this::adRoutes, this::supportRoutes)

    /** Each area's own state, dropped by reset(). */
    internal val areaState = HashMap<String, Any>()


    init {
        reset()
    }

    /** Back to the data files: the users, sections and topics they hold, and no changes. */
    fun reset() {
        users = readArray("users.json").map { it.asJsonObject }.toMutableList()
        sections = readArray("sections.json").map { it.asJsonObject }.associateByTo(LinkedHashMap()) { it.str("remoteid")!! }
        readArray("magazines.json").map { it.asJsonObject }.associateByTo(sections) { it.str("remoteid")!! }
        topics = readArray("topics.json")
        synchronized(states) { states.clear() }
        synchronized(areaState) { areaState.clear() }
        requests.clear()
    }

    /** One request, as the area routes see it; uid is the `userid` parameter ("0" when none). */
    class Call(val ex: HttpExchange, val path: String, val params: Map<String, List<String>>, val body: ByteArray, val uid: String)

    internal class UserStateRecord(var revision: Long, var data: JsonObject, var favorites: MutableList<String>, var favoritesVersion: Int)

    /** Starts on a free loopback port (or the given one) and returns the base URL the app is pointed at. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, "application/json", json("success" to false, "errormessage" to e.toString()))
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return baseUrl
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- routing -------------------------------------------------------------------------

    private fun handle(ex: HttpExchange) {
        // A target such as "//v1/x" (a base URL ending in '/' plus a path starting with one)
        // parses as authority "v1": put it back into the path.
        val path = ex.requestURI.let { if (it.scheme == null && it.rawAuthority != null) it.rawAuthority + it.rawPath else it.rawPath }.trimStart('/')
        val query = parseForm(ex.requestURI.rawQuery)
        val body = readBody(ex)
        // A gzipped form (the user state) is no plain form: its fields are read by its route.
        val isForm = ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true
        val form = if (isForm && !isGzip(body)) parseForm(String(body)) else emptyMap()
        val params = query + form
        requests.add(ex.requestMethod + " /" + path + (ex.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val uid = params.one("userid") ?: "0"

        when {
            areaState["maintenance"] == true -> respond(ex, 418, "application/json", json("success" to false, "errormessage" to "down for maintenance"))
            path.startsWith("v1/static/") -> staticFile(ex, path.removePrefix("v1/static/"))
            path == "v1/users/login" -> login(ex, params)
            path == "v1/users/userInfo" -> sendJson(ex, userInfo(userById(uid)))
            path == "v1/users/getState" -> getState(ex, uid)
            path == "v1/users/putState" -> putState(ex, uid, params, body)
            path == "v1/users/favorites" -> favorites(ex, uid)
            path == "v1/users/favorites/add" -> changeFavorites(ex, uid, params.all("sectionid"), add = true)
            path == "v1/users/favorites/remove" -> changeFavorites(ex, uid, params.all("sectionid"), add = false)
            path == "v1/users/updateFeed" && ex.requestMethod == "POST" -> feedStream(ex, params.all("sections"), null, params.one("limit")?.toIntOrNull(), uid, params.all("suggestedTopics"), heldItemIds(params["item"]))
            path == "v1/users/updateFeed" -> feedStream(ex, params.all("section"), params.one("pageKey"), params.one("limit")?.toIntOrNull(), uid)
            path == "v1/boards/recommended" -> sendJson(ex, json("success" to true, "recommendedResults" to JsonArray(), "editorialResults" to topics, "boards" to JsonArray()))
            areaRoutes.any { it(Call(ex, path, params, body, uid)) } -> Unit
            else -> respond(ex, 404, "application/json", json("success" to false, "errormessage" to "no route for /$path"))
        }
    }

    // ---- static files --------------------------------------------------------------------

    private fun staticFile(ex: HttpExchange, name: String) {
        val file = File(dataDir, "static/" + File(name).name)
        if (!file.isFile) {
            respond(ex, 404, "application/json", json("success" to false, "errormessage" to "no file $name"))
            return
        }
        // "{server}" in a file stands for this server's own address (the metrics host of config.json);
        // JSON is sent compact, as a server sends it.
        val text = file.readText().replace("{server}", baseUrl)
        // A test's changes to a JSON file (areaState["static/<name>"]) stand over the file's values.
        val changes = synchronized(areaState) { areaState["static/" + File(name).name] as JsonObject? }
        val json = if (name.endsWith(".json")) JsonParser.parseString(text).also { o -> changes?.entrySet()?.forEach { (k, v) -> (o as JsonObject).add(k, v) } } else null
        val bytes = (json?.toString() ?: text).toByteArray()
        val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) } + "\""
        if (ex.requestHeaders.getFirst("If-None-Match") == etag) {
            ex.responseHeaders.add("ETag", etag)
            ex.sendResponseHeaders(304, -1)
            return
        }
        ex.responseHeaders.add("ETag", etag)
        // Last-Modified: the file's time, or for a test's changes the time they were first served.
        val modified = if (changes == null) file.lastModified() else synchronized(changedAt) { changedAt.getOrPut(etag) { System.currentTimeMillis() } }
        ex.responseHeaders.add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)))
        respond(ex, 200, "application/json", bytes)
    }

    private val changedAt = HashMap<String, Long>()

    // ---- accounts ------------------------------------------------------------------------

    internal fun userById(uid: String): JsonObject? = users.firstOrNull { it.str("userid") == uid }

    private fun login(ex: HttpExchange, params: Map<String, List<String>>) {
        val name = params.one("username")?.trim()
        val user = users.firstOrNull { name != null && (it.str("username").equals(name, true) || it.str("email").equals(name, true)) }
        if (user == null || user.str("password") != params.one("password")) {
            sendJson(ex, json("success" to false, "errorcode" to 1101, "errormessage" to "The username or password is not correct."))
            return
        }
        sendJson(ex, userInfo(user))
    }

    internal fun userInfo(user: JsonObject?): JsonObject {
        if (user == null) {
            return json("success" to false, "errorcode" to 1100, "errormessage" to "Not signed in")
        }
        val uid = user.str("userid")!!
        val account = json("service" to "flipboard", "serviceUserid" to uid, "screenname" to user.str("username"), "name" to user.str("realName"),
                "userid" to uid, "email" to user.str("email"), "profileImageUrl" to user.get("image"), "description" to user.get("description"),
                "confirmedEmail" to (user.get("confirmedEmail")?.asBoolean ?: true))
        val info = json("success" to true, "userid" to uid, "hasToc" to true, "privateProfile" to (user.get("privateProfile")?.asBoolean ?: false),
                "myServices" to JsonArray().apply { add(account); user.getAsJsonArray("linkedServices")?.forEach { add(it) } },
                "myReadLaterServices" to (user.getAsJsonArray("readLaterServices") ?: JsonArray()), "magazines" to magazinesOf(uid))
        return json("success" to true, "userid" to uid, "hasToc" to true, "userInfo" to info, "experiments" to user.get("experiments"))
    }

    internal fun stateOf(uid: String): UserStateRecord = synchronized(states) {
        states.getOrPut(uid) {
            val favorites = userById(uid)?.getAsJsonArray("favorites")?.map { it.asString }?.toMutableList() ?: ArrayList()
            // The user follows the favourites, and the sections of "follows" when the data names more;
            // a table of contents starts with the user's cover stories.
            val follows = userById(uid)?.getAsJsonArray("follows")?.map { it.asString } ?: favorites
            val coverStories = json("remoteid" to "auth/flipboard/coverstories", "title" to "Cover Stories", "service" to "flipboard", "feedType" to "coverstories")
            val data = JsonObject().apply { add("tocSections", JsonArray().apply { add(coverStories); follows.mapNotNull { sections[it] }.forEach { add(tocSection(it)) } }) }
            userById(uid)?.get("pushNotificationSettings")?.let { data.add("pushNotificationSettings", it.deepCopy()) }
            UserStateRecord(1, data, favorites, 1)
        }
    }

    private fun getState(ex: HttpExchange, uid: String) {
        if (userById(uid) == null) {
            sendJson(ex, json("success" to false, "errormessage" to "Not signed in"))
            return
        }
        val state = stateOf(uid)
        sendJson(ex, json("success" to true, "userid" to uid.toLong(), "revision" to state.revision,
                "state" to json("data" to state.data, "revision" to state.revision)))
    }

    /**
     * The body is the gzipped form `data=<url-encoded JSON>`; a stale revision is refused, a newer
     * one (the server lost its copy) is taken.
     */
    private fun putState(ex: HttpExchange, uid: String, params: Map<String, List<String>>, body: ByteArray) {
        val state = stateOf(uid)
        val revision = params.one("revision")?.toLongOrNull() ?: 0
        if (userById(uid) == null || revision < state.revision) {
            sendJson(ex, json("success" to false, "errormessage" to "revision mismatch", "revision" to state.revision))
            return
        }
        val text = try { String(GZIPInputStream(ByteArrayInputStream(body)).readBytes()) } catch (e: java.io.IOException) { String(body) }
        val data = parseForm(text).one("data") ?: "{}"
        state.data = JsonParser.parseString(data).asJsonObject
        state.revision = revision + 1
        sendJson(ex, json("success" to true, "userid" to uid.toLong(), "revision" to state.revision))
    }

    private fun favorites(ex: HttpExchange, uid: String) {
        val state = stateOf(uid)
        val results = JsonArray().apply { state.favorites.mapNotNull { sections[it] }.forEach { add(feedSection(it)) } }
        sendJson(ex, json("success" to true, "results" to results, "version" to state.favoritesVersion))
    }

    private fun changeFavorites(ex: HttpExchange, uid: String, ids: List<String>, add: Boolean) {
        val state = stateOf(uid)
        // The home holds at most the config's maxFavoritesCount favourites.
        val max = JsonParser.parseString(File(dataDir, "static/config.json").readText()).asJsonObject.get("maxFavoritesCount")?.asInt ?: Int.MAX_VALUE
        val full = add && (state.favorites + ids.filter { sections.containsKey(it) }).distinct().size > max
        for (id in ids) {
            if (full) break
            if (add && id !in state.favorites && sections.containsKey(id)) state.favorites.add(id) else if (!add) state.favorites.remove(id)
        }
        if (!full) state.favoritesVersion++
        val results = JsonArray().apply { state.favorites.mapNotNull { sections[it] }.forEach { add(feedSection(it)) } }
        sendJson(ex, json("success" to !full, "maxReached" to full, "favorites" to json("results" to results, "version" to state.favoritesVersion)))
    }

    // ---- feeds ---------------------------------------------------------------------------

    /**
     * One JSON item a line, per requested section: its metadata, then a page of its items from
     * the page key on, then the end-of-stream item with the key of the next page (none at the end).
     * Items the app says it holds (a refresh's `item` fields) are sent abbreviated.
     */
    private fun feedStream(ex: HttpExchange, ids: List<String>, pageKey: String?, limit: Int?, uid: String, suggested: List<String> = emptyList(), held: Set<String> = emptySet()) {
        val out = StringBuilder()
        for (id in ids) {
            val section = sections[id] ?: coverStories(uid, id, suggested) ?: socialSection(id, uid) ?: serviceUserSection(id)
            if (section == null) {
                out.append(gson.toJson(json("type" to "metadata", "sectionID" to id, "eos" to true, "neverLoadMore" to true, "noItemsText" to "Nothing here"))).append('\n')
                continue
            }
            out.append(gson.toJson(json("type" to "metadata", "sectionID" to id, "section" to feedSection(section).also { magazineMeta(section, uid, it) }, "invite" to magazineInvite(section, uid)))).append('\n')
            if (pageKey == null) out.append(gson.toJson(feedSidebar(id))).append('\n')
            if (pageKey == null) communitySidebar(section)?.let { out.append(gson.toJson(it)).append('\n') }
            val items = section.getAsJsonArray("items")
            val from = pageKey?.toIntOrNull() ?: 0
            val count = if (limit != null && limit > 0) limit else 10
            val to = minOf(items.size(), from + count)
            for (i in from until to) {
                // An item the app already holds is sent abbreviated, its id alone, when the user still gets it.
                val item = itemFor(uid, items[i].asJsonObject.deepCopy())?.let { if (it.str("id") in held) json("id" to it.str("id")) else it } ?: continue
                item.addProperty("sectionID", id)
                out.append(gson.toJson(item)).append('\n')
            }
            out.append(gson.toJson(json("type" to "metadata", "sectionID" to id, "eos" to true, "nextPageKey" to if (to < items.size()) to.toString() else null))).append('\n')
        }
        respond(ex, 200, "application/json", out.toString().toByteArray())
    }

    internal fun feedSection(s: JsonObject) = json("remoteid" to s.str("remoteid"), "title" to s.str("title"), "description" to s.str("description"),
            "service" to s.str("service"), "feedType" to s.str("feedType"), "image" to s.str("imageUrl"),
            "userid" to s.str("userid"), "isBlockingAuthor" to (s.get("isBlockingAuthor")?.asBoolean == true),
            "authorDisplayName" to s.str("authorDisplayName"), "authorUsername" to s.str("authorUsername"), "profileSectionLink" to s.get("profileSectionLink"),
            "adhints" to adHints(s.str("remoteid")))

    internal fun tocSection(s: JsonObject) = json("remoteid" to s.str("remoteid"), "title" to s.str("title"), "description" to s.str("description"),
            "service" to s.str("service"), "feedType" to s.str("feedType"), "imageUrl" to s.str("imageUrl"))

    // ---- plumbing ------------------------------------------------------------------------

    internal fun readArray(name: String): JsonArray = JsonParser.parseString(File(dataDir, name).readText()).asJsonArray

    private fun isGzip(body: ByteArray) = body.size > 1 && body[0] == 0x1f.toByte() && body[1] == 0x8b.toByte()

    private fun readBody(ex: HttpExchange): ByteArray {
        val raw = ex.requestBody.readBytes()
        return if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(ByteArrayInputStream(raw)).readBytes() else raw
    }

    internal fun parseForm(text: String?): Map<String, List<String>> {
        if (text.isNullOrEmpty()) return emptyMap()
        val map = LinkedHashMap<String, MutableList<String>>()
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val k = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            val v = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            map.getOrPut(k) { ArrayList() }.add(v)
        }
        return map
    }

    internal fun Map<String, List<String>>.one(key: String): String? = this[key]?.firstOrNull()
    internal fun Map<String, List<String>>.all(key: String): List<String> = this[key].orEmpty().flatMap { it.split(',') }.filter { it.isNotEmpty() }

    internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    internal fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        for ((k, v) in pairs) when (v) {
            null -> add(k, null)
            is JsonElement -> add(k, v)
            is String -> addProperty(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            else -> add(k, gson.toJsonTree(v))
        }
    }

    internal fun sendJson(ex: HttpExchange, body: JsonObject) = respond(ex, 200, "application/json", body)

    internal fun respond(ex: HttpExchange, code: Int, type: String, body: JsonObject) = respond(ex, code, type, gson.toJson(body).toByteArray())

    internal fun respond(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", if (type.startsWith("image/")) type else "$type; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

/** Runs the stand-in on its own: `main [port] [dataDir]`. */
fun main(args: Array<String>) {
    val server = ApiServer(File(args.getOrNull(1) ?: "stubs/data"))
    println("stand-in API server listening on " + server.start(args.getOrNull(0)?.toInt() ?: 8089))
}
