/*
 * Drives the app under Robolectric through the actions a magazine's owner takes from the
 * magazine's feed, and checks each result in three places: the server state held by
 * StandIn.server, the app's user model, and the "Done" toast. Each test signs in and opens the
 * feed through openRecipes. Magazine edits then go through openEditMenu, which taps the toolbar's
 * edit item and then the magazine's entry in the sheet that appears. Item actions go through
 * openItemMenu instead. Server calls and screen updates finish asynchronously, so assertions on
 * their results poll with AppDriver.waitUntil rather than checking once.
 */
package flipboard.gui.board

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.api.magazinesOf

/** A magazine's owner edits it, deletes it and acts on its items, from the magazine's own feed. */
@RunWith(RobolectricTestRunner::class)
class MagazineActionsTest {

    /**
     * A getter, so the application is looked up on every access rather than captured once when the
     * test class is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Rita opens her magazine "Weeknight Recipes" once the app knows her magazines. */
    private fun openRecipes(): Activity {
        HomeViews.signIn("rita", "reader123")
        // The feed is opened only after the user's magazine list has loaded with its three
        // entries, so the later findMagazineByTarget checks see the magazine in the user model.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        SectionNavigator.forSectionId("flipboard/magazine/rita-recipes").openSection(app, "test")
        // openSection only asks the application to start an activity; nextStartedActivity takes
        // that intent from the shadow, and AppDriver.start launches it.
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Bread that needs no kneading" in AppDriver.texts(feed) })
        return feed
    }

    /** The toolbar's Edit, then the magazine's own entry in the sheet. */
    private fun openEditMenu(feed: Activity) {
        // The decor view can hold more than one FLToolbar, so the one whose menu carries the edit
        // item is chosen; first throws if no toolbar has it.
        val toolbar = AppDriver.views(feed.window.decorView).filterIsInstance<FLToolbar>().first { it.menu.findItem(R.id.section_edit_magazine) != null }
        // performIdentifierAction returns true only when the item's action was handled, so the
        // assertion fails if the item exists but does nothing.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.section_edit_magazine, 0))
        // Lets the sheet opened by the menu item show before its entry is tapped.
        AppDriver.idle()
        HomeViews.tap("Edit Weeknight Recipes")
    }

    /**
     * Null once the magazine is gone from the server, which the delete test waits for.
     */
    private fun recipes() = StandIn.server.sections["flipboard/magazine/rita-recipes"]

    /**
     * The category is set on the server copy before the feed opens, so the rename must keep a
     * field it did not touch.
     */
    @Test
    fun theOwnerRenamesTheMagazine() {
        // The magazine's category goes along with the new title and stays as it was.
        recipes()!!.addProperty("magazineCategory", "food")
        val feed = openRecipes()
        openEditMenu(feed)
        HomeViews.tap("Edit title")
        // The title dialog is the newest window; single fails if that window holds no EditText or
        // more than one.
        val field = HomeViews.windows().last().let { w -> AppDriver.views(w).filterIsInstance<EditText>().single() }
        assertEquals("Weeknight Recipes", field.text.toString())
        field.setText("Sunday Roasts")
        HomeViews.tap("OK")

        // Polls the server copy until the rename request has landed.
        assertTrue(AppDriver.waitUntil { recipes()?.get("title")?.asString == "Sunday Roasts" })
        assertEquals("food", recipes()!!.get("magazineCategory").asString)
        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Done" })
        // The user's own magazine list takes the new title too, not only the server.
        assertEquals("Sunday Roasts", FlipboardManager.instance.user.findMagazineByTarget("rita-recipes").title)
    }

    @Test
    fun theOwnerRewritesTheDescriptionThenMakesTheMagazinePrivate() {
        val feed = openRecipes()
        openEditMenu(feed)
        HomeViews.tap("Edit description")
        val field = HomeViews.windows().last().let { w -> AppDriver.views(w).filterIsInstance<EditText>().single() }
        assertEquals("Quick dinners worth keeping", field.text.toString())
        field.setText("Suppers in twenty minutes")
        HomeViews.tap("OK")
        assertTrue(AppDriver.waitUntil { recipes()?.get("description")?.asString == "Suppers in twenty minutes" })
        // Also waits for the edit sheet to close, so the second openEditMenu opens a fresh one;
        // the reset clears the toast so the later "Done" check can only pass on the privacy
        // change's toast.
        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Done" && "Edit description" !in HomeViews.allTexts() })
        ShadowToast.reset()

        openEditMenu(feed)
        HomeViews.tap("Privacy")
        val toggle = HomeViews.windows().last().findViewById<CompoundButton>(R.id.magazine_action_privacy_toggle)
        // The magazine starts out public, so the click turns privacy on.
        assertTrue(!toggle.isChecked)
        toggle.performClick()

        assertTrue(AppDriver.waitUntil { recipes()?.get("magazineVisibility")?.asString == "private" })
        // The privacy change must leave the description just set and the original title as they
        // were.
        assertEquals("Suppers in twenty minutes", recipes()!!.get("description").asString)
        assertEquals("Weeknight Recipes", recipes()!!.get("title").asString)
        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Done" })
        assertTrue(!FlipboardManager.instance.user.findMagazineByTarget("rita-recipes").isMagazineVisible)
    }

    @Test
    fun theOwnerDeletesTheMagazineAfterConfirming() {
        val feed = openRecipes()
        openEditMenu(feed)
        HomeViews.tap("Delete")
        assertTrue(AppDriver.waitUntil { "Delete?" in HomeViews.allTexts() })
        // The first Delete is the sheet entry; this one is the confirmation dialog's button, which
        // has the same label.
        HomeViews.tap("Delete")

        assertTrue(AppDriver.waitUntil { recipes() == null })
        // The magazine must also be gone from the list the server holds for user 1001, not only
        // from its sections.
        assertTrue(StandIn.server.magazinesOf("1001").none { it.asJsonObject.get("magazineTarget").asString == "rita-recipes" })
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.findMagazineByTarget("rita-recipes") == null })
    }

    /** The item menu of the item showing this title, from its action bar's more button. */
    private fun openItemMenu(feed: Activity, title: String) {
        var view: View? = AppDriver.viewWithText(feed.window.decorView, title)
        // Climbs from the title's view to the first ancestor that contains a more button; if the
        // title is not found or no ancestor has the button, view ends as null and the next line
        // throws.
        while (view != null && view.findViewById<View>(R.id.item_action_bar_more_button) == null) view = view.parent as? View
        view!!.findViewById<View>(R.id.item_action_bar_more_button).performClick()
        AppDriver.idle()
    }

    @Test
    fun theOwnerMakesAnItemTheCoverAndRemovesAnother() {
        val feed = openRecipes()
        openItemMenu(feed, "Five soups for cold evenings")
        HomeViews.tap("Make cover")

        // Making an item the cover sets the magazine's coverItemId to that item's id, and its
        // imageUrl to that item's image.
        assertTrue(AppDriver.waitUntil { recipes()!!.get("coverItemId")?.asString == "rita-recipes-2" })
        assertEquals("https://images.example/recipes/2.jpg", recipes()!!.get("imageUrl").asString)
        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Done" })

        openItemMenu(feed, "Bread that needs no kneading")
        HomeViews.tap("Remove")

        // The removed item must leave the server's item list and then the feed on screen.
        assertTrue(AppDriver.waitUntil { recipes()!!.getAsJsonArray("items").none { it.asJsonObject.get("id").asString == "rita-recipes-1" } })
        assertTrue(AppDriver.waitUntil { "Bread that needs no kneading" !in AppDriver.texts(feed) })
    }
}
