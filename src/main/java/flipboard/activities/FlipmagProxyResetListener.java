/*
 * Resets the flipmag proxy preference to its built-in default address, then calls the fragment's
 * preference change listener with that value, since writing through the editor does not notify it.
 */
package flipboard.activities;

import android.content.DialogInterface;

class FlipmagProxyResetListener implements android.content.DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    FlipmagProxyResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit()
                .putString("flipmag_proxy_server", "https://cdn.example/proxy-beta/proxy")
                .apply();
        this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("flipmag_proxy_server"),
                "https://cdn.example/proxy-beta/proxy");
    }
}
