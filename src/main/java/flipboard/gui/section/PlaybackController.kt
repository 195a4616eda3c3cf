package flipboard.gui.section

import android.view.View
import android.view.ViewGroup
import flipboard.gui.section.item.CarouselItem

/**
 * Pauses and resumes the media (videos) of the page a presenter shows, when its activity pauses
 * and resumes and when another page is shown.
 */
internal class PlaybackController(private val presenter: SectionPresenter) {
    /** The page whose media were last made active. */
    private var activePage: View? = null
    private var resumed = false

    fun pause() {
        resumed = false
        setActive(false)
    }

    fun resume() {
        resumed = true
        setActive(true)
    }

    /** Another page is shown (flipped to, or the first page laid out): the last page's media stop, and the new page's start while the screen is resumed. */
    fun onPageSelected() {
        if (presenter.flipView.currentView === activePage) return
        activePage?.let { page -> forEachItem(page) { it.setCarouselPageActive(false) } }
        activePage = null
        if (resumed) setActive(true)
    }

    private fun setActive(active: Boolean) {
        activePage = presenter.flipView.currentView
        activePage?.let { forEachItem(it) { item -> item.setCarouselPageActive(active) } }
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
