/*
 * Adds the URL typed in the add-server dialog to the server URL set kept in the fragment's
 * preferences, then rewrites that set and its size in one edit.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

class AddServerUrlListener implements android.content.DialogInterface.OnClickListener {
    private final FLEditText input;
    private final SettingsFragment fragment;

    AddServerUrlListener(SettingsFragment fragment, FLEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashSet<String> urls = (HashSet) this.fragment.prefs.getStringSet("server_base_urls", new HashSet<String>());
        // Spaces anywhere are removed, so " api .x " becomes "api.x"; a URL already in the set
        // leaves the set and its size unchanged.
        urls.add(this.input.getText().toString().trim().replace(" ", ""));
        this.fragment.prefs.edit()
                .remove("server_base_urls")
                .putStringSet("server_base_urls", urls)
                .putInt("server_base_urls_size", urls.size())
                .apply();
    }
}
