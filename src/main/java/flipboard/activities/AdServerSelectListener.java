package flipboard.activities;

import android.content.DialogInterface;

class AdServerSelectListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    AdServerSelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the "custom" label, which sorts before the URLs; it opens the add dialog.
        // Other choices only move the selection, which the done button reads.
        if (which == 0) {
            dialog.dismiss();
            fragment.showAddServerDialog();
        }
    }
}
