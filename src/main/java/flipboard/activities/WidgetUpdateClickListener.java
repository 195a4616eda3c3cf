/*
 * Handles a choice in the widget-update dialog. It stores the chosen interval in milliseconds
 * under "widget_updates" and schedules updates for a positive interval. It then refreshes the
 * summary and may close the settings activity.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import flipboard.widget.FlipboardWidgetManager;

class WidgetUpdateClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;
    final SharedPreferences prefs;
    final FlipboardWidgetManager widgetManager;

    WidgetUpdateClickListener(SettingsFragment fragment, SharedPreferences prefs, FlipboardWidgetManager widgetManager) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.widgetManager = widgetManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0, and any unknown index, keeps 0, which is stored but schedules nothing.
        int freq = 0;

        switch (which) {
            case 1:
                // 3600000 ms is one hour; index 2 gives 43200000 ms, which is twelve hours.
                freq = 3600000;
                break;
            case 2:
                freq = 43200000;
                break;
            default:
                break;
        }

        prefs.edit().putInt("widget_updates", freq).apply();
        if (freq > 0) {
            widgetManager.scheduleUpdates(freq);
        }

        this.fragment.updateSummaryByKey("pref_widget_updates");
        if (fragment.hasTargetKey) {
            // -1 is the value of Activity.RESULT_OK.
            fragment.settingsActivity.setResult(-1);
            fragment.settingsActivity.finish();
        }
    }
}
