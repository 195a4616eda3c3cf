package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class QuitBroadcastReceiver extends BroadcastReceiver {
    final FlipboardActivity activity;

    QuitBroadcastReceiver(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any QUIT broadcast closes this activity, and the log names which instance received it.
        FlipboardActivity.activityLog.info("Received QUIT broadcast in %s", activity);
        activity.closeActivity();
    }
}
