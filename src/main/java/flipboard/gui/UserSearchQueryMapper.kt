package flipboard.gui

import e.b.p
import flipboard.service.JiraClient
import io.reactivex.functions.Function

internal object UserSearchQueryMapper : Function<CharSequence, p<List<JiraClient.User>>> {
    /**
     * Each query text becomes a user search whose errors are handed to UserSearchErrorHandler.
     */
    override fun apply(newText: CharSequence): p<List<JiraClient.User>> = JiraClient.getClient()
            .findUser(newText.toString()).f(UserSearchErrorHandler)
}
