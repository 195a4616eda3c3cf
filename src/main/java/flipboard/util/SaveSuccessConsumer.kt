package flipboard.util

import android.support.v4.app.DialogFragment
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Consumer
import java.io.File

class SaveSuccessConsumer<T>(private val activity: FlipboardActivity) : Consumer<File> {

    override fun accept(file: File) {
        // The progress dialog is dismissed only while the activity is resumed; the success toast
        // below is shown in every case.
        if (activity.isResumed) {
            // No fragment with the tag "saving_image" gives null, so nothing is dismissed.
            val progressDialog = activity.supportFragmentManager
                .findFragmentByTag("saving_image") as DialogFragment?
            progressDialog?.dismiss()
        }
        activity.toaster.showMessage(activity.getString(R.string.save_image_success))
    }
}
