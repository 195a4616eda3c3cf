/*
 * Keeps each preference's summary in step with its new value and then runs side effects for
 * specific keys. A font size change reapplies the scale and may restart the activity, while the
 * app mode and experiment override keys ask for a restart. Three of the overrides also clear
 * onboarding, terms acceptance, first-launch state and all user data. The method returns true in
 * every case, so each change is stored.
 */
package flipboard.activities;

import android.preference.ListPreference;
import android.preference.Preference;

import app.terms.TermsOfUse;
import flipboard.service.FlipboardManager;
import flipboard.util.OnboardingStateKt;

class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    final SettingsFragment settings;

    PreferenceChangeHandler(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = newValue.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value);

            // Set the summary to reflect the new value.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            // For other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(value);
        }

        switch (preference.getKey()) {
            case "pref_font_size":
                FlipboardManager.getInstance().applyFontScale();
                // The first font size change seen while loaded is false only sets the flag and
                // applies the scale; later changes also restart the activity.
                if (settings.loaded) {
                    settings.settingsActivity.restartActivity();
                }
                settings.loaded = true;
                break;
            case "pref_app_mode":
                // Until the fragment sets initialized, changes to these keys only update the
                // summary.
                if (settings.initialized) {
                    settings.showRestartDialog();
                }
                break;
            case "pref_key_first_launch_experiment_override":
            case "pref_key_first_launch_cover_experiment_override":
            case "pref_key_topic_picker_list_experiment_override":
                if (settings.initialized) {
                    // The reset runs before the restart dialog appears, so the relaunch starts
                    // from a cleared first-launch state.
                    OnboardingStateKt.clearOnboardingState();
                    TermsOfUse.INSTANCE.setHasAcceptedTermsOfUse(false);
                    FlipboardManager.getInstance().clearFirstLaunchState();
                    FlipboardManager.getInstance().clearAllUserData();
                    settings.showRestartDialog();
                }
                break;
            case "pref_key_ngl_experiment_override":
                if (settings.initialized) {
                    settings.showRestartDialog();
                }
                break;
        }
        return true;
    }
}
