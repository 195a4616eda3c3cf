/*
 * Signs a user in, launches home and taps the small attribution view of the first cover post in
 * the carousel. It expects CommentsActivity to start for that item, with layout_button recorded as
 * where the navigation came from.
 */
package flipboard.gui.section.item

import android.app.Activity
import android.view.View
import flipboard.activities.CommentsActivity
import flipboard.app.R
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.util.IntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The posts on the home carousel's cover pages ([FeedViewHolder]) and what their taps open. */
@RunWith(RobolectricTestRunner::class)
class PostCoverTest {

    /**
     * Scans the home window again on each call, so it sees covers added after the carousel loads.
     */
    private fun covers(home: Activity): List<FeedViewHolder> =
            HomeViews.shown(home.window.decorView).filterIsInstance<FeedViewHolder>()

    @Test
    fun tappingACoverPostsAttributionOpensItsComments() {
        HomeViews.signIn("rita", "reader123")
        val home = AppDriver.start(AppDriver.launcherIntent())
        assertTrue(AppDriver.waitUntil { covers(home).isNotEmpty() })
        val cover = covers(home).first()
        // Confirms the holder shows its own item's title before the tap, so the later id check
        // refers to the visible post.
        assertTrue(cover.item.title!! in AppDriver.texts(cover))

        cover.findViewById<View>(R.id.item_post_cover_attribution_small).performClick()

        val comments = AppDriver.follow(home)
        assertTrue(comments is CommentsActivity)
        // The comments screen receives the item's id, not its title, under EXTRA_CURRENT_ITEM.
        assertEquals(cover.item.id, comments.intent.getStringExtra(IntentFactory.EXTRA_CURRENT_ITEM))
        assertEquals("layout_button", comments.intent.getStringExtra(IntentFactory.EXTRA_NAV_FROM))
    }
}
