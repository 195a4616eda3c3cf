package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/*
 * The stand-in server's social routes: comments, votes, likes, flips into magazines, short links, read-later saves, suggested people,
 * blocks, reports, follower lists and the count of notifications not seen yet. The seed (stubs/data/social.json, one fact a record, by
 * "kind") gives comments, likes, extra people and who follows whom; every write changes this state, and later reads show it.
 * Legacy routes (FlapService) carry the user id as the last path segment.
 */

/** A comment on an item; replies name the comment they answer. */
internal class CommentRecord(val id: String, val itemId: String, val userid: String, val text: String, val dateCreated: Long, val replyTo: String?) {
    val votes = HashMap<String, String>()
}

internal class SocialState(val people: List<JsonObject>) {
    val comments = LinkedHashMap<String, MutableList<CommentRecord>>()
    val likes = HashMap<String, MutableList<String>>()
    /** itemId → the magazines (remote ids) it was flipped into. */
    val shares = HashMap<String, MutableList<String>>()
    val blocks = HashMap<String, MutableSet<String>>()
    /** Reports as "kind:id:by", in the order they came. */
    val reports = ArrayList<String>()
    val follows = HashMap<String, MutableList<String>>()
    /** "<follower> <section>" → when the follow was made (seconds). */
    val followedAt = HashMap<String, Long>()
    /** "<user> <read-later service>" → the URLs the user saved there, in order. */
    val saved = HashMap<String, MutableList<String>>()
    /** Full URL → its short link, one a URL. */
    val shortLinks = LinkedHashMap<String, String>()
    /** User → the time (seconds) of the newest notification that user's notifications feed showed. */
    val notificationsSeen = HashMap<String, Long>()
    var nextId = 1
}

internal val ApiServer.social: SocialState
    get() = synchronized(areaState) {
        areaState.getOrPut("social") {
            val seed = readArray("social.json").map { it.asJsonObject }.groupBy { it.str("kind") }
            SocialState(seed["person"].orEmpty()).apply {
                for (c in seed["comment"].orEmpty()) {
                    comments.getOrPut(c.str("item")!!) { ArrayList() }
                            .add(CommentRecord(c.str("id")!!, c.str("item")!!, c.str("userid")!!, c.str("text")!!, c.get("dateCreated").asLong, c.str("replyTo")))
                }
                for (l in seed["like"].orEmpty()) likes.getOrPut(l.str("item")!!) { ArrayList() }.add(l.str("userid")!!)
                for (b in seed["block"].orEmpty()) blocks.getOrPut(b.str("userid")!!) { LinkedHashSet() }.add(b.str("blocked")!!)
                for (f in seed["follow"].orEmpty()) {
                    follows.getOrPut(f.str("userid")!!) { ArrayList() }.add(f.str("section")!!)
                    followedAt[f.str("userid") + " " + f.str("section")] = f.get("dateCreated").asLong
                }
            }
        } as SocialState
    }

/** A user of users.json, or one of the extra people of social.json. */
internal fun ApiServer.person(uid: String?): JsonObject? = userById(uid ?: "") ?: social.people.firstOrNull { it.str("userid") == uid }

internal fun ApiServer.profileLink(uid: String): JsonObject {
    val p = person(uid)
    return json("type" to "user", "feedType" to "profile", "service" to "flipboard", "remoteid" to "flipboard/user/$uid",
            "userID" to uid, "username" to p?.str("username"), "title" to (p?.str("realName") ?: uid), "description" to p?.str("description"))
}

/** A section the social data makes: the viewer's notifications, or a user's profile. */
internal fun ApiServer.socialSection(remoteId: String, viewer: String): JsonObject? =
        if (remoteId == "auth/flipboard/notifications") notificationsOf(viewer) else profileSection(remoteId, viewer)

/** The viewer's notifications, newest first: who started following them. */
private fun ApiServer.notificationsOf(uid: String): JsonObject {
    val items = profileFollowersOf(uid).map { follower ->
        val name = person(follower)?.str("realName") ?: follower
        json("id" to "notification-follow-$follower", "type" to "status", "service" to "flipboard", "notificationType" to "followYou",
                "userid" to follower, "authorDisplayName" to name, "text" to "$name is now following you",
                "dateCreated" to (social.followedAt["$follower flipboard/user/$uid"] ?: 0L), "sectionLinks" to JsonArray().apply { add(profileLink(follower)) })
    }.sortedByDescending { it.get("dateCreated").asLong }
    items.firstOrNull()?.let { synchronized(social) { social.notificationsSeen[uid] = it.get("dateCreated").asLong } }
    return json("remoteid" to "auth/flipboard/notifications", "title" to "Notifications", "service" to "flipboard", "feedType" to "notifications",
            "items" to JsonArray().apply { items.forEach { add(it) } })
}

