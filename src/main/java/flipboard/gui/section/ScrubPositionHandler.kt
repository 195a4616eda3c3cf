package flipboard.gui.section

/**
 * Moves the scrubber along as pages are selected.
 */
internal class ScrubPositionHandler(private val presenter: SectionPresenter) : (Int, Boolean) -> Unit {
    override fun invoke(page: Int, animated: Boolean) {
        presenter.scrubber?.setPosition(page)
    }
}
