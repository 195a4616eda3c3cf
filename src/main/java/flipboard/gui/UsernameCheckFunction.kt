package flipboard.gui

import app.util.observeOnMainThread
import app.util.subscribeOnIo
import flipboard.model.flapresponse.CheckUsernameResponse
import flipboard.service.FlipboardManager
import io.reactivex.functions.Function

/**
 * Maps typed text to an availability check for that text. The request is subscribed on IO.
 * UsernameMatchPredicate is passed before the switch to the main thread and UsernameCheckConsumer
 * after it, since the consumer touches the edit text.
 */
internal class UsernameCheckFunction(internal val editText: UsernameEditText) : Function<CharSequence, e.b.p<CheckUsernameResponse>> {
    override fun apply(t: CharSequence): e.b.p<CheckUsernameResponse> {
        return FlipboardManager.instance.flapClient2.api().checkUsernameAvailability(t.toString())
            .subscribeOnIo()
            .a(UsernameMatchPredicate(this@UsernameCheckFunction))
            .observeOnMainThread()
            .c(UsernameCheckConsumer(this@UsernameCheckFunction))
    }
}
