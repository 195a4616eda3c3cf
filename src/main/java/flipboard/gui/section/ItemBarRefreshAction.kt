package flipboard.gui.section

import flipboard.model.FeedItem

/**
 * Callback that reruns ItemActionBar.updateSocialTextFor for the held action bar and item.
 */
internal class ItemBarRefreshAction(private val actionBar: ItemActionBar, private val item: FeedItem) : () -> Unit {

    override fun invoke() {
        ItemActionBar.updateSocialTextFor(actionBar, item)
    }
}
