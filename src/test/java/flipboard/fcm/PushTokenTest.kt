/*
 * Checks that the device's push token is registered with the server for the signed-in user, is
 * dropped at sign-out, and is not sent while anonymous. deviceGetsToken writes the token straight
 * into Firebase's preference store. It must run before sign-in or onNewToken, so that the token is
 * there to be read. The server side is observed through StandIn.server: its per-user token set for
 * "1001" and its log of request lines.
 */
package flipboard.fcm

import android.content.Context
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.api.pushTokens

/** The device's push token is registered with the server for the signed-in user, and unregistered at sign-out. */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    /** Play services gave the device this push token: Firebase keeps it in its token store. */
    private fun deviceGetsToken(token: String) {
        val app = RuntimeEnvironment.getApplication()
        // The app's versionCode, as text, is stored with the token.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        // The preference key joins the app's gcm_defaultSenderId string with fixed markers; commit
        // writes synchronously, so the entry exists before the next line runs.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(flipboard.app.R.string.gcm_defaultSenderId) + "|*",
                        JSONObject().put("token", token).put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString())
                .commit()
    }

    @Test
    fun signInRegistersTheTokenAndSignOutUnregistersIt() {
        deviceGetsToken("device-token-1")
        AccountDriver.signIn("rita", "reader123")
        // Exactly this one token is on record for user 1001 after sign-in.
        assertTrue(AppDriver.waitUntil { StandIn.server.pushTokens("1001") == setOf("device-token-1") })
        assertTrue(AppDriver.waitUntil { FcmRegistrar.fcmRegisteredWithFlap })

        AccountDriver.tapSetting("pref_sign_out")
        // Sign-out takes two steps: the settings entry, then the confirming button.
        AccountDriver.press("Sign out")
        assertTrue(AppDriver.waitUntil { StandIn.server.pushTokens("1001").isEmpty() })
        // Unregistration is made with its own POST, not simply dropped on the server side.
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/users/unregisterNotificationToken") })
    }

    @Test
    fun aNewTokenIsRegisteredForTheSignedInUserOnly() {
        // Anonymous: nothing is sent.
        deviceGetsToken("device-token-1")
        Robolectric.setupService(FlipboardFcmMessagingService::class.java).onNewToken("device-token-1")
        // A fixed pause, since a request that never happens can't be awaited.
        AppDriver.waitUntil(1000) { false }
        // Because "contains" also matches "unregisterNotificationToken", no token call of either
        // kind went out while anonymous.
        assertTrue(StandIn.server.requests.none { it.contains("registerNotificationToken") })

        AccountDriver.signIn("rita", "reader123")
        assertTrue(AppDriver.waitUntil { StandIn.server.pushTokens("1001") == setOf("device-token-1") })
        // (the registration has ended: one still under way holds off another)
        assertTrue(AppDriver.waitUntil { FcmRegistrar.fcmRegisteredWithFlap && FlipboardManager.instance.taskTracker.running().isEmpty() })

        // Firebase renews the token: the new one is registered too.
        deviceGetsToken("device-token-2")
        Robolectric.setupService(FlipboardFcmMessagingService::class.java).onNewToken("device-token-2")
        // Membership, not equality: the check only needs the new token to be present and says
        // nothing about the old one.
        assertTrue(AppDriver.waitUntil { "device-token-2" in StandIn.server.pushTokens("1001") })
        // Two registrations in all: one at sign-in and one for the renewed token; the anonymous
        // onNewToken added none.
        assertEquals(2, StandIn.server.requests.count { it.startsWith("POST /v1/users/registerNotificationToken") })
    }
}
