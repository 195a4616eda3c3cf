package flipboard.gui.section.item

import android.view.View

/**
 * The dismiss button of a floating ad: tells the floater's listener it was dismissed.
 */
internal class FloaterDismissClickListener(private val adView: ConstructedNativeAdView) : View.OnClickListener {
    override fun onClick(v: View?) {
        adView.onFloaterDismissListener?.onDismiss()
    }
}
