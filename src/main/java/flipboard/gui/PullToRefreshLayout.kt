package flipboard.gui

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import flipboard.flip.PagingContainer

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

    /**
     * A pager inside can go back while it is past its first page; only on its first page does a
     * pull down refresh. Other content is asked as usual.
     */
    override fun canChildScrollUp(): Boolean {
        for (i in 0 until childCount) {
            val pager = getChildAt(i) as? PagingContainer ?: continue
            return pager.currentPageIndex > 0
        }
        return super.canChildScrollUp()
    }
}
