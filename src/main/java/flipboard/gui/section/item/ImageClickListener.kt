package flipboard.gui.section.item

import android.view.View
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import flipboard.model.Image
import flipboard.util.SocialActions
import flipboard.util.getActivity

/**
 * A tap on an item's image. In a feed item view it opens the item; on a custom template ad it
 * is reported as a click on the ad's "Image" asset.
 */
internal class ImageClickListener private constructor(
    private val host: CarouselItem?,
    private val customTemplate: NativeCustomTemplateAd?,
    private val adView: ConstructedNativeAdView?
) : View.OnClickListener {

    constructor(host: CarouselItem) : this(host, null, null)

    constructor(customTemplate: NativeCustomTemplateAd, adView: ConstructedNativeAdView, image: Image?) : this(null, customTemplate, adView)

    override fun onClick(v: View) {
        if (customTemplate != null && adView != null) {
            adView.trackClick(customTemplate, "Image")
            return
        }
        val item = host?.item ?: return
        SocialActions.openDetail(item, v.getActivity(), "layout")
    }
}
