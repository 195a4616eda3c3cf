package flipboard.util

import app.media.AdQueryConfig
import app.ui.data.AdvertisingIdResult
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Fetches what one ad needs before it can be placed: a Facebook or DFP ad is requested from its
 * network (DFP with Amazon TAM targeting when allowed); any other ad is ready at once, after its
 * brand safety keys are loaded.
 */
internal class AdPlacer(
        val ad: Ad,
        private val item: FeedItem?,
        private val section: Section?,
        private val minWidth: Int,
        private val minHeight: Int,
        private val adQueryConfig: AdQueryConfig,
        /**
         * Whether this request is for the briefing's first ad slot, which uses the briefing's ad
         * settings.
         */
        val isFirstSlot: Boolean,
        private val isMraidSupported: Boolean,
        private val allowAmazonTam: Boolean,
        private val density: Int,
        private val isServerAd: Boolean,
        private val allowTakeover: Boolean) : Function<AdvertisingIdResult<String>, Observable<AdManager2.AdHolder>> {

    override fun apply(advertisingId: AdvertisingIdResult<String>): Observable<AdManager2.AdHolder> {
        // An ad with pictures and no item is a full page: the one that best fills the page is
        // shown. The pictures of an ad of items are its companion's (SectionPaginator).
        val holder = AdManager2.AdHolder(ad, if (ad.item == null) ad.getBestAssetToDisplay(minWidth, minHeight, true) else null)
        return when {
            ad.placement_id != null -> NativeAdHelper.fetchFacebookAd(holder, isFirstSlot)
            ad.item?.dfp_unit_id != null -> fetchDfpAd(holder)
            else -> {
                NativeAdHelper.attachHolder(holder)
                Observable.just(NativeAdHelper.prepareStoryboardHolder(holder))
                        .flatMap(BrandSafetyAdLoader(this, holder))
            }
        }
    }

    /**
     * Banner sizes are offered only where MRAID can be shown. The ad unit's key-values become the
     * targeting, to which Amazon TAM adds its own when allowed.
     */
    private fun fetchDfpAd(holder: AdManager2.AdHolder): Observable<AdManager2.AdHolder> {
        val bannerSizes = if (isMraidSupported) NativeAdHelper.getBannerAdSizes(minWidth, minHeight, adQueryConfig, isFirstSlot) else null
        val dfpUnit = ad.pretaggingAdHints?.let { NativeAdHelper.findDfpAdUnit(it) }
        val targeting: Map<String, Any> = dfpUnit?.kvs ?: emptyMap()
        val categoryExclusions = ad.pretaggingCategoryExclusionValues
        return if (allowAmazonTam && allowTakeover) {
            // The DFP request must start on the main thread, while TAM answers on its own.
            NativeAdHelper.observeAdInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(TamTargetingAdLoader(this, holder, bannerSizes, targeting, categoryExclusions))
        } else {
            NativeAdHelper.fetchDfpNativeAd(holder, isFirstSlot, bannerSizes, targeting, categoryExclusions)
        }
    }
}
