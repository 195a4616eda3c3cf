package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.TocSection
import flipboard.service.Account
import flipboard.toolbox.rx.Optional
import io.reactivex.functions.Consumer

/**
 * Shares the magazine once the TOC lookup emits, with the root topic id found there. An empty
 * Optional gives a null root topic id.
 */
internal class TocSectionConsumer(val activity: FlipboardActivity, val flipboardAccount: Account, val remoteId: String, val title: String, val imageUrl: String?, val partnerId: String?, val shareWithImage: Boolean, val navFrom: String) :
        Consumer<Optional<TocSection>> {

    override fun accept(tocSectionOptional: Optional<TocSection>) {
        val tocSection = tocSectionOptional.value
        MagazineActions.shareMagazine(
                activity,
                flipboardAccount.name,
                remoteId,
                title,
                imageUrl,
                partnerId,
                shareWithImage,
                tocSection?.rootTopic?.remoteid,
                navFrom)
    }
}
