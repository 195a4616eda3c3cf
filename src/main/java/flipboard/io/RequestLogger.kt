/*
 * Keeps request log entries as JSON files in a requestLogs cache directory, writing under a lock
 * and trimming to the 50 newest files after each write.
 */
package flipboard.io

import app.json.GsonHelper
import flipboard.model.RequestLogEntry
import flipboard.service.FlipboardManager
import okhttp3.Interceptor
import java.io.File

/**
 * store the contents of requests/responses to flipboard's API with a FIFO cap
 */
object RequestLogger {
    private val logDir: File = File(FlipboardManager.instance.appContext.cacheDir, "requestLogs")

    /**
     * A plain file at that path is removed so the directory can be created.
     */
    init {
        if (logDir.isFile) {
            logDir.delete()
        }
        logDir.mkdirs()
    }

    val interceptor: Interceptor = RequestLogInterceptor

    internal fun writeEntry(entry: RequestLogEntry) {
        synchronized(this) {
            // Names start with the request's start time and end with the write time.
            val filename = "${entry.startTimeUTC}-${System.currentTimeMillis()}.json"
            val file = File(logDir, filename)
            file.delete()
            GsonHelper.writeJsonFile(entry, file)
            val entriesToDrop = logDir.listFiles()?.sortedWith(FileNewestFirstComparator())?.drop(50)
            entriesToDrop?.forEach { it.delete() }
        }
    }

    fun readEntries(): List<RequestLogEntry> {
        return logDir.listFiles()?.sortedWith(FileAgeComparator())?.mapNotNull {
            GsonHelper.fromJsonFile(it, RequestLogEntry::class.java)
        } ?: emptyList()
    }
}
