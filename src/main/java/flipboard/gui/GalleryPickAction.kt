package flipboard.gui

import android.content.Intent

class GalleryPickAction(val owner: AvatarChooser) : () -> Unit {

    override fun invoke() {
        val photoIntent = Intent()
        photoIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        // Any image MIME type is accepted.
        photoIntent.type = "image/*"
        photoIntent.action = Intent.ACTION_GET_CONTENT
        // Request code 124 keeps gallery results apart from the camera's 123.
        owner.activity.startActivityWithListener(photoIntent, 124, GalleryResultListener(this))
    }

}
