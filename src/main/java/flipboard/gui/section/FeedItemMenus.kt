/*
 * Builds the action sheets shown for a feed item: the overflow menu, the report menu and its
 * infringement submenu, the show-less sheet and the off-topic picker. Each show method creates an
 * ActionSheet, adds a header and rows depending on the section, the item and the current user,
 * attaches handler objects built from the same context, and then shows it. In the show-less
 * sheets, mutable state (Ref holders and insertion-ordered sets) is shared by the row toggles, an
 * async boards request and the confirm listener, so choices made in rows are visible when confirm
 * runs. The log helpers record usage events, encoding success as 1 or 0.
 */
package flipboard.gui.section

import android.view.View
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.getColor
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as SimpleObserver
import app.ui.subscribeOnIo
import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheet
import flipboard.util.FlipboardUtils
import flipboard.util.SaveImageChecker
import flipboard.util.SocialActions
import flipboard.util.applyLinkSpans
import flipboard.util.decorateHashtag
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref

/**
 * Builds and shows the overflow/more-options menus for feed items.
 */
object FeedItemMenus {
    internal fun showInfringementDialog(
            activity: FlipboardActivity,
            feedItem: FeedItem,
            section: Section,
            containingUsage: String) {
        val builder = ActionSheet.create(activity)
        builder.addActionRes(R.string.report_content_type_infringement_copyright, onClick = CopyrightReportHandler(feedItem, section, containingUsage, activity))
        builder.addActionRes(R.string.report_content_type_infringement_ip, onClick = IpReportHandler(feedItem, section, containingUsage, activity))
        builder.setCancelListener(InfringementCancelListener(feedItem, section, containingUsage, activity))
        builder.show()
    }

    fun showReportDialog(
        activity: FlipboardActivity,
        feedItem: FeedItem,
        section: Section,
        navFrom: String
    ) {
        // The tap is logged before the sheet is built, so it is recorded even if the user then
        // cancels.
        UsageEventTracker.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_report, section, feedItem, null)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
        val builder = ActionSheet.create(activity)
        // The title header appears only for non-bundle sections and items without a flintAd;
        // otherwise the rows show without a title.
        if (!section.isBundle && feedItem.flintAd == null) {
            builder.addHeaderRes(R.string.report_inappropriate_title)
        }
        // Related topics are copied into remote-id and title pairs. For example, two related
        // topics give two Reportables and the off-topic row is shown; none gives an empty list and
        // the row is left out.
        val relatedTopics = feedItem.relatedTopics
        val reportedTopics = ArrayList<Reportable>()
        for (item in relatedTopics) {
            reportedTopics.add(Reportable(item.remoteid, item.title))
        }
        if (reportedTopics.isNotEmpty()) {
            builder.addActionRes(R.string.less_like_this_off_topic, onClick = ItemShareClickListener(reportedTopics, section, feedItem, activity, navFrom))
        }
        // These five rows are added on every call, in this fixed order, after the optional
        // off-topic row.
        builder.addActionRes(R.string.report_content_type_intrusive_ads, onClick = IntrusiveAdClickListener(section, feedItem, activity, navFrom))
        builder.addActionRes(R.string.report_content_type_infringement, onClick = ShareActionHandler(section, feedItem, activity, navFrom))
        builder.addActionRes(R.string.report_content_type_offensive, onClick = OffensiveReportHandler(section, feedItem, activity, navFrom))
        builder.addActionRes(R.string.report_content_type_explicit, onClick = NsfwReportHandler(section, feedItem, activity, navFrom))
        builder.addActionRes(R.string.report_content_type_objectionable, onClick = ObjectionableReportHandler(section, feedItem, activity, navFrom))

