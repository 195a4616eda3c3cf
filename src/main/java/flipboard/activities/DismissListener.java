/*
 * When the dialog it is attached to closes, whatever the cause, reopens the fragment's server host
 * dialog.
 */
package flipboard.activities;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnDismissListener {
    private final SettingsFragment fragment;

    DismissListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.showServerHostDialog();
    }
}
