/*
 * Builds the contributors panel for a community group section: it inflates a layout, shows the
 * section title and a description line, and hosts a two-page pager of member and expert lists. The
 * description is rebuilt on the main thread from the section's sidebar-groups stream, with a
 * pluralised contributor count in front when that count is positive. When the section has a join
 * target, the first member and expert pages are requested at once, and bottom-reached callbacks
 * receive this view so that more pages can be requested later. Each list has its own AtomicBoolean
 * so that a second request cannot start while the first is still in flight.
 */
package flipboard.gui.community

import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import flipboard.toolbox.rx.ObserverAdapter as SearchPlaceholderItem
import app.ui.observeOnComputation
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.bindToView
import java.util.concurrent.atomic.AtomicBoolean

class CommunityContributorsView(
        private val activity: FlipboardActivity,
        private val section: Section
) {
    /**
     * compareAndSet in loadMembers sets this to true, and while it stays true any further
     * loadMembers call does nothing. Nothing in this class sets it back to false.
     */
    internal val membersLoading = AtomicBoolean(false)
    internal val expertsLoading = AtomicBoolean(false)
    /**
     * Both page keys start as null, so the init block requests the first page of each list.
     */
    internal var membersPageKey: String? = null
    internal var expertsPageKey: String? = null
    val contentView: View =
            LayoutInflater.from(activity).inflate(R.layout.community_group_contributors, null)
    private val titleView: TextView =
    contentView.findViewById(R.id.community_group_contributors_title)
    private val descriptionView: TextView =
    contentView.findViewById(R.id.community_group_contributors_description)
    private val tabLayout: TabLayout =
    contentView.findViewById(R.id.community_group_contributors_tab)
    private val viewPager: GroupMemberViewPager =
    contentView.findViewById(R.id.community_group_contributors_view_pager)
    internal val pagerAdapter = CommunityMembersPagerAdapter(activity)

    init {
        // disableSwipe is set only on tablets and stays false on phones.
        viewPager.disableSwipe = FlipboardManager.instance.isTablet
        titleView.text = section.displayTitle
        // Filtering runs on a computation thread, and the subscription is bound to contentView.
        // Only the doOnNext that follows observeOnMainThread touches views.
        section
                .observeSidebarGroups()
                .observeOnComputation()
                .map(ContributorGroupFilter)
                .bindToView(contentView)
                .observeOnMainThread()
                .doOnNext { sidebarGroups ->
                    var members = 0
                    // Only the first group with non-null metrics is checked. If that group has no
                    // "contributors" metric, or no group has metrics, members stays 0 and no count
                    // is shown.
                    sidebarGroups
                            .firstOrNull { it.metrics != null }
                            ?.metrics
                            ?.firstOrNull { it.type == "contributors" }
                            ?.let {
                                members = it.raw
                            }
                    val text = StringBuilder()
                    // Example: a raw value of 12 gives the formatted members string, then the
                    // separator, then the author description. A raw value of 0 leaves only the
                    // description.
                    if (members > 0) {
                        val membersString = StringFormatter.format(
                                activity.resources.getString(
                                        R.string.manage_people_magazine_members_plural_format
                                ),
                                members)
                        val separator =
                                activity.resources.getString(
                                        R.string.attribution_inline_activity_separator
                                )
                        text.append(membersString)
                        text.append(separator)
                    }
                    text.append(section.meta2.authorDescription)
                    descriptionView.text = text
                }
                .subscribe()
        // The adapter is attached before setupWithViewPager so that the tabs are created from the
        // adapter's two page titles.
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)

        // With no join target, nothing is requested for either list and no bottom-reached
        // callbacks are installed.
        val groupId = section.meta2.joinTarget

        groupId?.let {
            loadMembers(groupId, membersPageKey)
            loadExperts(groupId, expertsPageKey)
            pagerAdapter.setOnMembersBottomReached(MembersBottomReached(groupId, this))
            pagerAdapter.setOnExpertsBottomReached(ExpertsBottomReached(groupId, this))
        }
    }

    /**
     * Asks for up to 50 members after pageKey, where null means the first page. The request runs
     * on the IO scheduler and its result reaches SearchMoreItem(this) on the main thread. Errors
     * go to EmptySearchResult(this), and SearchPlaceholderItem is the terminal subscriber.
     */
    internal fun loadMembers(associatedGroupId: String, pageKey: String?) {
        if (membersLoading.compareAndSet(false, true)) {
            val api = FlipboardManager.instance.flapClient.api
            api.getCommunityGroupMembers(associatedGroupId, 50, pageKey)
                    .subscribeOnIo()
                    .bindToView(contentView)
                    .observeOnMainThread()
                    .doOnNext(SearchMoreItem(this))
                    .doOnError(EmptySearchResult(this))
                    .subscribe(SearchPlaceholderItem())
        }
    }

    /**
     * Follows the same steps as loadMembers but uses the experts endpoint, expertsLoading,
     * ExpertsSearchMore and ExpertsEmptySearchResult.
     */
    internal fun loadExperts(associatedGroupId: String, pageKey: String?) {
        if (expertsLoading.compareAndSet(false, true)) {
            val api = FlipboardManager.instance.flapClient.api
            api.getCommunityGroupExperts(associatedGroupId, 50, pageKey)
                    .subscribeOnIo()
                    .bindToView(contentView)
                    .observeOnMainThread()
                    .doOnNext(ExpertsSearchMore(this))
                    .doOnError(ExpertsEmptySearchResult(this))
                    .subscribe(SearchPlaceholderItem())
        }
    }
}
