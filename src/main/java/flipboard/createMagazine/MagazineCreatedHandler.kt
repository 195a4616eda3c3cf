/*
 * Finishes the create flow once a magazine arrives. For a group magazine it first posts
 * GROUP_MAGAZINE_CREATED on the account's event bus. It then logs the visibility, sets an OK
 * result carrying the magazine id and the add-to-home flag, and closes the activity. Mode, title,
 * description, navFrom and addToHome are read from the activity at that moment.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import flipboard.gui.board.MagazineActions
import flipboard.model.Magazine
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.service.Account2
import flipboard.service.FlipboardManager

internal class MagazineCreatedHandler(
        private val activity: CreateCustomMagazineActivity,
        private val user: MagazineVisibility
) : io.reactivex.functions.Consumer<Magazine> {

    override fun accept(magazine: Magazine) {
        if (activity.mode is CreateCustomMagazineActivity.Mode.GROUP_MAGAZINE) {
            val account = FlipboardManager.instance.user
            // An existing section with this remote id is reused; otherwise one is built from the
            // magazine, with the last argument the inverse of isMagazineVisible.
            val section = account.findSectionById(magazine.remoteid)
                    ?: Section(magazine.remoteid, magazine.feedType, magazine.title, magazine.service,
                            magazine.imageURL, !magazine.isMagazineVisible)

            account.eventBus.post(Account2.UserEvent(Account2.Message.GROUP_MAGAZINE_CREATED,
                    account, section, null, activity.titleView.text.toString(), activity.descriptionView.text.toString()))
        }

        MagazineActions.logMagazineVisibility(user, 1, activity.navFrom,
                magazine.getAuthStrippedRemoteId(), magazine.title)
        activity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("magazine_id", magazine.remoteid)
            putExtra("add_to_home", activity.addToHome)
            // The group marker is only added in group mode; for other modes the extra is absent
            // rather than false.
            if (activity.mode is CreateCustomMagazineActivity.Mode.GROUP_MAGAZINE) {
                putExtra("magazine_was_group", true)
            }
        })
        activity.finish()
    }
}
