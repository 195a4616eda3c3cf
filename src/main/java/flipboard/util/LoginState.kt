package flipboard.util

/**
 * The outcome of the last successful sign-in.
 */
object LoginState {
    /**
     * False when the last sign-in created a new account.
     */
    @JvmStatic
    var loggedIntoExistingAccount: Boolean = false
}
