package flipboard.gui.section.header

/**
 * Asks for the "confirm your email" header on the next profile shown (e.g. after an app link to
 * verify the email). The profile takes the request once with [consumePending].
 */
object ConfirmEmailHeaderView {
    @Volatile
    private var pending = false

    @JvmStatic
    fun show() {
        pending = true
    }

    /**
     * True once after [show] was called.
     */
    @JvmStatic
    fun consumePending(): Boolean {
        val wasPending = pending
        pending = false
        return wasPending
    }
}
