/*
 * Zero-argument callback that asks the activity to focus an empty field.
 */
package flipboard.activities

internal class AccountLoginSubmitAction(private val activity: AccountLoginActivity) : () -> Unit {
    override fun invoke() {
        activity.focusEmptyField()
    }
}
