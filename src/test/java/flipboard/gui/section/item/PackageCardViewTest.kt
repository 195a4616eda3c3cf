/*
 * Checks that a section-type feed item whose nested section has feedType bundle is shown as a
 * PackageCardView. The test edits the world section's data on the server before the section is
 * opened, so the feed loaded afterwards starts with the new item. It then polls the started
 * activity's views until a card appears and reads that card's texts.
 */
package flipboard.gui.section.item

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A link to a package (a bundle section) in a feed shows as its card. */
@RunWith(RobolectricTestRunner::class)
class PackageCardViewTest {

    @Test
    fun aPackageLinkInAFeedShowsItsCardWithTitleAuthorAndDescription() {
        // The server puts a link to the tide pools package on top of the world section's feed.
        val world = StandIn.server.sections.getValue("topic/world")
        // The outer object is the feed item; its nested section object, with a remote id and the
        // bundle feed type, is what makes the link a package.
        val link = JsonObject().apply {
            addProperty("id", "tidepools-link")
            addProperty("type", "section")
            addProperty("title", "Tide Pools")
            addProperty("description", "Life between the tides, one pool at a time")
            addProperty("authorDisplayName", "Ines Marsh")
            addProperty("dateCreated", 1765100000)
            add("section", JsonObject().apply {
                addProperty("remoteid", "package/tidepools")
                addProperty("feedType", "bundle")
                addProperty("title", "Tide Pools")
            })
        }
        // Builds a new items array with the link first and the existing items after it, then
        // replaces the section's items with it, so the card lands on the feed's first page.
        world.add("items", JsonArray().apply { add(link); addAll(world.getAsJsonArray("items")) })

        SectionNavigator.forSectionId("topic/world").openSection(RuntimeEnvironment.getApplication(), "test")
        val feed = AppDriver.start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // A lambda rather than a value, so each call scans the views shown at that moment, which
        // change as the feed loads.
        val cards = { HomeViews.shown(feed.window.decorView).filterIsInstance<PackageCardView>() }
        assertTrue(AppDriver.waitUntil { cards().isNotEmpty() })

        val texts = AppDriver.texts(cards().first())
        // The author is expected as "by " plus authorDisplayName, and on failure the message lists
        // every text found on the card.
        assertTrue(texts.toString(), texts.containsAll(listOf("Tide Pools", "by Ines Marsh", "Life between the tides, one pool at a time")))
    }
}
