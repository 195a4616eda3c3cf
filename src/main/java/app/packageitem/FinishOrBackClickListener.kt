/*
 * On click, an activity opened from a push notification gets a single_item_back result intent and
 * is not finished here; for any other source, the activity finishes.
 */
package app.packageitem

import android.view.View

internal class FinishOrBackClickListener(private val presenter: ItemCallbacks, private val backToItem: Boolean) : View.OnClickListener {
    override fun onClick(view: View) {
        val viewModel = presenter.viewModel
        if (viewModel.source == "push_notification") {
            val intent = presenter.activity.getResultIntent("single_item_back")
            presenter.activity.setResult(intent)
        } else {
            presenter.activity.finish()
        }
    }
}
