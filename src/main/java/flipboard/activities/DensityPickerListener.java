package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;

/**
 * Stores the density picked in the picker, for the section when there is one and otherwise for
 * everywhere, then redraws the settings rows.
 */
class DensityPickerListener extends DialogFragmentListenerAdapter {
    final SettingsDensityActivity activity;
    final int checked;
    final Section section;
    final List<String> values;

    DensityPickerListener(SettingsDensityActivity activity, int checked, Section section, List<String> values) {
        this.activity = activity;
        this.checked = checked;
        this.section = section;
        this.values = values;
    }

    @Override
    public void onResult(DialogFragment dialog, int which) {
        dialog.dismiss();
        // Picking the choice already in force changes nothing.
        if (which == checked || which < 0 || which >= values.size()) {
            return;
        }
        String type = values.get(which);
        if (section != null) {
            section.setProminenceOverrideType(type);
        } else {
            FlipboardManager.getInstance().getUser().setProminenceOverrideType(type);
        }
        activity.rebuildRows();
        activity.adapter.notifyDataSetChanged();
    }
}
