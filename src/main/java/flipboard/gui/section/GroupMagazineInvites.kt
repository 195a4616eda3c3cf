/*
 * Drives the contributor-invite flow for group magazines and a small stored list of magazines
 * awaiting a prompt. acceptInvite checks that the activity is resumed and the user logged in, then
 * picks a confirm dialog or a bottom-sheet invite view; accepting ends in submitContributorAccept,
 * which logs a usage event and sends the accept request off the main thread, handling the result
 * back on it. The prompt list is a JSON array of remote ids under "group_magazine_prompt_list";
 * each public change loads the whole list, edits it and writes it all back.
 */
package flipboard.gui.section

import android.content.Intent
import app.json.GsonHelper
import app.json.TypeDescriptor
import flipboard.app.R.string as Strings
import app.ui.ActivityUtils
import app.ui.StringFormatter
import flipboard.toolbox.rx.ObserverAdapter as SearchPlaceholderItem
import app.ui.getPrefString
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.gui.InviteSheetView
import flipboard.gui.SheetViewTransformer
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.model.BoardsResponse
import flipboard.model.Commentary
import flipboard.model.Invite
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SharedPrefsProvider
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtils
import flipboard.util.IntentFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * Accepting group magazine contributor invites, leaving a group magazine as a contributor and the
 * stored list of group magazines the user should be prompted about.
 */
object GroupMagazineInvites {
    /**
     * Entry point for a caller that already holds the ActionDialog; the dialog's text is replaced
     * by an "accepting" notice and the same dialog is handed to the result handler.
     */
    fun acceptInviteInDialog(activity: FlipboardActivity, section: Section, invite: Invite, dialog: ActionDialog) {
        acceptContributorInvite(activity, section, invite, dialog)
    }

    /**
     * Public magazines get an ActionDialog with accept and not-now buttons; any other magazine
     * gets an InviteSheetView shown in the activity's bottom sheet.
     */
    private fun showAcceptInviteDialog(activity: FlipboardActivity, section: Section, invite: Invite) {
        if (section.isMagazinePublic) {
            val title = activity.getString(Strings.group_magazine_accept_invite_dialog_title)
            val message = StringFormatter.format(
                activity.getString(Strings.group_magazine_accept_invite_dialog_message),
                invite.authorDisplayName, invite.title)
            val dialog = ActionDialog.create(activity, title, message, true, false)
            dialog.setPrimaryAction(Strings.accept_button, InviteAction(dialog, activity, section, invite))
            dialog.setSecondaryAction(Strings.not_now_button)
            dialog.show()
        } else {
            // A single mutable flag, starting false, is handed both to the sheet's result callback
            // and to the dismiss listener, so both read and write the same value.
            val inviteHandled = Ref.BooleanRef()
            inviteHandled.element = false
            val inviteView = InviteSheetView(activity)
            inviteView.bind(section, invite, InviteSheetResultCallback(inviteHandled, activity, section))
            // The peek translation is set before the sheet view is shown, and the dismiss listener
            // is attached after showing, with the bottom sheet itself passed in.
            activity.bottomSheet.apply {
                setPeekSheetTranslation(ActivityUtils.peekSheetTranslation())
                showWithSheetView(inviteView, SheetViewTransformer())
                addOnSheetDismissedListener(InviteSheetListener(this, inviteView, inviteHandled, activity))
            }
        }
    }

    /**
     * Appends without checking for an existing entry, so the same id can be stored twice; each
     * later removal drops only one copy.
     */
    private fun addToPromptList(remoteId: String) {
        val list = loadPromptList()
        list.add(remoteId)
        savePromptList(list)
    }

    fun addPromptEntry(remoteId: String) {
        addToPromptList(remoteId)
    }

    /**
     * The pending prompt is not shown at once but posted to the main thread with a one second
     * delay.
     */
    fun showPendingPrompt(activity: FlipboardActivity) {
        schedulePrompt(activity)
    }

