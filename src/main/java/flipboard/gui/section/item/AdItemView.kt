/*
 * Binds an ad holder to a full-bleed frame. The ad bind loads the asset's image, or the ad item's
 * image when the asset has no URL, and wires taps to openAd. setVideoInfo stores the ad's video
 * info, which both toggles the play button and supplies the click URL used in openAd.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * A full-page ad: the ad's image; a tap opens the ad's link and is tracked. When the ad has a
 * video, a play button is shown over it.
 */
class AdItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), CarouselItem {
    override var item: FeedItem? = null
        private set
    override val view: View
        get() = this
    override val isFullBleed: Boolean
        get() = true

    private var section: Section? = null
    private var holder: AdManager2.AdHolder? = null
    private var videoInfo: Ad.VideoInfo? = null

    /**
     * Shows the ad of [holder] in [section].
     */
    fun bind(section: Section?, holder: AdManager2.AdHolder?) {
        this.section = section
        this.holder = holder
        // With no holder or no ad, section and holder are still replaced, but the image, item and
        // click listener keep whatever an earlier bind set.
        val ad = holder?.ad ?: return
        item = ad.item
        val asset = holder.asset
        val image = findViewById<FLMediaView>(R.id.item_ad_image)
        // Reset before loading, since a reused view may still show an earlier ad.
        image.reset()
        if (asset?.url != null) {
            ImageManager.createLoader(context).load(asset.url).into(image)
        } else {
            ImageManager.createLoader(context).image(ad.item?.availableImage).into(image)
        }
        // The asset's click URL wins over the item's source URL. A video click URL set later by
        // setVideoInfo wins over both at tap time, because openAd reads it when the tap happens.
        setOnClickListener { openAd(ad, asset?.click_url ?: ad.item?.sourceURL) }
    }

    fun setAd(section: Section?, holder: AdManager2.AdHolder?) = bind(section, holder)

    /**
     * Shows a play button when [ad] comes with a video.
     */
    fun setVideoInfo(ad: Ad?) {
        videoInfo = ad?.item?.videoInfo
        findViewById<ImageView>(R.id.item_ad_play).visibility = if (videoInfo?.url != null) View.VISIBLE else View.GONE
    }

    /**
     * Keeps an item already set by the ad bind, so a later page bind cannot replace the ad's item.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        if (this.item == null) {
            this.item = item
        }
    }

    private fun openAd(ad: Ad, url: String?) {
        // In a context that is not a FlipboardActivity, taps do nothing and no click is logged.
        val activity = context as? FlipboardActivity ?: return
        AdManager2.handleClick(activity, section, ad, videoInfo?.click_url ?: url)
        AdManager2.logClick(ad.click_value, ad.click_tracking_urls, ad, false)
    }
}
