package flipboard.util

import android.util.Log
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import flipboard.service.AdManager2

/**
 * Custom template ads open their click url through the item itself; a click on an asset is only
 * logged.
 */
internal object CustomTemplateClickListener : NativeCustomTemplateAd.OnCustomClickListener {

    override fun onCustomClick(customTemplateAd: NativeCustomTemplateAd, assetName: String?) {
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP custom template ad clicked: $assetName")
        }
    }
}
