package flipboard.activities

internal class UpdateAccountAction(private val activity: UpdateAccountActivity) : Function0<Unit> {

    /**
     * Account update flow: unregisters the activity's receivers when invoked.
     */
    override fun invoke() {
        activity.unregisterReceivers()
    }
}
