/*
 * Takes a photo for the avatar chooser. It creates a jpg file, exposes it through a FileProvider
 * content URI and lets every camera activity that matches write to that URI. It then starts the
 * capture with a PhotoResultListener, which revokes those grants and loads the photo. If the file
 * can't be created, nothing happens.
 */
package flipboard.gui

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import flipboard.app.R.string as StringRes
import app.ui.ActivityUtils

class CaptureImageAction(val owner: AvatarChooser) : () -> Unit {

    override fun invoke() {
        // The name is the current time in milliseconds plus ".jpg", so each capture gets its own
        // file in "avatar_images".
        val file = ActivityUtils.createFile(owner.activity, "avatar_images", System.currentTimeMillis().toString() + ".jpg")
        if (file != null) {
            val imageUri = FileProvider.getUriForFile(owner.activity, owner.activity.getString(StringRes.share_file_provider_authorities), file)
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // The camera app writes into a URI that belongs to this app's provider, so each
            // matching activity is granted read and write access before the intent starts.
            val resolvedActivities = owner.activity.packageManager.queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resolvedActivities) {
                val packageName = resolveInfo.activityInfo.packageName
                owner.activity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            owner.activity.startActivityWithListener(captureIntent, 123, PhotoResultListener(imageUri, file, this))
        }
    }
}
