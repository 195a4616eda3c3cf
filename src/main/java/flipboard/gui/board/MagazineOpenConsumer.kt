/*
 * Opens a magazine from an optional TOC section. When a section is present it navigates through
 * that section's feed link; otherwise it calls IntentFactory.openSection. Both paths pass
 * "magazine_view".
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.TocSection
import flipboard.gui.section.SectionNavigator
import flipboard.toolbox.rx.Optional
import flipboard.util.IntentFactory
import io.reactivex.functions.Consumer

internal class MagazineOpenConsumer(private val activity: FlipboardActivity) : Consumer<Optional<TocSection>> {
    override fun accept(optionalSection: Optional<TocSection>) {
        optionalSection.get()?.let { tocSection ->
            SectionNavigator.forFeedSectionLink(tocSection).openSection(
                activity,
                "magazine_view"
            )
        } ?:
        IntentFactory.openSection(activity, "magazine_view")
    }
}
