/*
 * For the section on the current carousel page, either opens the board editor sheet with a
 * scroll-home callback (when showCover is set) or scrolls home directly, first sending a board
 * section to updateBoard.
 */
package flipboard.gui

import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import app.ui.subscribeOnIo
import flipboard.gui.board.BoardEditor
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

internal class CoverSelectionAction(private val carousel: HomeCarouselController, private val showCover: Boolean) : () -> Unit {

	override fun invoke() {
		val section = carousel.adapter.getSection(carousel.viewPager.currentItem)
		if (showCover && section != null) {
			section.ready = true
			BoardEditor.showBottomSheetMenu(carousel.activity, section, UsageEvent.MethodEventData.cover, "find_your_passion", { carousel.scrollToHome() })
		} else {
			if (section != null && section.isBoard) {
				// An empty observer discards the result, so scrolling home does not wait for it.
				FlipboardManager.instance.flapClient.updateBoard(section).subscribeOnIo().subscribe(EmptyObserver())
			}
			carousel.scrollToHome()
		}
	}

}
