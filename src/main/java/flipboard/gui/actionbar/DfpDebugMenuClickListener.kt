package flipboard.gui.actionbar

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import flipboard.app.R
import flipboard.gui.MessageHelper

/**
 * Debug menu for ads: shows the section's DFP ad unit id and copies it to the clipboard.
 */
internal class DfpDebugMenuClickListener(private val toolbar: FLToolbar, private val adUnitId: String) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_dfp_ad_unit) {
            return false
        }
        val context = toolbar.context
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText("ad_unit_id", adUnitId)
        MessageHelper.show(context, adUnitId)
        return true
    }
}
