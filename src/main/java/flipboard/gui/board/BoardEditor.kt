/*
 * Drives the editing of a board-backed Section: action sheets or a bottom sheet offer the edits,
 * dialogs collect new text or a delete confirmation, and Rx requests on FlipboardManager's
 * flapClient make the server change. Every request uses the same chain: subscribeOnIo,
 * observeOnMainThread, a doOnNext consumer for the result, a doOnError consumer, and a doFinally
 * action that receives the dialog tied to the request. openBoardEditor fetches board info first
 * and hands editingTitle on to the consumer of that info. The dialog paths pass the section and
 * navigation data into listener objects instead of acting inline, and nothing is kept between
 * calls.
 */
package flipboard.gui.board

import flipboard.app.R
import app.ui.StringFormatter
import app.ui.getColor
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.gui.dialog.LoadingDialog
import flipboard.gui.section.FeedItemMenus
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheet

/**
 * A stateless singleton: each call builds its own dialogs, listeners and Rx chain, so calls do not
 * affect one another.
 */
object BoardEditor {

    /**
     * Delegates to deleteBoardRequest; the given LoadingDialog is not shown here, it is only
     * handed to the doFinally action of the request.
     */
    internal fun deleteBoard2(boardId: String?, activity: FlipboardActivity, section: Section, dialog: LoadingDialog) {
        deleteBoardRequest(boardId, activity, section, dialog)
    }

    private fun deleteBoardRequest(boardId: String?, activity: FlipboardActivity, section: Section, dialog: LoadingDialog) {
        // doFinally runs after either doOnNext/completion or doOnError, so PlaybackEndedRunnable
        // gets the dialog on both the success and the failure path; EmptyObserver only starts the
        // chain, and all handling lives in the doOn operators.
        FlipboardManager.instance.flapClient.client.deleteBoard(boardId)
                .subscribeOnIo().observeOnMainThread().doOnNext(BoardRemovedConsumer(section, activity))
                .doOnError(BoardErrorConsumer(activity)).doFinally(PlaybackEndedRunnable(activity, dialog)).subscribe(EmptyObserver())
    }

    /**
     * Entry point for saving an edited title and description; boardInfo supplies both the board id
     * and the version sent with the update.
     */
    internal fun updateBoardInfo(
            activity: FlipboardActivity,
            section: Section,
            boardInfo: TocSection,
            title: String,
            description: String?,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String
    ) {
        updateBoardRequest(activity, section, boardInfo, title, description, navMethod, navFrom)
    }

    /**
     * The caller supplies the EditTextDialogFragment; it is configured and shown only if the
     * activity is resumed.
     */
    fun showEditBoardDialog(
            editDialog: EditTextDialogFragment,
            activity: FlipboardActivity,
            section: Section,
            tocSection: TocSection,
            editingTitle: Boolean,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String
    ) {
        showEditBoardDialogIfAllowed(editDialog, activity, section, tocSection, editingTitle, navMethod, navFrom)
    }

    /**
     * Builds a four-entry sheet: edit title, edit description, edit sources, and delete with a
     * gray subtitle; each entry's handler receives the same activity, section and navigation data.
     */
    fun showSectionOptions(flipboardActivity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        val actionSheet = ActionSheet.create(flipboardActivity)
        val editTitle = flipboardActivity.getString(R.string.magazine_editing_edit_title)
        actionSheet.addAction(editTitle, onClick = EditBoardTitleLambda(flipboardActivity, section, navMethod, navFrom))
        val editDescription = flipboardActivity.getString(MagazineActions.magazineEditDescription)
        actionSheet.addAction(editDescription, onClick = EditBoardDescriptionLambda(flipboardActivity, section, navMethod, navFrom))
        val editSources = flipboardActivity.getString(R.string.action_sheet_edit_sources)
        actionSheet.addAction(editSources, onClick = SectionOpener(flipboardActivity, section, navMethod, navFrom))
        val deleteSection = flipboardActivity.getString(R.string.action_sheet_delete_section)
        // The delete subtitle fills the format's placeholder with section.displayTitle, so for a
        // section titled "Travel" the subtitle names "Travel".
        actionSheet.addAction(deleteSection,
                StringFormatter.format(flipboardActivity.getString(R.string.action_sheet_delete_subtitle_format), section.displayTitle),
                subtitleColor = getColor(flipboardActivity, R.color.gray_medium),
                onClick = DeleteSectionAction(flipboardActivity, section, navMethod, navFrom))
        actionSheet.show()
        // Sent each time the sheet is opened, before and regardless of any choice the user makes.
        SectionMembersHelper.submitEditEvent(navMethod, navFrom, section.tocSection.subsections)
    }

    private fun showEditBoardDialogIfAllowed(
            editDialog: EditTextDialogFragment,
            activity: FlipboardActivity,
            section: Section,
            tocSection: TocSection,
            editingTitle: Boolean,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String
    ) {
        // When the activity is not resumed the call does nothing: no dialog setup, no listener, no
        // show.
        if (activity.isResumed) {
            // editingTitle picks the heading: true gives edit_magazine_title, false gives
            // magazine_editing_edit_description.
            editDialog.setTitle(if (editingTitle) R.string.edit_magazine_title else R.string.magazine_editing_edit_description)
            editDialog.setCancelable(false)
            editDialog.setPositiveText(R.string.ok_button)
            editDialog.setNegativeText(R.string.cancel_button)
            // The listener receives the dialog itself and editingTitle so it can read the entered
            // text and know which field it belongs to.
            editDialog.setDialogListener(EditSectionDialogListener(editDialog, editingTitle, activity, section, tocSection, navMethod, navFrom))
            editDialog.showIfActive(activity, "edit_dialog")
        }

    }

