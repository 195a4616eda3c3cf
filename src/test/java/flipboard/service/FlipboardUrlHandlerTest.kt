package flipboard.service

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.widget.Button
import flipboard.activities.AccountLoginActivity
import flipboard.activities.DetailActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.ProfileActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.SettingsActivity
import flipboard.activities.ShareActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.search.SearchPhoneActivity
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import flipboard.util.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each form of incoming link reaches its screen. */
@RunWith(RobolectricTestRunner::class)
class FlipboardUrlHandlerTest {

    /** The intents the URL handler started for the intent, as Android delivers a link to it. */
    private fun open(intent: Intent): List<Intent> {
        // Naming the handler class explicitly makes the intent reach FlipboardUrlHandler itself,
        // as it does once Android has resolved a link to it.
        intent.setClassName(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java.name)
        val handler = AppDriver.show(AppDriver.controllerFor(intent))
        // Every link form handled through open must end with the handler finishing; if it stays
        // open, the test fails with this message.
        assertTrue("the handler closes itself", handler.isFinishing)
        return startedBy(handler)
    }

    private fun open(uri: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

    private fun startedBy(activity: Activity): List<Intent> {
        // Idling first lets starts that were posted to the main looper be recorded before the
        // queues are drained.
        AppDriver.idle()
        val started = ArrayList<Intent>()
        // Each nextStartedActivity call removes the intent it returns. The loop empties the
        // activity's queue first, then the application's, and stops when both return null.
        while (true) started.add(shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break)
        // Android's record of started screens gives the latest first.
        return started.reversed()
    }

    /**
     * Returns null for an intent that has no component set, such as a plain view intent.
     */
    private fun Intent.screen(): String? = component?.className

    private fun signIn() {
        var done = false
        // Sign-in is asynchronous: success sets done, and failure throws with the server's
        // message.
        LoginManager.signInWithPassword("rita", "reader123", null, true, object : LoginManager.LoginResultListener {
            override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean, credential: LoginManager.UserCredential?) {
                done = true
            }

            override fun onLoginFailure(errorMessage: String?) {
                throw AssertionError(errorMessage)
            }
        })
        assertTrue(AppDriver.waitUntil { done })
        // Without this step, links are handled as during the first launch;
        // linkWithoutHostOrDuringFirstLaunchGoesHome shows showprofile then going home instead.
        FlipboardManager.instance.onFirstRunComplete()
    }

