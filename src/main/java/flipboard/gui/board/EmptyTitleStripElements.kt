/*
 * A title strip data source with no items: the count is zero, and for any position the other
 * methods return null, an empty title and false.
 */
package flipboard.gui.board

import flipboard.model.Image

class EmptyTitleStripElements : SlidingTitleLayout.TitleStripElements {
    override fun getCount(): Int {
        return 0
    }

    override fun getImage(position: Int): Image? {
        return null
    }

    override fun getTitle(position: Int): String {
        return ""
    }

    override fun isSeparator(position: Int): Boolean {
        return false
    }

    override fun isFixedWidth(position: Int): Boolean {
        return false
    }
}
