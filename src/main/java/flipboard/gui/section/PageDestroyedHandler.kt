package flipboard.gui.section

/**
 * A page was taken off the pager: an ad page the user flipped past is removed with its web view.
 */
internal class PageDestroyedHandler(private val presenter: SectionPresenter) : (Group) -> Unit {
    override fun invoke(group: Group) {
        if (group.pageType == Group.Type.AD || group.items.any { it.isAdWithWebView }) {
            presenter.paginator.removeAdGroup(group)
        }
    }
}
