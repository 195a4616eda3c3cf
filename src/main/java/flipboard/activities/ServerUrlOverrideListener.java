/*
 * Saves an app version override typed by the user: spaces are stripped, and text equal to
 * SettingsFragment.baseVersion restores SettingsFragment.appVersion instead of creating an
 * override.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

class ServerUrlOverrideListener implements android.content.DialogInterface.OnClickListener {
    private final String suffix;
    private final FLEditText input;
    private final SettingsFragment fragment;

    ServerUrlOverrideListener(SettingsFragment fragment, FLEditText input, String suffix) {
        this.fragment = fragment;
        this.input = input;
        this.suffix = suffix;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newAppVersion = this.input.getText().toString().trim().replace(" ", "");
        if (SettingsFragment.baseVersion.equals(newAppVersion)) {
            this.fragment.saveAppVersion(SettingsFragment.appVersion);
        } else {
            // Any other text becomes text + "-override" + suffix, so "5.0" with suffix "x" saves
            // "5.0-overridex".
            this.fragment.saveAppVersion(newAppVersion + "-override" + this.suffix);
        }
    }
}
