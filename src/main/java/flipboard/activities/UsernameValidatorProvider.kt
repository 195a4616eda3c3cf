package flipboard.activities

/**
 * creates the validator for username or email input.
 */
class UsernameValidatorProvider(private val activity: AccountLoginActivity) : Function0<EmailOrUsernameValidator> {

    /**
     * Each call builds a fresh validator that uses the invalid-email message.
     */
    override fun invoke() =
            EmailOrUsernameValidator(this, AccountLoginActivity.getVALIDATE_ERROR_INVALID_EMAIL(activity))
}
