package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/*
 * The stand-in for the support backend that the support SDK's stand-in talks to, served under
 * support/ beside the API routes; the app reaches it through its "support_baseurl" setting. Each
 * user's conversation with the support agents comes from stubs/data/support.json (a user with none
 * gets a new one that greets them by the name the app sent), its attachments from
 * stubs/data/support/, sent with their URL and size. Accepting the review request marks it answered
 * and adds the agents' thanks, which later reads show.
 */

internal fun ApiServer.supportRoutes(call: ApiServer.Call): Boolean {
    val route = call.path.takeIf { it.startsWith("support/") }?.removePrefix("support/") ?: return false
    if (route.startsWith("attachments/")) {
        val file = File(dataDir, "support/" + File(route).name)
        if (file.isFile) respond(call.ex, 200, if (file.name.endsWith(".png")) "image/png" else "application/pdf", file.readBytes())
        else respond(call.ex, 404, "application/json", json("success" to false, "errormessage" to "no file $route"))
        return true
    }
    val conversations = synchronized(areaState) {
        areaState.getOrPut("support") { JsonParser.parseString(File(dataDir, "support.json").readText()).asJsonObject } as JsonObject
    }
    synchronized(conversations) {
        val conversation = conversations.getAsJsonObject(call.uid) ?: json("agentTyping" to false, "messages" to JsonArray().apply {
            add(json("type" to "text", "time" to System.currentTimeMillis(), "body" to (call.params.one("username")?.let { "Hi $it, how can we help?" } ?: "Hi, how can we help?")))
        }).also { conversations.add(call.uid, it) }
        val messages = conversation.getAsJsonArray("messages")
        when {
            route == "conversation" -> Unit
            route == "conversation/review" && call.ex.requestMethod == "POST" -> {
                val request = messages.map { it.asJsonObject }.firstOrNull { it.str("type") == "review_request" && !it.get("answered").asBoolean }
                if (request == null) {
                    respond(call.ex, 409, "application/json", json("success" to false, "errormessage" to "no review request to answer"))
                    return true
                }
                request.addProperty("answered", true)
                messages.add(json("type" to "review_accepted", "time" to System.currentTimeMillis()))
            }
            else -> return false
        }
        val sent = conversation.deepCopy()
        for (message in sent.getAsJsonArray("messages").map { it.asJsonObject }) {
            val file = message.str("file")?.let { File(dataDir, "support/$it") } ?: continue
            message.addProperty("fileName", file.name)
            message.addProperty("size", file.length())
            message.addProperty("url", baseUrl + "support/attachments/" + file.name)
            message.str("thumbnail")?.let { message.addProperty("thumbnail", baseUrl + "support/attachments/" + it) }
        }
        sendJson(call.ex, sent)
    }
    return true
}
