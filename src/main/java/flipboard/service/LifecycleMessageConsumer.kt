/*
 * Reacts to app lifecycle messages. On backgrounding it adds a "bg" breadcrumb, notifies the
 * manager and cleans up TelescopeLayout. On foregrounding it adds a breadcrumb and notifies the
 * manager; any other message is ignored.
 */
package flipboard.service

import app.ui.ActivityLifecycleTracker
import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Consumer

internal class LifecycleMessageConsumer(private val manager: FlipboardManager) : Consumer<ActivityLifecycleTracker.Message> {
    override fun accept(message: ActivityLifecycleTracker.Message) {
        val activity = message.activity as FlipboardActivity?
        var source = activity?.screenName

        // With no activity or no screen name, the source falls back to chrome_custom_tab.
        if (source == null) {
            source = "chrome_custom_tab"
        }

        if (message is ActivityLifecycleTracker.Message.BACKGROUNDED) {
            manager.crashInfo.breadcrumbs.add("bg")
            manager.notifyBackgrounded(source)
            com.mattprecious.telescope.TelescopeLayout.cleanUp(manager.appContext)
        } else if (message is ActivityLifecycleTracker.Message.FOREGROUNDED) {
            // For example, a current screen "feed" gives the breadcrumb fg_feed, and a null screen
            // gives plain fg.
            val crumb = with(manager.currentScreen) { if (this != null) "fg_" + this else null } ?: "fg"
            manager.crashInfo.breadcrumbs.add(crumb)
            manager.notifyForegrounded(source)
        }
    }
}
