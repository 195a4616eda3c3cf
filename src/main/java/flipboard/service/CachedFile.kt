package flipboard.service

import flipboard.app.LocaleHelper
import flipboard.util.FlipLogger
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.IOException

/**
 * A remote ("static") file of the app's API, such as config.json or services.json. The last copy
 * is kept on disk with its validators (ETag and Last-Modified), so a refresh asks the server only
 * for a newer copy. Observers hear when the file is loaded, and updates are published.
 */
class CachedFile(@JvmField val name: String) {

    /**
     * Told when the file is loaded (from disk or from the server), or could not be. Observers
     * implement one of the two sets of names: onLoaded/onMaintenance/onError (or onFailure), or
     * onFileReady/onFileMaintenance/onFileFailed.
     */
    interface Observer {
        @Throws(IOException::class)
        fun onLoaded(name: String, data: ByteArray, fromCache: Boolean) = onFileReady(name, data, !fromCache)

        fun onMaintenance(msg: String) = onFileMaintenance(msg)

        fun onError(msg: String) = onFailure(msg)

        fun onFailure(msg: String) = onFileFailed(msg)

        fun onFileReady(file: String, contents: ByteArray, contentsChanged: Boolean) {}

        fun onFileMaintenance(file: String) {}

        fun onFileFailed(file: String) {}
    }

    /** The copy on disk. */
    val local: File = File(File(FlipboardManager.instance.appContext.filesDir, "remote"), name)

    private val validators: File = File(local.parentFile, "$name.validators")

    @JvmField
    val observers: MutableList<Observer> = ArrayList()

    private val updates = PublishSubject.create<CachedFile>()

    @Volatile
    private var ready = false

    @Volatile
    @JvmField
    var retrying = false

    fun isReady(): Boolean = ready

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    @Synchronized
    fun addObserver(observer: Observer) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    @Synchronized
    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    /** The contents on disk, or null when there is no copy yet. */
    fun loadBytes(): ByteArray? = if (local.exists()) local.readBytes() else null

    fun getContents(): ByteArray? = loadBytes()

    /** The contents on disk; empty when there is no copy yet. */
    fun readBytes(): ByteArray = loadBytes() ?: ByteArray(0)

    /** ETag and Last-Modified of the copy on disk (each null when unknown). */
    fun getTimestamps(): Pair<String?, String?> {
        if (!validators.exists() || !local.exists()) {
            return Pair(null, null)
        }
        val lines = validators.readLines()
        return Pair(lines.getOrNull(0)?.ifEmpty { null }, lines.getOrNull(1)?.ifEmpty { null })
    }

    /**
     * Tells the observers about the copy on disk at once (when there is one), then asks the
     * server for a newer copy in the background.
     */
    fun load() {
        // While a fetch is under way its end tells every observer, those added since included.
        synchronized(this) {
            if (loading) {
                return
            }
            loading = true
        }
        val bytes = loadBytes()
        if (bytes != null) {
            ready = true
            onLoaded(bytes, true)
        }
        val (etag, lastModified) = getTimestamps()
        // A new copy is stored before ServiceLoadObserver hands it on; a failure is retried after
        // a pause, and maintenance (418) tells the observers.
        FlipboardManager.instance.flapClient.fetchStaticFile2(name, etag, lastModified)
                .doOnNext { response ->
                    changed = response.code() != 304
                    if (changed) {
                        store(response.body()!!.bytes(), response.headers().get("ETag"), response.headers().get("Last-Modified"))
                    }
                }
                .subscribe(ServiceLoadObserver(this))
    }

    @Volatile
    private var loading = false

    /** Whether the last fetch brought a new copy (else the server's copy was the one on disk). */
    @Volatile
    private var changed = false

    /** Hands the contents to every observer. */
    fun onLoaded() {
        retrying = false
        loadBytes()?.let { onLoaded(it, !changed) }
        loading = false
        if (changed) {
            updates.onNext(this)
        }
    }

