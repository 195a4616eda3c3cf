package flipboard.gui.actionbar

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import flipboard.util.activity

/**
 * The toolbar's last menu handler: the home (up) item goes back; other items are left alone.
 */
internal class NavMenuClickListener(private val toolbar: FLToolbar) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            toolbar.activity.onBackPressed()
            return true
        }
        return false
    }
}
