package flipboard.gui.section

import flipboard.gui.section.item.CarouselItem

/**
 * An item view with an action bar (flip, like, share), whose media may play by itself.
 */
interface ItemActionHost : CarouselItem {
    /** True when the item's video may start playing on its own. */
    fun canAutoPlay(): Boolean = false
}
