package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Stand-in routes of the section feeds, beside ApiServer's own feed stream: the sidebar
 * item a feed starts with, holding the section's counts, worked out from the users who now
 * follow it, and the items a refresh says the app already holds; and the related stories of a
 * section link (`v1/feeds/related`): one roundup of that section's first stories that the user
 * may see, then the stream's last line; and the users who follow a section, page by page.
 */
internal fun ApiServer.feedRoutes(call: ApiServer.Call): Boolean {
    if (call.path == "v1/social/followers" && sections.containsKey(call.params.one("userid"))) {
        // A section's followers, two to a page; the page key is the next offset.
        val followers = followersOf(call.params.one("userid")!!)
        val from = call.params.one("pageKey")?.toIntOrNull() ?: 0
        val page = followers.drop(from).take(2)
        sendJson(call.ex, json("success" to true, "followerCount" to followers.size, "pageKey" to if (from + page.size < followers.size) (from + page.size).toString() else null,
                "items" to JsonArray().apply { page.forEach { add(profileLink(it)) } }))
        return true
    }
    if (call.path != "v1/feeds/related") return false
    val section = sections[call.params.one("section")]
    val stories = section?.getAsJsonArray("items")?.mapNotNull { itemFor(call.uid, it.asJsonObject.deepCopy()) }.orEmpty().take(3)
    val out = StringBuilder()
    if (section != null && stories.isNotEmpty()) {
        val similar = JsonArray().apply { stories.forEach { add(it) } }
        out.append(gson.toJson(json("type" to "roundup", "id" to "related-${section.str("remoteid")}", "title" to "More from ${section.str("title")}", "similarItems" to similar))).append('\n')
    }
    out.append(gson.toJson(json("eos" to true))).append('\n')
    respond(call.ex, 200, "application/json", out.toString().toByteArray())
    return true
}

/** The ids of the users who follow the section: in their favourites or in their synced sections. */
internal fun ApiServer.followersOf(sectionId: String): List<String> = users.mapNotNull { it.str("userid") }.filter { uid ->
    val state = stateOf(uid)
    sectionId in state.favorites || state.data.getAsJsonArray("tocSections")?.any { it.asJsonObject.str("remoteid") == sectionId } == true
}

/** The sidebar item of a section's feed: its follower count. */
internal fun ApiServer.feedSidebar(sectionId: String): JsonObject {
    val followers = followersOf(sectionId).size
    val metric = json("type" to "follower", "value" to followers.toString(), "displayName" to if (followers == 1) "Follower" else "Followers", "raw" to followers)
    return json("type" to "sidebar", "sectionID" to sectionId, "groupId" to "metrics", "metrics" to JsonArray().apply { add(metric) })
}

/** The ids of the items a refresh says the app holds: each `item` field is a JSON {"id", "type"}. */
internal fun ApiServer.heldItemIds(items: List<String>?): Set<String> =
    items.orEmpty().mapNotNull { runCatching { com.google.gson.JsonParser.parseString(it).asJsonObject.str("id") }.getOrNull() }.toSet()
