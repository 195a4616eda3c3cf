/*
 * On each TocSection emitted, rebuilds the adapter's title strip elements from the adapter itself;
 * the emitted section is not read.
 */
package flipboard.gui.board

import flipboard.model.TocSection
import io.reactivex.functions.Consumer

internal class TocSectionConsumer2(private val titleStripOwner: HomeCarouselAdapter) : Consumer<TocSection> {
    override fun accept(section: TocSection) {
        titleStripOwner.titleLayout.setElements(titleStripOwner)
    }
}
