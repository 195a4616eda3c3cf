/*
 * Toggle callback that keeps the parent consumer's removedLinks in step with a row's checked
 * state: checked adds the link, unchecked removes it.
 */
package flipboard.gui.section

import flipboard.model.FeedSectionLink
import flipboard.model.TocSection

internal class SectionLinkToggleAction(val link: FeedSectionLink, val parent: BoardsResponseConsumer, val section: TocSection) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            parent.removedLinks += link
        } else {
            parent.removedLinks -= link
        }
    }
}
