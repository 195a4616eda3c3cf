package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Stand-in routes of the magazines area (part of the stand-in API server, see ApiServer):
 * magazines made, edited, reordered and deleted, their contributors and invitations, items
 * removed or made the cover, custom boards made from sources, renamed, re-topiced and deleted,
 * and joining and leaving community groups. A magazine is kept as a section of the server
 * (feed type "magazine", with its author's user id, its target, visibility and contributors), so
 * feeds and user info show it; the seed magazines come from stubs/data/magazines.json. Legacy
 * calls (FlapService) carry the user id as the path's last segment.
 */
internal fun ApiServer.magazineRoutes(call: ApiServer.Call): Boolean {
    val p = call.params
    val uid = call.uid
    val path = call.path.replace(Regex("/\\d+$"), "")
    fun ok(vararg more: Pair<String, Any?>) = sendJson(call.ex, json("success" to true, *more))
    fun refuse(message: String) = sendJson(call.ex, json("success" to false, "errormessage" to message))
    when (path) {
        "v1/curator/createMagazine" -> {
            val title = p.one("title")?.trim()
            if (userById(uid) == null || title.isNullOrEmpty()) return true.also { refuse("A magazine needs a title") }
            val number = (areaState["magazines.created"] as? Int ?: 0) + 1
            areaState["magazines.created"] = number
            val target = "$uid-new-$number"
            val magazine = json("remoteid" to "flipboard/magazine/$target", "title" to title, "description" to p.one("description"),
                    "service" to "flipboard", "feedType" to "magazine", "imageUrl" to null, "author" to uid, "magazineTarget" to target,
                    "magazineVisibility" to (p.one("magazineVisibility") ?: "public"), "contributors" to JsonArray(), "items" to JsonArray())
            sections[magazine.str("remoteid")!!] = magazine
            magazineOrder(uid).add(0, target)
            ok("magazine" to magazineJson(magazine))
        }
        "v1/curator/updateMagazine", "v1/curator/editMagazine" -> {
            val magazine = ownMagazine(p.one("target"), uid) ?: return true.also { refuse("Not your magazine") }
            // The legacy form pairs each key=.. with the value=.. at the same place.
            val changes = if (path.endsWith("editMagazine")) p["key"].orEmpty().zip(p["value"].orEmpty())
            else listOf("magazineVisibility", "title", "description", "magazineContributorsCanInviteOthers").mapNotNull { k -> p.one(k)?.let { k to it } }
            for ((key, value) in changes) when (key) {
                "title" -> if (value.isBlank()) return true.also { refuse("A magazine needs a title") } else magazine.addProperty("title", value)
                "description", "magazineVisibility", "magazineCategory" -> magazine.addProperty(key, value)
                "magazineContributorsCanInviteOthers" -> magazine.addProperty(key, value.toBoolean())
                "coverItemId" -> magazine.addProperty("coverItemId", value.ifEmpty { null })
                "imageURL" -> magazine.addProperty("imageUrl", value.ifEmpty { null })
            }
            if (changes.any { it.first == "coverItemId" && it.second.isEmpty() }) magazine.add("imageUrl", null)
            ok("magazine" to magazineJson(magazine))
        }
        "v1/curator/destroyMagazine" -> {
            val magazine = ownMagazine(p.one("target"), uid) ?: return true.also { refuse("Not your magazine") }
            sections.remove(magazine.str("remoteid"))
            magazineOrder(uid).remove(magazine.str("magazineTarget"))
            ok()
        }
        "v1/curator/moveMagazine" -> {
            val target = p.one("target")
            val order = magazineOrder(uid)
            val after = p.one("after")
            if (target !in order || (after != null && after !in order)) return true.also { refuse("No such magazine") }
            order.remove(target)
            order.add(if (after == null) 0 else order.indexOf(after) + 1, target!!)
            ok()
        }
        "v1/community/join", "v1/community/leave" -> {
            val group = communityByTarget(p.one("target")) ?: return true.also { refuse("No such group") }
            val members = group.getAsJsonArray("members")
            if (userById(uid) == null) return true.also { refuse("Sign in to join a group") }
            members.removeAll { it.asString == uid }
            if (path.endsWith("join")) members.add(uid)
            ok("communities" to JsonArray().apply {
                sections.values.filter { g -> g.str("feedType") == "community" && g.getAsJsonArray("members").any { it.asString == uid } }.forEach { add(magazineJson(it)) }
            })
        }
        "v1/community/members", "v1/community/experts" -> {
            val group = communityByTarget(p.one("groupid")) ?: return true.also { refuse("No such group") }
            val people = group.getAsJsonArray(path.substringAfterLast('/')).map { it.asString }
            val from = p.one("pageKey")?.toIntOrNull() ?: 0
            val to = minOf(people.size, from + (p.one("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: 50))
            ok("items" to JsonArray().apply { people.subList(minOf(from, to), to).forEach { add(personJson(it)) } },
                    "pageKey" to if (to < people.size) to.toString() else null)
        }
        "v1/curator/magazines" -> ok("magazines" to magazinesOf(uid))
        "v1/curator/contributorMagazines" -> ok("magazines" to JsonArray().apply {
            sections.values.filter { it.str("feedType") == "magazine" && it.getAsJsonArray("contributors")?.any { c -> c.asString == uid } == true }
                    .forEach { add(magazineJson(it)) }
        })
        "v1/curator/contributors" -> {
            val magazine = sections[p.one("section")]?.takeIf { it.str("feedType") == "magazine" } ?: return true.also { refuse("No such magazine") }
            ok("contributors" to JsonArray().apply { magazine.getAsJsonArray("contributors").forEach { add(personJson(it.asString)) } })
        }
        "v1/curator/removeContributor" -> {
            val magazine = magazineByTarget(p.one("target")) ?: return true.also { refuse("No such magazine") }
            val contributor = p.one("contributorid")
            val contributors = magazine.getAsJsonArray("contributors")
            // The owner takes anyone off; a contributor only takes themselves off.
            val at = contributors.indexOfFirst { it.asString == contributor }
            if (at < 0 || (magazine.str("author") != uid && contributor != uid)) return true.also { refuse("Not a contributor") }
            contributors.remove(at)
            ok()
        }
        "v1/curator/acceptInvite" -> {
            val magazine = magazineByTarget(p.one("target"))
            if (userById(uid) == null || magazine == null || magazine.str("inviteToken") != p.one("inviteToken")) return true.also { refuse("This invitation is no longer valid") }
            val contributors = magazine.getAsJsonArray("contributors")
            if (contributors.none { it.asString == uid } && magazine.str("author") != uid) contributors.add(uid)
            magazine.getAsJsonArray("invited")?.removeAll { it.asString == uid }
            ok("created" to true, "results" to JsonArray().apply { add(magazineJson(magazine)) })
        }
        "v1/social/destroy" -> {
            val magazine = ownMagazine(p.one("target"), uid) ?: return true.also { refuse("Not your magazine") }
            val items = magazine.getAsJsonArray("items")
            val at = items.indexOfFirst { it.asJsonObject.str("id") == p.one("oid") }
            if (at < 0) return true.also { refuse("No such item") }
            items.remove(at)
            ok()
        }
        "v1/social/shortenSection" -> {
            val section = sections[p.one("sectionid")] ?: return true.also { refuse("No such section") }
            val link = "${baseUrl}s/" + section.str("remoteid")!!.substringAfterLast('/')
            val invite = if (p.one("type") == "inviteToContribute") section.str("inviteToken") ?: "invite-" + section.str("magazineTarget") else null
            invite?.let { section.addProperty("inviteToken", it) }
            ok("result" to (if (invite != null) "$link?inviteToken=$invite" else link), "permalink" to link)
        }
        "v1/boards" -> sendJson(call.ex, json("success" to true, "results" to JsonArray().apply {
            sections.values.filter { it.str("feedType") == "board" && it.str("boardId")?.startsWith("$uid-") == true }.forEach { add(it.deepCopy().apply { remove("items") }) }
        }))
        "v1/boards/createBag" -> {
            val sources = p.all("sections").filter { sections[it] != null }
            val title = p.one("title")?.trim()
            if (userById(uid) == null || title.isNullOrEmpty() || sources.isEmpty()) return true.also { refuse("A board needs a title and a source") }
            val number = (areaState["magazines.bags"] as? Int ?: 0) + 1
            areaState["magazines.bags"] = number
            val board = json("remoteid" to "board/$uid-bag-$number", "boardId" to "$uid-bag-$number", "title" to title, "description" to p.one("description"),
                    "service" to "flipboard", "feedType" to "board", "imageUrl" to null, "version" to 1,
                    "subsections" to JsonArray().apply { sources.forEach { add(topicInfo(sections[it]!!)) } })
            fillBoardItems(board)
            sections[board.str("remoteid")!!] = board
            sendJson(call.ex, boardsAnswer(board))
        }
        "v1/boards/updateTitle", "v1/boards/updateSections", "v1/boards/addMagazines", "v1/boards/delete" -> {
            val board = boardById(p.one("boardId"))?.takeIf { it.str("boardId")!!.startsWith("$uid-") } ?: return true.also { refuse("Not your board") }
            // A write made from an older version of the board is refused.
            if (!path.endsWith("delete") && p.one("version") != board.get("version").asString) return true.also { refuse("The board changed meanwhile") }
            val topics = board.getAsJsonArray("subsections")
            when (path) {
                "v1/boards/delete" -> return true.also { sections.remove(board.str("remoteid")); ok() }
                "v1/boards/updateTitle" -> {
                    if (p.one("title").isNullOrBlank()) return true.also { refuse("A board needs a title") }
                    board.addProperty("title", p.one("title"))
                    board.addProperty("description", p.one("description"))
                }
                "v1/boards/addMagazines" -> {
                    // The magazines a board is made of (a smart magazine's group magazines), beside its topics.
                    val magazines = board.getAsJsonArray("magazines") ?: JsonArray().also { board.add("magazines", it) }
                    p.all("magazines").mapNotNull { sections[it] }.filter { m -> magazines.none { it.asJsonObject.str("remoteid") == m.str("remoteid") } }
                            .forEach { magazines.add(topicInfo(it)) }
                }
                else -> {
                    val added = p.all("add").mapNotNull { sections[it] }.filter { a -> topics.none { it.asJsonObject.str("remoteid") == a.str("remoteid") } }
                    val removed = p.all("remove")
                    if (topics.size() + added.size - topics.count { it.asJsonObject.str("remoteid") in removed } < 1) return true.also { refuse("A board needs a source") }
                    topics.removeAll { it.asJsonObject.str("remoteid") in removed }
                    added.forEach { topics.add(topicInfo(it)) }
                    fillBoardItems(board)
                }
            }
            board.addProperty("version", board.get("version").asInt + 1)
            sendJson(call.ex, boardsAnswer(board))
        }
        else -> return false
    }
    return true
}

/** The user's magazines in the user's order: the seed's, then the made ones, each moved where the user put it. */
internal fun ApiServer.magazineOrder(uid: String): MutableList<String> = synchronized(areaState) {
    @Suppress("UNCHECKED_CAST")
    areaState.getOrPut("magazines.order.$uid") {
        sections.values.filter { it.str("feedType") == "magazine" && it.str("author") == uid }.mapNotNull { it.str("magazineTarget") }.toMutableList()
    } as MutableList<String>
}

/** The user's own magazines as user info lists them (Magazine), in the user's order. */
internal fun ApiServer.magazinesOf(uid: String) = JsonArray().apply {
    magazineOrder(uid).mapNotNull { magazineByTarget(it) }.forEach { add(magazineJson(it)) }
}

/** The viewer's pending invitation to contribute to the magazine (its "invited" users), for the feed's metadata item; else null. */
internal fun ApiServer.magazineInvite(section: JsonObject, viewer: String): JsonObject? {
    if (section.getAsJsonArray("invited")?.any { it.asString == viewer } != true) return null
    return json("inviteToken" to section.str("inviteToken"), "magazineTarget" to section.str("magazineTarget"), "title" to section.str("title"),
            "authorDisplayName" to section.str("author")?.let { userById(it) }?.str("realName"))
}

/** The fields of a magazine's feed metadata that tell who may act on it. */
internal fun ApiServer.magazineMeta(section: JsonObject, viewer: String, meta: JsonObject) {
    if (section.str("feedType") == "community") {
        meta.addProperty("joinTarget", section.str("joinTarget"))
        meta.addProperty("isMember", section.getAsJsonArray("members")?.any { it.asString == viewer } == true)
        meta.addProperty("authorDescription", section.str("description"))
    }
    if (section.str("feedType") != "magazine") return
    val author = section.str("author") ?: return
    meta.addProperty("userid", author)
    meta.addProperty("magazineTarget", section.str("magazineTarget"))
    meta.addProperty("magazineVisibility", section.str("magazineVisibility"))
    meta.addProperty("_private", section.str("magazineVisibility") == "private")
    meta.addProperty("authorDisplayName", userById(author)?.str("realName"))
    meta.addProperty("magazineContributorsCanInviteOthers", section.get("magazineContributorsCanInviteOthers")?.asBoolean ?: false)
    meta.addProperty("isMember", author == viewer || section.getAsJsonArray("contributors")?.any { it.asString == viewer } == true)
    section.str("imageUrl")?.let { meta.addProperty("image", it) }
}

/** A group's sidebar item for its header: its member count, or null for any other section. */
internal fun ApiServer.communitySidebar(section: JsonObject): JsonObject? {
    if (section.str("feedType") != "community") return null
    val count = section.getAsJsonArray("members").size()
    return json("type" to "sidebar", "sectionID" to section.str("remoteid"), "groupId" to "community", "usageType" to "magazines",
            "renderHints" to JsonArray().apply { add(json("type" to "sidebar")) }, "items" to JsonArray(),
            "metrics" to JsonArray().apply { add(json("type" to "contributors", "value" to count.toString(), "displayName" to "Members", "raw" to count)) })
}

private fun ApiServer.communityByTarget(target: String?): JsonObject? =
        sections.values.firstOrNull { target != null && it.str("feedType") == "community" && it.str("joinTarget") == target }

private fun ApiServer.magazineByTarget(target: String?): JsonObject? =
        sections.values.firstOrNull { target != null && it.str("feedType") == "magazine" && it.str("magazineTarget") == target }

private fun ApiServer.ownMagazine(target: String?, uid: String): JsonObject? = magazineByTarget(target)?.takeIf { it.str("author") == uid }

private fun ApiServer.personJson(uid: String): JsonObject {
    val user = userById(uid)
    return json("type" to "user", "service" to "flipboard", "userid" to uid, "authorDisplayName" to (user?.str("realName") ?: uid),
            "authorUsername" to user?.str("username"), "name" to (user?.str("realName") ?: uid))
}

private fun ApiServer.magazineJson(m: JsonObject): JsonObject {
    val author = m.str("author")
    return json("remoteid" to m.str("remoteid"), "magazineTarget" to m.str("magazineTarget"), "title" to m.str("title"),
            "description" to m.str("description"), "service" to "flipboard", "feedType" to "magazine", "imageURL" to m.str("imageUrl"),
            "magazineVisibility" to (m.str("magazineVisibility") ?: "public"), "magazineCategory" to m.str("magazineCategory"),
            "magazineContributorsCanInviteOthers" to (m.get("magazineContributorsCanInviteOthers")?.asBoolean ?: false),
            "author" to json("userid" to author, "authorDisplayName" to userById(author ?: "")?.str("realName"), "authorUsername" to userById(author ?: "")?.str("username")))
}