    /**
     * Only asks for confirmation; the delete is left to DeleteBoardAction, which receives boardId
     * (possibly null) and onFavoritesChanged unchanged, the latter defaulting to a no-op.
     */
    fun showDeleteSectionDialog(
            section: Section,
            activity: FlipboardActivity,
            boardId: String?,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String,
            onFavoritesChanged: (List<Section>) -> Unit = {}
    ) {
        val alertDialog = AlertDialogFragment()
        alertDialog.setTitle(activity.getString(R.string.delete_section_alert_title))
        alertDialog.setMessage(StringFormatter.format(activity.getString(R.string.delete_section_alert_message_format), section.displayTitle))
        alertDialog.setPositiveText(R.string.delete_button)
        alertDialog.setNegativeText(R.string.cancel_button)
        alertDialog.setDialogListener(DeleteBoardAction(activity, section, navMethod, navFrom, boardId, onFavoritesChanged))
        alertDialog.showIfActive(activity, "delete_board")
    }

    /**
     * The progress dialog is shown before the request starts and passed to RefreshCompleteAction
     * in doFinally, so it is handed off whether the update succeeds or fails.
     */
    private fun updateBoardRequest(
            activity: FlipboardActivity,
            section: Section,
            boardInfo: TocSection,
            title: String,
            description: String?,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String
    ) {
        val progressDialog = LoadingDialog()
        progressDialog.setMessage(R.string.editing_magazine_progress_text)
        progressDialog.setDialogListener(DialogDismissHandler())
        progressDialog.showIfActive(activity, "update_board")
        // Both the success and error listeners get the same section and navigation data, so either
        // outcome can be reported against the same edit.
        FlipboardManager.instance.flapClient.client
                .updateBoardTitleAndDescription(boardInfo.boardId, title, description, boardInfo.version)
                .subscribeOnIo().observeOnMainThread().doOnNext(EditTitleSuccessListener(section, navMethod, navFrom, activity))
                .doOnError(EditTitleErrorListener(section, navMethod, navFrom, activity)).doFinally(RefreshCompleteAction(activity, progressDialog)).subscribe(EmptyObserver())
    }

    /**
     * Two-step edit: a loading dialog is shown, board info for section.boardId is fetched, and
     * BoardsResponseConsumer continues with the result while ErrorConsumer handles failure.
     */
    internal fun openBoardEditor(
            flipboardActivity: FlipboardActivity,
            section: Section,
            editingTitle: Boolean,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String
    ) {
        val loadingDialog = LoadingDialog()
        loadingDialog.setMessage(R.string.loading)
        loadingDialog.showIfActive(flipboardActivity, "edit_board")
        // editingTitle is passed through unchanged to the consumer that receives the fetched board
        // info.
        FlipboardManager.instance.flapClient.client.getBoardInfo(section.boardId)
                .subscribeOnIo().observeOnMainThread().doOnNext(BoardsResponseConsumer(editingTitle, flipboardActivity, section, navMethod, navFrom))
                .doOnError(ErrorConsumer(flipboardActivity)).doFinally(RefreshCompleteAction(flipboardActivity, loadingDialog)).subscribe(EmptyObserver())
    }

    /**
     * Any open sheet is dismissed first so the customize view replaces it;
     * onSheetDismissedCallback defaults to a no-op and goes only to the controller.
     */
    fun showBottomSheetMenu(
            activity: FlipboardActivity,
            section: Section,
            navMethod: UsageEvent.MethodEventData,
            navFrom: String,
            onSheetDismissedCallback: () -> Unit = {}
    ) {
        activity.bottomSheet.dismissSheet()
        val controller = TopicCustomizeController(section, activity, activity.bottomSheet, navMethod, navFrom, onSheetDismissedCallback)
        val doneButton = controller.createDoneButton()
        // Let the sheet peek at two thirds of the layout height
        activity.bottomSheet.setPeekSheetTranslation(activity.bottomSheet.height * 2.0f / 3.0f)
        activity.bottomSheet.showWithSheetView(controller.contentView, DoneButtonSheetListener(doneButton))
        // Sends the same edit event as showSectionOptions, so both menus are counted alike.
        SectionMembersHelper.submitEditEvent(navMethod, navFrom, section.tocSection.subsections)
    }

    /**
     * Builds a one-action sheet for hiding the franchise named by featureSectionLink, with an
     * optional header explaining why the item was shown.
     */
    fun showHideFranchiseDialog(
            activity: FlipboardActivity,
            section: Section,
            item: FeedItem,
            featureSectionLink: FeedSectionLink,
            navFrom: String
    ) {
        val actionSheet = ActionSheet.create(activity)
        // The header is added only when the item has a reason and the reason text is neither null
        // nor blank; otherwise the sheet holds just the hide action.
        if (item.hasReason()) {
            val reason = FeedItemMenus.getReasonText(activity, item, section, "franchise_opt_out")
            if (!reason.isNullOrBlank()) {
                actionSheet.addHeader(reason)
            }
        }
        // The link's title fills the placeholder in the format string, so the action names the
        // franchise being hidden.
        val title = StringFormatter.format(activity.resources.getString(R.string.hide_franchise_title_format), featureSectionLink.title)
        actionSheet.addAction(title, onClick = FranchiseHiddenHandler(item, activity, section, navFrom, featureSectionLink))
        actionSheet.show()
    }
}
