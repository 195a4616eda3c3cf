/*
 * Seeds Rita's server state with two muted authors and a muted domain, then signs her in and opens
 * MuteActivity. It unchecks Lee's row and pauses the screen, then waits until the server's muted
 * authors list only Ana's id.
 */
package flipboard.activities

import android.content.Intent
import android.widget.CheckBox
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The muted list of Settings; an author unchecked there is unmuted when the screen is left. */
@RunWith(RobolectricTestRunner::class)
class MuteActivityTest {

    /**
     * Missing mutedAuthors gives an empty list, so the final wait compares against an empty list
     * rather than failing on null.
     */
    private fun mutedAuthorIds(): List<String> =
            StandIn.server.stateOf("1001").data.getAsJsonArray("mutedAuthors")?.map { it.asJsonObject.get("authorID").asString }.orEmpty()

    @Test
    fun anAuthorUncheckedInTheMutedListIsUnmuted() {
        // Rita muted Lee and Ana, and the domain blog.example, on another device.
        StandIn.server.stateOf("1001").data.apply {
            // The mutes go into the server state before sign-in, so the sign-in picks them up.
            add("mutedAuthors", JsonArray().apply {
                for ((id, name) in listOf("2001" to "Lee Park", "2002" to "Ana Silva")) add(JsonObject().apply {
                    addProperty("authorID", id)
                    addProperty("authorDisplayName", name)
                    addProperty("serviceName", "flipboard")
                })
            })
            // The domain is seeded only so the screen's list also shows a source row; it is
            // checked below but never unchecked.
            add("mutedSourceDomains", JsonArray().apply { add("blog.example") })
        }
        Social.signIn("rita", "reader123")

        // The intent Settings' "Muted sources" row starts.
        val controller = AppDriver.controllerFor(Intent(RuntimeEnvironment.getApplication(), MuteActivity::class.java))
        val screen = AppDriver.show(controller)
        assertTrue(AppDriver.waitUntil { AppDriver.texts(screen).containsAll(listOf("Lee Park", "Ana Silva", "blog.example")) })

        // Climbs from Lee's name to the first ancestor that holds a CheckBox, the row of that
        // author.
        val row = generateSequence(AppDriver.viewWithText(screen.window.decorView, "Lee Park")) { it.parent as? android.view.View }
                .first { AppDriver.views(it).any { v -> v is CheckBox } }
        AppDriver.views(row).filterIsInstance<CheckBox>().single().performClick()
        // Pausing the screen sends the unmute; unchecking alone does not change the server.
        controller.pause()

        // Lee's id 2001 is gone and Ana's 2002 remains.
        assertTrue(AppDriver.waitUntil { mutedAuthorIds() == listOf("2002") })
    }
}
