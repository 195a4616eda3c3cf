/*
 * Turns an optional matched smart-magazine TOC entry into a request for a shortened section link.
 * The request carries the entry's root topic remote id, or null when the optional is empty or has
 * none. MagazineShareConsumer reads the resulting pair as short URL and TOC URL.
 */
package flipboard.gui.section.cover

import flipboard.toolbox.rx.Optional as OptionalValue
import flipboard.activities.FlipboardActivity
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class MagazineLinkLoader(private val activity: FlipboardActivity, private val section: Section) : Function<OptionalValue<TocSection>, Observable<Pair<String, String>>> {
    override fun apply(optionalMatchedSmartMagazine: OptionalValue<TocSection>): Observable<Pair<String, String>> {
        val tocSection: TocSection? = optionalMatchedSmartMagazine.value
        return FlipboardManager.instance.flapClient.shortenSection2(activity, section.remoteId,
            section.displayTitle, section.imageUrl, true, tocSection?.rootTopic?.remoteid)
    }
}
