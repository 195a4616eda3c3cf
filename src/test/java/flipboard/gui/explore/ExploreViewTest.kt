/*
 * Checks the Explore screen under Robolectric: one tab per folder title, tiles that open their
 * sections, and a content-guide link that opens the same guide on a screen of its own. Both tests
 * sign in and start the launcher activity first. They then wait on the texts shown until the data
 * has loaded. AppDriver.follow takes the activity the current screen started next.
 */
package flipboard.gui.explore

import android.support.v4.view.ViewPager
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.SectionActivity
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.util.IntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Explore, the content guide: a tab per folder of contentGuide.json, whose tiles open their sections. */
@RunWith(RobolectricTestRunner::class)
class ExploreViewTest {

    /**
     * The folder titles expected as tab labels in both tests.
     */
    private val folders = listOf("TECHNOLOGY & SCIENCE", "LIVING", "CULTURE")

    @Test
    fun theExploreTabShowsATabPerFolderAndATileOpensItsSection() {
        HomeViews.signIn("rita", "reader123")
        val home = AppDriver.start(AppDriver.launcherIntent())

        // The Explore button is found by its content description, not by its text.
        HomeViews.described(home.window.decorView, "Explore").performClick()
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(folders) })
        // The first folder: two tiles in a row, then its sections under their header.
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("Technology", "Science", "SECTIONS", "Space")) })

        HomeViews.tap("LIVING")
        // Each pager is settled so the page for the tapped tab has finished scrolling before its
        // tiles are looked for.
        HomeViews.shown(home.window.decorView).filterIsInstance<ViewPager>().forEach { HomeViews.settle(it) }
        assertTrue(AppDriver.waitUntil { "Travel" in HomeViews.allTexts() })
        HomeViews.tap("Travel")

        // The tile starts a section screen from the home activity; follow launches that activity.
        val section = AppDriver.follow(home)
        assertEquals(SectionActivity::class.java, section.javaClass)
        // The travel section (stubs/data/sections.json) shows its stories.
        assertTrue(AppDriver.waitUntil { "Night trains come back to the coast" in AppDriver.texts(section) })
    }

    @Test
    fun theContentGuideLinkOpensTheGuideOnAScreenOfItsOwn() {
        HomeViews.signIn("rita", "reader123")
        val home = AppDriver.start(AppDriver.launcherIntent())

        // The link starts its own activity rather than switching the home screen's tab, which the
        // class check below confirms.
        IntentFactory.openContentGuide(home, "test")

        val guide = AppDriver.follow(home)
        assertEquals(GenericFragmentActivity::class.java, guide.javaClass)
        assertTrue(AppDriver.waitUntil { AppDriver.texts(guide).containsAll(folders + listOf("Technology", "Science")) })
    }
}
