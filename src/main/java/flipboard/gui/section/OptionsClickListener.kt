/*
 * Forwards option-button clicks to the section content guide header view.
 */
package flipboard.gui.section

import android.view.View

internal class OptionsClickListener(private val headerView: SectionContentGuideHeaderView) : View.OnClickListener {
    override fun onClick(view: View) {
        headerView.onOptionsClick(view)
    }
}
