package flipboard.gui.board

import android.os.Bundle
import flipboard.gui.section.Group
import flipboard.model.FeedItem

interface CarouselPageHost {

    /**
     * busy and visible are separate, so a page can be busy without showing it.
     */
    fun setBusy(busy: Boolean, visible: Boolean)

    fun isBusy(): Boolean

    fun getBundle(): Bundle?

    fun getItems(): List<FeedItem>?

    fun getGroups(): List<Group>

    fun refresh()

    fun onDestroy()
}
