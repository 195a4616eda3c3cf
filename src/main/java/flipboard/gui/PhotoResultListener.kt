/*
 * Handles the camera result. The URI grants given before the capture are revoked first, for every
 * result code, so the camera loses access even on cancel. On RESULT_OK the photo is loaded from
 * the URI together with the file's absolute path.
 */
package flipboard.gui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import flipboard.activities.FlipboardActivity
import java.io.File

class PhotoResultListener(val imageUri: Uri,
                          val imageFile: File,
                          val owner: CaptureImageAction) : FlipboardActivity.ActivityResultListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        owner.owner.activity.revokeUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (resultCode == Activity.RESULT_OK) {
            owner.owner.loadImage(imageUri, imageFile.absolutePath)
        }
    }

}
