/*
 * Pager adapter with exactly two pages: members at position 0 and experts at any other position.
 * Each page is a vertical RecyclerView created once, in the constructor, and reused every time the
 * pager instantiates the page. setMembers and setExperts pass a page of Commentary items to the
 * matching contributor adapter's addContributors. The bottom-reached callbacks are forwarded to
 * the matching adapter's setOnEndReached.
 */
package flipboard.gui.community

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.model.Commentary
import flipboard.util.getActivity

internal class CommunityMembersPagerAdapter(private val activity: FlipboardActivity) :
        PagerAdapter() {
    private val membersAdapter = CommunityContributorAdapter(activity, "members")
    private val expertsAdapter = CommunityContributorAdapter(activity, "experts")
    /**
     * Both lists live as long as the adapter. instantiateItem adds the same instance each time and
     * destroyItem removes it, so a page can be re-added after it was destroyed.
     */
    private val membersList = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        adapter = membersAdapter
    }

    private val expertsList = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        adapter = expertsAdapter
    }

    fun setExperts(experts: List<Commentary>) {
        expertsAdapter.addContributors(experts)
    }

    fun setMembers(members: List<Commentary>) {
        membersAdapter.addContributors(members)
    }

    override fun getCount(): Int = 2

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Any position other than 0 gets the experts title, which matches the else branch in
     * instantiateItem.
     */
    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> activity.resources.getString(R.string.community_group_all_members)
        else -> activity.resources.getString(R.string.community_group_experts)
    }

    /**
     * The container must not already hold the list, because addView fails for a view that still
     * has a parent. destroyItem's removeView is what keeps this true.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val list = when (position) {
            0 -> membersList
            else -> expertsList
        }
        container.addView(list)
        return list
    }

    fun setOnExpertsBottomReached(onExpertsBottomReached: () -> Unit) {
        expertsAdapter.setOnEndReached(onExpertsBottomReached)
    }

    fun setOnMembersBottomReached(onMembersBottomReached: () -> Unit) {
        membersAdapter.setOnEndReached(onMembersBottomReached)
    }

    companion object
}
