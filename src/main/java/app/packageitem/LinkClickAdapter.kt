package app.packageitem

import flipboard.model.ValidSectionLink

/**
 * Forwards clicks on section links to the [PackageSectionView.ActionHandler].
 */
internal class LinkClickAdapter(private val handler: PackageSectionView.ActionHandler) : (ValidSectionLink) -> Unit {

    /**
     * Lets link clicks be passed where a (ValidSectionLink) -> Unit is expected, such as
     * applyLinkSpans.
     */
    override fun invoke(link: ValidSectionLink) = handler.onClickLink(link)
}
