/*
 * Shows the retry error view when board loading fails, creating it only on the first failure.
 */
package flipboard.gui.board

import android.view.View
import io.reactivex.functions.Consumer

internal class LoadingFailedHandler<T>(private val loadingView: BoardCreator) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        loadingView.loadingIndicator.visibility = View.GONE
        // The error view stub is inflated once; later failures reuse the same holder and just call
        // update().
        if (loadingView.errorViewHolder == null) {
            val view = loadingView.loadingFailedStub.inflate()
            // The retry listener is built around this handler.
            val retry = RetryClickListener(this)
            loadingView.errorViewHolder = BoardErrorViewHolder(view, retry)
        }
        loadingView.errorViewHolder?.update()
    }
}
