/*
 * Registers UserContentProvider under its authority before each test, and reads each row it
 * returns as a map from column name to string. Signed out, there are no rows. After sign-in, the
 * refresh-token broadcast makes the app fetch an API token, and the single row then carries the
 * account's names, ids and tokens. A last test checks that the login screen, opened from the
 * companion app, starts the account login for a result and finishes with that result.
 */
package flipboard.remoteservice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import flipboard.activities.AccountLoginActivity
import flipboard.activities.LoginActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the companion app reads of the account, and asks of it. */
@RunWith(RobolectricTestRunner::class)
class UserContentProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val authority = "flipboard.remoteservice.user"

    @Before
    fun installProvider() {
        // Installed before each test, because the resolver otherwise has no provider for this
        // authority.
        Robolectric.setupContentProvider(UserContentProvider::class.java, authority)
    }

    /**
     * Reads every row into a map keyed by column name and closes the cursor through use;
     * generateSequence stops at the first null, which comes after the last row.
     */
    private fun rows(): List<Map<String, String?>> = app.contentResolver.query(Uri.parse("content://$authority/"), null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } else null }.toList()
    }

    @Test
    fun signedOutUserHasNoRow() {
        assertEquals(0, rows().size)
    }

    @Test
    fun refreshBroadcastFetchesTokensThatTheRowCarries() {
        AccountDriver.signIn("rita", "reader123")
        app.sendBroadcast(Intent("flipboard.app.broadcast.REFRESH_TOKEN"))
        // The broadcast's work runs asynchronously, and an access token on the account shows that
        // it finished.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.getAccount("flipboard").meta.accessToken != null })
        // The token is requested for user id 1001.
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/users/getApiToken/1001?") })

        val row = rows().single()
        assertEquals("rita", row["username"])
        assertEquals("Rita Reader", row["displayName"])
        assertEquals("1001", row["uid"])
        assertEquals("access-1001-1", row["accessToken"])
        assertEquals("refresh-1001-1", row["refreshToken"])
        // The install's id is the one the server's apiClients.json gives a phone.
        assertEquals("7c1e5a40-2f9b-4d3e-8a61-0b5d9e3f2a17", row["udid"])
    }

    @Test
    fun companionLoginOpensTheLoginScreenAndReturnsItsResult() {
        val intent = Intent(app, LoginActivity::class.java).putExtra("extra_initialized_from_briefing", true)
        val login = AppDriver.show(AppDriver.controllerFor(intent)) as LoginActivity
        // LoginActivity at once starts AccountLoginActivity for a result and passes the briefing
        // flag on.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(AccountLoginActivity::class.java.name, request.intent.component!!.className)
        assertTrue(request.intent.getBooleanExtra("extra_initialized_from_briefing", false))

        // Returning RESULT_OK to the login screen makes it set the same result and finish.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(login.isFinishing)
    }
}
