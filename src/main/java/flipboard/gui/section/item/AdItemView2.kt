/*
 * Shows an ad as a carousel item through a ConstructedNativeAdView, which can optionally sit
 * behind a UnifiedNativeAdView built from it. When useAdMobView is set, the AdMob view is the root
 * and stays hidden until the ad session begins. Otherwise the constructed view is the root. bind
 * must run before item is read. It wires click handling, a page-offset action and a session-begun
 * callback that logs an impression for flint ads that have a custom template. Finally it attaches
 * vendor verification unless the ad subtype is facebook or native_adx.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.media.VerificationSession
import flipboard.app.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.getActivity

/**
 * Carousel item that displays an ad.
 * @param useAdMobView Whether to use a standard AdMob view as the root or a constructed one.
 */
class AdItemView2(
        private val context: Context,
        useAdMobView: Boolean
) : CarouselItem {
    private val itemSpace = context.resources.getDimensionPixelSize(R.dimen.item_space)
    private val itemSpaceOverflow = context.resources.getDimensionPixelSize(R.dimen.item_space_overflow)

    private val itemView = ConstructedNativeAdView.create(context, false, true).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Padding goes only on whichever view is the root, so it is never applied twice.
        if (!useAdMobView) setPadding(itemSpace, itemSpace, itemSpace, itemSpaceOverflow)
    }

    private val nativeAdView: UnifiedNativeAdView? = if (useAdMobView) {
        itemView.buildNativeAdView().apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setPadding(itemSpace, itemSpace, itemSpace, itemSpaceOverflow)
            // This view becomes visible only in onSessionBegun, set up in bind.
            visibility = View.GONE
        }
    } else {
        null
    }

    private val rootView: ViewGroup = nativeAdView ?: itemView

    /**
     * Reading item before bind has stored a value throws, because this property is lateinit.
     */
    private lateinit var adItem: FeedItem

    /**
     * This is set only by attachVerification. It stays unset for facebook and native_adx ads and
     * for ads without vendor scripts.
     */
    internal var verificationSession: VerificationSession? = null

    internal var adShown = false

    override val item: FeedItem
        get() = adItem

    override val view: View
        get() = rootView

    override val isFullBleed: Boolean
        get() = false

    fun isSwipeable(index: Int) = false

    override fun setActionClickListener(index: Int, clickListener: View.OnClickListener?) = Unit

    /**
     * A null item leaves the view untouched.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        item?.also {
            adItem = it
            // When refersTo is null, the item is still stored, but none of the views are wired.
            val refersTo = adItem.refersTo ?: return
            nativeAdView?.setNativeAd(adItem.dfpUnifiedNativeAd)
            itemView.setItem(adItem)
            // Only a constructed root with no custom template gets a click handler, which opens
            // the ad and logs the click. In every other case the listener is cleared, so one left
            // from an earlier bind cannot fire.
            if (nativeAdView == null) {
                when (adItem.dfpNativeCustomTemplateAd) {
                    null -> itemView.setOnClickListener {
                        AdManager2.handleClick(itemView.getActivity(), section, refersTo.flintAd, refersTo.sourceURL)
                        AdManager2.logClick(refersTo.clickValue, refersTo.clickTrackingUrls, refersTo.flintAd, false)
                    }
                    else -> itemView.setOnClickListener(null)
                }
            } else {
                itemView.setOnClickListener(null)
            }
            itemView.onPageOffsetChanged = AdPageOffsetAction(this, section, refersTo)
            itemView.onSessionBegun = {
                nativeAdView?.visibility = View.VISIBLE
                val flintAd = adItem.flintAd
                if (flintAd != null && adItem.dfpNativeCustomTemplateAd != null) {
                    // The impression is logged here only when both a flint ad and a custom
                    // template are present.
                    AdManager2.logImpression(
                            flintAd.impressionValue,
                            AdManager2.ImpressionEvent.IMPRESSION,
                            flintAd.impression_tracking_urls,
                            false, flintAd
                    )
                }
            }
            val adSubtype = adItem.flintAd?.sub_type
            // A null subtype matches neither value, so verification is attached.
            if (adSubtype != "facebook" && adSubtype != "native_adx") {
                attachVerification()
            }
        }
    }

    private fun attachVerification() {
        // Without vendor scripts, verificationSession keeps its current value.
        adItem.flintAd?.vendor_verification_scripts?.also { scripts ->
            verificationSession = VerificationSession.create(
                    adView = itemView,
                    context = context,
                    vendorScripts = scripts,
                    useRestrictedApi = false
            )
        }
    }
}
