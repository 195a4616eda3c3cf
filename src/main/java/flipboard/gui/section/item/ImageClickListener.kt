package flipboard.gui.section.item

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import flipboard.activities.ImagePopupActivity
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import flipboard.model.Image
import flipboard.util.SocialActions
import flipboard.util.getActivity

/**
 * A tap on an item's image. In a feed item view it opens the image full screen, zooming from where
 * it stands (an item without an image opens the item); on a custom template ad it is reported as
 * a click on the ad's "Image" asset.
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
        val url = item.availableImage?.largestAvailableUrl ?: return SocialActions.openDetail(item, v.getActivity(), "layout")
        val rect = Rect().also { v.getGlobalVisibleRect(it) }
        val background = (v.background as? ColorDrawable)?.color ?: Color.WHITE
        v.context.startActivity(ImagePopupActivity.createIntent(v.context, url, item.sourceURL ?: url, rect, background))
    }
}
