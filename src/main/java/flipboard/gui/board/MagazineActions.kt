/*
 * Builds the magazine and section action sheets and dialogs, runs the edit, share, create and
 * delete flows they start, and logs usage events for them. Each menu entry gets a handler object
 * carrying the activity, section, magazine and navigation data it needs. Text edits go through
 * saveMagazineDetails, which changes the magazine in place, asks the user service to update it and
 * schedules a loading dialog after a delay. Sharing needs the "flipboard" account, may look up the
 * TOC section through fetchTocSection first, and ends in flapClient.postShare. Network work runs
 * as Rx chains started with a SimpleObserver, with side effects placed in doOnNext, doOnError and
 * doFinally.
 */
package flipboard.gui.board

import android.support.v7.widget.SwitchCompat
import android.text.InputType
import flipboard.app.R
import app.usage.UsageEventTracker
import app.util.Format
import app.util.getColor
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as SimpleObserver
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.gui.MessageHelper
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.gui.dialog.LoadingDialog
import flipboard.io.FavoriteSections
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.rx.Optional
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheet
import flipboard.util.MagazineCoverHelper
import flipboard.util.bindToActivity
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

/**
 * A collection of helpers for magazine editing interactions
 */
object MagazineActions {

    /**
     * The menu label for editing the description and the description dialog's title both use this
     * id; showEditDialog also passes it to MagazineEditDialog as titleRes.
     */
    val magazineEditDescription: Int = R.string.magazine_editing_edit_description


    /**
     * Only forwards; authorName, partnerId and navFrom reach the result consumer, not the share
     * request.
     */
    fun shareMagazine(activity: FlipboardActivity, authorName: String, remoteId: String, title: String?, imageUrl: String?, partnerId: String?, shareWithImage: Boolean, rootTopicId: String?, navFrom: String) {
        postMagazineShare(activity, authorName, remoteId, title, imageUrl, partnerId, shareWithImage, rootTopicId, navFrom)
    }

    /**
     * The share request gets only remoteId, title, imageUrl, a constant true and rootTopicId.
     * shareWithImage, authorName, partnerId and navFrom go only to ShareResultConsumer, which runs
     * on each emitted result. Subscribing with SimpleObserver is what starts the request.
     */
    private fun postMagazineShare(activity: FlipboardActivity, authorName: String, remoteId: String, title: String?, imageUrl: String?, partnerId: String?, shareWithImage: Boolean, rootTopicId: String?, navFrom: String) {
        FlipboardManager.instance.flapClient.postShare(activity, remoteId, title, imageUrl, true, rootTopicId)
                .doOnNext(ShareResultConsumer(shareWithImage, activity, authorName, title, remoteId, partnerId, navFrom))
                .subscribe(SimpleObserver())
    }

    /**
     * Delegates to MagazineCoverHelper.resetCover; CoverResetObserver receives the outcome
     * together with the section, the navigation method, the source and the activity.
     */
    fun fetchMagazineSettings(flipboardActivity: FlipboardActivity, section: Section, magazine: Magazine, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        MagazineCoverHelper.resetCover(magazine, CoverResetObserver(section, navMethod, navFrom, flipboardActivity))
    }

    fun showPrivacyToggleDialog(flipboardActivity: FlipboardActivity, section: Section, magazine: Magazine, navMethod: UsageEvent.MethodEventData, navFrom: String) {

        // A Ref.BooleanRef lets the listener and this function share one mutable flag. It starts
        // as false.
        val failed = Ref.BooleanRef()
        failed.element = false

        val privacyActionSheet = ActionSheet.create(flipboardActivity)
        val toggle = privacyActionSheet.inflateLayout(R.layout.privacy_item)
        val toggleSwitch = toggle.findViewById<SwitchCompat>(R.id.magazine_action_privacy_toggle)
        // The switch is on while the magazine is hidden
        toggleSwitch.isChecked = !magazine.isMagazineVisible
        // The listener is attached after the initial isChecked assignment, so setting the starting
        // state does not trigger a visibility change.
        toggleSwitch.setOnCheckedChangeListener(MagazineVisibilityListener(toggleSwitch, magazine, flipboardActivity, failed, section, navMethod, navFrom))
        privacyActionSheet.addView(toggle)
        privacyActionSheet.show()
    }

