/*
 * When invoked, opens the section behind one content guide item in the switcher's activity, with
 * "fast_section_switcher" as the origin; an item with a null remote id does nothing.
 */
package flipboard.gui.section

import flipboard.model.flapresponse.ContentGuideItem

internal class ContentGuideOpenAction(private val item: ContentGuideItem, private val mapper: ContentGuideMapper<*, *>) : () -> Unit {
    override fun invoke() {
        item.remoteid?.let {
            SectionNavigator.fromSectionId(
                    it,
                    item.feedType,
                    item.title,
                    item.service,
                    item.image?.smallURL)
                    .openSection(mapper.source.activity, "fast_section_switcher")
        }
    }
}