/**
 * A user's profile as a section ("flipboard/user%2F<uid>"): the person's name, as its title and
 * its author's, and whether the viewer blocks them; the items are those the user flipped into
 * their magazines.
 */
private fun ApiServer.profileSection(remoteId: String, viewer: String): JsonObject? {
    val uid = Regex("flipboard/user(?:%2F|/)(\\w+)").matchEntire(remoteId)?.groupValues?.get(1) ?: return null
    val p = person(uid) ?: return null
    val items = JsonArray().apply {
        sections.values.filter { it.str("feedType") == "magazine" && it.str("author") == uid }.forEach { addAll(it.getAsJsonArray("items")) }
    }
    return json("remoteid" to remoteId, "title" to (p.str("realName") ?: uid), "description" to p.str("description"), "service" to "flipboard",
            "feedType" to "profile", "userid" to uid, "isBlockingAuthor" to (uid in social.blocks[viewer].orEmpty()),
            "authorDisplayName" to p.str("realName"), "authorUsername" to p.str("username"),
            "profileSectionLink" to profileLink(uid), "items" to items)
}

/** The author fields every commentary entry carries. */
private fun ApiServer.authored(type: String, uid: String, vararg more: Pair<String, Any?>): JsonObject = json(
        "type" to type, "service" to "flipboard", "userid" to uid, "authorDisplayName" to (person(uid)?.str("realName") ?: uid),
        "authorUsername" to person(uid)?.str("username"), "sectionLinks" to JsonArray().apply { add(profileLink(uid)) }, *more)

private fun ApiServer.commentJson(c: CommentRecord, viewer: String, all: List<CommentRecord>): JsonObject = authored("comment", c.userid,
        "id" to c.id, "text" to c.text, "dateCreated" to c.dateCreated, "canDelete" to (c.userid == viewer),
        "commentVoteState" to (c.votes[viewer] ?: "NONE"),
        "referredByItems" to JsonArray().apply { all.filter { it.replyTo == c.id }.forEach { add(commentJson(it, viewer, all)) } })

private fun ApiServer.magazineSection(idOrTarget: String) = sections.values.firstOrNull {
    it.str("feedType") == "magazine" && (it.str("remoteid") == idOrTarget || it.str("magazineTarget") == idOrTarget)
}

/** The social activity of an item as the app reads it: counts, likes, flips and the comment threads. */
internal fun ApiServer.activityOf(itemId: String, viewer: String): JsonObject {
    val s = social
    val comments = s.comments[itemId].orEmpty()
    val likers = s.likes[itemId].orEmpty()
    val flips = s.shares[itemId].orEmpty()
    val commentary = JsonArray()
    likers.forEach { commentary.add(authored("like", it)) }
    flips.mapNotNull { magazineSection(it) }.forEach { mag ->
        commentary.add(authored("share", mag.str("author") ?: "0", "sectionLinks" to JsonArray().apply {
            add(json("type" to "magazine", "feedType" to "magazine", "remoteid" to mag.str("remoteid"), "title" to mag.str("title")))
        }))
    }
    comments.filter { it.replyTo == null }.forEach { commentary.add(commentJson(it, viewer, comments)) }
    return json("id" to itemId, "ttl" to 60, "commentCount" to comments.size, "likeCount" to likers.size, "shareCount" to flips.size,
            "commentary" to commentary)
}

/** The users who follow this user's profile. */
internal fun ApiServer.profileFollowersOf(uid: String): List<String> = social.follows.filterValues { "flipboard/user/$uid" in it }.keys.sorted()

/** The counts a profile shows: followers, items flipped into the user's magazines, likes and magazines. */
internal fun ApiServer.profileMetrics(uid: String): JsonArray {
    val magazines = sections.values.filter { it.str("feedType") == "magazine" && it.str("author") == uid }
    val counts = listOf("follower" to profileFollowersOf(uid).size, "articles" to magazines.sumOf { it.getAsJsonArray("items").size() },
            "favorite" to social.likes.values.count { uid in it }, "magazineCount" to magazines.size)
    return JsonArray().apply { counts.forEach { (type, n) -> add(json("type" to type, "value" to n.toString(), "raw" to n)) } }
}

/** The item of any section with this id or source URL. */
internal fun ApiServer.findItem(idOrUrl: String?): JsonObject? = sections.values.asSequence()
        .flatMap { it.getAsJsonArray("items").asSequence().map { item -> item.asJsonObject } }
        .firstOrNull { it.str("id") == idOrUrl || it.str("sourceURL") == idOrUrl }

private fun ApiServer.shortLink(url: String): String = social.shortLinks.getOrPut(url) { "https://flip.example/s" + (social.shortLinks.size + 1) }

