/*
 * Covers making magazines from the profile: a plain magazine, one the server refuses, a group
 * magazine from a topic's link, the invite of a group magazine, and a board of chosen sources.
 * openCreateScreen signs in, opens home on the profile, taps the floating button and the chosen
 * kind, then shows the activity that tap started, and it keeps the home activity in home so later
 * checks can read its grid or hand it a result. Each made magazine comes back through the create
 * activity's result code and its "magazine_id" extra, which the tests use as the key into
 * StandIn.server.sections.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.Social
import flipboard.testing.StandIn
import standin.api.magazinesOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.widget.CompoundButton
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Making a magazine, a group magazine and a board of chosen sources. */
@RunWith(RobolectricTestRunner::class)
class CreateCustomMagazineActivityTest {

    /** Rita's profile, its create button tapped and the kind of magazine picked: the create screen. */
    private lateinit var home: Activity

    /**
     * kind is the label of an option in the menu the floating button opens.
     */
    private fun openCreateScreen(kind: String): Activity {
        HomeViews.signIn("rita", "reader123")
        home = AppDriver.start(HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), "test", HomeCarouselActivity.Action.Profile()))
        // The safe call treats a button that is not there yet as not shown.
        assertTrue(AppDriver.waitUntil { home.findViewById<View>(R.id.magazine_grid_floating_action_button)?.isShown == true })
        home.findViewById<View>(R.id.magazine_grid_floating_action_button).performClick()
        HomeViews.tap(kind)
        // The intent the tap started, taken off the home activity's queue; it is null if the tap
        // started nothing.
        val intent = shadowOf(home).nextStartedActivity
        return AppDriver.show(AppDriver.controllerFor(intent))
    }

    private fun type(activity: Activity, id: Int, text: String) {
        // The text is set directly, and idle then runs whatever that change posted to the main
        // looper before the button is checked.
        activity.findViewById<TextView>(id).text = text
        AppDriver.idle()
    }

    @Test
    fun aMagazineWithATitleIsMadeOnTheServerAndJoinsTheProfile() {
        val create = openCreateScreen("A magazine for collecting")
        val button = create.findViewById<View>(R.id.create_magazine_button)
        assertFalse(button.isEnabled)
        // A title of only spaces still leaves the button disabled.
        type(create, R.id.create_magazine_title, "   ")
        assertFalse(button.isEnabled)

        type(create, R.id.create_magazine_title, "Garden Ideas")
        type(create, R.id.create_magazine_description, "Beds, seeds and sheds")
        assertTrue(button.isEnabled)
        button.performClick()

        // The screen finishes with RESULT_OK once the server has made the magazine.
        assertTrue(AppDriver.waitUntil { shadowOf(create).resultCode == Activity.RESULT_OK })
        assertTrue(FlipboardManager.instance.user.magazines.any { it.title == "Garden Ideas" })
        // The first magazine the server holds for user "1001", which is the one just made.
        val made = StandIn.server.magazinesOf("1001").first().asJsonObject
        assertEquals("Garden Ideas", made.get("title").asString)
        assertEquals("Beds, seeds and sheds", made.get("description").asString)
        // A plain magazine is public by default.
        assertEquals("public", made.get("magazineVisibility").asString)
        // The result extra carries the server's remoteid of the new magazine.
        assertEquals(made.get("remoteid").asString, shadowOf(create).resultIntent.getStringExtra("magazine_id"))
        // The profile's grid shows it.
        assertTrue(AppDriver.waitUntil { "Garden Ideas" in AppDriver.texts(home) })
    }

    @Test
    fun aRefusedMagazineShowsTheErrorAndGivesTheButtonBack() {
        val create = openCreateScreen("A magazine for collecting")
        type(create, R.id.create_magazine_title, "Garden Ideas")
        // Signed out on the server's side: the server refuses to make it.
        StandIn.server.users.removeIf { it.get("userid").asString == "1001" }
        create.findViewById<View>(R.id.create_magazine_button).performClick()

        // The refusal shows the generic error, keeps the screen open and enables the button again.
        assertTrue(AppDriver.waitUntil { "Please try again later." in HomeViews.allTexts() })
        assertFalse(create.isFinishing)
        assertTrue(create.findViewById<View>(R.id.create_magazine_button).isEnabled)
    }

    @Test
    fun aGroupMagazineMadeFromATopicJoinsTheSmartMagazineOfThatTopic() {
        HomeViews.signIn("rita", "reader123")
        // Makes the topic's smart magazine on the server directly and waits for it; results[0] is
        // the board made.
        val smart = FlipboardManager.instance.flapClient.flapNetwork.createBoard("Design", "topic/design", listOf("topic/design")).blockingFirst().results[0]
        // The topic's "make a group magazine" link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://showcreategroupmagazine?rootTopicId=topic/design&title=Design"))
                .setClassName(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java.name)
        // The link is shown through the URL handler activity as if Android had opened it.
        val handler = AppDriver.show(AppDriver.controllerFor(link))
        // Drains every intent the handler started until the queue returns null; single then
        // requires exactly one of them to open the create activity.
        val started = generateSequence { shadowOf(handler).nextStartedActivity }.toList()
        val create = AppDriver.show(AppDriver.controllerFor(started.single { it.component?.className == CreateCustomMagazineActivity::class.java.name }))
        // A group magazine starts with its privacy switch on.
        assertTrue(create.findViewById<CompoundButton>(R.id.create_magazine_privacy_toggle).isChecked)
        type(create, R.id.create_magazine_title, "Design Crew")
        create.findViewById<View>(R.id.create_magazine_button).performClick()

        assertTrue(AppDriver.waitUntil { shadowOf(create).resultCode == Activity.RESULT_OK })
        val made = shadowOf(create).resultIntent.getStringExtra("magazine_id")
        // The group magazine is private, and the topic's smart magazine lists it as its only
        // magazine.
        assertEquals("private", StandIn.server.sections[made]!!.get("magazineVisibility").asString)
        assertEquals(listOf(made), StandIn.server.sections[smart.remoteid]!!.getAsJsonArray("magazines").map { it.asJsonObject.get("remoteid").asString })
    }

    @Test
    fun aGroupMagazineMadeFromTheProfileOffersItsInviteLink() {
        Social.mailApp()
        val create = openCreateScreen("A group magazine")
        type(create, R.id.create_magazine_title, "Allotment Crew")
        create.findViewById<View>(R.id.create_magazine_button).performClick()
        assertTrue(AppDriver.waitUntil { shadowOf(create).resultCode == Activity.RESULT_OK })
        // Android hands the result back to the profile's screen, which asked for it.
        shadowOf(home).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(create).resultIntent)

        var mail: Intent? = null
        // Each call removes the intent it returns, so the loop keeps the first one started after
        // the result arrives.
        assertTrue(AppDriver.waitUntil { mail = shadowOf(home).nextStartedActivity; mail != null })
        // A chooser keeps the real intent in EXTRA_INTENT; any other intent is used as it is.
        val sent = mail!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: mail!!
        val target = StandIn.server.sections[shadowOf(create).resultIntent.getStringExtra("magazine_id")]!!.get("magazineTarget").asString
        // The invite link's token is "invite-" followed by the magazine's magazineTarget.
        assertTrue(sent.extras.toString(), sent.extras.toString().contains("?inviteToken=invite-$target"))
    }

    /** Taps the source row that shows this title on the sources page. */
    private fun pick(sources: View, title: String) {
        // Taps the view that shows this title, then idle runs what the tap posted.
        AppDriver.tapText(sources, title)
        AppDriver.idle()
    }

    @Test
    fun aBoardOfChosenSourcesIsMadeOnTheServer() {
        val create = openCreateScreen("A magazine of specific sources")
        type(create, R.id.create_magazine_title, "Weekend")
        val button = create.findViewById<View>(R.id.create_magazine_button)
        // With a title set, the first tap moves to the sources page instead of making the
        // magazine.
        button.performClick()
        AppDriver.idle()
        val sources = create.findViewById<View>(R.id.bag_board_sources_recyclerview)
        assertTrue(AppDriver.waitUntil { AppDriver.texts(sources).containsAll(listOf("Technology", "Science")) })
        // Done waits for a source.
        assertFalse(button.isEnabled)
        // Each tap adds that source to the board.
        pick(sources, "Technology")
        pick(sources, "Science")
        // One picked source is enough to enable the button.
        assertTrue(button.isEnabled)
        button.performClick()

        assertTrue(AppDriver.waitUntil { shadowOf(create).resultCode == Activity.RESULT_OK })
        val board = StandIn.server.sections[shadowOf(create).resultIntent.getStringExtra("magazine_id")]!!
        assertEquals("Weekend", board.get("title").asString)
        // The board's subsections follow the order in which the sources were picked.
        assertEquals(listOf("topic/technology", "topic/science"), board.getAsJsonArray("subsections").map { it.asJsonObject.get("remoteid").asString })
    }
}
