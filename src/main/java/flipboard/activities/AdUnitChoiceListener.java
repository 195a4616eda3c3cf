/*
 * Dialog click handler that applies the ad unit picked in a single-choice list to the
 * dfp_ad_unit_id_override preference, then reports the new value to the fragment's preference
 * change listener.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

class AdUnitChoiceListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;
    final int defaultChoice;
    final String selected;
    final String[] testIds;

    AdUnitChoiceListener(SettingsFragment fragment, String[] testIds, String selected, int defaultChoice) {
        this.fragment = fragment;
        this.testIds = testIds;
        this.selected = selected;
        this.defaultChoice = defaultChoice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newValue;
        // Reads the checked index from the dialog itself rather than from the which argument, so
        // the dialog must be an FLAlertDialog.
        int chosen = ((FLAlertDialog) dialog).getSelectedIndex();
        String which2 = this.testIds[chosen];
        if (!which2.equals(this.selected)) {
            // Picking the default entry clears the override (stores null) and reports an empty
            // string. Any other entry is stored and reported as it is. Picking the current value
            // again does nothing.
            if (chosen == this.defaultChoice) {
                newValue = "";
                this.fragment.prefs.edit().putString("dfp_ad_unit_id_override", null).apply();
            } else {
                newValue = which2;
                this.fragment.prefs.edit().putString("dfp_ad_unit_id_override", which2).apply();
            }
            this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("dfp_ad_unit_id_override"), newValue);
        }
    }
}