    /**
     * Builds six entries in a fixed order: title, description, contributors, cover reset, privacy
     * and delete. Each entry gets its own handler built from the same five arguments.
     */
    fun showMagazineEditMenu(flipboardActivity: FlipboardActivity, section: Section, magazine: Magazine, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        val actionSheet = ActionSheet.create(flipboardActivity)
        actionSheet.addAction(flipboardActivity.getString(R.string.magazine_editing_edit_title), onClick = EditTitleAction(flipboardActivity, section, magazine, navMethod, navFrom))
        actionSheet.addAction(flipboardActivity.getString(magazineEditDescription), onClick = EditDescriptionAction(flipboardActivity, section, magazine, navMethod, navFrom))
        actionSheet.addAction(flipboardActivity.getString(R.string.magazine_menu_edit_contributors), onClick = SectionOpenAction(flipboardActivity, section, magazine, navMethod, navFrom))
        actionSheet.addAction(flipboardActivity.getString(R.string.action_sheet_reset_cover), onClick = ResetCoverAction(flipboardActivity, section, magazine, navMethod, navFrom))
        actionSheet.addAction(flipboardActivity.getString(R.string.magazine_menu_privacy), onClick = SectionEventLambda(flipboardActivity, section, magazine, navMethod, navFrom))
        // Only the delete entry has a subtitle, which is the section's display title formatted
        // into a string and shown in medium gray.
        actionSheet.addAction(flipboardActivity.getString(R.string.action_sheet_delete_section), Format.format(flipboardActivity.getString(R.string.action_sheet_delete_subtitle_format), section.displayTitle), subtitleColor = getColor(flipboardActivity, R.color.gray_medium), onClick = MagazineTargetLambda(flipboardActivity, section, magazine, navMethod, navFrom))
        actionSheet.show()

        // Both events are submitted as soon as the menu is shown, whether or not the user picks an
        // entry.
        SectionMembersHelper.submitEditEvent(navMethod, navFrom)
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.magazine_settings)
                .set(UsageEvent.CommonEventData.section_id, section.remoteId).submit()
    }

    /**
     * Public entry point to saveMagazineDetails. The edit dialogs' listeners can save new text
     * through it.
     */
    fun updateMagazine(activity: FlipboardActivity, magazine: Magazine, section: Section, title: String, description: String, data: UsageEvent.MethodEventData, sourceName: String) {
        saveMagazineDetails(activity, magazine, section, title, description, data, sourceName)
    }

    fun shareMagazineUrl(magazine: Magazine, activity: FlipboardActivity, rootTopicId: String?, navFrom: String) {
        // Shares with shareWithImage set to true and no partner id. The image is the largest
        // available URL, or null when the magazine has no image.
        shareWithFlipboardAccount(activity, magazine.remoteid, magazine.title, magazine.image?.largestAvailableUrl, null, true, rootTopicId, navFrom)
    }

    fun showEditTitleDialog(flipboardActivity: FlipboardActivity, section: Section, magazine: Magazine, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        val dialog = EditTextDialogFragment()
        dialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        // The title is limited to 140 characters and checked by TitleValidator. The description
        // dialog has neither limit.
        dialog.setMaxCharacters(140)
        dialog.setSingleLine(true)
        dialog.setText(magazine.title)
        dialog.addValidator(TitleValidator(""))
        MagazineActions.showEditDialog(dialog, flipboardActivity, magazine, section, R.string.edit_magazine_title, navMethod, navFrom)
    }

    fun showSectionActions(flipboardActivity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        // Finds the user's magazine through the section's magazine target. The result is null when
        // no magazine matches.
        val magazine = FlipboardManager.instance.user.findMagazineByTarget(section.meta2.magazineTarget)
        val actionSheet = ActionSheet.create(flipboardActivity)
        // Only a magazine whose author id equals the current user's uid gets the edit entry. The
        // shared section items are added after it in either case.
        if (magazine?.author?.userid == FlipboardManager.instance.user.uid) {
            actionSheet.addAction(Format.format(flipboardActivity.getString(R.string.action_sheet_edit_section_format), magazine!!.title), onClick = MagazineSelectedAction(magazine, flipboardActivity, section, navMethod, navFrom))
        }
        actionSheet.addSectionMenuItems(flipboardActivity, section, navMethod, navFrom)

        actionSheet.show()
    }

    /**
     * The default title is evaluated at each call: it is the magazineTarget of the user's magazine
     * whose remote id matches the section, or null when there is none. It is passed on only to
     * DeleteMagazineDialogListener.
     */
    fun showDeleteSectionDialog(flipboardActivity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String, title: String? = FlipboardManager.instance.user.findMagazineByRemoteId(section.remoteId)?.magazineTarget) {
        val dialog = AlertDialogFragment()
        dialog.setTitle(flipboardActivity.getString(R.string.delete_section_alert_title))
        dialog.setMessage(Format.format(flipboardActivity.getString(R.string.delete_section_alert_message_format), section.displayTitle))
        dialog.setPositiveText(R.string.delete_button)
        dialog.setNegativeText(R.string.cancel_button)
        dialog.setDialogListener(DeleteMagazineDialogListener(flipboardActivity, section, title, navMethod, navFrom))
        dialog.show(flipboardActivity.supportFragmentManager, "delete_magazine_dialog")
    }

    fun showDeleteFailedMessage(activity: FlipboardActivity) {
        activity.toaster.show(activity.resources.getString(R.string.flip_error_delete_failed))
    }

    /**
     * The description accepts sentence capitalization and up to 8 lines, and it has no validator
     * or character limit.
     */
    fun showEditDescriptionDialog(flipboardActivity: FlipboardActivity, section: Section, magazine: Magazine, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        val dialog = EditTextDialogFragment()
        dialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        dialog.setMaxLines(8)
        dialog.setText(magazine.description)
        showEditDialog(dialog, flipboardActivity, magazine, section, magazineEditDescription, navMethod, navFrom)
    }

    /**
     * Common setup for both edit dialogs. The dialog cannot be cancelled, so it closes only
     * through OK or Cancel. titleRes is the only argument besides the dialog that differs between
     * the title and the description callers.
     */
    private fun showEditDialog(dialog: EditTextDialogFragment, activity: FlipboardActivity, magazine: Magazine, section: Section, titleRes: Int, data: UsageEvent.MethodEventData, sourceName: String) {
        dialog.setTitle(titleRes)
        dialog.setCancelable(false)
        dialog.setPositiveText(R.string.ok_button)
        dialog.setNegativeText(R.string.cancel_button)
        dialog.setDialogListener(MagazineEditDialog(dialog, titleRes, activity, magazine, section, data, sourceName))
        dialog.show(activity, "edit_dialog")
    }

    /**
     * An extension declared inside the object, so callers need MagazineActions in scope to use it.
     * The home entry toggles: "remove" appears when FavoriteSections already holds the section,
     * otherwise "add". Delete is offered only when deletable is true and the section is either a
     * board or a magazine whose author is the current user.
     */
    fun ActionSheet.addSectionMenuItems(flipboardActivity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String, deletable: Boolean = true) {
        if (FavoriteSections.instance.containsSection(section)) {
            addAction(flipboardActivity.getString(R.string.action_sheet_remove_from_home), Format.format(flipboardActivity.getString(R.string.action_sheet_remove_from_home_subtitle_format), section.displayTitle), subtitleColor = getColor(flipboardActivity, R.color.gray_medium), onClick = RemoveFromHomeAction(flipboardActivity, section, navMethod, navFrom))
        } else {
            addActionRes(R.string.action_sheet_add_to_home, onClick = AddToHomeAction(section, flipboardActivity, navMethod, navFrom))
        }
        if (deletable) {
            // Boards skip the magazine lookup because they qualify for delete without it.
            val magazineTarget = if (section.isBoard) null else FlipboardManager.instance.user.findMagazineByTarget(section.meta2.magazineTarget)
            if (section.isBoard || magazineTarget?.author?.userid == FlipboardManager.instance.user.uid) {
                addAction(flipboardActivity.getString(R.string.action_sheet_delete_section), Format.format(flipboardActivity.getString(R.string.action_sheet_delete_subtitle_format), section.displayTitle), subtitleColor = getColor(flipboardActivity, R.color.gray_medium), onClick = DeleteSectionAction(flipboardActivity, section, navMethod, navFrom))
            }
        }
    }

    /**
     * Offers three ways to create a magazine, and each handler receives the same sourcesAvailable,
     * navFrom and magId. This sheet is built with the ActionSheet constructor, not
     * ActionSheet.create.
     */
    fun showMagazineTypeDialog(activity: FlipboardActivity, sourcesAvailable: Boolean, navFrom: String, magId: String? = null) {
        val actionSheet = ActionSheet(activity)
        actionSheet.addActionRes(R.string.make_a_magazine_for_specific_sources_title, R.string.make_a_magazine_for_specific_source_subtitle, onClick = BoardCreateAction(activity, sourcesAvailable, navFrom, magId))
        actionSheet.addActionRes(R.string.make_a_magazine_for_sharing_in_group_title, R.string.make_a_magazine_for_sharing_in_group_subtitle, onClick = GroupMagazineCreateAction(activity, sourcesAvailable, navFrom, magId))
        actionSheet.addActionRes(R.string.make_a_magazine_for_collecting_title, R.string.make_a_magazine_for_collecting_subtitle, onClick = MagazineCreateAction(activity, sourcesAvailable, navFrom, magId))
        actionSheet.show()
    }

    /**
     * Fetches the TOC on the IO scheduler and delivers it on the main thread, where
     * TocSectionFinder picks the entry for remoteId. onErrorReturn turns any failure into the
     * EmptyTocSectionFallback value, so subscribers get one item and never an error from this
     * chain.
     */
    fun fetchTocSection(remoteId: String): Observable<Optional<TocSection>> {
        return observeOnMainThread(subscribeOnIo(FlipboardManager.instance.flapClient.fetchToc()))
                .map(TocSectionFinder(remoteId))
                .onErrorReturn(EmptyTocSectionFallback)
    }

    fun openSectionInfo(activity: FlipboardActivity, section: Section) {
        // Because errors become a fallback item, MagazineOpenConsumer runs on failure as well as
        // on success.
        fetchTocSection(section.remoteId).doOnNext(MagazineOpenConsumer(activity)).subscribe(SimpleObserver())
    }

    fun logMagazineView(section: Section) {

        // number_items counts the section's items that are not section covers. For example, 10
        // items with 1 cover give 9.
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.type, section.usageType).set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.magazine_view).set(UsageEvent.CommonEventData.number_items, section.items.filter { !it.isSectionCover }.size).set(UsageEvent.CommonEventData.section_id, section.remoteId).submit()
    }

    fun logMagazineEvent(type: String, success: Int, navFrom: String?, section: TocSection? = null) {
        // target_id joins the subsections with commas after mapping each through
        // TopicInfoTransform. It is null when section is null or has no subsections, and
        // section_id repeats the remote id already set as magazine_id.
        createMagazineEvent(type, success, navFrom, section?.remoteid, section?.title).set(UsageEvent.CommonEventData.section_id, section?.remoteid).set(UsageEvent.CommonEventData.target_id, section?.subsections?.joinToString(separator = ",", transform = TopicInfoTransform)).submit()
    }

    fun logMagazineVisibility(magazineVisibility: MagazineVisibility, success: Int, navFrom: String?, magazineId: String? = null, magazineName: String? = null) {
        // Every visibility except privateMagazine is logged as "public_mag".
        val type = if (magazineVisibility == MagazineVisibility.privateMagazine) "private_mag" else "public_mag"
        createMagazineEvent(type, success, navFrom, magazineId, magazineName).submit()
    }

    /**
     * Returns the event without submitting it, so callers can add fields first. logMagazineEvent
     * adds two fields before submitting; logMagazineVisibility submits it unchanged.
     */
    fun createMagazineEvent(type: String, success: Int, navFrom:String?, magazineId: String?, magazineName: String?): UsageEvent {
        return UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine).apply {
            set(UsageEvent.CommonEventData.type, type)
            set(UsageEvent.CommonEventData.magazine_id, magazineId)
            set(UsageEvent.CommonEventData.magazine_name, magazineName)
            set(UsageEvent.CommonEventData.success, success)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }
    }

    fun logMagazineEdit(section: Section, type: UsageEvent.EventDataType, data: UsageEvent.MethodEventData?, navFrom: String, success: Int) {
        // UsageEventTracker.create takes the category before the action and also takes the
        // section, unlike UsageEvent.create elsewhere in this file.
        UsageEventTracker.create(UsageEvent.EventCategory.magazine, UsageEvent.EventAction.edit, section).apply {
            set(UsageEvent.CommonEventData.type, type)
            set(UsageEvent.CommonEventData.method, data)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            set(UsageEvent.CommonEventData.success, success)
            submit()
        }
    }

    /**
     * The invite target is always email.
     */
    fun logInviteContributor(remoteId: String, partnerId: String?, navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.magazine_id, remoteId)
                .set(UsageEvent.CommonEventData.partner_id, partnerId)
                .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                .set(UsageEvent.CommonEventData.nav_from, navFrom).submit()
    }

    /**
     * LoadingDialog, EditMagazineRunnable and EditTitleObserver are wired together before the
     * request starts. The observer receives the runnable and the dialog, along with the magazine,
     * section and navigation data.
     */
    private fun saveMagazineDetails(activity: FlipboardActivity, magazine: Magazine, section: Section, title: String, description: String, data: UsageEvent.MethodEventData, sourceName: String) {
        val loadingDialog = LoadingDialog()
        loadingDialog.setMessage(R.string.editing_magazine_progress_text)
        loadingDialog.setDialogListener(DialogDismissHandler())

        val runnable = EditMagazineRunnable(loadingDialog, activity)
        val observer = EditTitleObserver(section, data, sourceName, magazine, activity, runnable, loadingDialog)

        // The title and description are written into the magazine itself before the update call,
        // so the object passed to updateMagazine already carries the new values.
        magazine.title = title
        magazine.description = description
        FlipboardManager.instance.user.updateMagazine(magazine, observer)
        // The runnable is posted 500 ms after the update is requested and gets the loading dialog
        // and the activity.
        FlipboardManager.instance.postDelayed(runnable, 500)
    }

    private fun shareWithFlipboardAccount(activity: FlipboardActivity, remoteId: String, title: String?, imageUrl: String?, partnerId: String?, shareWithImage: Boolean, rootTopicId: String?, navFrom: String) {
        // Sharing requires the "flipboard" account and a non-null title. If either is missing, a
        // generic share error is shown and nothing is sent.
        val account = FlipboardManager.instance.user.findAccount("flipboard")
        if (account != null && title != null) {
            // Null or blank rootTopicId takes the longer path of fetching the TOC section first;
            // any other rootTopicId is posted directly without that lookup.
            if (rootTopicId.isNullOrBlank()) {
                // TocSectionConsumer receives the whole account and completes the share once the
                // TOC lookup emits.
                fetchTocSection(remoteId)
                        .doOnNext(TocSectionConsumer(activity, account, remoteId, title, imageUrl, partnerId, shareWithImage, navFrom))
                        .subscribe(SimpleObserver())
            } else {
                // The account name becomes authorName, which reaches only ShareResultConsumer.
                postMagazineShare(activity, account.name, remoteId, title, imageUrl, partnerId, shareWithImage, rootTopicId, navFrom)
            }
        } else {
            MessageHelper.showError(activity, activity.getString(R.string.share_error_generic))
        }
    }

    /**
     * Sections are shared with shareWithImage set to false, using partnerId2 as the partner id.
     */
    fun shareSection(activity: FlipboardActivity, section: Section, rootTopicId: String?, navFrom: String) = shareWithFlipboardAccount(activity, section.remoteId, section.displayTitle, section.imageUrl, section.partnerId2, false, rootTopicId, navFrom)

    /** [fetchSectionWithProgress] for callers that pass the request as an argument. */
    fun fetchSectionWithProgress(request: Observable<*>, activity: FlipboardActivity, section: Section, eventType: UsageEvent.EventDataType, navMethod: UsageEvent.MethodEventData, navFrom: String, sectionTracking: Boolean = true) =
            request.fetchSectionWithProgress(activity, section, eventType, navMethod, navFrom, sectionTracking)

}

/**
 * Shows a loading dialog while this request runs and logs the edit when it ends.
 */
fun Observable<*>.fetchSectionWithProgress(activity: FlipboardActivity, section: Section, eventType: UsageEvent.EventDataType, navMethod: UsageEvent.MethodEventData, navFrom: String, sectionTracking: Boolean = true) {
    // The loading dialog is shown before the request is subscribed.
    val loadingDialog = LoadingDialog()
    loadingDialog.setMessage(R.string.loading)
    loadingDialog.show(activity, "loading")
    // Runs the request on IO and delivers results on the main thread, bound to the activity's
    // lifecycle. doFinally dismisses the dialog on completion, on error and on disposal. Errors go
    // to UploadFailureHandler before reaching SimpleObserver.
    observeOnMainThread(subscribeOnIo(this)).bindToActivity(activity)
            .doOnNext(MagazineEditSuccessConsumer(section, eventType, navMethod, navFrom))
            .doOnError(UploadFailureHandler<Any>(section, eventType, navMethod, navFrom, sectionTracking, activity))
            .doFinally(DismissLoadingAction(loadingDialog))
            .subscribe(SimpleObserver())
}
