/*
 * Exercises the social card of feed stories on a tall screen so the whole card lays out. It covers
 * the like count, the comment list, sending, blank input, the private-profile prompt, upvotes,
 * removal and the paged likers list. openCard opens the technology section, starts the activity
 * the navigator recorded and waits for the story title. It then climbs the view parents from that
 * title to the first ancestor holding the social action, and clicks it to reach the
 * CommentsActivity. Checks read visible texts or the server's request log and stored social state,
 * and every test starts signed in through the @Before method.
 */
package flipboard.activities

import android.view.View
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.api.social

/** The social card of an item lists its likes and comments and takes a new comment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class CommentsActivityTest {

    /**
     * Runs before each test; openCard and the server-side checks rely on a signed-in session.
     */
    @Before
    fun signIn() = Social.signIn("rita", "reader123")

    /** The social card of the story with this title, from the comment entry of its action bar in the technology feed, after [first] on that bar. */
    private fun openCard(title: String, first: (View) -> Unit = {}): CommentsActivity {
        val app = RuntimeEnvironment.getApplication()
        // openSection only records the start under Robolectric; the next line builds the feed
        // activity from the intent queued on the application's shadow.
        SectionNavigator.forSectionId("topic/technology").openSection(app, "test")
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { title in AppDriver.texts(feed) })
        // The walk starts at this story's title and goes outward, so the first ancestor holding
        // item_action_bar_social_text belongs to that story. first throws NoSuchElementException
        // if no ancestor holds it.
        val bar = generateSequence(AppDriver.viewWithText(feed.window.decorView, title) as View?) { it.parent as? View }
                .first { it.findViewById<View>(R.id.item_action_bar_social_text) != null }
        // first runs on the bar before the social text is clicked, so a caller can act on the
        // story from the feed. The default does nothing.
        first(bar)
        bar.findViewById<View>(R.id.item_action_bar_social_text).performClick()
        // follow turns the activity the feed started into a live one; the cast fails if the tap
        // opened anything other than CommentsActivity.
        return AppDriver.follow(feed) as CommentsActivity
    }

    @Test
    fun sentCommentAppearsAfterTheReload() {
        val card = openCard("Battery makers race to double phone life")
        // stubs/data/social.json: three likers, two comments and a reply on this item.
        assertTrue(AppDriver.waitUntil {
            // containsAll ignores order and extra texts, so it only needs every listed text shown
            // somewhere on the card.
            AppDriver.texts(card).containsAll(listOf("3 likes", "Twice the battery would change my commute.", "Only if the phones stay thin.", "Waiting for the reviews."))
        })

        card.findViewById<EditText>(R.id.comments_input).setText("Count me in.")
        // The send button is found by its label text, taken from the same string resource the card
        // uses.
        Social.tap(card.window.decorView, card.getString(R.string.send_button))

        assertTrue(AppDriver.waitUntil { "Count me in." in AppDriver.texts(card) })
        // The server log keeps lines as method and path, so a sent comment shows up as a POST to
        // /v1/social/comment.
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/social/comment") })
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val card = openCard("Battery makers race to double phone life")
        // Whitespace only counts as empty.
        card.findViewById<EditText>(R.id.comments_input).setText("   ")
        Social.tap(card.window.decorView, card.getString(R.string.send_button))
        // idle drains pending work, so a send would already be logged before the assertion that
        // none happened.
        AppDriver.idle()
        assertFalse(StandIn.server.requests.any { it.startsWith("POST /v1/social/comment") })
    }

    @Test
    fun aPrivateProfileIsAskedToGoPublicBeforeCommenting() {
        // Rita's profile is private, on the server too: the user info fetched after her sign-in says so.
        StandIn.server.users.first { it.get("userid").asString == "1001" }.addProperty("privateProfile", true)
        // The flag is set on the server record and on the local user alike, so both sources agree.
        FlipboardManager.instance.user.setPrivateProfile(true)
        val card = openCard("A quieter keyboard for open offices")
        // Focusing the comment input is what must raise the make_profile_public dialog.
        card.findViewById<EditText>(R.id.comments_input).requestFocus()
        val alert = Social.dialog(card, "make_profile_public")
        assertTrue(card.getString(R.string.public_profile_to_comment_title) in AppDriver.texts(alert))
        // The input must also lose focus while the prompt is up.
        assertFalse(card.findViewById<EditText>(R.id.comments_input).hasFocus())
    }

    @Test
    fun anUpvoteIsKeptByTheServer() {
        val card = openCard("Battery makers race to double phone life")
        assertTrue(AppDriver.waitUntil { "Waiting for the reviews." in AppDriver.texts(card) })
        // findViewById returns the first comment_upvote in the tree, so the vote goes to the first
        // comment row.
        card.findViewById<android.view.View>(R.id.comment_upvote).performClick()
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { it.startsWith("POST /v1/social/voteComment") } })

        // A fresh card loads the comments again, so the upvoted label can only come from the vote
        // the server kept.
        val again = openCard("Battery makers race to double phone life")
        // joinToString lets the label match inside a longer text, not just a whole text.
        assertTrue(AppDriver.waitUntil { card.getString(R.string.upvoted_label) in AppDriver.texts(again).joinToString() })
    }

    @Test
    fun ownCommentIsRemovedAfterConfirming() {
        val card = openCard("Battery makers race to double phone life")
        card.findViewById<EditText>(R.id.comments_input).setText("A comment to take back.")
        Social.tap(card.window.decorView, card.getString(R.string.send_button))
        assertTrue(AppDriver.waitUntil { "A comment to take back." in AppDriver.texts(card) })

        // Climbs from the new comment's text to the first ancestor that has comment_stats, so the
        // stats are that comment's own row.
        val row = generateSequence(Social.find(card.window.decorView, "A comment to take back.")) { it.parent as? android.view.View }
                .first { it.findViewById<android.view.View>(R.id.comment_stats) != null }
        val more = row.findViewById<android.widget.TextView>(R.id.comment_stats)
        // The options are reached through a ClickableSpan inside the stats text rather than a
        // view. The last span found over the whole text is invoked directly.
        val span = (more.text as android.text.Spanned).getSpans(0, more.text.length, android.text.style.ClickableSpan::class.java).last()
        span.onClick(more)
        // Two dialogs come in order: the options sheet, then the removal confirmation.
        Social.tap(Social.dialog(card, "comment_options"), card.getString(R.string.action_sheet_remove_comment))
        Social.tap(Social.dialog(card, "remove_comment"), card.getString(R.string.remove_button))

        assertTrue(AppDriver.waitUntil { "A comment to take back." !in AppDriver.texts(card) })
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/social/removeComment") })
    }

    /** The like count opens the likers, fetched two to a page as the list scrolls. */
    @Test
    fun likeCountListsTheLikersPageByPage() {
        val card = openCard("Battery makers race to double phone life")
        assertTrue(AppDriver.waitUntil { "3 likes" in AppDriver.texts(card) })
        Social.tap(card.window.decorView, "3 likes")

        val likers = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(AppDriver.waitUntil { AppDriver.texts(likers).containsAll(listOf("Sam Walker", "Noor Haddad", "Lee Park")) })
        // The three likers arrive at two to a page, so exactly two likes requests are made: two
        // likers, then one. The full request log is the failure message.
        assertEquals(StandIn.server.requests.toString(), 2, StandIn.server.requests.count { "/v1/social/likes/" in it })
    }

    /** A story liked from its feed counts the like, and its likers list the user. */
    @Test
    fun aStoryLikedFromItsFeedListsTheUserAmongItsLikers() {
        // The like is given from the feed's action bar before the card opens.
        val card = openCard("A quieter keyboard for open offices") { bar ->
            bar.findViewById<View>(R.id.item_action_bar_like_button).performClick()
            // The server's likes for the item must become exactly the signed-in user's id 1001
            // before the card is opened.
            assertTrue(AppDriver.waitUntil { StandIn.server.social.likes["technology-2"] == listOf("1001") })
        }
        // One like is shown in the singular.
        assertTrue(AppDriver.waitUntil { "1 like" in AppDriver.texts(card) })
        Social.tap(card.window.decorView, "1 like")
        // The likers list opens as a dialog, read through the latest dialog's decor view.
        assertTrue(AppDriver.waitUntil { "Rita Reader" in AppDriver.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView) })
    }
}
