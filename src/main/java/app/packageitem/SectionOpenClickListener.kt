/*
 * On click, builds a new FastSectionSwitcher for the presenter's activity and section and shows
 * it.
 */
package app.packageitem

import android.view.View

import flipboard.gui.section.FastSectionSwitcher

internal class SectionOpenClickListener(private val presenter: ItemCallbacks) : View.OnClickListener {
    override fun onClick(view: View) {
        FastSectionSwitcher(presenter.activity, presenter.section).showSwitcher()
    }
}
