package flipboard.activities

import android.view.View

/**
 * listen for the submit button click and submit from the presenter.
 */
internal class SubmitClickListener(private val owner: ChangePasswordPresenter) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Submission goes through the presenter's editor contents.
        ChangePasswordPresenter.submitFromEditor(owner)
    }
}
