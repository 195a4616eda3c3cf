/*
 * Handles the help button of the first-launch failure dialog. It reaches the activity through the
 * dialog runnable's observer and opens the help page there.
 */
package flipboard.util;

import android.content.DialogInterface;

class HelpClickListener implements DialogInterface.OnClickListener {
    final FirstLaunchFailedDialogRunnable owner;

    HelpClickListener(FirstLaunchFailedDialogRunnable firstLaunchFailedDialogRunnable) {
        this.owner = firstLaunchFailedDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppHolder.openHelpPage(this.owner.observer.activity);
    }
}