    @Test
    fun everyLinkFormReachesItsScreen() {
        signIn()
        // Each pair holds a link and the class of the last screen the handler starts for it.
        // Unknown flipboard paths and the accounts host both end at home.
        val expected = listOf(
                "flipboard://showsection/topic/science?title=Science" to SectionActivity::class.java.name,
                "flipboard://showsearch?term=comets" to SearchPhoneActivity::class.java.name,
                "flipboard://showsignin?service=twitter&subscribe=true" to ServiceLoginActivity::class.java.name,
                "flipboard://showsignup" to AccountLoginActivity::class.java.name,
                "flipboard://showprofile" to ProfileActivity::class.java.name,
                "flipboard://showverifyemail" to ProfileActivity::class.java.name,
                "flipboard://showtoc" to HomeCarouselActivity::class.java.name,
                "flipboard://showconnectsocial" to HomeCarouselActivity::class.java.name,
                "flipboard://showfriendfinder" to GenericFragmentActivity::class.java.name,
                "flipboard://showcontentguide" to GenericFragmentActivity::class.java.name,
                "flipboard://showtopicpicker" to HomeCarouselActivity::class.java.name,
                "flipboard://showfindpassion" to HomeCarouselActivity::class.java.name,
                "flipboard://showhomefeed" to HomeCarouselActivity::class.java.name,
                "flipboard://shownotificationsettings" to SettingsActivity::class.java.name,
                "https://flipboard.com/share?url=https%3A%2F%2Fnews.example%2Fa" to ShareActivity::class.java.name,
                "https://flipboard.com/@rita/my-magazine" to SectionActivity::class.java.name,
                "https://flipboard.com/email?section_url=flipboard%3A%2F%2Fshowsearch%3Fterm%3Dtea&utm_medium=digest" to SearchPhoneActivity::class.java.name,
                "flipboard://nosuchthing" to HomeCarouselActivity::class.java.name,
                "https://accounts.flipboard.com/reset" to HomeCarouselActivity::class.java.name)
        for ((uri, screen) in expected) {
            // Only the last started intent is compared, because some links start more than one
            // screen. The link is the failure message, and a link that starts nothing compares
            // null.
            assertEquals(uri, screen, open(uri).lastOrNull()?.screen())
        }

        // The single() calls also assert that exactly one intent was started for each of these
        // links.
        val section = open("flipboard://showsection/topic/science").single()
        assertEquals("topic/science", section.getStringExtra("extra_section_id"))
        assertEquals("comets", open("flipboard://showsearch?term=comets").single().getStringExtra("search_term"))
        assertEquals("https://news.example/a", open("https://flipboard.com/share?url=https%3A%2F%2Fnews.example%2Fa").single().getStringExtra(Intent.EXTRA_TEXT))
        // A web link to a profile's magazine becomes a section id made of the
        // "resolve/flipboard/url/" prefix followed by the whole link, encoded with Uri.encode.
        assertEquals("resolve/flipboard/url/" + Uri.encode("https://flipboard.com/@rita/my-magazine"),
                open("https://flipboard.com/@rita/my-magazine").single().getStringExtra("extra_section_id"))
        // The following list of home, the people to follow for Rita, the content guide, the create-board page.
        assertEquals(1, open("flipboard://showconnectsocial").single().getIntExtra("extra_target_page_index", 0))
        // The friend finder opens the suggested-users fragment for the current user's uid.
        val friends = open("flipboard://showfriendfinder").single()
        assertEquals(GenericFragmentActivity.SUGGESTED_USERS_TYPE, friends.getIntExtra("generic_fragment_type", -1))
        assertEquals(FlipboardManager.instance.user.uid, friends.getStringExtra("extra_user_id"))
        assertEquals(GenericFragmentActivity.DISCOVER_VIEW_TYPE, open("flipboard://showcontentguide").single().getIntExtra("generic_fragment_type", -1))
        assertEquals("create_board", open("flipboard://showfindpassion").single().getStringExtra("extra_home_carousel_target"))
        // The url parameter is decoded and becomes the data of a plain view intent, without any of
        // the app's screens as its target.
        val browser = open("flipboard://openurl?url=https%3A%2F%2Fnews.example%2Fb").single()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://news.example/b", browser.dataString)
    }

    @Test
    fun unknownSectionIsAddedAndBackSectionOpensFirst() {
        // There is no sign-in here. The back parameter makes the handler start two intents, and
        // after reversal the back section comes before the linked one.
        val started = open("flipboard://showsection/topic/space?title=Space&back=topic/books")

        assertEquals(listOf("topic/books", "topic/space"), started.map { it.getStringExtra("extra_section_id") })
        // The title parameter names the section that the link added to the user.
        assertEquals("Space", FlipboardManager.instance.user.getSectionById("topic/space").title)
    }

