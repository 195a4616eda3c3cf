/*
 * Handles the reset button of the ad override dialog. It removes the "ad_override" preference and
 * refreshes its summary, just as confirming empty input does.
 */
package flipboard.activities;

import android.content.DialogInterface;

class AdOverrideResetListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    AdOverrideResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.prefs.edit().remove("ad_override").apply();
        fragment.updateSummaryByKey("ad_override");
    }
}
