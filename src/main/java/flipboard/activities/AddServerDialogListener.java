/*
 * Handles the OK button of the add ad-server dialog. It adds the typed URL to the
 * "ad_server_base_urls" preference and stores the set's size beside it.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

class AddServerDialogListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final FLEditText input;

    AddServerDialogListener(SettingsFragment fragment, FLEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Adds the typed ad server URL, without spaces, to the choices of the ad server dialog.
        HashSet<String> urls = new HashSet<>(fragment.prefs.getStringSet("ad_server_base_urls", new HashSet<String>()));
        urls.add(input.getText().toString().trim().replace(" ", ""));
        fragment.prefs.edit()
                .putStringSet("ad_server_base_urls", urls)
                .putInt("ad_server_base_urls_size", urls.size())
                .apply();
    }
}
