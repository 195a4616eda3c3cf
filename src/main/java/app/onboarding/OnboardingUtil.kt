package app.onboarding

import app.terms.TermsOfUse
import app.terms.TermsState
import app.util.events.Relay

object OnboardingUtil {
    /** The changes of the user's onboarding (terms of use) state. */
    @JvmStatic
    val userChanges: Relay<TermsState>
        get() = TermsOfUse.state
}
