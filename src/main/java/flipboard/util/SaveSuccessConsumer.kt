package flipboard.util

import android.support.v4.app.i_2
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import java.io.File

class SaveSuccessConsumer<T>(private val activity: FlipboardActivity) : e.b.d.e_2<File> {

    override fun accept(file: File) {
        // The saving_image fragment is only looked up while resumed, and a missing one is skipped.
        // The toast always shows.
        if (activity.isResumed) {
            val progressDialog = activity.supportFragmentManager
                .findFragmentByTag("saving_image") as i_2?
            progressDialog?.Aa()
        }
        activity.toaster.showMessage(activity.getString(R.string.save_image_success))
    }
}
