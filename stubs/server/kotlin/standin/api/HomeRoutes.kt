/*
 * Answers the home area's calls by request path and returns false for any path it does not own. A
 * rearrange moves the favourite at index from to index to and bumps the user's favourites version.
 * A new board takes the next number of the shared home.boards counter and is stored among the
 * sections by its remoteid. addSection and removeSection keep at least one topic, bump the board's
 * version and rebuild its items through fillBoardItems, which takes item i of each topic in turn.
 * The content guide lists the related topics from home.json that the section does not already
 * hold.
 */
package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Stand-in routes of the home area (part of the stand-in API server, see ApiServer): moving a
 * favourite, smart boards made from topics (create, cover, info, a topic added or taken away), and
 * the content guide of a section, whose related topics come from stubs/data/home.json. A board is
 * kept as a section of the server, so feeds, favourites and the user's state can hold it; its
 * items are those of its topics, taken in turn.
 */
internal fun ApiServer.homeRoutes(call: ApiServer.Call): Boolean {
    val params = call.params
    when (call.path) {
        "v1/users/favorites/rearrange" -> {
            val state = stateOf(call.uid)
            val from = params.one("from")?.toIntOrNull() ?: -1
            val to = params.one("to")?.toIntOrNull() ?: -1
            if (userById(call.uid) == null || from !in state.favorites.indices || to !in state.favorites.indices) {
                sendJson(call.ex, json("success" to false, "errormessage" to "no favourite at $from or $to"))
                return true
            }
            state.favorites.add(to, state.favorites.removeAt(from))
            state.favoritesVersion++
            sendJson(call.ex, json("success" to true, "result" to state.favoritesVersion))
        }
        "v1/boards/create" -> {
            val topicIds = params.all("topics").filter { sections[it] != null }
            if (userById(call.uid) == null || topicIds.isEmpty()) {
                sendJson(call.ex, json("success" to false, "errormessage" to "a board needs a topic"))
                return true
            }
            val boardNumber = (areaState["home.boards"] as? Int ?: 0) + 1
            areaState["home.boards"] = boardNumber
            val root = sections[params.one("rootTopic")] ?: sections[topicIds[0]]!!
            val board = json("remoteid" to "board/${call.uid}-$boardNumber", "boardId" to "${call.uid}-$boardNumber",
                    "title" to (params.one("title") ?: root.str("title")), "description" to root.str("description"),
                    "service" to "flipboard", "feedType" to "board", "imageUrl" to null, "version" to 1,
                    "rootTopic" to topicInfo(root), "subsections" to JsonArray().apply { topicIds.forEach { add(topicInfo(sections[it]!!)) } })
            fillBoardItems(board)
            sections[board.str("remoteid")!!] = board
            sendJson(call.ex, boardsAnswer(board))
        }
        "v1/boards/info", "v1/boards/update" -> {
            val board = boardById(params.one("boardId"))
            if (board == null) sendJson(call.ex, json("success" to false, "errormessage" to "no such board")) else sendJson(call.ex, boardsAnswer(board))
        }
        "v1/boards/addSection", "v1/boards/removeSection" -> {
            val board = boardById(params.one("boardid"))
            val topic = sections[params.one("sectionid")]
            if (board == null || topic == null || topic.str("feedType") == "board") {
                sendJson(call.ex, json("success" to false, "errormessage" to "no such board or topic"))
                return true
            }
            val topics = board.getAsJsonArray("subsections")
            val at = topics.indexOfFirst { it.asJsonObject.str("remoteid") == topic.str("remoteid") }
            if (call.path.endsWith("addSection") && at < 0) {
                topics.add(topicInfo(topic))
            } else if (call.path.endsWith("removeSection") && at >= 0 && topics.size() > 1) {
                topics.remove(at)
            } else {
                sendJson(call.ex, json("success" to false, "errormessage" to "the board can't take that change"))
                return true
            }
            board.addProperty("version", (board.get("version")?.asInt ?: 0) + 1)
            fillBoardItems(board)
            sendJson(call.ex, boardsAnswer(board))
        }
        "v1/content/contentGuide" -> {
            val section = sections[params.one("section")]
            if (section == null) {
                sendJson(call.ex, json("success" to false, "errormessage" to "no such section"))
                return true
            }
            val topicOf = section.getAsJsonObject("rootTopic")?.str("remoteid") ?: section.str("remoteid")
            val own = section.getAsJsonArray("subsections")?.map { it.asJsonObject.str("remoteid") }.orEmpty()
            val related = relatedTopics(topicOf)
            val items = JsonArray().apply {
                related.filter { it !in own }.mapNotNull { sections[it] }.forEach { add(feedSection(it).apply { remove("image") }) }
            }
            sendJson(call.ex, json("success" to true, "groups" to JsonArray().apply {
                if (items.size() > 0) add(json("title" to "Related topics", "groupid" to "related", "sections" to items))
            }))
        }
        else -> return false
    }
    return true
}

/** The topics related to a topic, from stubs/data/home.json: `[{"topic": id, "related": [id, ...]}, ...]`. */
private fun ApiServer.relatedTopics(topic: String?): List<String> = readArray("home.json").map { it.asJsonObject }
        .firstOrNull { it.str("topic") == topic }?.getAsJsonArray("related")?.map { it.asString }.orEmpty()

/** The board of that board id, or of that section id. */
internal fun ApiServer.boardById(boardId: String?): JsonObject? =
        sections.values.firstOrNull { boardId != null && it.str("boardId") != null && (it.str("boardId") == boardId || it.str("remoteid") == boardId) }

internal fun ApiServer.topicInfo(s: JsonObject) = json("remoteid" to s.str("remoteid"), "title" to s.str("title"),
        "description" to s.str("description"), "service" to s.str("service"), "feedType" to s.str("feedType"))

internal fun ApiServer.boardsAnswer(board: JsonObject) = json("success" to true, "results" to JsonArray().apply {
    add(board.deepCopy().apply { remove("items") })
})

/** The board's items: those of its topics, one of each in turn. */
internal fun ApiServer.fillBoardItems(board: JsonObject) {
    val lists = board.getAsJsonArray("subsections").mapNotNull { sections[it.asJsonObject.str("remoteid")]?.getAsJsonArray("items") }
    val items = JsonArray()
    for (i in 0 until (lists.maxOfOrNull { it.size() } ?: 0)) lists.filter { i < it.size() }.forEach { items.add(it[i]) }
    board.add("items", items)
}
