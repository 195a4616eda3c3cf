package flipboard.activities

import com.rengwuxian.materialedittext.validation.RegexpValidator

/**
 * Creates a validator with the pattern [^@]+ (characters other than @) and the activity's
 * invalid-username message.
 */
internal class UsernameValidatorFactory(private val activity: AccountLoginActivity) : Function0<RegexpValidator> {

    override fun invoke() = RegexpValidator(AccountLoginActivity.getVALIDATE_ERROR_INVALID_USERNAME(activity), "[^@]+")
}
