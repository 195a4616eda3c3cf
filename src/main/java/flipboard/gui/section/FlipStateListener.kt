/*
 * When a flip settles into IDLE, copies the flip view's current page index into the presenter's
 * paginator so both agree on the visible page; every other state is ignored.
 */
package flipboard.gui.section

internal class FlipStateListener(private val owner: SectionPresenter) : (flipboard.flip.FlipView.FlipState) -> Unit{
    override fun invoke(state: flipboard.flip.FlipView.FlipState) {
        if (state == flipboard.flip.FlipView.FlipState.IDLE) {
            val flipView = owner.flipView
            owner.paginator.setPageIndex(flipView.currentPageIndex)
        }
    }
}
