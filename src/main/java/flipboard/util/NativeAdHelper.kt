/*
 * Turns Google DFP native ads (unified and custom template) and Facebook native ads into feed
 * items, and builds the RxJava streams that request ads. Each builder makes an inner item that
 * holds the ad's content and an outer "native-ad" item whose refersTo points at it; both carry the
 * AdHolder. fetchNetworkAds chains one request per Ad, moving to the next on error and ending with
 * NoAdFallback. Each request fetches the advertising id and then runs AdPlacer. The DFP and
 * Facebook loaders return a serialized ReplaySubject that listener callbacks feed; the DFP paths
 * add a timeout taken from config, and buildDfpRequest builds the shared targeting for every DFP
 * request.
 */
package flipboard.util

import android.util.Log
import app.media.AdQueryConfig
import app.ui.ActivityUtils
import app.ui.isNotEmpty
import app.ui.observeOnComputation
import app.ui.observeOnIo
import app.ui.observeOnMainThread
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.google.android.gms.ads.formats.PublisherAdViewOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import flipboard.gui.section.GalleryGrouping
import flipboard.model.Ad
import flipboard.model.AdHints
import flipboard.model.AdUnit
import flipboard.model.DfpAdSize
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.AdManager2
import flipboard.service.AdManager2.AdHolder
import flipboard.service.AdTracking
import flipboard.service.AppConfig
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit

object NativeAdHelper {

    /**
     * Builds the two-level item for a unified native ad. The inner item has type "native-adx" and
     * takes the headline, body, advertiser and call to action, each passed through
     * filterPlaceholder so a "_" value becomes null. The outer item's id comes from
     * holder.ad.ad_id, so it depends on the holder rather than on the ad object.
     */
    @JvmStatic
    internal fun buildUnifiedNativeAdItem(m1: UnifiedNativeAd, holder: AdManager2.AdHolder): FeedItem {
        val primary = FeedItem().apply {
            // The inner id uses the ad object's hashCode, so two different ad objects usually get
            // different inner ids even when both share one holder.
            id = "synthetic-dfp-native-ad-${m1.hashCode()}"
            type = "native-adx"
            dfpUnifiedNativeAd = m1
            title = m1.headline?.filterPlaceholder()
            strippedExcerptText = m1.body?.filterPlaceholder()
            authorDisplayName = m1.advertiser?.filterPlaceholder()
            callToActionText = m1.callToAction?.filterPlaceholder()
        }
        // Only the first image is used; with no images the inner item keeps no image. Width and
        // height are the drawable's intrinsic size.
        m1.images.firstOrNull()?.let {
            val image = Image().apply {
                drawable = it.drawable
                original_width = it.drawable.intrinsicWidth
                original_height = it.drawable.intrinsicHeight
                url = it.uri.toString()
            }
            primary.image = image
        }
        primary.adHolder = holder
        // The ad and the holder are set on both levels, so code holding either the outer or the
        // inner item can reach them.
        return FeedItem().apply {
            type = "native-ad"
            refersTo = primary
            id = "ad-${holder.ad.ad_id}"
            dfpUnifiedNativeAd = m1
            adHolder = holder
        }
    }

    /**
     * Builds the Facebook variant. The inner item is a plain "post" with sharing, liking, replying
     * and the caret turned off. Both ids are built from facebookAd.id, and the outer item keeps
     * the NativeAd for rendering.
     */
    @JvmStatic
    fun createFacebookAdItem(facebookAd: NativeAd, adHolder: AdManager2.AdHolder): FeedItem {
        val primary = FeedItem()
        // The id is joined directly to the prefix with no separator.
        primary.id = "synthetic-facebook-ad-post" + facebookAd.id
        primary.type = "post"
        val image: com.facebook.ads.NativeAdBase.Image? = facebookAd.adCoverImage


        primary.title = facebookAd.adHeadline
        primary.strippedExcerptText = facebookAd.adBodyText

        primary.authorDisplayName = facebookAd.adSocialContext
        primary.callToActionText = facebookAd.adCallToAction
        // The SDK gives only the cover image's size; its media view draws the image itself.
        if (image != null) {
            primary.image = Image().apply {
                original_width = image.width
                original_height = image.height
            }
        }
        // These flags turn off sharing, liking, replying and the caret for this post, so none of
        // those actions is offered on the ad.
        primary.canShareLink = false
        primary.canShare = false
        primary.canLike = false
        primary.canReply = false
        primary.hideCaretIcon = true
        primary.adHolder = adHolder

        return FeedItem().apply {
            type = "native-ad"
            refersTo = primary
            id = "ad-${facebookAd.id}"
            facebookNativeAd = facebookAd
            this.adHolder = adHolder
        }
    }

