/*
 * Reactive function that returns what DownloadCache.checkUrlExists reports for the URL, checked
 * through the image download client.
 */
package flipboard.util

import io.reactivex.functions.Function

internal object ValidKeyFilter : Function<String, Boolean> {

    override fun apply(url: String): Boolean {
        val checkedUrl = DownloadCache.checkUrlExists(
                url, ImageManager.imageDownloadClient)
        return checkedUrl
    }

}
