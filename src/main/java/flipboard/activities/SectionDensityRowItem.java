/*
 * Differs from GlobalDensityRowItem only in two ways. It carries a Section that is handed to the
 * density picker, and it asks getDensityLabel for the section form of the label by passing true.
 */
package flipboard.activities;

import flipboard.service.Section;

/**
 * The row for one section's density; tapping it opens the density picker for that section.
 */
class SectionDensityRowItem extends SettingsDensityActivity.RowItem {
    final SettingsDensityActivity activity;
    final String prominenceOverrideType;
    final Section section;

    SectionDensityRowItem(SettingsDensityActivity activity, String title, String prominenceOverrideType, Section section) {
        super(title, SettingsDensityActivity.getDensityLabel(prominenceOverrideType, true), null, false, false);
        this.activity = activity;
        this.prominenceOverrideType = prominenceOverrideType;
        this.section = section;
    }

    @Override
    void onSelected() {
        activity.showDensityPicker(section, prominenceOverrideType);
    }
}