    /**
     * Builds the item for a DFP custom template ad by reading named text and image assets. Any
     * asset the template lacks is null and leaves its field unset; the outer id comes from
     * holder.ad.ad_id, as in the unified builder.
     */
    @JvmStatic
    internal fun buildCustomTemplateItem(j: NativeCustomTemplateAd, holder: AdManager2.AdHolder): FeedItem {
        val primary = FeedItem()
        primary.id = "synthetic-dfp-native-ad-" + j.hashCode()
        primary.type = "native-adx"
        primary.dfpNativeCustomTemplateAd = j

        primary.title = j.getText("headline")?.toString()?.filterPlaceholder()
        primary.strippedExcerptText = j.getText("body")?.toString()?.filterPlaceholder()
        primary.authorDisplayName = j.getText("advertiser")?.toString()?.filterPlaceholder()
        primary.callToActionText = j.getText("call_to_action")?.toString()?.filterPlaceholder()
        // The click URL is not passed through filterPlaceholder, so a "_" value is kept as is.
        primary.sourceURL = j.getText("click_url")?.toString()

        j.getImage("image")?.let {
            val image = Image().apply {
                drawable = it.drawable
                original_width = it.drawable.intrinsicWidth
                original_height = it.drawable.intrinsicHeight
                url = it.uri.toString()
            }
            primary.image = image
        }
        // The logo becomes the author image with a drawable and a URL but no width or height.
        j.getImage("logo")?.let {
            primary.authorImage = Image().apply {
                drawable = it.drawable
                url = it.uri.toString()
            }
        }

        primary.adHolder = holder

        return FeedItem().apply {
            type = "native-ad"
            refersTo = primary
            id = "ad-${holder.ad.ad_id}"
            dfpNativeCustomTemplateAd = j
            adHolder = holder
        }
    }

    /**
     * Marks the receiver itself to hide its caret, then returns a new outer "native-ad" item with
     * the same id that refers to the receiver. The receiver is changed, not copied.
     */
    @JvmStatic
    internal fun FeedItem.wrapInHiddenCaretItem(holder: AdManager2.AdHolder): FeedItem {
        hideCaretIcon = true
        return FeedItem().apply {
            type = "native-ad"
            refersTo = this@wrapInHiddenCaretItem
            id = this@wrapInHiddenCaretItem.id
            adHolder = holder
        }
    }

    /**
     * Maps the placeholder text "_" to null, so the field stays unset; any other string is
     * returned unchanged.
     */
    private fun String.filterPlaceholder(): String? = if (this == "_") null else this

    /**
     * Precondition: ads must not be empty, because ads[0] is read before the loop. For ads [A, B,
     * C] the chain is A, then B only if A errors, then C only if B errors; if C also errors,
     * onErrorReturn emits NoAdFallback(ads) in place of the error.
     */
    @JvmStatic
    fun fetchNetworkAds(ads: List<Ad>, minWidth: Int, minHeight: Int, dfpMobileBriefing: Boolean, allowAmazonTam: Boolean, isMraidSupported: Boolean,
                        adQueryConfig: AdQueryConfig, section: Section? = null, item: FeedItem? = null, density: Int = -1): Observable<AdHolder> {
        // This changes the caller's Ad objects in place, so the removed measurement scripts stay
        // removed after this call.
        if (AppConfig.instance.disableOpenMeasurementSDK) {
            // Open measurement is disabled, so drop its data from the ads.
            for (ad in ads) {
                ad.vendor_verification_scripts = null
                ad.opensdk_preembedded = false
            }
        }

        // Briefing requests and other requests use separate config switches for Amazon takeover.
        // The result goes to every request in the chain, apart from the allowAmazonTam argument.
        val allowTakeover = if (dfpMobileBriefing) !AppConfig.instance.disableAmazonTAMBriefing else !AppConfig.instance.disableAmazonTAM
        var adObs: Observable<AdHolder> = fetchAdObservable(ads[0], minWidth, minHeight, dfpMobileBriefing, allowAmazonTam, isMraidSupported, adQueryConfig, section, item, allowTakeover = allowTakeover, density = density)
        for (i in 1 until ads.size) {
            // onErrorResumeNext subscribes to the next request only after the previous one signals
            // an error. A request that completes with no item ends the whole chain without trying
            // the others.
            adObs = adObs.onErrorResumeNext(fetchAdObservable(ads[i], minWidth, minHeight, dfpMobileBriefing, allowAmazonTam, isMraidSupported, adQueryConfig, section, item, allowTakeover = allowTakeover, density = density))
        }
        adObs = adObs.onErrorReturn(NoAdFallback(ads))
        return observeOnComputation(adObs)
    }


