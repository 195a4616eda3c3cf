package flipboard.activities;

import android.content.DialogInterface;

class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    ConfirmDialogListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the first item, index 0 (the sorted "custom" label), opens the add-server dialog.
        // Other choices leave the dialog open.
        switch (which) {
            case 0:
                dialog.dismiss();
                fragment.showAddServerDialogWithDefaults();
                break;
        }
    }
}
