package flipboard.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.TextView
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

/** Job I1: the home-screen widget shows the user's cover stories, pages through them and opens one. */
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

        // The chevron's tap sends the broadcast the widget set up for it to the widget's provider.
        val next = PendingIntent.getBroadcast(app, id, Intent(app, FlipboardWidgetMedium::class.java).setAction("action_next_item"), PendingIntent.FLAG_NO_CREATE)
        FlipboardWidgetMedium().onReceive(app, shadowOf(next).savedIntent)
        assertTrue(AppDriver.waitUntil { title(id) == "Comet dust holds surprising sugars" })

        // A tap on the story opens it in the detail screen.
        val opened = shadowOf(PendingIntent.getActivity(app, 0, Intent(app, DetailActivity::class.java), PendingIntent.FLAG_NO_CREATE)).savedIntent
        assertEquals("science-1", opened.getStringExtra("extra_current_item"))
        assertEquals("auth/flipboard/coverstories", opened.getStringExtra("sid"))
        assertTrue(opened.getBooleanExtra("extra_opened_from_widget", false))
    }
}
