/*
 * After MuteActivity returns, refreshes the NoContentView's section through FeedUpdater. It
 * ignores the request code, the result code and the data, so it refreshes even when the user
 * cancels.
 */
package flipboard.gui

import android.content.Intent
import flipboard.activities.FlipboardActivity
import flipboard.service.FeedUpdater

internal class RefreshAfterMuteListener(private val owner: MuteClickListener) : FlipboardActivity.ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        FeedUpdater.refreshSection(owner.view.section, false)
    }
}
