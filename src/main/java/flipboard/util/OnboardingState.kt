package flipboard.util

import flipboard.service.FlipboardManager

private const val ONBOARDING_STATE_KEY = "flipboard.app.PREF_KEY_ONBOARDING_STATE"
private fun getPref(key: String, default: Int): Int = FlipboardManager.instance.sharedPreferences.getInt(key, default)
private fun setPref(key: String, value: Int) = FlipboardManager.instance.sharedPreferences.edit().putInt(key, value).apply()
private fun removePref(key: String) = FlipboardManager.instance.sharedPreferences.edit().remove(key).apply()

/**
 * Gets the onboarding state the user is in.  Defaults to 1 when none is stored, and resets a
 * stored state of -1 or lower to 1.
 */
fun getOnboardingState(): Int {
    // Nothing stored yields the default 1. A cleared state therefore reads back as 1.
    val state = getPref(ONBOARDING_STATE_KEY, 1)
    // Zero and above are returned unchanged. Only -1 and below are reset.
    return if (state > -1) {
        state
    } else {
        // The reset is persisted so that later reads return 1 directly. apply() writes
        // asynchronously.
        setPref(ONBOARDING_STATE_KEY, 1)
        1
    }
}

fun setOnboardingState(value: Int) = setPref(ONBOARDING_STATE_KEY, value)
fun clearOnboardingState() = removePref(ONBOARDING_STATE_KEY)
