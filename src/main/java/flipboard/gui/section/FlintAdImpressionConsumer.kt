/*
 * Counts an impression for the owning page only when the emitted ad is the ad attached to the
 * group's first item.
 */
package flipboard.gui.section

import flipboard.model.Ad

internal class FlintAdImpressionConsumer(private val owner: SectionPage)
    : io.reactivex.functions.Consumer<Ad> {
    override fun accept(it: Ad) {
        // This compares by identity, so an equal but separate Ad object is not counted; an empty
        // group yields null, which never matches.
        if (it === owner.group.items.firstOrNull()?.flintAd) {
            SectionPage.flintImpressions(owner).incrementAndGet()
        }
    }

}
