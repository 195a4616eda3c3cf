package flipboard.gui.section

import android.view.View

/**
 * Runs the row's action when it is tapped.
 */
internal class HeaderClickListener(private val item: HeaderItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        item.doAction()
    }
}
