/*
 * Removes "order_override" when the reset button is tapped. It then refreshes that preference's
 * summary so the list matches the cleared value.
 */
package flipboard.activities;

import android.content.DialogInterface;

class OrderOverrideResetListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;

    OrderOverrideResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.prefs.edit().remove("order_override").apply();
        fragment.updateSummaryByKey("order_override");
    }
}
