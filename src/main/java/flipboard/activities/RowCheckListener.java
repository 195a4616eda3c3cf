/*
 * Click handler for a density settings row. It stores the checkbox's checked state under the row's
 * preference key with an asynchronous apply. When settings are locked it returns without writing,
 * leaving the stored value unchanged.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

class RowCheckListener implements View.OnClickListener {
    final SettingsDensityActivity.SettingsAdapter adapter;
    final SettingsDensityActivity.RowItem row;
    final CheckBox checkBox;

    RowCheckListener(final SettingsDensityActivity.SettingsAdapter adapter, final SettingsDensityActivity.RowItem row, final CheckBox checkBox) {
        super();
        this.adapter = adapter;
        this.row = row;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(final View view) {
        if (this.adapter.getActivity().flipboardManager.isSettingsLocked()) {
            return;
        }
        this.adapter.getActivity().prefs.edit().putBoolean(this.row.prefKey, this.checkBox.isChecked()).apply();
    }
}
