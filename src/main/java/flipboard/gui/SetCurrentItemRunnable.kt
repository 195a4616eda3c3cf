/*
 * Moves the carousel pager to the item index captured at construction whenever run.
 */
package flipboard.gui

class SetCurrentItemRunnable(private val pager: HomeCarouselViewPager, private val item: Int) : Runnable {
    override fun run() = pager.setCurrentItem(item)

}
