/*
 * On click, opens MuteActivity for a result with request code 4. The result is handled by
 * RefreshAfterMuteListener, which refreshes this view's section.
 */
package flipboard.gui

import android.content.Intent
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.activities.MuteActivity

internal class MuteClickListener(internal val view: NoContentView) : View.OnClickListener {
    override fun onClick(v: View?) {
        (view.context as FlipboardActivity).startActivityWithListener(Intent(view.context, MuteActivity::class.java),
            4,
            RefreshAfterMuteListener(this))
    }
}
