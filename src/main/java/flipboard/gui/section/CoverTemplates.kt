package flipboard.gui.section

import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager

/**
 * The layouts of a section's cover page: one story, or three.
 */
object CoverTemplates {
    val singleItem: SectionPageTemplate
        get() = FlipboardManager.instance.findTemplate("cover_single") ?: FileCacheHelper.defaultTemplate()

    val threeItems: SectionPageTemplate
        get() = FlipboardManager.instance.findTemplate("cover_three")
            ?: FlipboardManager.instance.pageTemplates.firstOrNull { it.numberOfItems == 3 && !it.tweetList }
            ?: singleItem
}
