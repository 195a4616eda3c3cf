package flipboard.activities;

import android.content.DialogInterface;

class DfpDismissListener implements DialogInterface.OnDismissListener {
    private final SettingsFragment fragment;

    DfpDismissListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // However the add dialog closes, the ad unit list is shown again.
        fragment.showDfpUnitDialog();
    }
}
