package flipboard.activities

internal class UpdateAccountAction(private val activity: UpdateAccountActivity) : Function0<Unit> {

    /**
     * Username state changes: updates the activity's update button when invoked.
     */
    override fun invoke() {
        activity.updateUpdateButton()
    }
}
