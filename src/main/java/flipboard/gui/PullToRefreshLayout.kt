package flipboard.gui

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

/**
 * Pull-down-to-refresh around a single page view (a pager or list).
 */
class PullToRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /**
     * Where the spinner starts ([start]) and where it rests while refreshing ([end]), in pixels
     * from the top; [scale] makes it grow as it appears.
     */
    fun setRefreshOffsets(scale: Boolean, start: Int, end: Int) {
        setProgressViewOffset(scale, start, end)
    }
}
