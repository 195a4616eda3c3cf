/*
 * Handles taps on the profile's metric counters, keyed by a metric type string. The two count
 * metrics switch to their tab. When selectTab returns false, they scroll that grid to the top
 * instead. "articles" and "favorite" first submit a usage event, then navigate away with "profile"
 * as the source.
 */
package flipboard.gui.board

import android.content.Context
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.gui.section.SectionNavigator
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.IntentFactory

internal class MetricSelectionHandler(private val fragment: ProfilePageView, private val context: Context) : Function1<String, Unit> {

    override fun invoke(metricType: String) {
        val user = FlipboardManager.instance.user
        // Metric taps are handled only when the user is logged in, and unknown metric types do
        // nothing.
        if (user.isLoggedIn) {
            when (metricType) {
                "magazineCount" -> if (!fragment.selectTab(ProfileTab.MAGAZINES)) {
                    fragment.magazineGrid.scrollToTop()
                }
                "articles" -> {
                    UsageEvent.create(UsageEvent.EventAction.tap_adds, UsageEvent.EventCategory.profile).submit()
                    val account = FlipboardManager.instance.user.getAccount("flipboard")
                    // Without a "flipboard" account the event is still logged but nothing opens.
                    if (account != null) {
                        SectionNavigator.FACTORY.forSection(Section(account)).openSection(context, "profile")
                    }
                }
                "favorite" -> {
                    UsageEvent.create(UsageEvent.EventAction.tap_likes, UsageEvent.EventCategory.profile).submit()
                    // A null uid leaves the tap as only a logged event.
                    user.uid?.let { IntentFactory.openUserProfile(context, it, "profile") }
                }
                "groupCount" -> if (!fragment.selectTab(ProfileTab.GROUPS)) {
                    // A null groupGridAdapter makes this a no-op.
                    fragment.groupGridAdapter?.scrollToTop()
                }
            }
        }
    }
}
