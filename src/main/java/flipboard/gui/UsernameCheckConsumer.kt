/*
 * Handles a username availability reply. The response is stored on the edit text only when success
 * is true, but validation and the state-change callback run in every case.
 */
package flipboard.gui

import flipboard.model.flapresponse.CheckUsernameResponse
import io.reactivex.functions.Consumer

internal class UsernameCheckConsumer(private val owner: UsernameCheckFunction) : Consumer<CheckUsernameResponse> {
    override fun accept(t: CheckUsernameResponse) {
        if (t.success) {
            owner.editText.checkResponse = t
        }
        owner.editText.validate()
        owner.editText.getOnStateChanged().invoke()
    }
}
