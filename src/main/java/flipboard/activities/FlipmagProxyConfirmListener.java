package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

class FlipmagProxyConfirmListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final FLEditText input;

    FlipmagProxyConfirmListener(SettingsFragment fragment, FLEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All spaces are removed from the typed proxy URL.
        String url = input.getText().toString().trim().replace(" ", "");
        fragment.prefs.edit().putString("flipmag_proxy_server", url).apply();
        // Writing prefs directly does not notify the change listener, so it is called here.
        fragment.preferenceChangeListener.onPreferenceChange(fragment.findPreference("flipmag_proxy_server"), url);
    }
}
