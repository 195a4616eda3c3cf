package flipboard.service

import android.content.Context
import android.net.ConnectivityManager
import app.json.GsonHelper
import flipboard.model.BrandSafetyKeys
import flipboard.model.FlintObject
import io.reactivex.Observable
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Talks to the ad server: asks for ads and reports impressions, metrics and clicks. The server is
 * the `adserver_baseurl` preference, or the default ad server.
 */
object AdTracking {
    private const val DEFAULT_BASE_URL = "https://ad.app.example/"

    val instance: AdTracking get() = this

    /** The device's advertising id, once read (see DeviceInfoInterceptor). */
    @JvmStatic
    @Volatile
    var advertisingId: String? = null

    @JvmStatic
    @Volatile
    var limitAdTracking = false

    /** Attempts to read the advertising id so far. */
    @JvmStatic
    @Volatile
    var retryCount = 0

    /** The ad server and the app's HTTP client the network was built for, and that network. */
    @Volatile
    private var built: Triple<String, OkHttpClient, FlintNetwork>? = null

    /**
     * The ad server's API at the `adserver_baseurl` preference (the default ad server when it is
     * unset or no URL), built again when the preference or the app's HTTP client changes (a new
     * app's client, whose calls its app waits for).
     */
    private val network: FlintNetwork
        get() {
            val baseUrl = baseUrl()
            val client = FlipboardManager.instance.networkManager2.getHttpClient()
            built?.takeIf { it.first == baseUrl && it.second === client }?.let { return it.third }
            return DefaultFlintNetworkProvider().also { built = Triple(baseUrl, client, it) }
        }

    private fun baseUrl(): String {
        var baseUrl = getGlobalSharedPrefs2().getString("adserver_baseurl", null) ?: DEFAULT_BASE_URL
        if (HttpUrl.parse(baseUrl) == null) {
            baseUrl = DEFAULT_BASE_URL
        }
        return if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
    }

    /** Device, locale, advertising id and ad budgeting parameters of every ad request. */
    val config: Interceptor get() = DeviceInfoInterceptor

    /** The signed-in user and the app version, on the app's ad requests. */
    val file: Interceptor get() = UserParamsInterceptor

    /** Stamps each ad request with the time it was sent, in milliseconds ("client_time"). */
    val timestampSource = Interceptor { chain ->
        val request = chain.request()
        val url = request.url().newBuilder().addQueryParameter("client_time", System.currentTimeMillis().toString()).build()
        chain.proceed(request.newBuilder().url(url).build())
    }

    /** Retrofit over the given client, at the ad server. */
    fun create(client: OkHttpClient) = Client(client)

    class Client(private val client: OkHttpClient) {
        fun network(): Retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()))
                .build()
    }

    /**
     * Asks for the ads of a section. The impression of the ad landed on last travels with the
     * request (url, event and time), as do the pages shown since that ad.
     */
    @JvmStatic
    fun fetchFlintAd(sectionId: String?, partnerId: String?, trackingUrls: List<String>?, landedOnAdAtIndex: Int,
                     impressionUrl: String?, impressionEvent: String?, impressionTime: Long?, pagesShown: Int?,
                     service: String?, rootTopic: String?, preCache: Boolean?, persistentVideo: Boolean,
                     forItemList: Boolean): Observable<FlintObject> {
        val params = LinkedHashMap<String, String>()
        fun put(key: String, value: Any?) {
            if (value != null) {
                params[key] = value.toString()
            }
        }
        put("section_id", sectionId)
        put("partner_id", partnerId)
        put("landed_on_ad_at_index", landedOnAdAtIndex)
        put("impression_url", impressionUrl)
        put("impression_event", impressionEvent)
        put("impression_time", impressionTime)
        put("pages_shown", pagesShown)
        put("service", service)
        put("root_topic", rootTopic)
        put("pre_cache", preCache)
        put("persistent_video", persistentVideo)
        put("item_list", forItemList)
        put("connection", getConnectionType())
        // The developer settings' overrides: the ad, or the order of ads, the server is to serve.
        put("ad_override", FlipboardManager.instance.sharedPreferences.getString("ad_override", null))
        put("order_override", FlipboardManager.instance.sharedPreferences.getString("order_override", null))
        if (!trackingUrls.isNullOrEmpty()) {
            put("tracking_urls", trackingUrls.joinToString(","))
        }
        return network.queryAds(params)
    }

    /** The ads of a list (feed) request; the same query as [fetchFlintAd]. */
    @JvmStatic
    fun createRequest(sectionId: String?, partnerId: String?, trackingUrls: List<String>?, landedOnAdAtIndex: Int,
                      impressionUrl: String?, impressionEvent: String?, impressionTime: Long?, pagesShown: Int?,
                      service: String?, rootTopic: String?, preCache: Boolean?, persistentVideo: Boolean,
                      forItemList: Boolean): Observable<FlintObject> =
            fetchFlintAd(sectionId, partnerId, trackingUrls, landedOnAdAtIndex, impressionUrl, impressionEvent,
                    impressionTime, pagesShown, service, rootTopic, preCache, persistentVideo, forItemList)

    @JvmStatic
    fun sendImpression(url: String, event: String?, adTime: Long, isWallpaper: Boolean): Observable<ResponseBody> {
        val params = HashMap<String, String>()
        event?.let { params["event"] = it }
        params["time"] = adTime.toString()
        params["wallpaper"] = isWallpaper.toString()
        return network.report(url, params)
    }

    @JvmStatic
    fun sendMetric(url: String, adTime: Long, sentAt: Long, density: Int?, pixelCount: Int?, entrypoint: Int?, isWallpaper: Boolean): Observable<ResponseBody> {
        val params = HashMap<String, String>()
        params["ad_time"] = adTime.toString()
        params["time"] = sentAt.toString()
        density?.let { params["density"] = it.toString() }
        pixelCount?.let { params["pixels"] = it.toString() }
        entrypoint?.let { params["entrypoint"] = it.toString() }
        params["wallpaper"] = isWallpaper.toString()
        return network.report(url, params)
    }

    @JvmStatic
    fun sendClick(url: String, clickTime: Long, isWallpaper: Boolean): Observable<ResponseBody> =
            network.report(url, mapOf("time" to clickTime.toString(), "wallpaper" to isWallpaper.toString()))

    /** "wifi", "mobile" or "none": the connection ads are requested over. */
    @JvmStatic
    fun getConnectionType(): String {
        val connectivity = FlipboardManager.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val active = connectivity.activeNetworkInfo
        return when {
            active == null || !active.isConnected -> "none"
            active.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }

    private val brandSafetyClient by lazy(BrandSafetyClientProvider)

    /** The brand safety keys at this URL (kept in a cache of their own). */
    fun fetchBrandSafetyKeys(url: String): Observable<BrandSafetyKeys> =
            Observable.just(brandSafetyClient.newCall(Request.Builder().url(url).build()))
                    .map(BrandSafetyKeysParser)
}
