package flipboard.gui.actionbar

import android.view.View
import flipboard.service.Section
import flipboard.util.activity

/**
 * Tap on the home button naming the section this screen was opened from: returns to that section
 * by closing this screen.
 */
internal class SwitchAppClickListener(
    private val toolbar: FLToolbar,
    private val originSection: Section,
    private val from: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        toolbar.activity.finish()
    }
}
