/*
 * Runnable that, when run, asks the controller to open the home section for the stored model and a
 * section id that may be null.
 */
package flipboard.gui

import flipboard.gui.board.HomeCarouselActivity

internal class RefreshSectionRunnable(
    private val controller: HomeCarouselController,
    private val model: HomeCarouselActivity.HomeViewModel,
    private val sectionId: String?) : Runnable {

    override fun run() {
        controller.openHomeSectionInternal(model, sectionId)
    }
}
