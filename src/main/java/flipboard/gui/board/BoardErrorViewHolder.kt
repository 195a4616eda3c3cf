package flipboard.gui.board

import android.view.View
import android.view.ViewStub
import flipboard.app.R

/**
 * The creator's "loading failed" view with its retry button. The stub is inflated on the first
 * failure; later holders reuse the inflated view, which is kept as the stub's tag.
 */
internal class BoardErrorViewHolder(stub: ViewStub, private val onRetry: () -> Unit) {

    private val view: View = (stub.tag as? View) ?: stub.inflate().also { stub.tag = it }

    init {
        view.findViewById<View>(R.id.board_creator_loading_failed_retry).setOnClickListener { onRetry() }
        update()
    }

    /**
     * Shows the error view.
     */
    fun update() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }
}
