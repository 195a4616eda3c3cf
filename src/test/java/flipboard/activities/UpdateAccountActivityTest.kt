/*
 * Signs the test user in, opens the edit-profile screen from Settings and checks each edit against
 * the user's record on StandIn.server: text fields and username availability, an avatar picked
 * from a gallery app, the privacy switch when the server fails, and a password change.
 * openEditProfile signs in and follows the tap on the setting. rita() looks the record up again on
 * every call, so it shows the server's latest state and throws once the record is removed.
 */
package flipboard.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.UsernameEditText
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Editing the own profile and changing the password, from Settings. */
@RunWith(RobolectricTestRunner::class)
class UpdateAccountActivityTest {
    /**
     * The application of the running test; the gallery is registered on its package manager and
     * the picked photo is written to its cache folder.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun openEditProfile(): UpdateAccountActivity {
        AccountDriver.signIn("rita", "reader123")
        // The cast fails if the setting opened any other screen.
        return AppDriver.follow(AccountDriver.tapSetting("pref_edit_profile")) as UpdateAccountActivity
    }

    /**
     * first throws NoSuchElementException when no user has userid "1001".
     */
    private fun rita() = StandIn.server.users.first { it.get("userid").asString == "1001" }

    /**
     * Every field read or set in these tests is an EditText.
     */
    private fun field(screen: UpdateAccountActivity, id: Int) = screen.findViewById<EditText>(id)

    @Test
    fun editedProfileIsSavedOnTheServer() {
        val screen = openEditProfile()
        assertEquals("Rita Reader", field(screen, R.id.update_account_name_edittext).text.toString())
        assertEquals("rita", field(screen, R.id.update_account_edit_username).text.toString())

        // A 151-character bio disables the update button; the shorter bio set next allows it
        // again.
        field(screen, R.id.update_account_edit_bio).setText("x".repeat(151))
        assertFalse(screen.findViewById<View>(R.id.update_button).isEnabled)
        field(screen, R.id.update_account_edit_bio).setText("Reads everything twice")
        field(screen, R.id.update_account_name_edittext).setText("Rita R. Reader")
        field(screen, R.id.update_account_edit_username).setText("ritareads")
        // The username check answers later, so the test waits for the "Available" helper text
        // before expecting the button to be enabled.
        AccountDriver.settle()
        assertTrue(AppDriver.waitUntil { screen.findViewById<UsernameEditText>(R.id.update_account_edit_username).helperText == "Available" })
        assertTrue(screen.findViewById<View>(R.id.update_button).isEnabled)
        screen.findViewById<View>(R.id.update_button).performClick()

        assertTrue(AppDriver.waitUntil { screen.isFinishing })
        assertEquals("Reads everything twice", rita().get("description").asString)
        assertEquals("Rita R. Reader", rita().get("realName").asString)
        assertEquals("ritareads", rita().get("username").asString)
        // The local flipboard account's name changes along with the server record.
        assertEquals("Rita R. Reader", FlipboardManager.instance.user.getAccount("flipboard").name)
    }

    @Test
    fun photoPickedFromTheGalleryBecomesTheAvatar() {
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery,
                IntentFilter(Intent.ACTION_GET_CONTENT, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Writes a 40 by 30 pixel PNG for the gallery to return.
        val photo = File(app.cacheDir, "picked.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val screen = openEditProfile()
        screen.findViewById<View>(R.id.update_account_avatar).performClick()
        // The avatar tap offers its sources; this option starts the gallery pick checked below.
        AccountDriver.press("Choose existing photo")
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The gallery answers with a file URI to the PNG.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // The picture loads on the image loader's threads, whose batches wait on the clock.
        assertTrue(AppDriver.waitUntil { AccountDriver.settle(100); screen.supportFragmentManager.findFragmentByTag("dialog_avatar_chooser_source") == null })
        // The picked image is uploaded before the profile is saved.
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/users/uploadImage") })
        screen.findViewById<View>(R.id.update_button).performClick()
        assertTrue(AppDriver.waitUntil { screen.isFinishing })
        // The message argument shows the actual value if the check fails; the pattern needs a
        // local URL with a port and a numeric image id.
        assertTrue(rita().get("image").asString, rita().get("image").asString.matches(Regex("http://127.0.0.1:\\d+/v1/images/\\d+")))
    }

    @Test
    fun takenUsernameCannotBeSaved() {
        val screen = openEditProfile()
        // "sam" already belongs to another user on the server.
        field(screen, R.id.update_account_edit_username).setText("sam")
        AccountDriver.settle()

        assertTrue(AppDriver.waitUntil { screen.findViewById<UsernameEditText>(R.id.update_account_edit_username).helperText == "This username is taken" })
        // A taken username keeps the button disabled.
        assertFalse(screen.findViewById<View>(R.id.update_button).isEnabled)
    }

    @Test
    fun privacyChangeIsConfirmedAndRevertedWhenTheServerFails() {
        val screen = openEditProfile()
        val toggle = screen.findViewById<CompoundButton>(R.id.update_account_toggle_private)
        // The tap goes to the container, which opens the confirmation dialog.
        screen.findViewById<View>(R.id.update_account_toggle_private_container).performClick()
        assertTrue(AccountDriver.dialogShows("Make your profile private?"))
        AccountDriver.press("Make private")

        // The change shows both in the server record and in the local user.
        assertTrue(AppDriver.waitUntil { rita().get("privateProfile")?.asBoolean == true && FlipboardManager.instance.user.isPrivate })
        assertTrue(toggle.isChecked)

        // The account is gone from the server: making it public fails, and the switch goes back.
        StandIn.server.users.remove(rita())
        screen.findViewById<View>(R.id.update_account_toggle_private_container).performClick()
        assertTrue(AccountDriver.dialogShows("Make your profile public?"))
        AccountDriver.press("OK")
        // The failure shows a toast, while the switch and the local user both stay private.
        assertTrue(AppDriver.waitUntil { ShadowToast.getLatestToast() != null })
        assertTrue(toggle.isChecked)
        assertTrue(FlipboardManager.instance.user.isPrivate)
    }

    @Test
    fun passwordChangeChecksTheFieldsThenSignsInWithTheNewPassword() {
        val screen = openEditProfile()
        screen.findViewById<View>(R.id.update_account_password).performClick()
        // The password row opens a GenericActivity that holds the change form.
        val change = AppDriver.follow(screen) as GenericActivity
        val current = change.findViewById<EditText>(R.id.change_password_current)
        val new = change.findViewById<EditText>(R.id.change_password_new)

        // Submitting with both fields empty marks the current password "Required".
        change.findViewById<View>(R.id.change_password_submit).performClick()
        assertEquals("Required", current.error?.toString())
        current.setText("reader123")
        new.setText("abc")
        change.findViewById<View>(R.id.change_password_submit).performClick()
        // Three characters are fewer than the 6 required.
        assertEquals("At least 6 characters", new.error?.toString())
        // While the fields are invalid, no changePassword request has been sent.
        assertTrue(StandIn.server.requests.none { it.contains("changePassword") })

        new.setText("turnpage42")
        change.findViewById<View>(R.id.change_password_submit).performClick()
        assertTrue(AppDriver.waitUntil { change.isFinishing })
        assertEquals("turnpage42", rita().get("password").asString)
        // At least two login requests: the first sign-in and the one made with the new password.
        assertTrue(StandIn.server.requests.count { it.startsWith("POST /v1/users/login") } >= 2)
        assertEquals("1001", FlipboardManager.instance.user.uid)
    }
}
