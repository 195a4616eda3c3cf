/*
 * Dialog button handler in settings that calls the fragment's appManager.reset with the fragment's
 * settings activity, whichever button was pressed.
 */
package flipboard.activities;

import android.content.DialogInterface;

class SettingsResetClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;

    SettingsResetClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.appManager.reset(owner.settingsActivity);
    }
}
