/*
 * Preference click handler that opens the settings screen for one configured service, passing the
 * service's name and id and the linked account.
 */
package flipboard.activities;

import android.preference.Preference;

import flipboard.model.ConfigService;
import flipboard.service.Account;

class ServiceClickHandler implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    final Account account;
    final ConfigService service;

    ServiceClickHandler(SettingsFragment fragment, ConfigService service, Account account) {
        this.fragment = fragment;
        this.service = service;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.openServiceSettings(this.fragment.settingsActivity, this.service.getName(), this.service.id, this.account);
        // Returning true marks the click as handled, so no further default click handling runs for
        // the preference.
        return true;
    }
}
