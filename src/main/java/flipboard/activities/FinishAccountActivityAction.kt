/*
 * Run after sign-in, this finishes the activity held by the grandparent's presenter.
 */
package flipboard.activities

internal class FinishAccountActivityAction(val parent: SignInWithAccountAction) : () -> Unit {
    override fun invoke() {
        ChangePasswordPresenter.getActivity(parent.parent.presenter).finish()
    }
}
