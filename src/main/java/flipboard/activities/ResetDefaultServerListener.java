/*
 * Dialog button handler that saves the value of SettingsFragment.appVersion through the fragment's
 * saveAppVersion, whichever button was pressed.
 */
package flipboard.activities;

import android.content.DialogInterface;

class ResetDefaultServerListener implements android.content.DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    ResetDefaultServerListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.saveAppVersion(SettingsFragment.appVersion);
    }
}
