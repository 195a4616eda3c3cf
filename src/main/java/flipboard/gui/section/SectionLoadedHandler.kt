/*
 * After a section is picked from search, resets the flipper and updates the magazine section. It
 * passes the picked remote id and the TOC version, and ItemResponseHandler builds the resulting
 * items.
 */
package flipboard.gui.section

import flipboard.service.Section

internal class SectionLoadedHandler(val owner: SearchResultHandler) : Function1<Section, Unit> {
    override fun invoke(section: Section) {
        FastSectionSwitcher.resetFlipper(owner.owner.owner.owner)
        FastSectionSwitcher.updateMagazineSection(FastSectionSwitcher.activity(owner.owner.owner.owner), true, section.remoteId, FastSectionSwitcher.section(owner.owner.owner.owner), owner.owner.tocSection.version, FastSectionSwitcher.navFrom(owner.owner.owner.owner), ItemResponseHandler(this))
    }
}
