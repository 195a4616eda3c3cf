/*
 * Click handler for an enum setting row. It builds a single-choice dialog titled after the field,
 * lists every constant of the enum type by label and preselects the field's current value. Picks
 * go to EnumChoiceListener, which receives the same constants array so list indexes line up.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.FLTextView2;
import flipboard.gui.dialog.FLAlertDialog;

import java.lang.reflect.Field;

class EnumSettingClickListener implements View.OnClickListener {
    final ServiceSettingsActivity activity;
    final Class enumType;
    final FLTextView2 editor;
    final Field field;
    final String key;

    EnumSettingClickListener(ServiceSettingsActivity activity, Field field, Class enumType, String key, FLTextView2 editor) {
        this.activity = activity;
        this.field = field;
        this.enumType = enumType;
        this.key = key;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        FLAlertDialog.Builder settingBuilder = new FLAlertDialog.Builder(this.activity);
        settingBuilder.setTitle(this.activity.getFieldTitle(this.field.getName()));
        Object value = this.activity.getFieldValue(this.field);
        // getEnumConstants returns null for a class that is not an enum, so enumType must be an
        // enum for the length read below.
        Object[] constants = this.enumType.getEnumConstants();
        String[] labels = new String[constants.length];
        // Stays 0, the first constant, when the current value matches no constant, for example
        // when the field is null.
        int selected = 0;
        for (int n = 0; n < constants.length; n++) {
            // Identity comparison is enough because each enum constant is a single instance.
            if (constants[n] == value) {
                selected = n;
            }
            labels[n] = this.activity.getEnumLabel(this.enumType, constants[n]);
        }
        settingBuilder.setSingleChoiceItems(labels, selected, new EnumChoiceListener(this, constants));
        this.activity.showBuilderDialog(settingBuilder);
    }
}
