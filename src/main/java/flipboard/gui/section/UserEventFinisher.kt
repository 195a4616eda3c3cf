package flipboard.gui.section

import flipboard.service.Account2
import io.reactivex.functions.Consumer

/**
 * Finishes the owner's activity, if there is one, when a user event arrives.
 */
internal class UserEventFinisher(private val owner: SectionFragment) : Consumer<Account2.UserEvent> {
    /**
     * The event's content is ignored. Nothing happens when the fragment has no activity.
     */
    override fun accept(ignored: Account2.UserEvent?) {
        owner.activityOrNull?.finish()
    }
}
