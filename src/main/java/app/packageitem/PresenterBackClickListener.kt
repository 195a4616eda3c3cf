/*
 * On click, calls only the action handler's onCommentsClicked and ignores the clicked view.
 */
package app.packageitem

import android.view.View

internal class PresenterBackClickListener(private val presenter: ItemCallbacks) : View.OnClickListener {
    override fun onClick(v: View) = presenter.actionHandler.onCommentsClicked()
}
