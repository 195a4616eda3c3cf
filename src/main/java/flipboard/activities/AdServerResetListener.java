/*
 * Handles the reset button of the ad server dialog. It closes the dialog and sets the default URL,
 * an empty set of added servers and a size of 0. It then notifies the change listener and asks for
 * a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

class AdServerResetListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    AdServerResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The added servers are dropped and the default ad server is used again.
        String defaultUrl = SettingsFragment.defaultAdServerUrl();
        fragment.prefs.edit()
                .putString("adserver_baseurl", defaultUrl)
                .putStringSet("ad_server_base_urls", new HashSet<String>())
                .putInt("ad_server_base_urls_size", 0)
                .apply();
        // The change listener is called directly with the default URL, since editing the
        // preferences does not reach it.
        fragment.preferenceChangeListener.onPreferenceChange(fragment.findPreference("adserver_baseurl"), defaultUrl);
        fragment.showRestartDialog();
    }
}