    /**
     * Either shows the invite dialog or sends the user through login first to accept the invite.
     */
    fun acceptInvite(activity: FlipboardActivity, section: Section, invite: Invite) {
        // A paused or stopped activity gets nothing: no dialog and no login redirect.
        if (!activity.isResumed) {
            return
        }
        // Logged-out users are sent to the launch screen instead, with the smartlink first-launch
        // message turned off and "extra_show_invite_dialog" set; the current activity is finished
        // and the invite itself is not put in the intent.
        if (!FlipboardManager.instance.user.isLoggedIn()) {
            FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply()
            val intent = IntentFactory.createLaunchIntent(activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("extra_show_invite_dialog", true)
            activity.startActivity(intent)
            activity.finish()
        } else {
            showAcceptInviteDialog(activity, section, invite)
        }
    }

    /**
     * Presents an AlertDialog to tell the user they need a Flipboard account.
     * @param activity The activity that is calling the dialog.
     * @param performActionAfterLogin The action to perform after user successfully logs in.
     */
    fun requireAccountForInvite(activity: FlipboardActivity, section: Section, invite: Invite,
                                        performActionAfterLogin: () -> Unit) {
        // The dialog is shown under the tag "create_for_invite"; its listener receives the invite,
        // the section and the after-login action, and the invite title fills the message format.
        val alertDialog = AlertDialogFragment()
        alertDialog.setTitle(Strings.accept_invite_flipboard_account_required_alert_title)
        alertDialog.setMessage(StringFormatter.format(activity.getString(Strings.first_launch_required_to_accept_invite_message), invite.title))
        alertDialog.setPositiveText(Strings.fl_account_create_button_title)
        alertDialog.setNegativeText(Strings.cancel_button)
        alertDialog.setDialogListener(CreateAccountForInviteListener(activity, invite, performActionAfterLogin, section))
        alertDialog.show(activity.supportFragmentManager, "create_for_invite")
    }

    private fun acceptContributorInvite(activity: FlipboardActivity, section: Section, invite: Invite,
                                                dialog: ActionDialog) {
        // The message is changed before the request starts, so the dialog shows the accepting text
        // while the network call runs.
        dialog.setMessage(activity.resources.getString(Strings.accepting_contributor_invite))
        submitContributorAccept(activity, section, invite, ShareResultHandler(dialog, section, activity))
    }

    private fun schedulePrompt(activity: FlipboardActivity) {
        // The delay is 1000 ms; JoinSuccessMessageAction receives the activity and runs on the
        // main thread.
        FlipboardManager.instance.postToMainThreadDelayed(1000, JoinSuccessMessageAction(activity))
    }

    /**
     * Shows the snackbar at most once per stored entry: if the section's remote id is in the list,
     * the snackbar with a View action is shown and one copy of that id is removed and saved. For
     * example, a list ["a", "b"] and section "a" shows the prompt and leaves ["b"].
     */
    fun showPromptForSection(activity: FlipboardActivity, section: Section) {
        val list = loadPromptList()
        if (list.any { it == section.remoteId }) {
            FlipboardUtils.showSnackbarAction(
                activity.bottomSheet,
                activity,
                Strings.group_magazine_prompt_message,
                Strings.view,
                ViewGroupMagazineClickListener(activity, section)
            )

            list.remove(section.remoteId)
            savePromptList(list)
        }
    }

    fun submitContributorAccept(activity: FlipboardActivity, section: Section, invite: Invite,
                                        onComplete: ((isSuccessful: Boolean) -> Unit)?) {
        // The usage event is submitted before the request is sent, so it is recorded whether or
        // not the accept succeeds.
        UsageEvent.create(
                UsageEvent.EventAction.accept_contributor_invite,
                UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                .set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
                .submit()

        // The request runs on the io scheduler and its results are handled on the main thread; for
        // each response InviteAcceptHandler (with onComplete) runs first, then
        // GroupMagazineInviteHandler, and an error goes to InviteErrorHandler (with onComplete)
        // instead. Nothing is sent until subscribe is called at the end of the chain.
        FlipboardManager.instance.flapClient.service()
                .acceptInviteToContribute(invite.magazineTarget, invite.inviteToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(InviteAcceptHandler(section, onComplete))
                .doOnNext(GroupMagazineInviteHandler(activity))
                .doOnError(InviteErrorHandler(onComplete, activity))
                .subscribe(SearchPlaceholderItem())
    }

    /**
     * Asks the user to confirm removing themselves from the contributors of a group magazine.
     */
    fun removeSelfFromContributors(activity: FlipboardActivity, section: Section) {
        // Nothing is shown when the user has no magazine for the id, that magazine has no target,
        // or the current user is not in the section's contributors. For example, "abc" is looked
        // up as "auth/abc", while "auth/abc" is used unchanged.
        var remoteId = section.remoteId
        // the user's magazines are looked up by the "auth/" form of the remote id
        remoteId = if (remoteId.startsWith("auth/")) {
            remoteId
        } else {
            "auth/$remoteId"
        }
        val magazine = FlipboardManager.instance.user.getMagazine(remoteId) ?: return
        val magazineTarget = magazine.magazineTarget ?: return
        val list: List<Commentary>? = section.contributors
        val currentUserId = FlipboardManager.instance.user.uid
        // The current user's own contributor entry is the one whose userid matches the user's uid;
        // it is passed to the listener with the magazine and its target.
        val commentary = list?.firstOrNull { it.userid == currentUserId }
        if (commentary != null) {
            val alertDialog = AlertDialogFragment()
            alertDialog.setTitle(Strings.action_sheet_remove_self_from_contributors)
            val string = activity.getString(Strings.remove_self_from_contributors_alert_message_format)
            // The section's display title fills the format string from resources, using the
            // default locale.
            val message = String.format(string, section.displayTitle)
            alertDialog.setMessage(message)
            alertDialog.setPositiveText(Strings.remove_button)
            alertDialog.setNegativeText(Strings.cancel_button)
            alertDialog.setDialogListener(RemoveSelfFromContributorsListener(activity, section, magazineTarget, commentary, magazine))
            alertDialog.show(activity, "remove_self_from_contributors")
        }
    }

    /**
     * Add a group magazine section to a smart magazine.
     */
    fun updateSmartMagazineBoards(smartMagazine: Section, magazineSection: Section, rootTopicId: String): Observable<Int> {
        // One request adds exactly one magazine: the smart magazine's board id, a single-element
        // list with the magazine's remote id, and the current version of the smart magazine's
        // table-of-contents section.
        val updateRequest: Observable<BoardsResponse> = FlipboardManager.instance.flapClient.service()
            .updateBoardAddMagazines(
                smartMagazine.boardId, listOf(magazineSection.remoteId),
                smartMagazine.tocSection.getVersion())
        // Because onErrorReturn comes before doOnNext, BoardUpdatedConsumer also runs on the
        // fallback value from BoardUpdateMapper, and the returned Observable emits that value
        // instead of an error. No observeOn is applied, so callers must switch threads themselves
        // before touching views.
        return updateRequest
                .subscribeOnIo()
                .map(BoardsResponseMapper)
                .onErrorReturn(BoardUpdateMapper)
                .doOnNext(BoardUpdatedConsumer(magazineSection, rootTopicId, smartMagazine))
    }

    /**
     * A missing or blank stored string yields a new empty mutable list; otherwise the stored JSON
     * array is parsed. Callers change the returned list and must save it back for the change to
     * last.
     */
    private fun loadPromptList(): MutableList<String> {
        val s = SharedPrefsProvider.getGlobalSharedPrefs2().getPrefString("group_magazine_prompt_list")
        val result = if (s.isNullOrBlank()) {
            mutableListOf()
        } else {
            GsonHelper.fromJsonList<String>(s!!, TypeDescriptor<List<String>>())
        }
        return result
    }

    /**
     * The whole list is serialized and written with apply, so the in-memory preference updates at
     * once while the disk write happens in the background.
     */
    private fun savePromptList(list: List<String>) {
        val s = GsonHelper.toJson(list)
        FlipboardManager.instance.sharedPreferences.edit().putString("group_magazine_prompt_list", s).apply()
    }

    /**
     * Removes only the first copy of the id; if it is absent the list is unchanged but still
     * written back.
     */
    fun removePromptEntry(remoteId: String) {
        val list = loadPromptList()
        list.remove(remoteId)
        savePromptList(list)
    }
}
