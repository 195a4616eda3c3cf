package flipboard.gui.section

/**
 * A carousel inside a page moved to another of its pages: counted as one more viewed element.
 */
internal class SectionStateProvider(private val presenter: SectionPresenter) : () -> Unit {
    override fun invoke() {
        presenter.usageTracker.addViewedItems(1)
    }
}
