package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Stand-in routes of the section feeds (area C), beside ApiServer's own feed stream: the sidebar
 * item a feed starts with, holding the section's counts, worked out from the users who now
 * follow it, and the items a refresh says the app already holds.
 */
internal fun ApiServer.feedRoutes(call: ApiServer.Call): Boolean = false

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
