/*
 * Handles a tap in SettingsFragment's locale list. The "Custom..." entry opens a second dialog
 * with a text field prefilled with the current locale. Any other entry that differs from the
 * current one is saved at once. Both paths end in saveLocale, which writes or removes
 * "locale_override", refreshes that preference's summary and shows the restart dialog.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.dialog.FLAlertDialog;

class LocaleSelectListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final String[] items;
    private final String currentLocale;

    LocaleSelectListener(SettingsFragment fragment, String[] items, String currentLocale) {
        this.fragment = fragment;
        this.items = items;
        this.currentLocale = currentLocale;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the index of the tapped entry, so items must be the same array, in the same
        // order, that the list dialog was built from.
        String chosen = items[which];
        if ("Custom...".equals(chosen)) {
            // The last entry asks for a locale such as "sv_SE".
            View view = View.inflate(fragment.activity, R.layout.basic_edittext_dialog, null);
            final FLEditText input = view.findViewById(R.id.edit_text);
            input.setText(currentLocale);
            FLAlertDialog.Builder customDialog = new FLAlertDialog.Builder(fragment.activity);
            customDialog.setTitle(R.string.pref_locale_override);
            customDialog.setCustomView(view);
            customDialog.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    // Trimming makes whitespace-only input count as empty, which clears the
                    // override.
                    saveLocale(input.getText().toString().trim());
                }
            });
            customDialog.setNegativeButton(R.string.cancel_button, null);
            customDialog.show();
        } else if (!chosen.equals(currentLocale)) {
            saveLocale(chosen);
        }
    }

    /**
     * "System Provided" and empty input remove the override; a change asks for a restart.
     */
    void saveLocale(String locale) {
        // Both checks are exact, case-sensitive matches against the list's labels.
        if (locale.isEmpty() || "System Provided".equals(locale)) {
            fragment.prefs.edit().remove("locale_override").apply();
        } else {
            fragment.prefs.edit().putString("locale_override", locale).apply();
        }
        fragment.updateSummaryByKey("locale_override");
        fragment.showRestartDialog();
    }
}
