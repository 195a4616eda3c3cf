package flipboard.gui.personal

import flipboard.service.User
import io.reactivex.functions.Predicate

/**
 * Passes the user events after which the followed sections may differ.
 */
internal object SectionsChangedPredicate : Predicate<User.UserEvent> {
    override fun test(event: User.UserEvent): Boolean {
        return when (event.message) {
            User.Message.SECTION_ADDED, User.Message.SECTION_REMOVED, User.Message.FOLLOWING_CHANGED, User.Message.SYNC_SUCCEEDED -> true
            else -> false
        }
    }
}
