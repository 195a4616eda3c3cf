package flipboard.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.GridView
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import flipboard.activities.DetailActivity
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job D4: an item shared out of the app reaches the picked app with its title and a short link. */
@RunWith(RobolectricTestRunner::class)
class SocialActionsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun sharedItemReachesThePickedAppWithAShortLink() {
        // The device has a mail app that takes shared text.
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        FlipboardManager.instance.user.getOrCreateSection("topic/technology", "topic", null, "flipboard", null, false)
        val detail = AppDriver.start(IntentFactory.createItemIntent(app, "technology-2", "topic/technology", true, "feed")) as DetailActivity
        assertTrue(AppDriver.waitUntil { detail.currentItem?.id == "technology-2" && detail.flipView?.currentView != null })

        val toolbar = detail.flipView!!.currentView!!.findViewById<FLToolbar>(R.id.toolbar)
        assertTrue(toolbar.menu.performIdentifierAction(FLToolbar.shareSystemMenuItemId, 0))
        AppDriver.idle()
        val grid = AppDriver.views(detail.window.decorView).filterIsInstance<IntentPickerSheetView>().single()
                .let { AppDriver.views(it).filterIsInstance<GridView>().single() }
        val position = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as IntentPickerSheetView.ActivityInfo).componentName == mail }
        grid.performItemClick(null, position, position.toLong())

        var shared: Intent? = null
        assertTrue(AppDriver.waitUntil { shared = shadowOf(detail).nextStartedActivity; shared != null })
        assertEquals(mail, shared!!.component)
        val title = detail.currentItem.title
        assertEquals("$title\nhttps://flip.example/s1", shared!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
