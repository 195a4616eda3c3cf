/*
 * Drives the first-launch flow under Robolectric, starting each test from the launcher intent. The
 * @Before step sets the first-launch experiment override to "2" so the launcher opens the category
 * picker. openCategories checks the cover text, taps the logo to reach the grid, then lets
 * AccountDriver settle. tiles and tap find grid children by the FirstRunSection held in each
 * tile's tag, not by their text. The tests check the Done button's state, where the app lands, the
 * user's saved sections and the first-launch flag, both online and offline. One test switches to
 * the cover experiment instead.
 */
package flipboard.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import flipboard.home.TabletTocActivity
import flipboard.model.FirstRunSection
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The first-launch cover and category picker of the first-launch experiments. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchCategoryPickerActivityTest {

    /** This install is in the category group of the first-launch experiment. */
    @Before
    fun joinCategoryExperiment() {
        // commit() writes synchronously, so the override is stored before any test starts the
        // launcher intent.
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_key_first_launch_experiment_override", "2").commit()
    }

    /**
     * Returns the grid's children in index order; an empty grid gives an empty list.
     */
    private fun tiles(picker: FirstLaunchCategoryPickerActivity): List<View> {
        val grid = picker.findViewById<ViewGroup>(R.id.first_run_categories_grid)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
    }

    private fun tap(picker: FirstLaunchCategoryPickerActivity, title: String) {
        // first throws if no tile's tag has this title, and the cast fails for a child whose tag
        // is not a FirstRunSection; idle() lets the click's queued work run before the next step.
        tiles(picker).first { (it.tag as FirstRunSection).title == title }.performClick()
        AppDriver.idle()
    }

    private fun openCategories(): FirstLaunchCategoryPickerActivity {
        val picker = AppDriver.start(AppDriver.launcherIntent()) as FirstLaunchCategoryPickerActivity
        // Checks that the launcher showed the cover before the logo tap moves on to the grid.
        assertTrue(AppDriver.texts(picker).contains("Stories worth your time"))
        picker.findViewById<View>(R.id.first_launch_flipboard_logo).performClick()
        AccountDriver.settle()
        return picker
    }

    @Test
    fun pickedCategoriesBecomeTheFirstSections() {
        val picker = openCategories()
        val done = picker.findViewById<View>(R.id.first_run_done_button)
        // With nothing picked, Done starts disabled; the later assertion shows the picks enable
        // it.
        assertFalse(done.isEnabled)
        tap(picker, "Technology")
        tap(picker, "Food")
        tap(picker, "Music")
        // Music is tapped a second time; the expected sections below hold no Music entry.
        tap(picker, "Music")
        assertTrue(done.isEnabled)
        done.performClick()

        // waitUntil returns a Boolean instead of throwing, so the next assertion can add any
        // dialog's texts to its message if the picker never finishes.
        val finished = AppDriver.waitUntil { picker.isFinishing }
        assertTrue("dialog ${AccountDriver.dialogTexts()}", finished)
        val landed = AppDriver.follow(picker)
        assertEquals(TabletTocActivity::class.java, landed.javaClass)
        // List equality depends on order, so this also checks the order of the user's sections.
        assertEquals(listOf("topic/technology", "topic/food", "topic/business"), FlipboardManager.instance.user.sections.map { it.remoteId })
        assertFalse(FlipboardManager.instance.isFirstLaunch())
    }

    @Test
    fun offlineDoneShowsTheFailure() {
        val picker = openCategories()
        tap(picker, "Science")
        // The connection drops after a pick but before Done, so the failure comes from building
        // the home.
        AccountDriver.goOffline()
        picker.findViewById<View>(R.id.first_run_done_button).performClick()

        assertTrue(AccountDriver.dialogShows("Your home could not be built", "You are offline. Connect to the internet and try again."))
        // Nothing is saved and the first-launch flag stays set, so a later start runs the flow
        // again.
        assertTrue(FlipboardManager.instance.user.sections.isEmpty())
        assertTrue(FlipboardManager.instance.isFirstLaunch())
    }

    @Test
    fun referralLengthenedInTimeOpensItsSectionInstead() {
        val picker = AppDriver.start(AppDriver.launcherIntent()) as FirstLaunchCategoryPickerActivity
        // Broadcasts the install-referrer action with a referrer string whose flipit parameter is
        // URL-encoded; the picker is never tapped.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend&flipit=https%3A%2F%2Fflip.it%2Fabc"))

        assertTrue(AppDriver.waitUntil { picker.isFinishing })
        val landed = AppDriver.follow(picker)
        assertEquals(SectionActivity::class.java, landed.javaClass)
        // The opened section is identified by the extra_section_id string extra.
        assertEquals("topic/science", landed.intent.getStringExtra("extra_section_id"))
    }

    @Test
    fun coverExperimentShowsTheCoverBeforeTheTopics() {
        // The same edit removes the category override and sets the cover override, and commit()
        // stores both before the launcher starts.
        FlipboardManager.instance.sharedPreferences.edit().remove("pref_key_first_launch_experiment_override")
                .putString("pref_key_first_launch_cover_experiment_override", "2").commit()
        val cover = AppDriver.start(AppDriver.launcherIntent())
        assertEquals(FirstLaunchCoverActivity::class.java, cover.javaClass)
        assertTrue(AppDriver.texts(cover).containsAll(listOf("Stories worth your time", "Get started")))

        cover.findViewById<View>(R.id.first_launch_cover_continue).performClick()
        // follow returns the activity the cover started after the continue tap.
        assertEquals(TopicPickerActivity::class.java, AppDriver.follow(cover).javaClass)
    }
}
