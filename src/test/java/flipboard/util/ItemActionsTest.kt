/*
 * Robolectric tests that drive an item's actions through the app's own screens and then check both
 * what the screen shows and what the StandIn server recorded. Each test opens the item in
 * DetailActivity with open, or in the technology feed with feedShowing, and acts through tapMenu,
 * itemButton, tapText or showLessOf. Tests that act as a user call signIn first. The server side
 * is checked in two ways: requests counts recorded POSTs by path, and refetchedIds fetches the
 * section anew to see which items the server still sends after an action.
 */
package flipboard.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import flipboard.activities.AccountLoginActivity
import flipboard.activities.DetailActivity
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.dialog.FLProgressDialog
import flipboard.gui.section.SectionNavigator
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.api.itemState

/** The item's actions, from its feed and the detail view's toolbar, and saving a section for offline. */
@RunWith(RobolectricTestRunner::class)
class ItemActionsTest {

    /**
     * A getter rather than a stored value, so each access reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only the tests that need an account call this; anAnonymousLikeAsksToSignInFirst leaves it
     * out on purpose.
     */
    private fun signIn() = AccountDriver.signIn("rita", "reader123")

    /**
     * Every call passes the same arguments as the one open makes, so refetchedIds and the later
     * checks use the section open set up before starting the item.
     */
    private fun section(id: String = "topic/technology"): Section = FlipboardManager.instance.user.getOrCreateSection(id, "topic", null, "flipboard", null, false)

    /** The item opened from its section, as a tap on it in the feed does, once its page shows. */
    private fun open(itemId: String, sectionId: String = "topic/technology"): DetailActivity {
        // The section is set up before the item intent that names it is started.
        section(sectionId)
        val detail = AppDriver.start(IntentFactory.createItemIntent(app, itemId, sectionId, true, "feed")) as DetailActivity
        // Waits for both the item id and a current page view, because toolbar() reads the toolbar
        // from flipView's currentView through !! and would throw before the page exists.
        assertTrue(AppDriver.waitUntil { detail.currentItem?.id == itemId && detail.flipView?.currentView != null })
        return detail
    }

    /**
     * The toolbar belongs to the page now shown, so after the pager moves on (as after reporting
     * or showing less) this returns the new page's toolbar.
     */
    private fun toolbar(detail: DetailActivity): FLToolbar = detail.flipView!!.currentView!!.findViewById(R.id.toolbar)

    private fun tapMenu(detail: DetailActivity, id: Int) {
        // performIdentifierAction returns false when the menu has no handled entry with this id,
        // so the test fails here if the toolbar does not offer the action; the app driver is idled
        // afterwards, before the caller looks at dialogs or requests.
        assertTrue(toolbar(detail).menu.performIdentifierAction(id, 0))
        AppDriver.idle()
    }

    /** Show less like this, from the detail view's toolbar or the menu [opened] opens: ticks the sheet's row naming [what] and confirms. */
    private fun showLessOf(detail: DetailActivity?, what: String, opened: () -> Unit = { tapMenu(detail!!, R.id.menu_show_less_like_this) }) {
        // Runs first and must leave the show-less sheet as the latest dialog. The default taps the
        // toolbar entry and dereferences detail with !!, so a caller that passes null for detail
        // must also pass its own opened.
        opened()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // Picks the topic_name text that contains what, for example "Science" for a topic or
        // "news.example" for a site, and uses its parent row to reach that row's topic_select.
        // first throws if no row names it.
        val row = AppDriver.views(sheet).first { it.id == R.id.topic_name && what in (it as TextView).text.toString() }.parent as View
        row.findViewById<View>(R.id.topic_select).performClick()
        // The sheet's change takes effect only after its done button is tapped.
        tapText(app.getString(R.string.done_button))
    }

    /** Taps the text in the dialog on top, as a finger does: its nearest clickable view. */
    private fun tapText(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        var view: View? = AppDriver.viewWithText(root, text)
        // Climbs from the text view up through its parents until it reaches one that takes clicks.
        // If none does, view ends up null and the !! on the next line fails the test.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        AppDriver.idle()
    }

