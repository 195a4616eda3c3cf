package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.ImageManager;

class ClearCacheClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ClearCacheClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Drops the cached images from memory and the downloaded files from disk.
        ImageManager.shutdown();
        ImageManager.clearDownloadCache();
    }
}
