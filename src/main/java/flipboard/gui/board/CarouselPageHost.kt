package flipboard.gui.board

import android.os.Bundle
import flipboard.gui.section.Group
import flipboard.model.FeedItem

interface CarouselPageHost {

    /**
     * visible and preloading are separate, so a page can be shown while preloading without
     * starting its show and hide work.
     */
    fun setActive(visible: Boolean, preloading: Boolean)

    fun isAtStart(): Boolean

    fun saveState(): Bundle?

    fun getCurrentItems(): List<FeedItem>?

    fun getGroups(): List<Group>?

    fun scrollToFirstPage()

    fun onDestroy()

    /**
     * A page counts as active while it shows its start.
     */
    fun isActive(): Boolean = isAtStart()

    /**
     * Back on a page that is past its start returns it to its first page.
     */
    fun handleBack() = scrollToFirstPage()

    /**
     * Videos on screen play only while the page is visible.
     */
    fun playVideosVisibleOnScreen(visible: Boolean, preloading: Boolean) = setActive(visible, preloading)
}
