/*
 * Settings click handler that toggles the logger named by key. The new state is the inverse of the
 * logger's own enabled flag, not of the checkbox. The checkbox is then set to match and the logger
 * updated, and returning true marks the click as handled.
 */
package flipboard.activities;

import android.preference.Preference;

import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.util.FlipLogger;

class FlagPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment owner;
    final String key;
    final FLCheckBoxPreference preference;

    FlagPreferenceClickListener(final SettingsFragment owner, final String key, final FLCheckBoxPreference preference) {
        super();
        this.owner = owner;
        this.key = key;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final FlipLogger logger = FlipLogger.getLogger(this.key);
        final boolean enabled = !logger.isEnabled();
        this.preference.setChecked(enabled);
        logger.setEnabled(enabled);
        return true;
    }
}