    /**
     * Loads a DFP ad with a single AdLoader that can answer with a unified native ad, a custom
     * template ad if that version gate passes, or a banner if sizes are given. If the native
     * version gate fails, the work goes to fetchDfpMraidAd instead. Listeners publish into the
     * subject, and the caller receives an error if nothing arrives within
     * dfpMraidAdsTimeoutSeconds.
     */
    @JvmStatic
    fun fetchDfpNativeAd(adHolder: AdHolder, isBriefing: Boolean, dfpBannerAdSizes: List<DfpAdSize>?, targetingKeyValues: Map<String, Any>?, categoryExclusions: List<String>?): Observable<AdHolder> {
        val minVersion = if (isBriefing) ConfigStore.config.DFPMinAppVersionNativeBriefing else ConfigStore.config.DFPMinAppVersionNative
        if (!isMinVersionSupported(minVersion, isBriefing)) {
            // Display non native ad use mraid
            return fetchDfpMraidAd(adHolder, isBriefing, dfpBannerAdSizes, targetingKeyValues, categoryExclusions)
        }
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "[ Loading DFP ad using native + banner unified request ... ]")
        }
        // A ReplaySubject still delivers results that arrive before anyone subscribes.
        // toSerialized orders calls made by the several listeners that share it.
        val replaySubject = ReplaySubject.create<AdHolder>().toSerialized()
        // A unit id override in shared preferences replaces the ad item's dfp_unit_id. This must
        // happen before the loader is built, because the loader reads that id.
        val adUnitId = FlipboardManager.instance.sharedPreferences.getString("dfp_ad_unit_id_override", null)
        if (adUnitId != null) {
            adHolder.ad.item.dfp_unit_id = adUnitId
        }

        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP request info: Unit ID: ${adHolder.ad.item.dfp_unit_id}, Banner ad sizes: ${dfpBannerAdSizes?.joinToString(transform = DfpAdSizeToString)}")
        }

        val nativeAdOptions = NativeAdOptions.Builder().apply {
            // Video in native ads starts muted.
            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            setVideoOptions(videoOptions)
        }.build()

        val adLoaderBuilder = AdLoader.Builder(FlipboardManager.instance.appContext, adHolder.ad.item.dfp_unit_id).apply {
            withNativeAdOptions(nativeAdOptions)
            forUnifiedNativeAd(UnifiedNativeAdListener(adHolder, replaySubject))
            //Checking for version support
            val customTemplateMinVersion = if (isBriefing) ConfigStore.config.DFPMinAppVersionNativeCustomTemplateBriefing else ConfigStore.config.DFPMinAppVersionNativeCustomTemplate
            // The custom template format is registered only when its own minimum version passes
            // the check. Without it, only unified native and banner answers can arrive.
            if (isMinVersionSupported(customTemplateMinVersion, isBriefing))
                forCustomTemplateAd("11778778", CustomTemplateAdListener(adHolder, replaySubject), CustomTemplateClickListener)
            if (dfpBannerAdSizes != null) {
                // Each configured size becomes an AdSize(width, height). The banner listener also
                // receives the builder itself.
                forPublisherAdViewLoadedAd(DfpBannerAdLoadListener(adHolder, isBriefing, replaySubject, this, dfpBannerAdSizes), *dfpBannerAdSizes.map { AdSize(it.width, it.height) }.toTypedArray())
                withPublisherAdViewOptions(PublisherAdViewOptions.Builder().build())
            }
            withAdListener(DfpNativeAdListener(replaySubject, adHolder, isBriefing))
            // Creating the loader
            build()
            build().loadAd(buildDfpRequest(targetingKeyValues, categoryExclusions))
        }
        val dfpMraidAdsTimeoutSeconds = ConfigStore.config.dfpMraidAdsTimeoutSeconds
        // If the subject emits nothing within the configured number of seconds, the stream fails
        // with a timeout error, and NativeTimeoutConsumer sees that error.
        return replaySubject.timeout(dfpMraidAdsTimeoutSeconds, TimeUnit.SECONDS).doOnError(NativeTimeoutConsumer(dfpMraidAdsTimeoutSeconds))
    }

    /**
     * Builds a synthetic Ad with the native type, the "dfp_redirect" subtype and the given unit
     * id. It is fetched as a non-server, non-briefing ad with Amazon TAM allowed, MRAID off, no
     * takeover and the default AdQueryConfig.
     */
    fun createDfpRedirectAd(section: Section, dfpUnitId: String, width: Int, height: Int): Observable<AdHolder> {
        val ad = Ad()
        ad.ad_type = "native"
        ad.sub_type = "dfp_redirect"
        ad.item = FeedItem("dfp-redirect")
        ad.item.dfp_unit_id = dfpUnitId
        return fetchAdObservable(ad, width, height, false, true, false, section = section, isServerAd = false, allowTakeover = false)
    }

    private fun fetchAdObservable(ad: Ad, minWidth: Int, minHeight: Int, dfpMobileBriefing: Boolean, allowAmazonTam: Boolean, isMraidSupported: Boolean, adQueryConfig: AdQueryConfig = AdQueryConfig(),
                                  section: Section? = null, item: FeedItem? = null, isServerAd: Boolean = true, allowTakeover: Boolean = false, density: Int = -1): Observable<AdHolder> {
        // Emits a single 0 through AdvertisingIdFetcher inside observeOnIo, wraps that in
        // observeOnMainThread, then hands the result to AdPlacer, which receives every placement
        // parameter.
        return observeOnMainThread(observeOnIo(Observable.just(0)).map(AdvertisingIdFetcher)).flatMap(AdPlacer(ad, item, section, minWidth, minHeight, adQueryConfig, dfpMobileBriefing, isMraidSupported, allowAmazonTam, density, isServerAd, allowTakeover))
    }

    /**
     * Sends a pretagging request that returns nothing to the caller; results go only to the pretag
     * listeners. It asserts that it runs on the UI thread, and it registers banner sizes only when
     * the list is not empty.
     */
    @JvmStatic
    fun pretagDfpAd(adUnitId: String, targetingKeyValues: Map<String, Any>?, supportedAdSizes: List<DfpAdSize>, categoryExclusions: List<String>?) {
        FlipboardUtils.assertUiThread("NativeAdHelper:handleDfpPretagging")

        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "[ Loading DFP pretagging request... ]")
        }
        val builder = AdLoader.Builder(FlipboardManager.instance.appContext, adUnitId).apply {
            forUnifiedNativeAd(PreTagNativeAdListener)
            if (!supportedAdSizes.isEmpty()) {
                forPublisherAdViewLoadedAd(PreTaggingAdListener, *supportedAdSizes.map { AdSize(it.width, it.height) }.toTypedArray())
                withPublisherAdViewOptions(PublisherAdViewOptions.Builder().build())
            }
            withAdListener(DfpPreTagAdListener())
        }

        val adLoader = builder.build()
        // The request is marked with isPreTag "1" among its targeting values.
        val request = buildDfpRequest(targetingKeyValues, categoryExclusions, isPreTag = true)
        adLoader.loadAd(request)
    }

    /**
     * Groups galleries in place when the ad's item is a storyboard. Every path returns the same
     * holder, including when the item is null.
     */
    internal fun prepareStoryboardHolder(holder: AdHolder): AdHolder {
        val item = holder.ad.item
        if (item != null) {
            if (item.isStoryBoard) {
                GalleryGrouping.groupGalleries(item)
            }
            return holder
        } else {
            return holder
        }
    }

    /**
     * Loads a DFP banner through a PublisherAdView and must be called on the UI thread. A null or
     * empty size list reports a crash and errors the subject at once, so the subscriber gets that
     * error as soon as it subscribes. Otherwise the result comes from DfpBannerAdListener or from
     * the timeout.
     */
    @JvmStatic
    fun fetchDfpMraidAd(adHolder: AdHolder, isBriefing: Boolean, dfpBannerAdSizes: List<DfpAdSize>? = null, targetingKeyValues: Map<String, Any>? = null, categoryExclusions: List<String>? = null): Observable<AdHolder> {
        FlipboardUtils.assertUiThread("NativeAdHelper:handleDfpMraidAd")
        //Normal banners
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "[ Loading DFP banner ad... ]")
        }
        // The same preference override as the native path, applied before the view reads the unit
        // id.
        val adUnitId = FlipboardManager.instance.sharedPreferences.getString("dfp_ad_unit_id_override", null)
        if (adUnitId != null) {
            adHolder.ad.item.dfp_unit_id = adUnitId
        }
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP request info: Unit ID: ${adHolder.ad.item.dfp_unit_id}, Banner ad sizes: ${dfpBannerAdSizes?.joinToString(transform = DfpAdSizeToString)}")
        }

        val replaySubject = ReplaySubject.create<AdHolder>().toSerialized()
        if (dfpBannerAdSizes != null && dfpBannerAdSizes.isNotEmpty()) {
            val adView = PublisherAdView(FlipboardManager.instance.appContext)
            adView.adUnitId = adHolder.ad.item.dfp_unit_id
            adView.setAdSizes(*dfpBannerAdSizes.map { AdSize(it.width, it.height) }.toTypedArray())
            adView.adListener = DfpBannerAdListener(adView, adHolder, isBriefing, replaySubject)
            adView.loadAd(buildDfpRequest(targetingKeyValues, categoryExclusions))
        } else {
            // An empty size list happens, for example, when getBannerAdSizes found no size that
            // fits the space or passes the version checks.
            val error = IllegalStateException("device is not big enough to render any of our supported DFP banner ad size or this version is not supported")
            reportCrash(error)
            replaySubject.onError(error)
        }
        val dfpMraidAdsTimeoutSeconds = ConfigStore.config.dfpMraidAdsTimeoutSeconds
        // The timeout error is passed to TimeoutErrorConsumer before it reaches the subscriber.
        return replaySubject.timeout(dfpMraidAdsTimeoutSeconds, TimeUnit.SECONDS)
                .doOnError(TimeoutErrorConsumer(dfpMraidAdsTimeoutSeconds)
                )
    }

    /**
     * Attaches the holder to the ad's item. For a group, each child also gets the holder, and the
     * group itself is not wrapped. Items that are not video or MRAID ads are replaced on the Ad by
     * a hidden-caret wrapper whose refersTo is the original item.
     */
    internal fun attachHolder(holder: AdHolder) {
        val item = holder.ad.item
        if (item != null) {
            item.adHolder = holder
            if (item.isGroup) {
                val items = item.items
                if (items != null) {
                    for (childItem in items) {
                        childItem.adHolder = holder
                    }
                }
            } else if (!item.isVideoAd && !item.isMraidAd && !item.isMraidAdx) {
                // After this, holder.ad.item is the wrapper and no longer the item the holder was
                // given.
                holder.ad.item =  item.wrapInHiddenCaretItem(holder)
            }
        }
    }


    @JvmStatic
    fun observeAdInfo(): Observable<Map<String, Any>> = Observable.create(AmazonAdLoader.INSTANCE)

    /**
     * Requests a Facebook native ad for the Ad's placement_id. The listener publishes into the
     * subject, and unlike the DFP paths no timeout is applied here.
     */
    internal fun fetchFacebookAd(adHolder: AdHolder, isBriefing: Boolean): Observable<AdHolder> {
        val nativeAd = NativeAd(FlipboardManager.instance.appContext, adHolder.ad.placement_id)
        val replaySubject = ReplaySubject.create<AdHolder>().toSerialized()
        nativeAd.setAdListener(FacebookNativeAdListener(replaySubject, adHolder, nativeAd, isBriefing))
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "requesting native facebook ad")
        }
        nativeAd.loadAd()
        return replaySubject
    }

    /**
     * Lists the banner sizes that fit the space and pass their version gates, in the order
     * 300x250, 300x600, 1x1. The size checks are strict: width 320 and height 480 allow 300x250,
     * but not 300x600 because 480 is not above 600. Width exactly 300 allows neither. 1x1 depends
     * only on its flag and its version.
     */
    @JvmStatic
    fun getBannerAdSizes(width: Int, height: Int, adQueryConfig: AdQueryConfig, isBriefing: Boolean): List<DfpAdSize> {
        val versions = if (isBriefing) ConfigStore.config.DFPMinAppVersionBannerBriefing else ConfigStore.config.DFPMinAppVersionBanner
        val bannerSizes = arrayListOf<DfpAdSize>()
        if (adQueryConfig.allow300x250 && width > 300 && height > 250 && isMinVersionSupported(versions["300x250"], isBriefing)) {
            bannerSizes.add(DfpAdSize(250, 300))
        }
        if (adQueryConfig.allow300x600 && width > 300 && height > 600 && isMinVersionSupported(versions["300x600"], isBriefing)) {
            bannerSizes.add(DfpAdSize(600, 300))
        }
        // A missing key in the versions map yields null, which isMinVersionSupported treats as
        // unsupported.
        if (adQueryConfig.allow1x1 && isMinVersionSupported(versions["1x1"], isBriefing))
            bannerSizes.add(DfpAdSize(1, 1))

        return bannerSizes
    }

    /**
     * Merges the base targeting (connection type, plus isPreTag and bundle_status as "1" when they
     * apply) with the caller's values. putAll runs last, so a caller key with the same name
     * replaces a base value.
     */
    private fun buildDfpRequest(targetingKeyValues: Map<String, Any>? = null, categoryExclusions: List<String>? = null, isPreTag: Boolean = false): PublisherAdRequest {
        val builder = PublisherAdRequest.Builder()
        val targetingKV = mutableMapOf<String, Any>().apply {
            put("connection", AdTracking.getConnectionType())
            if (isPreTag) put("isPreTag", "1")
            if (ActivityUtils.isBundleInstalled(FlipboardManager.instance.appContext))
                put("bundle_status", "1")
            // Additional custom targeting params.
            if (targetingKeyValues != null) {
                putAll(targetingKeyValues)
            }
        }

        targetingKV.forEach { entry ->
            val value = entry.value
            // A list value is sent as a list of its items' strings; any other value is sent as its
            // toString.
            if (value is List<*>) builder.addCustomTargeting(entry.key, value.map { it.toString() })
            else builder.addCustomTargeting(entry.key, value.toString())
        }

        // exclude ads of any of these categories.
        categoryExclusions?.forEach {
            builder.addCategoryExclusion(it)
        }
        // Pass the udid, if any, as the publisher provided id.
        val udid = targetingKV["udid"] as? String
        if (udid != null) {
            builder.setPublisherProvidedId(udid)
        }
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP request info: Targeting key/values: ${targetingKV.entries.joinToString(transform = MapEntryFormatter)}," +
                    " Excluded categories: ${categoryExclusions?.joinToString()}")
        }

        return builder.build()
    }

    @JvmStatic
    fun findDfpAdUnit(adHints: AdHints): AdUnit?  = adHints.units.firstOrNull { it.type == "dfp" && it.unit_id != null }

    /**
     * A null minimum counts as unsupported. Otherwise the parsed minimum is compared with a fixed
     * version, "3.2.4" for briefing and "4.2.14" otherwise. A minimum equal to that version passes
     * because the check is <=.
     */
    private fun isMinVersionSupported(minVersion: String?, isBriefing: Boolean): Boolean  = if (minVersion == null) false else (FlipboardManager.instance.parseVersionNumber(minVersion) <= FlipboardManager.instance.parseVersionNumber(if (isBriefing) "3.2.4" else "4.2.14"))



}
