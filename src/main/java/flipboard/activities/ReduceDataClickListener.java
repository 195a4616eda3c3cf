/*
 * Handles a choice in the reduce-data dialog. It maps the chosen index to a network mode string
 * and refreshes that preference's summary. When the fragment's hasTargetKey is set, it also
 * finishes the settings activity with RESULT_OK.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.service.FlipboardManager;

class ReduceDataClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ReduceDataClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes 0 to 3 follow the dialog's item order; any other index leaves the mode unchanged
        // but still refreshes the summary and may still finish.
        switch (which) {
            case 0:
                FlipboardManager.getInstance().getNetworkManager2().setMode("enabled");
                break;
            case 1:
                FlipboardManager.getInstance().getNetworkManager2().setMode("ondemand_video_only");
                break;
            case 2:
                FlipboardManager.getInstance().getNetworkManager2().setMode("ondemand");
                break;
            case 3:
                FlipboardManager.getInstance().getNetworkManager2().setMode("disabled");
                break;
            default:
                break;
        }

        this.fragment.updateSummaryByKey("pref_reduce_data");
        if (fragment.hasTargetKey) {
            this.fragment.settingsActivity.setResult(Activity.RESULT_OK);
            this.fragment.settingsActivity.finish();
        }
    }
}
