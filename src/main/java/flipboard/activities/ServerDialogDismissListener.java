package flipboard.activities;

import android.content.DialogInterface;

class ServerDialogDismissListener implements DialogInterface.OnDismissListener {
    private final SettingsFragment fragment;

    ServerDialogDismissListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // However the add dialog closes, the ad server list is shown again.
        fragment.showAdServerDialog();
    }
}
