/*
 * Observes a server result stream for the blocked-users screen. When the stream completes it
 * finishes the activity. On any error it shows the upload-failed message instead and does not
 * finish, so the screen stays open.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.gui.MessageHelper;
import flipboard.model.FlapObjectResult;

class ManageBlockedUsersObserver extends ObserverAdapter<FlapObjectResult> {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersObserver(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        this.activity.finish();
    }

    @Override
    public void onError(Throwable e) {
        MessageHelper.showError(this.activity, this.activity.getString(R.string.compose_upload_failed_title));
    }
}
