/*
 * Routes user events to the profile view: magazine changes reload magazines with no remote id,
 * metric changes reread the stored like and flip counts, and group updates refresh groups; other
 * messages are ignored.
 */
package flipboard.gui.board

import flipboard.service.User
import io.reactivex.functions.Consumer

internal class ProfileUserEventHandler(private val profileView: ProfilePageView) : Consumer<User.UserEvent> {
    override fun accept(userEvent: User.UserEvent) {
        when (userEvent.message as User.Message) {
            User.Message.MAGAZINES_CHANGED -> profileView.reloadMagazines(null)
            User.Message.METRICS_CHANGED -> {
                profileView.metricBar.setMetric("favorite", profileView.localPrefs.getInt("local_like_count", 0))
                profileView.metricBar.setMetric("articles", profileView.localPrefs.getInt("local_flip_count", 0))
            }
            User.Message.COMMUNITY_GROUP_UPDATED -> profileView.refreshGroups()
            else -> {
            }
        }
    }
}
