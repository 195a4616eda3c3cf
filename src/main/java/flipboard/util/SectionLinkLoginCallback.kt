package flipboard.util

import android.view.View
import app.ui.ActivityUtils
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionNavigator

/**
 * Opens the link's section once the login that a tap on it needed has succeeded.
 */
internal class SectionLinkLoginCallback(private val span: SectionLinkSpan, private val widget: View) : (Boolean) -> Unit {

    override fun invoke(loggedIn: Boolean) {
        if (loggedIn) {
            val activity = ActivityUtils.getActivity(widget.context) as FlipboardActivity
            SectionNavigator.forFeedSectionLink(span.sectionLink, span.ad, span.section).openSection(activity, span.accountTarget)
        }
    }
}
