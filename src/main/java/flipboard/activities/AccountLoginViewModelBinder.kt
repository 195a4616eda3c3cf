package flipboard.activities

/**
 * Sets the initial input state on the view model
 */
internal class AccountLoginViewModelBinder(private val activity: AccountLoginActivity) : (AccountLoginActivity.AccountLoginViewModel) -> Unit {
    override fun invoke(viewModel: AccountLoginActivity.AccountLoginViewModel) {
        // Resets the model to initialInputState each time this is invoked.
        viewModel.updateInputState(activity.initialInputState)
    }
}
