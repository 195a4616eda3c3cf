package flipboard.activities;

import android.content.DialogInterface;
import android.util.Pair;

import app.ui.StringFormatter;
import flipboard.app.R;
import flipboard.io.ItemCache;
import flipboard.util.DownloadCache;
import flipboard.util.ImageManager;

class ClearCacheClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ClearCacheClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Drops the cached images from memory and the downloaded files from disk, and the feeds
        // kept on disk, so they are fetched from the network again.
        ImageManager.shutdown();
        ImageManager.clearDownloadCache();
        DownloadCache.clearCache();
        ItemCache.clearAll();
        // The status line shows the sizes now left.
        Pair cacheSizes = ImageManager.getCacheSizes();
        if (cacheSizes != null) {
            fragment.findPreference("pref_content_cache_status").setSummary(StringFormatter.format(
                    fragment.getString(R.string.settings_content_cache_header_format), cacheSizes.first, cacheSizes.second));
        }
    }
}
