package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/*
 * The stand-in for the issue tracker the developer tools file bug reports with
 * (flipboard.service.JiraClient), served under rest/api/2/ beside the API routes; the app reaches
 * it through its "issue_tracker_baseurl" setting. Its users, with the projects each may file in,
 * come from stubs/data/issueTracker.json: a user search matches names and e-mail addresses, an
 * issue is created only for a known reporter in one of the reporter's projects, with a summary,
 * and gets the next key of its project; attachments are kept with the issue they name.
 */

internal class IssueTracker(val users: List<JsonObject>) {
    /** key → the issue as the app sent it, with "attachments" (file name → size) added. */
    val issues = LinkedHashMap<String, JsonObject>()
}

internal val ApiServer.issueTracker: IssueTracker
    get() = synchronized(areaState) {
        areaState.getOrPut("issueTracker") { IssueTracker(readArray("issueTracker.json").map { it.asJsonObject }) } as IssueTracker
    }

internal fun ApiServer.settingsRoutes(call: ApiServer.Call): Boolean {
    val path = call.path
    if (!path.startsWith("rest/api/2/")) {
        return false
    }
    val tracker = issueTracker
    val route = path.removePrefix("rest/api/2/")
    synchronized(tracker) {
        when {
            route == "user/search" -> {
                val query = call.params.one("username").orEmpty().lowercase()
                val found = JsonArray()
                tracker.users.map { it.deepCopy().apply { remove("projects") } }.filter { query.isNotEmpty() && (it.str("name")!!.lowercase().contains(query) || it.str("emailAddress")!!.lowercase().contains(query)) }
                        .forEach { found.add(it) }
                respond(call.ex, 200, "application/json", gson.toJson(found).toByteArray())
            }
            route == "issue" && call.ex.requestMethod == "POST" -> {
                val issue = JsonParser.parseString(String(call.body)).asJsonObject
                val fields = issue.getAsJsonObject("fields")
                val project = fields?.getAsJsonObject("project")?.str("key")
                val reporter = fields?.getAsJsonObject("reporter")?.str("name")
                val user = tracker.users.firstOrNull { it.str("name") == reporter }
                val errors = listOfNotNull(
                        if (user == null) "reporter is required" else null,
                        if (user != null && user.getAsJsonArray("projects").none { it.asString == project }) "project is not allowed" else null,
                        if (fields?.str("summary").isNullOrBlank()) "summary is required" else null)
                if (errors.isNotEmpty()) {
                    respond(call.ex, 400, "application/json", json("errorMessages" to JsonArray().apply { errors.forEach { add(it) } }))
                } else {
                    val key = "$project-" + (tracker.issues.keys.count { it.startsWith("$project-") } + 1)
                    issue.add("attachments", JsonObject())
                    tracker.issues[key] = issue
                    sendJson(call.ex, json("id" to (10000 + tracker.issues.size).toString(), "key" to key, "self" to "rest/api/2/issue/$key"))
                }
            }
            route.startsWith("issue/") && route.endsWith("/attachments") -> {
                val issue = tracker.issues[route.removePrefix("issue/").removeSuffix("/attachments")]
                if (issue == null) {
                    respond(call.ex, 404, "application/json", json("errorMessages" to JsonArray().apply { add("Issue does not exist") }))
                } else {
                    val answer = JsonArray()
                    for ((name, size) in multipartFiles(call.body)) {
                        issue.getAsJsonObject("attachments").addProperty(name, size)
                        answer.add(json("filename" to name, "size" to size.toString(), "self" to "rest/api/2/attachment/$name"))
                    }
                    respond(call.ex, 200, "application/json", gson.toJson(answer).toByteArray())
                }
            }
            else -> respond(call.ex, 404, "application/json", json("errorMessages" to JsonArray().apply { add("no route for /$path") }))
        }
    }
    return true
}

/** The file name and the length of each part of a multipart body. */
private fun multipartFiles(body: ByteArray): List<Pair<String, Int>> {
    val text = String(body, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n")
    return text.split(boundary).mapNotNull { part ->
        val name = Regex("filename=\"([^\"]+)\"").find(part)?.groupValues?.get(1) ?: return@mapNotNull null
        val content = part.substringAfter("\r\n\r\n", "").removeSuffix("\r\n")
        name to content.length
    }
}
