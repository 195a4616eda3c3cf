/*
 * Turns typed text into a username availability request that runs on the IO scheduler. A reply is
 * dropped when its username no longer matches the field's current text. The rest is delivered on
 * the main thread, where UsernameCheckConsumer updates the edit text.
 */
package flipboard.gui

import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.model.flapresponse.CheckUsernameResponse
import flipboard.service.FlipboardManager
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class UsernameCheckFunction(internal val editText: UsernameEditText) : Function<CharSequence, Observable<CheckUsernameResponse>> {
    override fun apply(t: CharSequence): Observable<CheckUsernameResponse> {
        return FlipboardManager.instance.flapClient.api().checkUsernameAvailability(t.toString())
            .subscribeOnIo()
            .filter(UsernameMatchPredicate(this@UsernameCheckFunction))
            .observeOnMainThread()
            .doOnNext(UsernameCheckConsumer(this@UsernameCheckFunction))
    }
}
