package flipboard.toolbox.usage

import android.content.Context
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Collects submitted usage events in a cache file (one JSON event a line) and uploads them in
 * batches to the usage host. Subclasses supply the app, user and device properties stamped on
 * each event and the JSON serialization.
 */
abstract class UsageManager(
        protected val appContext: Context,
        protected val httpClient: OkHttpClient,
        private val sendToFirebase: (UsageEvent) -> Unit,
        private val reportCrash: (Throwable) -> Unit
) {
    private val cacheFile = File(appContext.filesDir, "usage_events.json")
    private val executor = Executors.newSingleThreadExecutor()
    private val lock = Any()

    /** Events in the cache file; -1 until the file is first counted. */
    private var cachedCount = -1

    abstract fun finishedUpload()
    abstract fun getActivatedVersion(): String
    abstract fun getAppMode(): String
    abstract fun getContentGuideEdition(): String?
    abstract fun getFromBriefing(): Boolean?
    abstract fun getNetwork(): String
    abstract fun getNetworkOperatorName(): String
    abstract fun getProductType(): UsageEvent.ProductType
    abstract fun getReferringCampaign(): String?
    abstract fun getRunningExperiments(): String
    abstract fun getSessionId(): String?
    abstract fun getUdid(): String?
    abstract fun getUsageUrl(): String?
    abstract fun getUserId(): Long
    abstract fun getVersion(): String
    abstract fun readValues(inputStream: java.io.InputStream): List<UsageEvent>
    abstract fun serialize(usageEvent: Any): String?
    abstract fun serialize(usageEvent: Any, outputStream: java.io.OutputStream)
    abstract fun startingUpload()

    /**
     * Stamps the event on the calling thread, then caches it (and mirrors it to Firebase when
     * asked) in the background. A full batch triggers an upload.
     */
    fun submit(event: UsageEvent, sendToFirebase: Boolean) {
        stamp(event)
        executor.execute {
            if (sendToFirebase) {
                try {
                    this.sendToFirebase(event)
                } catch (t: Throwable) {
                    reportCrash(t)
                }
            }
            addToCache(listOf(event))
            if (cachedCount >= UPLOAD_BATCH_SIZE) {
                uploadNow()
            }
        }
    }

    fun stamp(event: UsageEvent) {
        event.time = System.currentTimeMillis()
        if (event.prod_type == null) {
            event.prod_type = getProductType()
        }
        try {
            event.session_id = getSessionId()
            event.user_id = getUserId()
            event.udid = getUdid()
            event.app_version = getVersion()
            event.activated_version = getActivatedVersion()
            event.app_mode = getAppMode()
            event.network = getNetwork()
            event.carrier = getNetworkOperatorName()
            event.experiments = getRunningExperiments()
            event.content_guide_edition = getContentGuideEdition()
            event.referring_campaign = getReferringCampaign()
            event.from_briefing = getFromBriefing()
        } catch (e: RuntimeException) {
            // A property that cannot be read (no user yet, say) leaves the rest unset.
            reportCrash(e)
        }
    }

    /** Appends the events to the cache file right away, on the calling thread. */
    fun addToCache(events: List<UsageEvent>) {
        synchronized(lock) {
            try {
                countCached()
                FileOutputStream(cacheFile, true).use { out ->
                    for (event in events) {
                        serialize(event, out)
                        out.write('\n'.toInt())
                    }
                }
                cachedCount += events.size
            } catch (e: IOException) {
                reportCrash(e)
            }
        }
    }

    /** Uploads the cached events in the background. */
    fun upload() {
        executor.execute { uploadNow() }
    }

    private fun countCached() {
        if (cachedCount < 0) {
            cachedCount = if (cacheFile.exists()) cacheFile.readLines().count { it.isNotBlank() } else 0
        }
    }

    /**
     * Sends every cached event as JSON lines in one POST. On success the sent events leave the
     * cache (events cached meanwhile stay); on failure they all stay for the next attempt.
     */
    private fun uploadNow() {
        val url = getUsageUrl() ?: return
        val body: String
        val uploadedLines: Int
        synchronized(lock) {
            if (!cacheFile.exists()) {
                return
            }
            uploadedLines = cacheFile.readLines().count { it.isNotBlank() }
            val events = try {
                cacheFile.inputStream().use { readValues(it) }
            } catch (e: Exception) {
                // An unreadable cache would block every later upload, so it is dropped.
                reportCrash(e)
                cacheFile.delete()
                cachedCount = 0
                return
            }
            if (events.isEmpty()) {
                return
            }
            body = events.mapNotNull { serialize(it) }.joinToString("\n")
        }
        startingUpload()
        try {
            val request = Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                    .build()
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    synchronized(lock) {
                        val rest = cacheFile.readLines().filter { it.isNotBlank() }.drop(uploadedLines)
                        if (rest.isEmpty()) {
                            cacheFile.delete()
                        } else {
                            cacheFile.writeText(rest.joinToString("\n", postfix = "\n"))
                        }
                        cachedCount = rest.size
                    }
                }
            }
        } catch (e: IOException) {
            // Offline or server unreachable: the events are kept.
        } catch (e: IllegalArgumentException) {
            reportCrash(e)
        } finally {
            finishedUpload()
        }
    }

    companion object {
        private const val UPLOAD_BATCH_SIZE = 50

        /** For example "4.2.14 (4603)", with " beta" and " debug" appended when they apply. */
        @JvmStatic
        fun constructAppVersionString(version: String, build: Int, beta: Boolean, debug: Boolean): String {
            val sb = StringBuilder(version).append(" (").append(build).append(')')
            if (beta) {
                sb.append(" beta")
            }
            if (debug) {
                sb.append(" debug")
            }
            return sb.toString()
        }
    }
}
