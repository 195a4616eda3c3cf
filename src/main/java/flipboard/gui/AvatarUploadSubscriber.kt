package flipboard.gui

import a.b.f.a_2
import android.graphics.Bitmap
import app.util.events.DefaultSubscriber
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import flipboard.service.FlipboardManager
import g.F
import g.Q
import java.io.ByteArrayOutputStream

class AvatarUploadSubscriber internal constructor(
    private val rotator: AvatarChooser,
    private val filePath: String?
) : DefaultSubscriber<Bitmap>() {
    public override fun onNext(bitmap: Bitmap) {
        // This is queued at the start, before the rotation, compression and upload below.
        FlipboardManager.instance.postToMainThread(AvatarUploadRunnable(this@AvatarUploadSubscriber))
        var resultBitmap = bitmap
        // Without a file path no EXIF data is read. In that case, and for any orientation other
        // than 6, 3 or 8, the bitmap is uploaded unrotated.
        if (filePath != null) {
            val exif = a_2(filePath)
            val orientation = exif.a("Orientation", 0)

            // EXIF orientation values: 6 = rotated 90, 3 = rotated 180, 8 = rotated 270
            when (orientation) {
                6 ->
                    resultBitmap = rotator.rotateImage(resultBitmap, 90f)
                3 ->
                    resultBitmap = rotator.rotateImage(resultBitmap, 180f)
                8 ->
                    resultBitmap = rotator.rotateImage(resultBitmap, 270f)
            }
        }

        // Write bitmap to ByteArray
        val stream = ByteArrayOutputStream()
        // The image is compressed as JPEG at quality 85 of 100, which matches the image/jpeg type
        // given to the request below.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
        val byteArray = stream.toByteArray()

        // Upload avatar image
        val request = Q.a(F.b("image/jpeg"), byteArray)
        // The upload runs on the IO scheduler, and its result is handled on the main thread.
        FlipboardManager.instance.normal2
            .mediumCondensed2Client()
            .uploadAvatarImage(request)
            .subscribeOnIo()
            .observeOnMainThread()
            .a(AvatarUploadCallback(this@AvatarUploadSubscriber))
    }

    public override fun onError(t: Throwable) {
        FlipboardManager.instance.postToMainThreadFn(AvatarUploadErrorRunnable(this@AvatarUploadSubscriber))
    }
}
