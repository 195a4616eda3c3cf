/*
 * Shows a generic error toast in the join view's activity when the join request fails; the
 * throwable is ignored.
 */
package flipboard.gui.community

import flipboard.app.R
import io.reactivex.functions.Consumer

internal class ErrorMessageConsumer(private val owner: CompleteProfileSaveAction) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        owner.owner.activity.toaster.show(owner.owner.activity.resources.getString(R.string.something_wrong_error_message))
    }
}
