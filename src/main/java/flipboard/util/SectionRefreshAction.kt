package flipboard.util

import flipboard.activities.SectionActivity

/**
 * Redraws the section screen after its items changed.
 */
internal class SectionRefreshAction(private val activity: SectionActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshSection()
    }
}