        builder.setCancelListener(ReportCancelListener(section, feedItem, activity, navFrom))
        builder.show()
    }

    @JvmStatic
    fun showItemOverflowMenu(
        activity: FlipboardActivity,
        anchor: View,
        item: FeedItem,
        section: Section,
        pinLayout: View? = null,
        extraPinLayout: View? = null,
        nextPage: Int = 0,
        isMagazineView: Boolean = false
    ) {
        // Logged before any row is built, so the tap counts even when the sheet is cancelled.
        UsageEventTracker.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_item_overflow, section, item, null).submit()
        val builder = ActionSheet.create(activity)

        // "layout_overflow" is used as the nav-from value here and is passed to every row handler
        // below, so all events from this menu share it.
        val reason = getReasonText(activity, item, section, "layout_overflow")
        if (reason != null) {
            builder.addHeader(reason)
        }

        // Like and add rows appear only in magazine view. The like label reflects the liked state
        // of itemForFlipboardLike, not of item itself.
        if (isMagazineView) {
            val itemForFlipboardLike = item.itemForFlipboardLike

            if (itemForFlipboardLike != null) {
                val likeStringResId = if (itemForFlipboardLike.isLiked) R.string.item_was_liked_state else R.string.like_button
                builder.addActionRes(likeStringResId, onClick = ItemActionClickAction(itemForFlipboardLike, activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
            }
            if (item.canShareUrl()) {
                builder.addActionRes(R.string.add_button, onClick = ItemShareClickAction(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
            }
        }
        // With canShareUrl true in magazine view, both the add row and this share row are shown.
        if (item.canShareUrl()) {
            builder.addActionRes(R.string.share_button, onClick = FacebookMessengerShareAction(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
        }
        builder.addActionRes(R.string.view_on_web_popover, onClick = ViewOnWebAction(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
        if (SaveImageChecker.isImageSavable(item)) {
            builder.addActionRes(R.string.save_image_to_device, onClick = ItemMenuActionHandler(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
        }
        // The save-to-service row needs the user flag and a configured service whose display name
        // is not null. That name is inserted into the format string, so a null name would have no
        // label.
        val saveToServiceEnabled = SocialActions.flipboardManager.user.saveToServiceEnabled
        if (saveToServiceEnabled) {
            val configService = FlipboardManager.instance.user.service
            if (configService?.displayName() != null) {
                builder.addAction(StringFormatter.format(activity.getString(R.string.save_to_service_format), configService.displayName()),
                        onClick = ReadLaterClickListener(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
            }
        }

        // The show-less row needs a non-bundle, top-level section (no parent), a non-ad item, and
        // either a matching topic locale or a source domain. Example: a locale mismatch with an
        // empty sourceDomain hides the row, because showLessLikeThis would then offer only the
        // mute-domain row, and addMuteDomainRow skips empty domains.
        if (!section.isBundle && section.parentSection == null && item.flintAd == null && (FlipboardManager.instance.isTopicLocaleMatch || !item.sourceDomain.isNullOrEmpty())) {
            builder.addActionRes(R.string.show_less_like_this, onClick = ShowLessClickListener(reason, activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
        }

        // The flag row is always present, whatever the section or item.
        builder.addActionRes(R.string.flag_inappropriate, onClick = ItemSaveClickListener(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
        // Removal needs the user to be in the section or to be the item's author, plus a magazine
        // target. Promote-to-cover is offered to section members only. The remove label depends on
        // whether the section is a community.
        val isCommunityOwner = section.isUserInSection(FlipboardManager.instance.user)
        val isCommunityAuthor = item.isAuthor(FlipboardManager.instance.user)
        val magazineTarget = FlipboardUtils.getMagazineTarget2(section, item)
        if (isCommunityOwner || isCommunityAuthor) {
            if (magazineTarget != null) {
                builder.addActionRes(if (section.isCommunity) R.string.action_sheet_remove_from_group else R.string.action_sheet_remove, onClick = ItemHideClickListener(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
                if (isCommunityOwner) {
                    builder.addActionRes(R.string.action_sheet_promote_to_cover, onClick = OverflowMenuClickAction(activity, item, section, "layout_overflow", isMagazineView, pinLayout, extraPinLayout, nextPage, anchor))
                }
            }
        }
        builder.show()
    }

    /**
     * Pairs a topic's remote id with its title for off-topic reporting. It is a plain class, so
     * sets compare instances by reference: two Reportables with the same id are two separate
     * entries.
     */
    class Reportable(val remoteId: String, val title: String)

    /**
     * Returns the item's reason text with its section links made clickable, or null
     * for bundles, ads and items without a reason.
     */
    fun getReasonText(
        activity: FlipboardActivity,
        item: FeedItem,
        section: Section,
        navFrom: String
    ): CharSequence? {
        /**
         * The item's own reason takes precedence over the section meta reason. Links that
         * toValidSectionLink rejects are dropped by mapNotNull, and a null link list is passed
         * through as null. A reason without text yields null, as bundles and ads do.
         */
        if (!section.isBundle && item.flintAd == null) {
            val reasonNote = item.reason ?: section.meta.reason
            if (reasonNote != null) {
                val reasonText = reasonNote.text
                if (reasonText != null) {
                    val linkifiedText = applyLinkSpans(reasonText,
                            reasonNote.sectionLinks?.mapNotNull { feedSectionLink ->
                                feedSectionLink.toValidSectionLink()
                            },
                            getColor(activity, R.color.black),
                            null,
                            true,
                            SectionLinkClickAction(activity, navFrom))
                    return linkifiedText
                }
            }
        }
        return null
    }

    /**
     * Logs tap_show_less, then chooses rows by topic locale. On a mismatch only the mute-domain
     * row and its confirm listener are added. On a match, addTopicUndoRows adds the topic rows and
     * sets its own confirm listener.
     */
    fun showLessLikeThis(
            activity: FlipboardActivity,
            feedItem: FeedItem,
            section: Section,
            reason: CharSequence?,
            navFrom: String) {
        UsageEventTracker.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_show_less, section, feedItem, null)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
        val builder = ActionSheet.create(activity)
        if (reason != null) {
            builder.addHeader(reason)
        }

        if (!FlipboardManager.instance.isTopicLocaleMatch) {
            // Shared with the confirm listener, which reads the row's selection
            val domainHideSelected = Ref.BooleanRef()
            // BooleanRef starts false, so until the row is toggled the confirm listener reads
            // false.
            addMuteDomainRow(activity, builder, feedItem) {
                domainHideSelected.element = it
            }
            builder.setConfirmClickListener(MuteDomainConfirmClickListener(builder, domainHideSelected, reason, activity, feedItem, section, navFrom))
        } else {
            addTopicUndoRows(builder, activity, feedItem, section, navFrom)
        }
        // The cancel listener is set on both branches, after the branch has added its rows.
        builder.setCancelListener(ShowLessCancelListener(reason, activity, feedItem, section, navFrom))
        builder.show()
    }

    /**
     * The three LinkedHashSets collect the user's choices in insertion order and are read by the
     * confirm listener.
     */
    private fun addTopicUndoRows(builder: ActionSheet, activity: FlipboardActivity, feedItem: FeedItem, section: Section, navFrom: String) {
        val boardTopicIds: MutableSet<FeedSectionLink> = LinkedHashSet()
        val unfollowedSections: MutableSet<Section> = LinkedHashSet()
        val unhiddenTopics: MutableSet<FeedSectionLink> = LinkedHashSet()
        // State shared between the row callbacks, the boards request and the confirm listener
        val domainHideSelected = Ref.BooleanRef()
        val selectedBoardIndex = Ref.IntRef()
        // Set explicitly to -1 because IntRef defaults to 0, which would be indistinguishable from
        // choosing the first board.
        selectedBoardIndex.element = -1
        // Only the item's reason is used here, with no fallback to the section meta reason as in
        // getReasonText.
        val reason = feedItem.reason
        val sectionLinks = reason?.sectionLinks

        // False when the reason or its link list is null.
        val hasTopicLink = sectionLinks?.any { feedSectionLink: FeedSectionLink ->
            feedSectionLink.feedType == "topic"
        } ?: false

        val boardLink = sectionLinks?.find { feedSectionLink: FeedSectionLink ->
            feedSectionLink.feedType == "board"
        }

        // Every non-board link, or an empty list when there are no links. It drives both the
        // unfollow rows and the exclusions in addTopicUndoRowsForItem.
        val other = sectionLinks?.filterNot { feedSectionLink: FeedSectionLink ->
            feedSectionLink.feedType == "board"
        } ?: listOf()

        val selectedBoardId = Ref.ObjectRef<String?>()
        // The boards request runs only when a board link and a topic link are both present. It is
        // subscribed on IO and observed on the main thread, and its consumer and completion step
        // receive the shared state. The loading indicator is shown before the request starts.
        if (boardLink != null && hasTopicLink) {
            builder.setLoadingVisible(true)
            FlipboardManager.instance.flapClient.boards().subscribeOnIo().observeOnMainThread()
                .doOnNext(BoardsResponseConsumer(builder, boardLink, selectedBoardIndex, selectedBoardId, other, activity, boardTopicIds, unfollowedSections))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(CleanupRunnable(
                    builder,
                    activity,
                    feedItem,
                    unhiddenTopics,
                    other,
                    domainHideSelected
                ))
                .subscribe(SimpleObserver())
        } else {
            // Synchronous path, in fixed order: unfollow rows for the non-board links, then topic
            // undo rows that skip those links, then the mute-domain row.
            for (sectionLink in other) {
                addUnfollowRow(activity, builder, unfollowedSections, sectionLink)
            }
            addTopicUndoRowsForItem(activity, builder, feedItem, unhiddenTopics, other)
            addMuteDomainRow(activity, builder, feedItem) {
                domainHideSelected.element = it
            }
        }

        // Attached right away, while the boards request may still be running. The listener holds
        // the shared refs and sets and reads them only when confirm is tapped.
        builder.setConfirmClickListener(
            NotInterestedClickListener(
                builder, selectedBoardId, selectedBoardIndex,
                boardTopicIds, unfollowedSections, navFrom, unhiddenTopics,
                section, feedItem, domainHideSelected
            )
        )
    }

    /**
     * Inflates one row, sets its title and action label, and wires the toggle with both the label
     * and alternate-state resource ids plus the callback. The row is returned, not added; callers
     * add it with builder.addView.
     */
    internal fun buildTopicRow(activity: FlipboardActivity, builder: ActionSheet, title: CharSequence,
                              labelResId: Int, stateResId: Int, listener: (Boolean) -> Unit): View {
        val row = builder.inflateLayout(R.layout.item_action_topic_disinterest_submenu_list_item)
        val topicName = row.findViewById(R.id.topic_name) as TextView
        topicName.text = title
        val actionView = row.findViewById(R.id.topic_select) as TextView
        actionView.setText(labelResId)
        val toggleClickListener = ToggleSelectionClickListener(row, topicName, activity, actionView, stateResId, labelResId,
                listener)
        actionView.setOnClickListener(toggleClickListener)
        return row
    }

    internal fun addUnfollowRow(activity: FlipboardActivity, builder: ActionSheet,
                               unfollowedTopics: MutableSet<Section>, sectionLink: FeedSectionLink) {
        // Rows are built only for links whose remote id matches one of the user's sections. Links
        // with no match get no row, and topic sections have their title decorated as a hashtag.
        val section = FlipboardManager.instance.user.sections.firstOrNull { it.remoteId == sectionLink.remoteid }
        if (section != null) {
            val titleText: CharSequence = if (section.isTopic) sectionLink.title.decorateHashtag() else sectionLink.title
            builder.addView(buildTopicRow(activity, builder, titleText, R.string.unfollow_button, R.string.social_button_follow, SelectionToggleHandler(unfollowedTopics, section)))
        }
    }

    internal fun addTopicUndoRowsForItem(activity: FlipboardActivity, builder: ActionSheet, feedItem: FeedItem, unhiddenTopics: MutableSet<FeedSectionLink>, hiddenTopicLinks: List<FeedSectionLink>) {
        val relatedTopics = feedItem.relatedTopics
        // Related topics whose remoteid matches a hidden link are skipped. Example: related [A, B]
        // and hidden [B] give only A's row. If the user does not follow B, B gets neither an
        // unfollow row nor a row here.
        relatedTopics
                .filter { link -> hiddenTopicLinks.none { it.remoteid == link.remoteid } }
                .forEach { builder.addView(buildTopicRow(activity, builder, it.title.decorateHashtag(), R.string.tune_show_less, R.string.undo_button, SectionLinkToggle(it, activity, builder, unhiddenTopics)))
                }
    }


    /**
     * Nothing is added for a null or empty source domain, so the shared selection flag keeps its
     * previous value.
     */
    internal fun addMuteDomainRow(activity: FlipboardActivity, builder: ActionSheet, feedItem: FeedItem, listener: (Boolean) -> Unit) {
        if (!feedItem.sourceDomain.isNullOrEmpty()) {
            val formattedTitle = StringFormatter.format(activity.getString(R.string.less_like_this_mute_domain, feedItem.sourceDomain))
            builder.addView(buildTopicRow(activity, builder, formattedTitle, R.string.hide_confirm_button, R.string.unmute, BooleanCallbackAdapter(listener)))
        }
    }

    // Logs the outcome of a show-less action
    fun logShowLessEvent(
        feedItem: FeedItem,
        section: Section,
        success: Boolean,
        method: String,
        topicName: String?,
        containingUsage: String?
    ) {
        // Success is encoded as 1 or 0. target_id is set only when topicName is non-empty, while
        // nav_from is set even when it is null.
        UsageEventTracker.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.show_less, section, feedItem, null)
                .set(UsageEvent.CommonEventData.success, if (success) 1 else 0)
                .set(UsageEvent.CommonEventData.method, method)
                .set(UsageEvent.CommonEventData.nav_from, containingUsage)
                .apply {
                    if (!topicName.isNullOrEmpty()) {
                        set(UsageEvent.CommonEventData.target_id, topicName)
                    }
                }
                .submit()
    }

    internal fun logReport(
        feedItem: FeedItem,
        section: Section,
        success: Boolean,
        targetId: String?,
        navFrom: String?
    ) {
        // Unlike logShowLessEvent, target_id is always set, even when targetId is null.
        UsageEventTracker.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.report, section, feedItem, null)
                .set(UsageEvent.CommonEventData.success, if (success) 1 else 0)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.target_id, targetId)
                .submit()
    }

    /**
     * One row per topic. With dismissOnClick false, tapping a topic keeps the sheet open, so
     * several topics can be selected into selectedIds before confirm reads them.
     */
    internal fun showOffTopicDialog(
        activity: FlipboardActivity,
        feedItem: FeedItem,
        section: Section,
        containingUsage: String?,
        reportableTopics: MutableList<Reportable>
    ) {
        val selectedIds: MutableSet<Reportable> = LinkedHashSet()
        val builder = ActionSheet.create(activity)
        builder.addHeaderRes(R.string.how_is_this_off_topic)
        for (topic in reportableTopics) {
            builder.addAction(StringFormatter.format(
                    activity.resources.getString(R.string.this_story_wrong_topic_format, topic.title)),
                dismissOnClick = false,
                onClick = ReportSelectionToggle(topic,
                    builder,
                    reportableTopics,
                    activity,
                    selectedIds,
                    feedItem,
                    section,
                    containingUsage))
        }

        builder.setConfirmClickListener(OffTopicClickListener(builder, reportableTopics, activity, selectedIds, feedItem, section, containingUsage))
        builder.show()
    }

    /**
     * Both listeners are built from the same item, section, usage and action. A null
     * actionEventValue is passed to flagItem as an empty string, and includeEmail is true unless
     * the caller passes false.
     */
    internal fun reportWithListeners(activity: FlipboardActivity, feedItem: FeedItem, section: Section, action: String?, actionEventValue: String?, containingUsage: String?, includeEmail: Boolean = true) {
        val reportClickListener = ReportClickListener(feedItem, section, containingUsage, action)
        val reportAltClickListener = ReportAltClickListener(feedItem, section, containingUsage, action)

        SocialActions.Reporter.flagItem(activity, section, feedItem, actionEventValue.orEmpty(), includeEmail, reportClickListener, reportAltClickListener)
    }
}
