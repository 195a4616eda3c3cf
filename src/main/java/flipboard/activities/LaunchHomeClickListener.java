/*
 * Dialog button handler that restarts the app into LaunchActivity through AppManager. The settings
 * fragment's activity serves as both the context and the intent's source, and every button index
 * triggers the same restart.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.service.AppManager;

class LaunchHomeClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment owner;

    LaunchHomeClickListener(final SettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        AppManager.getInstance().restartApp(owner.activity, new Intent(owner.activity, LaunchActivity.class));
    }
}
