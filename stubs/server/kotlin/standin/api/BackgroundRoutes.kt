package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/*
 * The stand-in server's routes of notifications and background work: the push tokens the app
 * registers for each user, the usage events it uploads (the metrics host, which config.json's
 * usageV2Host points at), the user's cover stories made of the sections they follow, and the
 * images of those stories.
 */

/** The push tokens registered for the user, in the order they came. */
internal fun ApiServer.pushTokens(uid: String): MutableSet<String> = synchronized(areaState) {
    @Suppress("UNCHECKED_CAST")
    (areaState.getOrPut("pushTokens:$uid") { LinkedHashSet<String>() } as MutableSet<String>)
}

/** The usage events uploaded so far, one JSON object each. */
internal val ApiServer.usageEvents: MutableList<JsonObject>
    get() = synchronized(areaState) {
        @Suppress("UNCHECKED_CAST")
        (areaState.getOrPut("usageEvents") { java.util.concurrent.CopyOnWriteArrayList<JsonObject>() } as MutableList<JsonObject>)
    }

internal fun ApiServer.backgroundRoutes(call: ApiServer.Call): Boolean {
    val ex = call.ex
    when {
        call.path == "v1/users/registerNotificationToken" -> {
            val token = call.params.one("token")
            if (userById(call.uid) == null || token.isNullOrEmpty()) {
                sendJson(ex, json("success" to false, "errormessage" to "no user or token"))
            } else {
                pushTokens(call.uid).add(token)
                sendJson(ex, json("success" to true))
            }
        }
        call.path == "v1/users/unregisterNotificationToken" -> {
            // The user being unregistered is named in the form, not by the signed-in user.
            val removed = pushTokens(call.params.one("userid") ?: call.uid).remove(call.params.one("token"))
            sendJson(ex, json("success" to removed))
        }
        call.path == "v1/usage" && ex.requestMethod == "POST" -> {
            val lines = String(call.body).lines().filter { it.isNotBlank() }
            usageEvents.addAll(lines.map { JsonParser.parseString(it).asJsonObject })
            sendJson(ex, json("success" to true, "received" to lines.size))
        }
        call.path.startsWith("img/") -> {
            // A plain square in a colour of the image's name.
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val graphics = image.createGraphics()
            graphics.color = Color(call.path.hashCode() and 0xffffff)
            graphics.fillRect(0, 0, 64, 64)
            graphics.dispose()
            val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
            respond(ex, 200, "image/png", png)
        }
        else -> return false
    }
    return true
}

/**
 * The user's cover stories (`auth/flipboard/coverstories`): the sections they follow, their first
 * stories taken in turn, each with its image. Null for any other section id.
 */
internal fun ApiServer.coverStories(uid: String, id: String, suggested: List<String> = emptyList()): JsonObject? {
    if (id != "auth/flipboard/coverstories") {
        return null
    }
    // A user who follows nothing yet (a first launch) gets the stories of the sections the app suggests.
    val followed = stateOf(uid).favorites.ifEmpty { suggested }.mapNotNull { sections[it]?.getAsJsonArray("items") }
    val items = JsonArray()
    for (i in 0 until (followed.maxOfOrNull { it.size() } ?: 0).coerceAtMost(2)) {
        for (sectionItems in followed) {
            if (i < sectionItems.size()) {
                val item = sectionItems[i].asJsonObject.deepCopy()
                item.add("image", json("smallURL" to baseUrl + "img/" + item.str("id") + ".png"))
                items.add(item)
            }
        }
    }
    return json("remoteid" to id, "title" to "Cover Stories", "service" to "flipboard", "feedType" to "coverstories", "items" to items)
}
