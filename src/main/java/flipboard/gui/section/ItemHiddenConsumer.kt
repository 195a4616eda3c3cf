/*
 * Adds the id of each item reported hidden on the user bus to the pager adapter's hidden set;
 * other messages and items without an id are ignored.
 */
package flipboard.gui.section

import flipboard.service.User
import io.reactivex.functions.Consumer

internal class ItemHiddenConsumer(private val pagerAdapter: SectionPagerAdapter) : Consumer<User.UserBusMessage> {

    @Throws(Exception::class)
    override fun accept(userBusMessage: User.UserBusMessage) {
        if (userBusMessage is User.ItemHidden) {

            userBusMessage.item.id?.let {
                pagerAdapter.hiddenItemSet.add(it)
            }
        }
    }
}
