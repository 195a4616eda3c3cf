/*
 * On an image load error, shows a download-failed toast and closes the popup activity; the error
 * itself is not read.
 */
package flipboard.activities

import flipboard.app.R.string as Strings
import io.reactivex.functions.Consumer

internal class ImageLoadErrorListener(private val activity: ImagePopupActivity) : Consumer<Throwable> {

    override fun accept(error: Throwable?) {
        activity.getToaster().show(activity.getString(Strings.download_failed))
        activity.finish()
    }
}
