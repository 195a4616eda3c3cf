package flipboard.gui.actionbar

import android.view.View
import flipboard.gui.section.SectionNavigator
import flipboard.service.Section
import flipboard.util.activity

/**
 * Tap on the home button naming the section a partner app's link offered: opens that section in
 * place of this screen.
 */
internal class SwitchAppClickListener(
    private val toolbar: FLToolbar,
    private val originSection: Section,
    private val from: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        SectionNavigator.forSection(originSection).openSection(toolbar.activity, from)
        toolbar.activity.finish()
    }
}