/**
 * The people suggested to follow: on the app, everyone the user does not follow yet; on another
 * service, those who linked the same service, once the user linked it too.
 */
private fun ApiServer.suggestedFor(uid: String, service: String): List<String>? {
    val followed = social.follows[uid].orEmpty() + stateOf(uid).data.getAsJsonArray("tocSections")?.map { it.asJsonObject.str("remoteid") ?: "" }.orEmpty()
    fun linked(user: JsonObject) = user.getAsJsonArray("linkedServices")?.any { it.asJsonObject.str("service") == service } == true
    val everyone = users + social.people
    if (service != "flipboard" && userById(uid)?.let { linked(it) } != true) return null
    return everyone.filter { service == "flipboard" || linked(it) }.mapNotNull { it.str("userid") }
            .filter { it != uid && "flipboard/user/$it" !in followed && "flipboard/user%2F$it" !in followed && it !in social.blocks[uid].orEmpty() }
}

internal fun ApiServer.socialRoutes(call: ApiServer.Call): Boolean {
    val p = call.params
    val s = social
    val path = call.path
    val signedIn = userById(call.uid) != null
    fun ok(vararg more: Pair<String, Any?>) = sendJson(call.ex, json("success" to true, *more))
    fun refuse(message: String) = sendJson(call.ex, json("success" to false, "errormessage" to message))
    synchronized(s) {
        when {
            path == "v1/social/activity" || path == "v1/social/comments" -> {
                // A user's posts section ("flipboard-_posts_:m:<uid>-0") carries that user's counts.
                val owner = p.all("oid").firstNotNullOfOrNull { Regex("flipboard-_posts_:m:(\\w+)-0").matchEntire(it)?.groupValues?.get(1) }
                sendJson(call.ex, json("success" to true, "items" to JsonArray().apply { p.all("oid").forEach { add(activityOf(it, call.uid)) } },
                        "profileMetrics" to owner?.let { profileMetrics(it) }))
            }
            path == "v1/social/followers" -> {
                // One page of followers a request, two to a page; the page key is the next offset.
                val followers = profileFollowersOf(p.one("userid") ?: call.uid)
                val from = p.one("pageKey")?.toIntOrNull() ?: 0
                val page = followers.drop(from).take(2)
                ok("followerCount" to followers.size, "pageKey" to if (from + page.size < followers.size) (from + page.size).toString() else null,
                        "items" to JsonArray().apply { page.forEach { add(profileLink(it)) } })
            }
            path == "v1/social/comment" -> {
                val text = p.one("text")?.trim()
                val oid = p.one("oid")
                when {
                    !signedIn -> refuse("Not signed in")
                    text.isNullOrEmpty() || oid == null || findItem(oid) == null -> refuse("Nothing to comment on")
                    else -> {
                        val record = CommentRecord("c-new-" + s.nextId++, oid, call.uid, text, System.currentTimeMillis() / 1000, p.one("replyTo"))
                        s.comments.getOrPut(oid) { ArrayList() }.add(record)
                        ok("result" to json("id" to record.id))
                    }
                }
            }
            path == "v1/social/voteComment" -> {
                val comment = s.comments.values.flatten().firstOrNull { it.id == p.one("commentid") }
                if (comment == null || !signedIn) refuse("No such comment") else {
                    comment.votes[call.uid] = p.one("vote") ?: "NONE"
                    ok()
                }
            }
            path == "v1/social/removeComment" -> {
                // Items without a social id of their own are named by their comments alone.
                val list = s.comments[p.one("oid")] ?: s.comments.values.firstOrNull { l -> l.any { it.id == p.one("commentid") } }
                val comment = list?.firstOrNull { it.id == p.one("commentid") }
                if (comment == null || comment.userid != call.uid) refuse("Only your own comments can be removed") else {
                    list.removeAll { it === comment || it.replyTo == comment.id }
                    ok()
                }
            }
            path == "v1/social/flagComment" -> {
                s.reports.add("comment:" + p.one("commentid") + ":" + call.uid)
                ok()
            }
            path.startsWith("v1/social/likes/") -> {
                // One page of likers a request, two to a page; the page key is the next offset.
                val oid = p.all("oid").firstOrNull() ?: ""
                val likers = s.likes[oid].orEmpty()
                val from = p.one("pageKey")?.toIntOrNull() ?: 0
                val page = likers.drop(from).take(2)
                val next = if (from + page.size < likers.size) (from + page.size).toString() else null
                sendJson(call.ex, json("success" to true, "pageKey" to next, "items" to JsonArray().apply {
                    add(json("id" to oid, "likeCount" to likers.size, "commentary" to JsonArray().apply { page.forEach { add(authored("like", it)) } }))
                }))
            }
            path == "v1/social/compose" -> {
                val targets = p.all("target").mapNotNull { magazineSection(it) }
                val url = p.one("url")
                when {
                    !signedIn -> refuse("Not signed in")
                    url.isNullOrEmpty() || targets.isEmpty() -> refuse("Nothing to flip")
                    targets.any { it.str("author") != call.uid } -> refuse("Not your magazine")
                    else -> {
                        val original = findItem(url)
                        for (mag in targets) {
                            val flipped = (original?.deepCopy() ?: json("type" to "post", "title" to url, "sourceURL" to url))
                            flipped.addProperty("id", mag.str("magazineTarget") + "-" + s.nextId++)
                            flipped.addProperty("plainText", p.one("message"))
                            flipped.addProperty("dateCreated", System.currentTimeMillis() / 1000)
                            mag.getAsJsonArray("items").apply {
                                val rest = JsonArray().also { it.addAll(this) }
                                while (size() > 0) remove(0)
                                add(flipped)
                                addAll(rest)
                            }
                            original?.str("id")?.let { s.shares.getOrPut(it) { ArrayList() }.add(mag.str("remoteid")!!) }
                        }
                        ok("result" to targets.first().str("remoteid"))
                    }
                }
            }
            path == "v1/community/groups" -> {
                // The groups (sections of feed type "community") that list the user among their members.
                val uid = p.one("userid") ?: call.uid
                ok("communities" to JsonArray().apply {
                    sections.values.filter { g -> g.str("feedType") == "community" && g.getAsJsonArray("members")?.any { it.asString == uid } == true }
                            .forEach { add(json("remoteid" to it.str("remoteid"), "title" to it.str("title"), "feedType" to "community", "service" to "flipboard")) }
                })
            }
            path == "v1/social/shortenURL" -> {
                val url = p.one("url")
                if (url.isNullOrEmpty()) refuse("No URL to shorten") else ok("result" to shortLink(url))
            }
            path == "v1/social/flagUser" -> {
                if (!signedIn || person(p.one("authorid")) == null) refuse("No such user") else {
                    s.reports.add("user:" + p.one("authorid") + ":" + call.uid)
                    ok()
                }
            }
            path.startsWith("v1/social/save/") -> {
                // Saving for later needs the user signed in to that read-later service.
                val service = p.one("service")
                val url = p.one("url")
                val linked = userById(call.uid)?.let { u -> listOf("readLaterServices", "linkedServices").flatMap { u.getAsJsonArray(it)?.toList().orEmpty() } }
                        .orEmpty().map { it.asJsonObject.str("service") }
                if (url.isNullOrEmpty() || service !in linked) refuse("Not signed in to $service") else {
                    s.saved.getOrPut(call.uid + " " + service) { ArrayList() }.add(url)
                    ok()
                }
            }
            path.startsWith("v1/social/suggestedFollows/") -> {
                // One page of suggestions a request, two to a page; the page key is the next offset.
                val people = suggestedFor(call.uid, p.one("service") ?: "flipboard")
                val from = p.one("pageKey")?.toIntOrNull() ?: 0
                val page = people.orEmpty().drop(from).take(2)
                if (people == null) refuse("Not signed in to " + p.one("service")) else ok(
                        "pageKey" to if (from + page.size < people.size) (from + page.size).toString() else null,
                        "items" to JsonArray().apply { page.forEach { add(profileLink(it)) } })
            }
            path.startsWith("v1/social/suggestedFollowsFromEmail/") -> {
                // Each address comes lower-cased with "friend" after it; the users with those addresses match.
                val emails = p.all("email").map { java.net.URLDecoder.decode(it, "UTF-8").removeSuffix("friend") }
                ok("items" to JsonArray().apply {
                    users.filter { it.str("email")?.lowercase() in emails && it.str("userid") != call.uid && it.str("userid") !in s.blocks[call.uid].orEmpty() }.forEach { add(profileLink(it.str("userid")!!)) }
                })
            }
            path == "v1/social/unreadCount" -> ok("unreadCounts" to json(call.uid to profileFollowersOf(call.uid)
                    .count { (s.followedAt["$it flipboard/user/${call.uid}"] ?: 0L) > (s.notificationsSeen[call.uid] ?: 0L) }))
            path == "v1/social/blocks" -> ok("items" to JsonArray().apply { s.blocks[call.uid].orEmpty().forEach { add(profileLink(it)) } })
            path == "v1/social/block" || path == "v1/social/unblock" -> {
                val ids = p.all("serviceUserid")
                if (!signedIn || ids.isEmpty()) refuse("No one to block") else {
                    val blocked = s.blocks.getOrPut(call.uid) { LinkedHashSet() }
                    if (path.endsWith("/block")) blocked.addAll(ids) else blocked.removeAll(ids)
                    ok()
                }
            }
            else -> return false
        }
    }
    return true
}
