package flipboard.gui.section

import android.view.View

/**
 * A tap on the section's masthead opens the section switcher (or the join sheet of a community).
 */
internal class SectionClickListener(private val presenter: SectionPresenter) : View.OnClickListener {
    override fun onClick(v: View?) {
        presenter.openSection()
    }
}
