/*
 * Hides the host's loading view. Only when the flipper still shows the loading page does it switch
 * to the suggestions page; any other page is left as it is.
 */
package flipboard.gui.search

import android.view.View
import io.reactivex.functions.Action

internal class LoadingHideAction(private val host: SearchView) : Action {
    override fun run() {
        val first = host.loadingView
        first.visibility = View.GONE
        if (host.viewFlipper.displayedChild == SearchView.ViewFlipperContentPage.LOADING.index) {
            host.showContentPage(SearchView.ViewFlipperContentPage.SUGGESTIONS)
        }
    }
}
