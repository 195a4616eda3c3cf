package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/*
 * The stand-in server's search routes: the query is looked for in the server's own
 * data, case aside. Topics and other sections match by title, people by name or user name,
 * magazines (stubs/data/search.json) by title, and stories by their title, text or section title;
 * the stories found become a search section ("search/<query>") whose feed the feed route then
 * serves. A category shows [PAGE] results and the page key of the rest ("<category>:<from>"); a
 * section titled exactly as the query is the top result. The full search gives the accounts of
 * other services (search.json "social") one a line.
 */

private const val PAGE = 3

private val TITLES = mapOf("topic" to "Topics", "magazine" to "Magazines", "profile" to "People", "story" to "Stories")

private fun ApiServer.searchData(): JsonObject = JsonParser.parseString(File(dataDir, "search.json").readText()).asJsonObject

private fun String?.has(q: String) = this != null && contains(q, ignoreCase = true)

private fun ApiServer.result(remoteid: String?, title: String?, feedType: String, description: String? = null, author: String? = null) =
        json("remoteid" to remoteid, "title" to title, "description" to description, "feedType" to feedType, "service" to "flipboard",
                "magazineAuthor" to author)

/** Every result of the query, by category, in the order of the data. */
private fun ApiServer.findAll(q: String): Map<String, List<JsonObject>> {
    val found = LinkedHashMap<String, List<JsonObject>>()
    found["topic"] = sections.values.filter { it.str("feedType") == "topic" && it.str("title").has(q) }
            .map { result(it.str("remoteid"), it.str("title"), "topic", it.str("description")) }
    found["magazine"] = searchData().getAsJsonArray("magazines").map { it.asJsonObject }.filter { it.str("title").has(q) }
            .map { result(it.str("remoteid"), it.str("title"), "magazine", it.str("description"), it.str("magazineAuthor")) }
    found["profile"] = users.filter { it.str("realName").has(q) || it.str("username").has(q) }
            .map { result("flipboard/user%2F" + it.str("userid"), it.str("realName"), "profile", "@" + it.str("username")) }
    val stories = JsonArray()
    for (section in sections.values.filter { !it.str("remoteid")!!.startsWith("search/") }) {
        section.getAsJsonArray("items").map { it.asJsonObject }
                .filter { it.str("title").has(q) || it.str("excerptText").has(q) || section.str("title").has(q) }
                .forEach { stories.add(it.deepCopy()) }
    }
    if (stories.size() > 0) {
        val id = "search/" + q.lowercase()
        sections[id] = json("remoteid" to id, "title" to q, "feedType" to "search", "service" to "flipboard", "items" to stories)
        found["story"] = listOf(result(id, "Stories about $q", "story"))
    }
    return found
}

private fun ApiServer.category(name: String, all: List<JsonObject>, from: Int) = json("category" to name, "categoryTitle" to TITLES[name],
        "searchResultItems" to JsonArray().apply { all.drop(from).take(PAGE).forEach { add(it) } },
        "moreResult" to if (all.size > from + PAGE) "$name:${from + PAGE}" else null)

internal fun ApiServer.searchRoutes(call: ApiServer.Call): Boolean {
    // A leading "@" or "#" (the app then shows the people or the topics tab) asks for the name after it.
    val q = call.params.one("q").orEmpty().trim().trimStart('@', '#')
    when (call.path) {
        "v1/search/sections" -> {
            val stream = JsonArray()
            if (q.isNotEmpty()) {
                val found = findAll(q)
                val top = found.values.flatten().firstOrNull { it.str("feedType") != "story" && it.str("title").equals(q, true) }
                if (top != null) stream.add(json("category" to "top_result", "categoryTitle" to "Top result", "searchResultItems" to JsonArray().apply { add(top) }))
                found.forEach { (name, all) -> stream.add(category(name, all.filter { it !== top }, 0)) }
            }
            sendJson(call.ex, json("success" to true, "stream" to stream))
        }
        "v1/search/more" -> {
            val key = call.params.one("category").orEmpty()
            val name = key.substringBefore(':')
            val from = key.substringAfter(':', "0").toIntOrNull() ?: 0
            val all = if (q.isEmpty()) emptyList() else findAll(q)[name].orEmpty().filter { !it.str("title").equals(q, true) }
            sendJson(call.ex, json("success" to true, "stream" to JsonArray().apply { add(category(name, all, from)) }))
        }
        "v1/search/full" -> {
            val lines = searchData().getAsJsonArray("social").map { it.asJsonObject }.filter { q.isNotEmpty() && it.str("title").has(q) }
            respond(call.ex, 200, "application/json", lines.joinToString("") { gson.toJson(it) + "\n" }.toByteArray())
        }
        else -> return false
    }
    return true
}
