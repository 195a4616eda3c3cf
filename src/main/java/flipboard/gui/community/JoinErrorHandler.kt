package flipboard.gui.community

import io.reactivex.functions.Consumer

internal class JoinErrorHandler(val host: LeaveGroupDialogListener) : Consumer<Throwable> {
    /**
     * Every failure shows the same generic message; the cause is not shown.
     */
    override fun accept(e: Throwable) {
        CommunityJoinButton.getActivity(host.joinButton).toaster.showError(host.dialogBuilder.L().getString(app.resources.Strings.something_wrong_error_message))
    }
}
