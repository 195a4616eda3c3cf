/*
 * Resets the server settings: it sets the base URL to the built-in default, empties the stored URL
 * set, sets its size to 0, notifies the preference listener of the new URL and asks for a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

class ResetServerUrlListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    ResetServerUrlListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.prefs.edit()
                .putString("server_baseurl", "https://api.example")
                .putStringSet("server_base_urls", new HashSet())
                .putInt("server_base_urls_size", 0)
                .apply();
        fragment.preferenceChangeListener.onPreferenceChange(fragment.findPreference("server_baseurl"),
                "https://api.example");
        fragment.showRestartDialog();
    }
}
