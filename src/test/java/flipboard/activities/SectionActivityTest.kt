package flipboard.activities

import android.app.Activity
import android.app.Instrumentation
import android.content.ComponentName
import android.content.IntentFilter
import android.net.NetworkInfo
import android.widget.GridView
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import org.robolectric.shadows.ShadowNetworkInfo
import standin.api.social
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import android.view.KeyEvent
import android.view.MotionEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.FLStaticTextView
import flipboard.gui.section.SectionNavigator
import flipboard.gui.section.SectionPage
import android.support.v7.widget.RecyclerView
import android.widget.ListView
import android.widget.ViewFlipper
import org.robolectric.shadows.ShadowDialog
import flipboard.service.AppConfig
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView

/** A section's feed, opened as a link, a tile or a search result opens it. */
@RunWith(RobolectricTestRunner::class)
class SectionActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun drawViewAnimations() {
        // View animations run as the screen is drawn (the pull-to-refresh spinner's among them).
        ShadowView.setUseRealViewAnimations(true)
    }

    @After
    fun stepViewAnimations() {
        ShadowView.setUseRealViewAnimations(false)
    }

    private fun openSection(sectionId: String): Activity {
        SectionNavigator.forSectionId(sectionId).openSection(app, "test")
        return AppDriver.start(shadowOf(app).nextStartedActivity)
    }

    private fun Activity.flipView(): FlipView = findViewById(R.id.section_flip_view)

    /** The texts of the page now in view. */
    private fun FlipView.pageTexts(): List<String> = currentView?.let { AppDriver.texts(it) } ?: emptyList()

    /** Flips one page on, as the down arrow does. */
    private fun FlipView.flipOn() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        AppDriver.idle()
    }

    /**
     * Pulls the first page down and lets go, as to refresh it, then draws the screen frame by
     * frame (the refresh starts once the spinner has moved into place) until [seen] holds.
     */
    private fun FlipView.pullDown(seen: () -> Boolean): Boolean {
        val layout = parent as View
        val start = SystemClock.uptimeMillis()
        val x = width / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 40f, 0))
        for (step in 1..8) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 100L, MotionEvent.ACTION_MOVE, x, 40f + step * 50f, 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 900L, MotionEvent.ACTION_UP, x, 440f, 0))
        val screen = rootView
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(screen)
        val drawingTime = attachInfo.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }
        val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            drawingTime.setLong(attachInfo, SystemClock.uptimeMillis())
            screen.draw(canvas)
            if (seen()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** A story the stand-in server publishes on top of the section's feed. */
    private fun publish(sectionId: String, id: String, title: String) = StandIn.publish(sectionId, id, "post", title, "https://news.example/$id")

    /** Waits until the section's feed shows its first story and no fetch is going on. */
    private fun FlipView.awaitFeed(sectionId: String, firstStory: String) = assertTrue(AppDriver.waitUntil {
        firstStory in pageTexts() && FlipboardManager.instance.user.getSectionById(sectionId)?.isInProgress == false
    })

    /** Taps an entry of the section menu on the page now in view. */
    private fun FlipView.tapMenu(id: Int) {
        assertTrue((currentView as SectionPage).headerView!!.toolbar!!.menu.performIdentifierAction(id, 0))
        AppDriver.idle()
    }

    /** Signs in through the app's own login code against the stand-in server. */
    private fun signIn(user: String, password: String) = AccountDriver.signIn(user, password)

    /** The sections the stand-in server holds as the user's, after the app synced its state. */
    private fun followedOnServer(uid: String): List<String> =
        StandIn.server.stateOf(uid).data.getAsJsonArray("tocSections")?.map { it.asJsonObject.get("remoteid").asString }.orEmpty()

    /** The texts of what comes up over the screen from now on (a snackbar's), as it comes up. */
    private fun Activity.notices(): List<String> {
        val shown = ArrayList<String>()
        findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                shown += AppDriver.texts(child)
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        return shown
    }

    /** A mail app on the device that takes what is sent as [type]. */
    private fun mailApp(type: String) = ComponentName("org.example.mail", "org.example.mail.Compose").also {
        shadowOf(app.packageManager).addActivityIfNotPresent(it)
        shadowOf(app.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
    }

    private fun feedRequests() = StandIn.server.requests.filter { "/v1/users/updateFeed" in it }

    /** The first page, then a flip to the last loaded page fetches the next one, until the end page. */
    @Test
    fun flippingThroughASectionLoadsItsPagesToTheEnd() {
        // The server's config (10 items a first fetch), which the start reads, is in.
        assertTrue(AppDriver.waitUntil { AppConfig.instance.feedFetchInitialItemCount == 10 })
        val flip = openSection("topic/world").flipView()
        assertTrue(AppDriver.waitUntil { "World report 1: the museum reopens" in flip.pageTexts() })

        // The first fetch brings 10 items; flipping towards their end asks for the page after them.
        assertTrue(AppDriver.waitUntil(20_000) { flip.flipOn(); "World report 11: the park reopens" in flip.pageTexts() })
        assertTrue(feedRequests().any { "pageKey=10" in it })

        assertTrue(AppDriver.waitUntil(20_000) { flip.flipOn(); "There is nothing here right now." in flip.pageTexts() })
        assertTrue(feedRequests().any { "pageKey=20" in it })
        // Each page of the feed is asked for once.
        assertEquals(feedRequests().joinToString { it.substringBefore("&ver") }, feedRequests().size, feedRequests().map { it.substringAfter("pageKey=", "first").substringBefore("&") }.distinct().size)
    }

    /** Pulling the first page down refreshes the feed; a new story comes first. */
    @Test
    fun pullingDownTheFirstPageShowsNewStories() {
        val flip = openSection("topic/science").flipView()
        flip.awaitFeed("topic/science", "Comet dust holds surprising sugars")
        publish("topic/science", "science-0", "Harbour festival draws record crowds")

        assertTrue(flip.pullDown { "Harbour festival draws record crowds" in flip.pageTexts() })
        assertEquals(0, flip.currentPageIndex)
        assertEquals(2, feedRequests().count { it.startsWith("POST") })
    }

    /** A refresh that brings nothing new tells the user the feed is up to date. */
    @Test
    fun aRefreshWithNothingNewSaysTheFeedIsUpToDate() {
        val screen = openSection("topic/science")
        val flip = screen.flipView()
        flip.awaitFeed("topic/science", "Comet dust holds surprising sugars")
        val notices = screen.notices()

        assertTrue(flip.pullDown { "Your feed is up to date" in notices })
        assertTrue("Comet dust holds surprising sugars" in flip.pageTexts())
    }

    /** "Back to top" in the section menu flips back to the first page. */
    @Test
    fun backToTopReturnsToTheFirstPage() {
        val flip = openSection("topic/world").flipView()
        flip.awaitFeed("topic/world", "World report 1: the museum reopens")
        repeat(3) { flip.flipOn() }
        assertEquals(3, flip.currentPageIndex)

        flip.tapMenu(R.id.section_to_top)

        assertEquals(0, flip.currentPageIndex)
        assertTrue("World report 1: the museum reopens" in flip.pageTexts())
    }

    /** The menu's density entry opens the density settings; the section's choice is kept and the section lays out again. */
    @Test
    fun choosingADensityForTheSectionLaysItOutAgain() {
        val screen = openSection("topic/world")
        val flip = screen.flipView()
        flip.awaitFeed("topic/world", "World report 1: the museum reopens")
        val firstPage = (screen as SectionActivity).getGroups()!!.first()

        flip.tapMenu(R.id.section_item_prominence_override)
        val settings = AppDriver.follow(screen)
        assertEquals(SettingsDensityActivity::class.java, settings.javaClass)
        val list = settings.findViewById<ListView>(R.id.settings_listview)
        val row = (0 until list.childCount).first { "In World" in AppDriver.texts(list.getChildAt(it)) }
        assertTrue("Automatic" in AppDriver.texts(list.getChildAt(row)))
        list.performItemClick(list.getChildAt(row), row, row.toLong())
        AppDriver.idle()
        val choices = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.md_contentRecyclerView)
        choices.getChildAt((0 until choices.childCount).first { "Fewer stories per page" in AppDriver.texts(choices.getChildAt(it)) }).performClick()
        AppDriver.idle()

        assertEquals("lowDensity", FlipboardManager.instance.user.getSectionById("topic/world")!!.prominenceOverrideType)
        assertTrue(AppDriver.waitUntil { "Fewer stories per page" in AppDriver.texts(list) })
        settings.finish()
        // The pages are built anew, none fuller than before (a page of one item stays one).
        assertTrue(AppDriver.waitUntil { screen.getGroups()!!.first().let { it !== firstPage && it.items.size <= firstPage.items.size } })
        assertTrue("World report 1: the museum reopens" in flip.pageTexts())
    }

    /** A topic's first page shows its tag and followers; its follow button follows and unfollows it. */
    @Test
    fun followingATopicFromItsFirstPage() {
        signIn("sam", "walker456")
        val screen = openSection("topic/world")
        val flip = screen.flipView()
        flip.awaitFeed("topic/world", "World report 1: the museum reopens")
        assertTrue(listOf("#World", "0 Followers", "Follow").all { it in flip.pageTexts() })

        flip.currentView!!.findViewById<View>(R.id.follow_button_internal).performClick()
        assertTrue(AppDriver.waitUntil { "topic/world" in followedOnServer("1002") })
        val button = flip.currentView!!.findViewById<ViewFlipper>(R.id.follow_button_flipper)
        assertEquals(1, button.displayedChild)
        // The server counts the new follower; the next refresh of the feed shows it.
        assertTrue(flip.pullDown { "1 Follower" in flip.pageTexts() })
        // The follower count opens the topic's followers in a sheet.
        AppDriver.viewWithText(flip.currentView!!, "1 Follower").performClick()
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView) })
        ShadowDialog.getLatestDialog().dismiss()

        flip.currentView!!.findViewById<View>(R.id.following_button_internal).performClick()
        AppDriver.views(Social.dialog(screen, "unfollow_confirmation")).last { it is TextView && it.text.toString() == "Unfollow" }.performClick()
        assertTrue(AppDriver.waitUntil { "topic/world" !in followedOnServer("1002") })
        assertEquals(0, flip.currentView!!.findViewById<ViewFlipper>(R.id.follow_button_flipper).displayedChild)
    }

    /** The invite button on a magazine's cover mails an invite link that the server made for it. */
    @Test
    fun theCoversInviteButtonMailsAnInviteLink() {
        mailApp("message/rfc822")
        // The device's own chooser, which the mail goes through.
        ComponentName("android", "com.android.internal.app.ChooserActivity").let {
            shadowOf(app.packageManager).addActivityIfNotPresent(it)
            shadowOf(app.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val recipes = StandIn.server.sections.getValue("flipboard/magazine/rita-recipes")
        recipes.add("items", com.google.gson.JsonArray().apply {
            add(JsonObject().apply { addProperty("id", "recipes-cover"); addProperty("type", "sectionCover"); addProperty("title", "Weeknight Recipes") })
            addAll(recipes.getAsJsonArray("items"))
        })
        signIn("rita", "reader123")
        val screen = openSection("flipboard/magazine/rita-recipes")
        val invite = screen.flipView().let { flip -> { flip.currentView?.findViewById<View>(R.id.section_cover_invite_contributors) } }
        assertTrue(AppDriver.waitUntil { invite()?.isShown == true })

        invite()!!.performClick()

        var mail: Intent? = null
        assertTrue(AppDriver.waitUntil { mail = shadowOf(screen).nextStartedActivity ?: shadowOf(app).nextStartedActivity; mail != null })
        val sent = mail!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: mail!!
        assertEquals("message/rfc822", sent.type)
        assertTrue(sent.extras.toString(), sent.extras.toString().contains("s/rita-recipes?inviteToken=invite-rita-recipes"))
    }

    /** The section menu shares the section's link with the picked app, opens the flip composer with it, and opens search. */
    @Test
    fun theSectionMenuSharesFlipsIntoAndSearches() {
        val mailApp = mailApp("text/plain")
        signIn("rita", "reader123")
        val screen = openSection("flipboard/magazine/rita-recipes")
        val flip = screen.flipView()
        assertTrue(AppDriver.waitUntil { "Bread that needs no kneading" in AppDriver.texts(screen) && flip.currentView is SectionPage })
        val link = StandIn.server.baseUrl + "s/rita-recipes"

        flip.tapMenu(R.id.section_share_section)
        assertTrue(AppDriver.waitUntil { AppDriver.views(screen.window.decorView).any { it is IntentPickerSheetView } })
        val grid = AppDriver.views(screen.window.decorView).filterIsInstance<IntentPickerSheetView>().single().let { AppDriver.views(it).filterIsInstance<GridView>().single() }
        val row = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as IntentPickerSheetView.ActivityInfo).componentName == mailApp }
        grid.performItemClick(null, row, row.toLong())
        var shared: Intent? = null
        assertTrue(AppDriver.waitUntil { shared = shadowOf(screen).nextStartedActivity; shared != null })
        // The section's link, shortened once more for sharing.
        assertEquals("Weeknight Recipes\n" + StandIn.server.social.shortLinks[link], shared!!.getStringExtra(Intent.EXTRA_TEXT))

        flip.tapMenu(R.id.section_flip_into)
        var compose: Intent? = null
        assertTrue(AppDriver.waitUntil { compose = shadowOf(app).nextStartedActivity ?: shadowOf(screen).nextStartedActivity; compose != null })
        assertEquals(ShareActivity::class.java.name, compose!!.component!!.className)
        assertEquals(link, compose!!.getStringExtra(Intent.EXTRA_TEXT))

        flip.tapMenu(R.id.section_open_search)
        assertTrue((screen as SectionActivity).supportFragmentManager.findFragmentByTag("search")!!.isAdded)
    }

    /** On mobile data set to load on demand, coming back to a section does not refresh it by itself; with mobile data on, it does. */
    @Test
    fun onDemandMobileDataSkipsTheAutomaticRefresh() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        FlipboardManager.instance.networkManager2.setMode("ondemand")
        SectionNavigator.fromSectionId("package/tidepools", "package", "Tide Pools", "flipboard", null).openSection(app, "test")
        val screen = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Crabs that wear the rocks" in AppDriver.texts(screen) && FlipboardManager.instance.user.getSectionById("package/tidepools")?.isInProgress == false })
        fun leaveAndComeBack(): Int {
            val asked = feedRequests().size
            Instrumentation().callActivityOnStop(screen)
            Instrumentation().callActivityOnStart(screen)
            AppDriver.waitUntil(2_000) { false }
            return feedRequests().size - asked
        }

        assertEquals(0, leaveAndComeBack())
        FlipboardManager.instance.networkManager2.setMode("enabled")
        assertEquals(1, leaveAndComeBack())
    }

    /** Offline, a section already read shows its items again without asking the server. */
    @Test
    fun offlineASectionShowsTheItemsItHolds() {
        val first = openSection("topic/world")
        first.flipView().awaitFeed("topic/world", "World report 1: the museum reopens")
        first.finish()
        val asked = feedRequests().size

        AccountDriver.goOffline()
        val again = openSection("topic/world").flipView()

        assertTrue(AppDriver.waitUntil { "World report 1: the museum reopens" in again.pageTexts() })
        assertEquals(asked, feedRequests().size)
    }

    /** Offline, a section never read asks nothing and shows the page that says so. */
    @Test
    fun offlineASectionWithNothingHeldShowsTheNoContentPage() {
        AccountDriver.goOffline()
        val flip = openSection("topic/world").flipView()

        assertTrue(AppDriver.waitUntil { app.getString(R.string.network_not_available) in flip.pageTexts() })
        assertEquals(emptyList<String>(), feedRequests())
    }

    /** The topic tag on a story opens that topic's feed. */
    @Test
    fun aStorysTopicTagOpensThatTopic() {
        val screen = openSection("topic/health")
        val flip = screen.flipView()
        flip.awaitFeed("topic/health", "Short walks after meals help")
        assertTrue("#SCIENCE" in flip.pageTexts())

        AppDriver.viewWithText(flip.currentView!!, "#SCIENCE").performClick()

        val science = AppDriver.follow(screen)
        assertEquals(SectionActivity::class.java, science.javaClass)
        assertTrue(AppDriver.waitUntil { "Comet dust holds surprising sugars" in science.flipView().pageTexts() })
    }

    /** The name of the reader who passed a story on, above it, opens that reader's profile. */
    @Test
    fun theNameOfWhoPassedAStoryOnOpensTheirProfile() {
        // The story stands alone in its feed, so its page shows it whole, the bar under it too.
        val stories = StandIn.server.sections.getValue("topic/health").getAsJsonArray("items")
        while (stories.size() > 1) stories.remove(1)
        stories[0].asJsonObject.add("referredByItems", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("type", "status")
                addProperty("authorDisplayName", "Sam Walker")
                add("authorSectionLink", JsonObject().apply { addProperty("remoteid", "flipboard/user%2F1002"); addProperty("feedType", "profile"); addProperty("title", "Sam Walker") })
            })
        })
        val screen = openSection("topic/health")
        val flip = screen.flipView()
        flip.awaitFeed("topic/health", "Short walks after meals help")

        val name = AppDriver.views(flip.currentView!!).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "Sam Walker" }
        (name.text as Spanned).getSpans(0, name.text.length, ClickableSpan::class.java).single().onClick(name)

        val profile = AppDriver.follow(screen)
        assertTrue(AppDriver.waitUntil { "A quieter keyboard for open offices" in AppDriver.texts(profile) })
    }

    /** Each page lays its stories out in its template's areas; a title too long for its area ends in an ellipsis. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured with the fonts' real metrics
    fun pagesLayOutTheirStoriesAndCutLongTitles() {
        val title = "A very long headline " + (1..40).joinToString(" ") { "about the city's harbour, its ferries and its lighthouse number $it" }
        publish("topic/music", "music-0", title)
        val screen = openSection("topic/music")
        val flip = screen.flipView()
        flip.awaitFeed("topic/music", title)

        val page = (screen as SectionActivity).getGroups()!!.first { it.items.any { item -> item.id == "music-0" } }
        assertEquals(page.template.getAreas(false).size, page.items.size)
        val titleView = AppDriver.views(flip.currentView!!).filterIsInstance<FLStaticTextView>().first { it.text.toString() == title }
        assertTrue(AppDriver.waitUntil(5_000) { titleView.height > 0 })
        val drawn = StringBuilder()
        titleView.draw(object : Canvas(Bitmap.createBitmap(titleView.width, titleView.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) { drawn.append(text, index, count).append(' ') }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn.append(text) }
        })
        assertTrue(drawn.toString(), drawn.endsWith("\u2026") && drawn.length < title.length)
    }

    /** Once the user has read a story that links to more stories, they come after the page it was on. */
    @Test
    fun readingAStoryBringsItsRelatedStoriesAfterItsPage() {
        val story = StandIn.server.sections.getValue("topic/health").getAsJsonArray("items")[0].asJsonObject
        story.add("moreStoriesUserSectionLink", JsonObject().apply { addProperty("remoteid", "topic/space"); addProperty("title", "Space") })
        val screen = openSection("topic/health")
        val flip = screen.flipView()
        flip.awaitFeed("topic/health", "Short walks after meals help")

        AppDriver.tapText(flip.currentView!!, "Short walks after meals help")
        AppDriver.follow(screen).finish()

        val next = flip.currentPageIndex + 1
        assertTrue(AppDriver.waitUntil { (screen as SectionActivity).getGroups()!!.getOrNull(next)?.items?.firstOrNull()?.title == "More from Space" })
        assertTrue(StandIn.server.requests.any { "v1/feeds/related?section=topic" in it && "space" in it })
        flip.flipOn()
        assertTrue(AppDriver.waitUntil { "A small satellite maps the tides" in flip.pageTexts() })
    }
}
