package flipboard.activities

/**
 * Creates a new NonBlankValidator on each call, with the activity's VALIDATE_ERROR_NA message.
 */
internal class NonBlankValidatorFactory(private val activity: AccountLoginActivity):
        Function0<NonBlankValidator> {

    override fun invoke(): NonBlankValidator =
        NonBlankValidator(this, AccountLoginActivity.getVALIDATE_ERROR_NA(activity))

}
