/*
 * Builds a new regex validator on each call, which checks text against the platform email pattern
 * and shows the activity's invalid-email message.
 */
package flipboard.activities

import android.util.Patterns
import com.rengwuxian.materialedittext.validation.RegexpValidator

internal class EmailValidatorFactory(private val activity: AccountLoginActivity) : Function0<RegexpValidator> {

    override fun invoke() =
            RegexpValidator(AccountLoginActivity.getVALIDATE_ERROR_INVALID_EMAIL(activity), Patterns.EMAIL_ADDRESS.pattern())
}
