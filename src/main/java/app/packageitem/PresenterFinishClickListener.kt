package app.packageitem

import android.view.View

internal class PresenterFinishClickListener(private val presenter: ItemCallbacks) : View.OnClickListener {
    /**
     * Ignores the clicked view and calls only the handler's onOpenFeedClicked.
     */
    override fun onClick(view: View): Unit = presenter.actionHandler.onOpenFeedClicked()
}
