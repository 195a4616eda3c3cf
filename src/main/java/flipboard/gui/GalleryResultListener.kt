/*
 * Handles the gallery picker result. Only RESULT_OK is acted on; the request code is not checked,
 * and any other result leaves the chooser as it is.
 */
package flipboard.gui

import android.app.Activity
import android.content.Intent
import flipboard.activities.FlipboardActivity

class GalleryResultListener(val owner: GalleryPickAction) : FlipboardActivity.ActivityResultListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // The picked content URI is null when no data intent came back. No file path is
            // passed, unlike the camera path.
            owner.owner.loadImage(data?.data, null)
        }
    }
}