    /** Fetches the section again and returns the ids of the items the server now sends. */
    private fun refetchedIds(): List<String> {
        val section = section()
        // Emptying the items first means hasItems only turns true once the new fetch has
        // delivered. Otherwise the items already held would satisfy the wait at once.
        section.items = ArrayList()
        assertTrue(FeedUpdater.updateFeed(section, true))
        assertTrue(AppDriver.waitUntil { section.hasItems() })
        // The ids, in the order the section now holds them.
        return section.items.map { it.id }
    }

    /**
     * Matches on the prefix "POST /" plus the path, so requests whose query string follows the
     * path still count. For example, requests("v1/social/like") gives every like POST the server
     * has seen so far.
     */
    private fun requests(path: String) = StandIn.server.requests.filter { it.startsWith("POST /$path") }

    /** The technology feed, with the page showing the item with this title in view. */
    private fun feedShowing(title: String): Activity {
        SectionNavigator.forSectionId("topic/technology").openSection(app, "test")
        // Opening the section starts the feed through the application context; this picks up that
        // started intent and launches it.
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { title in AppDriver.texts(feed) })
        return feed
    }

    /** The button with this id in the action bar of the item showing this title. */
    private fun itemButton(feed: Activity, title: String, id: Int): View {
        var view: View? = AppDriver.viewWithText(feed.window.decorView, title)
        // Climbs from the title until an ancestor holds a view with this id, which is the action
        // bar of that story. A button belonging to another story on the same page is therefore
        // never returned.
        while (view != null && view.findViewById<View>(id) == null) view = view.parent as? View
        return view!!.findViewById(id)
    }

    @Test
    fun anAnonymousLikeAsksToSignInFirst() {
        val feed = feedShowing("Battery makers race to double phone life")

        itemButton(feed, "Battery makers race to double phone life", R.id.item_action_bar_like_button).performClick()

        AppDriver.idle()
        // No signIn was done, so the like must lead to the login screen and must not reach the
        // server.
        assertEquals(AccountLoginActivity::class.java.name, shadowOf(feed).nextStartedActivity.component!!.className)
        assertTrue(requests("v1/social/like").isEmpty())
    }

    @Test
    fun theItemMenuShowsTheReasonAndTheEntriesThatFit() {
        val feed = feedShowing("Battery makers race to double phone life")

        itemButton(feed, "Battery makers race to double phone life", R.id.item_action_bar_more_button).performClick()
        AppDriver.idle()

        // The dialog's texts in view order; the first one is the line giving the reason the item
        // is shown.
        val entries = AppDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals("Because you follow Technology", entries.first())
        assertTrue(entries.containsAll(listOf(app.getString(R.string.view_on_web_popover), app.getString(R.string.show_less_like_this),
                app.getString(R.string.flag_inappropriate))))
        // Removing and promoting are for the magazine's owner alone.
        assertFalse(app.getString(R.string.action_sheet_remove) in entries)
    }

    @Test
    fun likingShowsAtOnceAndTheServerKeepsIt() {
        signIn()
        val detail = open("technology-2")
        val like = toolbar(detail).menu.findItem(R.id.menu_like)
        assertFalse(like.isChecked)

        tapMenu(detail, R.id.menu_like)

        // Checked right after the tap and before any wait: the like shows locally before the
        // server answers.
        assertTrue(detail.currentItem.isLiked)
        assertTrue(AppDriver.waitUntil { like.isChecked && requests("v1/social/like").size == 1 })
        // A non-empty refetch ensures the next check reads items the server sent again, not the
        // ones held before.
        assertTrue(refetchedIds().isNotEmpty())
        assertTrue(section().findItemById("technology-2").isLiked)
    }

    @Test
    fun aLikeTheServerRefusesIsTakenBack() {
        signIn()
        val detail = open("technology-3")
        // The item is gone from the server meanwhile.
        StandIn.server.sections["topic/technology"]!!.getAsJsonArray("items").remove(2)

        tapMenu(detail, R.id.menu_like)

        // The like request still goes out once; when it fails, the local liked state is turned
        // back.
        assertTrue(AppDriver.waitUntil { requests("v1/social/like").size == 1 && !detail.currentItem.isLiked })
        // The toolbar's check mark is waited on separately, as it may follow the item state.
        assertTrue(AppDriver.waitUntil { !toolbar(detail).menu.findItem(R.id.menu_like).isChecked })
    }

    @Test
    fun viewOnWebOpensTheSourceInTheBrowser() {
        // The device has a browser.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // Registers an activity that accepts ACTION_VIEW for https, so the view-on-web intent
        // resolves on the test device.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val detail = open("technology-2")

        tapMenu(detail, R.id.menu_view_on_web)

        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example/technology/2", opened.dataString)
    }

    @Test
    fun reportingAnItemHidesItAndSendsOneFlag() {
        signIn()
        val detail = open("technology-2")
        // The item shown: the section's refetch, which leaves the hidden item out, may come before the checks.
        val item = detail.currentItem

        tapMenu(detail, R.id.menu_report)
        tapText(app.getString(R.string.report_content_type_offensive))
        tapText(app.getString(R.string.flag_inappropriate))

        // The one report the server recorded names the item, the reason, the section and the user
        // "1001".
        assertTrue(AppDriver.waitUntil { StandIn.server.itemState.reports == listOf("item:technology-2:offensive:topic/technology:1001") })
        assertEquals(1, requests("v1/social/flagItem").size)
        // The pager moves away from the reported item.
        assertTrue(AppDriver.waitUntil { detail.currentItem.id != "technology-2" })
        assertTrue(FlipboardManager.instance.user.isItemHidden(item))
        // The hidden item is missing both locally (previous line) and from what the server now
        // sends.
        assertFalse("technology-2" in refetchedIds())
    }

    @Test
    fun offTopicWithTwoTopicsSendsTwoFlags() {
        signIn()
        val detail = open("technology-1")

        tapMenu(detail, R.id.menu_report)
        // Off topic leads to a list of the item's other topics. Science and Space are each ticked,
        // then done confirms, giving one flag per topic.
        tapText(app.getString(R.string.less_like_this_off_topic))
        tapText(app.getString(R.string.this_story_wrong_topic_format, "Science"))
        tapText(app.getString(R.string.this_story_wrong_topic_format, "Space"))
        tapText(app.getString(R.string.done_button))

        // Compared as a set, since the two flags may be recorded in either order.
        assertTrue(AppDriver.waitUntil { StandIn.server.itemState.reports.toSet() == setOf("item:technology-1:offtopic:topic/science:1001", "item:technology-1:offtopic:topic/space:1001") })
        assertEquals(2, requests("v1/social/flagItem").size)
    }

    @Test
    fun showingLessOfATopicLeavesItOutOfLaterFeeds() {
        signIn()
        val detail = open("technology-1")

        showLessOf(detail, "Science")

        assertTrue(AppDriver.waitUntil { detail.currentItem.id != "technology-1" })
        // Exactly two negative-preference POSTs are expected for this one choice.
        assertTrue(AppDriver.waitUntil { requests("v1/social/negativePreferences").size == 2 })
        val ids = refetchedIds()
        assertFalse("technology-1" in ids)
        // technology-4 is dropped as well while technology-2 stays, so more than the item acted on
        // is filtered out of the refetch.
        assertFalse("technology-4" in ids)
        assertTrue("technology-2" in ids)
    }

    @Test
    fun showingLessFromTheFeedHidesTheStoryThereAndAfterAPullToRefresh() {
        signIn()
        var feed = feedShowing("Battery makers race to double phone life")
        // There is no detail screen here: the lambda opens the story's menu from the feed and
        // picks the show-less entry, which brings up the same sheet.
        showLessOf(null, "Science") {
            itemButton(feed, "Battery makers race to double phone life", R.id.item_action_bar_more_button).performClick()
            AppDriver.idle()
            tapText(app.getString(R.string.show_less_like_this))
        }
        assertTrue(AppDriver.waitUntil { "Battery makers race to double phone life" !in AppDriver.texts(feed) && requests("v1/social/negativePreferences").size == 2 })

        // A pull to refresh: the pull-to-refresh layout's listener, as the gesture calls it.
        val fetches = requests("v1/users/updateFeed?sections=topic%2Ftechnology").size
        val pull = AppDriver.views(feed.window.decorView).filterIsInstance<SwipeRefreshLayout>().first()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The count was taken before the pull, so this waits for a fresh fetch. isInProgress
        // turning false means that fetch has finished.
        assertTrue(AppDriver.waitUntil { requests("v1/users/updateFeed?sections=topic%2Ftechnology").size > fetches && !section().isInProgress })
        feed.finish()
        // A new feed screen is opened, and it waits on a different title, so the checks read what
        // the refreshed section holds.
        feed = feedShowing("A quieter keyboard for open offices")
        // Neither the story nor the other one about Science, held by the app before, comes back.
        assertTrue(AppDriver.texts(feed).none { it == "Battery makers race to double phone life" || it == "Open-source tools reach the classroom" })
    }

    @Test
    fun mutingTheStorysSiteLeavesItOutOfLaterFeeds() {
        signIn()
        // The section's last story comes from another site.
        StandIn.server.sections["topic/technology"]!!.getAsJsonArray("items")[4].asJsonObject.addProperty("sourceDomain", "blog.example")
        val detail = open("technology-1")

        // The row naming the story's site mutes that site rather than a topic.
        showLessOf(detail, "news.example")

        assertTrue(AppDriver.waitUntil { detail.currentItem.id != "technology-1" })
        // The ?. and == true treat a state that has no mutedSourceDomains yet as not muted, so the
        // wait keeps polling.
        assertTrue(AppDriver.waitUntil { StandIn.server.stateOf("1001").data.getAsJsonArray("mutedSourceDomains")?.any { it.asString == "news.example" } == true })
        // Only technology-5 remains, the story whose sourceDomain was changed to another site
        // above.
        assertEquals(listOf("technology-5"), refetchedIds())
    }

    @Test
    fun readingMarksReadAndMarkUnreadTakesItBack() {
        signIn()
        // A reader/subscriptions item, which does carry read state, unlike the technology items in
        // itemsWithoutReadStateAreNotMarked.
        val detail = open("reader-2", "reader/subscriptions")

        // Shown means read: the server is told, and the toolbar offers to mark it unread.
        assertTrue(AppDriver.waitUntil { StandIn.server.itemState.read["1001"] == setOf("reader-2") })
        assertTrue(detail.currentItem.isRead)
        // The mark-unread entry appears only once the item is read, so it is waited for before
        // tapping.
        assertTrue(AppDriver.waitUntil { toolbar(detail).menu.findItem(R.id.menu_mark_unread) != null })

        tapMenu(detail, R.id.menu_mark_unread)

        assertTrue(AppDriver.waitUntil { StandIn.server.itemState.read["1001"] == emptySet<String>() && !detail.currentItem.isRead })
        // The unread request's path names the user, and its query carries the section id
        // URL-encoded.
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/social/unread/1001?") && "sectionid=reader%2Fsubscriptions" in it })
    }

    @Test
    fun itemsWithoutReadStateAreNotMarked() {
        signIn()
        open("technology-2")

        AppDriver.idle()
        // For a technology item, no read request is sent and nothing is queued to be sent later.
        assertTrue(StandIn.server.requests.none { it.startsWith("POST /v1/social/read/") })
        assertTrue(FlipboardManager.instance.itemsPendingRead.isEmpty())
    }

    @Test
    fun aSectionSavedForOfflineShowsItsItemsOffline() {
        val feed = feedShowing("Battery makers race to double phone life")
        // The feed can hold more than one FLToolbar; this takes the one that offers saving for
        // offline.
        val toolbar = AppDriver.views(feed.window.decorView).filterIsInstance<FLToolbar>().first { it.menu.findItem(R.id.section_sync_offline) != null }

        assertTrue(toolbar.menu.performIdentifierAction(R.id.section_sync_offline, 0))

        // The progress showed, and went once the section and its images were fetched.
        assertTrue(AppDriver.waitUntil { ShadowDialog.getShownDialogs().filterIsInstance<FLProgressDialog>().let { it.isNotEmpty() && it.none { d -> d.isShowing } } })
        // Two updateFeed POSTs for the section are expected by the time the progress dialog has
        // closed.
        assertEquals(2, StandIn.server.requests.count { it.startsWith("POST /v1/users/updateFeed?sections=topic%2Ftechnology") })
        feed.finish()

        // Offline from here on, so the reopened feed must be drawn from what was saved.
        AccountDriver.goOffline()
        val again = feedShowing("A quieter keyboard for open offices")
        assertTrue("Battery makers race to double phone life" in AppDriver.texts(again))
        // Still two updateFeed requests in total, so the feed shown offline made no fetch of its
        // own.
        assertEquals(2, StandIn.server.requests.count { it.contains("updateFeed") })
    }
}
