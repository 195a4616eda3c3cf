/*
 * Checks where a shared link ends up, sent either as a text/plain ACTION_SEND intent to
 * ShareActivity or through the flip button of a story in a feed. A signed-in account with
 * magazines gets it at index 0 of the chosen magazine on the server. An account without magazines
 * is offered to create one, a signed-out user is sent to the login screen, and text without a link
 * is refused with a toast. Social signs in and taps, while AppDriver starts screens and polls for
 * asynchronous results.
 */
package flipboard.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import flipboard.app.R
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A story's flip button in a feed, or an item or a link shared from another app,
 * opens the flip sheet, and flipping it into a magazine puts it at the top of that magazine on the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ShareActivityTest {

    private fun shareIntent(text: String, sectionId: String? = null): Intent {
        // The intent targets ShareActivity explicitly, as an app's share chooser would.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity::class.java)
        // The section id extra is added only when one is given.
        sectionId?.let { intent.putExtra("extra_section_id", it) }
        return intent
    }

    /**
     * Starts the share screen with the built intent and returns it.
     */
    private fun share(text: String, sectionId: String? = null): android.app.Activity = AppDriver.start(shareIntent(text, sectionId))

    @Test
    fun flippingIntoAMagazinePutsTheItemOnTopOfIt() {
        Social.signIn("sam", "walker456")
        // The sheet lists the account's magazines, so they have to be loaded first.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.isNotEmpty() })

        val sheet = share("Worth a read: https://news.example/science/1", "topic/science")
        assertTrue(AppDriver.waitUntil { "Gadgets I like" in AppDriver.texts(sheet) })
        Social.tap(sheet.window.decorView, "Gadgets I like")

        // The sheet slides away, and its dismissal finishes the screen.
        assertTrue(AppDriver.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); sheet.isFinishing })
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gadgets I like"))
        val magazine = Social.loadedSection("flipboard/magazine/sam-gadgets")
        // The shared link is the magazine's first item, so it went on top.
        assertEquals("https://news.example/science/1", magazine.items[0].sourceURL)
    }

    @Test
    fun aStoryFlippedFromItsFeedGoesOnTopOfTheMagazine() {
        Social.signIn("sam", "walker456")
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.isNotEmpty() })
        // Opened from the application context, so its intent is read from the application's
        // shadow.
        SectionNavigator.forSectionId("topic/science").openSection(RuntimeEnvironment.getApplication(), "test")
        val feed = AppDriver.start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Comet dust holds surprising sugars" in AppDriver.texts(feed) })

        // The flip button of the story's action bar opens the flip sheet over the feed.
        val bar = generateSequence(AppDriver.viewWithText(feed.window.decorView, "Comet dust holds surprising sugars") as View?) { it.parent as? View }
                .first { it.findViewById<View>(R.id.item_action_bar_flip_button) != null }
        bar.findViewById<View>(R.id.item_action_bar_flip_button).performClick()
        assertTrue(AppDriver.waitUntil { "Gadgets I like" in AppDriver.texts(feed) })
        Social.tap(feed.window.decorView, "Gadgets I like")

        // Checked directly on the server's copy of the magazine, whose first item has to be the
        // story's link.
        assertTrue(AppDriver.waitUntil { StandIn.server.sections["flipboard/magazine/sam-gadgets"]!!.getAsJsonArray("items")[0].asJsonObject.get("sourceURL").asString == "https://news.example/science/1" })
    }

    @Test
    fun withoutMagazinesTheSheetOffersToCreateOne() {
        Social.signIn("noor", "orbit789")
        val sheet = share("https://news.example/science/2")
        // Both strings are looked up from resources, so the check follows the app's own wording.
        assertTrue(AppDriver.waitUntil {
            AppDriver.texts(sheet).containsAll(listOf(sheet.getString(R.string.create_new_magazine), sheet.getString(R.string.travel_ideas_magazine)))
        })
    }

    @Test
    fun signedOutSharingAsksToSignInFirst() {
        // The login screen itself is the account area's: only that it is asked for is seen here.
        val screen = AppDriver.show(AppDriver.controllerFor(shareIntent("https://news.example/science/2")))
        AppDriver.idle()
        // Only the started login component is checked.
        assertEquals(AccountLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun textWithoutALinkIsRefused() {
        Social.signIn("rita", "reader123")
        val screen = share("just some words")
        // The screen finishes straight away and shows the generic flip error.
        assertTrue(screen.isFinishing)
        assertEquals(screen.getString(R.string.flip_error_generic), ShadowToast.getTextOfLatestToast())
    }
}
