package flipboard.service

import android.content.Context
import app.media.AdQueryConfig
import app.ads.ImpressionListener
import app.experiments.FeatureFlags
import app.ui.getPrefString
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.gui.FloaterPresenter
import flipboard.gui.board.destroyAd
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.util.FlipboardUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import kotlin.math.min

/**
 *  Manages the lifecycle of a list, including ads.  Ads are requested, placed, destroyed on demand.
 * This class assumes a layout that does not change (not taking into account ad removal).  For
 * example, if multiple ads are placed between N and M, and ad 1 is removed, ads 2 through N will
 * move up one space, but it is not the responsibility of this class to keep track.
 *
 *
 * This class does manage the differences between the persistent video ad units and the
 * normal ones.  For example, only one PV ad can be shown at the same time.
 *
 *
 * Must be accessed only from the UI thread.
 */
class AdManager(
        /** Whether ads can be shown using persistent video.  Note that this allows persistent videos to be used
         * but doesn't check whether a particular ad or placement is eligible to show a persistent video.
         */
        @get:JvmName("isPersistentVideoEnabledProperty") val isPersistentVideoEnabled: Boolean,
        /** How many ads should be shown before we stop showing more ads.  -1 means no maximum.  */
        private val frequencyCap: Int = -1,
        val adQueryConfig: AdQueryConfig,
        private val persistentVideoFlag: Boolean = false,
        private val placedAdsSupplier: () -> TreeMap<Int, AdManager2.AdHolder>
) {
    /**
     * Number of ads shown, incremented only by onAdShown and zeroed by reset. Checked against
     * frequencyCap and used for pacing and ad ordinals.
     */
    internal var adCount = 0
    /**
     * An ad that is loaded but not yet placed. requestAds hands it to the handler instead of
     * starting a new request.
     */
    internal var pendingAd: AdManager2.AdHolder? = null
    /**
     * While non-null, requestAds returns early, so only one request runs at a time.
     */
    internal var requestDisposable: Disposable? = null
    /**
     * Five flags per ad, created lazily by getAdFlags and dropped by reset.
     */
    private val adFlagsByAd = HashMap<Ad, BooleanArray>()
    internal var needsPlacement = true

    /**
     * -1 disables the cap. With a cap of 3, ads stop once adCount reaches 3.
     */
    private val isFrequencyCapped: Boolean
        get() = frequencyCap != -1 && adCount >= frequencyCap

    val canShowPersistentVideo: Boolean
        get() {
            // The override is in seconds. If it is absent or "-1", the config timeout is used. A
            // non-numeric value makes parseInt throw.
            val intervalStr = SharedPrefsProvider.getGlobalSharedPrefs2().getPrefString("override_persistent_video_ad_frequency_cap")
            val interval = Integer.parseInt(intervalStr ?: "-1")
            val intervalSec = if (interval == -1) {
                AppConfig.get().showPersistentVideoTimeoutSeconds
            } else {
                interval.toLong()
            }

            // All three must hold. With persistentVideoFlag set, only before the first ad is
            // shown. No placed ad is a persistent video of an enabled kind. The interval has
            // strictly passed: 600 s needs more than 600000 ms since the last seen. Never seen
            // reads as 0 and passes.
            return (!persistentVideoFlag || adCount == 0) &&
                    placedAdsSupplier().values.none { holder -> (isPersistentVideoAdEnabled && holder.ad.isVast) || (isDfpPersistentVideoEnabled && holder.ad.isDfpVideoAd) }
                    && System.currentTimeMillis() - SharedPrefsProvider.getGlobalSharedPrefs2().getLong("last_persistent_video_ad_seen", 0) > intervalSec * 1000
        }

    fun isPersistentVideoEnabled(): Boolean = isPersistentVideoEnabled

    /** Ads shown so far in this list. */
    fun getPagesShown(): Int = adCount

    /** Calls the tracking URLs of a playing ad (start, quartiles). */
    fun sendPings(urls: List<String>?) {
        if (urls != null) {
            AdManager2.trackUrls(urls)
        }
    }

    /**
     * Mark that it is time to place ads.  No ads will be placed unless this method has been called recently.
     */
    fun markNeedsPlacement() {
        needsPlacement = true
    }

    /**
     * Call when an ad has been shown.
     */
    fun onAdShown() {
        adCount++
        pendingAd = null
    }

    /**
     * Reset counters and destroy ads.
     */
    fun reset() {
        adCount = 0
        // Only WebView-backed ads are destroyed. The placed map itself is not cleared here.
        placedAdsSupplier().values
                .filter { it.ad.item.isAdWithWebView }
                .forEach { it.destroyAd() }
        adFlagsByAd.clear()
        needsPlacement = true
    }

    /**
     * Gets the index of the last ad placed.  If no ads have been placed, returns -1.
     */
    internal fun getLastPlacedIndex(): Int {
        // The map is keyed by index, so lastEntry holds the highest placed index.
        return placedAdsSupplier().lastEntry()?.key ?: -1
    }

    /**
     * Indices of WebView ads strictly below both index and the last placed index. Ads at 2, 5 and
     * 9 with index 7 give 2 and 5, if they are WebView ads.
     */
    internal fun getWebViewAdIndicesBefore(index: Int): Set<Int> {
        val lastPlacedIndex = getLastPlacedIndex()
        return if (lastPlacedIndex < 0) {
            setOf()
        } else {
            placedAdsSupplier().headMap(min(index, lastPlacedIndex), false)
                    .filter { (_, holder) -> holder.ad.item.isAdWithWebView }
                    .keys
        }
    }


    /**
     * @param startIndex       The index of the first item in your section page.
     * @param endIndex         The index of the last item in your section page.
     * @param maxIndex         The maximum index of an item before we are done.
     */
    fun requestAds(context: Context, section: Section, adQueryFeedId: String, startIndex: Int, endIndex: Int, maxIndex: Int, animate: Boolean, floatingViewCoordinator: FloaterPresenter, handler: (AdManager2.AdHolder) -> Unit) {
        // If we are on a Chromebook, don't request ads.
        if (FlipboardManager.instance.isChromebookDevice) {
            return
        }
        val isRequesting = requestDisposable != null
        // An ad already placed beyond maxIndex means this range is finished.
        val laterAdsPlaced = getLastPlacedIndex() > maxIndex

        // Only request if we need ads and no other things to be happening.
        if (!needsPlacement || isRequesting || laterAdsPlaced || isFrequencyCapped) {
            return
        }

        // A local copy lets the null check smart-cast.
        val pendingAdCopy = pendingAd
        if (pendingAdCopy != null) {
            // Place the already-loaded ad.
            handler(pendingAdCopy)
        } else {
            // Request a new ad from the ad server.
            val startTime = System.currentTimeMillis()

            FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_enable_dfp_direct_request", false)
            val adQuueryObservable =
                    if (FeatureFlags.isAdQueryFromDfpOnly) {
                        // DFP-only mode builds one synthetic redirect ad locally and makes no
                        // server query. The same pacing is used for both the item and page
                        // minimums.
                        val dfpRedirectAd = Ad()
                        dfpRedirectAd.ad_type = "native"
                        dfpRedirectAd.sub_type = "dfp_redirect"
                        dfpRedirectAd.item = FeedItem().apply { type = "dfp-redirect" }
                        val adPacing = AdManager2.getAdPacing2(section, adCount, false)
                        dfpRedirectAd.min_items_before_shown = adPacing
                        dfpRedirectAd.min_pages_before_shown = adPacing
                        Observable.just(listOf(dfpRedirectAd))
                    } else {
                        // AdsResultChecker turns a result with no ads into a stream error.
                        AdTracking.createRequest(adQueryFeedId, null,
                                null, 0, null,
                                null, null, null, null, null, null,
                                isPersistentVideoEnabled, true)
                                .subscribeOnIo()
                                .doOnNext(AdsResultChecker)
                                .map(FlintAdsExtractor)
                    }

            // Placement and MRAID loading run before observeOnMainThread. Holder creation and the
            // handler run after it, on the main thread. The disposable is stored so the in-flight
            // guard applies.
            val disposable = adQuueryObservable
                    .flatMap(AdPlacementMapper(this, startIndex, endIndex, section))
                    .flatMap(MraidAdLoader(this, context))
                    .observeOnMainThread()
                    .flatMap(AdHolderTransformer(this, animate, floatingViewCoordinator, context, section))
                    .doOnNext(AdLoadedConsumer(this, section, startTime, handler))
                    .doOnComplete(ClearRequestAction(this))
                    .doOnError { requestDisposable = null }
                    .subscribeWith(ObserverAdapter<AdManager2.AdHolder>())

            requestDisposable = disposable
        }
    }

    /**
     * @param lastVisibleIndex the last index the user has seen; only ads placed after it are discarded
     */
    fun discardUnseenAds(lastVisibleIndex: Int): Set<Int> {
        FlipboardUtils.assertUiThread("AdManager:discardUnseenAds")

        val discardedAdIndices = LinkedHashSet<Int>()
        val discardedAds = ArrayList<AdManager2.AdHolder>()
        // discard pending ad
        val pendingAdCopy = pendingAd
        if (pendingAdCopy != null) {
            discardedAds.add(pendingAdCopy)
        }
        pendingAd = null

        // tailMap excludes lastVisibleIndex and is a live view, so clearing it removes these entries
        // from the supplied map.
        val adMap = placedAdsSupplier().tailMap(lastVisibleIndex, false)
        for ((adIndex, adHolder) in adMap) {
            discardedAdIndices.add(adIndex)
            discardedAds.add(adHolder)
            adHolder.destroyAd()
        }
        adMap.clear()

        // Discarded ads, including the pending one, are logged as UNPLACED.
        for (adHolder in discardedAds) {
            logImpression(adHolder.ad, adHolder.ad.impression_tracking_urls, AdManager2.ImpressionEvent.UNPLACED)
        }

        return discardedAdIndices
    }

    /** The user started the persistent video ad: it counts as seen and as a click. */
    fun onClickPersistentVideo(item: FeedItem, section: Section) {
        markPersistentVideoAdSeen()
        item.flintAd?.let { AdManager2.logClick(it.click_value, it.click_tracking_urls, it, false) }
    }

    fun dispose() {
        // reset destroys WebView ads before the request is disposed.
        reset()
        requestDisposable?.dispose()
    }

    fun logImpression(ad: Ad, impressionUrls: List<String>?, event: AdManager2.ImpressionEvent, e: ImpressionListener? = null) {
        // Don't log an impression more than once.
        if (!ad.impressionLogged) {
            AdManager2.logImpression(ad.impressionValue, event, impressionUrls, isPersistentVideoEnabled, ad)
            FlipboardManager.instance.postToMainThread(ImpressionCallback(e))
        }
    }

    fun getAdFlags(ad: Ad): BooleanArray {
        // All five flags start false. The same array is returned for an ad until reset.
        return adFlagsByAd.getOrPut(ad) { booleanArrayOf(false, false, false, false, false) }
    }

    /**
     * A live view: changes write through to the placed map.
     */
    fun getPlacedAdsInRange(startIndex: Int, includeStart: Boolean, endIndex: Int, includeEnd: Boolean) = placedAdsSupplier().subMap(startIndex, includeStart, endIndex, includeEnd)

    companion object {
        /** Impressions of persistent video ads shown before their pings could be sent. */
        private val pendingImpressions = ArrayList<Pair<Ad, List<String>?>>()

        /** Keeps the ad's impression until logPendingImpressions sends it. */
        @JvmStatic
        fun markImpressionPending(ad: Ad, impressionUrls: List<String>?) {
            synchronized(pendingImpressions) {
                pendingImpressions.add(Pair(ad, impressionUrls))
            }
        }

        /** Sends the impressions kept by markImpressionPending (each once). */
        @JvmStatic
        fun logPendingImpressions() {
            val pending = synchronized(pendingImpressions) {
                ArrayList(pendingImpressions).also { pendingImpressions.clear() }
            }
            for ((ad, urls) in pending) {
                if (!ad.impressionLogged) {
                    AdManager2.logImpression(ad.impressionValue, AdManager2.ImpressionEvent.IMPRESSION, urls, true, ad)
                }
            }
        }

        val isPersistentVideoAdEnabled: Boolean
            get() {
                val isEnabledStr = SharedPrefsProvider.getGlobalSharedPrefs2().getPrefString("override_enable_persistent_video_ad")
                // "1" forces on and "2" forces off. Anything else, including an absent value read
                // as "0", defers to the feature flag.
                val isEnabled = when (Integer.parseInt(isEnabledStr ?: "0")) {
                    1 -> true
                    2 -> false
                    else -> null
                }

                return isEnabled ?: FeatureFlags.isBriefingPersistentVideoAdsEnabled()
            }

        val isDfpPersistentVideoEnabled: Boolean
            get() {
                val isEnabledStr = SharedPrefsProvider.getGlobalSharedPrefs2().getPrefString("override_enable_dfp_persistent_video_ad")
                val isEnabled = when (Integer.parseInt(isEnabledStr ?: "0")) {
                    1 -> true
                    2 -> false
                    else -> null
                }

                return isEnabled ?: AppConfig.getConfig().enableBriefingDfpPersistentVideoAds
            }

        // Read by canShowPersistentVideo to enforce the interval. Clearing it lets the next check
        // pass.
        fun markPersistentVideoAdSeen() {
            val prefs = SharedPrefsProvider.getGlobalSharedPrefs2()
            prefs.edit().run {
                putLong("last_persistent_video_ad_seen", System.currentTimeMillis())
                apply()
            }
        }

        fun clearPersistentVideoAdSeen() {
            val prefs = SharedPrefsProvider.getGlobalSharedPrefs2()
            prefs.edit().run {
                remove("last_persistent_video_ad_seen")
                apply()
            }
        }
    }
}