    /** An id holding a "?" is followed cut there, and its feed is asked for under the whole id. */
    @Test
    fun anIdWithAQuestionMarkIsFetchedWhole() {
        // "%3F" decodes to "?", and the started screen receives the id cut at that character.
        val started = open("flipboard://showsection/topic/space%3Fsort%3Dnew").single()
        assertEquals("topic/space", started.getStringExtra("extra_section_id"))

        AppDriver.start(started)
        // The feed request carries the whole id, encoded. The trailing "&" keeps a longer id from
        // matching as well.
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { "/v1/users/updateFeed?sections=" + Uri.encode("topic/space?sort=new") + "&" in it } })
    }

    @Test
    fun linkWithoutHostOrDuringFirstLaunchGoesHome() {
        // A view intent with no data at all still goes home, and the CLEAR_TOP flag clears the
        // screens above home.
        val home = open(Intent(Intent.ACTION_VIEW)).single()
        assertEquals(HomeCarouselActivity::class.java.name, home.screen())
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // A new user's profile link waits for the first launch to finish: the app's home opens.
        assertEquals(HomeCarouselActivity::class.java.name, open("flipboard://showprofile").single().screen())
        // A flipboard link with no host passes the decoded address on to home: "%40" becomes "@".
        val email = open("flipboard://?confirmedEmailAddress=rita%40example.com").single()
        assertEquals("rita@example.com", email.getStringExtra("confirmedEmailAddress"))
    }

    @Test
    fun systemIntentsOpenSearchAndSettings() {
        signIn()
        // A Google Play services search action carries its words in the query extra, and the
        // handler forwards them as search_term.
        val search = open(Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "jazz")).single()
        assertEquals(SearchPhoneActivity::class.java.name, search.screen())
        assertEquals("jazz", search.getStringExtra("search_term"))

        // The system's data-usage entry opens settings aimed at the reduce-data preference.
        val dataUsage = open(Intent(Intent.ACTION_MANAGE_NETWORK_USAGE)).single()
        assertEquals(SettingsActivity::class.java.name, dataUsage.screen())
        assertEquals("pref_reduce_data", dataUsage.getStringExtra("extra_settings_target_key"))

        // The notification-preferences category opens settings on page 1.
        val notifications = open(Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)).single()
        assertEquals(1, notifications.getIntExtra("extra_settings_page", -1))
    }

    @Test
    fun searchIntentDuringFirstLaunchAsksToSignInAndOpensTheLaunch() {
        // Without sign-in, the same search intent goes to the launch screen, clears the screens
        // above it and shows a toast asking the user to sign in.
        val launch = open(Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "jazz")).single()
        assertEquals(LaunchActivity::class.java.name, launch.screen())
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals("You need to sign in to Reader to do this.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun partnerStoryLinkOpensTheItemWithAHomeButtonToItsSection() {
        // In this link, storyitem is followed by the item id. item_section_id and title give the
        // item's section and its name; source and section_title give the section to browse on to.
        val started = open("sstream://storyitem/science-2?source=topic/technology&item_section_id=topic/science&title=Gadgets&section_title=Technology")
                .single()

        assertEquals("science-2", started.getStringExtra("extra_current_item"))
        assertEquals("topic/science", started.getStringExtra("sid"))
        // Both sections are added: the item's, under the link's title, and the one to browse on to.
        val user = FlipboardManager.instance.user
        assertEquals("Gadgets", user.getSectionById("topic/science").title)
        assertEquals("Technology", user.getSectionById("topic/technology").title)

        // The item shows at once, under a home button that takes the reader on to that section.
        val detail = AppDriver.start(started)
        // The check looks for a shown Button whose text is the link's title. It is polled because
        // the button appears only after the detail screen has loaded.
        fun homeButton() = AppDriver.views(detail.window.decorView).filterIsInstance<Button>().firstOrNull { it.isShown && it.text == "Gadgets" }
        assertTrue(AppDriver.waitUntil { homeButton() != null })
        homeButton()!!.performClick()
        // Clicking the button starts the source section and closes the detail screen.
        assertEquals("topic/technology", startedBy(detail).single().getStringExtra("extra_section_id"))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun shortLinkIsLengthenedThenOpened() {
        signIn()
        // The short link is shown directly rather than through open, because the handler starts
        // its screen only after the server has lengthened the link; open would check and drain too
        // early.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://flip.it/tech")).setClassName(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java.name)
        val handler = AppDriver.show(AppDriver.controllerFor(link))

        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { it.startsWith("GET /v1/social/lengthenURL?url=https%3A%2F%2Fflip.it%2Ftech") } })
        var opened: Intent? = null
        // Each poll drains the start queues, so the first intent found is kept in opened.
        assertTrue(AppDriver.waitUntil { opened = startedBy(handler).lastOrNull(); opened != null })
        assertEquals(SectionActivity::class.java.name, opened!!.screen())
        assertEquals("topic/technology", opened!!.getStringExtra("extra_section_id"))
    }

    @Test
    fun libraryItemLinkOpensTheItemOfItsPartnerFeed() {
        signIn()
        val link = "flipboard://showlibraryitem?category=news&locale=en_US&contentType=TEXT&itemId=technology-2"
        // The partner feeds file is fetched on the first such link: that one falls back to home.
        assertEquals(HomeCarouselActivity::class.java.name, open(link).single().screen())
        // The first link has triggered the fetch of this file, and the second link is opened only
        // once the file is ready.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.getRemoteFile("externalLibraryFeeds.json").isReady() })

        // With the feeds file loaded, the same link resolves to the item's detail screen and the
        // item's section.
        val item = open(link).single()
        assertEquals(DetailActivity::class.java.name, item.screen())
        assertEquals("technology-2", item.getStringExtra("extra_current_item"))
        assertEquals("topic/technology", item.getStringExtra("sid"))
        // A locale without a region opens nothing.
        assertEquals(HomeCarouselActivity::class.java.name, open(link.replace("en_US", "en")).single().screen())
    }
}
