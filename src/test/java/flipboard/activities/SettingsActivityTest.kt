/*
 * Drives the settings pages and developer tools under Robolectric the way a user would: it opens a
 * page by index or preference key, taps rows, answers the dialogs that follow, then checks
 * summaries, stored preferences, requests recorded by StandIn.server and the activities that get
 * started. Tests of internal-only tools call installInternalApp first. Settings read only at
 * startup are finished by restartProcess, which rebuilds the app core from what was stored.
 * Private extension helpers wrap the interactions that take several steps. Results that arrive
 * asynchronously are polled with AppDriver.waitUntil, and its result is asserted.
 */
package flipboard.activities

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.preference.PreferenceCategory
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.view.KeyEvent
import flipboard.gui.ReportIssueView
import flipboard.gui.dialog.AlertDialogFragment
import standin.api.issueTracker
import android.widget.ListView
import android.widget.TextView
import flipboard.app.R
import flipboard.service.AppConfig
import flipboard.service.FeedUpdater
import flipboard.settings.Facebook
import flipboard.service.FlipboardManager
import flipboard.testing.StandIn
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.click
import flipboard.testing.dialog
import flipboard.testing.installInternalApp
import flipboard.testing.openFromSettings
import flipboard.testing.openSettings
import flipboard.testing.preference
import flipboard.testing.tap
import flipboard.util.ImageManager
import flipboard.util.IntentFactory
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer
import flipboard.app.CoreInitializer
import flipboard.flip.FlipView
import flipboard.gui.section.SectionNavigator
import flipboard.util.FlipLogger
import org.robolectric.shadows.ShadowNetworkInfo

