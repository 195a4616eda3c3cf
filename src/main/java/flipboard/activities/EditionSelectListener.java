/*
 * Handles a pick in an edition dialog. It moves the current-edition flag to the chosen edition and
 * makes the manager use that edition's language and locale. It then refreshes the matching
 * settings summary and, when a target key was set, ends the settings activity with a success
 * result.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.model.ConfigEdition;

import java.util.List;

class EditionSelectListener implements DialogInterface.OnClickListener {
    final SettingsFragment settings;
    final List editions;
    final ConfigEdition currentEdition;

    EditionSelectListener(SettingsFragment settings, List editions, ConfigEdition currentEdition) {
        this.settings = settings;
        this.editions = editions;
        this.currentEdition = currentEdition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row index, so the dialog rows must be in the same order as
        // editions.
        ConfigEdition edition = (ConfigEdition) editions.get(which);

        // The old flag is cleared first, so picking the already-current edition clears it and then
        // sets it back to true.
        currentEdition.currentEdition = false;
        edition.currentEdition = true;

        // The loaded content guide belongs to the old edition, so it is fetched again next time.
        settings.observable.invalidate();
        settings.flipboardManager.setEdition(edition.language, edition.locale);
        settings.flipboardManager.setEditions(editions);

        settings.updateSummaryByKey("pref_international_content_guides");

        if (settings.hasTargetKey) {
            settings.settingsActivity.setResult(Activity.RESULT_OK);
            settings.settingsActivity.finish();
        }
    }
}
