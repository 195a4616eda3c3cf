package flipboard.util

import android.content.SharedPreferences
import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/**
 * Stores the user's answer to sharing likes on Facebook, then runs the like either way.
 */
internal class ImplicitShareDialogListener(
        private val facebookProps: SharedPreferences,
        private val toggleLikeAction: () -> Unit) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        facebookProps.edit().putBoolean("implicit_share_facebook", true).apply()
        toggleLikeAction()
    }

    override fun onNegativeButtonClicked(dialog: DialogFragment) {
        facebookProps.edit().putBoolean("implicit_share_facebook", false).apply()
        toggleLikeAction()
    }
}
