package flipboard.activities

import io.reactivex.functions.Consumer

/**
 * A failed password-change request shows an error and leaves the fields as typed.
 */
internal class PasswordChangeErrorConsumer(private val presenter: ChangePasswordPresenter) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        presenter.showError(null)
    }
}
