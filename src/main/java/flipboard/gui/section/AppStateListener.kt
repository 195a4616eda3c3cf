/*
 * Reacts to app lifecycle messages, but only while the section presenter is presented. On
 * foregrounding it reports a section view. On backgrounding it updates the navigation source to
 * "background".
 */
package flipboard.gui.section

import app.ui.ActivityLifecycleTracker
import io.reactivex.functions.Consumer

internal class AppStateListener(private val owner: SectionPresenter) : Consumer<ActivityLifecycleTracker.Message> {
    override fun accept(message: ActivityLifecycleTracker.Message) {
        // Messages that arrive while the section is not presented are ignored entirely.
        if (owner.isPresented) {
            if (message is ActivityLifecycleTracker.Message.FOREGROUNDED) {
                SectionPresenter.reportSectionViewFor(owner)
            } else if (message is ActivityLifecycleTracker.Message.BACKGROUNDED) {
                owner.updateNavFrom("background")
            }
        }
    }
}
