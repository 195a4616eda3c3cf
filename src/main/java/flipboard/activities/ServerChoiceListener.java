/*
 * Applies a server picked from the list dialog. When the pick differs from the current base URL,
 * it stores the new URL with the known URL set and its size, notifies the preference listener and
 * asks for a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

import java.util.HashSet;

class ServerChoiceListener implements android.content.DialogInterface.OnClickListener {
    private final HashSet urlSet;
    private final String[] urls;
    private final String currentUrl;
    private final SettingsFragment preferences;

    ServerChoiceListener(SettingsFragment preferences, String[] urls, String currentUrl, HashSet urlSet) {
        this.preferences = preferences;
        this.urls = urls;
        this.currentUrl = currentUrl;
        this.urlSet = urlSet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FLAlertDialog alertDialog = (FLAlertDialog) dialog;
        // The index comes from the dialog's selection, not from which, and is used directly as an
        // index into urls.
        int chosenIndex = alertDialog.getSelectedIndex();
        String newUrl = this.urls[chosenIndex];
        // Picking the current URL again changes nothing and shows no restart dialog.
        if (!newUrl.equals(this.currentUrl)) {
            this.preferences.prefs.edit()
                    .putString("server_baseurl", newUrl)
                    .putStringSet("server_base_urls", this.urlSet)
                    .putInt("server_base_urls_size", this.urlSet.size())
                    .apply();
            this.preferences.preferenceChangeListener.onPreferenceChange(this.preferences.findPreference("server_baseurl"),
                    newUrl);
            this.preferences.showRestartDialog();
        }
    }
}
