/*
 * Click handler for a boolean setting's checkbox. It saves the checked state under the preference
 * key and writes the same value into the backing field through the activity's setFieldValue.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

import java.lang.reflect.Field;

class BooleanPrefClickListener implements View.OnClickListener {
    final ServiceSettingsActivity activity;
    final CheckBox checkBox;
    final Field field;
    final String key;

    BooleanPrefClickListener(ServiceSettingsActivity activity, String key, CheckBox checkBox, Field field) {
        this.activity = activity;
        this.key = key;
        this.checkBox = checkBox;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        // While the manager reports a current touch, neither the preference nor the field is
        // written. isChecked already reflects the toggled state when a CheckBox click listener
        // runs.
        if (!this.activity.flipboardManager.hasCurrentTouch()) {
            this.activity.prefs.edit().putBoolean(this.key, this.checkBox.isChecked()).apply();
            this.activity.setFieldValue(this.field, this.checkBox.isChecked());
        }
    }
}
