/*
 * Handles the done button of the ad server dialog. It saves the chosen URL as "adserver_baseurl",
 * together with the known server set and its size. It then calls the settings change listener by
 * hand and asks for a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialog;

import java.util.HashSet;

class AdServerDoneListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final String[] urls;
    private final String currentUrl;
    /**
     * This is the set of known server URLs, stored whole with every save. urls is indexed by the
     * dialog's selected index, so its order must match the dialog's rows.
     */
    private final HashSet<String> urlSet;

    AdServerDoneListener(SettingsFragment fragment, String[] urls, String currentUrl, HashSet<String> urlSet) {
        this.fragment = fragment;
        this.urls = urls;
        this.currentUrl = currentUrl;
        this.urlSet = urlSet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getSelectedIndex() is negative when no row is chosen, and the check below returns before
        // urls is indexed.
        int chosenIndex = ((FLAlertDialog) dialog).getSelectedIndex();
        // No selection, or the server already in use, changes nothing.
        if (chosenIndex < 0 || urls[chosenIndex].equals(currentUrl)) {
            return;
        }
        String newUrl = urls[chosenIndex];
        fragment.prefs.edit()
                .putString("adserver_baseurl", newUrl)
                .putStringSet("ad_server_base_urls", urlSet)
                .putInt("ad_server_base_urls_size", urlSet.size())
                .apply();
        // Writing prefs directly does not notify the change listener, so it is called here.
        fragment.preferenceChangeListener.onPreferenceChange(fragment.findPreference("adserver_baseurl"), newUrl);
        // The restart dialog comes only after the preferences and the listener hold the new URL.
        fragment.showRestartDialog();
    }
}
