package flipboard.gui.section

import android.view.View

/**
 * Runs the row's action when it is tapped.
 */
internal class HeaderClickListener(private val item: ActionItem2) : View.OnClickListener {
    override fun onClick(v: View?) {
        item.doAction()
    }
}
