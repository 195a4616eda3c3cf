package flipboard.activities;

/**
 * The row for the density used everywhere; tapping it opens the density picker without a section.
 */
class GlobalDensityRowItem extends SettingsDensityActivity.RowItem {
    final SettingsDensityActivity activity;
    final String prominenceOverrideType;

    GlobalDensityRowItem(SettingsDensityActivity activity, String title, String prominenceOverrideType) {
        super(title, SettingsDensityActivity.getDensityLabel(prominenceOverrideType, false), null, false, false);
        this.activity = activity;
        this.prominenceOverrideType = prominenceOverrideType;
    }

    @Override
    void onSelected() {
        activity.showDensityPicker(null, prominenceOverrideType);
    }
}
