package flipboard.service

import android.content.Intent
import flipboard.activities.SectionActivity
import flipboard.activities.TopicPickerActivity
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The install referrer is parsed, and its flipit link opens on first launch. */
@RunWith(RobolectricTestRunner::class)
class ReferredHandlerTest {
    private val prefs get() = FlipboardManager.instance.sharedPreferences

    private fun installReferrer(referrer: String) {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer))
        AppDriver.idle()
    }

    @Test
    fun flipitLinkOfTheReferrerOpensItsSectionOnFirstLaunch() {
        installReferrer("utm_source=news&utm_medium=email&utm_campaign=spring&flipit=https%3A%2F%2Fflip.it%2Ftech")
        // The lengthened redirect is stored under this key and waits there for the first launch.
        assertTrue(AppDriver.waitUntil { prefs.getString("key_playstore_flipit_redirect", null) != null })
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/social/lengthenURL?url=https%3A%2F%2Fflip.it%2Ftech") })

        val landed = AppDriver.start(AppDriver.launcherIntent())
        assertEquals(SectionActivity::class.java, landed.javaClass)
        assertEquals("topic/technology", landed.intent.getStringExtra("extra_section_id"))
        // The first launch uses the stored redirect and then removes it.
        assertNull(prefs.getString("key_playstore_flipit_redirect", null))
    }

    @Test
    fun unknownLinkLeavesTheFirstLaunchAsItIs() {
        installReferrer("utm_source=news&flipit=https%3A%2F%2Fflip.it%2Fnothing-here")
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { it.contains("lengthenURL") } })
        // The extra half second lets a late answer be handled before the launch; an unknown link
        // then changes nothing, and the topic picker opens.
        AppDriver.waitUntil(500) { false }

        assertEquals(TopicPickerActivity::class.java, AppDriver.start(AppDriver.launcherIntent()).javaClass)
    }

    @Test
    fun legacyAndCompanionInstallsAreRemembered() {
        // A version in utm_source together with this medium is stored as the installed version and
        // marks a legacy install.
        installReferrer("utm_source=4.2.1&utm_medium=seneca")
        assertEquals("4.2.1", prefs.getString("installed_version", null))
        assertTrue(prefs.getBoolean("legacy_install", false))

        // A briefing source marks the install as coming from briefing and keeps the campaign name.
        installReferrer("utm_source=briefing&utm_campaign=launch")
        assertTrue(prefs.getBoolean("from_briefing", false))
        assertEquals("launch", prefs.getString("campaign", null))
    }
}