/** Settings and the developer tools, opened as the app's entries open them. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * A getter rather than a stored value, so each use reads FlipboardManager.instance as it is at
     * that moment, not as it was when the test object was built.
     */
    private val prefs get() = FlipboardManager.instance.sharedPreferences

    /** Signs in through the app's own login code against the stand-in server. */
    private fun signIn(user: String, password: String) = AccountDriver.signIn(user, password)

    @Test
    fun mainPageSummariesShowTheCurrentSettings() {
        // Every value is set before the page opens, because the summaries are read as the page
        // builds them.
        signIn("ines", "linked321")
        // The disabled mode is what the summary below reports as loading nothing on mobile data.
        FlipboardManager.instance.networkManager2.setMode("disabled")
        // commit() writes synchronously, so the values are stored before openSettings reads them.
        prefs.edit().putString("cache_location", "internal").putString("cache_size", "256MB").commit()

        // Index 0 is the main page; other tests open pages 2, 3, 4 and 6 the same way.
        val settings = openSettings(0)

        assertTrue("Settings" in AppDriver.texts(settings))
        assertEquals("Pocket", settings.preference("pref_read_later").summary)
        assertEquals("Load nothing on mobile data", settings.preference("pref_reduce_data").summary)
        assertEquals("Internal storage, 256MB", settings.preference("pref_content_cache").summary)
        assertEquals("Never", settings.preference("pref_widget_updates").summary)
    }

    @Test
    fun fullscreenHidesTheStatusBarAtOnce() {
        // The flag is checked on this same activity's window, so the change has to apply without a
        // restart.
        val advanced = openSettings(2)

        advanced.tap("fullscreen")

        assertTrue(advanced.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun onDemandMobileDataSkipsBackgroundRefreshes() {
        // Passing a key opens the page and taps that row, which leaves its choice dialog as the
        // latest dialog.
        val settings = openSettings(0, "pref_reduce_data")

        dialog().click("On demand")

        // Choosing finishes this screen, so the new summary is read from a freshly opened one.
        assertTrue(settings.isFinishing)
        assertEquals("Load images and videos on tap", openSettings(0).preference("pref_reduce_data").summary)
        // On mobile data, only the refreshes the user asks for still go out.
        val section = FlipboardManager.instance.user.findOrCreateSection("topic/technology")
        // Cleared here so that the count at the end sees only what these two refreshes send.
        StandIn.server.requests.clear()
        // The call with true is refused and returns false, while the call with false goes out; the
        // final count of exactly 1 shows the refused call made no request.
        assertFalse(FeedUpdater.refreshSection(section, true))
        assertTrue(FeedUpdater.refreshSection(section, false))
        assertTrue(AppDriver.waitUntil { section.items.isNotEmpty() })
        assertEquals(1, StandIn.server.requests.count { "updateFeed" in it })
    }

    @Test
    fun noMobileDataIsOfflineUntilWifi() {
        openSettings(0, "pref_reduce_data")
        // With mobile data set to Never, the manager reports no connection until WiFi appears.
        dialog().click("Never")
        val network = FlipboardManager.instance.networkManager2
        assertFalse(network.isConnected())

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Replaces the active network with a connected WiFi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The broadcast makes the app re-check the network, and the idle runs its receiver on the
        // main looper before the assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.idle()

        assertTrue(network.isConnected())
    }

    @Test
    fun widgetUpdatesEveryHour() {
        val settings = openSettings(0)
        // Tapping the row opens a list dialog, which dialog() returns.
        settings.tap("pref_widget_updates")

        dialog().click("Hourly")

        assertEquals("Hourly", settings.preference("pref_widget_updates").summary)
    }

    @Test
    fun clearingTheContentCacheEmptiesIt() {
        // An image the app downloaded earlier sits in its cache.
        ImageManager.imageDownloadClient.newCall(Request.Builder().url(StandIn.server.baseUrl + "v1/static/config.json").build()).execute().body()!!.string()
        // Page 3 shows the cache status.
        val cache = openSettings(3)
        val before = cache.preference("pref_content_cache_status").summary.toString()
        // The summary must report images in KB, so something is cached. For example, "Images: 12
        // KB, …" passes here, and after clearing only a byte count such as "Images: 0 B, …" passes
        // at the end.
        assertTrue(before, before.matches(Regex("Images: \\d+ KB, .*")))

        // Clearing waits for the OK in the confirmation dialog.
        cache.tap("pref_content_cache_clear")
        dialog().click("OK")

        val after = cache.preference("pref_content_cache_status").summary.toString()
        assertTrue(after, after.matches(Regex("Images: \\d+ B, .*")))
    }

    @Test
    fun theCacheLocationAndSizeChosenInTheirRowsAreKeptForTheNextCache() {
        val app = RuntimeEnvironment.getApplication()
        // The directory the cache would use in internal storage.
        val internal = app.getDir("image-download-cache", android.content.Context.MODE_PRIVATE)
        // Before any choice, getCacheDir returns some other directory, so the final equality can
        // only come from the choice made below.
        assertFalse(internal == flipboard.util.DownloadCache.getCacheDir(app, "image-download-cache", false))
        // Opens the screen that the row with this key leads to, not just the page holding it.
        val cache = openFromSettings("pref_content_cache")

        cache.tap("cache_location")
        dialog().click("Internal storage")
        cache.tap("cache_size")
        dialog().click("256MB")

        // The choice shows up in the main page's summary and also in the directory getCacheDir now
        // returns.
        assertEquals("Internal storage, 256MB", openSettings(0).preference("pref_content_cache").summary)
        // The caches, built at the app's next start, go to internal storage.
        assertEquals(internal, flipboard.util.DownloadCache.getCacheDir(app, "image-download-cache", false))
    }

    @Test
    fun linkedAccountsListTheServicesSignedInTo() {
        signIn("ines", "linked321")
        // The list is built from the services the signed-in account is linked to.
        val accounts = openFromSettings("pref_accounts")
        assertTrue(AppDriver.texts(accounts).containsAll(listOf("Your accounts", "facebook: Ines Ortiz", "pocket: Ines Ortiz")))
    }

    @Test
    fun aHorizontalFlipOrientationTurnsTheSectionsFlips() {
        // Page 4 holds the developer tools.
        val tools = openSettings(4)
        tools.tap("pref_key_flip_orientation")
        dialog().click("Horizontal")

        // The section is opened from the tools screen, so its intent is that screen's next started
        // activity, and the test starts it by hand.
        SectionNavigator.forSectionId("topic/world").openSection(tools, "test")
        val flip = AppDriver.start(shadowOf(tools).nextStartedActivity).findViewById<FlipView>(R.id.section_flip_view)
        assertEquals(FlipView.Orientation.HORIZONTAL, flip.orientation)
    }

    @Test
    fun notificationChoiceIsSavedToTheAccountWhenLeaving() {
        // Account 1001 on the server is the account checked at the end.
        signIn("rita", "reader123")
        // The choices come from the config and the account's state.
        assertTrue(AppDriver.waitUntil {
            // The rows are built from both the config groups and the account's push preferences,
            // so the screen opens only once both are non-null.
            AppConfig.get().pushNotificationSettingsGrouped != null && FlipboardManager.instance.accountManager.pushNotificationPrefs != null
        })
        // controllerFor keeps the ActivityController so the lifecycle can be driven by hand
        // further down.
        val controller = AppDriver.controllerFor(IntentFactory.createIntent(RuntimeEnvironment.getApplication(), 1, null))
        val notifications = AppDriver.show(controller)
        // Rows are found by their title.
        val followers = notifications.preference("New followers") as android.preference.CheckBoxPreference
        assertTrue(followers.isChecked)

        notifications.tap("New followers")
        // The choice is saved when the screen is left, so destroying it is what sends the change;
        // the server is then polled for it.
        controller.pause().stop().destroy()

        assertTrue(AppDriver.waitUntil {
            StandIn.server.stateOf("1001").data.getAsJsonObject("pushNotificationSettings")?.get("New followers")?.asBoolean == false
        })
    }

    /** Sam never chose: his boxes start unticked, and one he ticks is saved ticked. */
    @Test
    fun aFirstNotificationChoiceIsSavedAsTicked() {
        signIn("sam", "walker456")
        // hasStateRevisions waits until the account's state has loaded, so the unticked box
        // reflects a state that was really read.
        assertTrue(AppDriver.waitUntil { AppConfig.get().pushNotificationSettingsGrouped != null && FlipboardManager.instance.user.hasStateRevisions() })
        val controller = AppDriver.controllerFor(IntentFactory.createIntent(RuntimeEnvironment.getApplication(), 1, null))
        val notifications = AppDriver.show(controller)
        assertFalse((notifications.preference("Likes") as android.preference.CheckBoxPreference).isChecked)

        notifications.tap("Likes")
        controller.pause().stop().destroy()

        // The untouched box starts false, and the saved value has to be true, not just present.
        assertTrue(AppDriver.waitUntil { StandIn.server.stateOf("1002").data.getAsJsonObject("pushNotificationSettings")?.get("Likes")?.asBoolean == true })
    }

    @Test
    fun choosingAnEditionLocalizesTheContent() {
        val settings = openSettings(0)
        settings.tap("pref_international_content_guides")
        // The edition list is fetched before its dialog appears, so the test waits for a dialog to
        // exist.
        AppDriver.waitUntil { ShadowDialog.getLatestDialog() != null }
        val editions = dialog()
        // Texts are read from the dialog's decor view because the dialog is not part of the
        // settings window.
        assertTrue(AppDriver.texts(editions.window!!.decorView).containsAll(listOf("System default", "English (US)", "Deutsch")))

        editions.click("Deutsch")

        assertEquals("Deutsch", settings.preference("pref_international_content_guides").summary)
        // The guide is fetched again in the chosen edition, and requests carry its locale.
        assertEquals("Deutsch", openSettings(0).preference("pref_international_content_guides").summary)
        // The guide request must carry both the language and the locale parameters of the chosen
        // edition.
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { "contentGuide.json" in it && "lang=de&locale=de_DE" in it } })
    }

    @Test
    fun largerFontSizeScalesTheText() {
        val settings = openSettings(0)
        settings.tap("pref_font_size")
        dialog().click("Large")

        // The screen restarts in the new size.
        val restarted = AppDriver.follow(settings)
        assertTrue(settings.isFinishing)
        assertEquals("Large", restarted.preference("pref_font_size").summary)
        // Large maps to a font scale of 1.15, compared within 0.001.
        assertEquals(1.15f, RuntimeEnvironment.getApplication().resources.configuration.fontScale, 0.001f)
    }

    @Test
    fun linkedServiceSettingsAreKept() {
        signIn("ines", "linked321")
        val settings = openSettings(0)
        // The first preference in the account category is the linked service's row.
        val facebook = settings.preference("pref_cat_account_settings").let { (it as PreferenceCategory).getPreference(0) }
        assertEquals("Facebook", facebook.title)
        assertEquals("ines.ortiz", facebook.summary)

        // The row's click listener is called directly, which starts the service's settings screen.
        facebook.onPreferenceClickListener.onPreferenceClick(facebook)
        val serviceSettings = AppDriver.follow(settings)
        assertTrue("ines.ortiz" in AppDriver.texts(serviceSettings))
        // Sharing starts off false, so the assertion after the click shows that the checkbox
        // turned it on.
        assertFalse(Facebook.implicit_share_facebook)

        (serviceSettings.findViewById<ViewGroup>(R.id.service_settings_list).getChildAt(0) as CheckBox).performClick()

        // Likes are now shared on Facebook too, and the settings screen opens again on the change.
        assertTrue(Facebook.implicit_share_facebook)
        // The settings screen started the service screen for a result; delivering RESULT_OK to it
        // makes it finish so it can open again with the change.
        serviceSettings.finish()
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aboutOpensTheTermsOfUseInTheAppsWebView() {
        val about = openFromSettings("pref_about")
        // The about row opens AboutActivity itself.
        assertEquals(AboutActivity::class.java, about.javaClass)
        assertTrue("About" in AppDriver.texts(about))

        about.findViewById<View>(R.id.about_terms_of_use).performClick()
        // Tapping the terms link starts a GenericFragmentActivity whose WebView loads the terms
        // page.
        val terms = AppDriver.follow(about)

        assertEquals(GenericFragmentActivity::class.java, terms.javaClass)
        assertTrue("Terms of use" in AppDriver.texts(terms))
        val web = terms.findViewById<android.webkit.WebView>(R.id.generic_webview_webview)
        // shadowOf(web).lastLoadedUrl is the last URL handed to the WebView, since Robolectric
        // renders nothing.
        assertEquals("https://help.example/terms", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aboutListsTheLicences() {
        // Started directly, with no trip through the settings page.
        val about = AppDriver.start(Intent(RuntimeEnvironment.getApplication(), AboutActivity::class.java))
        about.findViewById<View>(R.id.about_licenses).performClick()
        val licences = AppDriver.follow(about)
        // Some row of the licences screen names the Apache License.
        assertTrue(AppDriver.texts(licences).any { "Apache License" in it })
    }

    /** Taps the row of the screen's list that shows the text, and follows the screen it opens. */
    private fun Activity.tapRow(listId: Int, text: String): Activity {
        // Looks up the list by id, because each screen of the explorer uses the same list id.
        val list = findViewById<ListView>(listId)
        // The adapter fills asynchronously. Each row is inflated fresh with getView to read its
        // text, and the wait ends once any row holds the text. A missing row fails here instead of
        // at first() below.
        assertTrue(AppDriver.waitUntil { (0 until (list.adapter?.count ?: 0)).any { text in AppDriver.texts(list.adapter.getView(it, null, list)) } })
        val position = (0 until list.adapter.count).first { text in AppDriver.texts(list.adapter.getView(it, null, list)) }
        // The click goes through the list's own listener, with a fresh row view, the position and
        // the adapter's id for it.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        // Returns the screen the click started, so calls can be chained down the hierarchy.
        return AppDriver.follow(this)
    }

    @Test
    fun jsonExplorerShowsASectionsItemsAndTheirJson() {
        // The developer tools are only offered on an internal install.
        installInternalApp()
        signIn("rita", "reader123")
        val tools = openSettings(4)
        tools.tap("pref_key_json_explorer")
        val top = AppDriver.follow(tools)
        assertEquals(JsonExplorerActivity::class.java, top.javaClass)

        // Walks down from the top list to all sections, then into the section, then into one of
        // its stories.
        val technology = top.tapRow(R.id.debug_listview, "All Sections").tapRow(R.id.debug_listview, "Technology")
        val item = technology.tapRow(R.id.debug_listview, "Battery makers race to double phone life")

        val json = item.findViewById<TextView>(R.id.json)
        // The item's JSON is shown pretty-printed, with a space after each colon.
        assertTrue(AppDriver.waitUntil { "\"title\": \"Battery makers race to double phone life\"" in json.text.toString() })
    }

    @Test
    fun requestLogListsTheApiRequestsAndCopiesTheirUrl() {
        installInternalApp()
        signIn("rita", "reader123")
        // The cast gives access to supportFragmentManager below.
        val log = openFromSettings("pref_key_requests_log") as GenericFragmentActivity
        assertTrue("Request Log" in AppDriver.texts(log))

        // The fragment's root view is the list of requests.
        val list = log.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view as ListView
        // The first text of each row is its request URL, and the login request is found by its
        // path.
        val login = (0 until list.adapter.count).first { "/v1/users/login" in AppDriver.texts(list.adapter.getView(it, null, list)).first() }
        val url = AppDriver.texts(list.adapter.getView(login, null, list)).first()
        // A long press copies the row's URL to the clipboard, checked just below.
        list.onItemLongClickListener.onItemLongClick(list, null, login, 0)
        assertEquals(url, RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // A plain click shows the response, whose body carries the account's userid.
        list.performItemClick(null, login, 0)
        AppDriver.idle()
        assertTrue(AppDriver.waitUntil { AppDriver.texts(log).any { "\"userid\": \"1001\"" in it } })
    }

    /** The app started again, as a new process: its core is built anew from the stored settings. */
    private fun restartProcess() {
        // Clearing the flag lets the provider's setup run again instead of being skipped as
        // already done.
        CoreInitializer.setInitialized(false)
        // Creating the provider runs its onCreate, which rebuilds the core from the stored
        // preferences.
        Robolectric.setupContentProvider(CoreInitializer::class.java)
    }

    /** Adds a custom server URL in the tools page's server dialog, picks it, and restarts the app. */
    private fun chooseCustomServer(url: String) {
        // Each dialog() call below returns the dialog that the step before it opened.
        installInternalApp()
        val tools = openSettings(4)
        tools.tap("server_baseurl")
        // The ellipsis character is part of the label.
        dialog().click("Custom\u2026")
        val add = dialog()
        add.findViewById<EditText>(R.id.edit_text).setText(url)
        add.click("Add")
        // The added URL becomes an entry in the server list and is picked there.
        dialog().click(url)
        dialog().click("Done")
        dialog().click("Restart now")
        // Restart now starts LaunchActivity; the class is resolved from the component name and
        // compared.
        assertEquals(LaunchActivity::class.java, shadowOf(tools).nextStartedActivity.component!!.className.let { Class.forName(it) })
        restartProcess()
    }

    @Test
    fun aCustomServerTakesEffectAfterRestart() {
        // A second server, separate from StandIn.server, so requests reaching it can only come
        // from the switch. It is stopped in finally even when an assertion fails.
        val other = ApiServer().apply { start() }
        try {
            chooseCustomServer(other.baseUrl)

            // The files the app fetches at each start come from the chosen server.
            assertTrue(AppDriver.waitUntil { other.requests.any { "/v1/static/trendingSearches.json" in it } })
            // The tools row also shows the chosen URL after the restart.
            assertEquals(other.baseUrl, openSettings(4).preference("server_baseurl").summary)
        } finally {
            other.stop()
        }
    }

    @Test
    fun theTabletAppModeTakesEffectAfterRestart() {
        installInternalApp()
        signIn("rita", "reader123")
        val tools = openSettings(4)
        // The mode takes effect only after a restart, hence the Restart now dialog.
        tools.tap("pref_app_mode")
        dialog().click("Tablet")
        dialog().click("Restart now")
        restartProcess()

        // On this phone-sized screen the app now starts on the tablet's contents screen.
        assertEquals(flipboard.home.TabletTocActivity::class.java, AppDriver.start(AppDriver.launcherIntent()).javaClass)
    }

    @Test
    fun anInvalidCustomServerFallsBackToTheDefault() {
        // A URL without a scheme fails validation at startup.
        chooseCustomServer("api.app.example")

        // The failure is reported to the user in a toast.
        assertEquals("Your custom base url configuration is invalid", ShadowToast.getTextOfLatestToast())
        // The API requests go to the default server instead (as the app's crash reports list them).
        assertTrue(AppDriver.waitUntil { flipboard.service.UrlTracker.recentUrls.any { it.startsWith("https://api.backend.example/v1/") } })
    }

    @Test
    fun anAppVersionOverrideIsTheVersionTheAppSendsAfterRestart() {
        installInternalApp()
        // The row opens a dialog with a text field for the version.
        openSettings(4).tap("app_version_value")
        dialog().findViewById<EditText>(R.id.edit_text).setText("0.9")
        dialog().click("Done")
        dialog().click("Restart now")
        restartProcess()

        // The version is sent as the ver parameter with -override appended. The regex needs the
        // whole value and a boundary after it, so ver=0.9-override matches while ver=0.9-override2
        // would not.
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { Regex("[?&]ver=0\\.9-override(&|$)").containsMatchIn(it) } })
    }

    @Test
    fun theAdDebugEntryCopiesTheAdUnitOfAStorysSection() {
        installInternalApp()
        val tools = openSettings(4)
        // Turning this entry on needs a restart, so the restart dialog follows at once.
        tools.tap("pref_key_enable_dfp_debug_menu_in_toolbar")
        dialog().click("Restart now")
        // Compared by class name, unlike chooseCustomServer, which loads the class.
        assertEquals(LaunchActivity::class.java.name, shadowOf(tools).nextStartedActivity.component!!.className)
        restartProcess()

        // A story of Travel, whose ads the stand-in's ad server serves through an ad unit, opened from its feed.
        val detail = AppDriver.openStory("topic/travel", "A village that bans cars on Sundays") as DetailActivity
        // The detail screen builds its pages asynchronously, so the test waits until the current
        // page has a toolbar.
        assertTrue(AppDriver.waitUntil { detail.flipView?.currentView?.findViewById<View>(R.id.toolbar) != null })

        val toolbar = detail.flipView!!.currentView!!.findViewById<flipboard.gui.actionbar.FLToolbar>(R.id.toolbar)
        assertEquals("Copy ad unit id", toolbar.menu.findItem(R.id.menu_dfp_ad_unit).title)
        // Runs the menu item as if it had been picked.
        toolbar.menu.performIdentifierAction(R.id.menu_dfp_ad_unit, 0)
        // The copied id is that of the ad unit serving the story's section.
        assertEquals("/6499/example/native", (detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun anExperimentGroupChosenInTheExperimentsPageDecidesTheFirstLaunch() {
        installInternalApp()
        // The experiments page is its own screen behind a settings row.
        val experiments = openFromSettings("pref_key_experiments")

        experiments.tap("pref_key_first_launch_experiment_override")
        dialog().click("Category picker")
        // The chosen group shows at once as the row's summary, before the restart.
        assertEquals("Category picker", experiments.preference("pref_key_first_launch_experiment_override").summary)
        dialog().click("Restart now")
        restartProcess()

        // After the restart the first launch goes to the category picker of the chosen group.
        assertEquals(FirstLaunchCategoryPickerActivity::class.java, AppDriver.start(AppDriver.launcherIntent()).javaClass)
    }

    /** Presses volume down twice in quick succession, which opens the bug report on internal installs. */
    private fun Activity.doubleVolumeDown() {
        // Two key-down events sent back to back, with no time between them.
        repeat(2) { onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) }
        // Idle lets the report dialog fragment be shown before it is looked up.
        AppDriver.idle()
    }

    /** Picks the spinner's entry as its drop-down does. */
    private fun Spinner.choose(position: Int) {
        // The current listener is saved first, then set to null while setSelection runs, so the
        // selection does not fire it; the assignment then puts it back.
        onItemSelectedListener = onItemSelectedListener.also { onItemSelectedListener = null; setSelection(position) }
        // The saved listener is then called exactly once, with the view, position and id the
        // drop-down would pass.
        onItemSelectedListener.onItemSelected(this, adapter.getView(position, null, this), position, adapter.getItemId(position))
    }

    /**
     * Finds a dialog fragment by tag, or returns null while none is shown; the receiver has to be
     * a FlipboardActivity.
     */
    private fun Activity.dialogFragment(tag: String): AlertDialogFragment? =
            (this as FlipboardActivity).supportFragmentManager.findFragmentByTag(tag) as AlertDialogFragment?

    /** The report shows its screenshot, a JPEG: Robolectric's native graphics draw and decode it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBugReportIsFiledWithTheScreenshot() {
        installInternalApp()
        signIn("rita", "reader123")
        // Points the tracker at the test server's issue API.
        FlipboardManager.instance.sharedPreferences.edit().putString("issue_tracker_baseurl", StandIn.server.baseUrl + "rest/api/2/").commit()
        // The tracker's client reads the setting once, when first built: built anew, as in a new process.
        flipboard.service.JiraClient::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val settings = openSettings(0)

        settings.doubleVolumeDown()

        // The double press opens the report as a dialog fragment with this tag.
        val report = settings.dialogFragment("report_issue_dialog")!!
        val form = report.customView as ReportIssueView
        // The reporter field is filled with the signed-in account's email.
        assertEquals("rita@example.com", form.findViewById<TextView>(R.id.debug_reporter).text.toString())
        form.findViewById<Spinner>(R.id.debug_area).choose(ReportIssueView.Area.AND.ordinal)
        form.findViewById<EditText>(R.id.debug_summary).setText("The settings title is cut off")
        // Lets pending main-thread work run before Send is pressed.
        AppDriver.idle()
        report.dialog!!.click("Send")

        // Filing is asynchronous, and success shows a second dialog fragment.
        assertTrue(AppDriver.waitUntil { settings.dialogFragment("issue_success_fragment") != null })
        val success = settings.dialogFragment("issue_success_fragment")!!.dialog!!
        assertTrue(AppDriver.texts(success.window!!.decorView).containsAll(listOf("Created issue with id FL-1 as user rita", "Copy Link", "Email", "Done")))
        // The filed issue is looked up on the server by the id the success dialog shows.
        val filed = StandIn.server.issueTracker.issues["FL-1"]!!
        assertEquals("The settings title is cut off", filed.getAsJsonObject("fields").get("summary").asString)
        // The screenshot is sent along as an attachment named screenshot.jpg.
        assertTrue(filed.getAsJsonObject("attachments").has("screenshot.jpg"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBugReportWithoutAnEmailIsNotSent() {
        installInternalApp()
        val settings = openSettings(0)
        settings.doubleVolumeDown()
        val report = settings.dialogFragment("report_issue_dialog")!!
        (report.customView as ReportIssueView).findViewById<TextView>(R.id.debug_reporter).text = ""
        AppDriver.idle()

        report.dialog!!.click("Send")

        // The form stays shown after Send, and no issue request reaches the server.
        assertTrue(report.isAdded)
        assertTrue(StandIn.server.requests.none { it.startsWith("POST /rest/api/2/issue") })
    }

    /** The texts of the conversation's rows, first to newest, each scrolled into view as the user does. */
    private fun Activity.conversationTexts(): List<String> {
        // The help screen's content view has a RecyclerView as its first child.
        val list = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as android.support.v7.widget.RecyclerView
        return (0 until list.adapter!!.itemCount).flatMap { position ->
            list.scrollToPosition(position)
            AppDriver.idle()
            // Rows are read in adapter order, and their texts are flattened into one list from
            // first to newest.
            AppDriver.texts(list.findViewHolderForAdapterPosition(position)!!.itemView)
        }
    }

    @Test
    fun helpShowsTheUsersSupportConversation() {
        signIn("rita", "reader123")
        val help = openFromSettings("pref_help")

        // The conversation loads asynchronously; it has to show an attachment, the review request
        // and its button.
        assertTrue(AppDriver.waitUntil { help.conversationTexts().containsAll(listOf("reading-list.pdf", "Would you take a moment to review the app?", "Review")) })
        assertTrue(help.conversationTexts().any { it.startsWith("Hi Rita! Your reading list is back.") })
    }

    @Test
    fun acceptingTheReviewRequestOpensTheStoreAndIsKept() {
        signIn("rita", "reader123")
        val help = openFromSettings("pref_help")
        // The wait's result is not asserted, because the click below would fail anyway without the
        // button.
        AppDriver.waitUntil { "Review" in help.conversationTexts() }

        AppDriver.viewWithText(help.window.decorView, "Review").performClick()

        // Accepting opens the store's page for the app's package.
        assertEquals("market://details?id=flipboard.app", shadowOf(help).nextStartedActivity.dataString)
        assertTrue(AppDriver.waitUntil { "Thanks for reviewing the app!" in help.conversationTexts() })
        // Help opened again shows what the support backend kept: the request answered.
        val again = openFromSettings("pref_help")
        assertTrue(AppDriver.waitUntil { "Thanks for reviewing the app!" in again.conversationTexts() })
        // The review button is gone once the request has been answered.
        assertFalse("Review" in again.conversationTexts())
    }

    @Test
    fun aForcedTemplateLaysOutEverySectionPage() {
        val tools = openSettings(4)
        tools.tap("pref_key_force_section_template")
        // The dialog lists template names, and the chosen name becomes the summary.
        dialog().click("two_stacked")
        assertEquals("two_stacked", tools.preference("pref_key_force_section_template").summary)
        // The forced template is a static field, reset to null in finally so later tests lay out
        // pages normally.
        try {
            // The feed is fetched first, so its pages are laid out from the whole feed at once, not as its stories come.
            val world = flipboard.service.Section("topic/world", null, null, null, null, false).also { FlipboardManager.instance.user.addSection(it) }
            // The wait that follows needs both the fetch to have ended and items to be present.
            FeedUpdater.updateFeed(world, true)
            assertTrue(AppDriver.waitUntil { !world.isInProgress && world.items.isNotEmpty() })
            SectionNavigator.forSectionId("topic/world").openSection(tools, "test")
            val flip = AppDriver.start(shadowOf(tools).nextStartedActivity).findViewById<FlipView>(R.id.section_flip_view)
            // Story titles on the current page are the texts that start with "World report " and
            // contain a colon; with no page, the list is empty.
            fun stories() = flip.currentView?.let { page -> AppDriver.texts(page).filter { it.startsWith("World report ") && ":" in it } }.orEmpty()

            // The reader flips on once the feed has loaded.
            assertTrue(AppDriver.waitUntil { stories().isNotEmpty() && FlipboardManager.instance.user.getSectionById("topic/world")?.isInProgress == false })
            // The first page leaves room for the topic's header; the pages after it hold two stories each.
            assertTrue(stories().size <= 2)
            repeat(2) {
                // A DPAD_DOWN key-up flips to the next page, and each of the next two pages must
                // show exactly two stories.
                flip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
                AppDriver.idle()
                assertEquals(2, stories().size)
            }
        } finally {
            // Runs even when an assertion above fails.
            SettingsFragment.forcedSectionTemplate = null
        }
    }

    @Test
    fun alwaysAllowRotationLetsTheScreensTurn() {
        installInternalApp()
        val labs = openFromSettings("pref_key_labs")
        // Before the change the labs screen is locked to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, labs.requestedOrientation)

        labs.tap("always_allow_rotation")

        // The setting applies to screens opened afterwards, such as a fresh main page.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, openSettings(0).requestedOrientation)
    }

    @Test
    fun aLoggerTickedInTheLogsPageLogs() {
        installInternalApp()
        val logs = openFromSettings("pref_key_configure_logs")
        // Picks the first logger that is off, so the tap can only turn it on.
        val name = FlipLogger.getLoggerNames().first { !FlipLogger.getLogger(it).isEnabled }

        logs.tap(name)

        assertTrue(FlipLogger.getLogger(name).isEnabled)
        // Page 6 lists the loggers, and its box for this one is ticked.
        assertTrue((openSettings(6).preference(name) as android.preference.CheckBoxPreference).isChecked)
        // Logger state is static, so it is turned off again here.
        FlipLogger.getLogger(name).setEnabled(false)
    }

    @Test
    fun theChangelogShowsTheBundledNotes() {
        installInternalApp()
        val settings = openSettings(0)

        // The changelog opens as a dialog over the page.
        settings.tap("pref_key_changelog")

        val changelog = dialog()
        assertTrue("Changelog" in AppDriver.texts(changelog.window!!.decorView))
        // Depth-first search of the view tree; returns the first WebView found, or null if there
        // is none.
        fun webIn(v: View): android.webkit.WebView? = v as? android.webkit.WebView
                ?: (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webIn(group.getChildAt(it)) } }
        val web = webIn(changelog.window!!.decorView)!!
        // The notes are loaded from the app's bundled assets.
        assertEquals("file:///android_asset/changelog.html", shadowOf(web).lastLoadedUrl)
    }
}
