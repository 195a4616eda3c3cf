package flipboard.gui.section

import app.ui.pager.PagerItem
import flipboard.gui.section.item.CarouselItem

/**
 * An item view of a section page that spans several pages of its own (a storyboard video with
 * overlays): a [CarouselItem] that is also a [PagerItem].
 */
interface SectionItemView : CarouselItem, PagerItem
