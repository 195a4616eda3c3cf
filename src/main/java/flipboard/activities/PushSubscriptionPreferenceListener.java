package flipboard.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import app.ui.MapUtils;
import flipboard.toolbox.usage.UsageEvent;

class PushSubscriptionPreferenceListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment fragment;

    PushSubscriptionPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference checkbox = (CheckBoxPreference) preference;
        // The pending value, or the box's state before this tap (the box has already turned) if
        // none is stored, is flipped. For example, no entry with an unchecked box stores true.
        boolean originalState = MapUtils.getBoolean(this.fragment.changedPreferences, checkbox.getKey(), !checkbox.isChecked());
        this.fragment.changedPreferences.put(checkbox.getKey(), !originalState);
        this.fragment.hasPendingChanges = true;

        // The event type is the lowercased title with spaces turned into underscores, so "Breaking
        // News" becomes breaking_news.
        String prefType = checkbox.getTitle().toString().toLowerCase().replaceAll(" ", "_");
        UsageEvent.EventAction action = checkbox.isChecked() ? UsageEvent.EventAction.subscribe : UsageEvent.EventAction.unsubscribe;
        UsageEvent.create(action, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.type, prefType).submit();

        // Returning true marks the click as handled.
        return true;
    }
}
