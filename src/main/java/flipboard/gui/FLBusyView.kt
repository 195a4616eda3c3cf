package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import flipboard.app.R

/**
 * Indeterminate spinner shown while something loads. A style resource passed as the third argument
 * (FLMediaView's) is no theme attribute, so the view takes the FLBusyView style, whose spinner can
 * also show a percentage; the theme's own spinner style is indeterminate only.
 */
class FLBusyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr, R.style.FLBusyView) {

    init {
        isIndeterminate = true
    }

    /**
     * Shows how far a download has got, [percent] running from 0 to 1.
     */
    fun setProgressPercent(percent: Float) {
        visibility = VISIBLE
        isIndeterminate = false
        max = 100
        progress = (percent * 100).toInt()
    }
}
