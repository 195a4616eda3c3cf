package flipboard.activities;

import android.view.View;

class ReadLaterSignOutClickListener implements View.OnClickListener {
    final ReadLaterSignOutActivity activity;
    final String sid;

    ReadLaterSignOutClickListener(ReadLaterSignOutActivity activity, String sid) {
        this.activity = activity;
        this.sid = sid;
    }

    @Override
    public void onClick(View view) {
        // Asks to sign out of the service whose id was captured when the listener was made.
        activity.showSignOutDialog(sid);
    }
}
