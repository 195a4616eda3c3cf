/*
 * Handles a chosen avatar bitmap. It posts a request to dismiss the chooser to the main thread,
 * rotates the image upright using the EXIF orientation read from the source file, encodes it as
 * JPEG and uploads it. The upload runs on the IO scheduler and delivers its result on the main
 * thread to AvatarUploadCallback. A failure upstream only posts UploadErrorAction to the main
 * thread.
 */
package flipboard.gui

import android.graphics.Bitmap
import android.support.media.ExifInterface
import flipboard.toolbox.rx.ObserverAdapter as DefaultSubscriber
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.service.FlipboardManager
import java.io.ByteArrayOutputStream
import okhttp3.MediaType
import okhttp3.RequestBody

class AvatarUploadSubscriber internal constructor(
    internal val rotator: AvatarChooser,
    private val filePath: String?
) : DefaultSubscriber<Bitmap>() {
    public override fun onNext(bitmap: Bitmap) {
        FlipboardManager.instance.postToMainThread(DismissChooserAction(this@AvatarUploadSubscriber))
        var resultBitmap = bitmap
        if (filePath != null) {
            val exif = ExifInterface(filePath)
            // A missing tag reads as 0. Any value other than 6, 3 or 8 matches no branch, so the
            // bitmap is uploaded unrotated.
            val orientation = exif.getAttributeInt("Orientation", 0)

            // EXIF orientation values: 6 = rotated 90, 3 = rotated 180, 8 = rotated 270
            when (orientation) {
                6 ->
                    resultBitmap = rotator.rotateBitmap(resultBitmap, 90f)
                3 ->
                    resultBitmap = rotator.rotateBitmap(resultBitmap, 180f)
                8 ->
                    resultBitmap = rotator.rotateBitmap(resultBitmap, 270f)
            }
        }

        // Write bitmap to ByteArray
        val stream = ByteArrayOutputStream()
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
        val byteArray = stream.toByteArray()

        // Upload avatar image
        val request = RequestBody.create(MediaType.parse("image/jpeg"), byteArray)
        // Width and height come from the rotated bitmap, so a 90 or 270 degree turn swaps them
        // relative to the source image.
        FlipboardManager.instance.flapClient.client2
            .uploadImage(resultBitmap.width, resultBitmap.height, "avatar", request)
            .subscribeOnIo()
            .observeOnMainThread()
            .subscribe(AvatarUploadCallback(this@AvatarUploadSubscriber))
    }

    public override fun onError(t: Throwable) {
        FlipboardManager.instance.postToMainThread(UploadErrorAction(this@AvatarUploadSubscriber))
    }
}
