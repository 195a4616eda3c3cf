/*
 * Tracks whether networking is usable and builds the shared HTTP client. Connectivity broadcasts
 * reach updateState through ConnectivityReceiver, pause and resume change the background flag, and
 * the mobile data setting is saved to shared preferences. Each effective change emits a
 * NetworkEvent on the bus. The client runs OfflineRequestInterceptor before the caller's
 * interceptors, and that interceptor reads requestCounter, which NetworkRequestTransformer raises
 * on subscribe and lowers when a stream ends. Most members after the marker comment are alternate
 * names for the same state.
 */
package flipboard.io

import android.app.ActivityManager
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import flipboard.toolbox.AppState
import flipboard.toolbox.ThreadUtil
import flipboard.toolbox.rx.EventBus
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream

/**
 * OfflineRequestInterceptor calls disableNetworkingWhenPaused on each request, and log receives
 * the web request, response input and request count lines.
 */
class NetworkManager(private val sharedPrefs: SharedPreferences,
                     val log: (String) -> Unit,
                     internal val disableNetworkingWhenPaused: () -> Boolean,
                     interceptors: List<Interceptor>,
                     networkInterceptors: List<Interceptor>,
                     private val context: Context) {
    /**
     * Only updateState changes this; isNetworkingEnabled and isWifi both require it to be true.
     */
    private var enabled = true
    val requestCounter = AtomicInteger()
        /**
         * The JvmName keeps this getter from clashing with getRequestCounter below.
         */
        @JvmName("requestCounterProperty") get

    fun getRequestCounter(): AtomicInteger = requestCounter
    private val networkEventBus = EventBus<NetworkEvent>()

    /**
     * Starts true when the app is not in the foreground at construction, and is changed afterwards
     * only by updateState.
     */
    var allowBackground = !AppState.isForeground()
        private set

    /**
     * Looked up once here; networkType queries it each time it is read.
     */
    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val client: OkHttpClient
    private val random = Random()

    var metered = false

    var mobileDataSetting: String? = null
        private set

    var networkSubtype = 0
        private set

    /**
     * Only updateState writes this; callers read it through isWifi, which also requires enabled.
     */
    private var onWifi = false

    init {
        // Falls back to ondemand_video_only when no preference is stored. Because
        // mobileDataSetting starts null, any non-null value passes the equality check, is written
        // back and emits an event.
        setMobileDataSetting(sharedPrefs.getString("mobile_data", "ondemand_video_only"))

        val builder = OkHttpClient.Builder()
                .cookieJar(PersistentCookieJar())

        // Index 0 places the offline check ahead of every interceptor passed in.
        builder.interceptors().add(0, OfflineRequestInterceptor(this))
        builder.interceptors().addAll(interceptors)
        builder.networkInterceptors().addAll(networkInterceptors)
        client = builder.build()

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver holds this manager, so every later connectivity broadcast updates this
        // instance.
        context.registerReceiver(ConnectivityReceiver(this), filter)
    }

    /**
     * Example: when networking is disabled this returns none even on wifi; on wifi it returns wifi
     * without asking telephony; otherwise the telephony type picks the label, and unlisted codes
     * give unknown.
     */
    val networkType: String
        get() {
            if (!isNetworkingEnabled) {
                return "none"
            }

            if (isWifi) {
                return "wifi"
            }

            when (telephony.networkType) {
                TelephonyManager.NETWORK_TYPE_CDMA -> return "cdma"
                TelephonyManager.NETWORK_TYPE_EDGE -> return "edge"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> return "evdo_0"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> return "evdo_a"
                TelephonyManager.NETWORK_TYPE_EVDO_B -> return "evdo_b"
                TelephonyManager.NETWORK_TYPE_GPRS -> return "gprs"
                TelephonyManager.NETWORK_TYPE_HSDPA -> return "hsdpa"
                TelephonyManager.NETWORK_TYPE_HSPA -> return "hspa"
                TelephonyManager.NETWORK_TYPE_HSPAP -> return "hspap"
                TelephonyManager.NETWORK_TYPE_HSUPA -> return "hudpa"
                TelephonyManager.NETWORK_TYPE_IDEN -> return "iden"
                TelephonyManager.NETWORK_TYPE_LTE -> return "lte"
                TelephonyManager.NETWORK_TYPE_1xRTT -> return "1xRTT"
                TelephonyManager.NETWORK_TYPE_UMTS -> return "umts"
                TelephonyManager.NETWORK_TYPE_EHRPD -> return "ehrpd"
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> return "unknown"
                else -> return "unknown"
            }
        }

    fun networkEvents(): Observable<NetworkEvent> = networkEventBus.events()

    val isLimitedConnection: Boolean
        get() = isNetworkingEnabled && !isBackgroundAllowed

    fun newRequestBuilder(): Request.Builder = Request.Builder()
            .header("Accept-Encoding", "gzip, deflate")

    val isNetworkingEnabled: Boolean
        get() = enabled && (onWifi || mobileDataSetting != "disabled")

    val isBackgroundAllowed: Boolean
        get() = allowBackground

    fun getEnabled() = enabled

    val isWifi: Boolean
        get() = enabled && onWifi

    /**
     * On wifi, both on-demand checks are false whatever the setting; off wifi, a disabled setting
     * also counts as on demand.
     */
    val isOnDemand: Boolean
        get() = !isWifi && (mobileDataSetting == "ondemand" || mobileDataSetting == "disabled")

    val isOnDemandVideoOnly: Boolean
        get() = !isWifi && mobileDataSetting == "ondemand_video_only"

    fun resumeNetworking() {
        // Passes the current enabled and wifi values, so only the background flag can change, and
        // updateState emits only if it differs.
        updateState(enabled, true, onWifi)
    }

    fun pauseNetworking() {
        updateState(enabled, false, onWifi)
    }

    fun setMobileDataSetting(setting: String?) {
        // Equal settings, including two nulls, return early with no write and no event.
        if (this.mobileDataSetting == setting) {
            return
        }

        this.mobileDataSetting = setting

        // A null setting removes the key, so the next construction falls back to the default.
        if (mobileDataSetting == null) {
            sharedPrefs.edit().remove("mobile_data").apply()
        } else {
            sharedPrefs.edit().putString("mobile_data", mobileDataSetting).apply()
        }

        // Uses the same event choice as updateState, based on isLimitedConnection and isWifi.
        networkEventBus.emit(if (isLimitedConnection) NetworkAvailableEvent(isWifi) else NetworkUnavailableEvent())
    }

    fun logWebRequest(url: String) {
        // Requests under this metrics prefix are not logged.
        if (url.startsWith("https://metrics.host.example/")) {
            return
        }

        log("web request: $url")
    }

    fun setNetworkSubtype(networkSubtype: Int) {
        this.networkSubtype = networkSubtype
    }

    fun <T : Any> newTransformer(requestType: String): ObservableTransformer<T, T> = NetworkRequestTransformer(this, requestType)

    /**
     * Holds the lock so the three fields change together. The event fires only if at least one
     * field differs, so repeated identical broadcasts stay silent.
     */
    fun updateState(enabled: Boolean, allowBackground: Boolean, onWifi: Boolean) {
        synchronized(this) {
            if (this.enabled != enabled || this.allowBackground != allowBackground || this.onWifi != onWifi) {
                this.enabled = enabled
                this.allowBackground = allowBackground
                this.onWifi = onWifi

                networkEventBus.emit(if (isLimitedConnection) NetworkAvailableEvent(isWifi) else NetworkUnavailableEvent())
            }
        }
    }

    @Throws(IOException::class)
    fun readResponseBody(s: Response?): InputStream {
        // On the main thread this only prints a warning stack trace and reading goes on.
        if (ThreadUtil.isMainThread()) {
            IOException("warning: opening connection on UI thread").printStackTrace()
        }

        if (s == null) {
            throw IOException("null response")
        }

        // A missing body throws rather than yielding an empty stream.
        val entity = s.body() ?: throw IOException("null response entity")

        log("request input " + s.request().url())

        var `is` = entity.byteStream()

        // handle decoding response stream
        val contentEncoding = s.header("Content-Encoding")
        // Without Content-Encoding, the raw stream is returned. gzip and deflate, matched in any
        // case, are wrapped in a decoding stream, and any other value throws.
        if (contentEncoding != null) {
            if (contentEncoding.equals("gzip", ignoreCase = true)) {
                `is` = GZIPInputStream(`is`)
            } else if (contentEncoding.equals("deflate", ignoreCase = true)) {
                `is` = InflaterInputStream(`is`)
            } else {
                throw IOException("unknown content encoding: $contentEncoding")
            }
        }

        return `is`
    }

    /**
     * Null for a null response or a missing header.
     */
    fun getJobId(s: Response?) = s?.header("FL-JOB-ID")

    /**
     * Runs under the manager's lock while drawing from the shared Random. The id is a- followed by
     * eight characters from the alphabet, for example a-k3x9q0zm.
     */
    fun newJobId(): String {
        synchronized(this) {
            val sb = StringBuilder(10).apply { append("a-") }

            // 0..7 is inclusive, which gives eight characters and a ten-character id that fits the
            // builder's capacity.
            for (i in 0..7) {
                sb.append(alphabet[random.nextInt(alphabet.length)])
            }

            return sb.toString()
        }
    }

    // ---- the names other classes use -----------------------------------------------------

    val okHttp: OkHttpClient get() = client

    val httpClient: OkHttpClient
        /**
         * The JvmName avoids a clash with getHttpClient below.
         */
        @JvmName("httpClientProperty") get() = client

    fun getHttpClient(): OkHttpClient = client

    /** Uploads (of usage data) in flight. */
    val uploadCount = AtomicInteger()

    val isConnected: Boolean
        /**
         * The JvmName lets the property and the isConnected function below exist side by side on
         * the JVM.
         */
        @JvmName("isConnectedProperty") get() = isNetworkingEnabled

    fun isConnected(): Boolean = isNetworkingEnabled

    /** Networking is paused while the app is in the background. */
    val isPaused: Boolean get() = !allowBackground

    val isNetworkAvailable: Boolean
        /**
         * Same renaming as isConnected; both forms require networking enabled and the background
         * flag set.
         */
        @JvmName("isNetworkAvailableProperty") get() = isNetworkingEnabled && allowBackground

    fun isNetworkAvailable(): Boolean = isNetworkingEnabled && allowBackground

    fun isMobileDataOnDemand(): Boolean = isOnDemand

    /**
     * True only when networking is enabled and not on wifi; isOnMobileData performs the same
     * check.
     */
    fun isOnCellular(): Boolean = isNetworkingEnabled && !isWifi

    fun isOnMobileData(): Boolean = isOnCellular()

    /** Connected over wifi (or a wired connection, which the receiver reports as wifi). */
    val isWifiOrEthernetConnection: Boolean get() = isWifi

    /** The system's data saver restricts this app's background data. */
    fun isDataSaverOn(): Boolean {
        // Looked up on every call. This is true only when the active network is metered and the
        // restriction status is enabled rather than whitelisted or disabled.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.isActiveNetworkMetered &&
                connectivity.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    /** Devices with a large memory class may keep bigger images. */
    fun isHighMemoryDevice(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Example: a device that is not low-RAM with a memory class of 256 qualifies, while 128,
        // or any low-RAM device, does not.
        return !activityManager.isLowRamDevice && activityManager.memoryClass >= 192
    }

    fun recordUrl(url: String) = logWebRequest(url)

    fun setMode(mode: String?) = setMobileDataSetting(mode)

    fun <T : Any> createTransformer(requestType: String): ObservableTransformer<T, T> = newTransformer(requestType)

    /** The scheduler that network work of this kind runs on. */
    fun schedulerFor(name: String): Scheduler = Schedulers.io()

    fun createScheduler(name: String): Scheduler = schedulerFor(name)

    /** True on each change to a usable network, false on each loss. */
    val networkChanges: Observable<Boolean> get() = networkEvents().map { it is NetworkAvailableEvent }

    val networkName: String get() = networkType

    fun networkStatus(): Observable<NetworkEvent> = networkEvents()

    fun pauseNetwork() = pauseNetworking()

    fun resumeNetwork() = resumeNetworking()

    /** A new job id for a request. */
    val jobId: String get() = newJobId()

    companion object {
        // Thirty-six characters; newJobId picks indexes with nextInt of this length.
        private const val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
    }

}
