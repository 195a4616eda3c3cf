/*
 * Shows an image-saved notification for each saved file in the given activity, on the
 * "general_flipboard" channel.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Consumer
import java.io.File

class ImageSavedConsumer<T>(private val activity: FlipboardActivity) : Consumer<File> {

    override fun accept(file: File) {
        val imageSavedNotification = ImageSaver.ImageSavedNotification(5)
        imageSavedNotification.setFile(file)
        imageSavedNotification.show(activity, "general_flipboard")
    }
}
