package flipboard.util;

import core.res.Strings;

import flipboard.gui.dialog.FLAlertDialog;

class FirstLaunchFailedDialogRunnable implements Runnable {
    final FirstLaunchHelper.TOCBuilderObserver observer;

    FirstLaunchFailedDialogRunnable(FirstLaunchHelper.TOCBuilderObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // Posted to the main thread when no refreshed section came back with items. OK only
        // dismisses the dialog, and Help opens the help page.
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this.observer.activity);
        builder.setTitle(Strings.first_launch_failed_title);
        builder.setMessage(Strings.please_try_again_later);
        builder.setPositiveButton(Strings.ok_button, null);
        builder.setNeutralButton(Strings.help_button, new HelpClickListener(this));
        this.observer.activity.showBuilderDialog(builder);
    }
}
