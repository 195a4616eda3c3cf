/*
 * Shows a new-user dialog offering to add another magazine and logs that it was displayed.
 * Cancelling, the primary button and the secondary button each unlock carousel scrolling through
 * one shared lambda. Only the primary button logs a tap, and only the secondary button scrolls the
 * pager back to page 0.
 */
package flipboard.gui

import flipboard.app.R
import app.usage.UsageTracker
import flipboard.toolbox.usage.UsageEvent

internal class AddMagazineEducationAction(private val carousel: HomeCarouselController) : () -> Unit {

	override fun invoke() {
		val unlockAction = { carousel.setScrollLockedInternal(false) }
		UsageTracker.logDisplayed(UsageEvent.EventDataType.add_another_magazine, UsageEvent.MethodEventData.new_user)
		val actionDialog = ActionDialog.createFromResources(carousel.activity, R.string.edu_want_to_add_another_magazine, R.string.edu_how_to_add_magazines_later, false)
		actionDialog.setOnCancelAction(unlockAction)
		actionDialog.setPrimaryAction(R.string.add_another) {
			UsageTracker.logTapped(UsageEvent.EventDataType.add_another_magazine, UsageEvent.MethodEventData.new_user)
			unlockAction()
		}
		actionDialog.setSecondaryAction(R.string.not_now_button) {
			unlockAction()
			carousel.viewPager.scrollToPage(0, 1500)
		}
		actionDialog.show()
	}

}
