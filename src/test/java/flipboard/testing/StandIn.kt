package flipboard.testing

import android.content.Context
import com.google.gson.JsonObject
import standin.api.ApiServer

/**
 * The stand-in API server: one for the test run, reset to its data files for each test, and the
 * app's preference that points at it.
 */
object StandIn {
    val server: ApiServer by lazy { ApiServer().also { it.start() } }

    /**
     * Changes to the server's remote files (name to the values that stand over the file's) that it
     * serves from the app's start on: a test whose application starts lazily sets them first.
     */
    val nextStartFiles = HashMap<String, JsonObject>()

    fun start(context: Context) {
        server.reset()
        synchronized(server.areaState) { nextStartFiles.forEach { (name, changes) -> server.areaState["static/$name"] = changes } }
        nextStartFiles.clear()
        context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                .putString("server_baseurl", server.baseUrl)
                .putString("support_baseurl", server.baseUrl + "support/")
                .commit()
    }

    /** A story the stand-in server publishes on top of the section's feed. */
    fun publish(sectionId: String, id: String, type: String, title: String, sourceURL: String) {
        val section = server.sections.getValue(sectionId)
        val story = JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            addProperty("title", title)
            addProperty("sourceURL", sourceURL)
            addProperty("sourceDomain", java.net.URI(sourceURL).host)
            addProperty("dateCreated", 1765100000)
        }
        section.add("items", com.google.gson.JsonArray().apply { add(story); addAll(section.getAsJsonArray("items")) })
    }
}
