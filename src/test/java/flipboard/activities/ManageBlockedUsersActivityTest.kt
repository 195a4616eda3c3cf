/*
 * Opens the blocked-users screen as Rita and waits for her three blocked users. It then unchecks
 * two rows through the ListView's item clicks and saves from the toolbar. Finally it checks that
 * one unblock request was sent and that only the remaining block is left on the server.
 */
package flipboard.activities

import android.content.Intent
import android.widget.ListView
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.api.social

/** The blocked users list of Settings; the rows unchecked are unblocked in one request. */
@RunWith(RobolectricTestRunner::class)
class ManageBlockedUsersActivityTest {

    @Test
    fun uncheckedUsersAreUnblockedInOneRequest() {
        Social.signIn("rita", "reader123")
        // The intent Settings' "Blocked users" row carries.
        val screen = AppDriver.start(Intent(RuntimeEnvironment.getApplication(), ManageBlockedUsersActivity::class.java))
        // stubs/data/social.json: Rita blocked Noor, Lee and Ana.
        assertTrue(AppDriver.waitUntil { AppDriver.texts(screen).containsAll(listOf("Noor Haddad", "Lee Park", "Ana Silva")) })
        val save = screen.findViewById<FLToolbar>(R.id.toolbar).menu.findItem(R.id.save)
        // Save stays hidden until a row's check changes.
        assertFalse(save.isVisible)

        val list = screen.findViewById<ListView>(R.id.blocked_list)
        for (name in listOf("Noor Haddad", "Ana Silva")) {
            // Climbs from the name's text view to the list's direct child, the row whose position
            // the list knows.
            val row = generateSequence(AppDriver.viewWithText(list, name)) { it.parent as? android.view.View }.first { it.parent === list }
            val position = list.getPositionForView(row)
            // performItemClick goes through the list's item-click handling, as a tap on the row
            // would.
            list.performItemClick(row, position, list.adapter.getItemId(position))
        }
        assertTrue(save.isVisible)
        screen.findViewById<FLToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)

        assertTrue(AppDriver.waitUntil { screen.isFinishing })
        // Two users unchecked still give exactly one unblock POST.
        assertEquals(1, StandIn.server.requests.count { it.startsWith("POST /v1/social/unblock") })
        // Only 2001 stays blocked for user 1001.
        assertEquals(setOf("2001"), StandIn.server.social.blocks["1001"])
    }
}
