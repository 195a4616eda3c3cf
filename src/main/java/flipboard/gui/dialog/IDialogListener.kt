package flipboard.gui.dialog

import android.support.v4.app.DialogFragment

/**
 * A dialog listener that only cares about the positive button (reported as onPositiveButtonClicked).
 */
interface IDialogListener : DialogFragmentListener {

    fun onPositiveClick()

    override fun onPositiveButtonClicked(source: DialogFragment) = onPositiveClick()

    override fun onShown(source: DialogFragment) {}

    override fun onCancelled(source: DialogFragment) {}

    override fun onDismissed(source: DialogFragment) {}

    override fun onResult(source: DialogFragment, result: Int) {}

    override fun onNegativeButtonClicked(source: DialogFragment) {}
}
