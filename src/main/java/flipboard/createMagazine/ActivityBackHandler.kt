/*
 * Routes the activity's back press to resetContent and returns true, so the press counts as
 * handled.
 */
package flipboard.createMagazine

import flipboard.activities.FlipboardActivity

internal class ActivityBackHandler(private val activity: CreateCustomMagazineActivity)
    : FlipboardActivity.OnBackPressedListener {

    override fun handleBackPressed(): Boolean {
        activity.resetContent()
        return true
    }
}
