/*
 * Builds and shows a bottom-sheet dialog with a title, an optional description and up to two
 * buttons. Instances come only from the companion factories, which fill in the text and attach the
 * content view; callers then chain setPrimaryAction or setSecondaryAction and call show. A button
 * stays at its layout default until its setter makes it visible and binds a listener that closes
 * the dialog.
 */
package flipboard.gui

import android.app.Activity
import android.view.View
import app.ui.getStringOrNull
import app.ui.setTextOrHide

/**
 * Provides an interface for displaying a title, a description and up to two actions.
 */
class ActionDialog private constructor(private val activity: Activity) {
    /**
     * Internal so DismissAndInvokeListener can dismiss the sheet through this field.
     */
    internal val dialog = AppBottomSheetDialog(activity)
    private val contentView = DialogContentView(activity)

    /**
     * With the default EmptyAction, the button only closes the dialog.
     */
    fun setPrimaryAction(actionPrimaryResId: Int, onPrimaryActionClick: () -> Unit = EmptyAction): ActionDialog {
        setPrimaryActionText(activity.getString(actionPrimaryResId), onPrimaryActionClick)
        return this
    }

    fun setSecondaryAction(actionSecondaryResId: Int, onSecondaryActionClick: () -> Unit = EmptyAction): ActionDialog {
        setSecondaryActionText(activity.getString(actionSecondaryResId), onSecondaryActionClick)
        return this
    }

    /**
     * Makes the primary button visible, sets its text and binds a listener that dismisses the
     * sheet and then runs the callback.
     */
    private fun setPrimaryActionText(actionPrimaryText: CharSequence, onPrimaryActionClick: () -> Unit): ActionDialog {
        contentView.actionButtonPrimary.visibility = View.VISIBLE
        contentView.actionButtonPrimary.text = actionPrimaryText
        contentView.actionButtonPrimary.setOnClickListener(DismissAndInvokeListener(this, onPrimaryActionClick))
        return this
    }

    private fun setSecondaryActionText(actionSecondaryText: CharSequence, onSecondaryActionClick: () -> Unit): ActionDialog {
        contentView.actionButtonSecondary.visibility = View.VISIBLE
        contentView.actionButtonSecondary.text = actionSecondaryText
        contentView.actionButtonSecondary.setOnClickListener(SecondaryDismissAndInvokeListener(this, onSecondaryActionClick))
        return this
    }

    /**
     * Passes the text to the primary button's own setMessage; the dialog's title and description
     * are left as they are.
     */
    fun setMessage(actionPrimaryText: CharSequence) {
        contentView.actionButtonPrimary.setMessage(actionPrimaryText)
    }

    /**
     * Nothing is shown for an activity that is already finishing.
     */
    fun show() {
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    fun resetPrimaryButton() {
        contentView.actionButtonPrimary.reset()
    }

    /**
     * Android keeps one cancel listener per dialog, so a later call replaces an earlier one;
     * button clicks dismiss rather than cancel, so they do not trigger it.
     */
    fun setOnCancelAction(onCancel: () -> Unit): ActionDialog {
        dialog.setOnCancelListener(InvokeOnCancelListener(onCancel))
        return this
    }

    companion object {
        /**
         * Creates a [ActionDialog] from given [title] and [description].
         *
         * @param activity Activity for context.
         * @param title Title of Dialog.
         * @param description Description of Dialog.
         */
        fun create(
            activity: Activity,
            title: CharSequence,
            description: CharSequence? = null,
            isDismissable: Boolean = true,
            dialogIsCancelledOnTouchOutside: Boolean = false): ActionDialog {

            // apply runs inside the new instance, so it can reach the private content view; the
            // text is set before the view is attached to the sheet.
            return ActionDialog(activity).apply {
                contentView.titleTextView.setTextOrHide(title)
                contentView.descriptionTextView.setTextOrHide(description)
                dialog.setContentView(contentView)
                dialog.setDismissable(isDismissable)
                dialog.setCanceledOnTouchOutside(dialogIsCancelledOnTouchOutside)
            }
        }

        /**
         * Resolves resource ids to text and delegates to create; descResId defaults to 0 and goes
         * through getStringOrNull, so the description may be null.
         */
        fun createFromResources(
                activity: Activity,
                titleResId: Int,
                descResId: Int = 0,
                isDismissable: Boolean = true,
                dialogIsCancelledOnTouchOutside: Boolean = false): ActionDialog {
            return create(activity,
                    activity.getString(titleResId),
                    activity.getStringOrNull(descResId),
                    isDismissable,
                    dialogIsCancelledOnTouchOutside)
        }
    }
}
