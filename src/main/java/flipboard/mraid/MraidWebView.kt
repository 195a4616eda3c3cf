/*
 * Each layout pass of the ad's web view is forwarded to the MRAID script, based on the owning
 * view's state, and the web view is paused or resumed as its window is hidden or shown. An
 * expanded layout reports the web view's own on-screen rect, a default layout reports the view's
 * current rect, and other states do nothing.
 */
package flipboard.mraid

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.webkit.WebView

/**
 * Web view that reports layout and state changes to the MRAID script.
 */
class MraidWebView internal constructor(
        private val mraidView: MraidView,
        context: Context
) : WebView(context) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int,
                          bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // While the state is loading, a layout pass does nothing until the page has loaded.
        if (MraidView.State.LOADING == mraidView.state) {
            if (mraidView.isPageLoaded) {
                mraidView.postLayoutUpdate()
            }
        } else if (MraidView.State.EXPANDED == mraidView.state) {
            mraidView.defaultRect = mraidView.getLocationRect(this)
            mraidView.controller.updateCurrentPosition()
            // The expanded callback runs only on the layout that first reports the new state to
            // the script, not on later relayouts.
            if (mraidView.controller.fireStateChangeIfChanged()) {
                mraidView.mraidViewExpanded.invoke()
            }
        } else if (MraidView.State.DEFAULT == mraidView.state) {
            mraidView.defaultRect = Rect(mraidView.currentRect)
            mraidView.controller.updateCurrentPosition()
            mraidView.controller.fireStateChangeIfChanged()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            onResume()
        } else {
            onPause()
        }
    }
}
