/*
 * Drives a community group section against StandIn.server. A non-member's compose action prompts
 * her to join. Joining through the form adds the reader to the group's member list, and leaving
 * removes her. The members tab pages through a long list. members() reads the member ids straight
 * from the server's section data, so joins and leaves are checked where they are stored. Each test
 * signs in before openGroup, which opens the section and waits for its title.
 */
package flipboard.gui.section.community

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A reader joins a community group with her profile, sees its members and experts, and leaves it. */
@RunWith(RobolectricTestRunner::class)
class CommunityGroupTest {

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Throws if the server has no such section. Each element is read as a plain id string.
     */
    private fun members() = StandIn.server.sections["flipboard/community/gardeners"]!!.getAsJsonArray("members").map { it.asString }

    private fun openGroup(): Activity {
        SectionNavigator.forSectionId("flipboard/community/gardeners").openSection(app, "test")
        val group = AppDriver.start(shadowOf(app).nextStartedActivity)
        // Later steps rely on the group's data having arrived, which showing its title proves.
        assertTrue(AppDriver.waitUntil { "Backyard Gardeners" in AppDriver.texts(group.window.decorView) })
        return group
    }

    /** A reader who is not a member is asked to join before she posts from the group's menu. */
    @Test
    fun postingFromTheMenuAsksAReaderToJoinFirst() {
        HomeViews.signIn("rita", "reader123")
        val group = openGroup()
        // The toolbar's menu is filled once the group's page is laid out.
        val toolbars = { AppDriver.views(group.window.decorView).filterIsInstance<FLToolbar>().filter { it.menu.findItem(R.id.menu_flip_compose) != null } }
        // A lambda, so each poll searches the views again until a toolbar with the compose item
        // exists.
        assertTrue(AppDriver.waitUntil { toolbars().isNotEmpty() })
        val toolbar = toolbars().first()
        // performIdentifierAction returns false when no item handled the action, so the assertion
        // requires the menu to act.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.menu_flip_compose, 0))
        val prompt = Social.dialog(group, "join_group_prompt")
        // The expected message is formatted with the group's title. The prompt's texts go into the
        // failure message.
        assertTrue(AppDriver.texts(prompt).toString(), group.getString(R.string.community_group_join_prompt_message, "Backyard Gardeners") in AppDriver.texts(prompt))
    }

    @Test
    fun aReaderJoinsWithHerProfileSeesTheMembersAndLeaves() {
        // Rita has a picture; the group's form asks for her name and a bio besides.
        StandIn.server.users.first { it.get("userid").asString == "1001" }.addProperty("image", "${StandIn.server.baseUrl}avatar.png")
        // The sign-in comes after the server's user record gets its image, so the session starts
        // with the picture in place.
        HomeViews.signIn("rita", "reader123")
        openGroup()
        HomeViews.tap("Join")
        // The form opens in a window of its own. Every window is searched for the bio field, and
        // the last one holding it is taken.
        assertTrue(AppDriver.waitUntil { HomeViews.windows().any { w -> w.findViewById<View>(R.id.community_group_join_bio) != null } })
        val form = HomeViews.windows().last { it.findViewById<View>(R.id.community_group_join_bio) != null }
        val join = form.findViewById<View>(R.id.community_group_join_button)
        form.findViewById<EditText>(R.id.community_group_join_full_name).setText("Rita Reader")
        // An empty bio must leave the join button disabled. AppDriver.idle lets the form react to
        // the text first.
        form.findViewById<EditText>(R.id.community_group_join_bio).setText("")
        AppDriver.idle()
        assertTrue(!join.isEnabled)
        form.findViewById<EditText>(R.id.community_group_join_bio).setText("Tomatoes on the balcony")
        AppDriver.idle()
        // With name and bio filled, the button is clicked directly.
        join.performClick()

        // Membership is checked on the server's list, then on the label, which turns to Joined.
        assertTrue(AppDriver.waitUntil { "1001" in members() })
        assertTrue(AppDriver.waitUntil { "Joined" in HomeViews.allTexts() })

        // The header's member count opens the members, and the experts on their tab.
        HomeViews.tap("Members")
        // The names come from the server's member list; all on-screen texts go into the failure
        // message.
        assertTrue(HomeViews.allTexts().toString(), AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("All members", "Sam Walker", "Noor Haddad")) })
        assertTrue(AppDriver.waitUntil { "Experts" in HomeViews.allTexts() })

        // Tapping Joined offers Leave group. Leave then removes id 1001 on the server and brings
        // Join back.
        HomeViews.tap("Joined")
        assertTrue(AppDriver.waitUntil { "Leave group" in HomeViews.allTexts() })
        HomeViews.tap("Leave")
        assertTrue(AppDriver.waitUntil { "1001" !in members() })
        assertTrue(AppDriver.waitUntil { "Join" in HomeViews.allTexts() })
    }

    /**
     * With 57 ids added, the list needs more than one page of 50.
     */
    @Test
    fun theMembersTabFetchesItsNextPageAtItsEndAndTheExpertsTabListsTheExperts() {
        // More members than the 50 of a page.
        val members = StandIn.server.sections["flipboard/community/gardeners"]!!.getAsJsonArray("members")
        (1..57).forEach { members.add("gardener-$it") }
        HomeViews.signIn("rita", "reader123")
        val group = openGroup()
        HomeViews.tap("Members")
        val pager = group.findViewById<ViewPager>(R.id.community_group_contributors_view_pager)
        // The tabs' pages lie side by side: the members' first, then the experts'.
        val lists = { AppDriver.views(pager).filterIsInstance<RecyclerView>().sortedBy { it.left } }
        // Both tab pages must be laid out side by side, the members' list to the left, and that
        // list must hold exactly one page of 50.
        assertTrue(AppDriver.waitUntil { lists().size == 2 && lists()[0].left < lists()[1].left && lists()[0].adapter!!.itemCount == 50 })
        val membersList = lists()[0]
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(membersList) })

        // Scrolling to index 49, the last row of the first page, brings a request with pageKey=50.
        // The count reaching 60 means 10 rows came back, so the group held 3 members before the 57
        // were added.
        membersList.scrollToPosition(49)
        assertTrue(AppDriver.waitUntil { membersList.adapter!!.itemCount == 60 })
        assertTrue(StandIn.server.requests.any { "/v1/community/members" in it && "pageKey=50" in it })
        // Index 59 is the last row, where the final added id shows.
        membersList.scrollToPosition(59)
        assertTrue(AppDriver.waitUntil { "gardener-57" in AppDriver.texts(membersList) })

        HomeViews.tap("Experts")
        // HomeViews.settle lets the pager finish moving before the experts' list is read.
        HomeViews.settle(pager)
        val experts = lists()[1]
        assertTrue(AppDriver.waitUntil { "Noor Haddad" in AppDriver.texts(experts) })
        // That user is a member but not an expert, so the experts' list must leave him out.
        assertTrue("Sam Walker" !in AppDriver.texts(experts))
    }
}
