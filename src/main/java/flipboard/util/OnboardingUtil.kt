package flipboard.util

/**
 * The same as the top-level [setOnboardingState].
 */
object OnboardingUtil {
    @JvmStatic
    fun setOnboardingState(state: Int) = flipboard.util.setOnboardingState(state)
}
