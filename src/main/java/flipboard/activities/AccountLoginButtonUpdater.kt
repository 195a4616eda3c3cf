package flipboard.activities

/**
 * Enable or disable the button based on textfield values.
 */
internal class AccountLoginButtonUpdater(private val activity: AccountLoginActivity) : () -> Unit {
    override fun invoke() {
        // Enabled only when both fields pass d(); the text colour follows the same flag.
        val valid = activity.fullNameEditText2.d() && activity.usernameEditText3.d()
        activity.detailsNextButton2.isEnabled = valid
        activity.detailsNextButton2.setTextColor(if (valid) activity.colorWhite2 else activity.colorWhite302)
    }
}
