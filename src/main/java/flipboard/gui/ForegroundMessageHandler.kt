/*
 * Reacts to app lifecycle messages for the home carousel. A BACKGROUNDED message sets the owner's
 * isPagerActive flag. The next FOREGROUNDED message runs an OnForegroundAction on the adapter. If
 * the flag is set, it also tells the current page that it came back from the background (when that
 * page is a PackageSectionView) and then clears the flag.
 */
package flipboard.gui

import app.packageitem.PackageSectionView
import app.ui.ActivityLifecycleTracker
import io.reactivex.functions.Consumer

class ForegroundMessageHandler(internal val owner: HomeCarouselController) : Consumer<ActivityLifecycleTracker.Message> {

    override fun accept(message: ActivityLifecycleTracker.Message) {
        if (message is ActivityLifecycleTracker.Message.FOREGROUNDED) {
            // This runs on every foreground, whether or not a background message came first.
            owner.adapter.runAction(OnForegroundAction(this))
            if (owner.isPagerActive) {
                val page = owner.adapter.getPage(owner.adapter.currentSection)
                if (page is PackageSectionView) {
                    page.setNavFromBackground()
                }
                owner.isPagerActive = false
            }
        } else if (message is ActivityLifecycleTracker.Message.BACKGROUNDED) {
            owner.isPagerActive = true
        }
    }

}
