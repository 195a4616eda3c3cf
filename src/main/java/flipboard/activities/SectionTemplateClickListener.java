/*
 * Applies the choice from the template picker dialog. Index 0 clears the static forced template.
 * Any other index selects from AppManager's available templates shifted down by one, so index 3
 * picks position 2. The setting's summary is refreshed afterwards.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.SectionPageTemplate;
import flipboard.service.AppManager;

class SectionTemplateClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;

    SectionTemplateClickListener(final SettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // The first entry clears the forced template
        if (which == 0) {
            SettingsFragment.forcedSectionTemplate = null;
        }
        else {
            SettingsFragment.forcedSectionTemplate = (SectionPageTemplate) AppManager.getInstance().getAvailableTemplates().get(which - 1);
        }
        this.owner.updateSummaryByKey("pref_key_force_section_template");
    }
}
