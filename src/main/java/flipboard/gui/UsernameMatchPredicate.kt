/*
 * Passes a reply only when its username exactly equals the edit text's current content
 * (case-sensitive), so replies for earlier input are filtered out.
 */
package flipboard.gui

import flipboard.model.flapresponse.CheckUsernameResponse
import io.reactivex.functions.Predicate

internal class UsernameMatchPredicate(private val owner: UsernameCheckFunction) : Predicate<CheckUsernameResponse> {
    override fun test(t: CheckUsernameResponse): Boolean {
        return owner.editText.text.toString() == t.username
    }
}
