/*
 * Handles a pick in the enum setting dialog built by EnumSettingClickListener, saving and applying
 * the chosen constant.
 */
package flipboard.activities;

import android.content.DialogInterface;

class EnumChoiceListener implements DialogInterface.OnClickListener {
    final EnumSettingClickListener holder;
    final Object[] constants;

    EnumChoiceListener(EnumSettingClickListener holder, Object[] constants) {
        this.holder = holder;
        this.constants = constants;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object newValue = this.constants[which];
        // Stores the constant's toString form. It then sets the field, closes the dialog and
        // refreshes the row's label from the same constant, in that order.
        this.holder.activity.prefs.edit().putString(this.holder.key, newValue.toString()).apply();
        this.holder.activity.setFieldValue(this.holder.field, newValue);
        this.holder.activity.dismissDialogSafely(dialog);
        this.holder.editor.setText(this.holder.activity.getEnumLabel(this.holder.enumType, newValue));
    }
}
