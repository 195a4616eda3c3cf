package flipboard.gui.section

import android.view.View
import android.view.ViewGroup
import flipboard.gui.section.item.CarouselItem

/**
 * Pauses and resumes the media (videos) of the page a presenter shows, e.g. when its activity
 * pauses and resumes.
 */
internal class PlaybackController(private val presenter: SectionPresenter) {
    fun pause() = setActive(false)

    fun resume() = setActive(true)

    private fun setActive(active: Boolean) {
        presenter.flipView.currentView?.let { forEachItem(it) { item -> item.setCarouselPageActive(active) } }
    }

    private fun forEachItem(view: View, action: (CarouselItem) -> Unit) {
        if (view is CarouselItem) {
            action(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                forEachItem(view.getChildAt(i), action)
            }
        }
    }
}
