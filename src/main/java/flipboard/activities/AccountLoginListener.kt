/*
 * Reacts to the outcome of a login started from AccountLoginActivity. Success marks the login as
 * in progress in the activity's model and records two sign-in exit events. It then has the
 * activity's login helper complete the sign-in with the credential and a PendingDetailsAction
 * built from this listener. Failure resets the email next button and shows the error.
 */
package flipboard.activities

import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FirstLaunchHelper
import flipboard.util.FirstLaunchHelper2
import flipboard.util.LoginManager

/**
 * Handles the success/failure of an account login trigged by [AccountLoginActivity]
 */
class AccountLoginListener internal constructor(
    private val activity: AccountLoginActivity,
    private val updateGlobalFlag: Boolean
) : LoginManager.LoginResultListener {

    override fun onLoginSuccess(
        signInMethod: LoginManager.SignInMethod, existingUser: Boolean,
        credential: LoginManager.UserCredential?
    ) {
        activity.model2.setLoginInProgress(true)
        // This event is logged under the email-input step whatever step the model is on, while the
        // next call reports the model's current step instead.
        UsageEvent.create(
            UsageEvent.EventAction.exit,
            UsageEvent.EventCategory.firstlaunch
        )
            .set(UsageEvent.CommonEventData.type, LoginStep.EMAIL_INPUT.usageName)
            .set(
                UsageEvent.CommonEventData.method,
                if (existingUser)
                    UsageEvent.MethodEventData.existing_user
            else
                UsageEvent.MethodEventData.new_user
            )
            .set(UsageEvent.CommonEventData.success, 1).submit()
        FirstLaunchHelper2.trackSignInExit(
            activity.isInFirstLaunch,
            activity.model2.getCurrentStep().usageName,
            activity.navFrom, signInMethod, existingUser, credential, 1
        )

        // When the global flag is not being updated, first launch stays in progress only for an
        // existing user and is cleared for a new one.
        if (!updateGlobalFlag) {
            FirstLaunchHelper.firstLaunchInProgress = existingUser
        }
        activity.loginHelper.completeSignIn(
            credential, 129,
            PendingDetailsAction(this, existingUser)
        )
    }

    override fun onLoginFailure(error: String?) {
        activity.emailNextButton2.reset()
        activity.showError(updateGlobalFlag, error)
    }
}
