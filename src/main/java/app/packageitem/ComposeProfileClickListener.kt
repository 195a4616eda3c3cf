/*
 * On click, records a flip_compose usage event for the presenter's section, then opens compose
 * with that section's profile link and user info.
 */
package app.packageitem

import android.view.View

import app.usage.UsageEventTracker
import flipboard.util.IntentFactory

internal class ComposeProfileClickListener(private val presenter: ItemCallbacks) : View.OnClickListener {
    override fun onClick(view: View) {
        UsageEventTracker.track(presenter.section.sectionId, "flip_compose").submit()
        IntentFactory.launchCompose(presenter.activity, presenter.section.metadata.profileSectionLink, presenter.section.userInfo)
    }
}
