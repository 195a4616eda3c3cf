/*
 * Shows the first-launch failure alert on the observer's activity. Its OK button only dismisses
 * it, and its help button opens the help page through HelpClickListener. TOCBuilderObserver posts
 * it to the main thread when a finished section has no items.
 */
package flipboard.util;

import flipboard.app.R;

import flipboard.gui.dialog.FLAlertDialog;

class FirstLaunchFailedDialogRunnable implements Runnable {
    final FirstLaunchHelper.TOCBuilderObserver observer;

    FirstLaunchFailedDialogRunnable(FirstLaunchHelper.TOCBuilderObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this.observer.activity);
        builder.setTitle(R.string.first_launch_failed_title);
        builder.setMessage(R.string.please_try_again_later);
        builder.setPositiveButton(R.string.ok_button, null);
        // The listener receives this runnable so it can reach the observer's activity.
        builder.setNeutralButton(R.string.help_button, new HelpClickListener(this));
        this.observer.activity.showBuilderDialog(builder);
    }
}
