/*
 * Binds ad items into a ConstructedNativeAdView, which may be wrapped in a UnifiedNativeAdView.
 * Impression, click, session-begin and session-end events are forwarded to the section's ad event
 * handler. The factory decides once, from attachedToWindow, whether the wrapper exists, and bind
 * behaves differently depending on that choice.
 */
package app.packageitem

import android.view.ViewGroup
import flipboard.app.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import flipboard.gui.section.item.ConstructedNativeAdView
import flipboard.service.AdManager2

class AdViewHolder private constructor(
    private val contentView: ConstructedNativeAdView,
    private val nativeAdView: UnifiedNativeAdView?,
    private val adEventHandler: PackageSectionView.AdEventHandler
) : PackageViewHolder(nativeAdView ?: contentView) {

    companion object {
        fun create(parent: ViewGroup,
                   adEventHandler: PackageSectionView.AdEventHandler,
                   attachedToWindow: Boolean): AdViewHolder {
            val context = parent.context

            val contentView = ConstructedNativeAdView.create(context)

            // The spacing_16 padding is applied only in the case where no native ad view will be
            // built.
            if (!attachedToWindow) {
                val sixteenDpInPx = contentView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
                contentView.setPadding(sixteenDpInPx, sixteenDpInPx, sixteenDpInPx, sixteenDpInPx)
            }

            // The content view is wrapped in a native ad view only when one is requested
            val nativeAdView = if (attachedToWindow) {
                contentView.buildNativeAdView()
            } else {
                null
            }
            return AdViewHolder(contentView, nativeAdView, adEventHandler)
        }
    }

    override fun bind(packageItem: PackageItem) {

        // This cast is unchecked, so only AdHolderItem instances may be routed to this holder.
        val adHolder = (packageItem as AdHolderItem<AdManager2.AdHolder>).adHolder
        val ad = adHolder.ad
        val item = ad.item

        nativeAdView?.setNativeAd(item.dfpUnifiedNativeAd)

        // An impression is reported on every bind, so rebinding the same ad reports it again.
        adEventHandler.onAdImpression(ad)

        contentView.setItem(item)

        // A manual click listener is set only when neither a native ad view nor a custom template
        // ad is present.
        if (nativeAdView == null && ad.item?.dfpNativeCustomTemplateAd == null) {
            contentView.setOnClickListener { adEventHandler.onAdClicked(ad, itemView) }
        }

        // These callbacks are reassigned on each bind so that they refer to the ad currently
        // shown.
        contentView.onSessionBegun = { adEventHandler.onAdLoaded(ad) }
        contentView.onSessionEnded = { adEventHandler.onAdDismissed(ad) }
    }
}
