package flipboard.service

import app.json.GsonHelper
import java.io.File

/** Writes one language's dynamic strings to their file, on a thread of its own. */
internal class LocalizedStringsWriter(private val strings: Map<String, String>, private val file: File, name: String) : Thread(name) {
    override fun run() {
        GsonHelper.writeJsonFile(strings, file)
    }
}
