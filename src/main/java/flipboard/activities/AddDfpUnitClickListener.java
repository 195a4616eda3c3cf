/*
 * Handles the OK button of the add ad-unit dialog. It adds the typed unit id to the
 * "dfp_ad_unit_id_set" preference and stores the set's size beside it.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

class AddDfpUnitClickListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final FLEditText input;

    AddDfpUnitClickListener(SettingsFragment fragment, FLEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Adds the typed unit id, without spaces, to the choices of the ad unit dialog.
        HashSet<String> units = new HashSet<>(fragment.prefs.getStringSet("dfp_ad_unit_id_set", new HashSet<String>()));
        // The set is a copy, because a set returned by getStringSet must not be changed in place.
        // For example, " ab 12 " becomes "ab12", and an id already present leaves the size
        // unchanged.
        units.add(input.getText().toString().trim().replace(" ", ""));
        fragment.prefs.edit()
                .putStringSet("dfp_ad_unit_id_set", units)
                .putInt("dfp_ad_unit_id_set_size", units.size())
                .apply();
    }
}
