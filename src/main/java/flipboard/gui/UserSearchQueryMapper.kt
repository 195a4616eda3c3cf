/*
 * Maps each typed query to a findUser request on the search client, whose failure becomes an empty
 * list instead of an error.
 */
package flipboard.gui

import flipboard.service.JiraClient
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object UserSearchQueryMapper : Function<CharSequence, Observable<List<JiraClient.User>>> {
    override fun apply(newText: CharSequence): Observable<List<JiraClient.User>> = JiraClient.getClient()
            .findUser(newText.toString()).onErrorReturn(UserSearchErrorHandler)
}
