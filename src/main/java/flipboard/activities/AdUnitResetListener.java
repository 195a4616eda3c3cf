/*
 * Dialog click handler that dismisses the dialog, then in one apply clears the ad unit override,
 * empties the stored ad unit id set and sets its size to 0.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

class AdUnitResetListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    AdUnitResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.prefs.edit().putString("dfp_ad_unit_id_override", null).putStringSet("dfp_ad_unit_id_set", new HashSet<>()).putInt("dfp_ad_unit_id_set_size", 0).apply();
        // Reports an empty value, the same value AdUnitChoiceListener reports when the default
        // entry is picked.
        this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("dfp_ad_unit_id_override"), "");
    }
}
