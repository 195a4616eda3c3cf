package flipboard.gui.section.item

import android.view.View
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import flipboard.model.Image

/**
 * A tap on a custom template ad's view: reported as a click on its "CallToAction" asset.
 */
internal class CtaClickListener(
    private val customTemplate: NativeCustomTemplateAd,
    private val adView: ConstructedNativeAdView,
    private val image: Image?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adView.trackClick(customTemplate, "CallToAction")
    }
}
