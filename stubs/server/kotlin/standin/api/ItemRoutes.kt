package standin.api

import com.google.gson.JsonObject

/*
 * The stand-in server's item routes: likes, reports of items and magazines, "show less" of a
 * topic, the read state of items and related stories. Every write changes what later answers and
 * feeds hold: a liked item comes back liked, an item that was reported, and items of a topic or
 * domain the user asked to see less of (or muted in the user state), are left out of that user's
 * feeds. Legacy routes (FlapService) carry the user id as the last path segment.
 */

internal class ItemState {
    /** Reports as "item:<id>:<type>:<section>:<by>" or "magazine:<section>:<reason>:<by>", in the order they came. */
    val reports = ArrayList<String>()
    /** uid → the topics the user asked to see less of. */
    val lessTopics = HashMap<String, MutableSet<String>>()
    /** uid → the items the user has read. */
    val read = HashMap<String, MutableSet<String>>()
}

internal val ApiServer.itemState: ItemState
    get() = synchronized(areaState) { areaState.getOrPut("items") { ItemState() } as ItemState }

private fun ApiServer.itemById(id: String?): JsonObject? = sections.values.asSequence()
        .flatMap { it.getAsJsonArray("items").asSequence().map { item -> item.asJsonObject } }
        .firstOrNull { it.str("id") == id }

/**
 * The item as the user gets it in a feed (its social id, whether it takes comments, whether the
 * user likes it and has read it), or null when it is left out of the user's feeds.
 */
internal fun ApiServer.itemFor(uid: String, item: JsonObject): JsonObject? {
    val s = itemState
    val id = item.str("id") ?: return item
    val muted = stateOf(uid).data.getAsJsonArray("mutedSourceDomains")?.map { it.asString }.orEmpty()
    val topics = item.getAsJsonArray("relatedTopics")?.mapNotNull { it.asJsonObject.str("remoteid") }.orEmpty()
    synchronized(s) {
        if (item.str("sourceDomain") in muted || topics.any { it in s.lessTopics[uid].orEmpty() }
                || s.reports.any { it.startsWith("item:$id:") && it.endsWith(":$uid") }) {
            return null
        }
        if (!item.has("socialId")) item.addProperty("socialId", id)
        if (!item.has("flipboardSocialActivityId")) item.addProperty("flipboardSocialActivityId", id)
        // A story takes comments as it takes likes (the data's canLike), unless its data says otherwise.
        if (!item.has("canReply")) item.addProperty("canReply", item.get("canLike")?.asBoolean == true)
        // The likes are the social state's, which the item's social activity and likers list show.
        item.addProperty("liked", synchronized(social) { uid in social.likes[id].orEmpty() })
        if (item.get("canRead")?.asBoolean == true) item.addProperty("isRead", id in s.read[uid].orEmpty())
    }
    return item
}

internal fun ApiServer.itemRoutes(call: ApiServer.Call): Boolean {
    val p = call.params
    val s = itemState
    val path = call.path
    val signedIn = userById(call.uid) != null
    fun ok() = sendJson(call.ex, json("success" to true, "code" to 200))
    fun refuse(message: String) = sendJson(call.ex, json("success" to false, "code" to 400, "errormessage" to message))
    synchronized(s) {
        when {
            path == "v1/social/like" || path == "v1/social/unlike" -> {
                val oid = p.one("oid")
                when {
                    !signedIn -> refuse("Not signed in")
                    itemById(oid) == null -> refuse("No such item")
                    path.endsWith("/like") -> { synchronized(social) { social.likes.getOrPut(oid!!) { ArrayList() }.let { if (call.uid !in it) it.add(call.uid) } }; ok() }
                    else -> { synchronized(social) { social.likes[oid]?.remove(call.uid) }; ok() }
                }
            }
            path == "v1/social/flagItem" -> {
                val type = p.one("type")
                if (itemById(p.one("oid")) == null || type.isNullOrEmpty()) refuse("Nothing to report") else {
                    s.reports.add("item:" + p.one("oid") + ":" + type + ":" + p.one("section") + ":" + call.uid)
                    ok()
                }
            }
            path == "v1/social/flagMagazine" -> {
                if (sections[p.one("section")] == null) refuse("No such magazine") else {
                    s.reports.add("magazine:" + p.one("section") + ":" + p.one("reason") + ":" + call.uid)
                    ok()
                }
            }
            path == "v1/social/negativePreferences" -> {
                val value = p.one("value")
                when {
                    value.isNullOrEmpty() -> refuse("No value")
                    // A url preference only weighs the source down; muting it is the user state's.
                    p.one("type") != "topic" -> ok()
                    p.one("undo") == "true" -> { s.lessTopics[call.uid]?.remove(value); ok() }
                    else -> { s.lessTopics.getOrPut(call.uid) { HashSet() }.add(value); ok() }
                }
            }
            path.startsWith("v1/social/read/") || path.startsWith("v1/social/unread/") -> {
                val ids = p.all("oid").filter { itemById(it)?.get("canRead")?.asBoolean == true }
                val read = s.read.getOrPut(call.uid) { HashSet() }
                if (!signedIn || ids.isEmpty()) refuse("Nothing to mark") else {
                    if (path.startsWith("v1/social/read/")) read.addAll(ids) else read.removeAll(ids)
                    ok()
                }
            }
            else -> return false
        }
    }
    return true
}
