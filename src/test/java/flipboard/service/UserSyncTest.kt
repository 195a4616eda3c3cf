package flipboard.service

import android.content.Intent
import android.net.Uri
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The user's state synced with the server's copy, by revision, through conflicts and failures. */
@RunWith(RobolectricTestRunner::class)
class UserSyncTest {

    private val user get() = FlipboardManager.instance.user as UserService
    private val serverState get() = StandIn.server.stateOf("1001")

    private fun serverFollows(remoteId: String) =
            serverState.data.getAsJsonArray("tocSections").any { it.asJsonObject.get("remoteid").asString == remoteId }

    /** Rita signs in; the app fetches her state. */
    private fun signIn() {
        HomeViews.signIn("rita", "reader123")
        assertTrue(AppDriver.waitUntil { user.getLocalRevision() == 1L && user.isFollowing(user.getSection("topic/sports")) })
        // Sign-in may fetch the state twice; both fetches end (each stamps lastSyncTime) before a test resets it.
        assertTrue(AppDriver.waitUntil { user.lastSyncTime > 0 })
        AppDriver.waitUntil(1_000) { false }
    }

    /**
     * Waits until the sync that brought the state to this revision has ended: the app notes the
     * time of a sync just after it takes the revision.
     */
    private fun synced(revision: Long) {
        assertTrue(AppDriver.waitUntil { user.getLocalRevision() == revision && !user.dirty && user.lastSyncTime > 0 })
        AppDriver.waitUntil(300) { false }
    }

    /** A link that follows the section, as from a mail or another app. */
    private fun follow(remoteId: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://addsection/$remoteId?title=Food"))
                .setClassName(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java.name)
        AppDriver.start(link)
    }

    @Test
    fun followedSectionReachesTheServerWithTheNextRevision() {
        signIn()

        follow("topic/food")

        assertTrue(AppDriver.waitUntil { serverFollows("topic/food") })
        assertEquals(2L, serverState.revision)
        assertTrue(AppDriver.waitUntil { user.getLocalRevision() == 2L })
    }

    @Test
    fun olderStateOnTheServerIsReplacedByTheOneHere() {
        signIn()
        follow("topic/food")
        synced(2)
        // The server restores an older copy of the state, without the followed section.
        StandIn.server.reset()
        assertEquals(1L, serverState.revision)

        // Some time later the user opens the app again.
        user.lastSyncTime = 0
        AppDriver.start(AppDriver.launcherIntent())

        assertTrue(AppDriver.waitUntil { serverFollows("topic/food") })
        assertEquals(3L, serverState.revision)
        assertTrue(AppDriver.waitUntil { user.getLocalRevision() == 3L })
    }

    @Test
    fun changeRefusedForANewerServerStateTakesTheServerState() {
        signIn()
        // On another device the user followed Travel: the server's state moved on.
        val other = serverState.data.getAsJsonArray("tocSections")
        other.add(com.google.gson.JsonObject().apply { addProperty("remoteid", "topic/travel"); addProperty("title", "Travel"); addProperty("service", "flipboard") })
        serverState.revision = 5

        follow("topic/food")

        // The change built on revision 1 is refused; the server's newer state is taken instead.
        assertTrue(AppDriver.waitUntil { user.getLocalRevision() == 5L })
        assertTrue(AppDriver.waitUntil { user.isFollowing(user.getSection("topic/travel")) })
        assertEquals(5L, serverState.revision)
    }

    @Test
    fun failedSyncWhileTheAppIsInFrontShowsSyncFailed() {
        signIn()
        StandIn.server.areaState["maintenance"] = true

        user.lastSyncTime = 0
        AppDriver.start(AppDriver.launcherIntent())

        assertTrue(AppDriver.waitUntil { "Sync failed" in HomeViews.allTexts() })
    }
}