    private fun onLoaded(bytes: ByteArray, fromCache: Boolean) {
        val copy = synchronized(this) { ArrayList(observers) }
        for (observer in copy) {
            try {
                observer.onLoaded(name, bytes, fromCache)
            } catch (e: IOException) {
                observer.onError(e.toString())
            }
        }
    }

    private fun onError(msg: String, maintenance: Boolean) {
        val copy = synchronized(this) { ArrayList(observers) }
        copy.forEach { if (maintenance) it.onMaintenance(msg) else it.onError(msg) }
    }

    /**
     * Fetches the file from the server (on the IO scheduler) when it changed: emits this file
     * after the new copy is stored, and completes empty when the copy on disk is current (304) or
     * the fetch failed (the observers hear of the failure).
     */
    fun fetchUpdates(): Observable<CachedFile> {
        val (etag, lastModified) = getTimestamps()
        val lang = if (name == "contentGuide.json") FlipboardManager.instance.sharedPreferences.getString("content_guide_language", null) else null
        val locale = if (lang != null) LocaleHelper.contentGuideLocale else null
        return FlipboardManager.instance.flapClient.client.fetchStaticFile(name, etag, lastModified, lang, locale)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    val body = response.body()
                    when {
                        response.code() == 304 -> Observable.empty<CachedFile>()
                        response.code() == 418 -> {
                            onError("down for maintenance", true)
                            Observable.empty<CachedFile>()
                        }
                        !response.isSuccessful || body == null -> {
                            onError("fetch of $name failed: HTTP ${response.code()}", false)
                            Observable.empty<CachedFile>()
                        }
                        else -> {
                            val bytes = body.bytes()
                            store(bytes, response.headers().get("ETag"), response.headers().get("Last-Modified"))
                            ready = true
                            onLoaded(bytes, false)
                            updates.onNext(this)
                            Observable.just(this)
                        }
                    }
                }
                .onErrorResumeNext { e: Throwable ->
                    log.warn("fetch %s failed: %s", name, e)
                    onError(e.toString(), false)
                    Observable.empty<CachedFile>()
                }
    }

    /** The updates of this file from now on; asks the server for a newer copy as well. */
    fun observeUpdates(): Observable<CachedFile> {
        fetchUpdates().subscribe()
        return updates
    }

    /** The result of the last load, or null before any. */
    fun getCachedResult(): ByteArray? = if (ready) loadBytes() else null

    /** Drops the copy on disk, so the next fetch gets the whole file. */
    fun invalidate() {
        ready = false
        loading = false
        local.delete()
        validators.delete()
    }

    private var retryPending = false

    /**
     * Tries the fetch again after the delay, once at a time. [retrying] stays set until a fetch
     * succeeds, so that a failing retry waits longer.
     */
    fun scheduleRetry(delayMs: Long) {
        if (retryPending) {
            return
        }
        retryPending = true
        retrying = true
        FlipboardManager.instance.postToMainThreadDelayed(delayMs) {
            retryPending = false
            loading = false
            load()
        }
    }

    @Synchronized
    private fun store(bytes: ByteArray, etag: String?, lastModified: String?) {
        local.parentFile?.mkdirs()
        val tmp = File(local.parentFile, "$name.tmp")
        tmp.writeBytes(bytes)
        tmp.renameTo(local)
        validators.writeText((etag ?: "") + "\n" + (lastModified ?: "") + "\n")
    }

    companion object {
        @JvmField
        val log: FlipLogger = FlipLogger.getLogger("cachedfile")

        /** The remote files the app's API serves. */
        @JvmField
        val staticFileNames: List<String> = listOf("config.json", "services.json", "contentGuide.json",
                "dynamicStrings.json", "apiClients.json", "trendingSearches.json", "externalLibraryFeeds.json")

        /** Whether a validator pair names the same copy as another one. */
        @JvmStatic
        fun matches(etag: String?, lastModified: String?, otherEtag: String?, otherLastModified: String?): Boolean =
                if (etag != null && otherEtag != null) etag == otherEtag else lastModified != null && lastModified == otherLastModified
    }
}
