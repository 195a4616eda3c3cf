/*
 * Dialog button handler for the settings screen that clears session data and then asks the
 * fragment to show its restart dialog, in that order.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.SessionUtils;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;

    LogoutClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionUtils.clearSessionData();
        this.owner.showRestartDialog();
    }
}
