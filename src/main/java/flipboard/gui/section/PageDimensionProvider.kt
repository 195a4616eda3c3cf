/*
 * Gives the ad manager the paginator's current view width and height, building a new Point on
 * every read.
 */
package flipboard.gui.section

import android.graphics.Point
import flipboard.service.AdManager2

internal class PageDimensionProvider(private val owner: SectionPaginator) : AdManager2.PageDimensionRetriever {
    override val size: Point
        get() = Point(owner.viewWidth, owner.viewHeight)
}
