/*
 * Checks that a local image file is valid, then uploads it with its pixel size through the Flap
 * client and returns the upload's Observable.
 */
package flipboard.service

import android.graphics.BitmapFactory
import app.ui.FeedRowItem
import flipboard.model.FlapObjectResult
import flipboard.util.UploadableImage
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

internal class ImageUploader internal constructor(private val service: FlapApiService) : Function<UploadableImage, Observable<FlapObjectResult<String>>> {
    override fun apply(task: UploadableImage): Observable<FlapObjectResult<String>> {
        val imageFile = File(task.path)
        val path = imageFile.absolutePath
        // A bounds-only decode reads width and height without allocating pixels; a file that
        // cannot be decoded leaves them non-positive.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth
        val height = options.outHeight

        // Thrown inside an Rx Function, this becomes an error on the stream and no request is
        // sent.
        if (!imageFile.exists() || width <= 0 || height <= 0) {
            throw IllegalArgumentException("Image file was invalid: exists=${imageFile.exists()}, size = $width x $height")
        }

        val mimeType = FeedRowItem.getMimeType(imageFile)
        // Falls back to image/jpeg when no MIME type is found for the file.
        val mediaType = MediaType.parse(mimeType ?: "image/jpeg")
        val requestBody = RequestBody.create(mediaType, imageFile)
        return service.client2.uploadImage(width, height, task.name, requestBody)
    }
}
