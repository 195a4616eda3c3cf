package flipboard.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.gui.item.WebDetailView
import flipboard.testing.StandIn
import flipboard.activities.DetailActivity
import flipboard.app.R
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.util.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home-screen widget shows the user's cover stories, pages through them and opens one. */
@RunWith(RobolectricTestRunner::class)
class FlipboardWidgetTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))

    private fun signIn() {
        var done = false
        LoginManager.signInWithPassword("rita", "reader123", null, true, object : LoginManager.LoginResultListener {
            override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean, credential: LoginManager.UserCredential?) {
                done = true
            }

            override fun onLoginFailure(errorMessage: String?) {
                throw AssertionError(errorMessage)
            }
        })
        assertTrue(AppDriver.waitUntil { done && FlipboardManager.instance.isReady })
    }

    private fun title(id: Int): String? = widgets.getViewFor(id)?.findViewById<TextView>(R.id.widget_title)?.text?.toString()

    @Test
    fun widgetShowsCoverStoriesPagesAndOpensTheStory() {
        signIn()
        val id = widgets.createWidget(FlipboardWidgetMedium::class.java, R.layout.appwidget_medium)

        // Rita follows technology, science and sports: her cover stories start with their first stories.
        // The first story stands once the fetch has ended (its refresh broadcast); an update that
        // came before it may show the story early, and the refresh goes back to the first story.
        assertTrue(AppDriver.waitUntil {
            val refreshed = shadowOf(app).broadcastIntents.any { it.action == "action_widget_refresh" }
            AppDriver.idle()
            refreshed && title(id) == "Battery makers race to double phone life"
        })
        val view = widgets.getViewFor(id)
        assertTrue(view.findViewById<TextView>(R.id.widget_subtitle).text.startsWith("news.example"))
        // The story's picture, fetched from its image URL, replaces the spinner.
        // (The image loader hands on its results in batches a moment apart: time passes as on a device.)
        assertTrue(AppDriver.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            widgets.getViewFor(id).findViewById<View>(R.id.widget_progress_bar).visibility == View.GONE
        })
        assertTrue(widgets.getViewFor(id).findViewById<ImageView>(R.id.widget_background_image).drawable is BitmapDrawable)
        assertTrue(StandIn.server.requests.any { it == "GET /img/technology-1.png" })
        // The earlier updates' image loads end first: each ends by drawing the widget at the size it had.
        AppDriver.quiet()

        // Stretched to the large size, the widget lists the authors of the cover stories.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 480)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 520)
        })
        assertTrue(AppDriver.waitUntil { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_plus_list)?.text?.startsWith("Staff writer") == true })

        // The chevron's tap sends the broadcast the widget set up for it to the widget's provider.
        val next = PendingIntent.getBroadcast(app, id, Intent(app, FlipboardWidgetMedium::class.java).setAction("action_next_item"), PendingIntent.FLAG_NO_CREATE)
        FlipboardWidgetMedium().onReceive(app, shadowOf(next).savedIntent)
        assertTrue(AppDriver.waitUntil { title(id) == "Comet dust holds surprising sugars" })
        // The first page turn asks how often the widget is to update.
        assertEquals("pref_widget_updates", shadowOf(app).nextStartedActivity.getStringExtra("extra_settings_target_key"))

        // A tap on the story opens it in the detail screen.
        val opened = shadowOf(PendingIntent.getActivity(app, id, Intent(app, DetailActivity::class.java), PendingIntent.FLAG_NO_CREATE)).savedIntent
        assertEquals("science-1", opened.getStringExtra("extra_current_item"))
        assertEquals("auth/flipboard/coverstories", opened.getStringExtra("sid"))
        assertTrue(opened.getBooleanExtra("extra_opened_from_widget", false))
        val detail = AppDriver.start(opened) as DetailActivity
        assertTrue(AppDriver.waitUntil { (detail.flipView?.currentView as WebDetailView?)?.webView?.let { shadowOf(it).lastLoadedUrl } == "https://news.example/science/1" })
    }
}
