package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.TocSection
import flipboard.service.Account
import flipboard.toolbox.rx.Optional
import io.reactivex.functions.Consumer

/**
 * Shares the magazine once the TOC lookup emits. An empty Optional gives a null root topic id, and
 * fallbackRemoteId is passed along for that case.
 */
internal class TocSectionConsumer(val activity: FlipboardActivity, val flipboardAccount: Account, val sectionTitle: String, val sectionDescription: String, val sectionTag: String?, val sectionName: String?, val isFollowing: Boolean, val fallbackRemoteId: String) :
        Consumer<Optional<TocSection>> {

    override fun accept(tocSectionOptional: Optional<TocSection>) {
        val tocSection = tocSectionOptional.value
        MagazineActions.shareMagazine(
                activity,
                flipboardAccount.name,
                sectionTitle,
                sectionDescription,
                sectionTag,
                sectionName,
                isFollowing,
                tocSection?.rootTopic?.remoteid,
                fallbackRemoteId)
    }
}
