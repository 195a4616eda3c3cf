/*
 * A function object that passes each section link it receives to the action handler's onClickLink,
 * so the handler can be used where a function is expected.
 */
package app.packageitem

import flipboard.model.ValidSectionLink

class ClickLinkReference(private val handler: PackageSectionView.ActionHandler) : (ValidSectionLink) -> Unit {
    private fun handleLink(sectionLink: ValidSectionLink) {
        handler.onClickLink(sectionLink)
    }

    override fun invoke(p1: ValidSectionLink) {
        handleLink(p1)
    }
}
