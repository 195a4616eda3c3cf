/*
 * An Rx Function that writes an HTTP response body to a file in the public Downloads folder and
 * returns that file. The file name comes from the last path segment of the decoded url. If a file
 * with that name already exists, a timestamp is added to the new name. After writing, the image is
 * registered in the MediaStore with the item's name, description, content type, folder and size.
 * The response body is always closed, and an IOException comes out as a RuntimeException.
 */
package flipboard.util

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import io.reactivex.functions.Function
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import okio.Okio
import java.io.File
import java.io.IOException

internal class ImageDownloader<T, R : Any>(val url : String,
                                           val item: FeedItem) : Function<ResponseBody, File> {

    override fun apply(body: ResponseBody): File {
        try {
            val downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloadFolder.mkdirs()

            // A url that HttpUrl cannot parse after decoding stops the download before any file is
            // created.
            val httpUrl = HttpUrl.parse(Uri.decode(url)) ?: throw RuntimeException("Url to download was invalid: $url")

            var imagePath = File(httpUrl.pathSegments()[httpUrl.pathSize() - 1]).name

            var imageFile = File(downloadFolder, imagePath)

            // Append a timestamp so an existing file is not overwritten
            if (imageFile.exists()) {
                // The name is split at the first dot, so "photo.tar.gz" becomes
                // "photo-<millis>.tar.gz". A name starting with a dot has dotIndex 0, so the
                // timestamp is added at the end.
                val dotIndex = imagePath.indexOf('.')
                imagePath = if (dotIndex > 0) {
                    imagePath.substring(0, dotIndex) + "-" + System.currentTimeMillis() + imagePath.substring(dotIndex)
                } else {
                    imagePath + "-" + System.currentTimeMillis()
                }
                imageFile = File(downloadFolder, imagePath)
            }

            imageFile.createNewFile()

            // use closes the sink even when writeAll throws, so the file handle is not left open.
            Okio.buffer(Okio.sink(imageFile)).use { sink -> sink.writeAll(body.source()) }

            val contentValuesImage = ContentValues()
            contentValuesImage.put(MediaStore.Images.Media.TITLE, AvatarLoader.nameOf(item))
            contentValuesImage.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, AvatarLoader.nameOf(item))

            contentValuesImage.put(MediaStore.Images.ImageColumns.DESCRIPTION, item.description)
            contentValuesImage.put(MediaStore.Images.ImageColumns.MIME_TYPE, body.contentType()?.toString())
            val parent = imageFile.parentFile
            // The bucket id is the hash of the lowercased parent path, so files in the same folder
            // share one bucket.
            contentValuesImage.put(MediaStore.Images.ImageColumns.BUCKET_ID, parent.absolutePath.toLowerCase().hashCode())
            contentValuesImage.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.name.toLowerCase())

            // The size is read after the write, so it is the number of bytes actually saved.
            contentValuesImage.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length())

            contentValuesImage.put(MediaStore.Images.ImageColumns.DATA, imageFile.absolutePath)

            FlipboardManager.instance.appContext.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValuesImage)

            ImageSaver.log.log("Image saved to %s", imageFile.absoluteFile)
            return imageFile
        } catch (e: IOException) {
            FlipLogger.MAIN.warnThrowable(e)
            // Wrapping in RuntimeException lets the error leave apply, which declares no checked
            // exceptions, and reach the Rx error path.
            throw RuntimeException(e)
        } finally {
            try {
                // Closing happens on success and on failure alike; a failing close is only logged,
                // so it never hides the result or the first error.
                body.close()
            } catch (e: Exception) {
                FlipLogger.MAIN.warnThrowable(e)
            }
        }
    }

}
