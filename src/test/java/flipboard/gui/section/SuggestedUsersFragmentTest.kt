/*
 * Opens the friend finder for the signed-in reader and checks three ways it finds people. The
 * first page shows suggestions. The Facebook tab shows a login prompt. The contacts tab reads
 * e-mail addresses from AddressBook and then requests suggestedFollowsFromEmail. AddressBook is
 * registered under the contacts authority before the screen opens, so the contacts lookup reaches
 * it.
 */
package flipboard.gui.section

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import flipboard.app.R
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import flipboard.util.IntentFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The friend finder suggests people to follow, asks to connect a service first, and finds people of the address book. */
@RunWith(RobolectricTestRunner::class)
class SuggestedUsersFragmentTest {

    /** The device's address book, with its e-mail addresses. */
    class AddressBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns the same two rows in a single ADDRESS column, whatever its uri,
         * projection or selection. The matching address is written in mixed case.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
                MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS)).apply {
                    addRow(arrayOf("Sam@Example.com"))
                    addRow(arrayOf("someone@elsewhere.example"))
                }

        /**
         * Nothing is written here: getType and insert return null, and delete and update report
         * zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun theFriendFinderSuggestsPeopleAndFindsTheAddressBooks() {
        // Registered before the sign-in and the screen, so any contacts lookup made after this
        // goes to AddressBook.
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        Social.signIn("rita", "reader123")
        val app = RuntimeEnvironment.getApplication()
        IntentFactory.openFriendFinder(app, "1001", "app_link")
        val screen = AppDriver.start(shadowOf(app).nextStartedActivity)
        val root = screen.window.decorView
        // Rita follows Sam and blocks Noor (stubs/data/social.json): the first page suggests the next two.
        assertTrue(AppDriver.waitUntil { AppDriver.texts(root).containsAll(listOf("Mia Collins", "Ines Ortiz")) })
        // Checked only after the suggestions appeared, so a followed or blocked user would have
        // been on screen by now.
        assertTrue(AppDriver.texts(root).none { it == "Sam Walker" || it == "Noor Haddad" })

        // With no Facebook account connected, this tab shows the login prompt instead of people.
        Social.tap(root, "Facebook")
        assertTrue(AppDriver.waitUntil { screen.getString(R.string.user_list_login_prompt) in AppDriver.texts(root) })

        Social.tap(root, screen.getString(R.string.suggested_users_contacts_tab))
        // The request is matched by its path anywhere in the logged request lines.
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { "/v1/social/suggestedFollowsFromEmail" in it } })
        // Sam is in Rita's address book.
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(root) })
    }
}
