/*
 * Builds a new BaseGestureView.Params on each call. Colours, texts, drawables, item spacing and
 * typeface are read from the shared FlipboardManager instance and its context.
 */
package flipboard.gui

import flipboard.app.R
import app.ui.getColor
import flipboard.app.screenshot.BaseGestureView
import flipboard.service.FlipboardManager

object PullRefreshParamsFactory {
    fun createParams(): BaseGestureView.Params {
        val dc = FlipboardManager.instance
        val params = BaseGestureView.Params()
        params.backgroundColor = getColor(dc.context, R.color.background_light)
        params.flipUpToLoadMore = dc.context.getString(R.string.flip_up_to_load_more)
        params.releaseToLoadMore = dc.context.getString(R.string.release_to_load_more)
        params.backgroundPattern = dc.getDrawable(R.drawable.background_pattern)
        params.pullRefreshIcon = dc.getDrawable(R.drawable.pull_refresh)
        params.flipDownToRefresh = dc.context.getString(R.string.flip_down_to_refresh)
        params.releaseToRefresh = dc.context.getString(R.string.release_to_refresh)
        params.itemSpace = dc.resources.getDimensionPixelSize(R.dimen.item_space)
        params.typeface = dc.medium2
        // The params are returned with enabled set to false, and nothing in this method turns them
        // on.
        params.enabled = false
        // Orientation is read once here, so params built earlier keep the landscape value from
        // their own creation.
        params.landscape = dc.shouldUseLandscape()
        return params
    }

}
