package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Indeterminate spinner shown while something loads.
 */
class FLBusyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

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
