package flipboard.gui.section

import android.database.DataSetObserver

/**
 * Keeps the scrubber's page count in step with the pager adapter.
 */
internal class ScrubberPageCountObserver(
    private val presenter: SectionPresenter,
    private val adapter: SectionPagerAdapter
) : DataSetObserver() {
    override fun onChanged() {
        presenter.scrubber?.setNumberOfPages(adapter.count)
    }
}
