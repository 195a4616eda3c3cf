package flipboard.activities;

import android.content.DialogInterface;

class AdUnitSelectListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final int addCustomUnitIndex;

    AdUnitSelectListener(SettingsFragment fragment, int addCustomUnitIndex) {
        this.fragment = fragment;
        this.addCustomUnitIndex = addCustomUnitIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The last entry asks for a new unit id; other choices only move the selection.
        if (which == addCustomUnitIndex) {
            dialog.dismiss();
            fragment.showAddDfpUnitDialog();
        }
    }
}
