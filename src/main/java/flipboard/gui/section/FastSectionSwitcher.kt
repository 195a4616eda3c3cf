/*
 * Builds a bottom-sheet dialog describing the current section: a header plus a list, filled by
 * asynchronous Rx loads chosen by section kind. Each load runs off the main thread, and its result
 * is applied to the header or adapter by a consumer on the main thread. The constructor only
 * starts these loads; showSwitcher must be called to display the dialog. The guide stays as the
 * first child of a ViewFlipper; later screens are pushed on top with slide animations and can be
 * cleared back to it. The companion exposes these internals to helper classes and sends magazine
 * add or remove requests behind a progress indicator.
 */
package flipboard.gui.section

import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ViewFlipper
import flipboard.app.R
import app.ui.StringFormatter
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnComputation
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.gui.AppBottomSheetDialog
import flipboard.io.FavoriteSections
import flipboard.model.BoardsResponse
import flipboard.model.SidebarGroup
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

class FastSectionSwitcher(internal val activity: FlipboardActivity, internal val section: Section, private val navFrom: String = "fast_section_switcher") {
    /**
     * Child 0 is the content guide; views pushed by pushView follow it in order.
     */
    private val flipper: ViewFlipper = ViewFlipper(activity)
    /**
     * Because a parent is passed, inflate attaches the layout to the flipper and returns the
     * flipper itself, so the findViewById calls below search the flipper's children.
     */
    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.section_content_guide, flipper)
    internal val header: SectionContentGuideHeaderView
    private val contentList: RecyclerView
    internal val switcherDialog: AppBottomSheetDialog = AppBottomSheetDialog(activity)
    internal val adapter: SectionContentGuideAdapter = SectionContentGuideAdapter()

    init {
        header = contentView.findViewById(R.id.section_content_guide_header)
        contentList = contentView.findViewById(R.id.section_content_guide_content)
        contentList.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
        contentList.setAdapter(adapter)
        val user = FlipboardManager.instance.user
        header.setTitle(section.displayTitle)
        // True only when the magazine is among the user's own magazines and its author's user id
        // equals the user's.
        val isOwnMagazine = if (section.isMagazine()) {
            val magazine = user.getMagazine(section.meta2.magazineTarget)
            magazine != null && user.userid == magazine.author.userid
        } else {
            false
        }
        // Dynamic feeds never get the button; otherwise it shows for boards, for the user's own
        // magazines, or for sections not yet in favorites. For example, a favorited topic that is
        // not dynamic gets no button.
        header.setOptionsButtonVisibility(!section.meta2.dynamicFeed && (section.isBoard() || isOwnMagazine || !FavoriteSections.instance.containsSection(section)))
        header.onOptionsClick = SwitcherDialogHolder(this)
        val account = user.getAccount("flipboard")

        // Branches are tested top to bottom and only the first match runs, so a section that
        // passes several checks gets the earliest branch.
        when {
            section.isBoardWithRootTopic() -> {
                header.setAvatarUrl(SectionContentGuideHeaderView.AvatarDisplayType.SMALL_INLINE, account?.avatar, StringFormatter.format(activity.getString(R.string.toc_magazine_byline), account?.name))
                val subsectionsBuilder = SubsectionsBuilder(this)

                // The section fetch runs on the IO scheduler, and HeaderDescriptionConsumer
                // receives the result on the main thread together with the subsections builder.
                FlipboardManager.instance.flapClient.fetchSection(section).subscribeOnIo().observeOnMainThread()
                        .doOnNext(HeaderDescriptionConsumer(this, subsectionsBuilder))
                        .subscribe(EventObserver())
            }
            section.isBoard() -> {
                header.setAvatar(SectionContentGuideHeaderView.AvatarDisplayType.HIDDEN)

                FlipboardManager.instance.flapClient.fetchSection(section).subscribeOnIo().observeOnMainThread()
                        .doOnNext(TopicDescriptionConsumer(this))
                        .subscribe(EventObserver())

                // The content guide is fetched on IO, mapped on the computation scheduler, and
                // switched to the main thread only before ContentGuideConsumer touches the views.
                FlipboardManager.instance.flapClient.api.getContentGuide(section.remoteId).subscribeOnIo().observeOnComputation()
                        .map(ContentGuideMapper<Any, Any>(this))
                        .observeOnMainThread()
                        .doOnNext(ContentGuideConsumer(this))
                        .subscribe(EventObserver())
            }
            section.isMagazine() -> {
                // Choose avatar for byline based on whether the current user owns the magazine.
                if (section.isUserInSection(user)) {
                    header.setAvatarUrl(SectionContentGuideHeaderView.AvatarDisplayType.SMALL_INLINE, account?.avatar, StringFormatter.format(activity.getString(R.string.toc_magazine_byline), account?.name))
                } else {
                    val profileSectionLink = section.meta2.profileSectionLink
                    header.setAvatar(SectionContentGuideHeaderView.AvatarDisplayType.SMALL_INLINE, profileSectionLink?.image,
                            StringFormatter.format(activity.getString(R.string.toc_magazine_byline), section.ownerName))
                }

                // When the cover item has an activity id, that item is loaded first and
                // SubtitleConsumer receives the plain description; otherwise the description is
                // shown at once.
                val description = section.tocSection.description
                val itemActionId = section.coverItem?.itemActivityId
                if (itemActionId != null) {
                    FlipboardManager.instance.loadItemsById(listOf(itemActionId), SubtitleConsumer(this, description))
                } else {
                    header.setDescription(description)
                }

                // Contributors are turned into rows and then flat-mapped by ItemListMapper, so one
                // response can produce a further asynchronous step before the list reaches the
                // main thread.
                FlipboardManager.instance.flapClient.api.magazineContributors(section.remoteId).subscribeOnIo().observeOnComputation()
                        .map(ContributorRowsMapper(this))
                        .flatMap(ItemListMapper(this))
                        .observeOnMainThread()
                        .doOnNext(ItemListConsumer(this))
                        .subscribe(EventObserver())
            }
            section.isTopic() -> {
                header.setAvatar(SectionContentGuideHeaderView.AvatarDisplayType.HIDDEN)
                // The follower metric is turned into header text off the main thread, and
                // DescriptionConsumer applies it on the main thread.
                section.getMetric("follower").map(MetricTextMapper(this))
                        .observeOnMainThread()
                        .doOnNext(DescriptionConsumer(this))
                        .subscribe(EventObserver())
            }
            section.isFlipboardProfile() -> {
                val profileSectionLink = section.meta2.profileSectionLink
                header.setAvatar(SectionContentGuideHeaderView.AvatarDisplayType.LARGE_TOP, profileSectionLink?.image)

                // The profile link is passed to the mapper, so the subtitle text can use it
                // together with the follower metric.
                section.getMetric("follower").map(AttributionTextMapper(this, profileSectionLink))
                        .observeOnMainThread()
                        .doOnNext(ProfileSubtitleConsumer(this))
                        .subscribe(EventObserver())

                // Profiles hand their sidebar groups to SidebarItemsConsumer, while the fallback
                // branch below uses SidebarListConsumer.
                section.getSidebarGroups().observeOnComputation()
                        .map(SidebarGroupMapper(this))
                        .observeOnMainThread()
                        .doOnNext(SidebarItemsConsumer(this))
                        .subscribe(EventObserver())
            }
            else -> {
                val profileSectionLink = section.meta2.profileSectionLink
                // Sections with a profile link get its image and title as the byline; all others
                // get a hidden avatar.
                if (profileSectionLink != null) {
                    header.setAvatar(SectionContentGuideHeaderView.AvatarDisplayType.SMALL_INLINE, profileSectionLink.image,
                            StringFormatter.format(activity.getString(R.string.toc_magazine_byline), profileSectionLink.title))
                } else {
                    header.setAvatar(SectionContentGuideHeaderView.AvatarDisplayType.HIDDEN)
                }
                header.setDescription(section.tocSection.description)

                section.getSidebarGroups().observeOnComputation()
                        .map(SidebarGroupMapper(this))
                        .observeOnMainThread()
                        .doOnNext(SidebarListConsumer(this))
                        .subscribe(EventObserver())

            }
        }
    }

    /**
     * The flipper becomes the dialog content here, so none of the views built in the constructor
     * are shown until this runs; the usage event is sent after show.
     */
    fun showSwitcher() {
        switcherDialog.setContentView(flipper)
        switcherDialog.setDismissable(true)
        switcherDialog.setCanceledOnTouchOutside(true)
        switcherDialog.show()
        UsageEventTracker.createSectionEvent(UsageEvent.EventCategory.section, UsageEvent.EventAction.tap_fast_section_switcher, section).submit()
    }

    /**
     * For each group, appends one HeaderItem and then one SidebarItem per openable entry; groups
     * with no openable entries add nothing, not even a header. Example: a group of three items,
     * one with a null remoteid, adds a header and two rows.
     */
    internal fun addSidebarGroups(items: MutableList<SidebarEntry>, sidebarGroups: List<SidebarGroup>) {
        for (group in sidebarGroups) {
            // Only items that can be opened as a section are listed.
            val sidebarItems = group.items.filter { it?.remoteid != null }
            if (sidebarItems.isNotEmpty()) {
                // The "magazines by" format is used only for a magazine the current user is not in
                // and a group whose usageType is "magazines"; other groups keep their plain title.
                val groupName = if (section.isMagazine() && !section.isUserInSection(FlipboardManager.instance.user) && group.usageType == "magazines") {
                    StringFormatter.format(activity.getString(R.string.magazines_by_format), group.title)
                } else {
                    group.title
                }
                items += HeaderItem(groupName)
                items += sidebarItems.map { item ->
                    SidebarItem(item.title, item.description, null, item.image, R.drawable.light_gray_box, false, {
                        // The id is checked again when the row is tapped, and the section is
                        // opened only if it is still non-null.
                        val remoteid = item.remoteid
                        if (remoteid != null) {
                            SectionNavigator.fromSectionId(remoteid, item.feedType, item.title, item.service, item.image?.smallURL).openSection(activity, "fast_section_switcher")
                        }
                    })
                }
            }
        }
    }

    /**
     * Adds the view as the last child and moves forward by one child, so the new view is shown
     * only when the previous last child was the one on screen. Passing expand=true also forces the
     * sheet fully open.
     */
    internal fun pushView(view: View, expand: Boolean = false) {
        flipper.addView(view)
        flipper.setInAnimation(activity, R.anim.slide_in_from_end)
        flipper.setOutAnimation(activity, R.anim.slide_out_to_start)
        flipper.setDisplayedChild(flipper.displayedChild + 1)
        if (expand) {
            switcherDialog.getBottomSheetBehavior().state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Sets the backward animations and shows child 0 first, then removes children from the last
     * index down to 1, keeping the guide. With three children, index 2 is removed and then index
     * 1.
     */
    private fun clearFlipperChildren() {
        flipper.setInAnimation(activity, R.anim.slide_in_from_start)
        flipper.setOutAnimation(activity, R.anim.slide_out_to_end)
        flipper.displayedChild = 0
        var viewId = flipper.getChildCount() - 1

        while (viewId > 0) {
            flipper.removeViewAt(viewId)
            viewId--
        }
    }

    companion object {
        // The board editing steps (SectionLoadAction and the handlers it starts) reach the
        // switcher through these.
        internal fun activity(switcher: FastSectionSwitcher) = switcher.activity

        internal fun section(switcher: FastSectionSwitcher) = switcher.section

        internal fun navFrom(switcher: FastSectionSwitcher) = switcher.navFrom

        internal fun pushViewFor(switcher: FastSectionSwitcher, view: View, expand: Boolean) = switcher.pushView(view, expand)

        internal fun resetFlipper(switcher: FastSectionSwitcher) = switcher.clearFlipperChildren()

        /**
         * Shows a non-blocking progress message, then calls the add or remove endpoint chosen by
         * the flag with the section id, board id and position. Success runs onSuccess through
         * UpdateSuccessConsumer, failure goes to UpdateErrorConsumer, and UpdateCompleteAction
         * runs after either outcome through doFinally.
         */
        internal fun updateMagazineSection(activity: FlipboardActivity, add: Boolean, boardId: String, section: Section, position: Int, navFrom: String, onSuccess: (BoardsResponse) -> Unit) {
            val progressParams = activity.createProgressParams()
            progressParams.setMessage(R.string.editing_magazine_progress_text)
            progressParams.setBlocking(false)
            progressParams.show()
            val observable = if (add) {
                FlipboardManager.instance.flapClient.api.updateBoardAddSection(section.sectionId, boardId, position)
            } else {
                FlipboardManager.instance.flapClient.api.updateBoardRemoveSection(section.sectionId, boardId, position)
            }
            observable.subscribeOnIo().observeOnMainThread().doOnNext(UpdateSuccessConsumer(onSuccess, section, navFrom, activity)).doOnError(UpdateErrorConsumer(section, navFrom, activity)).doFinally(UpdateCompleteAction(activity)).subscribe(EventObserver())
        }
    }
}
