/*
 * Handles the toolbar menu of a web page view, reading the page's current address at each tap so
 * the actions follow navigation inside the page.
 */
package flipboard.gui.actionbar

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import flipboard.app.R
import flipboard.gui.item.WebDetailView
import flipboard.service.Section
import flipboard.util.SocialActions
import flipboard.util.activity

/**
 * Menu of a plain web page: reload it, flip it into a magazine, share its address, or open it in
 * the browser.
 */
internal class WebDetailMenuClickListener(
    private val toolbar: FLToolbar,
    private val webDetailView: WebDetailView,
    private val section: Section?,
    private val from: String
) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // With no current URL, every item, refresh included, is reported unhandled.
        val url = webDetailView.currentUrl ?: return false
        return when (item.itemId) {
            R.id.menu_refresh -> {
                webDetailView.refresh()
                true
            }
            FLToolbar.flipMenuItemId -> {
                SocialActions.openShareActivity(toolbar.activity, url, section)
                true
            }
            FLToolbar.shareSystemMenuItemId -> {
                // Shares the address as plain text through the system chooser, which is given no
                // title.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                toolbar.activity.startActivity(Intent.createChooser(send, null))
                true
            }
            FLToolbar.viewOnWebMenuItemId -> {
                // ACTION_VIEW on the parsed address lets the system choose which app opens it.
                toolbar.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            }
            else -> false
        }
    }
}
