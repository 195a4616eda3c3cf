/*
 * A FrameLayout that holds one busy spinner, centered and square, sized from a dimension resource
 * and tinted with the brand red color.
 */
package flipboard.util

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import flipboard.app.R
import app.ui.ColorUtils
import flipboard.gui.FLBusyView

class CenteredBusyView(context: Context) : FrameLayout(context) {

    init {
        val busyView = FLBusyView(context)
        val size = busyView.resources.getDimensionPixelSize(R.dimen.fltoolbar_busyview_size)
        val params = FrameLayout.LayoutParams(size, size, Gravity.CENTER)
        busyView.layoutParams = params
        // The color filter goes on the indeterminate drawable, so it tints the spinning animation
        // itself.
        busyView.indeterminateDrawable.setColorFilter(ColorUtils.colorFilterForResource(busyView.context, R.color.brand_red))
        addView(busyView)
    }
}
