/*
 * Applies the dialog choice to the dream settings. which indexes UpdateType.values(), so the item
 * order must match the enum order; the chosen name is saved and the list adapter refreshed.
 */
package flipboard.activities;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;

class UpdateTypeSelectedListener extends DialogFragmentListenerAdapter {
    private final FlipboardDreamSettings settings;

    UpdateTypeSelectedListener(FlipboardDreamSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onResult(android.support.v4.app.i_2 dialog, int which) {
        settings.updateType = FlipboardDreamSettings.UpdateType.values()[which];
        settings.prefs.edit().putString("daydream_fetch_items", settings.updateType.name()).apply();
        settings.adapter.notifyDataSetChanged();
        dialog.Aa();
    }
}
