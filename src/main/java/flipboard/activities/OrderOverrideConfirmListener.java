/*
 * Saves the trimmed text from the order-override dialog under "order_override". It then refreshes
 * that preference's summary so the settings list matches the stored value.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

class OrderOverrideConfirmListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final FLEditText input;

    OrderOverrideConfirmListener(SettingsFragment fragment, FLEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty input removes the override.
        String value = input.getText().toString().trim();
        // After the trim, whitespace-only input is empty too and removes the key instead of
        // storing blanks.
        if (value.isEmpty()) {
            fragment.prefs.edit().remove("order_override").apply();
        } else {
            fragment.prefs.edit().putString("order_override", value).apply();
        }
        fragment.updateSummaryByKey("order_override");
    }
}
