package app.settings

import flipboard.service.FlipboardManager

/**
 * Whether this user finished picking topics in the onboarding, which makes them eligible for the
 * hints shown after it; kept in the preferences.
 */
object OnboardingFlags {

    private const val KEY_ELIGIBLE = "onboarding_flags_eligible"

    @JvmStatic
    fun setEligible(eligible: Boolean) {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean(KEY_ELIGIBLE, eligible).apply()
    }

    @JvmStatic
    fun isEligible(): Boolean = FlipboardManager.instance.sharedPreferences.getBoolean(KEY_ELIGIBLE, false)
}
